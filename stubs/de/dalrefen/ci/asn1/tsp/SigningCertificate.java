/*
 * Stand-in for the maker's CMS library (de.dalrefen.ci): the ESS signing-certificate attribute,
 * version 1 (SHA-1 hashes) or version 2.
 */
package de.dalrefen.ci.asn1.tsp;

import de.dalrefen.ci.asn1.ANY;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class SigningCertificate extends ANY {

  private final List<ESSCertID> certIDs = new ArrayList<>();

  public SigningCertificate(ASN1Encodable value, boolean version2) {
    super(value);
    if (version2) {
      for (ESSCertIDv2 certID : SigningCertificateV2.getInstance(value).getCerts()) {
        certIDs.add(new ESSCertID(certID, certID.getHashAlgorithm(), certID.getCertHash()));
      }
    } else {
      AlgorithmIdentifier sha1 = new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1, DERNull.INSTANCE);
      for (org.bouncycastle.asn1.ess.ESSCertID certID : org.bouncycastle.asn1.ess.SigningCertificate.getInstance(value).getCerts()) {
        certIDs.add(new ESSCertID(certID, sha1, certID.getCertHash()));
      }
    }
  }

  public List<ESSCertID> getCertIDs() {
    return certIDs;
  }
}
