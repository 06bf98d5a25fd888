/*
 * Stand-in for the maker's CMS library (de.dalrefen.ci): a CMS ContentInfo holding SignedData,
 * parsed by BouncyCastle.
 */
package de.dalrefen.ci.asn1.cms;

import de.dalrefen.ci.BSource;
import de.dalrefen.ci.asn1.ANY;
import de.dalrefen.ci.asn1.ParseException;

import org.bouncycastle.asn1.ASN1Encodable;

public class CMSSignedData extends ANY {

  private final SignedData signedData;

  public CMSSignedData(BSource source) throws ParseException {
    this(source.parse());
  }

  protected CMSSignedData(ASN1Encodable value) throws ParseException {
    super(value);
    this.signedData = SignedData.fromContentInfo(value);
  }

  public SignedData getSignedData() {
    return signedData;
  }
}
