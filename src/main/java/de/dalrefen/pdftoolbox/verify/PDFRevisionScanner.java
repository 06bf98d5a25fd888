/*
 * Splits a PDF into its incremental revisions: each "%%EOF" marker found in the file ends one
 * revision, and the bytes from offset 0 up to that marker are loaded as a separate PDDocument. For
 * each loaded revision it assigns at most one signature, the one whose /Contents does not already
 * belong to an earlier revision, and flags an error when a second new one shows up. Embedded file
 * attachments are written out and scanned recursively as PDFs of their own. The InputStream and
 * File overloads feed into the three-argument method, which needs a temp folder for PDFBox's
 * scratch files, and revisions are returned in file order, each linked to those after it.
 */
package de.dalrefen.pdftoolbox.verify;

import de.dalrefen.ci.StreamUtil;
import de.dalrefen.pdftoolbox.schema.ecardpades.Message;
import de.dalrefen.pdftoolbox.schema.ecardpades.MessageCode;
import de.dalrefen.pdftoolbox.utils.FileDocumentImpl;
import de.dalrefen.pdftoolbox.utils.PDFUtils;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.COSFilterInputStream;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;

/**
 * This class scans the provided PDF for different Revisions
 * A revision is everything between to trailer "%%EOF".
 * It is possible that two or more signatures are within one updated file.
 * With this class we parse all revisions and return them in a ordered List (according to the pdf).
 */
public class PDFRevisionScanner {

    private static final Log LOGGER = LogFactory.getLog(PDFRevisionScanner.class);

