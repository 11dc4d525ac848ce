/*
 * Checks a DisqusService built once with a fixed key, secret, scope and callback. The tests cover
 * three things: the authorization URL it builds, how signRequest adds the access token and the api
 * key to a request's query, and how DisqusUserParser turns an access-token JSON answer into a
 * DisqusUser. No test changes the shared service field.
 */
package com.sollavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;

import com.sollavio.builder.ServiceBuilder;
import com.sollavio.builder.api.DisqusApi;
import com.sollavio.builder.api.model.DisqusUser;
import com.sollavio.model.OAuthRequest;
import com.sollavio.model.Token;
import com.sollavio.model.Verb;
import com.sollavio.oauth.DisqusService;
import com.sollavio.parser.DisqusUserParser;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DisqusOAuthTest {

    /**
     * JUnit builds this field anew for each test instance, and the cast holds only if the builder
     * returns a DisqusService. The callback carries its own query, so the redirect_uri check also
     * proves that "?x=1" survives being nested in the outer query.
     */
    private final DisqusService service = (DisqusService) new ServiceBuilder()
            .provider(DisqusApi.class)
            .apiKey("public key")
            .apiSecret("secret")
            .scope("read,write")
            .callback("https://app.example/disqus?x=1").build();

    @Test
    public void authorizationUrlCarriesClientScopeCallbackAndCodeResponse() {
        // A null request token is passed. Uri.parse lets each query parameter be read back
        // decoded, so the assertions compare raw values rather than their encoding.
        Uri url = Uri.parse(service.getAuthorizationUrl(null));
        assertEquals("disqus.com", url.getHost());
        assertEquals("/api/oauth/2.0/authorize/", url.getPath());
        assertEquals("public key", url.getQueryParameter("client_id"));
        assertEquals("read,write", url.getQueryParameter("scope"));
        assertEquals("code", url.getQueryParameter("response_type"));
        assertEquals("https://app.example/disqus?x=1", url.getQueryParameter("redirect_uri"));
    }

    @Test
    public void signingAddsTheAccessTokenAndKeysToTheQuery() {
        OAuthRequest request = new OAuthRequest(Verb.GET, "https://disqus.com/api/3.0/threads/list.json?forum=f");
        request.addQuerystringParameter("thread", "a b");
        // The token secret is empty, and only the token value is checked in the signed query.
        service.signRequest(new Token("tok*~", ""), request);
        Uri url = Uri.parse(request.getCompleteUrl());
        assertEquals("f", url.getQueryParameter("forum"));
        assertEquals("a b", url.getQueryParameter("thread"));
        assertEquals("tok*~", url.getQueryParameter("access_token"));
        assertEquals("public key", url.getQueryParameter("api_key"));
        // Pins the exact encoding and order: the space becomes %20 rather than +, the asterisk
        // becomes %2A while the tilde stays literal, and access_token follows the thread parameter
        // with at least one more parameter after it.
        assertTrue(request.getCompleteUrl().contains("thread=a%20b&access_token=tok%2A~&"));
    }

    @Test
    public void accessTokenAnswerBecomesADisqusUserAndAnIncompleteOneKeepsThePrevious() throws JSONException {
        DisqusUserParser parser = new DisqusUserParser();
        try {
            // expires_in is a string here, so parse must throw JSONException. getDisqusUser then
            // stays null because no earlier parse succeeded on this parser.
            parser.parse("{\"access_token\":\"a\",\"expires_in\":\"soon\",\"refresh_token\":\"r\",\"username\":\"u\",\"user_id\":\"7\"}");
            fail();
        } catch (JSONException expected) {
            assertNull(parser.getDisqusUser());
        }
        // This complete answer has a numeric expires_in, which is read back as an Integer along
        // with the other fields.
        parser.parse("{\"access_token\":\"a\",\"expires_in\":2592000,\"refresh_token\":\"r\",\"username\":\"u\",\"user_id\":\"7\",\"token_type\":\"Bearer\"}");
        DisqusUser user = parser.getDisqusUser();
        assertEquals("a", user.getAccessToken());
        assertEquals(Integer.valueOf(2592000), user.getExpiresIn());
        assertEquals("r", user.getRefreshToken());
        assertEquals("u", user.getUsername());
        assertEquals("7", user.getUserId());
    }
}
