// Stand-in for the maker's eCard model (factory), which cannot be had.
// Written from its callers (SignUnit).
package de.dalrefen.ecardmodel.model;

import de.dalrefen.ecardmodel.impl.PDFOptionsImp;

public final class Factory {

  private static final Factory INSTANCE = new Factory();

  private Factory() {
  }

  public static Factory getFactory() {
    return INSTANCE;
  }

  /**
   * Returns new, empty options on every call.
   */
  public PDFOptions createPDFOptions() {
    return new PDFOptionsImp();
  }
}
