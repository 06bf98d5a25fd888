/*
 * Stand-in for the maker's CMS library (de.dalrefen.ci): the signature value of a SignerInfo.
 */
package de.dalrefen.ci.asn1.cms;

import de.dalrefen.ci.asn1.OCTETSTRING;

import org.bouncycastle.asn1.ASN1OctetString;

public class SignatureValue extends OCTETSTRING {

  public SignatureValue(ASN1OctetString value) {
    super(value);
  }

  public byte[] getValueAsByteArray() {
    return getOctets();
  }
}