    /**
     * Spools the stream into a temp file so markers can be located by random access, then scans
     * that file; the input stream is closed in the finally block even when the copy or the scan
     * throws.
     */
    public static RevisionScannerResult getRevisions(InputStream in, String name) throws IOException {

        File tmpFile = Files.createTempFile("gov4_pades", ".pdf").toFile();

        try (FileOutputStream fos = new FileOutputStream(tmpFile)) {
            IOUtils.copy(in, fos);
            return getRevisions(tmpFile, name);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * Returns the revisions within the PDF.
     *
     * @param file PDF with update/revisions.
     * @return revisions ordered by appearance.
     * @throws IOException
     */
    public static RevisionScannerResult getRevisions(File file, String id) throws IOException {
        // Each call makes a fresh temp directory for the scratch files of every revision loaded
        // from this file; deleteOnExit removes a directory at JVM exit only if it is empty by
        // then.
        File tempFolder = Files.createTempDirectory(PDFRevisionScanner.class.getSimpleName()).toFile();
        tempFolder.deleteOnExit();

        return getRevisions(file, id, tempFolder);
    }

    /**
     * Returns the revisions within the PDF.
     *
     * @param file       PDF with update/revisions.
     * @param tempFolder the temp folder.
     * @return revisions ordered by appearance.
     * @throws IOException
     */
    public static RevisionScannerResult getRevisions(File file, String id, File tempFolder) throws IOException {
        RandomAccessFile raf = null;
        List<RevisionResult> result = new ArrayList<>();
        try {
            // raf is used only to locate markers; each revision is read through its own
            // FileInputStream opened below, so the two never share a file position.
            raf = new BufferedReadRandomAccessFile(file, "r");
            long index = 0;

            final byte[] bytes = "%%EOF".getBytes("UTF-8");
            // endIndexOf searches raf from index and returns -1 once no further marker exists,
            // which ends the loop; the search resumes after the previous hit because index is
            // advanced at the bottom of the loop.
            while ((index = KMPPatternMatch.endIndexOf(raf, index, bytes)) != -1) {

                // Include whitespace following the %%EOF marker in the revision length
                long revisionLength = KMPPatternMatch.skipWhiteSpace(index, raf);
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Revision end index = " + index);
                }

                FileInputStream fileStream = new FileInputStream(file);
                BufferedInputStream bufferedStream = new BufferedInputStream(fileStream);
                // COSFilterInputStream takes offset/length pairs, so {0, index} exposes only the
                // first index bytes, the document as it stood at this revision. Example: hits at
                // 1200 and 3400 give two loads, of bytes 0..1199 and 0..3399.
                COSFilterInputStream revisionStream = new COSFilterInputStream(bufferedStream, new int[]{0, (int) index});

                PDDocument pdDocument = null;
                try {
                    // Only load a part of the PDF at a time, if possible.
                    pdDocument = PDDocument.load(revisionStream,
                            MemoryUsageSetting.setupMixed(5242880L).setTempDir(tempFolder));

                    // The revision is added before its fields are examined, so
                    // isSignatureInRevision below also checks this revision's own signature.
                    RevisionResult revisionResult = new RevisionResult(pdDocument, (int) revisionLength);
                    result.add(revisionResult);
                    COSDictionary trailer = pdDocument.getDocument().getTrailer();
                    if (trailer == null) {
                        if (LOGGER.isDebugEnabled()) {
                            LOGGER.debug("Could not find trailer");
                        }
                        continue;
                    }

                    List<PDSignatureField> signatureFields = pdDocument.getSignatureFields();
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("signatureField.size = " + signatureFields.size());
                    }

                    // A prefix load also sees signature fields from earlier revisions; only fields
                    // with a dictionary /V and a non-null PDSignature are considered, and those
                    // whose /Contents is already held by a recorded revision are skipped, leaving
                    // the signature new to this revision.
                    for (PDSignatureField pdSignatureField : signatureFields) {

                        COSBase value = pdSignatureField.getCOSObject().getDictionaryObject(COSName.V);
                        if (!(value instanceof COSDictionary)) {
                            continue;
                        }
                        PDSignature pdSignature = pdSignatureField.getSignature();
                        if (pdSignature == null) {
                            continue;
                        }

                        // Check if a signatureField exists for this signature revision
                        if (isSignatureInRevision(result, pdSignatureField)) {
                            continue;
                        }
                        // Something went wrong here, only one signature can appear after 1 revision.
                        if (revisionResult.getSignatureField() != null) {
                            // A second signature with unseen /Contents in the same revision: the
                            // first one stays assigned, the revision gets an error and its
                            // remaining fields are not examined.
                            LOGGER.error("Another signature found for one revision. This shouldn't be possible. Very likely the signature detection fails.");
                            Message message = PDFUtils.newMessage(MessageCode.COULD_NOT_PARSE_SIGNATURE);
                            revisionResult.setError(message);
                            break;
                        }
                        // Normal Case
                        revisionResult.setSignatureField(pdSignatureField);
                        revisionResult.setPdSignature(pdSignature);
                    }

                    // Check for Embedded Revisions
                    try {
                        // An IOException while scanning attachments is only logged; the revision
                        // itself is already in result and stays there.
                        List<RevisionScannerResult> embeddedRevisions = parseEmbeddedRevisionsDump(pdDocument);
                        if (embeddedRevisions != null) {
                            revisionResult.setEmbeddedRevisions(embeddedRevisions);
                        }
                    } catch (IOException ioe) {
                        LOGGER.warn("Couldn't parse embedded revision.", ioe);
                    }
                } catch (InvalidPasswordException e) {
                    // InvalidPasswordException extends IOException, so this clause has to come
                    // before the generic one. Since load threw, pdDocument is null and the
                    // recorded revision carries no document; the break ends the scan, so later
                    // markers are not visited.
                    Message message = PDFUtils.newMessage(MessageCode.DOCUMENT_ENCRYPTED);
                    RevisionResult revisionResult = new RevisionResult(pdDocument, (int) revisionLength);
                    result.add(revisionResult);
                    revisionResult.setError(message);
                    break;
                } catch (EOFException eofe) {
                    // PDFParser throws this EOFException, if it reaches the end of file while reading.
                    if (eofe.getMessage() != null && !eofe.getMessage().isEmpty()) {
                        // When load throws here the revision is not recorded, and scanning
                        // continues with the next marker.
                        LOGGER.warn(eofe.getMessage());
                    } else {
                        LOGGER.warn("While reading the current revision, an EOFException occured without any detailed message. This can happen with linearized PDFs and can be ignored.");
                    }
                } catch (IOException ioe) {
                    LOGGER.warn("Cannot read the current revision: " + ioe.getMessage());
                    // Only this decryption message is treated as encryption and stops the scan;
                    // any other IOException just skips this revision.
                    if (ioe.getMessage() != null && ioe.getMessage().contains("Provided decryption material is not compatible")) {
                        Message message = PDFUtils.newMessage(MessageCode.DOCUMENT_ENCRYPTED);
                        RevisionResult revisionResult = new RevisionResult(pdDocument, (int) revisionLength);
                        result.add(revisionResult);
                        revisionResult.setError(message);
                        break;
                    }
                } finally {
                    // Every marker opens its own file, buffer and filter streams, and all of them
                    // are released here before the next search.
                    StreamUtil.close(pdDocument);
                    StreamUtil.close(revisionStream);
                    StreamUtil.close(bufferedStream);
                    StreamUtil.close(fileStream);
                }
                // Moving one byte past the hit keeps endIndexOf from returning the same marker
                // again. Example: a hit at 1200 makes the next search start at 1201.
                index++;
            }
            for (int i = 0; i < result.size(); i++) {
                // subList returns views backed by result, which is not modified after this loop.
                // With [r0, r1, r2], r0 gets [r1, r2], r1 gets [r2] and r2 gets an empty list.
                result.get(i).setLaterRevisions(result.subList(i + 1, result.size()));
            }
            RevisionScannerResult scanResult = new RevisionScannerResult();
            // id is the caller's name for the file; for an embedded attachment it is the
            // attachment's filename.
            scanResult.setDocument(new FileDocumentImpl(file, id));
            scanResult.setRevisions(result);
            return scanResult;
        } finally {
            StreamUtil.close(raf);
        }
    }

