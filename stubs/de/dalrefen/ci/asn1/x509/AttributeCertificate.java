/*
 * Stand-in for the maker's ASN.1 library (de.dalrefen.ci): an X.509 attribute certificate.
 */
package de.dalrefen.ci.asn1.x509;

import de.dalrefen.ci.asn1.ANY;

import org.bouncycastle.asn1.ASN1Encodable;

public class AttributeCertificate extends ANY {

  public AttributeCertificate(ASN1Encodable value) {
    super(value);
  }
}
