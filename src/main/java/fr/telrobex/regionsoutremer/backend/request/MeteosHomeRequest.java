package fr.telrobex.regionsoutremer.backend.request;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.backend.RequestManager;
import fr.telrobex.regionsoutremer.backend.model.MeteoHome;
import fr.telrobex.regionsoutremer.backend.parser.MeteosHomeParser;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Json load request for the meteoHome.
 *
 */
public class MeteosHomeRequest extends FranceBaseRequest<ArrayList<MeteoHome>> {

	/**
	 * Static and replaced by each constructor call, so the most recent tag applies to every
	 * instance.
	 */
	private static String TAG = "MeteosHomeRequest";

	/**
	 * The constructor for this class.
	 *
	 * @param listener The listener to call upon a successful request.
	 * @param errorListener The listener to call upon a failed request.
	 */
	public MeteosHomeRequest(String tag, Response.Listener<ArrayList<MeteoHome>> listener, Response.ErrorListener errorListener) {
		super(FranceMasterApplication.getContext(), Method.GET, RequestManager.urlMeteoHome(),
				null, listener, errorListener);
		TAG = tag;
	}

	@Override
	protected Response<ArrayList<MeteoHome>> parseNetworkResponse(NetworkResponse response) {
		String jsonString = null;

		try {
			Log.d(TAG, "url: " + getUrl() + "\nstatusCode: " + response.statusCode);

			// A 304 with no stored body succeeds with a null list. Nothing is parsed, and the
			// listener receives null instead of meteo data. A 304 that Volley fills from its cache
			// is parsed like a 200.
			if(response.statusCode == 304 && response.data == null) {
				return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));

			} else if(response.statusCode == 200 || response.statusCode == 304) {
										
				Log.d(TAG, "url: " + getUrl() + "\nData from request is fresh: 200");
				
				// Decoded with the charset named in the response headers, falling back to
				// HttpHeaderParser's default.
				jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
				saveLastModified(response);
				saveJsonForRequest(jsonString);

				MeteosHomeParser parser = new MeteosHomeParser();
				Log.d(TAG, "url: " + getUrl() + "\nStarted parsing, jsonString: " + jsonString);
				parser.parseJSON(TAG, jsonString);
				ArrayList<MeteoHome> meteos = parser.getMeteos();
				Log.d(TAG, "url: " + getUrl() + "\nFinished parsing");
				return Response.success(meteos, HttpHeaderParser.parseCacheHeaders(response));
			}  else {
				// Only 304 and 200 are accepted. Redirects and every other code go to the error
				// listener.
				return Response.error(new VolleyError("url: " + getUrl() + "\nExpected 304 or 200 status got, but instead " +
						"we got: " + response.statusCode));
			}


		} catch (UnsupportedEncodingException e) {
			// Reached when the headers name a charset the platform cannot decode.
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
