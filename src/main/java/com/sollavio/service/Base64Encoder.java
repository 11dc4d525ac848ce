package com.sollavio.service;

/**
 * Encodes bytes as Base64; getType names the implementation.
 */
public abstract class Base64Encoder
{
  public abstract String encode(byte[] bytes);
  
  public abstract String getType();
}
