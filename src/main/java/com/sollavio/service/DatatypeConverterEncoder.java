package com.sollavio.service;

import android.util.Base64;

public class DatatypeConverterEncoder
  extends Base64Encoder
{
  public String encode(byte[] bytes)
  {
    // Flag 0 is Base64.DEFAULT: padded output with a newline every 76 characters.
    return Base64.encodeToString(bytes, 0);
  }
  
  public String getType()
  {
    return "DatatypeConverter";
  }
}
