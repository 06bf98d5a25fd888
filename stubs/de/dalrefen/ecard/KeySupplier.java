// Stand-in for the maker's eCard API key supplier, which cannot be had. Written from its callers
// (SignUnit and the KeySupplierContentSigner stand-in).
package de.dalrefen.ecard;

import de.dalrefen.ecard.core.ECardException;

import java.security.PrivateKey;
import java.security.cert.Certificate;

/**
 * Supplies the signer's certificate and the private key that belongs to it.
 */
public interface KeySupplier {

  Certificate getCertificate() throws ECardException;

  PrivateKey getPrivateKey() throws ECardException;
}
