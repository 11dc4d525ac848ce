package fr.telrobex.regionsoutremer.backend.request;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.backend.RequestManager;
import fr.telrobex.regionsoutremer.backend.model.ListNewscastCategory;
import fr.telrobex.regionsoutremer.backend.model.Newscast;
import fr.telrobex.regionsoutremer.backend.model.NewscastCategory;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.backend.parser.NewscastParser;
import fr.telrobex.regionsoutremer.backend.utils.preferences.FTVSharedPreference;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Json load request for the newscast.
 *
 */
public class NewscastsRequest extends FranceBaseRequest<ListNewscastCategory> {

	/**
	 * Static, so every constructor call replaces it for all instances.
	 */
	private static String TAG = "NewsCastsRequest";

	private Region region = null;
	
	/**
	 * The constructor for this class.
	 *
	 * @param listener The listener to call upon a successful request.
	 * @param errorListener The listener to call upon a failed request.
	 */
	public NewscastsRequest(String tag, Region region, Response.Listener<ListNewscastCategory> listener,
			Response.ErrorListener errorListener) {
		// The URL depends on the region. The stored Last-Modified value is looked up by this URL,
		// so each region is compared separately.
		super(FranceMasterApplication.getContext(), Method.GET, RequestManager.urlNewscast(region),
				null, listener, errorListener);
		this.region = region;
		TAG = tag;
	}

	@Override
	protected Response<ListNewscastCategory> parseNetworkResponse(NetworkResponse response) {
		String jsonString = null;

		try {
			Log.d(TAG, "url: " + getUrl() + "\nstatusCode: " + response.statusCode);

			// A 304 is delivered as a success with a null result.
			if(response.statusCode == 304) {
				return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));

			} else if(response.statusCode == 200) {
						
				// Get the stored last modified value and the one of the header that was received
				String lastModifiedFromPrefs = FTVSharedPreference.getLastModifiedForUrl(getUrl());
				// A missing header gives null. A stored value never equals null, so the body is
				// then parsed.
				String lastModifiedFromHeaders = response.headers.get(HEADER_LAST_MODIFIED);

				// Parse only if no value is stored or if it differs from the received one.
				if(lastModifiedFromPrefs == null ||
						! lastModifiedFromPrefs.equalsIgnoreCase(lastModifiedFromHeaders)) {
					
					Log.d(TAG, "url: " + getUrl() + "\nData from request is fresh: 200");
					
					// Saving happens before parsing. If parsing throws, the new date and JSON stay
					// stored, and a later 200 with the same Last-Modified is taken as unchanged.
					jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
					//save new last modified date
					saveLastModified(response);
					//save the json string for this request
					saveJsonForRequest(jsonString);
					
					NewscastParser parser = new NewscastParser();
					Log.d(TAG, "url: " + getUrl() + "\nStarted parsing, jsonString: " + jsonString);
					parser.parseJSON(TAG, jsonString);
					Log.d(TAG, "url: " + getUrl() + "\nFinished parsing");
					
					ArrayList<NewscastCategory> newscastsCategory = parser.getNewscastsCategory();
					Newscast newscastMEA = parser.getNewscastMEA();
					// Bundles the parser's highlighted newscast and its category list into the
					// single result type the listener expects.
					ListNewscastCategory listNewscastCategory = new ListNewscastCategory();
					listNewscastCategory.newscastMEA = newscastMEA;
					listNewscastCategory.newscastCategories = newscastsCategory;
					return Response.success(listNewscastCategory,
							HttpHeaderParser.parseCacheHeaders(response));
				} else {
					// A 200 whose Last-Modified matches the stored value (ignoring case) is
					// delivered as null, just like a 304. The listener has to fall back on data
					// saved earlier.
					Log.d(TAG, "url: " + getUrl() + "\nData from request cache is still valid: 200 from cache");
					return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
				}
			}  else {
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
