package com.sollavio.model;

/**
 * A request that an OAuthService signs before it is sent.
 */
public class OAuthRequest
  extends Request
{
  public OAuthRequest(Verb verb, String url)
  {
    super(verb, url);
  }
}
