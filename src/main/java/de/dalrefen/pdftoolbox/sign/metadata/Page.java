package de.dalrefen.pdftoolbox.sign.metadata;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

public class Page {

	private List<SignatureField> signatureFields = new ArrayList<SignatureField>();

	private List<SignatureField> signableSignatureFields = new ArrayList<SignatureField>();

	private PDPage page;

	private int pageNo;

	private PDDocument doc;

	public Page(PDDocument doc, PDPage page, int pageNo){
		this.doc=doc;
		this.page = page;
		this.pageNo = pageNo;
	}

	/**
	 * Renders this page as an image.
	 * @param imageType image type of the result, ARGB if null
	 * @param scale scale factor
	 * @return rendered page
	 */
	public BufferedImage generatePage(ImageType imageType, float scale) throws IOException {
		PDFRenderer pdfRenderer = new PDFRenderer(doc);

		return pdfRenderer.renderImage(pageNo - 1, scale, imageType != null ? imageType : ImageType.ARGB);
	}

	public Rectangle getMediaBox() {
		return CalculateHelper.convertToRectangle(page.getMediaBox());
	}

	public Rectangle getCropBox() {
		return CalculateHelper.convertToRectangle(page.getCropBox());
	}

	public int getRotation(){
		return page.getRotation();
	}

	public int getPageNo() {
		return pageNo;
	}

	public void addSignatureField(SignatureField sigField){
		signatureFields.add(sigField);
		signableSignatureFields.clear();
	}

	/**
	 * @return List of SignatureField. if List is empty, no SignatureField on this page
	 */
	public List<SignatureField> getSignatureFields() {
		return signatureFields;
	}

	/**
	 * @return the signableSignatureFields
	 */
	public synchronized List<SignatureField> getSignableSignatureFields() {
		if(signableSignatureFields.isEmpty()){
			for(SignatureField sigField : getSignatureFields()){
				if(sigField.isUsableForSigning()){
					signableSignatureFields.add(sigField);
				}
			}
		}
		return signableSignatureFields;
	}
}
