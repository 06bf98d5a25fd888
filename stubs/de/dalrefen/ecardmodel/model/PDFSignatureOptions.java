// Stand-in for the maker's eCard model (where a visible signature goes), which cannot be had.
// Written from its callers (SignUnit).
package de.dalrefen.ecardmodel.model;

/**
 * Where a visible signature goes. Positions are in PDF points (absolute) or fractions of the page
 * (relative); width and height in centimetres; pages count from 1.
 */
public interface PDFSignatureOptions {

  void setAbsolutePositionX(Double absolutePositionX);

  void setAbsolutePositionY(Double absolutePositionY);

  void setPositionX(Double positionX);

  void setPositionY(Double positionY);

  void setSignatureWidth(Double signatureWidth);

  void setSignatureHeight(Double signatureHeight);

  void setPage(Integer page);
}
