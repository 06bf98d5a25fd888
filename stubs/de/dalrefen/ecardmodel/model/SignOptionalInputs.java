// Stand-in for the maker's eCard model (optional signing inputs), which cannot be had.
// Written from its callers (SignUnit).
package de.dalrefen.ecardmodel.model;

public class SignOptionalInputs {

  private PDFOptions pdfOptions;
  private SignatureForm signatureForm;

  public PDFOptions getPDFOptions() {
    return pdfOptions;
  }

  public void setPDFOptions(PDFOptions pdfOptions) {
    this.pdfOptions = pdfOptions;
  }

  public SignatureForm getSignatureForm() {
    return signatureForm;
  }

  public void setSignatureForm(SignatureForm signatureForm) {
    this.signatureForm = signatureForm;
  }
}
