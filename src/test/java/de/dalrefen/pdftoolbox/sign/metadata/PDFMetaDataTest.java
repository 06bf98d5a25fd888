/*
 * Tests PDFMetaData both as a command-line tool and as an object opened on a PDDocument or a File.
 * The run helper captures what main prints by swapping System.out. The other tests read the page
 * list, the signature fields of each page and a rendered page image. Output is compared after line
 * endings are normalised, so the expected strings use only \n.
 */
package de.dalrefen.pdftoolbox.sign.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalrefen.pdftoolbox.TestFiles;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PDFMetaDataTest {

  @TempDir
  File dir;

  /**
   * Sends System.out to a UTF-8 buffer while main runs and restores the old stream in finally, so
   * a throwing main cannot leave later output trapped in the buffer. CRLF is turned into LF so the
   * same expected text works on every platform.
   */
  private static String run(String... args) throws Exception {
    PrintStream old = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
    try {
      PDFMetaData.main(args);
    } finally {
      System.setOut(old);
    }
    return bytes.toString(StandardCharsets.UTF_8).replace("\r\n", "\n");
  }

  @Test
  void printsPagesBoxesAndFields() throws Exception {
    File file = TestFiles.pdfWithFields(dir);

    String out = run(file.getPath());

    // The file has two pages, and the count taken from the document must match the length of
    // PDFMetaData's page list.
    assertTrue(out.startsWith("Filename: " + file.getPath() + "\nPage numbers (doc): 2\nPage numbers (list): 2\n"), out);
    // Both boxes are printed as x, y, width and height, and here both cover the whole page.
    String box = "(0.0, 0.0, 595.27563, 841.8898)\n";
    String size = "\t\tSize (x, y, width, heigth): (50.0, 100.0, 200.0, 50.0)\n";
    assertTrue(out.contains("\tMediaBox (x, y, width, heigth): " + box + "\tCropBox (x, y, width, heigth): " + box
        + "\tSignatureField numbers on Page 1 (list): 1\n\t\tEmpty\n" + size + "\t\tUsable for sign?: true\n"), out);
    // Page 2 holds the already signed field. The output ends with that field marked as not usable
    // for signing.
    assertTrue(out.contains("\tSignatureField numbers on Page 2 (list): 1\n\t\tSigned\n"), out);
    assertTrue(out.endsWith("\t\tUsable for sign?: false\n"), out);
  }

  @Test
  void listsFieldWithTwoWidgetsOnOnePageOnce() throws Exception {
    // Builds one field with two widgets on the same page, at x 50 and at x 300 (50 + 250 × 1). The
    // page must still list the field only once.
    PDDocument document = new PDDocument();
    PDPage page = new PDPage();
    document.addPage(page);
    PDAcroForm form = new PDAcroForm(document);
    document.getDocumentCatalog().setAcroForm(form);
    PDSignatureField field = new PDSignatureField(form);
    field.setPartialName("Twice");
    List<PDAnnotationWidget> widgets = new ArrayList<>();
    for (int i = 0; i < 2; i++) {
      PDAnnotationWidget widget = new PDAnnotationWidget();
      widget.setRectangle(new PDRectangle(50 + 250 * i, 100, 200, 50));
      widget.setParent(field);
      widget.setPage(page);
      page.getAnnotations().add(widget);
      widgets.add(widget);
    }
    field.setWidgets(widgets);
    form.getFields().add(field);

    try (PDFMetaData metaData = new PDFMetaData(document)) {
      List<SignatureField> fields = metaData.getPages().get(0).getSignatureFields();
      assertEquals(1, fields.size());
      assertEquals("Twice", fields.get(0).getFieldName());
    }
  }

  @Test
  void printsUsageWithoutArguments() throws Exception {
    // With no arguments, main prints nothing but the usage line.
    assertEquals("Usage: PDFMetaData filename.pdf\n", run());
  }

  @Test
  void rendersPageAsImage() throws Exception {
    try (PDFMetaData metaData = new PDFMetaData(TestFiles.pdf(dir, "in.pdf", 2))) {
      // Index 1 is the second page. At scale 0.5 a page of 595.27563 by 841.8898 points gives
      // 297.6 by 420.9, and the expected 297 by 420 pixels show that the size is cut down to whole
      // pixels.
      BufferedImage image = metaData.getPages().get(1).generatePage(null, 0.5f);
      assertEquals(297, image.getWidth());
      assertEquals(420, image.getHeight());
      assertEquals(BufferedImage.TYPE_INT_ARGB, image.getType());
    }
  }
}
