/*
 * Wraps an OAuth service configured from Config with read and write scope and a callback URL, and
 * uses it to build the authorization URL, to swap a verifier for an access token and to send
 * signed Disqus API calls. The calls depend on one another in order: authorize yields the URL,
 * requestAccessToken stores the token, and request signs each call with that stored token.
 */
package fr.telrobex.regionsoutremer.backend.request.disqus;

import android.util.Log;

import com.sollavio.builder.ServiceBuilder;
import com.sollavio.builder.api.DisqusApi;
import com.sollavio.builder.api.model.DisqusUser;
import com.sollavio.model.OAuthRequest;
import com.sollavio.model.Response;
import com.sollavio.model.Token;
import com.sollavio.model.Verb;
import com.sollavio.model.Verifier;
import com.sollavio.oauth.DisqusService;

import fr.telrobex.regionsoutremer.backend.Config;

import java.util.HashMap;

import org.json.JSONException;

public class DisqusAuthenticationRequest {

    private static final String TAG = "DisqusRequest";
    private static final Token EMPTY_TOKEN = null;

    private DisqusService service;
    /**
     * Only the constructor assigns this, so the same value is passed to both authorize and
     * requestAccessToken.
     */
    private Token requestToken;
    /**
     * Stays null until requestAccessToken completes; request signs with whatever value is held
     * here at call time.
     */
    private Token accessToken;

    public DisqusAuthenticationRequest() {

        Log.d(TAG, Config.getDisqusApiKey());
        Log.d(TAG, Config.getDisqusCallbackUrl());

        service = (DisqusService) new ServiceBuilder()
                .provider(DisqusApi.class)
                .apiKey(Config.getDisqusApiKey())
                .apiSecret(Config.getDisqusApiSecret())
                .scope("read,write")
                .callback(Config.getDisqusCallbackUrl()).build();
        requestToken = EMPTY_TOKEN;
    }

    public Token getRequestToken() {
        return requestToken;
    }

    public Token getAccessToken() {
        return accessToken;
    }

    /**
     * Returns the authorization URL.
     */
    public String authorize() {
        // Delegates to the service, passing the current requestToken.
        return service.getAuthorizationUrl(requestToken);
    }

    /**
     * Exchanges the verifier code for an access token.
     */
    public void requestAccessToken(String mUsername) throws JSONException {
        // The given string is wrapped as the OAuth verifier and exchanged using the
        // authorization_code grant type; if a JSONException propagates, accessToken keeps its
        // previous value.
        DisqusUser response = service.getAccessToken(requestToken, new Verifier(mUsername), "authorization_code");
        // Only the token string from the reply is kept, with an empty secret.
        accessToken = new Token(response.getAccessToken(), "");
        Log.d(TAG, "Access token received");
    }

    /**
     * Executes Disqus API requests
     *
     * @param params query string parameters
     */
    public String request(Verb verb, String url, HashMap<String, String> params) {
        OAuthRequest request = new OAuthRequest(verb, url);

        // Every entry of params becomes a query string parameter, so params must not be null.
        for (String key : params.keySet()) {
            request.addQuerystringParameter(key, params.get(key));
        }

        // Each request also carries a fixed status body parameter, whatever the verb.
        request.addBodyParameter("status", "Disqus");
        service.signRequest(accessToken, request);
        Response response = request.send();
        Log.d(TAG, "Received body: " + response.getBody());
        // The body text is returned as received, without any check of the HTTP status, so callers
        // must look in it for errors.
        return response.getBody();
    }
}
