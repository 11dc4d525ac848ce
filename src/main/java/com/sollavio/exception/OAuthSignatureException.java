package com.sollavio.exception;

/**
 * A signature could not be made for the given base string.
 */
public class OAuthSignatureException
  extends RuntimeException
{
  public OAuthSignatureException(String baseString, Exception cause)
  {
    super("Error while signing string: " + baseString, cause);
  }
}
