/*
 * Static guards called before a value is stored or used; each throws IllegalArgumentException with
 * the caller's message.
 */
package com.sollavio.util;

/**
 * Argument checks that throw IllegalArgumentException with the given message.
 */
public class Preconditions
{
  private Preconditions() {}
  
  public static void checkNotNull(Object object, String errorMsg)
  {
    if (object == null) {
      throw new IllegalArgumentException(errorMsg);
    }
  }
  
  public static void checkEmptyString(String string, String errorMsg)
  {
    // Whitespace-only strings count as empty, so " " fails too.
    if ((string == null) || (string.trim().length() == 0)) {
      throw new IllegalArgumentException(errorMsg);
    }
  }
}
