/*
 * Plain bean for the fields of an access-token answer: the token, its lifetime, the refresh token
 * and the user's id and name. DisqusService gets one from DisqusUserParser after the code exchange
 * and keeps only the access token from it.
 */
package com.sollavio.builder.api.model;

/**
 * The signed-in Disqus user that an access-token answer describes.
 */
public class DisqusUser
{
  private String accessToken;
  /**
   * Boxed, so it stays null when no lifetime was set.
   */
  private Integer expiresIn;
  private String refreshToken;
  private String userId;
  private String username;
  
  public String getAccessToken()
  {
    return this.accessToken;
  }
  
  public void setAccessToken(String accessToken)
  {
    this.accessToken = accessToken;
  }
  
  public Integer getExpiresIn()
  {
    return this.expiresIn;
  }
  
  public void setExpiresIn(Integer expiresIn)
  {
    this.expiresIn = expiresIn;
  }
  
  public String getRefreshToken()
  {
    return this.refreshToken;
  }
  
  public void setRefreshToken(String refreshToken)
  {
    this.refreshToken = refreshToken;
  }
  
  public String getUserId()
  {
    return this.userId;
  }
  
  public void setUserId(String userId)
  {
    this.userId = userId;
  }
  
  public String getUsername()
  {
    return this.username;
  }
  
  public void setUsername(String username)
  {
    this.username = username;
  }
}
