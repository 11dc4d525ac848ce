/*
 * Fetches one article's details for a region and item via RequestManager.urlArticle and parses a
 * fresh body with ItemDetailsParser, which also receives the Item. A 304, or a 200 whose
 * Last-Modified equals the stored one, succeeds with a null result, so the listener must keep what
 * it already shows when it receives null. Only a body judged new has its date and JSON stored
 * before being parsed.
 */
package fr.telrobex.regionsoutremer.backend.request;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.backend.RequestManager;
import fr.telrobex.regionsoutremer.backend.model.Item;
import fr.telrobex.regionsoutremer.backend.model.ItemDetails;
import fr.telrobex.regionsoutremer.backend.parser.ItemDetailsParser;
import fr.telrobex.regionsoutremer.backend.utils.preferences.FTVSharedPreference;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class ItemDetailsRequest extends FranceBaseRequest<ItemDetails> {

    /**
     * Static and hiding the base class's TAG, so the region passed to the latest constructor
     * becomes the log tag of every instance.
     */
    private static String TAG = "ItemDetailsRequest";

    private Item item = null;

    public ItemDetailsRequest(String region, Item item, Response.Listener<ItemDetails> listener, Response.ErrorListener errorListener) {
        super(FranceMasterApplication.getContext(), Method.GET, RequestManager.urlArticle(region, item), null, listener, errorListener);
        this.item = item;
        this.TAG = region;
    }

    /**
     * Parses the jsonString returned by the server.
     */

    @Override
    protected Response<ItemDetails> parseNetworkResponse(NetworkResponse response) {
        String jsonString = null;
        try {
            Log.d(TAG, "url: " + getUrl() + "\nstatusCode: " + response.statusCode);

            if (response.statusCode == 304) {
                // Nothing is parsed or stored; the null result is what reaches the listener.
                return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
            }

            if (response.statusCode == 200) {
                //Le serveur a renvoyé 200 mais la réponse n'a pas été modifiée depuis la dernière requête. La requête depuis le cache sera probablement la même donc on en déduit qu'il faut ignorer cette réponse 200. C'est une manière de faire comme si on ne lui avait pas mis d'en-tête "If-Modified-Since" dans la requête du webservice.
                String lastModifiedOfUrl = FTVSharedPreference.getLastModifiedForUrl(getUrl());
                String lastModified = response.headers.get(HEADER_LAST_MODIFIED);
                // The stored date was looked up by getUrl(), while saveLastModified stores under
                // storedUrlKey(), which cuts from one character before "&time": "x?p=2&time=9" is
                // stored as "x?p=", so the keys match only for URLs without "&time".
                // equalsIgnoreCase(null) is false, so a 200 without Last-Modified is always parsed
                // as fresh.
                if (lastModifiedOfUrl != null && lastModifiedOfUrl.equalsIgnoreCase(lastModified)) {
                    Log.d(TAG, "url: " + getUrl() + "\nData from request cache is still valid: 200 from cache");
                    return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
                } else {
                    Log.d(TAG, "url: " + getUrl() + "\nData from request is fresh: 200");
                    // Defaults to UTF-8 when Content-Type names no charset.
                    jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                    saveLastModified(response);
                    saveJsonForRequest(jsonString);
                    ItemDetailsParser itemDetailsParser = new ItemDetailsParser(item);
                    Log.d(TAG, "url: " + getUrl() + "\nStarted parsing, jsonString: " + jsonString);
                    itemDetailsParser.parseJSON(TAG, jsonString);
                    ItemDetails itemDetails = itemDetailsParser.getItemDetails();
                    Log.d(TAG, "url: " + getUrl() + "\nFinished parsing");

                    return Response.success(itemDetails, HttpHeaderParser.parseCacheHeaders(response));
                }
            }
            // Any status other than 200 and 304 that reaches here is reported as an error.
            return Response.error(new VolleyError("url: " + getUrl() + "\nExpected 304 or 200 status got, but instead we got: " + response.statusCode));

        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.toString());
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            Log.e(TAG, "Could not parse JSON: " + jsonString);
            Log.e(TAG, "Exception caught: " + je.getCause());
            return Response.error(new ParseError(je));
        }
    }
}
