// Stand-in for the maker's eCard API stream utilities, which cannot be had. Written from its
// caller, SignUnit.sign.
package de.dalrefen.ecard.utilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ECardStreamUtilities {

  private ECardStreamUtilities() {
  }

  /**
   * Copies all bytes of in to out. Neither stream is closed.
   */
  public static void toOutputStream(InputStream in, OutputStream out) throws IOException {
    in.transferTo(out);
  }
}
