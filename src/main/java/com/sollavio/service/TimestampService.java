/*
 * Supplies a nonce and a timestamp in seconds, both as strings.
 */
package com.sollavio.service;

public abstract interface TimestampService
{
  public abstract String getNonce();
  
  public abstract String getTimestampInSeconds();
}
