// Stand-in for the maker's CAdES toolbox content signer, which cannot be had. Written from its
// caller, SignUnit.sign; the signing is done by a JCA Signature of the BouncyCastle provider.
package de.dalrefen.cadestoolbox.signature;

import de.dalrefen.ecard.KeySupplier;
import de.dalrefen.ecard.core.ECardException;

import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.RuntimeOperatorException;

/**
 * Signs with the private key of a KeySupplier, using SHA-256 with RSA or ECDSA as the key
 * requires.
 */
public class KeySupplierContentSigner implements ContentSigner {

  private final Signature signature;
  private final AlgorithmIdentifier algorithmIdentifier;
  private final OutputStream outputStream;

  public KeySupplierContentSigner(KeySupplier keySupplier)
      throws ECardException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException {
    PrivateKey key = keySupplier.getPrivateKey();
    if (key == null) {
      throw new InvalidKeyException("The key supplier has no private key");
    }
    String algorithm = signatureAlgorithmFor(key.getAlgorithm());
    // The provider "BC" must be registered, as SignUnit.setCryptoProvider("BC") does.
    this.signature = Signature.getInstance(algorithm, BouncyCastleProvider.PROVIDER_NAME);
    this.signature.initSign(key);
    this.algorithmIdentifier = new DefaultSignatureAlgorithmIdentifierFinder().find(algorithm);
    this.outputStream = new OutputStream() {
      @Override
      public void write(int b) {
        try {
          signature.update((byte) b);
        } catch (SignatureException e) {
          throw new RuntimeOperatorException("Cannot update the signature: " + e.getMessage(), e);
        }
      }

      @Override
      public void write(byte[] b, int off, int len) {
        try {
          signature.update(b, off, len);
        } catch (SignatureException e) {
          throw new RuntimeOperatorException("Cannot update the signature: " + e.getMessage(), e);
        }
      }
    };
  }

  private static String signatureAlgorithmFor(String keyAlgorithm) throws NoSuchAlgorithmException {
    if ("RSA".equalsIgnoreCase(keyAlgorithm)) {
      return "SHA256withRSA";
    }
    if ("EC".equalsIgnoreCase(keyAlgorithm) || "ECDSA".equalsIgnoreCase(keyAlgorithm)) {
      return "SHA256withECDSA";
    }
    throw new NoSuchAlgorithmException("No signature algorithm for keys of type " + keyAlgorithm);
  }

  @Override
  public AlgorithmIdentifier getAlgorithmIdentifier() {
    return algorithmIdentifier;
  }

  @Override
  public OutputStream getOutputStream() {
    return outputStream;
  }

  @Override
  public byte[] getSignature() {
    try {
      return signature.sign();
    } catch (SignatureException e) {
      throw new RuntimeOperatorException("Cannot create the signature: " + e.getMessage(), e);
    }
  }
}
