/*
 * Stand-in for the maker's CMS library (de.dalrefen.ci): a SignerInfo of RFC 5652 and the check
 * of its signature, done by BouncyCastle.
 */
package de.dalrefen.ci.asn1.cms;

import de.dalrefen.ci.asn1.ANY;
import de.dalrefen.ci.asn1.AlgorithmIdentifier;
import de.dalrefen.ci.asn1.OBJECTIDENTIFIER;
import de.dalrefen.ci.asn1.ParseException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.PublicKey;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.tsp.MessageImprint;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.cms.DefaultCMSSignatureAlgorithmNameGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentVerifier;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.bc.BcDigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;

public class SignerInfo extends ANY {

  /**
   * Thrown by verify when there is neither linked nor embedded content.
   */
  public static class NoSignedContentFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    public NoSignedContentFoundException() {
      super("no signed content found");
    }
  }

  private static final Provider BC = new BouncyCastleProvider();

  /**
   * Key algorithms that a signatureAlgorithm field may name without a digest.
   */
  private static final List<ASN1ObjectIdentifier> KEY_ALGORITHMS = Arrays.asList(
      PKCSObjectIdentifiers.rsaEncryption, X9ObjectIdentifiers.id_ecPublicKey, X9ObjectIdentifiers.id_dsa);

  private final SignedAttributes signedAttributes;

  private final SignedAttributes unsignedAttributes;

  SignerInfo(org.bouncycastle.asn1.cms.SignerInfo value) {
    super(value);
    this.signedAttributes = value.getAuthenticatedAttributes() == null ? null : new SignedAttributes(value.getAuthenticatedAttributes());
    this.unsignedAttributes = value.getUnauthenticatedAttributes() == null ? null : new SignedAttributes(value.getUnauthenticatedAttributes());
  }

  private org.bouncycastle.asn1.cms.SignerInfo signerInfo() {
    return (org.bouncycastle.asn1.cms.SignerInfo) value;
  }

  public SignerIdentifier getSignerIdentifier() {
    return signerInfo().getSID();
  }

  public SignatureValue getSignature() {
    return new SignatureValue(signerInfo().getEncryptedDigest());
  }

  public SignedAttributes getSignedAttributes() {
    return signedAttributes;
  }

  public SignedAttributes getUnsignedAttributes() {
    return unsignedAttributes;
  }

  public ANY getSignedAttributeValue(OBJECTIDENTIFIER type) {
    return signedAttributes == null ? null : signedAttributes.getValue(type);
  }

  public ANY getUnsignedAttributeValue(OBJECTIDENTIFIER type) {
    return unsignedAttributes == null ? null : unsignedAttributes.getValue(type);
  }

  @SuppressWarnings("unchecked")
  public <T extends ANY> List<T> getSignedAttributeValues(OBJECTIDENTIFIER type) {
    return signedAttributes == null ? Collections.emptyList() : (List<T>) signedAttributes.getValues(type);
  }

  public AlgorithmIdentifier getDigestAlgorithm() {
    return new AlgorithmIdentifier(signerInfo().getDigestAlgorithm());
  }

  /**
   * The signatureAlgorithm field as written, which may name the key algorithm alone.
   */
  public AlgorithmIdentifier getDigestEncryptionAlgorithm() {
    return new AlgorithmIdentifier(signerInfo().getDigestEncryptionAlgorithm());
  }

  /**
   * The full signature algorithm: the field itself when it names digest and key, else the digest
   * algorithm combined with the key algorithm.
   */
  public AlgorithmIdentifier getSignatureAlgorithm() throws NoSuchAlgorithmException, ParseException {
    return new AlgorithmIdentifier(signatureAlgorithm());
  }

  private org.bouncycastle.asn1.x509.AlgorithmIdentifier signatureAlgorithm() throws NoSuchAlgorithmException {
    org.bouncycastle.asn1.x509.AlgorithmIdentifier field = signerInfo().getDigestEncryptionAlgorithm();
    if (!KEY_ALGORITHMS.contains(field.getAlgorithm())) {
      return field;
    }
    String name = new DefaultCMSSignatureAlgorithmNameGenerator().getSignatureName(signerInfo().getDigestAlgorithm(), field);
    try {
      return new DefaultSignatureAlgorithmIdentifierFinder().find(name);
    } catch (IllegalArgumentException e) {
      throw new NoSuchAlgorithmException(name);
    }
  }

  /**
   * Whether the signature holds over the linked file, or else the embedded content. With signed
   * attributes the message digest must equal the content's digest and the signature covers their
   * DER encoding; a timestamp token's message imprint must also match the linked file.
   */
  public boolean verify(PublicKey publicKey, EncapsulatedContentInfo content, String provider)
      throws NoSignedContentFoundException, NoSuchAlgorithmException, GeneralSecurityException, ParseException, IOException {
    ContentVerifier verifier;
    try {
      JcaContentVerifierProviderBuilder builder = new JcaContentVerifierProviderBuilder();
      if (provider == null) {
        builder.setProvider(BC);
      } else {
        builder.setProvider(provider);
      }
      verifier = builder.build(publicKey).get(signatureAlgorithm());
    } catch (OperatorCreationException e) {
      if (e.getCause() instanceof NoSuchAlgorithmException) {
        throw (NoSuchAlgorithmException) e.getCause();
      }
      throw new GeneralSecurityException(e.getMessage(), e);
    }

    boolean valid = true;
    if (content.isTimeStampInfo() && content.getLinkedContent() != null) {
      MessageImprint imprint = content.getMessageImprint();
      try (InputStream in = new FileInputStream(content.getLinkedContent())) {
        valid = Arrays.equals(digest(imprint.getHashAlgorithm(), in), imprint.getHashedMessage());
      }
    }

    try (InputStream data = content.openSignedContent()) {
      if (data == null) {
        throw new NoSignedContentFoundException();
      }
      OutputStream out = verifier.getOutputStream();
      if (signedAttributes == null) {
        data.transferTo(out);
      } else {
        byte[] digest = digest(signerInfo().getDigestAlgorithm(), data);
        org.bouncycastle.asn1.cms.Attribute messageDigest = new org.bouncycastle.asn1.cms.AttributeTable(
            signerInfo().getAuthenticatedAttributes()).get(CMSAttributes.messageDigest);
        valid &= messageDigest != null && Arrays.equals(digest,
            ASN1OctetString.getInstance(messageDigest.getAttrValues().getObjectAt(0)).getOctets());
        out.write(signerInfo().getAuthenticatedAttributes().getEncoded(ASN1Encoding.DER));
      }
      out.close();
    }
    return verifier.verify(signerInfo().getEncryptedDigest().getOctets()) && valid;
  }

  private static byte[] digest(org.bouncycastle.asn1.x509.AlgorithmIdentifier algorithm, InputStream data)
      throws NoSuchAlgorithmException, IOException {
    DigestCalculator calculator;
    try {
      calculator = new BcDigestCalculatorProvider().get(algorithm);
    } catch (OperatorCreationException e) {
      throw new NoSuchAlgorithmException(e.getMessage(), e);
    }
    try (OutputStream out = calculator.getOutputStream()) {
      data.transferTo(out);
    }
    return calculator.getDigest();
  }
}
