/*
 * Contract for parsing a response string, failing with JSONException.
 */
package com.sollavio.parser;

import org.json.JSONException;

public interface OAuthParser
{
  void parse(String response)
    throws JSONException;
}
