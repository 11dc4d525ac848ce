/*
 * Builds and sends one HTTP call through HttpURLConnection. Callers add query and body parameters;
 * getCompleteUrl and getBodyContents form-encode them with OAuthEncoder. send then opens the
 * connection, writes the body for POST and PUT, and hands the connection to Response, which reads
 * the status and body at once.
 */
package com.sollavio.model;

import com.sollavio.util.OAuthEncoder;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP request: query string parameters go into the URL, body parameters are sent form
 * encoded.
 */
public class Request
{
  private final Verb verb;
  private final String url;
  /**
   * Insertion order is kept, so the encoded string follows the order of the add calls; adding a
   * key again replaces its value but keeps its first position.
   */
  private final Map<String, String> querystringParams = new LinkedHashMap<String, String>();
  private final Map<String, String> bodyParams = new LinkedHashMap<String, String>();
  
  public Request(Verb verb, String url)
  {
    this.verb = verb;
    this.url = url;
  }
  
  public void addQuerystringParameter(String key, String value)
  {
    this.querystringParams.put(key, value);
  }
  
  public void addBodyParameter(String key, String value)
  {
    this.bodyParams.put(key, value);
  }
  
  public Verb getVerb()
  {
    return this.verb;
  }
  
  /**
   * The URL with the query string parameters appended.
   */
  public String getCompleteUrl()
  {
    if (this.querystringParams.isEmpty()) {
      return this.url;
    }
    // Example: url "/a?b=1" with parameter c set to "d e" gives "/a?b=1&c=d%20e"; a url without
    // '?' gets '?' as separator.
    return this.url + (this.url.indexOf('?') < 0 ? "?" : "&") + formEncode(this.querystringParams);
  }
  
  public String getBodyContents()
  {
    return formEncode(this.bodyParams);
  }
  
  /**
   * Sends the request; the body parameters are sent only with POST and PUT. Connection errors
   * become IllegalStateException.
   */
  public Response send()
  {
    try
    {
      HttpURLConnection connection = (HttpURLConnection)new URL(getCompleteUrl()).openConnection();
      connection.setRequestMethod(this.verb.name());
      if ((this.verb == Verb.POST) || (this.verb == Verb.PUT))
      {
        byte[] body = getBodyContents().getBytes("UTF-8");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The length is the UTF-8 byte count, not the character count, so non-ASCII values still
        // match the declared Content-Length.
        connection.setFixedLengthStreamingMode(body.length);
        OutputStream out = connection.getOutputStream();
        try
        {
          out.write(body);
        }
        finally
        {
          out.close();
        }
      }
      // Response reads the answer in its constructor, so an IOException while reading also ends in
      // the catch below.
      return new Response(connection);
    }
    catch (IOException e)
    {
      throw new IllegalStateException("Problems while creating connection to " + this.url, e);
    }
  }
  
  private static String formEncode(Map<String, String> params)
  {
    StringBuilder builder = new StringBuilder();
    for (Map.Entry<String, String> entry : params.entrySet())
    {
      if (builder.length() > 0) {
        builder.append('&');
      }
      builder.append(OAuthEncoder.encode(entry.getKey())).append('=').append(OAuthEncoder.encode(entry.getValue()));
    }
    return builder.toString();
  }
}
