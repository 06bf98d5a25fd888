// Stand-in for the maker's eCard model (visible signature options), which cannot be had.
// Written from its callers (SignUnit and VisualSignatureHelper).
package de.dalrefen.ecardmodel.model;

/**
 * Options of a visible signature. Every value may be null; VisualSignatureHelper fills in its
 * defaults.
 */
public class PDFVisualSignatureOptions implements PDFSignatureOptions {

  private Integer page;
  private Integer fontSize;
  private Double positionX;
  private Double positionY;
  private Double absolutePositionX;
  private Double absolutePositionY;
  private Double signatureWidth;
  private Double signatureHeight;
  private Double imgageToTextRatio;
  private Boolean dynamicTextSize;
  private Boolean noText;
  private Boolean useSignerCommonName;
  private Boolean noName;
  private Boolean noDate;
  private Boolean pdfaSignatureAppearance;
  private byte[] image;
  private String imageMIMEType;
  private String dateFormat;
  private String signerDisplayName;
  private String font;
  private VisibleSignatureLayout signatureLayout;
  private TextColor textColor;
  private TextFormatting textFormatting;

  public Integer getPage() {
    return page;
  }

  @Override
  public void setPage(Integer page) {
    this.page = page;
  }

  public Integer getFontSize() {
    return fontSize;
  }

  public void setFontSize(Integer fontSize) {
    this.fontSize = fontSize;
  }

  public Double getPositionX() {
    return positionX;
  }

  @Override
  public void setPositionX(Double positionX) {
    this.positionX = positionX;
  }

  public Double getPositionY() {
    return positionY;
  }

  @Override
  public void setPositionY(Double positionY) {
    this.positionY = positionY;
  }

  public Double getAbsolutePositionX() {
    return absolutePositionX;
  }

  @Override
  public void setAbsolutePositionX(Double absolutePositionX) {
    this.absolutePositionX = absolutePositionX;
  }

  public Double getAbsolutePositionY() {
    return absolutePositionY;
  }

  @Override
  public void setAbsolutePositionY(Double absolutePositionY) {
    this.absolutePositionY = absolutePositionY;
  }

  public Double getSignatureWidth() {
    return signatureWidth;
  }

  @Override
  public void setSignatureWidth(Double signatureWidth) {
    this.signatureWidth = signatureWidth;
  }

  public Double getSignatureHeight() {
    return signatureHeight;
  }

  @Override
  public void setSignatureHeight(Double signatureHeight) {
    this.signatureHeight = signatureHeight;
  }

  public Double getImgageToTextRatio() {
    return imgageToTextRatio;
  }

  public void setImgageToTextRatio(Double imgageToTextRatio) {
    this.imgageToTextRatio = imgageToTextRatio;
  }

  public Boolean getDynamicTextSize() {
    return dynamicTextSize;
  }

  public void setDynamicTextSize(Boolean dynamicTextSize) {
    this.dynamicTextSize = dynamicTextSize;
  }

  public Boolean getNoText() {
    return noText;
  }

  public void setNoText(Boolean noText) {
    this.noText = noText;
  }

  public Boolean getUseSignerCommonName() {
    return useSignerCommonName;
  }

  public void setUseSignerCommonName(Boolean useSignerCommonName) {
    this.useSignerCommonName = useSignerCommonName;
  }

  public Boolean getNoName() {
    return noName;
  }

  public void setNoName(Boolean noName) {
    this.noName = noName;
  }

  public Boolean getNoDate() {
    return noDate;
  }

  public void setNoDate(Boolean noDate) {
    this.noDate = noDate;
  }

  public Boolean getPDFASignatureAppearance() {
    return pdfaSignatureAppearance;
  }

  public void setPDFASignatureAppearance(Boolean pdfaSignatureAppearance) {
    this.pdfaSignatureAppearance = pdfaSignatureAppearance;
  }

  public byte[] getImage() {
    return image;
  }

  public void setImage(byte[] image) {
    this.image = image;
  }

  public String getImageMIMEType() {
    return imageMIMEType;
  }

  public void setImageMIMEType(String imageMIMEType) {
    this.imageMIMEType = imageMIMEType;
  }

  public String getDateFormat() {
    return dateFormat;
  }

  public void setDateFormat(String dateFormat) {
    this.dateFormat = dateFormat;
  }

  public String getSignerDisplayName() {
    return signerDisplayName;
  }

  public void setSignerDisplayName(String signerDisplayName) {
    this.signerDisplayName = signerDisplayName;
  }

  public String getFont() {
    return font;
  }

  public void setFont(String font) {
    this.font = font;
  }

  public VisibleSignatureLayout getSignatureLayout() {
    return signatureLayout;
  }

  public void setSignatureLayout(VisibleSignatureLayout signatureLayout) {
    this.signatureLayout = signatureLayout;
  }

  public TextColor getTextColor() {
    return textColor;
  }

  public void setTextColor(TextColor textColor) {
    this.textColor = textColor;
  }

  public TextFormatting getTextFormatting() {
    return textFormatting;
  }

  public void setTextFormatting(TextFormatting textFormatting) {
    this.textFormatting = textFormatting;
  }
}
