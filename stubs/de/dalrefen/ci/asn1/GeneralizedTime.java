/*
 * Stand-in for the maker's ASN.1 library (de.dalrefen.ci): a GeneralizedTime.
 */
package de.dalrefen.ci.asn1;

import org.bouncycastle.asn1.ASN1GeneralizedTime;

public class GeneralizedTime extends Time {

  public GeneralizedTime(ASN1GeneralizedTime value) {
    super(value);
  }
}
