/*
 * Declares an OAuth flow in which the request token feeds getAuthorizationUrl and, with a
 * Verifier, getAccessToken. The resulting access token then signs OAuthRequests.
 */
package com.sollavio.oauth;

import com.sollavio.model.OAuthRequest;
import com.sollavio.model.Token;
import com.sollavio.model.Verifier;

public interface OAuthService
{
  Token getAccessToken(Token requestToken, Verifier verifier);
  
  String getAuthorizationUrl(Token requestToken);
  
  Token getRequestToken();
  
  String getVersion();
  
  void signRequest(Token accessToken, OAuthRequest request);
}
