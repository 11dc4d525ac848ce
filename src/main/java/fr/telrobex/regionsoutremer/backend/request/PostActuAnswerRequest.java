package fr.telrobex.regionsoutremer.backend.request;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class PostActuAnswerRequest extends Request<String> {

	private final static String QUESTION = "id_question";
	private final static String ANSWER = "id_answer";
	
	private Response.Listener<String> listener;
	private Map<String, String> params;

	/**
	 * The URL comes from the caller, and the two ids are sent as form fields.
	 */
	public PostActuAnswerRequest(int idQuestion, String idAnswer, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);

		this.listener = listener;
		params = new HashMap<String, String>();

		// The int question id is sent as its decimal string, so 12 becomes "12".
		params.put(QUESTION, String.valueOf(idQuestion));
		params.put(ANSWER, idAnswer);
	}
	
	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data,
					 HttpHeaderParser.parseCharset(response.headers));
			Log.d("PostActuAnswerRequest", "JSON Response : " + json);
			
			// The body is only logged, and the listener gets the fixed string "ok" whatever the
			// body holds; only a decoding failure turns into an error.
			return Response.success("ok", HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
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
        return params;
    }

}
