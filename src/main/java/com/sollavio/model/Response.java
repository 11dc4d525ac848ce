package com.sollavio.model;

import com.sollavio.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * The answer to a Request: its status code and body, read at once (the error body for a status
 * of 400 or more).
 */
public class Response
{
  private final int code;
  private final String body;
  
  Response(HttpURLConnection connection)
    throws IOException
  {
    this.code = connection.getResponseCode();
    InputStream stream = this.code >= 400 ? connection.getErrorStream() : connection.getInputStream();
    this.body = stream == null ? "" : StreamUtils.getStreamContents(stream);
  }
  
  public int getCode()
  {
    return this.code;
  }
  
  public String getBody()
  {
    return this.body;
  }
}
