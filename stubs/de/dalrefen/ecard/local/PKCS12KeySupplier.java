// Stand-in for the signature card: a KeySupplier that reads the signer's key and certificate chain
// from a PKCS#12 file instead of a card. For runs and tests only.
package de.dalrefen.ecard.local;

import de.dalrefen.ecard.KeySupplier;
import de.dalrefen.ecard.core.ECardException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;

public class PKCS12KeySupplier implements KeySupplier {

  private final PrivateKey privateKey;
  private final Certificate[] certificateChain;

  /**
   * Loads the first key entry of the file.
   */
  public PKCS12KeySupplier(String path, String password) throws IOException, GeneralSecurityException {
    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(path)) {
      keyStore.load(in, password.toCharArray());
    }
    String alias = keyStore.aliases().nextElement();
    this.privateKey = (PrivateKey) keyStore.getKey(alias, password.toCharArray());
    this.certificateChain = keyStore.getCertificateChain(alias);
  }

  @Override
  public Certificate getCertificate() throws ECardException {
    return certificateChain[0];
  }

  @Override
  public PrivateKey getPrivateKey() throws ECardException {
    return privateKey;
  }

  /**
   * The signer's certificate first, as SignUnit.setCertificateChain takes it.
   */
  public Certificate[] getCertificateChain() {
    return certificateChain.clone();
  }
}
