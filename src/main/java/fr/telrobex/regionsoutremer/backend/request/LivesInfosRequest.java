package fr.telrobex.regionsoutremer.backend.request;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.backend.RequestManager;
import fr.telrobex.regionsoutremer.backend.model.LiveInfo;
import fr.telrobex.regionsoutremer.backend.parser.LivesInfosParser;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Json load request for the livesInfos.
 *
 */
public class LivesInfosRequest extends FranceBaseRequest<ArrayList<LiveInfo>> {

	/**
	 * Static, so each constructor call replaces it. All instances of this class then log under the
	 * tag passed most recently.
	 */
	private static String TAG = "LivesInfosRequest";

	/**
	 * The constructor for this class.
	 *
	 * @param listener The listener to call upon a successful request.
	 * @param errorListener The listener to call upon a failed request.
	 */
	public LivesInfosRequest(String tag, Response.Listener<ArrayList<LiveInfo>> listener, Response.ErrorListener errorListener) {
		super(FranceMasterApplication.getContext(), Method.GET, RequestManager.urlLiveInfos(),
				null, listener, errorListener);

		TAG = tag;
	}

	@Override
	protected Response<ArrayList<LiveInfo>> parseNetworkResponse(NetworkResponse response) {
		String jsonString = null;

		try {
			Log.d(TAG, "url: " + getUrl() + "\nstatusCode: " +response.statusCode);

			// A 304 takes the same path as a 200. Whatever body is in response.data is decoded,
			// saved and parsed, so this request never delivers null for either code.
			if(response.statusCode == 304 || response.statusCode == 200) {

				Log.d(TAG, "url: " + getUrl() + "\nData from request is fresh: 200");
				
				// Decoded with the charset named in the response headers, or HttpHeaderParser's
				// default when none is given.
				jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
				
				//save new last modified date
				saveLastModified(response);
				//save the json string for this request
				saveJsonForRequest(jsonString);

				LivesInfosParser parser = new LivesInfosParser();
				Log.d(TAG, "url: " + getUrl() + "\nStarted parsing, jsonString: " + jsonString);
				parser.parseJSON(TAG, jsonString);
				ArrayList<LiveInfo> livesInfos = parser.getLivesInfos();
				Log.d(TAG, "url: " + getUrl() + "\nFinished parsing");
				
				// The cache entry is built from this response's headers, so Volley's caching
				// follows what the server sent.
				return Response.success(livesInfos, HttpHeaderParser.parseCacheHeaders(response));

			} else {
				return Response.error(new VolleyError("url: " + getUrl() + "\nExpected 304 or 200 status got, but instead " +
						"we got: " + response.statusCode));
			}
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, e.toString());
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			// Print jsonString in the logs when error occures to see what we got
			Log.e(TAG, "Could not parse JSON: " + jsonString);
			Log.e(TAG, "Exception caught: " + e.getCause());
			return Response.error(new ParseError(e));
		}
	}

}
