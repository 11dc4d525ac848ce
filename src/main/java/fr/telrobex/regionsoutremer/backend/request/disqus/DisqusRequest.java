/*
 * Serves as the base for Volley requests to Disqus: it keeps the success listener and a Context,
 * hands parsed results to that listener, and leaves turning raw response bytes into a typed result
 * to each subclass.
 */
package fr.telrobex.regionsoutremer.backend.request.disqus;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

public abstract class DisqusRequest<T> extends Request<T>{
    private Response.Listener<T> listener;
    private Context context;
    public static String HEADER_LAST_MODIFIED = "Last-Modified";

    public DisqusRequest(Context context, int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    /**
     * Volley calls this only after a successful parse; failures go instead to the ErrorListener
     * given to the superclass.
     */
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
    protected Context getContext() { return context;}

    /**
     * Replaces any default headers with a single empty Accept-Encoding, which under HTTP leaves
     * the identity encoding as the only acceptable one, so the body arrives uncompressed for
     * parsing.
     */
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Accept-Encoding", "");
        return headers;
    }
}
