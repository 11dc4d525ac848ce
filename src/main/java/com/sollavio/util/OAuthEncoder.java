/*
 * Percent-encodes text in UTF-8 by adjusting URLEncoder's form encoding.
 */
package com.sollavio.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Percent-encodes as RFC 3986 asks (a space is %20, '*' is encoded, '~' is not).
 */
public class OAuthEncoder
{
  private OAuthEncoder() {}
  
  public static String encode(String plain)
  {
    Preconditions.checkNotNull(plain, "Cannot encode null object");
    try
    {
      // URLEncoder gives "a b*~" as "a+b*%7E"; the three replacements turn it into "a%20b%2A~". A
      // '+' in the input is already %2B, so it is untouched.
      return URLEncoder.encode(plain, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }
    catch (UnsupportedEncodingException e)
    {
      throw new IllegalStateException("Charset not found while encoding string: UTF-8", e);
    }
  }
}
