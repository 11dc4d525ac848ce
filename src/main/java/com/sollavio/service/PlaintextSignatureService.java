/*
 * Produces a PLAINTEXT signature by joining the encoded api secret and the encoded token secret
 * with an ampersand. The base string is not used in the result and only travels along in errors.
 */
package com.sollavio.service;

import com.sollavio.exception.OAuthSignatureException;
import com.sollavio.util.OAuthEncoder;
import com.sollavio.util.Preconditions;

public class PlaintextSignatureService
  implements SignatureService
{
  private static final String METHOD = "PLAINTEXT";
  
  public String getSignature(String baseString, String apiSecret, String tokenSecret)
  {
    try
    {
      // Any exception from this check or from the encoder is rethrown as an
      // OAuthSignatureException that carries the base string.
      Preconditions.checkEmptyString(apiSecret, "Api secret cant be null or empty string");
      StringBuilder signature = new StringBuilder();
      signature.append(OAuthEncoder.encode(apiSecret));
      signature.append("&");
      signature.append(OAuthEncoder.encode(tokenSecret));
      return signature.toString();
    }
    catch (Exception e)
    {
      throw new OAuthSignatureException(baseString, e);
    }
  }
  
  public String getSignatureMethod()
  {
    return "PLAINTEXT";
  }
}
