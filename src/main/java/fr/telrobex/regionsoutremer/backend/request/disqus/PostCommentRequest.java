/*
 * Posts a comment to a Disqus thread as a form POST: the constructor fills the parameter map that
 * Volley sends as the body, and parseNetworkResponse turns the JSON reply into a PostDetail. A
 * reply with an error message and no post becomes a ThreadDisqusException, which is reported to
 * the error listener as a ParseError, as decoding and JSON failures also are.
 */
package fr.telrobex.regionsoutremer.backend.request.disqus;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.backend.Config;
import fr.telrobex.regionsoutremer.backend.RequestManager;
import fr.telrobex.regionsoutremer.backend.exception.disqus.ThreadDisqusException;
import fr.telrobex.regionsoutremer.backend.model.disqus.PostDetail;
import fr.telrobex.regionsoutremer.backend.parser.disqus.PostCommentParser;
import fr.telrobex.regionsoutremer.backend.utils.preferences.FTVSharedPreference;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class PostCommentRequest extends DisqusRequest<PostDetail>{

    /**
     * Built once in the constructor and returned as is by getParams, so later preference changes
     * do not reach a request that already exists.
     */
    private Map<String, String> params;
    private static String TAG = "PostCommentRequest";
    private static String MESSAGE = "message";
    private static String THREAD = "thread";
    private static String API_KEY = "api_key";
    private static String API_SECRET = "api_secret";
    private static String ACCESS_TOKEN = "access_token";

    public PostCommentRequest(boolean bApiSecret, String threadID, String message, Response.Listener<PostDetail> listener, Response.ErrorListener errorListener) {
        // The URL comes from RequestManager and the Context from the application, so callers
        // supply only the data and the listeners.
        super(FranceMasterApplication.getContext(), Method.POST, RequestManager.urlDisqusCreatePost(), listener, errorListener);
        params =  new HashMap<String, String>();

        params.put(MESSAGE, message);
        params.put(THREAD, threadID);

        // Exactly one credential is sent: the secret when bApiSecret is true, otherwise the public
        // key.
        if (bApiSecret) {
            params.put(API_SECRET, Config.getDisqusApiSecret());
        }
        else {
            params.put(API_KEY, Config.getDisqusApiKey());
        }
        // The access token is read from shared preferences at construction time, not when the
        // request is sent.
        params.put(ACCESS_TOKEN, FTVSharedPreference.getAccessTokenOfDisqus());
    }

    @Override
    protected Response<PostDetail> parseNetworkResponse(NetworkResponse response) {
        try {
            // The bytes are decoded with the charset named in the response headers, or Volley's
            // default when none is given; an unknown charset name ends in the
            // UnsupportedEncodingException branch.
            String data = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            PostCommentParser postCommentParser = new PostCommentParser();
            postCommentParser.parseJSON(TAG, data);
            Log.d(TAG, data);

            // Both conditions must hold for failure: a reply that has an error message but also a
            // post detail still counts as success.
            if (postCommentParser.getErrorMessage() != null && postCommentParser.getPostDetail() == null) {
                throw new ThreadDisqusException(postCommentParser.getErrorMessage().response);
            }

            PostDetail m = postCommentParser.getPostDetail();
            Log.d(TAG, "Success parsing");
            Log.d(TAG, m.toString());
            // The cache entry is derived from the response headers, so Volley caches the result
            // according to them.
            return Response.success(m, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, e.toString());
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            Log.d(TAG, e.toString());
            return Response.error(new ParseError(e));
        } catch (ThreadDisqusException e) {
            Log.d(TAG, e.toString());
            return Response.error(new ParseError(e));
        }
    }
    @Override
    protected Map<String, String> getParams() {
        return params;
    }
}
