/*
 * Fetches the list of posts in a Disqus thread with a GET built from the public API key and the
 * thread id, and parses the JSON reply into ListPosts. A reply with an error message and no post
 * list, an unknown charset or malformed JSON each reaches the error listener as a ParseError, so
 * success always carries a parsed list.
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
import fr.telrobex.regionsoutremer.backend.model.disqus.ListPosts;
import fr.telrobex.regionsoutremer.backend.parser.disqus.ThreadListPostsParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class ThreadListPostsRequest extends DisqusRequest<ListPosts>{

    private static String TAG = "ThreadListPostsRequest";

    public ThreadListPostsRequest(String threadID, Response.Listener<ListPosts> listener, Response.ErrorListener errorListener) {
        // Unlike the details request, no forum is passed; the thread id alone identifies the
        // thread in the URL.
        super(FranceMasterApplication.getContext(), Method.GET, RequestManager.urlDisqusThreadListPosts(Config.getDisqusApiKey(), threadID), listener, errorListener);
    }

    @Override
    protected Response<ListPosts> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decoded with the charset from the response headers, or Volley's default when none is
            // given.
            String data = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            ThreadListPostsParser threadListPostParser = new ThreadListPostsParser();
            threadListPostParser.parseJSON(TAG, data);

            // Only an error message paired with a missing list fails; a parsed list wins over any
            // error message.
            if (threadListPostParser.getErrorMessage() != null && threadListPostParser.getListPosts() == null) {
                throw new ThreadDisqusException(threadListPostParser.getErrorMessage().response);
            }

            ListPosts m = threadListPostParser.getListPosts();
            Log.d(TAG, "Success parsing");
            Log.d(TAG, m.toString());
            // The cache entry comes from the response headers, so Volley may serve a cached copy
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
}
