/*
 * Stand-in for the maker's ASN.1 library (de.dalrefen.ci): base of all parsed values, a thin
 * wrapper over a BouncyCastle ASN.1 object.
 */
package de.dalrefen.ci.asn1;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;

public class ANY {

  protected final ASN1Encodable value;

  public ANY(ASN1Encodable value) {
    this.value = value;
  }

  public byte[] getEncoded() {
    try {
      return value.toASN1Primitive().getEncoded(ASN1Encoding.DER);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  public byte[] asByteArray() {
    return getEncoded();
  }
}
