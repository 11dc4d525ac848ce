package com.sollavio.model;

import com.sollavio.util.Preconditions;

/**
 * The code that the provider hands back to the callback after the user authorized the app.
 */
public class Verifier
{
  private final String value;
  
  public Verifier(String value)
  {
    Preconditions.checkNotNull(value, "Must provide a valid string as verifier");
    this.value = value;
  }
  
  public String getValue()
  {
    return this.value;
  }
}
