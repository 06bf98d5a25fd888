/*
 * Stand-in for the maker's CMS library (de.dalrefen.ci): the revocation information of a
 * SignedData.
 */
package de.dalrefen.ci.asn1.crl;

import de.dalrefen.ci.asn1.ANY;

import org.bouncycastle.asn1.ASN1Set;

public class RevocationInfoChoices extends ANY {

  public RevocationInfoChoices(ASN1Set value) {
    super(value);
  }

  public byte[] getValueAsByteArray() {
    return getEncoded();
  }
}
