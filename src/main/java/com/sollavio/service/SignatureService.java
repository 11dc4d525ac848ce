/*
 * Computes a signature from a base string and two secrets, and names its method.
 */
package com.sollavio.service;

public abstract interface SignatureService
{
  public abstract String getSignature(String baseString, String apiSecret, String tokenSecret);
  
  public abstract String getSignatureMethod();
}
