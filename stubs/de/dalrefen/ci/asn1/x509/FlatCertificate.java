/*
 * Stand-in for the maker's ASN.1 library (de.dalrefen.ci): a certificate as a CMS certificate set
 * holds it.
 */
package de.dalrefen.ci.asn1.x509;

public interface FlatCertificate {
}
