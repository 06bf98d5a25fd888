/*
 * Stand-in for the maker's ASN.1 library (de.dalrefen.ci): an object identifier, equal to any
 * other with the same dotted form.
 */
package de.dalrefen.ci.asn1;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public class OBJECTIDENTIFIER extends ANY {

  public OBJECTIDENTIFIER(ASN1ObjectIdentifier oid) {
    super(oid);
  }

  public static OBJECTIDENTIFIER valueOf(String oid) {
    return new OBJECTIDENTIFIER(new ASN1ObjectIdentifier(oid));
  }

  public String getOID() {
    return ((ASN1ObjectIdentifier) value).getId();
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof OBJECTIDENTIFIER && getOID().equals(((OBJECTIDENTIFIER) other).getOID());
  }

  @Override
  public int hashCode() {
    return getOID().hashCode();
  }

  @Override
  public String toString() {
    return getOID();
  }
}
