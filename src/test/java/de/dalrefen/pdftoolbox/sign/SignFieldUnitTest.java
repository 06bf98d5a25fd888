/*
 * Tests SignFieldUnit. One test adds two empty fields to a generated two-page A4 PDF, reloads it
 * with PDFBox and checks names, order, one widget per page and the placed rectangles. The other
 * test shows that a page past the end, or an empty name, fails only at saveFile with a fixed
 * message prefix.
 */
package de.dalrefen.pdftoolbox.sign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalrefen.pdftoolbox.TestFiles;
import de.dalrefen.pdftoolbox.sign.metadata.SignatureField;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SignFieldUnitTest {

  /**
   * JUnit creates a fresh temporary directory for each test and deletes it afterwards.
   */
  @TempDir
  File dir;

  @Test
  void addsTwoEmptyFieldsOnTheirPages() throws Exception {
    File out = new File(dir, "fields.pdf");
    try (InputStream input = new FileInputStream(TestFiles.pdf(dir, "in.pdf", 2));
        OutputStream output = new FileOutputStream(out)) {
      SignFieldUnit unit = new SignFieldUnit(input);
      unit.addSignatureField(field("First", 1, 50, 100, 200, 60));
      unit.addSignatureField(field("Second", 2, 300, 400, 120, 80));
      unit.saveFile(output);
    }

    try (PDDocument document = PDDocument.load(out)) {
      List<PDSignatureField> fields = document.getSignatureFields();
      assertEquals(2, fields.size());
      assertEquals("First", fields.get(0).getPartialName());
      assertEquals("Second", fields.get(1).getPartialName());
      for (int i = 0; i < 2; i++) {
        assertNull(fields.get(i).getSignature());
        PDAnnotationWidget widget = fields.get(i).getWidgets().get(0);
        // The widget must be the same object as the page's only annotation, so each field appears
        // on page i+1 alone.
        assertEquals(widget.getCOSObject(), document.getPage(i).getAnnotations().get(0).getCOSObject());
        assertEquals(1, document.getPage(i).getAnnotations().size());
      }
      // Field y counts down from the top of the A4 page, which is 841.89 points high: lower-left y
      // is 841.89 - 100 - 60 = 681.89, upper y is 841.89 - 100 = 741.89, and x2 is 50 + 200 = 250.
      assertRectangle(fields.get(0).getWidgets().get(0).getRectangle(), 50, 681.89f, 250, 741.89f);
      // The same rule applies on page 2: 841.89 - 400 - 80 = 361.89, and 300 + 120 = 420.
      assertRectangle(fields.get(1).getWidgets().get(0).getRectangle(), 300, 361.89f, 420, 441.89f);
    }
  }

  @Test
  void rejectsPageOutsideDocumentAndEmptyName() throws Exception {
    File in = TestFiles.pdf(dir, "in.pdf", 2);
    // Each bad field runs in its own unit, so one error cannot mask the other.
    SignatureField[] fields = {field("Sig", 3, 50, 100, 200, 60), field("", 1, 50, 100, 200, 60)};
    String[] messages = {"Page 3 not available", "Signature FieldName should not be empty"};
    for (int i = 0; i < fields.length; i++) {
      try (InputStream input = new FileInputStream(in); SignFieldUnit unit = new SignFieldUnit(input)) {
        unit.addSignatureField(fields[i]);
        // addSignatureField accepts the bad field; the check happens in saveFile, whose output is
        // discarded.
        IllegalStateException e = assertThrows(IllegalStateException.class,
            () -> unit.saveFile(new ByteArrayOutputStream()));
        assertTrue(e.getMessage().startsWith(messages[i]), e.getMessage());
      }
    }
  }

  private static SignatureField field(String name, int page, float x, float y, float width, float height) {
    SignatureField field = new SignatureField(x, y, width, height);
    field.setFieldName(name);
    field.setPageNo(page);
    return field;
  }

  /**
   * Compares both corners, not width and height, within 0.01 points.
   */
  private static void assertRectangle(PDRectangle rectangle, float x1, float y1, float x2, float y2) {
    assertEquals(x1, rectangle.getLowerLeftX(), 0.01);
    assertEquals(y1, rectangle.getLowerLeftY(), 0.01);
    assertEquals(x2, rectangle.getUpperRightX(), 0.01);
    assertEquals(y2, rectangle.getUpperRightY(), 0.01);
  }
}
