/*
 * Stand-in for the maker's CMS library (de.dalrefen.ci): the SignedData of RFC 5652, a thin
 * wrapper over BouncyCastle's parsed structure.
 */
package de.dalrefen.ci.asn1.cms;

import de.dalrefen.ci.asn1.ANY;
import de.dalrefen.ci.asn1.INTEGER;
import de.dalrefen.ci.asn1.ParseException;
import de.dalrefen.ci.asn1.crl.RevocationInfoChoices;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;

public class SignedData extends ANY {

  private final EncapsulatedContentInfo encapsulatedContentInfo;

  private final SignerInfos signerInfos;

  private SignedData(org.bouncycastle.asn1.cms.SignedData value) {
    super(value);
    this.encapsulatedContentInfo = new EncapsulatedContentInfo(value.getEncapContentInfo());
    this.signerInfos = new SignerInfos(value.getSignerInfos());
  }

  /**
   * Parses a ContentInfo whose content type is id-signedData, with all its signer infos.
   */
  public static SignedData fromContentInfo(ASN1Encodable contentInfo) throws ParseException {
    try {
      ContentInfo info = ContentInfo.getInstance(contentInfo);
      if (!CMSObjectIdentifiers.signedData.equals(info.getContentType())) {
        throw new ParseException("not a CMS SignedData: " + info.getContentType());
      }
      return new SignedData(org.bouncycastle.asn1.cms.SignedData.getInstance(info.getContent()));
    } catch (IllegalArgumentException | IllegalStateException | ClassCastException e) {
      throw new ParseException("malformed CMS SignedData: " + e.getMessage(), e);
    }
  }

  private org.bouncycastle.asn1.cms.SignedData signedData() {
    return (org.bouncycastle.asn1.cms.SignedData) value;
  }

  public INTEGER getVersion() {
    return new INTEGER(signedData().getVersion());
  }

  public EncapsulatedContentInfo getEncapsulatedContentInfo() {
    return encapsulatedContentInfo;
  }

  /**
   * Null when the SignedData carries no certificates.
   */
  public CertificateSet getCertificates() {
    return signedData().getCertificates() == null ? null : new CertificateSet(signedData().getCertificates());
  }

  /**
   * Null when the SignedData carries no revocation information.
   */
  public RevocationInfoChoices getCRLs() {
    return signedData().getCRLs() == null ? null : new RevocationInfoChoices(signedData().getCRLs());
  }

  public SignerInfos getSignerInfos() {
    return signerInfos;
  }
}
