// Stand-in for the maker's CAdES toolbox exception, which cannot be had. Written from its callers
// (SignUnit.sign and the AttributeContainer stand-in).
package de.dalrefen.cadestoolbox.signature.exception;

/**
 * Checked exception for failures while preparing a CMS signature.
 */
public class CMSSignCreationException extends Exception {

  private static final long serialVersionUID = 1L;

  public CMSSignCreationException(String message) {
    super(message);
  }

  public CMSSignCreationException(String message, Throwable cause) {
    super(message, cause);
  }
}
