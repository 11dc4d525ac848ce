package fr.telrobex.regionsoutremer.backend.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonRequest;

import fr.telrobex.regionsoutremer.backend.AuthenticationRequestHeader;
import fr.telrobex.regionsoutremer.backend.utils.preferences.FTVSharedPreference;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Base for the JSON requests. It adds conditional and authentication headers, and it stores each
 * response's Last-Modified value and body per URL.
 */
public abstract class FranceBaseRequest<T> extends JsonRequest<T> {

    private static String HEADER_IF_MODIFIED_SINCE = "If-Modified-Since";
    //Valeur de l'en-tête Last-Modified de la réponse précédente
    static String HEADER_LAST_MODIFIED = "Last-Modified";

    protected String TAG = null;

    private static final int timeout = 3000; // timeout value in milliseconds

    public FranceBaseRequest(Context context, int method, String url, String requestBody, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);

        // With a 3000 ms start, 3 retries and a multiplier of 1.0, Volley doubles the timeout on
        // each retry: 3 s, 6 s, 12 s, then 24 s, over up to four attempts.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(timeout, 3, 1.0F);
        this.setRetryPolicy(policy);
    }

    void saveLastModified(NetworkResponse response) {
        if (response.headers.containsKey(HEADER_LAST_MODIFIED)) {
            String lastModified = response.headers.get(HEADER_LAST_MODIFIED);
            // An empty or absent Last-Modified leaves the stored value untouched.
            if (lastModified != null && !lastModified.isEmpty()) {
                FTVSharedPreference.setLastModifiedOfUrl(storedUrlKey(), response.headers.get(HEADER_LAST_MODIFIED));
            }
        }
    }

    /**
     * The stored key drops everything from the character before "&time" onward, so URLs that
     * differ only in that trailing part share one entry.
     */
    public String storedUrlKey() {
        String url = getUrl();
        if (url.contains("&time"))
            url = url.substring(0, url.indexOf("&time") - 1);
        return url;
    }

    void saveJsonForRequest(String jsonString) {
        FTVSharedPreference.setJsonOfUrl(storedUrlKey(), jsonString);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        String lastModifiedOfUrl = FTVSharedPreference.getLastModifiedForUrl(storedUrlKey());
        Map<String, String> metadataSend = new HashMap<>();
        // If-Modified-Since is sent only when a non-empty date was stored for this URL's stored key.
        if (lastModifiedOfUrl != null && lastModifiedOfUrl.length() > 0) {
            metadataSend.put(HEADER_IF_MODIFIED_SINCE, lastModifiedOfUrl);
        }
        AuthenticationRequestHeader.INSTANCE.addAuthenticationHeader(metadataSend);
        return metadataSend;
    }

    /**
     * The If-Modified-Since of getHeaders refers to the body stored for this URL. When Volley's
     * cache holds no entry for it (e.g. while the same URL is already being fetched), a 304 is
     * answered with that stored body rather than with none.
     */
    @Override
    public Cache.Entry getCacheEntry() {
        Cache.Entry entry = super.getCacheEntry();
        String json = entry == null ? FTVSharedPreference.getJsonForUrl(storedUrlKey()) : null;
        if (json == null) {
            return entry;
        }
        Cache.Entry stored = new Cache.Entry();
        stored.data = json.getBytes(StandardCharsets.UTF_8);
        stored.responseHeaders = Collections.singletonMap("Content-Type", "application/json; charset=utf-8");
        return stored;
    }

    @Override
    protected Map<String, String> getParams() {
        // JsonRequest sends requestBody as the body, so no form parameters are supplied.
        return null;
    }

}
