/*
 * Stand-in for the maker's CMS library (de.dalrefen.ci): the SET OF SignerInfo of a SignedData.
 */
package de.dalrefen.ci.asn1.cms;

import de.dalrefen.ci.asn1.ANY;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Set;

public class SignerInfos extends ANY {

  private final List<SignerInfo> signerInfos = new ArrayList<>();

  SignerInfos(ASN1Set value) {
    super(value);
    for (ASN1Encodable element : value) {
      signerInfos.add(new SignerInfo(org.bouncycastle.asn1.cms.SignerInfo.getInstance(element)));
    }
  }

  public List<SignerInfo> getSignerInfos() {
    return signerInfos;
  }
}
