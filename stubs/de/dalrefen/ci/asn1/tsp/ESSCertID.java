/*
 * Stand-in for the maker's CMS library (de.dalrefen.ci): one ESSCertID or ESSCertIDv2 with the
 * hash algorithm it stands for.
 */
package de.dalrefen.ci.asn1.tsp;

import de.dalrefen.ci.asn1.ANY;
import de.dalrefen.ci.asn1.AlgorithmIdentifier;
import de.dalrefen.ci.asn1.OCTETSTRING;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DEROctetString;

public class ESSCertID extends ANY {

  private final org.bouncycastle.asn1.x509.AlgorithmIdentifier algorithm;

  private final byte[] certHash;

  ESSCertID(ASN1Encodable value, org.bouncycastle.asn1.x509.AlgorithmIdentifier algorithm, byte[] certHash) {
    super(value);
    this.algorithm = algorithm;
    this.certHash = certHash;
  }

  public AlgorithmIdentifier getAlgorithmIdentifier() {
    return new AlgorithmIdentifier(algorithm);
  }

  public OCTETSTRING getCertHash() {
    return new OCTETSTRING(new DEROctetString(certHash));
  }
}
