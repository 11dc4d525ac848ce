package com.sollavio.service;

import android.util.Base64;

public class DatatypeConverterEncoder
  extends Base64Encoder
{
  public String encode(byte[] bytes)
  {
    // Base64.NO_WRAP: padded output on a single line with no line breaks.
    return Base64.encodeToString(bytes, Base64.NO_WRAP);
  }
  
  public String getType()
  {
    return "DatatypeConverter";
  }
}
