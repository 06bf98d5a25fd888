// Stand-in for the maker's eCard model (PDFOptions implementation), which cannot be had.
// Written from its callers (BaseUnit and the Factory stand-in).
package de.dalrefen.ecardmodel.impl;

import de.dalrefen.ecardmodel.model.PDFOptions;
import de.dalrefen.ecardmodel.model.PDFSignatureOptions;

public class PDFOptionsImp implements PDFOptions {

  private String name;
  private String signatureFieldName;
  private String location;
  private String reason;
  private Boolean visualSignature;
  private PDFSignatureOptions visualSignatureOptions;

  @Override
  public String getName() {
    return name;
  }

  @Override
  public void setName(String name) {
    this.name = name;
  }

  @Override
  public String getSignatureFieldName() {
    return signatureFieldName;
  }

  @Override
  public void setSignatureFieldName(String signatureFieldName) {
    this.signatureFieldName = signatureFieldName;
  }

  @Override
  public String getLocation() {
    return location;
  }

  @Override
  public void setLocation(String location) {
    this.location = location;
  }

  @Override
  public String getReason() {
    return reason;
  }

  @Override
  public void setReason(String reason) {
    this.reason = reason;
  }

  @Override
  public Boolean getVisualSignature() {
    return visualSignature;
  }

  @Override
  public void setVisualSignature(Boolean visualSignature) {
    this.visualSignature = visualSignature;
  }

  @Override
  public PDFSignatureOptions getVisualSignatureOptions() {
    return visualSignatureOptions;
  }

  @Override
  public void setVisualSignatureOptions(PDFSignatureOptions visualSignatureOptions) {
    this.visualSignatureOptions = visualSignatureOptions;
  }
}
