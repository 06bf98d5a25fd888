/*
 * Reads, extracts and adds files embedded through the embedded-files name tree of a PDF's names
 * dictionary. listAttachments turns the entries into ID and file name pairs. extractAttachment
 * streams one entry's content to a file through copy, which closes both streams. addAttachment
 * stores a file in the tree and also puts a file-attachment annotation on the first page. Every
 * method is static and reads the catalog again on each call, so the only shared state is the
 * logger and the schema object factory; main chains addAttachment and save into a command-line
 * tool.
 */
package de.dalrefen.pdftoolbox.verify;

import de.dalrefen.pdftoolbox.schema.ecardpades.AttachmentInfo;
import de.dalrefen.pdftoolbox.schema.ecardpades.ObjectFactory;
import de.dalrefen.pdftoolbox.utils.PDFUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationFileAttachment;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Attachment {
	private static final Logger LOGGER = LoggerFactory.getLogger(Attachment.class.getName());
	/**
	 * Creates the schema AttachmentInfo objects handed out by listAttachments.
	 */
	private static ObjectFactory FACTORY = new ObjectFactory();

	/**
	 * Returns an empty list when the document has no names dictionary, no embedded-files node or
	 * no names map. Entries that are not complex file specifications are logged and skipped, while
	 * a complex one lacking key or file name aborts the whole listing with an IOException.
	 */
	public static List<AttachmentInfo> listAttachments(PDDocument doc) throws IOException {

		PDDocumentNameDictionary namesDict = doc.getDocumentCatalog().getNames();
		if (namesDict != null) {
			PDEmbeddedFilesNameTreeNode embeddedFiles = namesDict.getEmbeddedFiles();
			if (embeddedFiles != null) {
				Map<String, ?> names = embeddedFiles.getNames();

				if (names != null) {
					List<AttachmentInfo> attachments = new LinkedList<>();
					for (Map.Entry<String, ?> attachment : names.entrySet()) {

						AttachmentInfo attachmentInfo = FACTORY.createAttachmentInfo();

						Object object = attachment.getValue();
						if (object instanceof PDComplexFileSpecification) {
							PDComplexFileSpecification fileObject = (PDComplexFileSpecification) object;
							String key = attachment.getKey();
							String filename = fileObject.getFilename();
							if (key != null && filename != null) {

								// The name-tree key becomes the attachment ID that
								// extractAttachment later looks up.
								attachmentInfo.setAttachmentID(attachment.getKey());
								attachmentInfo.setFilename(fileObject.getFilename());

								attachments.add(attachmentInfo);
							} else {
								LOGGER.warn("Could not add Attachment, key or filename is null.\nkey: " + key + "\nFilename: " + filename);
								throw new IOException("Could not add Attachment, key or filename is null.\nkey: " + key + "\nFilename: " + filename);
							}
						} else {
							LOGGER.error("Don't expected this type of PDFileSpecification: " + object.getClass().getName()
									+ "\nCould not extract attachment.");
						}
					}
					return attachments;
				}
			}
		}

		return Collections.emptyList();
	}

	/**
	 * Writes the embedded file named attachmentID to target, overwriting it. Returns false when
	 * the document has no embedded files, no entry of that ID or an entry without an embedded
	 * file, and throws for an unexpected specification type.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static boolean extractAttachment(PDDocument doc, String attachmentID, File target) throws IOException {
		PDDocumentNameDictionary namesDict = doc.getDocumentCatalog().getNames();
		if (namesDict != null) {
			PDEmbeddedFilesNameTreeNode embeddedFiles = namesDict.getEmbeddedFiles();
			if (embeddedFiles == null) {
				return false;
			}
			// Raw Map, because the entry values are only checked by instanceof below.
			Map names = embeddedFiles.getNames();

			if (names != null) {
				Object object = names.get(attachmentID);
				if (object != null) {
					if (object instanceof PDComplexFileSpecification) {
						PDComplexFileSpecification fileObject = (PDComplexFileSpecification) object;
						if (fileObject.getEmbeddedFile() == null) {
							return false;
						}
						// The input stream is opened before the target file, so a failure to open
						// the target must close it here.
						InputStream inputStreamForFile = fileObject.getEmbeddedFile().createInputStream();
						FileOutputStream fos;
						try {
							// Opening the stream truncates an existing target file.
							fos = new FileOutputStream(target);
						} catch (IOException e) {
							PDFUtils.closeStream(inputStreamForFile);
							throw e;
						}
						// copy closes both streams whether or not the copy succeeds.
						copy(inputStreamForFile, fos);
						return true;
					} else {
						// Unlike listAttachments, which skips such entries, an unexpected
						// specification type here fails with an unchecked exception.
						throw new RuntimeException("Don't expected this type of PDFileSpecification: " + object.getClass().getName());
					}
				}
			}
		}
		return false;
	}

	/**
	 * Creates the names dictionary and embedded-files node when they are missing, then registers
	 * the file under its plain file name. Adding a second file with the same name replaces the
	 * earlier entry in the map.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static void addAttachment(PDDocument doc, File attachment) throws IOException {

		PDDocumentCatalog documentCatalog = doc.getDocumentCatalog();
		PDDocumentNameDictionary namesDict = documentCatalog.getNames();
		if (namesDict == null) {
			namesDict = new PDDocumentNameDictionary(documentCatalog);
		}

		PDEmbeddedFilesNameTreeNode embeddedFiles = namesDict.getEmbeddedFiles();
		if (embeddedFiles == null) {
			embeddedFiles = new PDEmbeddedFilesNameTreeNode();
			namesDict.setEmbeddedFiles(embeddedFiles);
		}

		Map names = embeddedFiles.getNames();
		if (names == null) {
			names = new HashMap<>();
		} else {
			// A copy, since the tree hands out its names read-only.
			names = new HashMap<>(names);
		}

		// first create the file specification, which holds the embedded file
		PDComplexFileSpecification fs = new PDComplexFileSpecification();
		fs.setFile(attachment.getName());
		FileInputStream fis = new FileInputStream(attachment);
		PDEmbeddedFile ef = new PDEmbeddedFile(doc, fis);
		// The subtype is always set to application/pdf, whatever the file holds.
		ef.setSubtype("application/pdf");
		ef.setSize((int) attachment.length());
		ef.setCreationDate(new GregorianCalendar());
		fs.setEmbeddedFile(ef);
		names.put(attachment.getName(), fs);
		// The modified copy has to be written back, since changes to the copy alone would not
		// reach the tree.
		embeddedFiles.setNames(names);

		// then create the annotation
		PDAnnotationFileAttachment annot = new PDAnnotationFileAttachment();
		// The annotation points at the same file specification that sits in the name tree.
		annot.setFile(fs);

		PDPageTree allPages = documentCatalog.getPages();
		PDPage firstAvailablePage = null;

		// Only the first page is used; a document without pages ends in an IllegalStateException.
		for (Object object : allPages) {
			if (object instanceof PDPage) {
				firstAvailablePage = (PDPage) object;
				break;
			}
		}
		if (firstAvailablePage == null) {
			throw new IllegalStateException("No page avaliable in this document");
		}

		float inch = 72; // dpi
		// get the mediabox
		float ph = firstAvailablePage.getMediaBox().getUpperRightY();

		// create a rectangle for the annotation placement
		PDRectangle position = new PDRectangle();
		// A 20 by 20 unit box, one inch from the left and 1.5 inches below the media box top; for
		// an upper right Y of 792 it spans X 72 to 92 and Y 664 to 684.
		position.setLowerLeftX(inch);
		position.setLowerLeftY(ph - (float) (1.5 * inch) - 20);
		position.setUpperRightX(inch + 20);
		position.setUpperRightY(ph - (float) (1.5 * inch));
		annot.setRectangle(position);

		// add the annotation to the page
		firstAvailablePage.getAnnotations().add(annot);
	}

	/**
	 * Copies in 8192-byte chunks until read returns -1, then flushes; the finally block closes
	 * both streams, so the caller gives up ownership of them.
	 */
	private static void copy(InputStream is, OutputStream os) throws IOException {

		try {
			byte[] buffer = new byte[8192];

			int bytesRead;
			while ((bytesRead = is.read(buffer)) != -1) {
				os.write(buffer, 0, bytesRead);
			}
			os.flush();
		} finally {
			PDFUtils.closeStream(os);
			PDFUtils.closeStream(is);
		}
	}

	/**
	 * Usage: input PDF, output path, then any number of files to attach; with only two arguments
	 * the document is simply saved again.
	 */
	public static void main(String[] args) throws Exception {
		PDDocument doc = PDDocument.load(new File(args[0]));

		for (int i = 2; i < args.length; i++) {
			addAttachment(doc, new File(args[i]));
		}
		doc.save(args[1]);
		doc.close();
	}
}
