/*
 * Tests two PDFUtils helpers. canHandle accepts a real PDF and rejects text that starts with % but
 * not with a PDF header. removeOldSignatures removes signed signature fields, and their widgets,
 * from a loaded document and keeps the empty ones.
 */
package de.dalrefen.pdftoolbox.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalrefen.pdftoolbox.TestFiles;

import java.io.File;
import java.nio.file.Files;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PDFUtilsTest {

  @TempDir
  File dir;

  @Test
  void canHandleChecksPdfHeader() throws Exception {
    assertTrue(PDFUtils.canHandle(TestFiles.pdf(dir, "in.pdf", 1)));
    File text = new File(dir, "in.txt");
    // The text starts with % like a PDF header would, so only the characters after % can make
    // canHandle reject it.
    Files.writeString(text.toPath(), "%PS-Adobe-3.0 not a PDF");
    assertFalse(PDFUtils.canHandle(text));
  }

  @Test
  void removeOldSignaturesDropsSignedFieldsAndWidgets() throws Exception {
    try (PDDocument doc = PDDocument.load(TestFiles.pdfWithFields(dir))) {
      PDFUtils.removeOldSignatures(doc);

      assertEquals(1, doc.getSignatureFields().size());
      PDSignatureField left = doc.getSignatureFields().get(0);
      assertEquals("Empty", left.getPartialName());
      // The widgets of the empty field stay as the only annotations on page 1. The signed field on
      // page 2 leaves no annotation behind.
      assertEquals(left.getWidgets(), doc.getPage(0).getAnnotations());
      assertTrue(doc.getPage(1).getAnnotations().isEmpty());
    }
  }
}
