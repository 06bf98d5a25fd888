package de.dalrefen.pdftoolbox.sign;

import de.dalrefen.pdftoolbox.utils.ToolboxException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class is used to sign/add an existing field to the pdf document.
 *
 */
public class SignFieldUnit extends BaseUnit {

  /**
   * Delegates with no temp folder, so the base unit receives null for it.
   */
  public SignFieldUnit(InputStream inputStream) throws IOException, ToolboxException {
    this(inputStream, null);
  }

  public SignFieldUnit(InputStream inputStream, File tempFolder) throws IOException, ToolboxException {
    super(inputStream, tempFolder);
  }

  /**
   * Unimplemented Method, throws IllegalArgumentException when called.
   */
  @Override
  public byte[] sign(final InputStream is) throws IOException {
    // This unit only prepares signature fields and never produces signature bytes.
    throw new IllegalArgumentException("Unsupported call");
  }

  /**
   * The Method checks that atleast one SignatureField is available.
   * <p>
   */
  @Override
  protected void checkPreRequirements() {
    // The field check runs before the base checks, so a document without fields fails here first.
    if (this.sigFields.isEmpty()) {
      throw new IllegalStateException("no signature field available");
    }
    super.checkPreRequirements();
  }


}
