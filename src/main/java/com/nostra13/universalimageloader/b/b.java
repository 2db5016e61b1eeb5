/*
 * Closes a Closeable while swallowing any exception, and copies an input stream to an output
 * stream in 32768-byte or caller-sized chunks. During the copy it asks an optional listener,
 * before the first read and after each chunk, whether to continue.
 */
package com.nostra13.universalimageloader.b;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class b
{
  public static void a(Closeable closeable)
  {
    try
    {
      closeable.close();
    }
    catch (Exception e)
    {
      // ignored
    }
  }

  // stops when the listener declines to go on and less than 75% has been copied
  private static boolean a(a listener, int current, int total)
  {
    return listener != null && !listener.a(current, total) && (total <= 0 || current * 100 / total < 75);
  }

  public static boolean a(InputStream is, OutputStream os, a listener) throws IOException
  {
    return a(is, os, listener, 32768);
  }

  public static boolean a(InputStream is, OutputStream os, a listener, int bufferSize) throws IOException
  {
    boolean flag = false;
    // available() gives only an estimate; when it is 0 or less the 75% check is skipped, so any
    // false from the listener stops the copy.
    int total = is.available();
    byte[] buffer = new byte[bufferSize];
    if (!a(listener, 0, total))
    {
      int current = 0;
      do
      {
        int count = is.read(buffer, 0, bufferSize);
        // Only the end of the stream returns true; a stop by the listener returns false.
        if (count == -1)
          return true;
        os.write(buffer, 0, count);
        current += count;
      }
      while (!a(listener, current, total));
    }
    return flag;
  }

  public interface a
  {
    boolean a(int current, int total);
  }
}
