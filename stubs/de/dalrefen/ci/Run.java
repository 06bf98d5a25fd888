/*
 * Stand-in for the maker's ASN.1 library (de.dalrefen.ci): one parsed DER element.
 */
package de.dalrefen.ci;

import de.dalrefen.ci.asn1.ANY;
import de.dalrefen.ci.asn1.ParseException;

import org.bouncycastle.asn1.ASN1Encodable;

public class Run extends ANY {

  private Run(ASN1Encodable value) {
    super(value);
  }

  public static Run create(BSource source) throws ParseException {
    return new Run(source.parse());
  }
}
