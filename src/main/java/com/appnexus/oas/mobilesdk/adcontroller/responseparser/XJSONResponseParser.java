/*
 * Reads an ad server response from a stream and turns its JSON into a list of AdJsonModel objects.
 * parse calls parseResponseData, which first reads the whole stream into one string with
 * readResponse. It then parses that string as a JSON object and copies the optional fields of each
 * entry in its "Ad" array into a new model. The list is returned in a map under the key
 * "response". getStringFromInputStream reads a stream the same way but reports no read errors.
 */
package com.appnexus.oas.mobilesdk.adcontroller.responseparser;

import com.appnexus.oas.mobilesdk.model.AdJsonModel;
import com.appnexus.oas.mobilesdk.utilities.XLogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XJSONResponseParser {
    private static XJSONResponseParser _instance = null;
    private String TAG = getClass().getSimpleName();

    /**
     * Builds the instance only when none exists yet, so every call after the first returns the
     * same object.
     */
    public static XJSONResponseParser getInstance() {
        if (_instance == null) {
            _instance = new XJSONResponseParser();
        }
        return _instance;
    }


    /**
     *
     * @param responseStream
     * @param contentLength
     *
     * @return the map of different values from server. For standard response return response arraylist
     *
     */
    public HashMap<String, Object> parse(InputStream responseStream, int contentLength)
            throws IOException, JSONException {


        HashMap<String, Object> responseMap = new HashMap<String, Object>();
        ArrayList<AdJsonModel> adArray = parseResponseData(responseStream);
        // XAdManager.gotResponse looks up the ad list under this same "response" key.
        responseMap.put("response", adArray);
        return responseMap;
    }

    /**
     *
     * @param responseStream
     * @return the ads found in the "Ad" array of the response
     * @throws IOException
     * @throws JSONException
     */
    public ArrayList<AdJsonModel> parseResponseData(InputStream responseStream)
            throws IOException, JSONException {
        ArrayList<AdJsonModel> adArr = new ArrayList<AdJsonModel>();

        JSONArray adsArray = null;
        String adsStr;
        adsStr = readResponse(responseStream);

        // The JSONObject constructor throws JSONException if the text is not a JSON object.
        // getJSONArray also throws if "Ad" is missing or is not an array. No partial list is
        // returned in either case.
        JSONObject res = new JSONObject(adsStr);
        adsArray = res.getJSONArray("Ad");
        for (int i = 0; i < adsArray.length(); i++) {
            JSONObject currentAd = adsArray.getJSONObject(i);
            // If a key is absent, W and H keep the string "0" and every other field stays null.
            String fileUrl = null, pos = null, clkUrl = null, impUrl = null, w = "0", h = "0", text = null, adType = null;
            if (currentAd.has("FileUrl")) {
                // getString converts non-string values to text, so a numeric "W": 320 is stored as
                // "320".
                fileUrl = currentAd.getString("FileUrl");
            }

            if (currentAd.has("Pos")) {
                pos = currentAd.getString("Pos");
            }

            if (currentAd.has("ImpUrl")) {
                impUrl = currentAd.getString("ImpUrl");
            }

            if (currentAd.has("ClkUrl")) {
                clkUrl = currentAd.getString("ClkUrl");
            }
            // H
            if (currentAd.has("H")) {
                h = currentAd.getString("H");
            }

            // W
            if (currentAd.has("W")) {
                w = currentAd.getString("W");
            }

            if (currentAd.has("AdType")) {
                adType = currentAd.getString("AdType");
            }
            if (currentAd.has("Text")) {
                text = currentAd.getString("Text");
            }
            // Each array element becomes one model, in array order. An empty "Ad" array gives an
            // empty list.
            AdJsonModel adInfo = new AdJsonModel();
            adInfo.setFileUrl(fileUrl);
            adInfo.setImpUrl(impUrl);
            adInfo.setClkUrl(clkUrl);
            adInfo.setH(h);
            adInfo.setW(w);
            adInfo.setAdType(adType);
            adInfo.setText(text);
            adInfo.setPos(pos);
            adArr.add(adInfo);
            // Only the file URL is logged for each ad.
            XLogUtil.d(TAG, "RESPONSE  ::  " + fileUrl);
        }
        return adArr;
    }

    private static String readResponse(InputStream is) throws IOException {
        // InputStreamReader without a charset decodes with the platform default charset.
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            // readLine strips line terminators, so lines are joined with no separator. For
            // example, "a\nb" becomes "ab".
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            // Closing the reader also closes the stream. A failed close is ignored, so an
            // IOException from reading still reaches the caller.
            try {
                br.close();
            } catch (IOException e) {
            }
        }
        return sb.toString();
    }

    /**
     * @param is
     * @return string
     */
    public static String getStringFromInputStream(InputStream is) {

        // The reader is created inside the try, so it may still be null when the finally block
        // runs.
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();

        String line;
        try {

            br = new BufferedReader(new InputStreamReader(is));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

        } catch (IOException e) {
            // On a read error, return what has been read so far
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
        }

        return sb.toString();

    }

}
