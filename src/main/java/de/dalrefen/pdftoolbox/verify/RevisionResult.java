/*
 * Holds one scanned revision: its loaded document, its byte length, the signature first added in
 * it, an optional error message, the scan results of its attachments and a view of the revisions
 * that follow it in the same file. Closing it closes the held document.
 */
package de.dalrefen.pdftoolbox.verify;

import de.dalrefen.ci.StreamUtil;
import de.dalrefen.pdftoolbox.schema.ecardpades.Message;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;

public class RevisionResult implements Closeable {

    /**
     * Null for revisions recorded after an encryption error, because loading failed before a
     * document existed.
     */
    private final PDDocument revisionDocument;
    /**
     * Byte length from the scanner, including whitespace after this revision's marker; toString
     * prints it as a range starting at 0.
     */
    private final long revisionLength;
    /**
     * Set only by the scanner through the package-private setters, together with pdSignature; both
     * stay null when the revision adds no signature.
     */
    private PDSignatureField signatureField;
    private PDSignature pdSignature;
    private List<RevisionScannerResult> embeddedRevisions;
    private List<RevisionResult> laterRevisions;
    private CMSHelper cmsHelper;
    /**
     * Set when the document is encrypted or a second new signature was found in this revision.
     */
    private Message error;

    public boolean hasNextRevisionResult() {
        return false;
    }

    public Message getError() {
        return error;
    }

    public void setError(Message error) {
        this.error = error;
    }

    public CMSHelper getCMSHelper() {
        return this.cmsHelper;
    }

    public void setCMSHelper(CMSHelper cmsHelper) {
        this.cmsHelper = cmsHelper;
    }

    public RevisionResult(PDDocument revisionDocument, int revisionLength) {
        this.revisionDocument = revisionDocument;
        this.revisionLength = revisionLength;
    }

    public PDSignatureField getSignatureField() {
        return signatureField;
    }

    void setSignatureField(PDSignatureField signatureField) {
        this.signatureField = signatureField;
    }

    public PDDocument getRevisionDocument() {
        return revisionDocument;
    }

    public long getRevisionLength() {
        return revisionLength;
    }

    @Override
    public String toString() {
        // Example: length 3400 with a signature named N gives "0 -3400 SignedBy: N"; unsigned
        // revisions print just "0 -3400".
        return "0 -" + revisionLength + (getPdSignature() != null ? (" SignedBy: " + getPdSignature().getName()) : "");
    }

    @Override
    public void close() throws IOException {
        StreamUtil.close(revisionDocument);
    }

    public PDSignature getPdSignature() {
        return pdSignature;
    }

    void setPdSignature(PDSignature pdSignature) {
        this.pdSignature = pdSignature;
    }

    public String getSignatureName() {
        PDSignatureField signatureField = getSignatureField();
        if (signatureField != null) {

            // The field's own name within the form, not its fully qualified name.
            return signatureField.getPartialName();
        }
        return null;
    }

    public List<RevisionScannerResult> getEmbeddedRevisions() {
        return embeddedRevisions;
    }

    public void setEmbeddedRevisions(List<RevisionScannerResult> embeddedRevisions) {
        this.embeddedRevisions = embeddedRevisions;
    }

    /**
     * The revisions of the same file that follow this one; null when not scanned from a file.
     */
    public List<RevisionResult> getLaterRevisions() {
        return laterRevisions;
    }

    void setLaterRevisions(List<RevisionResult> laterRevisions) {
        this.laterRevisions = laterRevisions;
    }
}