    /**
     * Returns one scan result per embedded attachment that produced one. It returns an empty list
     * when the catalog has no names dictionary, no embedded-files tree or no names on the tree's
     * root, and null when the root has names but none produced a result. Only the root node's own
     * names map is read; child nodes are not walked here.
     */
    private static List<RevisionScannerResult> parseEmbeddedRevisionsDump(PDDocument doc) throws IOException {

        List<RevisionScannerResult> result = null;
        PDDocumentNameDictionary namesDict = doc.getDocumentCatalog().getNames();

        // There is no NameDictionary present
        if (namesDict == null) {
            return Collections.emptyList();
        }

        // No EmbeddedFileTree found.
        PDEmbeddedFilesNameTreeNode embeddedFiles = namesDict.getEmbeddedFiles();
        if (embeddedFiles == null) {
            return Collections.emptyList();
        }

        Map<String, ?> names = embeddedFiles.getNames();

        if (names != null) {
            for (Map.Entry<String, ?> attachment : names.entrySet()) {
                Object object = attachment.getValue();
                if (object instanceof PDComplexFileSpecification) {
                    PDComplexFileSpecification fileObject = (PDComplexFileSpecification) object;
                    String key = attachment.getKey();
                    String filename = fileObject.getFilename();
                    if (key != null && filename != null) {
                        final PDEmbeddedFile embeddedFile = fileObject.getEmbeddedFile();
                        // A file specification without an embedded file has nothing to scan.
                        if (embeddedFile == null) {
                            continue;
                        }
                        // The sanitized attachment filename becomes the temp file's suffix, with
                        // an empty prefix.
                        final File file = Files.createTempFile("", getFileName(filename)).toFile();

                        try(FileOutputStream fos = new FileOutputStream(file);
                            InputStream is = embeddedFile.createInputStream()){
                            IOUtils.copy(is, fos);
                            fos.flush();
                            // Recursing through the two-argument overload gives each attachment
                            // its own temp directory, and attachments nested inside it are scanned
                            // in turn.
                            RevisionScannerResult revision = getRevisions(file, filename);

                            if (revision != null) {
                                if (result == null) {
                                    result = new ArrayList<>();
                                }
                                result.add(revision);
                            }
                        } catch (IOException ex) {
                           // A failing attachment is logged and skipped; the remaining entries are
                           // still scanned.
                           LOGGER.warn("Could not add Attachment.", ex);
                        }
                    } else {
                        if(LOGGER.isWarnEnabled()) {
                            LOGGER.debug("Could not add Attachment, key or filename is null.\nkey: "
                                    + key + "\nFilename: " + filename + ". New  IOException thrown.");
                        }
                        // A null key or filename aborts the whole attachment scan: the exception
                        // reaches getRevisions, which logs it and leaves the revision's embedded
                        // list unset.
                        throw new IOException("Could not add Attachment, key or filename is null.\nkey: "
                                + key + "\nFilename: " + filename);
                    }

                }
                else {
                    // Other file specification kinds are logged and skipped; the loop carries on.
                    if(LOGGER.isErrorEnabled()) {
                        LOGGER.error("Don't expected this type of PDFileSpecification: "
                                + object.getClass().getName() + "\nCould not extract attachment.");
                    }
                }
            }
            return result;
        }
        return Collections.emptyList();
    }

