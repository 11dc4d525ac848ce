/*
 * Base Volley request for Google services that keeps an Android Context for subclasses and hands
 * each successfully parsed result to a success listener. Subclasses supply only the parsing step,
 * and Volley routes failures to the error listener given to the superclass.
 */
package fr.telrobex.regionsoutremer.backend.request.google;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

public abstract class GoogleRequest<T> extends Request<T> {

    private Response.Listener<T> listener;
    private Context context;

    public GoogleRequest(Context context, int method, String url, Response.Listener<T> listener,
                                Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void deliverResponse(T response) {
        // Volley calls this with the value returned inside Response.success by
        // parseNetworkResponse; the listener is not checked for null here.
        listener.onResponse(response);
    }

    protected Context getContext() {
        return context;
    }

    @Override
    protected abstract Response<T> parseNetworkResponse(NetworkResponse networkResponse);
}
