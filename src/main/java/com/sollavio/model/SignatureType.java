/*
 * Enumerates the two signature types, Header and QueryString.
 */
package com.sollavio.model;

public enum SignatureType
{
  Header, 
  QueryString;
  
  private SignatureType() {}
}
