/*
 * Enumerates eight HTTP request methods, from GET through PATCH, as constants.
 */
package com.sollavio.model;

public enum Verb
{
  GET, 
  POST, 
  PUT, 
  DELETE, 
  HEAD, 
  OPTIONS, 
  TRACE, 
  PATCH;
  
  private Verb() {}
}
