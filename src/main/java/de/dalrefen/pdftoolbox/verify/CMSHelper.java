/*
 * Parses a CMS signature or a signature timestamp token and keeps what it finds in package-visible
 * fields: content type, signing time, signer info, matching certificates, algorithm OIDs,
 * timestamps and revocation data. Either parseSignature or parseTimestamp has to run first,
 * because verifySignature and the attribute checks rely on the signer info it stores. Parse
 * problems turn into ToolboxExceptions, while findings that are only format notes go into the
 * message list the caller passed in, so the caller sees them after parsing. The optional crypto
 * provider name is handed to signature verification.
 */
package de.dalrefen.pdftoolbox.verify;

import de.dalrefen.ci.BSource;
import de.dalrefen.ci.asn1.AlgorithmIdentifier;
import de.dalrefen.ci.asn1.GeneralizedTime;
import de.dalrefen.ci.asn1.OBJECTIDENTIFIER;
import de.dalrefen.ci.asn1.ParseException;
import de.dalrefen.ci.asn1.Time;
import de.dalrefen.ci.asn1.UTCTime;
import de.dalrefen.ci.asn1.cms.CMSSignedData;
import de.dalrefen.ci.asn1.cms.CertificateSet;
import de.dalrefen.ci.asn1.cms.EncapsulatedContentInfo;
import de.dalrefen.ci.asn1.cms.SignedAttribute;
import de.dalrefen.ci.asn1.cms.SignedData;
import de.dalrefen.ci.asn1.cms.SignerInfo;
import de.dalrefen.ci.asn1.crl.RevocationInfoChoices;
import de.dalrefen.ci.asn1.tsp.SignatureTimeStampToken;
import de.dalrefen.ci.asn1.tsp.TSTInfo;
import de.dalrefen.ci.asn1.x509.Attribute;
import de.dalrefen.ci.asn1.x509.AttributeCertificate;
import de.dalrefen.ci.asn1.x509.Certificate;
import de.dalrefen.ci.asn1.x509.FlatCertificate;
import de.dalrefen.pdftoolbox.schema.ecardpades.Message;
import de.dalrefen.pdftoolbox.schema.ecardpades.MessageCode;
import de.dalrefen.pdftoolbox.schema.ecardpades.ResultCode;
import de.dalrefen.pdftoolbox.utils.PDFUtils;
import de.dalrefen.pdftoolbox.utils.ToolboxException;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CMSHelper {

  /**
   * The fields from here on are written by the parse methods and read by other classes in the
   * package; a field keeps its old value when a parse does not reach it.
   */
  int cmsVersion;

  String contentType;

  Calendar signingTime;

  SignatureTimeStampToken contentTimestamp;

  SignatureTimeStampToken sigTimestamp;

  List<FlatCertificate> certificates;

  String encryptAlgo;

  String digestAlgo;

  AlgorithmIdentifier signatureAlgorithmIdentifier;

  SignerInfo signerInfo;

  EncapsulatedContentInfo encapsulatedContentInfo;

  List<AttributeCertificate> attCert;

  RevocationInfoChoices revocationInfos;

  /**
   * Null until setCryptoProvider is called, and passed unchanged to SignerInfo.verify.
   */
  private String provider;

  /**
   * Owned by the caller; parseSignature appends time-format notes to it instead of throwing.
   */
  private final List<Message> messages;

  /**
   * The UTCTime/GeneralizedTime cutoff in epoch milliseconds, used by parseSignature.
   */
  private static final long year2050inMilli = 2524608000000L;

  private static final Logger LOGGER = LoggerFactory.getLogger(CMSHelper.class.getName());


  public CMSHelper(List<Message> messages) {
    this.messages = messages;
  }


  public void setCryptoProvider(String provider) {
    this.provider = provider;

  }


  @SuppressWarnings("unchecked")
  public void parseTimestamp(SignatureTimeStampToken ts, File content) throws ToolboxException {
    SignedData signedData = ts.getSignedData();
    encapsulatedContentInfo = signedData.getEncapsulatedContentInfo();
    // Links the given file as the content the token's signer info is later verified against.
    encapsulatedContentInfo.linkContent(content);
    contentType = encapsulatedContentInfo.getContentType().getOID();
    CertificateSet certStore = signedData.getCertificates();
    List<SignerInfo> signers = signedData.getSignerInfos().getSignerInfos();
    // Only the first signer info is used here; unlike parseSignature, the signer count is not
    // checked.
    signerInfo = signers.get(0);
    // Without a certificate set the certificates field keeps whatever value it had.
    if (certStore != null) {
      certificates = certStore.getMatchingCertificates(signerInfo.getSignerIdentifier());
    }

    try {
      AlgorithmIdentifier signatureAlgorithm = signerInfo.getSignatureAlgorithm();
      // A null algorithm leaves the earlier identifier in place.
      if (signatureAlgorithm != null) {
        signatureAlgorithmIdentifier = signatureAlgorithm;
      }
    } catch (NoSuchAlgorithmException e) {
      throw new ToolboxException(ResultCode.ERROR, MessageCode.COULD_NOT_PARSE_SIGNATURE);
    } catch (ParseException e) {
      throw new ToolboxException(ResultCode.ERROR, MessageCode.COULD_NOT_PARSE_SIGNATURE);
    }


    encryptAlgo = signerInfo.getDigestEncryptionAlgorithm().getOID().getOID();
    digestAlgo = signerInfo.getDigestAlgorithm().getOID().getOID();
    // The encapsulated content of a timestamp token is taken to be a TSTInfo; a missing one yields
    // a WARNING.
    TSTInfo tstInfo = (TSTInfo) encapsulatedContentInfo.getContent();

    if (tstInfo == null) {
      throw new ToolboxException(ResultCode.WARNING, MessageCode.TIMESTAMP_WITHOUT_ENVELOPED_CONTENT);
    }

    // The signing time comes from the token's generation time, not from a signed attribute.
    Time time = tstInfo.getGenTime();
    if (time != null) {
      signingTime = new GregorianCalendar();
      signingTime.setTime(time.getDate());
    }
  }


  /**
   * Returns without any change when the file carries no signature bytes. With
   * replaceEncapsulateContent the extracted file is linked as the signed content, so verification
   * covers it and not what the CMS encapsulates.
   */
  public void parseSignature(ExtractedFile file, boolean replaceEncapsulateContent)
    throws ToolboxException {
    SignedData signedData;
    try {
      if (file.signature == null) {
        return;
      }
      CMSSignedData cms = new CMSSignedData(new BSource(file.signature));
      signedData = cms.getSignedData();
      revocationInfos = signedData.getCRLs();
      encapsulatedContentInfo = signedData.getEncapsulatedContentInfo();
      if (replaceEncapsulateContent) {
        encapsulatedContentInfo.linkContent(file.extracted);
      }

      cmsVersion = signedData.getVersion().getValue().intValue();
      contentType = encapsulatedContentInfo.getContentType().getOID();
    } catch (ParseException e) {
      LOGGER.debug("ParseException in CMS", e);
      // Structural parse errors are reported as WARNING, while algorithm problems further down are
      // ERROR.
      throw new ToolboxException(ResultCode.WARNING, MessageCode.COULD_NOT_PARSE_SIGNATURE, e.getMessage());
    }

    CertificateSet certStore = signedData.getCertificates();
    List<SignerInfo> signers = signedData.getSignerInfos().getSignerInfos();

    // Zero signer infos also end up here, since any count other than one is rejected.
    if (signers.size() != 1) {
      throw new ToolboxException(ResultCode.WARNING, MessageCode.MORE_THAN_ONE_SIGNINFO);
    }
    signerInfo = signers.get(0);
    Time time = (Time) signerInfo.getSignedAttributeValue(SignedAttribute.signingTime);
    if (time != null) {
      signingTime = new GregorianCalendar();
      signingTime.setTime(time.getDate());

      // A UTCTime at or after the cutoff, or a GeneralizedTime before it, adds a note; for example
      // a UTCTime exactly at the cutoff triggers, but a GeneralizedTime exactly at it does not.
      if (time instanceof UTCTime && time.getDate().after(new Date(year2050inMilli - 1))) {
        Message message = PDFUtils.newMessage(MessageCode.WRONG_TIME_FORMAT_USED_FOR_SIGNATURE, "For dates after 31.12.2049, GeneralizedTime must be used.");
        messages.add(message);
      } else if (time instanceof GeneralizedTime && time.getDate().before(new Date(year2050inMilli))) {
        Message message = PDFUtils.newMessage(MessageCode.WRONG_TIME_FORMAT_USED_FOR_SIGNATURE, "For dates before 1.01.2050, UTCTime must be used.");
        messages.add(message);
      }
    }
    attCert = signerInfo.getSignedAttributeValues(SignedAttribute.attributeCertificate);
    // The signature timestamp is an unsigned attribute, while the content timestamp is a signed
    // one.
    sigTimestamp = (SignatureTimeStampToken) signerInfo.getUnsignedAttributeValue(Attribute.SIGNATURE_TIME_STAMP);
    contentTimestamp = (SignatureTimeStampToken) signerInfo.getSignedAttributeValue(Attribute.CONTENT_TIME_STAMP);
    // The certificate set is optional; without it no certificate matches the signer.
    certificates = certStore == null ? Collections.<FlatCertificate>emptyList()
        : certStore.getMatchingCertificates(signerInfo.getSignerIdentifier());

    try {
      AlgorithmIdentifier signatureAlgorithm = signerInfo.getSignatureAlgorithm();
      if (signatureAlgorithm != null) {
        signatureAlgorithmIdentifier = signatureAlgorithm;
      }
    } catch (NoSuchAlgorithmException e) {
      throw new ToolboxException(ResultCode.ERROR, MessageCode.COULD_NOT_PARSE_SIGNATURE);
    } catch (ParseException e) {
      throw new ToolboxException(ResultCode.ERROR, MessageCode.COULD_NOT_PARSE_SIGNATURE);
    }


    encryptAlgo = signerInfo.getDigestEncryptionAlgorithm().getOID().getOID();
    digestAlgo = signerInfo.getDigestAlgorithm().getOID().getOID();
  }


  /**
   * Returns null when nothing has been parsed or the algorithm is unknown, and false for any of
   * the other caught failures, so callers must tell null apart from false.
   */
  public Boolean verifySignature(Certificate cert) throws ToolboxException {
    try {
      if (signerInfo == null) {
        return null;
      }

      PublicKey publicKey = cert.getTBSCertificate().getSubjectPublicKeyInfo().getPublicKey();
      return this.signerInfo.verify(publicKey, encapsulatedContentInfo, provider);
    } catch (SignerInfo.NoSignedContentFoundException e) {
    } catch (NoSuchAlgorithmException e) {
      // Only an unknown algorithm gives null; the other caught exceptions fall through to false.
      return null;
    } catch (GeneralSecurityException e) {
    } catch (ParseException e) {
    } catch (IOException e) {
    }
    return false;
  }


  /**
   * Looks the OID up among the signed attributes of the parsed signer info; throws if no parse has
   * run yet.
   */
  public boolean isSignedAttribute(String oid) {
    if (signerInfo == null) {
      throw new IllegalStateException("Signature or timestamp must be parsed first");
    }
    return signerInfo.getSignedAttributeValue(OBJECTIDENTIFIER.valueOf(oid)) != null;
  }


  /**
   * Same check as isSignedAttribute, against the unsigned attributes.
   */
  public boolean isUnsignedAttribute(String oid) {
    if (signerInfo == null) {
      throw new IllegalStateException("Signature or timestamp must be parsed first");
    }
    return signerInfo.getUnsignedAttributeValue(OBJECTIDENTIFIER.valueOf(oid)) != null;
  }
}
