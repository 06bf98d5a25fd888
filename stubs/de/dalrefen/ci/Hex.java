/*
 * Stand-in for the maker's ASN.1 library (de.dalrefen.ci): hex text to bytes, decoded by
 * BouncyCastle.
 */
package de.dalrefen.ci;

public final class Hex {

  private Hex() {
  }

  public static byte[] parseHexString(String hex) {
    return org.bouncycastle.util.encoders.Hex.decode(hex);
  }
}
