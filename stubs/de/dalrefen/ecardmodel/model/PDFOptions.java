// Stand-in for the maker's eCard model (signing options), which cannot be had.
// Written from its callers (SignUnit, BaseUnit and VisualSignatureHelper).
package de.dalrefen.ecardmodel.model;

/**
 * Options for a PDF signature: the signer name shown, the field to sign, location and reason of
 * the signature dictionary, and whether and how a visible signature is drawn.
 */
public interface PDFOptions {

  String getName();

  void setName(String name);

  String getSignatureFieldName();

  void setSignatureFieldName(String signatureFieldName);

  String getLocation();

  void setLocation(String location);

  String getReason();

  void setReason(String reason);

  Boolean getVisualSignature();

  void setVisualSignature(Boolean visualSignature);

  PDFSignatureOptions getVisualSignatureOptions();

  void setVisualSignatureOptions(PDFSignatureOptions visualSignatureOptions);
}
