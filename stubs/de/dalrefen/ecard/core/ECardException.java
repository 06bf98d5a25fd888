// Stand-in for the maker's eCard API exception, which cannot be had. Written from its callers
// (SignUnit and the KeySupplier stand-in).
package de.dalrefen.ecard.core;

/**
 * Checked exception for failures while reaching a key or certificate.
 */
public class ECardException extends Exception {

  private static final long serialVersionUID = 1L;

  public ECardException(String message) {
    super(message);
  }

  public ECardException(String message, Throwable cause) {
    super(message, cause);
  }

  public ECardException(Throwable cause) {
    super(cause);
  }
}
