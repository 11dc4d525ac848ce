package fr.telrobex.regionsoutremer.backend.request;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.backend.RequestManager;
import fr.telrobex.regionsoutremer.backend.model.Live;
import fr.telrobex.regionsoutremer.backend.parser.LivesParser;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Json load request for the lives.
 *
 */
public class LivesRequest extends FranceBaseRequest<ArrayList<Live>> {

	/**
	 * Static, so the constructor overwrites it. The latest request's tag is then used by every
	 * instance of this class.
	 */
	private static String TAG = "LivesRequest";

	/**
	 * The constructor for this class.
	 *
	 * @param listener The listener to call upon a successful request.
	 * @param errorListener The listener to call upon a failed request.
	 */
	public LivesRequest(String tag, Response.Listener<ArrayList<Live>> listener, Response.ErrorListener errorListener) {
		super(FranceMasterApplication.getContext(), Method.GET, RequestManager.urlLive(),
				null, listener, errorListener);

		TAG = tag;
	}

	@Override
	protected Response<ArrayList<Live>> parseNetworkResponse(NetworkResponse response) {
		String jsonString = null;

		try {
			Log.d(TAG, "url: " + getUrl() + "\nstatusCode: " +response.statusCode);

			// A 304 with no stored body is delivered as a success with a null list. The listener
			// has to read null as "nothing new" rather than as an empty result. A 304 that Volley
			// fills from its cache is parsed like a 200.
			if(response.statusCode == 304 && response.data == null) {
				return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));


			} else if(response.statusCode == 200 || response.statusCode == 304 || response.statusCode == 301	|| response.statusCode == 302) {
				
				// Reached for 200, 304, 301 and 302 alike. A redirect's body is parsed as if it were
				// the payload.
				Log.d(TAG, "url: " + getUrl() + "\nData from request is fresh: 200");
				
				jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
				saveLastModified(response);
				saveJsonForRequest(jsonString);

				LivesParser parser = new LivesParser();
				Log.d(TAG, "url: " + getUrl() + "\nStarted parsing, jsonString: " + jsonString);
				parser.parseJSON(TAG, jsonString);
				ArrayList<Live> lives = parser.getLives();
				Log.d(TAG, "url: " + getUrl() + "\nFinished parsing");
				
				return Response.success(lives, HttpHeaderParser.parseCacheHeaders(response));
			} else {
				// Any other status, including 4xx and 5xx, goes to the error listener. The message
				// text names only 304 and 200.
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
