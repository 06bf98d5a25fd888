/*
 * Stand-in for the maker's CMS library (de.dalrefen.ci): the certificates of a SignedData.
 */
package de.dalrefen.ci.asn1.cms;

import de.dalrefen.ci.asn1.ANY;
import de.dalrefen.ci.asn1.x509.Certificate;
import de.dalrefen.ci.asn1.x509.FlatCertificate;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.SignerId;

public class CertificateSet extends ANY {

  CertificateSet(ASN1Set value) {
    super(value);
  }

  /**
   * The X.509 certificates that match the signer id, by issuer and serial number or by subject
   * key identifier; empty when none does.
   */
  public List<FlatCertificate> getMatchingCertificates(SignerIdentifier signerIdentifier) {
    SignerId selector;
    if (signerIdentifier.isTagged()) {
      selector = new SignerId(ASN1OctetString.getInstance(signerIdentifier.getId()).getOctets());
    } else {
      IssuerAndSerialNumber issuerAndSerial = IssuerAndSerialNumber.getInstance(signerIdentifier.getId());
      selector = new SignerId(issuerAndSerial.getName(), issuerAndSerial.getSerialNumber().getValue());
    }
    List<FlatCertificate> matching = new ArrayList<>();
    for (ASN1Encodable element : (ASN1Set) value) {
      // Other certificate choices are tagged; only plain X.509 certificates can match.
      if (element.toASN1Primitive() instanceof ASN1Sequence) {
        org.bouncycastle.asn1.x509.Certificate certificate = org.bouncycastle.asn1.x509.Certificate.getInstance(element);
        if (selector.match(new X509CertificateHolder(certificate))) {
          matching.add(new Certificate(certificate));
        }
      }
    }
    return matching;
  }
}
