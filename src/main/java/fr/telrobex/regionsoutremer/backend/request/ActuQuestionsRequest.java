/*
 * Performs a GET on the URL from RequestManager.urlActuQuestions() and turns the body into a list
 * of ActuQuestion through ActuQuestionsParser. Before parsing it stores the reply's Last-Modified
 * date and raw JSON through the base class, which later sends that date as If-Modified-Since and
 * supplies the stored body for a 304.
 */
package fr.telrobex.regionsoutremer.backend.request;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.backend.RequestManager;
import fr.telrobex.regionsoutremer.backend.model.ActuQuestion;
import fr.telrobex.regionsoutremer.backend.parser.ActuQuestionsParser;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;

public class ActuQuestionsRequest extends FranceBaseRequest<ArrayList<ActuQuestion>> {

        /**
         * Static, so it hides the base class's instance TAG, and every constructor call replaces
         * the tag logged by all instances of this class.
         */
        private static String TAG = "ActuQuestionRequest";

        public ActuQuestionsRequest(String tag, Response.Listener<ArrayList<ActuQuestion>> listener, Response.ErrorListener errorListener) {
            super(FranceMasterApplication.getContext(), Method.GET, RequestManager.urlActuQuestions(), null, listener, errorListener);
            this.TAG = tag;
        }

    @Override
    protected Response<ArrayList<ActuQuestion>> parseNetworkResponse(NetworkResponse response) {
        String jsonString = null;
        try {

            // A 304 is parsed like a 200: its data is the body Volley takes from the cache entry,
            // which the base class fills from the stored JSON when Volley holds none.
            if (response.statusCode == 200 || response.statusCode == 304) {
                Log.d(TAG, "url: " + getUrl() + "\nData from request is fresh: 200");
                // parseCharset without a default falls back to ISO-8859-1 when Content-Type names
                // no charset.
                jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                // Both saves happen before parsing, so a body that then fails with JSONException
                // is still stored for this URL.
                saveLastModified(response);
                saveJsonForRequest(jsonString);
                ActuQuestionsParser actuQuestionsParser = new ActuQuestionsParser();
                Log.d(TAG, "url: " + getUrl() + "\nStarted parsing, jsonString: " + jsonString);
                actuQuestionsParser.parseJSON(TAG, jsonString);
                ArrayList<ActuQuestion> actuQuestions = actuQuestionsParser.getActuQuestions();
                Log.d(TAG, "url: " + getUrl() + "\nFinished parsing");

                return Response.success(actuQuestions, HttpHeaderParser.parseCacheHeaders(response));
            }
            // Reached for any other status that Volley passes through, such as 204.
            return Response.error(new VolleyError("url: " + getUrl() + "\nExpected 304 or 200 status got, but instead we got: " + response.statusCode));

        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.toString());
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            Log.e(TAG, "Could not parse JSON: " + jsonString);
            Log.e(TAG, "Exception caught: " + je.getCause());
            return Response.error(new ParseError(je));
        }
    }
}
