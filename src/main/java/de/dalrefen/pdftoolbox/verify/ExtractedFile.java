package de.dalrefen.pdftoolbox.verify;

import de.dalrefen.ci.StreamUtil;
import de.dalrefen.pdftoolbox.schema.ecardpades.Message;
import de.dalrefen.pdftoolbox.schema.ecardpades.MessageCode;
import de.dalrefen.pdftoolbox.schema.ecardpades.ResultCode;
import de.dalrefen.pdftoolbox.utils.PDFUtils;
import de.dalrefen.pdftoolbox.utils.ToolboxException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExtractedFile {

	File extracted;
	byte[] signature;
	private List<Message> messages;
	private int[] byteRange;
	private File tempFolder;

	private static final Logger LOGGER = LoggerFactory.getLogger(ExtractedFile.class.getName());
	
	public static final String BYTERANGE = "ByteRange malformed";

	/**
	 * Parses a given PDF and extracts structures. The input file is
	 * split up at the byteRange offsets; the signed content is written
	 * to a temporary file and the signature, stripped of its enclosing
	 * tags, is decoded from hex.
     * <pre>{@code
	 * 		<-----------------total file ----------------->
	 * 		|                                     |      |
	 * 		[-----first range--------|-- gap -- |second]
	 * 		|                        |          |      |
	 * [before-ByteRange--(--extracted file-----)-├after-]
	 *                                |			|	    
	 *                             signature  extracted  
	 * }</pre>
	 * 
	 * @param pdf the full PDF file
	 * @param byteRange an int array containing the byte offset, length of before, after and gap in that order
	 * @param revisionSize the size of the revision the byte range belongs to
	 * @param messages the list that collects messages about problems found
	 * @throws IOException if any IO error occur.
	 * @throws ToolboxException if the number of bytes read does not match the ByteRange
	 */
    public void parseFile(File pdf, int[] byteRange, long revisionSize, List<Message> messages) 
    		throws IOException, ToolboxException {

        this.messages = messages;
        this.byteRange = byteRange;

        // we need all byterange values to split the given file
        boolean byteRangesOK = byteRange.length == 4;
        
        if (byteRangesOK) {
        	// write the extracted content to a temporary file
      		// so it can be read as an InputStream later
      		if (tempFolder == null) {
      			extracted = File.createTempFile(pdf.getName(), ".pdf");
      		} else {
      			extracted = new File(tempFolder, pdf.getName() + UUID.randomUUID() + ".pdf");
      		}
      		
      		extracted.deleteOnExit();

      		// for writing the extracted signed content
      		FileOutputStream contentOutputStream = null;
      		
      		// for reading the signature content
      		ByteArrayOutputStream signatureOutputStream = null;

      		FileInputStream inputStream = null;

      		try {
      			// open the file for writing the extracted signed content
      			contentOutputStream = new FileOutputStream(extracted);
      			// open a ByteArrayOutputStream for extracting the signature
      			signatureOutputStream = new ByteArrayOutputStream();
      			
      			// open the PDF for reading
      			inputStream = new FileInputStream(pdf);

      			// skip to the start of the first part
      			long skippedBytes = inputStream.skip(byteRange[0]);

          		if (skippedBytes != byteRange[0]) {
          			throw new IOException("Cannot skip "+ byteRange[0] + " bytes from InputStream");
          		}
          		
          		int count = 0;

          		// read (copy) the first part of the ByteRange
          		count += StreamUtil.read(inputStream, contentOutputStream, byteRange[1]);

          		// get the length of the signature including enclosing tags
          		long gapLength = (long) byteRange[2] - byteRange[1] - byteRange[0];
          		if (gapLength < 1 || gapLength > pdf.length() - byteRange[0] - byteRange[1]) {
          			throw new IOException(BYTERANGE);
          		}
          		int sigLength = (int) gapLength;

          		// check if the byte range matches the revision size
          		int fileSizeFromByteRange = byteRange[2] + byteRange[3];
          		// allow tolerance of bytes to allow trailing '\n's inside the pdf
          		if (Math.abs(fileSizeFromByteRange - revisionSize) > 2) {
          			LOGGER.warn("The byte range covers more or less bytes than file size. "
    					+"The byte range covers "+fileSizeFromByteRange+" bytes"
    					+" and the file size is "+pdf.length());
          			Message message = PDFUtils.newMessage(MessageCode.BYTE_RANGE_DONT_MATCH_DOCUMENT_SIZE, null);
          			messages.add(message);
          		}

          		count += readSignature(inputStream, signatureOutputStream, sigLength);
          		
          		if (byteRange[2] != count) {
            		throw new ToolboxException(ResultCode.ERROR, 
            				MessageCode.BYTE_RANGE_GAP_LONGER_THAN_SIGNATURE,
    							"Lost some bytes while reading the InputStream. "
    							+ "Expected"+byteRange[2]+" but only reads "+count+" bytes from InputStream");
          			
          		} 
          		StreamUtil.read(inputStream, contentOutputStream, byteRange[3]);
          		
      		} finally {
      			PDFUtils.closeStream(inputStream);
      			PDFUtils.closeStream(contentOutputStream);
      			PDFUtils.closeStream(signatureOutputStream);
      		}

      		String sig = new String(signatureOutputStream.toByteArray()); 

      		// decode the hex-encoded signature
			try {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();

				for (int i = 0 ; i < sig.length() ; i+=2) {
					buf.write(Integer.parseInt(sig.substring(i, i + 2), 16));
				}

				signature = buf.toByteArray();
			} catch (NumberFormatException e) {
				Message message = PDFUtils.newMessage(MessageCode.COULD_NOT_PARSE_SIGNATURE);
				messages.add(message);
			} catch (StringIndexOutOfBoundsException e) {
				Message message = PDFUtils.newMessage(MessageCode.COULD_NOT_PARSE_SIGNATURE);
				messages.add(message);
			}
        } else {
        	Message message = PDFUtils.newMessage(MessageCode.BYTE_RANGE_CONTAIN_MORE_THAN_ONE_GAP);
        	messages.add(message);
        }
	}
	
	public void setTempFolder(File tempFolder) {
		this.tempFolder = tempFolder;
   	}

	public void checkSignatureSize(PDSignature signature) {

		COSDictionary dictionary = signature.getCOSObject();
		String contents = dictionary.getString(COSName.CONTENTS);
		int signatureSize = contents.length();
		int byteRangeGapSize = (byteRange[2]-byteRange[1]-byteRange[0] -1) / 2;

		if (signatureSize != byteRangeGapSize) {
			Message message = null;
			if (signatureSize < byteRangeGapSize) {
				// - the reserved space for the signature is bigger than the signature itself
				message = PDFUtils.newMessage(MessageCode.BYTE_RANGE_GAP_LONGER_THAN_SIGNATURE);
			} else {
				// - the reserved space for the signature is too small for the signature
				message = PDFUtils.newMessage(MessageCode.BYTE_RANGE_GAP_SHORTER_THAN_SIGNATURE);
			}


			messages.add(message);
		}
	}

	/**
	 * Reads a signature from InputStream and writes it without the enclosing tags into the OutputStream 
	 * 
	 * @param inputStream the stream positioned at the start of the signature
	 * @param outputStream the stream receiving the signature content
	 * @param signatureLength in bytes including the enclosing tags
	 * @return number of read bytes from the InputStream
	 * @throws IOException if reading or writing fails
	 */
	private int readSignature(InputStream inputStream, OutputStream outputStream, int signatureLength) throws IOException {
		byte[] signatureBuffer = new byte[signatureLength];
		int bytesRead = inputStream.read(signatureBuffer, 0, signatureLength);

		// remove enclosing hex '<' '>' or string '(' ')' tags if present
		if ( (signatureBuffer[0] == '<'
				|| signatureBuffer[0] == '(')
				&& (signatureBuffer[signatureLength-1] == '>'
				|| signatureBuffer[bytesRead-1] == ')')
				) {
			outputStream.write(signatureBuffer, 1, bytesRead - 2);
		} else if (signatureBuffer[0] == '<' 
				|| signatureBuffer[0] == '(') {
				outputStream.write(signatureBuffer, 1, bytesRead - 1);
		} else if (signatureBuffer[signatureLength-1] == '>'
				|| signatureBuffer[bytesRead-1] == ')') {
				outputStream.write(signatureBuffer, 0, bytesRead - 1);
		} else {
			outputStream.write(signatureBuffer, 0, bytesRead);
		}
		return bytesRead;
	}

	public void cleanUp() {
		if (extracted != null) {
			if (!extracted.delete()) {
				LOGGER.warn("Could not delete temp file "+extracted.getAbsolutePath());
			}
			extracted = null;
		}

		signature = null;
	}

	public void checkByteRange(int[] byteRange) throws IOException {
		if (byteRange[2] <= byteRange[1]) {
			throw new IOException(BYTERANGE);
		}
	}
}
