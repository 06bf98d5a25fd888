/*
 * Stand-in for the maker's ASN.1 library (de.dalrefen.ci): an INTEGER.
 */
package de.dalrefen.ci.asn1;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Integer;

public class INTEGER extends ANY {

  public INTEGER(ASN1Integer value) {
    super(value);
  }

  public BigInteger getValue() {
    return ((ASN1Integer) value).getValue();
  }
}
