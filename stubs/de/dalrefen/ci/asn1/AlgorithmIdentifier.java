/*
 * Stand-in for the maker's ASN.1 library (de.dalrefen.ci): an X.509 AlgorithmIdentifier.
 */
package de.dalrefen.ci.asn1;

import org.bouncycastle.operator.DefaultAlgorithmNameFinder;

public class AlgorithmIdentifier extends ANY {

  public AlgorithmIdentifier(org.bouncycastle.asn1.x509.AlgorithmIdentifier value) {
    super(value);
  }

  private org.bouncycastle.asn1.x509.AlgorithmIdentifier algorithm() {
    return (org.bouncycastle.asn1.x509.AlgorithmIdentifier) value;
  }

  public OBJECTIDENTIFIER getOID() {
    return new OBJECTIDENTIFIER(algorithm().getAlgorithm());
  }

  /**
   * Null when the identifier carries no parameters.
   */
  public ANY getParameters() {
    return algorithm().getParameters() == null ? null : new ANY(algorithm().getParameters());
  }

  /**
   * The algorithm's name as BouncyCastle's JCA provider knows it, e.g. "SHA256".
   */
  public String getAlgorithmName() {
    return new DefaultAlgorithmNameFinder().getAlgorithmName(algorithm());
  }
}
