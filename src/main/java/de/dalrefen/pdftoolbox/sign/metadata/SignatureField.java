/*
 * A Rectangle that also carries a field name, a page number and a signing-usable flag, which
 * PDFMetaData sets after construction; getSize returns the object itself, so changes made through
 * it reach the field.
 */
package de.dalrefen.pdftoolbox.sign.metadata;

public class SignatureField extends Rectangle{

	private String fieldName;
	private int pageNo;
	private boolean usable;

	public SignatureField(float x, float y, float width, float height){
		super(x, y, width, height);
	}

	public String getFieldName() {
		return fieldName;
	}
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	public boolean isUsableForSigning() {
		return usable;
	}
	public void setUsableForSigning(boolean usable) {
		this.usable = usable;
	}
	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public Rectangle getSize() {
		return this;
	}
}
