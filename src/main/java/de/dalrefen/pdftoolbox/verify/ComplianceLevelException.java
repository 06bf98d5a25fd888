/*
 * Checked exception that carries only a message text, without a cause.
 */
package de.dalrefen.pdftoolbox.verify;

public class ComplianceLevelException
  extends Exception {

  private static final long serialVersionUID = 1L;


  public ComplianceLevelException(String message) {
    super(message);
  }

}
