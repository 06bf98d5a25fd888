/*
 * Stand-in for the maker's ASN.1 library (de.dalrefen.ci): the bytes handed to a parser.
 * Parsing is done by BouncyCastle.
 */
package de.dalrefen.ci;

import de.dalrefen.ci.asn1.ParseException;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;

public class BSource {

  private final byte[] bytes;

  public BSource(byte[] bytes) {
    this.bytes = bytes;
  }

  /**
   * Parses the first DER element of the bytes. Bytes after it, such as the zero padding of a PDF
   * signature's /Contents, are ignored.
   */
  public ASN1Primitive parse() throws ParseException {
    if (bytes == null) {
      throw new ParseException("no bytes to parse");
    }
    try (ASN1InputStream in = new ASN1InputStream(bytes)) {
      ASN1Primitive primitive = in.readObject();
      if (primitive == null) {
        throw new ParseException("no ASN.1 element found");
      }
      return primitive;
    } catch (IOException | RuntimeException e) {
      throw new ParseException(e.getMessage(), e);
    }
  }
}
