/*
 * Stand-in for the maker's CMS library (de.dalrefen.ci): the attribute types the verifier reads.
 */
package de.dalrefen.ci.asn1.cms;

import de.dalrefen.ci.asn1.OBJECTIDENTIFIER;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

public final class SignedAttribute {

  public static final OBJECTIDENTIFIER contentType = new OBJECTIDENTIFIER(PKCSObjectIdentifiers.pkcs_9_at_contentType);

  public static final OBJECTIDENTIFIER messageDigest = new OBJECTIDENTIFIER(PKCSObjectIdentifiers.pkcs_9_at_messageDigest);

  public static final OBJECTIDENTIFIER signingTime = new OBJECTIDENTIFIER(PKCSObjectIdentifiers.pkcs_9_at_signingTime);

  public static final OBJECTIDENTIFIER signingCertificate = new OBJECTIDENTIFIER(PKCSObjectIdentifiers.id_aa_signingCertificate);

  public static final OBJECTIDENTIFIER SIGNING_CERTIFICATE_V2 = new OBJECTIDENTIFIER(PKCSObjectIdentifiers.id_aa_signingCertificateV2);

  public static final OBJECTIDENTIFIER SIGNATURE_POLICY_IDENTIFIER = new OBJECTIDENTIFIER(PKCSObjectIdentifiers.id_aa_ets_sigPolicyId);

  public static final OBJECTIDENTIFIER SIGNATURE_TIME_STAMP = new OBJECTIDENTIFIER(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken);

  public static final OBJECTIDENTIFIER CONTENT_TIME_STAMP = new OBJECTIDENTIFIER(PKCSObjectIdentifiers.id_aa_ets_contentTimestamp);

  /**
   * The ETSI signer-attributes; its values are the certified attribute certificates.
   */
  public static final OBJECTIDENTIFIER attributeCertificate = new OBJECTIDENTIFIER(PKCSObjectIdentifiers.id_aa_ets_signerAttr);

  private SignedAttribute() {
  }
}
