/*
 * Loads a PDF with PDFBox and, at construction, builds one Page per page in document order,
 * numbered from 1. Each Page holds the signature fields whose widgets sit among that page's
 * annotations. Field rectangles are turned into a top-down system measured from the crop box
 * height, so y grows downward. The PDDocument stays open and is shared with every Page, which uses
 * it for rendering, so close must come only after the pages are no longer needed.
 */
package de.dalrefen.pdftoolbox.sign.metadata;

import de.dalrefen.pdftoolbox.utils.PDFUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;

public class PDFMetaData implements Closeable{

	private final PDDocument doc;

	private List<Page> pages;

	private final boolean encryptedDocument;

	/**
	 * The File and stream constructors load the document and pass it to the PDDocument
	 * constructor, which from then on is responsible for closing it.
	 */
	public PDFMetaData(File pdfDocument) throws IOException
	{
		this(PDDocument.load(pdfDocument));
	}


	public PDFMetaData(InputStream pdfDocument) throws IOException
	{
		this(PDDocument.load(pdfDocument));
	}

	public PDFMetaData(PDDocument pdfDocument)throws IOException{
		this.doc = pdfDocument;
		encryptedDocument = doc.isEncrypted();

		// If metadata collection fails, the document is closed before the exception propagates,
		// because the caller never gets an instance to close.
		try {
			retrieveMetaData();
		} catch (IOException e) {
			close();
			throw e;
		}
	}


	public int getNumberOfPages() {
		return this.doc.getNumberOfPages();
	}

	public List<Page> getPages() {
		return pages;
	}

	public boolean isEncrypted() {
		return encryptedDocument;
	}

	private void retrieveMetaData() throws IOException{
		this.pages = new ArrayList<Page>();

		PDPageTree allPages = this.doc.getDocumentCatalog().getPages();
		int pageNo = 0;

		List<PDSignatureField> signatureFields = this.doc.getSignatureFields();

		for (PDPage pdPage : allPages) {
			Page page = new Page(this.doc, pdPage, ++pageNo);
			// Each remaining field is checked against every annotation of the current page, and
			// its widgets are matched by comparing the underlying COS objects with equals, not by
			// name.
			for (Iterator<PDSignatureField> iter = signatureFields.iterator(); iter.hasNext();) {
				PDSignatureField field = iter.next();
				List<PDAnnotation> annotations = pdPage.getAnnotations();
				annotations:
				for (PDAnnotation annot : annotations) {
					for (PDAnnotationWidget widget : field.getWidgets()) {
						if (annot.getCOSObject().equals(widget.getCOSObject())) {
							SignatureField signatureField = this.calcSignatureField(pdPage, annot);
							signatureField.setFieldName(field.getPartialName());
							signatureField.setPageNo(pageNo);

							// A field that already carries a signature is never offered for
							// signing; an unsigned one is usable only when its annotation has
							// neither the NoView nor the Hidden flag.
							if (field.getSignature() != null) {
								signatureField.setUsableForSigning(false);
							} else {
								if (!annot.isNoView() && !annot.isHidden()) {
									signatureField.setUsableForSigning(true);
								}else{
									signatureField.setUsableForSigning(false);
								}
							}
							
							page.addSignatureField(signatureField);
							// Removing the matched field keeps it out of the search on all later
							// pages.
							iter.remove();
							// A field is listed once, at its first widget.
							break annotations;
						}
					}
				}
			}
			pages.add(page);
		}
	}

	/**
	 * Flips the annotation rectangle's y values against the crop box height and orders both axes,
	 * so the result is the upper-left corner plus a non-negative width and height; x is used as
	 * given. Example: crop height 842 and rectangle (100,700)-(300,750) give y1 = 842 - 750 = 92
	 * and y2 = 142, so the result is SignatureField(100, 92, 200, 50).
	 */
	private SignatureField calcSignatureField(PDPage page, PDAnnotation annot){
		PDRectangle box = page.getCropBox();
		PDRectangle rect = annot.getRectangle();

		float x1 = rect.getLowerLeftX();
		float x2 = rect.getUpperRightX();

		float y1 = box.getHeight() - rect.getUpperRightY(); // upper right
		float y2 = box.getHeight() - rect.getLowerLeftY(); // lower left
		if(y1> y2){
			float sw = y1;
			y1 = y2;
			y2 = sw;
		}

		if(x1 > x2){
			float sw = x1;
			x1 = x2;
			x2 = sw;
		}
		float width = x2 - x1;
		float height = y2 - y1;

		return new SignatureField(x1, y1, width, height);
	}
	
	@Override
	public void close() throws IOException {
		PDFUtils.closeStream(doc);
	}

	/**
	 * Prints the page boxes and signature fields of the PDF named in the first argument; the
	 * finally block closes the document even if printing fails.
	 */
	public static void main(String[] args) throws IOException
	{
		if (args.length > 0)
		{
			PDFMetaData metaData = new PDFMetaData(new File(args[0]));
			try{
				System.out.println("Filename: " + args[0]);
				System.out.println("Page numbers (doc): " + metaData.getNumberOfPages());

				List<Page> pages = metaData.getPages();
				System.out.println("Page numbers (list): " + pages.size());
				for (Page page : pages) {
					Rectangle mediaBox = page.getMediaBox();
					Rectangle cropBox = page.getCropBox();

					System.out.print("\t");
					System.out.print("MediaBox (x, y, width, heigth): ");
					System.out.println(mediaBox);
					System.out.print("\t");
					System.out.print("CropBox (x, y, width, heigth): ");
					System.out.println(cropBox);

					List<SignatureField> signatureFields = page.getSignatureFields();
					System.out.println("\tSignatureField numbers on Page " + page.getPageNo() + " (list): " + signatureFields.size());
					for (SignatureField signatureField : signatureFields){
						System.out.print("\t\t");
						System.out.println(signatureField.getFieldName());
						Rectangle size = signatureField.getSize();

						System.out.print("\t\t");
						System.out.print("Size (x, y, width, heigth): ");
						System.out.println(size);

						System.out.print("\t\t");
						System.out.print("Usable for sign?: ");
						System.out.println(signatureField.isUsableForSigning());

					}				
				}
			}
			finally{
				metaData.close();
			}
		}
		else
		{
			System.out.println("Usage: PDFMetaData filename.pdf");
		}
	}
}
