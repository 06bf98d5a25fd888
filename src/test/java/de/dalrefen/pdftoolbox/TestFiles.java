package de.dalrefen.pdftoolbox;

import de.dalrefen.ecard.ECardTimeStampSupplier;
import de.dalrefen.ecard.local.LocalTimeStampSupplier;
import de.dalrefen.ecard.local.PKCS12KeySupplier;
import de.dalrefen.ecardmodel.impl.PDFOptionsImp;
import de.dalrefen.ecardmodel.model.PDFOptions;
import de.dalrefen.ecardmodel.model.SignOptionalInputs;
import de.dalrefen.ecardmodel.model.SignatureForm;
import de.dalrefen.pdftoolbox.schema.ecardpades.PAdESPartType;
import de.dalrefen.pdftoolbox.sign.SignFieldUnit;
import de.dalrefen.pdftoolbox.sign.SignUnit;
import de.dalrefen.pdftoolbox.sign.metadata.SignatureField;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

/**
 * PDFs made with PDFBox, and the key and TSA of the stand-ins in stubs/keys.
 */
public final class TestFiles {

  private TestFiles() {
  }

  public static PKCS12KeySupplier signer() throws Exception {
    return new PKCS12KeySupplier("stubs/keys/signer.p12", "changeit");
  }

  public static LocalTimeStampSupplier tsa() throws Exception {
    return new LocalTimeStampSupplier("stubs/keys/tsa.p12", "changeit");
  }

  /**
   * An A4 PDF with the given number of pages, each with a line of text.
   */
  public static File pdf(File dir, String name, int pages) throws Exception {
    File file = new File(dir, name);
    try (PDDocument document = new PDDocument()) {
      for (int i = 1; i <= pages; i++) {
        PDPage page = new PDPage(PDRectangle.A4);
        document.addPage(page);
        try (PDPageContentStream content = new PDPageContentStream(document, page)) {
          content.beginText();
          content.setFont(PDType1Font.HELVETICA, 12);
          content.newLineAtOffset(72, 750);
          content.showText("Page " + i);
          content.endText();
        }
      }
      document.save(file);
    }
    return file;
  }

  /**
   * Signs in with the stand-in key at the given PAdES part and writes the result to out.
   */
  public static File sign(File in, File out, PAdESPartType part) throws Exception {
    try (InputStream input = new FileInputStream(in); OutputStream output = new FileOutputStream(out)) {
      SignUnit unit = new SignUnit(input);
      unit.setPAdESPartType(part);
      saveSigned(unit, output);
    }
    return out;
  }

  /**
   * Signs PAdES enhanced (form BES) with the stand-in key, with a signature timestamp when tsa is
   * given.
   */
  public static File signEnhanced(File in, File out, PDFOptions options, ECardTimeStampSupplier tsa)
      throws Exception {
    SignOptionalInputs inputs = new SignOptionalInputs();
    inputs.setSignatureForm(SignatureForm.BES);
    inputs.setPDFOptions(options);
    try (InputStream input = new FileInputStream(in); OutputStream output = new FileOutputStream(out)) {
      SignUnit unit = new SignUnit(input, inputs);
      unit.setTimestampSupplier(tsa);
      saveSigned(unit, output);
    }
    return out;
  }

  private static void saveSigned(SignUnit unit, OutputStream output) throws Exception {
    PKCS12KeySupplier key = signer();
    unit.setCryptoProvider("BC");
    unit.setKeySupplier(key);
    unit.setCertificateChain(key.getCertificateChain());
    unit.saveFile(output);
  }

  /**
   * A 2-page PDF with the empty signature field "Empty" on page 1 and the field "Signed" on page 2,
   * signed (PAdES basic, invisible) by name in a second revision. Both are made at x 50, y 100,
   * 200 x 50; the invisible signature then zeroes the rectangle of "Signed".
   */
  public static File pdfWithFields(File dir) throws Exception {
    File in = new File(dir, "fields.pdf");
    try (InputStream input = new FileInputStream(pdf(dir, "plain.pdf", 2));
         OutputStream output = new FileOutputStream(in)) {
      SignFieldUnit unit = new SignFieldUnit(input);
      String[] names = {"Empty", "Signed"};
      for (int i = 0; i < names.length; i++) {
        SignatureField field = new SignatureField(50, 100, 200, 50);
        field.setFieldName(names[i]);
        field.setPageNo(i + 1);
        unit.addSignatureField(field);
      }
      unit.saveFile(output);
    }
    File out = new File(dir, "fields-signed.pdf");
    try (InputStream input = new FileInputStream(in); OutputStream output = new FileOutputStream(out)) {
      SignUnit unit = new SignUnit(input);
      PDFOptionsImp options = new PDFOptionsImp();
      options.setSignatureFieldName("Signed");
      unit.setPdfOptions(options);
      unit.setPAdESPartType(PAdESPartType.BASIC);
      saveSigned(unit, output);
    }
    return out;
  }
}
