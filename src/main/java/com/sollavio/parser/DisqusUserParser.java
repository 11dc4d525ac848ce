/*
 * Parses a JSON token response into a DisqusUser holding access and refresh tokens, expiry,
 * username and user id. Call parse before getDisqusUser, which returns null until a parse
 * succeeds.
 */
package com.sollavio.parser;

import com.sollavio.builder.api.model.DisqusUser;

import org.json.JSONException;
import org.json.JSONObject;

public class DisqusUserParser
  implements OAuthParser
{
  private static final String ACCESS_TOKEN = "access_token";
  private static final String EXPIRES_IN = "expires_in";
  private static final String REFRESH_TOKEN = "refresh_token";
  private static final String USERNAME = "username";
  private static final String USER_ID = "user_id";
  /**
   * Replaced by a new object on each successful parse, and left as it was when parsing throws,
   * because every key is read before the object is built.
   */
  private DisqusUser disqusUser = null;
  
  public DisqusUser getDisqusUser()
  {
    return this.disqusUser;
  }
  
  public void parse(String response)
    throws JSONException
  {
    JSONObject json = new JSONObject(response);
    // All five keys are required: getString and getInt throw JSONException when one is missing, so
    // no partial DisqusUser is ever stored.
    String accessToken = json.getString("access_token");
    String refreshToken = json.getString("refresh_token");
    Integer expiresIn = Integer.valueOf(json.getInt("expires_in"));
    String username = json.getString("username");
    String userId = json.getString("user_id");
    this.disqusUser = new DisqusUser();
    this.disqusUser.setAccessToken(accessToken);
    this.disqusUser.setRefreshToken(refreshToken);
    this.disqusUser.setExpiresIn(expiresIn);
    this.disqusUser.setUsername(username);
    this.disqusUser.setUserId(userId);
  }
}
