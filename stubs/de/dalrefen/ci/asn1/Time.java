/*
 * Stand-in for the maker's ASN.1 library (de.dalrefen.ci): a UTCTime or GeneralizedTime.
 */
package de.dalrefen.ci.asn1;

import java.util.Date;

import org.bouncycastle.asn1.ASN1Primitive;

public class Time extends ANY {

  protected Time(ASN1Primitive value) {
    super(value);
  }

  public Date getDate() {
    return org.bouncycastle.asn1.cms.Time.getInstance(value).getDate();
  }
}
