/*
 * Sends an authenticated GET to RequestManager.urlAppMobile() purely for its effect on the server:
 * the body is never read, the parsed result is always "ok", and deliverResponse drops it, so
 * callers only hear back through the error listener.
 */
package fr.telrobex.regionsoutremer.backend.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import fr.telrobex.regionsoutremer.backend.AuthenticationRequestHeader;
import fr.telrobex.regionsoutremer.backend.RequestManager;

import java.util.HashMap;
import java.util.Map;

public class EStatRequest extends Request<String> {
    private static final String PROTOCOL_CONTENT_TYPE = "text/plain";
    private Map<String, String> params = new HashMap<String, String>();
    private static final String ID = "id";

    @Override
    public String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE;
    }

    public EStatRequest(Response.ErrorListener listener) {
        super(Method.GET, RequestManager.urlAppMobile(), listener);
        params.put(ID, "test");
    }

    @Override
    protected void deliverResponse(String estat) {
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // The cache headers are still parsed from the reply, so Volley can cache the entry even
        // though its body is replaced by "ok".
        return Response.success("ok", HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> metadataSend = new HashMap<>();
        AuthenticationRequestHeader.INSTANCE.addAuthenticationHeader(metadataSend);
        return metadataSend;
    }

}
