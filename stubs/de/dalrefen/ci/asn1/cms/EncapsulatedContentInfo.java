/*
 * Stand-in for the maker's CMS library (de.dalrefen.ci): the EncapsulatedContentInfo of a
 * SignedData, with the detached content that a signature is verified against.
 */
package de.dalrefen.ci.asn1.cms;

import de.dalrefen.ci.asn1.ANY;
import de.dalrefen.ci.asn1.OCTETSTRING;
import de.dalrefen.ci.asn1.tsp.TSTInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.tsp.MessageImprint;

public class EncapsulatedContentInfo extends ANY {

  private final ANY content;

  private File linkedContent;

  EncapsulatedContentInfo(ContentInfo value) {
    super(value);
    if (value.getContent() == null) {
      content = null;
    } else if (isTimeStampInfo()) {
      content = new TSTInfo(org.bouncycastle.asn1.tsp.TSTInfo.getInstance(octets(value)));
    } else {
      content = new OCTETSTRING(ASN1OctetString.getInstance(value.getContent()));
    }
  }

  private static byte[] octets(ContentInfo info) {
    return ASN1OctetString.getInstance(info.getContent()).getOctets();
  }

  public ContentType getContentType() {
    return new ContentType(((ContentInfo) value).getContentType());
  }

  /**
   * The embedded content: null when detached, a TSTInfo for a timestamp token, else the OCTET
   * STRING.
   */
  public ANY getContent() {
    return content;
  }

  /**
   * Sets the detached data to verify against. For a timestamp token the signed content stays the
   * embedded TSTInfo, and this file is what its message imprint must match.
   */
  public void linkContent(File file) {
    this.linkedContent = file;
  }

  File getLinkedContent() {
    return linkedContent;
  }

  boolean isTimeStampInfo() {
    return PKCSObjectIdentifiers.id_ct_TSTInfo.equals(((ContentInfo) value).getContentType());
  }

  MessageImprint getMessageImprint() {
    return org.bouncycastle.asn1.tsp.TSTInfo.getInstance(octets((ContentInfo) value)).getMessageImprint();
  }

  /**
   * The content the signature covers, or null when there is none.
   */
  InputStream openSignedContent() throws IOException {
    if (linkedContent != null && !isTimeStampInfo()) {
      return new FileInputStream(linkedContent);
    }
    ContentInfo info = (ContentInfo) value;
    return info.getContent() == null ? null : new ByteArrayInputStream(octets(info));
  }
}
