/*
 * Stand-in for the maker's ASN.1 library (de.dalrefen.ci): the checked parse failure.
 */
package de.dalrefen.ci.asn1;

public class ParseException extends Exception {

  private static final long serialVersionUID = 1L;

  public ParseException(String message) {
    super(message);
  }

  public ParseException(String message, Throwable cause) {
    super(message, cause);
  }
}
