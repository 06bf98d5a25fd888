/*
 * Stand-in for the maker's CMS library (de.dalrefen.ci): an RFC 3161 timestamp token, a CMS
 * ContentInfo holding SignedData.
 */
package de.dalrefen.ci.asn1.tsp;

import de.dalrefen.ci.BSource;
import de.dalrefen.ci.asn1.ParseException;
import de.dalrefen.ci.asn1.cms.CMSSignedData;

import org.bouncycastle.asn1.ASN1Encodable;

public class SignatureTimeStampToken extends CMSSignedData {

  public SignatureTimeStampToken(BSource source) throws ParseException {
    super(source);
  }

  public SignatureTimeStampToken(ASN1Encodable value) throws ParseException {
    super(value);
  }
}
