package fr.telrobex.regionsoutremer.backend.request;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.backend.RequestManager;
import fr.telrobex.regionsoutremer.backend.model.ListTag;
import fr.telrobex.regionsoutremer.backend.parser.TagsParser;
import fr.telrobex.regionsoutremer.backend.utils.preferences.FTVSharedPreference;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * Json load request for the tag.
 *
 */
public class TagsRequest extends FranceBaseRequest<ListTag> {

	/**
	 * Static, so each constructor call replaces it for every instance of this class.
	 */
	private static String TAG = "ListTagRequest";

	/**
	 * The constructor for this class.
	 *
	 * @param listener The listener to call upon a successful request.
	 * @param errorListener The listener to call upon a failed request.
	 */
	public TagsRequest(String tag, Response.Listener<ListTag> listener, Response.ErrorListener errorListener) {
		super(FranceMasterApplication.getContext(), Method.GET, RequestManager.urlTags(),
				null, listener, errorListener);

		TAG = tag;
	}

	@Override
	protected Response<ListTag> parseNetworkResponse(NetworkResponse response) {
		String jsonString = null;

		try {
			Log.d(TAG, "url: " + getUrl() + "\nstatusCode: " +response.statusCode);

			// A 304 succeeds with a null result and nothing is parsed.
			if(response.statusCode == 304) {
				return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));

			} else if(response.statusCode == 200) {
						
				// Get the stored last modified value and the one of the header that was received
				String lastModifiedFromPrefs = FTVSharedPreference.getLastModifiedForUrl(getUrl());
				// A missing header gives null. It never equals a stored value, so the body is
				// parsed.
				String lastModifiedFromHeaders = response.headers.get(HEADER_LAST_MODIFIED);

				// Parse only if no value is stored or if it differs from the received one.
				if(lastModifiedFromPrefs == null ||
						! lastModifiedFromPrefs.equalsIgnoreCase(lastModifiedFromHeaders)) {
		
					Log.d(TAG, "url: " + getUrl() + "\nData from request is fresh: 200");
					
					// Saving comes before parsing. If parsing then throws, the new Last-Modified
					// stays stored, and the next 200 carrying the same date is treated as
					// unchanged and delivered as null.
					jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
					
					//save new last modified date
					saveLastModified(response);
					//save the json string for this request
					saveJsonForRequest(jsonString);
					
					TagsParser parser = new TagsParser();
					Log.d(TAG, "url: " + getUrl() + "\nStarted parsing, jsonString: " + jsonString);
					parser.parseJSON(TAG, jsonString);
					// The result is whatever the parser built. It is returned only when parsing
					// finished without a JSONException.
					ListTag tags = parser.getListTag(); 
					Log.d(TAG, "url: " + getUrl() + "\nFinished parsing");
					
					return Response.success(tags, HttpHeaderParser.parseCacheHeaders(response));
				} else {
					// Stored and received Last-Modified match, ignoring case. The listener gets
					// null, the same as for a 304, and must rely on data saved earlier.
					Log.d(TAG, "url: " + getUrl() + "\nData from request cache is still valid: 200 from cache");
					return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
				}
			} else {
				// Redirects and every status other than 304 or 200 go to the error listener.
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
