// Stand-in for the maker's eCard API timestamp supplier, which cannot be had. Written from its
// callers (TimestampUnit and the AttributeContainer stand-in).
package de.dalrefen.ecard;

import java.io.IOException;

/**
 * Supplies RFC 3161 timestamps.
 */
public interface ECardTimeStampSupplier {

  /**
   * @param digestAlgorithm JCA name of the algorithm that made the digest, such as "SHA-256"
   * @param digest the message imprint to be timestamped
   * @return the DER encoded TimeStampToken (a CMS ContentInfo)
   */
  byte[] generateTimestamp(String digestAlgorithm, byte[] digest) throws IOException;
}
