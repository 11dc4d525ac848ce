package com.sollavio.oauth;

import com.sollavio.builder.api.DisqusApi;
import com.sollavio.builder.api.model.DisqusUser;
import com.sollavio.model.OAuthRequest;
import com.sollavio.model.Response;
import com.sollavio.model.Token;
import com.sollavio.model.Verb;
import com.sollavio.model.Verifier;
import com.sollavio.parser.DisqusUserParser;

import org.json.JSONException;

/**
 * Disqus's OAuth 2 flow: the authorization URL, the exchange of the code for an access token,
 * and requests signed with that token. OAuth 2 has no request token: the one given is ignored.
 */
public class DisqusService
  implements OAuthService
{
  private static final String VERSION = "2.0";
  private final DisqusApi api;
  private final String apiKey;
  private final String apiSecret;
  private final String callback;
  private final String scope;
  
  public DisqusService(DisqusApi api, String apiKey, String apiSecret, String callback, String scope)
  {
    this.api = api;
    this.apiKey = apiKey;
    this.apiSecret = apiSecret;
    this.callback = callback;
    this.scope = scope;
  }
  
  public String getAuthorizationUrl(Token requestToken)
  {
    return this.api.getAuthorizationUrl(this.apiKey, this.scope, this.callback);
  }
  
  /**
   * Posts the code to the access-token endpoint and parses the answer; an error answer or a
   * malformed body surfaces as JSONException.
   */
  public DisqusUser getAccessToken(Token requestToken, Verifier verifier, String grantType)
    throws JSONException
  {
    OAuthRequest request = new OAuthRequest(Verb.POST, this.api.getAccessTokenEndpoint());
    request.addBodyParameter("grant_type", grantType);
    request.addBodyParameter("client_id", this.apiKey);
    request.addBodyParameter("client_secret", this.apiSecret);
    request.addBodyParameter("redirect_uri", this.callback);
    request.addBodyParameter("code", verifier.getValue());
    Response response = request.send();
    DisqusUserParser parser = new DisqusUserParser();
    parser.parse(response.getBody());
    return parser.getDisqusUser();
  }
  
  public Token getAccessToken(Token requestToken, Verifier verifier)
  {
    try
    {
      return new Token(getAccessToken(requestToken, verifier, "authorization_code").getAccessToken(), "");
    }
    catch (JSONException e)
    {
      throw new IllegalStateException("Cannot read the access token", e);
    }
  }
  
  public Token getRequestToken()
  {
    throw new UnsupportedOperationException("OAuth 2 has no request token");
  }
  
  public String getVersion()
  {
    return VERSION;
  }
  
  /**
   * Adds the access token and the application's keys to the query string.
   */
  public void signRequest(Token accessToken, OAuthRequest request)
  {
    request.addQuerystringParameter("access_token", accessToken.getToken());
    request.addQuerystringParameter("api_key", this.apiKey);
    request.addQuerystringParameter("api_secret", this.apiSecret);
  }
}
