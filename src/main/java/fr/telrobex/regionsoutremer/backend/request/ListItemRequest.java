/*
 * Fetches one page of items for a region, Region and Tag via RequestManager.urlListItem and parses
 * the body with ListItemParser, which receives the tag, the Region and the page's first-item
 * offset. A 200 and a 304 are handled alike: the Last-Modified date and JSON are stored through
 * the base class, then the body is parsed. Here TAG is the base class's instance field, set per
 * request to the region string.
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
import fr.telrobex.regionsoutremer.backend.model.ListItem;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.backend.model.Tag;
import fr.telrobex.regionsoutremer.backend.parser.ListItemParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class ListItemRequest extends FranceBaseRequest<ListItem> {

    /**
     * Holds the Region argument (regionId); the String region only goes into the URL and the log
     * tag.
     */
    private Region region;
    private Tag tag;
    private int pageNumber;

    public ListItemRequest(String region, Region regionId, Tag tag, int pageNumber, Response.Listener<ListItem> listener, Response.ErrorListener errorListener) {
        super(FranceMasterApplication.getContext(), Method.GET, RequestManager.urlListItem(region, regionId, tag, pageNumber), null, listener, errorListener);
        this.region = regionId;
        this.tag = tag;
        this.TAG = region;
        this.pageNumber = pageNumber;
    }

    @Override
    protected Response<ListItem> parseNetworkResponse(NetworkResponse response) {
        String jsonString = null;
        try {
            Log.d(TAG, "url: " + getUrl() + "\nstatusCode: " + response.statusCode);

            // For a 304 the data is the body Volley takes from the cache entry, which the base
            // class builds from the stored JSON when Volley holds none, so the page is parsed
            // again rather than skipped.
            if (response.statusCode == 200 || response.statusCode == 304) {
                Log.d(TAG, "url: " + getUrl() + "\nData from request is fresh: 200");
                jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                saveLastModified(response);
                saveJsonForRequest(jsonString);
                // Converts the 1-based page to the offset of its first item at 15 items per page
                // (the limit in the URL): page 3 gives 30, and page 1 gives 0.
                int pageNumber = (this.pageNumber - 1) * 15;
                ListItemParser listItemParser = new ListItemParser(tag, region, pageNumber);
                Log.d(TAG, "url: " + getUrl() + "\nStarted parsing, jsonString: " + jsonString);
                listItemParser.parseJSON(TAG, jsonString);
                ListItem listItem = listItemParser.getListItem();
                Log.d(TAG, "url: " + getUrl() + "\nFinished parsing");
                // getListItem must return non-null here, as toString is called on it directly.
                Log.d(TAG, "listitem : " + listItem.toString());
                return Response.success(listItem, HttpHeaderParser.parseCacheHeaders(response));
            }


        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.toString());
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            Log.e(TAG, "Could not parse JSON: " + jsonString);
            Log.e(TAG, "Exception caught: " + je.getCause());
            return Response.error(new ParseError(je));
        }
        // Reached only when the status is neither 200 nor 304, since both catch blocks return.
        return Response.error(new VolleyError("url: " + getUrl() + "\nExpected 304 or 200 status got, but instead we got: " + response.statusCode));
    }
}
