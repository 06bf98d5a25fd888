/*
 * Static helpers for PDF handling. They check a file's leading bytes, close streams while only
 * logging failures, and copy streams. They also strip signed signature fields from a document's
 * form and page annotations, and build messages, XML calendars and debug text for COS
 * dictionaries. The class holds no state besides its logger and constants.
 */
package de.dalrefen.pdftoolbox.utils;

import de.dalrefen.pdftoolbox.schema.ecardpades.Message;
import de.dalrefen.pdftoolbox.schema.ecardpades.MessageCode;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSDocument;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PDFUtils {

	private static final Logger LOGGER = LoggerFactory.getLogger(PDFUtils.class.getName());

	private PDFUtils(){}

	public static final String DICTIONARY_ITEM_KEY_CERT = "Cert";

	public static final String DICTIONARY_ITEM_KEY_JSIGN_CERT = "Zertifikat";


	public static final String OID_PKCS9_ID_AA_ETS_SIGNER_LOCATION = "1.2.840.113549.1.9.16.2.17";

	public static final String OID_PKCS9_ID_AA_CONTENT_IDENTIFIER = "1.2.840.113549.1.9.16.2.7";

	public static final String OID_PKCS9_ID_AA_CONTENT_HINT = "1.2.840.113549.1.9.16.2.4";

	public static final String OID_PKCS9_ID_SIGNING_TIME = "1.2.840.113549.1.9.5";

	private static int[] pdfHeader = new int[] {37, 80, 68, 70, 45};

	/**
	 * Accepts a file only when its very first bytes equal pdfHeader, since no mismatch is allowed;
	 * the stream is closed in every case.
	 */
	public static boolean canHandle(File file) throws IOException {
		FileInputStream fis = null;
		try {
			fis=new FileInputStream(file);
			return canFind(pdfHeader, 0, fis);
		} finally {
			closeStream(fis);
		}
	}

	/**
	 * Reads until every value in search has matched in a row. A mismatch resets the match to the
	 * start without re-testing that byte, and end of stream, read as -1, counts as a mismatch. An
	 * empty search returns true without reading. Example: search {1,2,3} with failureAllowed 1
	 * matches on input 1,5,1,2,3 after one failure. On input 1,1,2,3 it fails, because the second
	 * 1 and then the 2 both miss.
	 */
	public static boolean canFind(int[] search,int failureAllowed, InputStream is) throws IOException {
		int count = 0;
		int failureCount = 0;
		while (count<search.length) {
			int b = is.read();
			if (search[count]==b) {
				count++;
			} else {
				failureCount++;
				if (failureCount>failureAllowed) {
					return false;
				}
				count=0;
			}
		}
		return true;
	}

	/**
	 * Ignores null and logs close failures at debug level without rethrowing, so it can be called
	 * from finally blocks.
	 */
	public static void closeStream(Closeable stream) {
		if (stream!=null) {
			try {
				stream.close();
			} catch (IOException e) {
				LOGGER.debug(e.getLocalizedMessage(),e);
			}
		}

	}

	public static void closeStream(PDDocument stream) {
		if (stream!=null) {
			try {
				stream.close();
			} catch (IOException e) {
				LOGGER.debug(e.getLocalizedMessage(),e);
			}
		}

	}
	/**
	 * Copies in 8 KB chunks and flushes the output; the input is closed afterwards even on
	 * failure, but the output stays open for the caller.
	 */
	public static void toOutputStream(InputStream is, OutputStream os) throws IOException {
		try {
			byte[] buffer = new byte[1024 * 8];
			int bytesRead;
			while ((bytesRead = is.read(buffer)) != -1) {
				os.write(buffer, 0, bytesRead);
			}
			os.flush();
		} finally {
			closeStream(is);
		}
	}

	/**
	 * For all removed signatures there is a widget defined, which is added as annotation to a page
	 * this method searches for all signature fields that have a signature and removes the widget for the page
	 * where it was added
	 * @param doc
	 *            document
	 * @throws IOException
	 *             in case of exception
	 */
	public static void removeOldSignatures(PDDocument doc) throws IOException {

		try{
			COSDocument document = doc.getDocument();
			COSObject documentCatalog = document.getCatalog();
			if (documentCatalog != null) {
				COSDictionary acroForm = (COSDictionary) documentCatalog
						.getDictionaryObject(COSName.getPDFName("AcroForm"));
				if (acroForm != null) {
					COSBase dictionaryObject = acroForm
							.getDictionaryObject("Fields");
					if (dictionaryObject instanceof COSArray) {
						COSArray acroFormFields = (COSArray) dictionaryObject;
						// Only Fields entries that are indirect objects are examined, and a field
						// is removed when its FT is Sig and it has a V value.
						for (Iterator<COSBase> iter = acroFormFields.iterator(); iter.hasNext();) {
							COSBase cosBase = iter.next();
							if (cosBase instanceof COSObject) {
								COSDictionary dict = (COSDictionary) ((COSObject) cosBase)
										.getObject();
								if ("Sig".equals(dict.getNameAsString(COSName
										.getPDFName("FT")))) {
									COSBase signatureDict = dict
											.getDictionaryObject(COSName.V);
									if (signatureDict != null) {
										COSDictionary page = (COSDictionary) dict
												.getDictionaryObject(COSName.P);
										if (page == null) {
											// page == null therefore search every page for the annotation
											PDPageTree allPages = doc.getDocumentCatalog().getPages();

											for (PDPage pdPage : allPages) {
												COSDictionary pageDic = pdPage.getCOSObject();
												COSArray annots = (COSArray) pageDic.getDictionaryObject("Annots");
												// The search stops at the first page whose Annots
												// array held the reference.
												if(annots != null && annots.remove(cosBase)) {
													break;
												}
											}
										} else {
											// page not null, therefore get annotations and remove the signature
											COSArray annots = (COSArray) page
													.getDictionaryObject("Annots");
											// Skips removal when the page's Annots is the same
											// array object as the Fields array being iterated, so
											// that array is changed only through the iterator.
											if (annots != null && acroFormFields != annots) {
												annots.remove(cosBase);
											}
										}
										// The signed field is dropped from the form's Fields array
										// whether or not its widget was found on a page.
										iter.remove();
									}
								}
							}
						}
					}
				}
			}
		} catch (NullPointerException e) {
			// Null pointers hit while walking a malformed structure surface to callers as
			// IOException.
			throw new IOException(e);
		}
	}

	public static Message newMessage(MessageCode code)
	{
		return newMessage(code, null);
	}

	public static Message newMessage(MessageCode code, String content)
	{
		Message message = new Message();
		message.setMessageCode(code);
		message.setMessageContent(content);
		return message;
	}

	/**
	 * A null calendar gives null; the argument is cast to GregorianCalendar, and a factory
	 * configuration failure also ends in null.
	 */
	public static XMLGregorianCalendar toXMLGregCalendar(Calendar cal)
	{
		if (cal==null) {
			return null;
		}
		try
		{
			return DatatypeFactory.newInstance().newXMLGregorianCalendar((GregorianCalendar)cal);
		} catch (DatatypeConfigurationException e)
		{
			// should not happen
		}
		return null;
	}


	/**
	 * Writes the Type name, when present, then braces around one tab-indented "key : value" line
	 * per entry; for example, a dictionary with Type Sig starts with "Sig {".
	 */
	public static String printCOSDictionary(COSDictionary dict)
	{
		StringBuilder sb = new StringBuilder();
		if (dict.getItem(COSName.TYPE)!=null) {
			sb.append(dict.getNameAsString(COSName.TYPE)+" ");
		}
		sb.append("{\n");
		Set<Map.Entry<COSName,COSBase>> entrySet = dict.entrySet();
		for (Map.Entry<COSName,COSBase> entry : entrySet)
		{
			sb.append("\t");
			sb.append(entry.getKey());
			sb.append(" : ");
			sb.append(entry.getValue());
			sb.append("\n");
		}
		sb.append("}\n");
		return sb.toString();
	}
}
