package com.sollavio.model;

/**
 * An OAuth token and its secret (empty for OAuth 2 tokens).
 */
public class Token
{
  private final String token;
  private final String secret;
  
  public Token(String token, String secret)
  {
    this.token = token;
    this.secret = secret;
  }
  
  public String getToken()
  {
    return this.token;
  }
  
  public String getSecret()
  {
    return this.secret;
  }
}
