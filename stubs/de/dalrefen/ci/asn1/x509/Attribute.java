/*
 * Stand-in for the maker's ASN.1 library (de.dalrefen.ci): the timestamp attribute types.
 */
package de.dalrefen.ci.asn1.x509;

import de.dalrefen.ci.asn1.OBJECTIDENTIFIER;
import de.dalrefen.ci.asn1.cms.SignedAttribute;

public final class Attribute {

  public static final OBJECTIDENTIFIER SIGNATURE_TIME_STAMP = SignedAttribute.SIGNATURE_TIME_STAMP;

  public static final OBJECTIDENTIFIER CONTENT_TIME_STAMP = SignedAttribute.CONTENT_TIME_STAMP;

  private Attribute() {
  }
}
