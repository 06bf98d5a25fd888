/*
 * Stand-in for the maker's ASN.1 library (de.dalrefen.ci): stream helpers.
 */
package de.dalrefen.ci;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtil {

  private StreamUtil() {
  }

  /**
   * Copies length bytes, or fewer when the stream ends first, and returns how many were copied.
   */
  public static int read(InputStream in, OutputStream out, int length) throws IOException {
    byte[] buffer = new byte[8192];
    int count = 0;
    while (count < length) {
      int read = in.read(buffer, 0, Math.min(buffer.length, length - count));
      if (read == -1) {
        break;
      }
      out.write(buffer, 0, read);
      count += read;
    }
    return count;
  }

  public static void close(Closeable closeable) {
    if (closeable == null) {
      return;
    }
    try {
      closeable.close();
    } catch (IOException e) {
      // closing quietly
    }
  }
}
