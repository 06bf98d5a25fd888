/*
 * Stand-in for the maker's ASN.1 library (de.dalrefen.ci): an OCTET STRING.
 */
package de.dalrefen.ci.asn1;

import de.dalrefen.ci.Run;

import org.bouncycastle.asn1.ASN1OctetString;

public class OCTETSTRING extends ANY {

  public OCTETSTRING(ASN1OctetString value) {
    super(value);
  }

  public OCTETSTRING(Run run) throws ParseException {
    super(octetString(run));
  }

  private static ASN1OctetString octetString(Run run) throws ParseException {
    if (!(run.value instanceof ASN1OctetString)) {
      throw new ParseException("not an OCTET STRING");
    }
    return (ASN1OctetString) run.value;
  }

  public byte[] getOctets() {
    return ((ASN1OctetString) value).getOctets();
  }
}
