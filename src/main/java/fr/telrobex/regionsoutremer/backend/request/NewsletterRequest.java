package fr.telrobex.regionsoutremer.backend.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import fr.telrobex.regionsoutremer.backend.RequestManager;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Post request for the newsletter.
 *
 */
public class NewsletterRequest extends Request<String> {


	private Response.Listener<String> listener;
	private Map<String, String> params;

	/**
	 * The actions available for the newsletter subscription request.
	 * 
	 */
	public enum Action {
		SUBSCRIBE,
		UNSUBSCRIBE;
		
		/**
		 * The lower-case name is sent as the action value, e.g. SUBSCRIBE becomes "subscribe".
		 */
		@Override
		public String toString() {
			return this.name().toLowerCase();
		}
	}
	
	private final static String REGION = "region";
	private final static String ACTION = "action";
	private final static String MAIL = "mail";

	/**
	 * The constructor for this class.
	 *
	 * @param region The id of the region
	 * @param action Action to do: subscibe/unsubscribe
	 * @param email The email that wants to be subscribed/unsubscribed
	 * @param listener The listener to call upon a successful request.
	 * @param errorListener The listener to call upon a failed request.
	 */
	public NewsletterRequest(String region, Action action, String email,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		// POST to a fixed URL. Volley keeps the error listener, and the success listener is held
		// here for deliverResponse.
		super(Method.POST, RequestManager.urlNewsletter(), errorListener);
		
		this.listener = listener;
		params = new HashMap<String, String>();
		
		// Sent as form fields through getParams(). The keys must match the names the server reads.
		params.put(REGION, region);
		params.put(ACTION, action.toString());
		params.put(MAIL, email);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data,
			HttpHeaderParser.parseCharset(response.headers));
			// "code" is read as a string and converted to int. A non-numeric value throws
			// NumberFormatException, which neither catch block handles.
			int code = parseCode(json);
			String message = parseMessage(json);
			if(code == 1) {
				return Response.success(message, HttpHeaderParser.parseCacheHeaders(response));
			} else {
				return Response.error(new VolleyError(message));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			e.printStackTrace();
			return Response.error(new ParseError(e));
		}
	}
	
	@Override
	protected void deliverResponse(String response) {
		listener.onResponse(response);
		
	}

	@Override
	protected Map<String, String> getParams() {
        // Returns the same map built in the constructor on every call.
        return params;
    }
	
	private int parseCode(String json) throws JSONException {
		// Each helper parses the whole JSON again; a missing key throws JSONException.
		return Integer.valueOf(new JSONObject(json).getString("code"));
	}

	private String parseMessage(String json) throws JSONException {
		return new JSONObject(json).getString("message");
	}
	
}
