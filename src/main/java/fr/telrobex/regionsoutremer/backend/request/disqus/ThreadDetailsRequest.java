/*
 * Fetches a Disqus thread's details with a GET whose URL carries every input: the public API key,
 * the forum and the thread id. The JSON reply is parsed into Details. A reply with an error
 * message and no details, an unknown charset or malformed JSON each reaches the error listener as
 * a ParseError.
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
import fr.telrobex.regionsoutremer.backend.model.disqus.Details;
import fr.telrobex.regionsoutremer.backend.parser.disqus.ThreadDetailsParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class ThreadDetailsRequest extends DisqusRequest<Details>{

    private static String TAG = "ThreadDetailsRequest";

    public ThreadDetailsRequest( String forum, String threadID, Response.Listener<Details> listener, Response.ErrorListener errorListener) {
        // No parameters or body are added, so everything the server needs is encoded in this URL.
        super(FranceMasterApplication.getContext(), Method.GET, RequestManager.urlDisqusThreadDetails(Config.getDisqusApiKey(), forum, threadID), listener, errorListener);
    }

    @Override
    protected Response<Details> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decoded with the charset from the response headers, or Volley's default when none is
            // given.
            String data = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            ThreadDetailsParser threadDetailsParsers = new ThreadDetailsParser();
            threadDetailsParsers.parseJSON(TAG, data);

            // Failure needs both an error message and missing details; once details have parsed,
            // any error message is ignored.
            if (threadDetailsParsers.getErrorMessage() != null && threadDetailsParsers.getDetails() == null) {
                throw new ThreadDisqusException(threadDetailsParsers.getErrorMessage().response);
            }

            Details m = threadDetailsParsers.getDetails();
            Log.d(TAG, "Success parsing");
            Log.d(TAG, m.toString());
            // The parsed Details go through deliverResponse to the listener, with a cache entry
            // built from the response headers.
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
