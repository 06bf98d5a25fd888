/*
 * Stand-in for the maker's ASN.1 library (de.dalrefen.ci): a UTCTime.
 */
package de.dalrefen.ci.asn1;

import org.bouncycastle.asn1.ASN1UTCTime;

public class UTCTime extends Time {

  public UTCTime(ASN1UTCTime value) {
    super(value);
  }
}