    /**
     * Identifies a signature by the hashCode of its raw /Contents entry, or -1 when that entry is
     * absent. The field's getSignature() must be non-null, since it is dereferenced without a
     * check.
     */
    private static int getSignatureHashcode(PDSignatureField field) {
        PDSignature signature = field.getSignature();
        COSDictionary dictionary = signature.getCOSObject();
        COSBase contents = dictionary.getItem(COSName.CONTENTS);
        return contents != null ? contents.hashCode() : -1;
    }

    /**
     * Checks if the signatureField already belongs to one of the given revisions.
     *
     * @return true if a revision holds a signature with the same contents.
     */
    private static boolean isSignatureInRevision(List<RevisionResult> revisions, PDSignatureField field) {
        for (RevisionResult revisionResult : revisions) {
            PDSignatureField signatureField = revisionResult.getSignatureField();
            // Revisions with no assigned signature, such as unsigned or error revisions, are never
            // a match.
            if (field != null && signatureField != null) {
                // Equal hash values count as the same signature, so two signatures that both lack
                // /Contents (both -1) also match.
                if (getSignatureHashcode(signatureField) == getSignatureHashcode(field)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the given fileName, stripped of unsafe characters if it is not a valid name.
     */
    private static String getFileName(String fileName) throws IOException {

        // Remove all characters except word characters, dots and dashes.
        if (!isValidName(fileName)) {
            // Example: "report.pdf" is flagged only for its dot and comes out unchanged, while "a
            // b?.pdf" becomes "ab.pdf". Without a Unicode flag \w covers only ASCII letters,
            // digits and underscore, so other letters are removed as well.
            fileName = fileName.replaceAll("[^\\w.-]", "");
        }
        return fileName;
    }

    /**
     * The character class holds '/', '.', ':', '*', '?', '"', '<', '>' and '|'; the backslash
     * before ':' only escapes it and is not itself in the set. Because '.' is listed, nearly every
     * name with an extension is sent through the stripping step.
     */
    private static boolean isValidName(String fileName) {

        // find() is true as soon as any character of the listed set appears.
        Pattern pattern = Pattern.compile("[/./\\:*?\"<>|]");
        Matcher matcher = pattern.matcher(fileName);
        // if one match matches, fileName is invalid
        return !matcher.find();
    }
}
