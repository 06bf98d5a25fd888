/*
 * Stand-in for the maker's CMS library (de.dalrefen.ci): a CMS content type.
 */
package de.dalrefen.ci.asn1.cms;

import de.dalrefen.ci.asn1.OBJECTIDENTIFIER;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;

public class ContentType extends OBJECTIDENTIFIER {

  public static final ContentType id_pkcs7_data = new ContentType(CMSObjectIdentifiers.data);

  public ContentType(ASN1ObjectIdentifier oid) {
    super(oid);
  }
}
