// Stand-in for the maker's algorithm identifier service, which cannot be had.
// Written from its caller (VerifyUnit); digest names are resolved by BouncyCastle.
package de.dalrefen.algorithm_identifier;

import java.util.Locale;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;

/**
 * Finds the object identifier of an algorithm given by name.
 */
public final class AlgorithmService {

  private AlgorithmService() {
  }

  /**
   * @param name a digest name such as "SHA1" or "SHA-256"
   * @throws IllegalArgumentException if the digest is unknown
   */
  public static Algorithm getDigestForName(String name) {
    ASN1ObjectIdentifier oid = new DefaultDigestAlgorithmIdentifierFinder().find(name).getAlgorithm();
    return new Algorithm(oid);
  }

  /**
   * @param name a public key cipher, optionally followed by "/" and its padding, such as
   *     "RSA/PKCS#1 v1.5"; the OID is the one of the key algorithm
   * @throws IllegalArgumentException if the cipher is unknown
   */
  public static Algorithm getCipherForName(String name) {
    int slash = name.indexOf('/');
    String keyAlgorithm = (slash < 0 ? name : name.substring(0, slash)).trim().toUpperCase(Locale.ROOT);
    ASN1ObjectIdentifier oid;
    switch (keyAlgorithm) {
      case "RSA":
        oid = PKCSObjectIdentifiers.rsaEncryption;
        break;
      case "DSA":
        oid = X9ObjectIdentifiers.id_dsa;
        break;
      case "EC":
      case "ECDSA":
        oid = X9ObjectIdentifiers.id_ecPublicKey;
        break;
      default:
        throw new IllegalArgumentException("Unknown cipher: " + name);
    }
    return new Algorithm(oid);
  }

  /**
   * An algorithm's object identifier.
   */
  public static final class Algorithm {

    private final ASN1ObjectIdentifier oid;

    private Algorithm(ASN1ObjectIdentifier oid) {
      this.oid = oid;
    }

    /**
     * @return the dotted form, e.g. 1.3.14.3.2.26
     */
    public String getOID() {
      return oid.getId();
    }
  }
}
