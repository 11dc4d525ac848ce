/*
 * Fetches meteo data with a GET to RequestManager.urlMeteo() and turns the reply into a list of
 * MeteoRegion for the listener. parseNetworkResponse branches on the HTTP status. A 304 gives a
 * null success. A 200 decodes the body, saves the last-modified value and the raw JSON through the
 * base class, then parses it with MeteosParser. Any other status, or a body that cannot be decoded
 * or parsed, becomes an error response.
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
import fr.telrobex.regionsoutremer.backend.model.MeteoRegion;
import fr.telrobex.regionsoutremer.backend.parser.MeteosParser;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Json load request for the meteo.
 *
 */
public class MeteosRequest extends FranceBaseRequest<ArrayList<MeteoRegion>> {

	/**
	 * Static, so every constructor call replaces the log tag for all MeteosRequest instances, not
	 * just the new one.
	 */
	private static String TAG = MeteosRequest.class.toString();

	/**
	 * The constructor for this class.
	 *
	 * @param listener The listener to call upon a successful request.
	 * @param errorListener The listener to call upon a failed request.
	 */
	public MeteosRequest(String tag, Response.Listener<ArrayList<MeteoRegion>> listener, Response.ErrorListener errorListener) {
		super(FranceMasterApplication.getContext(), Method.GET, RequestManager.urlMeteo(),
				null, listener, errorListener);
		TAG = tag;
	}

	@Override
	protected Response<ArrayList<MeteoRegion>> parseNetworkResponse(NetworkResponse response) {
		String jsonString = null;

		try {
			Log.d(TAG, "url: " + getUrl() + "\nstatusCode: " + response.statusCode);
			
			// Any 304 succeeds with null, even when cached data is present, so the listener must
			// read null as "nothing new".
			if(response.statusCode == 304) {
				return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));

			} else if(response.statusCode == 200) {
						
				Log.d(TAG, "url: " + getUrl() + "\nData from request is fresh: 200");
				
				// The charset comes from the response headers; an unknown charset throws and is
				// handled by the first catch.
				jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
				// Both saves happen before parsing, so a body that later fails to parse is still
				// stored.
				saveLastModified(response);
				saveJsonForRequest(jsonString);

				MeteosParser parser = new MeteosParser();
				Log.d(TAG, "url: " + getUrl() + "\nStarted parsing, jsonString: " + jsonString);
				parser.parseJSON(TAG, jsonString);
				ArrayList<MeteoRegion> meteos = parser.getMeteos();
				Log.d(TAG, "url: " + getUrl() + "\nFinished parsing");
				return Response.success(meteos, HttpHeaderParser.parseCacheHeaders(response));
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
