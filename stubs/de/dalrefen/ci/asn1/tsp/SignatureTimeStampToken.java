/*
 * Stand-in for the maker's CMS library (de.dalrefen.ci): an RFC 3161 timestamp token, a CMS
 * ContentInfo holding SignedData.
 */
package de.dalrefen.ci.asn1.tsp;

import de.dalrefen.ci.BSource;
import de.dalrefen.ci.asn1.ANY;
import de.dalrefen.ci.asn1.ParseException;
import de.dalrefen.ci.asn1.cms.SignedData;

import org.bouncycastle.asn1.ASN1Encodable;

public class SignatureTimeStampToken extends ANY {

  private final SignedData signedData;

  public SignatureTimeStampToken(BSource source) throws ParseException {
    this(source.parse());
  }

  public SignatureTimeStampToken(ASN1Encodable value) throws ParseException {
    super(value);
    this.signedData = SignedData.fromContentInfo(value);
  }

  public SignedData getSignedData() {
    return signedData;
  }
}
