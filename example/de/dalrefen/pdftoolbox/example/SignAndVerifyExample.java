/*
 * Runs three stages on the PDF named by the first argument. It signs the input into a temporary
 * file as PAdES enhanced (form BES), with a visible signature, a reason, a location and a
 * signature timestamp. It then adds a document timestamp to that signed file and writes the result
 * to the second argument. Finally it verifies that output and prints the result as indented XML on
 * standard output. One local timestamp supplier serves both timestamps, and each stage reads only
 * a file the previous stage has already closed.
 */
package de.dalrefen.pdftoolbox.example;

import de.dalrefen.ecard.local.LocalTimeStampSupplier;
import de.dalrefen.ecard.local.PKCS12KeySupplier;
import de.dalrefen.ecardmodel.model.Factory;
import de.dalrefen.ecardmodel.model.PDFOptions;
import de.dalrefen.ecardmodel.model.PDFVisualSignatureOptions;
import de.dalrefen.ecardmodel.model.SignOptionalInputs;
import de.dalrefen.ecardmodel.model.SignatureForm;
import de.dalrefen.pdftoolbox.schema.ecardpades.VerifyResult;
import de.dalrefen.pdftoolbox.sign.SignUnit;
import de.dalrefen.pdftoolbox.sign.TimestampUnit;
import de.dalrefen.pdftoolbox.verify.VerifyUnit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

/**
 * Signs a PDF (PAdES enhanced, visible, with a signature timestamp), adds a document timestamp and
 * prints the verification result as XML. The key and the TSA are the stand-ins of stubs/.
 */
public class SignAndVerifyExample {

  public static void main(String[] args) throws Exception {
    // Exactly two arguments are needed, input and output; any other count prints the usage line
    // and returns without writing anything.
    if (args.length != 2) {
      System.out.println("Usage: SignAndVerifyExample input.pdf output.pdf");
      return;
    }
    PKCS12KeySupplier key = new PKCS12KeySupplier("stubs/keys/signer.p12", "changeit");
    LocalTimeStampSupplier tsa = new LocalTimeStampSupplier("stubs/keys/tsa.p12", "changeit");

    PDFVisualSignatureOptions visual = new PDFVisualSignatureOptions();
    visual.setNoText(false);
    PDFOptions options = Factory.getFactory().createPDFOptions();
    options.setReason("Approval");
    options.setLocation("Berlin");
    options.setVisualSignature(true);
    options.setVisualSignatureOptions(visual);
    SignOptionalInputs inputs = new SignOptionalInputs();
    inputs.setPDFOptions(options);
    inputs.setSignatureForm(SignatureForm.BES);

    // The signed intermediate lives in a temporary file that is removed when the JVM exits
    // normally.
    File signed = File.createTempFile("signed", ".pdf");
    signed.deleteOnExit();
    // Try-with-resources closes the temp file before the timestamp stage opens it, so that stage
    // reads the complete signed bytes.
    try (InputStream in = new FileInputStream(args[0]); OutputStream out = new FileOutputStream(signed)) {
      SignUnit signUnit = new SignUnit(in, inputs);
      signUnit.setCryptoProvider("BC");
      signUnit.setKeySupplier(key);
      signUnit.setCertificateChain(key.getCertificateChain());
      // This supplier timestamps the signature itself; the document timestamp in the next block is
      // a separate step.
      signUnit.setTimestampSupplier(tsa);
      signUnit.saveFile(out);
    }
    try (InputStream in = new FileInputStream(signed); OutputStream out = new FileOutputStream(args[1])) {
      // Takes the signed temp file rather than the original input, so the output builds on the
      // signature from the first stage.
      TimestampUnit timestampUnit = new TimestampUnit(in, tsa);
      timestampUnit.setDigestAlgorithm("SHA-256");
      timestampUnit.saveFile(out);
    }

    // Verification reads the output file only after the block above has closed it.
    VerifyResult result = new VerifyUnit().verify(new File(args[1]));
    // JAXB marshals the whole VerifyResult tree with indented formatting straight to standard
    // output.
    Marshaller marshaller = JAXBContext.newInstance(VerifyResult.class).createMarshaller();
    marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
    marshaller.marshal(result, System.out);
  }
}
