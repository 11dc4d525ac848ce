/*
 * Reads a whole InputStream as UTF-8 text into a String, in chunks of up to 65536 characters, and
 * closes the stream afterwards.
 */
package com.sollavio.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class StreamUtils
{
  private StreamUtils() {}
  
  public static String getStreamContents(InputStream stream)
  {
    Preconditions.checkNotNull(stream, "Cannot get String from a null object");
    try
    {
      int bufferSize = 65536;
      char[] buffer = new char[65536];
      StringBuilder builder = new StringBuilder();
      Reader reader = new InputStreamReader(stream, "UTF-8");
      try
      {
      int read;
      // read returns -1 at end of stream, which ends the loop; a zero-length read appends nothing
      // and the loop reads again.
      do
      {
        read = reader.read(buffer, 0, bufferSize);
        if (read > 0) {
          builder.append(buffer, 0, read);
        }
      } while (read >= 0);
      }
      finally
      {
        // Closing the InputStreamReader also closes the caller's stream, and this happens even
        // when a read fails.
        reader.close();
      }
      return builder.toString();
    }
    catch (IOException e)
    {
      throw new IllegalStateException("Error while reading response body", e);
    }
  }
}
