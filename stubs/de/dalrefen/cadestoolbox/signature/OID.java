// Stand-in for the maker's CAdES toolbox OID constants, which cannot be had. Written from its
// caller, SignUnit (AttributeContainer.setContentType(OID.DATA)).
package de.dalrefen.cadestoolbox.signature;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;

public final class OID {

  /** id-data, 1.2.840.113549.1.7.1. */
  public static final ASN1ObjectIdentifier DATA = CMSObjectIdentifiers.data;

  private OID() {
  }
}
