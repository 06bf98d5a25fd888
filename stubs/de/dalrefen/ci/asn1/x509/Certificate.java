/*
 * Stand-in for the maker's ASN.1 library (de.dalrefen.ci): an X.509 certificate, parsed by
 * BouncyCastle.
 */
package de.dalrefen.ci.asn1.x509;

import de.dalrefen.ci.BSource;
import de.dalrefen.ci.asn1.ANY;
import de.dalrefen.ci.asn1.ParseException;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class Certificate extends ANY implements FlatCertificate {

  private static final Provider BC = new BouncyCastleProvider();

  public Certificate(BSource source) throws ParseException {
    this(parse(source));
  }

  public Certificate(org.bouncycastle.asn1.x509.Certificate value) {
    super(value);
  }

  private static org.bouncycastle.asn1.x509.Certificate parse(BSource source) throws ParseException {
    try {
      return org.bouncycastle.asn1.x509.Certificate.getInstance(source.parse());
    } catch (IllegalArgumentException e) {
      throw new ParseException("malformed certificate: " + e.getMessage(), e);
    }
  }

  public static Certificate forX509(X509Certificate certificate) throws ParseException {
    try {
      return new Certificate(new BSource(certificate.getEncoded()));
    } catch (CertificateEncodingException e) {
      throw new ParseException(e.getMessage(), e);
    }
  }

  private org.bouncycastle.asn1.x509.Certificate certificate() {
    return (org.bouncycastle.asn1.x509.Certificate) value;
  }

  public String getSubjectCommonName() throws ParseException {
    RDN[] commonNames = certificate().getSubject().getRDNs(BCStyle.CN);
    if (commonNames.length == 0) {
      throw new ParseException("the subject has no common name");
    }
    ASN1Encodable name = commonNames[0].getFirst().getValue();
    return name instanceof ASN1String ? ((ASN1String) name).getString() : name.toString();
  }

  public byte[] getFingerprint(String algorithm) {
    try {
      return MessageDigest.getInstance(algorithm, BC).digest(getEncoded());
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalArgumentException(e.getMessage(), e);
    }
  }

  public TBSCertificate getTBSCertificate() {
    return new TBSCertificate(certificate().getTBSCertificate());
  }

  public static class TBSCertificate extends ANY {

    TBSCertificate(org.bouncycastle.asn1.x509.TBSCertificate value) {
      super(value);
    }

    public SubjectPublicKeyInfo getSubjectPublicKeyInfo() {
      return new SubjectPublicKeyInfo(((org.bouncycastle.asn1.x509.TBSCertificate) value).getSubjectPublicKeyInfo());
    }
  }

  public static class SubjectPublicKeyInfo extends ANY {

    SubjectPublicKeyInfo(org.bouncycastle.asn1.x509.SubjectPublicKeyInfo value) {
      super(value);
    }

    public PublicKey getPublicKey() throws ParseException, NoSuchAlgorithmException {
      org.bouncycastle.asn1.x509.SubjectPublicKeyInfo info = (org.bouncycastle.asn1.x509.SubjectPublicKeyInfo) value;
      try {
        return KeyFactory.getInstance(info.getAlgorithm().getAlgorithm().getId(), BC)
            .generatePublic(new X509EncodedKeySpec(info.getEncoded()));
      } catch (InvalidKeySpecException | IOException e) {
        throw new ParseException("malformed public key: " + e.getMessage(), e);
      }
    }
  }
}
