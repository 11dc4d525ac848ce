/*
 * Holds the provider's authorize and token endpoints and creates the DisqusService bound to this
 * api. The authorization URL fills the template's three slots in order: key, scope, callback.
 */
package com.sollavio.builder.api;

import com.sollavio.oauth.DisqusService;
import com.sollavio.oauth.OAuthService;
import com.sollavio.util.OAuthEncoder;

/**
 * Disqus's OAuth 2 endpoints.
 */
public class DisqusApi
{
  private static final String AUTHORIZE_URL = "https://disqus.com/api/oauth/2.0/authorize/?client_id=%s&scope=%s&response_type=code&redirect_uri=%s";
  private static final String ACCESS_TOKEN_URL = "https://disqus.com/api/oauth/2.0/access_token/";
  
  public String getAuthorizationUrl(String apiKey, String scope, String callback)
  {
    // Each value is percent-encoded first; OAuthEncoder rejects null, so a service built without
    // scope or callback throws IllegalArgumentException here.
    return String.format(AUTHORIZE_URL, OAuthEncoder.encode(apiKey), OAuthEncoder.encode(scope), OAuthEncoder.encode(callback));
  }
  
  public String getAccessTokenEndpoint()
  {
    return ACCESS_TOKEN_URL;
  }
  
  public OAuthService createService(String apiKey, String apiSecret, String callback, String scope)
  {
    return new DisqusService(this, apiKey, apiSecret, callback, scope);
  }
}
