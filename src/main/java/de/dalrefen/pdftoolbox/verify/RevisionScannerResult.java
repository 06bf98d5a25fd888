/*
 * Pairs a scanned file, wrapped as a Document, with its revisions in the order their markers
 * appear in that file.
 */
package de.dalrefen.pdftoolbox.verify;

import de.dalrefen.pdftoolbox.utils.Document;

import java.util.List;

public class RevisionScannerResult {
    /**
     * Ordered by position in the file; each entry's later revisions are sublist views of this same
     * list.
     */
    private List<RevisionResult> revisions;
    private Document document;

    public List<RevisionResult> getRevisions() {
        return revisions;
    }

    public void setRevisions(List<RevisionResult> revisions) {
        this.revisions = revisions;
    }

    public Document getDocument() {
        return document;
    }

    public void setDocument(Document document) {
        this.document = document;
    }
}
