/*
 * Stand-in for the maker's CMS library (de.dalrefen.ci): an explicit signature policy id.
 */
package de.dalrefen.ci.asn1.cms;

import de.dalrefen.ci.asn1.ANY;

import org.bouncycastle.asn1.ASN1Encodable;

public class SignaturePolicyId extends ANY {

  public SignaturePolicyId(ASN1Encodable value) {
    super(value);
  }
}
