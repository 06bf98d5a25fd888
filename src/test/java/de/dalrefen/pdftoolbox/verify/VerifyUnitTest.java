/*
 * Tests VerifyUnit's verify, revalidate and extractAttachment, along with PDFRevisionScanner and
 * Attachment, against PDFs signed in many different ways. Helpers build the inputs: enhanced signs
 * through the toolbox, and pdfboxSigned signs with PDFBox using a chosen subfilter and a Signer
 * that makes the /Contents bytes. cms and sha1WithRsa make those bytes, attach embeds files, and
 * edited with byteRange patches saved bytes in place. Results are read from the last revision, and
 * message codes are compared as ordered lists.
 */
package de.dalrefen.pdftoolbox.verify;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalrefen.cadestoolbox.signature.AttributeContainer;
import de.dalrefen.ecard.local.LocalTimeStampSupplier;
import de.dalrefen.ecard.local.PKCS12KeySupplier;
import de.dalrefen.ecardmodel.model.Factory;
import de.dalrefen.ecardmodel.model.PDFOptions;
import de.dalrefen.pdftoolbox.TestFiles;
import de.dalrefen.pdftoolbox.schema.ecardpades.AttachmentInfo;
import de.dalrefen.pdftoolbox.schema.ecardpades.ComplianceLevel;
import de.dalrefen.pdftoolbox.schema.ecardpades.Message;
import de.dalrefen.pdftoolbox.schema.ecardpades.MessageCode;
import de.dalrefen.pdftoolbox.schema.ecardpades.PAdESPartType;
import de.dalrefen.pdftoolbox.schema.ecardpades.Result;
import de.dalrefen.pdftoolbox.schema.ecardpades.ResultCode;
import de.dalrefen.pdftoolbox.schema.ecardpades.Revision;
import de.dalrefen.pdftoolbox.schema.ecardpades.Signature;
import de.dalrefen.pdftoolbox.schema.ecardpades.SignatureDictionary;
import de.dalrefen.pdftoolbox.schema.ecardpades.Timestamp;
import de.dalrefen.pdftoolbox.schema.ecardpades.VerifyResult;
import de.dalrefen.pdftoolbox.sign.TimestampUnit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.IntUnaryOperator;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBContext;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSeedValue;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureOptions;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class VerifyUnitTest {

  /**
   * JUnit gives each test method a fresh temporary directory, so the fixed file names used by the
   * helpers cannot collide between tests.
   */
  @TempDir
  File dir;

  /**
   * Turns the bytes covered by the byte range into the /Contents value. It may throw any checked
   * exception, because pdfboxSigned wraps it for PDFBox.
   */
  interface Signer {
    byte[] sign(byte[] signedBytes) throws Exception;
  }

  /**
   * Callers pass null for the field name or the reason when that option is not wanted.
   */
  private static PDFOptions options(String field, String reason) {
    PDFOptions options = Factory.getFactory().createPDFOptions();
    options.setSignatureFieldName(field);
    options.setReason(reason);
    return options;
  }

  /** Signs PAdES enhanced with the stand-in key, with a signature timestamp when tsa is given. */
  private File enhanced(File in, String name, LocalTimeStampSupplier tsa, PDFOptions options) throws Exception {
    return TestFiles.signEnhanced(in, new File(dir, name), options, tsa);
  }

  /** Signs a one-page PDF with PDFBox's own signing, with the given subfilter and /Contents maker. */
  private File pdfboxSigned(String subFilter, int size, Consumer<PDSignature> entries, Signer signer)
      throws Exception {
    // The output file is named after the subfilter, so two calls with the same subfilter inside
    // one test write to the same file.
    File out = new File(dir, subFilter + ".pdf");
    try (PDDocument doc = PDDocument.load(TestFiles.pdf(dir, "plain.pdf", 1));
        OutputStream os = new FileOutputStream(out)) {
      // Filter, subfilter and sign date are set before the consumer runs, so a test can add
      // entries such as Cert or Zertifikat and can also override these values.
      PDSignature signature = new PDSignature();
      signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
      signature.setSubFilter(COSName.getPDFName(subFilter));
      signature.setSignDate(Calendar.getInstance());
      entries.accept(signature);
      SignatureOptions options = new SignatureOptions();
      // PDFBox only takes a size above 0, so tests pass 0 to keep the default reservation. They
      // pass 256 or 260 for the short raw RSA values.
      options.setPreferredSignatureSize(size);
      // Reads every covered byte, which is everything outside /Contents, and hands the bytes to
      // the Signer. Checked exceptions are wrapped because PDFBox's signing callback may only
      // throw IOException.
      doc.addSignature(signature, content -> {
        try {
          return signer.sign(content.readAllBytes());
        } catch (Exception e) {
          throw new IOException(e);
        }
      }, options);
      // Saving incrementally appends the signature after the unchanged original bytes, so the
      // result has two revisions.
      doc.saveIncremental(os);
    }
    return out;
  }

  private static byte[] cms(byte[] content, String algorithm, AttributeContainer attributes) throws Exception {
    PKCS12KeySupplier key = TestFiles.signer();
    JcaSignerInfoGeneratorBuilder builder =
        new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build());
    // With an AttributeContainer, its signed attributes (such as a signing-certificate entry) go
    // into the signer info. Without one, the default signed attributes of the generator are used.
    if (attributes != null) {
      builder.setSignedAttributeGenerator(attributes.getSignedAttributes());
    }
    X509Certificate cert = (X509Certificate) key.getCertificate();
    CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
    generator.addSignerInfoGenerator(
        builder.build(new JcaContentSignerBuilder(algorithm).build(key.getPrivateKey()), cert));
    generator.addCertificate(new JcaX509CertificateHolder(cert));
    // Without attributes the content is encapsulated (the second argument is true), so a digest
    // passed in as content travels inside the CMS, as adbe.pkcs7.sha1 needs. With attributes the
    // CMS is detached and holds only the signature over the covered bytes. The signer certificate
    // is always added.
    return generator.generate(new CMSProcessableByteArray(content), attributes == null).getEncoded();
  }

  /**
   * Produces a bare PKCS#1 signature value with SHA1withRSA and the signer's key, with no CMS
   * structure around it.
   */
  private static byte[] sha1WithRsa(byte[] content) throws Exception {
    java.security.Signature rsa = java.security.Signature.getInstance("SHA1withRSA");
    rsa.initSign(TestFiles.signer().getPrivateKey());
    rsa.update(content);
    return rsa.sign();
  }

  /**
   * Embeds each file through Attachment.addAttachment and saves a full rewrite rather than an
   * incremental update.
   */
  private File attach(File pdf, String name, File... files) throws Exception {
    File out = new File(dir, name);
    try (PDDocument doc = PDDocument.load(pdf)) {
      for (File file : files) {
        Attachment.addAttachment(doc, file);
      }
      doc.save(out);
    }
    return out;
  }

  /** Writes a copy of the PDF edited as ISO-8859-1 text; the edits here keep every length. */
  private File edited(File pdf, String name, UnaryOperator<String> edit) throws IOException {
    // ISO-8859-1 maps each byte to exactly one char and back, so untouched bytes survive the round
    // trip and string offsets equal file offsets.
    String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
    File out = new File(dir, name);
    Files.write(out.toPath(), edit.apply(text).getBytes(StandardCharsets.ISO_8859_1));
    return out;
  }

  /**
   * Replaces one of the four /ByteRange numbers and pads the new text with spaces to the full
   * matched length, trailing spaces included, so no later offset in the file moves. For example,
   * [0 840 19274 1234] with index 2 set to 0 becomes [0 840 0 1234] followed by four extra spaces.
   */
  private static String byteRange(String pdf, int index, IntUnaryOperator change) {
    Matcher m = Pattern.compile("/ByteRange \\[(\\d+) (\\d+) (\\d+) (\\d+)\\] *").matcher(pdf);
    // Only the first /ByteRange in the file is changed, and the test fails at once if there is
    // none.
    assertTrue(m.find());
    int[] range = new int[4];
    for (int i = 0; i < 4; i++) {
      range[i] = Integer.parseInt(m.group(i + 1));
    }
    range[index] = change.applyAsInt(range[index]);
    String text = "/ByteRange [" + range[0] + " " + range[1] + " " + range[2] + " " + range[3] + "]";
    return pdf.substring(0, m.start()) + String.format("%-" + m.group().length() + "s", text) + pdf.substring(m.end());
  }

  /**
   * Certificate of the timestamp authority key. It is the expected timestamp signer, and it is
   * also used as a certificate that does not belong to the document signer.
   */
  private static Certificate tsaCertificate() throws Exception {
    return new PKCS12KeySupplier("stubs/keys/tsa.p12", "changeit").getCertificate();
  }

  /**
   * Revisions come in file order, so the last one holds the newest signature.
   */
  private static Revision lastRevision(VerifyResult result) {
    return result.getRevision().get(result.getRevision().size() - 1);
  }

  private static Signature lastSignature(VerifyResult result) {
    return lastRevision(result).getSignature();
  }

  /**
   * Keeps the order and any duplicates of the messages, so comparing with List.of checks exactly
   * which codes appear and in what order.
   */
  private static List<MessageCode> codes(Result result) {
    return result.getMessage().stream().map(Message::getMessageCode).collect(Collectors.toList());
  }

  @Test
  void verifiesEnhancedSignatureWithTimestampAndWritesXml() throws Exception {
    File in = TestFiles.pdf(dir, "in.pdf", 1);
    // Signed through the toolbox with a signature timestamp and the reason Approval, without
    // naming a field.
    File signed = enhanced(in, "signed.pdf", TestFiles.tsa(), options(null, "Approval"));

    VerifyResult result = new VerifyUnit().verify(signed);

    List<Revision> revisions = result.getRevision();
    assertEquals(2, revisions.size());
    // Revision 0 is the unsigned original and has no signature. Revision 1 ends at the end of the
    // signed file.
    assertNull(revisions.get(0).getSignature());
    Revision revision = revisions.get(1);
    assertEquals(signed.length(), revision.getRevisionLength());
    assertEquals(ResultCode.OK, revision.getResult().getResultCode());
    Signature signature = revision.getSignature();
    // The message codes are put into the failure text, so an unexpected warning shows what it was.
    assertEquals(ResultCode.OK, signature.getResult().getResultCode(), codes(signature.getResult()).toString());
    assertEquals(PAdESPartType.ENHANCED, signature.getPAdESPart());
    // The signature timestamp raises the compliance level to T.
    assertEquals(ComplianceLevel.T, signature.getComplianceLevel());
    assertTrue(signature.isMathCheckValid());
    assertEquals("2.16.840.1.101.3.4.2.1", signature.getDigestAlgorithmOID());
    assertEquals("1.2.840.113549.1.1.11", signature.getEncryptAlgorithmOID());
    assertEquals("1.2.840.113549.1.1.11", signature.getSignatureAlgorithmIdentifierOID());
    assertNotNull(signature.getSigningTime());
    assertArrayEquals(TestFiles.signer().getCertificate().getEncoded(), signature.getSignerCertificate().getValue());
    // The ESSCertID attribute must match the embedded signer certificate, and the OID of its hash
    // algorithm is reported as well.
    assertTrue(signature.getSignerCertificate().isESSCertIDValid());
    assertEquals("2.16.840.1.101.3.4.2.1", signature.getSignerCertificate().getESSCertIDHash());
    Timestamp timestamp = signature.getSignatureTimestamp();
    assertTrue(timestamp.isMathCheckValid());
    assertArrayEquals(tsaCertificate().getEncoded(), timestamp.getSignerCertificate().getValue());
    Map<String, String> entries = signature.getSignatureDictionary().getEntry().stream()
        .collect(Collectors.toMap(SignatureDictionary.Entry::getKey, SignatureDictionary.Entry::getValue));
    assertEquals("ETSI.CAdES.detached", entries.get("SubFilter"));
    assertEquals("Approval", entries.get("Reason"));
    // The byte range is reported as four numbers separated by spaces. The first range starts at 0,
    // and the second range plus its length reaches the file's end. The dictionary entry shows the
    // same numbers in the form [a,b,c,d].
    int[] range = Arrays.stream(signature.getByteRange().trim().split(" ")).mapToInt(Integer::parseInt).toArray();
    assertEquals(0, range[0]);
    assertEquals(signed.length(), range[2] + range[3]);
    assertEquals("[" + signature.getByteRange().trim().replace(' ', ',') + "]", entries.get("ByteRange"));

    StringWriter xml = new StringWriter();
    // Marshalling with JAXB checks the element and attribute names that the result objects map to
    // in XML.
    JAXBContext.newInstance(VerifyResult.class).createMarshaller().marshal(result, xml);
    assertTrue(xml.toString().contains("<PAdES_Part>Enhanced</PAdES_Part>"), xml.toString());
    assertTrue(xml.toString().contains("<ComplianceLevel>T</ComplianceLevel>"));
    assertTrue(xml.toString().contains("<MathCheckValid>true</MathCheckValid>"));
    assertTrue(xml.toString().contains("ESSCertIDValid=\"true\""));
  }

  @Test
  void verifiesAdbePkcs7Sha1WithDocumentHashInCms() throws Exception {
    // adbe.pkcs7.sha1 with an encapsulated CMS whose content is the SHA-1 digest of the covered
    // bytes. The verifier classes it as BASIC and checks the math against that digest.
    File signed = pdfboxSigned("adbe.pkcs7.sha1", 0, sig -> { },
        bytes -> cms(MessageDigest.getInstance("SHA-1").digest(bytes), "SHA1withRSA", null));

    Signature signature = lastSignature(new VerifyUnit().verify(signed));
    assertEquals(PAdESPartType.BASIC, signature.getPAdESPart());
    assertTrue(signature.isMathCheckValid());
    assertEquals("1.3.14.3.2.26", signature.getDigestAlgorithmOID());
  }

  @Test
  void verifiesAdbePkcs7Sha1WithZertifikatEntryAndBarePkcs1() throws Exception {
    byte[] cert = TestFiles.signer().getCertificate().getEncoded();
    // /Contents holds only the PKCS#1 value, and the certificate is given as hex in a Zertifikat
    // entry. The verifier classes this as NON_PADES, still checks the math, and takes the signer
    // certificate from that entry.
    File signed = pdfboxSigned("adbe.pkcs7.sha1", 256,
        sig -> sig.getCOSObject().setString("Zertifikat", Hex.toHexString(cert)), VerifyUnitTest::sha1WithRsa);

    Signature signature = lastSignature(new VerifyUnit().verify(signed));
    assertEquals(PAdESPartType.NON_PADES, signature.getPAdESPart());
    assertTrue(signature.isMathCheckValid());
    assertArrayEquals(cert, signature.getSignerCertificate().getValue());
  }

  @Test
  void verifiesAdbeX509RsaSha1WithCertEntry() throws Exception {
    byte[] cert = TestFiles.signer().getCertificate().getEncoded();
    // adbe.x509.rsa_sha1 keeps the certificate as a string in Cert and wraps the raw RSA value in
    // a DER octet string. Reserving 260 bytes leaves room for the octet string header.
    File signed = pdfboxSigned("adbe.x509.rsa_sha1", 260,
        sig -> sig.getCOSObject().setItem(COSName.getPDFName("Cert"), new COSString(cert)),
        bytes -> new DEROctetString(sha1WithRsa(bytes)).getEncoded());

    Signature signature = lastSignature(new VerifyUnit().verify(signed));
    assertEquals(PAdESPartType.NON_PADES, signature.getPAdESPart());
    assertTrue(signature.isMathCheckValid());
    assertEquals("1.3.14.3.2.26", signature.getDigestAlgorithmOID());
  }

  @Test
  void revalidatesTheLastSignatureAgainstTheGivenCertificate() throws Exception {
    // The first signature has no timestamp and the second one has. Each goes into its own named
    // field, so the two signatures can be told apart.
    File first = enhanced(TestFiles.pdf(dir, "in.pdf", 1), "first.pdf", null, options("First", null));
    File second = enhanced(first, "second.pdf", TestFiles.tsa(), options("Second", null));

    VerifyResult result = new VerifyUnit().revalidate(TestFiles.signer().getCertificate(), second);
    // revalidate returns a single revision for the last signature only. That signature is valid
    // against the signer's certificate but not against the TSA certificate.
    assertEquals(1, result.getRevision().size());
    Signature signature = lastSignature(result);
    assertEquals("Second", signature.getSignatureName());
    assertTrue(signature.isMathCheckValid());
    assertEquals(ComplianceLevel.T, signature.getComplianceLevel());
    assertFalse(lastSignature(new VerifyUnit().revalidate(tsaCertificate(), second)).isMathCheckValid());
  }

  @Test
  void revalidateWithoutSignatureReportsNoSignatureFound() throws Exception {
    File plain = TestFiles.pdf(dir, "in.pdf", 1);

    // A PDF without any signature still gives one revision, whose result is ERROR with exactly one
    // code, NO_SIGNATURE_FOUND.
    Result result = new VerifyUnit().revalidate(TestFiles.signer().getCertificate(), plain)
        .getRevision().get(0).getResult();
    assertEquals(ResultCode.ERROR, result.getResultCode());
    assertEquals(List.of(MessageCode.NO_SIGNATURE_FOUND), codes(result));
  }

  @Test
  void listsAndExtractsAttachments() throws Exception {
    File notes = Files.write(dir.toPath().resolve("notes.txt"), "notes".getBytes(StandardCharsets.UTF_8)).toFile();
    File data = Files.write(dir.toPath().resolve("data.csv"), "1;2\n".getBytes(StandardCharsets.UTF_8)).toFile();
    File pdf = attach(TestFiles.pdf(dir, "in.pdf", 1), "attached.pdf", notes, data);

    try (PDDocument doc = PDDocument.load(pdf)) {
      assertEquals(List.of("data.csv", "notes.txt"), Attachment.listAttachments(doc).stream()
          .map(AttachmentInfo::getFilename).sorted().collect(Collectors.toList()));
    }
    // VerifyUnit reports both attachments on the last revision.
    assertEquals(2, lastRevision(new VerifyUnit().verify(pdf)).getAttachmentInfo().size());
    File target = new File(dir, "out.csv");
    assertTrue(new VerifyUnit().extractAttachment(pdf, "data.csv", target));
    assertArrayEquals(Files.readAllBytes(data.toPath()), Files.readAllBytes(target.toPath()));

    // A file specification without an embedded file stream is listed but cannot be extracted.
    File noFile = new File(dir, "no-file.pdf");
    try (PDDocument doc = PDDocument.load(pdf)) {
      PDEmbeddedFilesNameTreeNode tree = doc.getDocumentCatalog().getNames().getEmbeddedFiles();
      ((PDComplexFileSpecification) tree.getNames().get("notes.txt")).getCOSObject().removeItem(COSName.EF);
      doc.save(noFile);
    }
    assertEquals(2, lastRevision(new VerifyUnit().verify(noFile)).getAttachmentInfo().size());
    assertFalse(new VerifyUnit().extractAttachment(noFile, "notes.txt", new File(dir, "out.txt")));
  }

  @Test
  void scansRevisionsFromFileStreamAndAttachedPdf() throws Exception {
    File signed = TestFiles.sign(TestFiles.pdf(dir, "in.pdf", 1), new File(dir, "signed.pdf"), PAdESPartType.BASIC);

    // The File and InputStream overloads must give the same two revisions: the unsigned original,
    // and a detached signature that ends at the end of the file.
    List<RevisionResult> fromFile = PDFRevisionScanner.getRevisions(signed, "id").getRevisions();
    List<RevisionResult> fromStream = PDFRevisionScanner.getRevisions(new FileInputStream(signed), "id").getRevisions();
    for (List<RevisionResult> revisions : List.of(fromFile, fromStream)) {
      assertEquals(2, revisions.size());
      assertNull(revisions.get(0).getPdSignature());
      assertEquals("adbe.pkcs7.detached", revisions.get(1).getPdSignature().getSubFilter());
      assertEquals(signed.length(), revisions.get(1).getRevisionLength());
    }

    // A signed PDF attached to another PDF is scanned too. Its revisions are nested under the
    // container's last revision, with the attachment's file name as the document ID.
    File container = attach(TestFiles.pdf(dir, "container.pdf", 1), "with-pdf.pdf", signed);
    List<RevisionResult> revisions = PDFRevisionScanner.getRevisions(container, "container").getRevisions();
    RevisionScannerResult embedded = revisions.get(revisions.size() - 1).getEmbeddedRevisions().get(0);
    assertEquals("signed.pdf", embedded.getDocument().getId());
    assertEquals(2, embedded.getRevisions().size());
    assertEquals("adbe.pkcs7.detached", embedded.getRevisions().get(1).getPdSignature().getSubFilter());
  }

  @Test
  void complianceLevelIsTWithSignatureOrLaterDocumentTimestamp() throws Exception {
    // An attached PDF gives the revision embedded revisions, which have no CMS of their own.
    File in = attach(TestFiles.pdf(dir, "in.pdf", 1), "with-pdf.pdf", TestFiles.pdf(dir, "inner.pdf", 1));
    // Signed without a timestamp. dts then adds a document timestamp after this signature, and the
    // file is read back three ways below.
    File b = enhanced(in, "b.pdf", null, null);
    File dts = new File(dir, "dts.pdf");
    try (InputStream input = new FileInputStream(b); OutputStream output = new FileOutputStream(dts)) {
      TimestampUnit unit = new TimestampUnit(input, TestFiles.tsa());
      unit.setDigestAlgorithm("SHA-256");
      unit.saveFile(output);
    }

    Signature basic = lastSignature(new VerifyUnit().verify(b));
    Signature timestamped = lastSignature(new VerifyUnit().verify(enhanced(in, "t.pdf", TestFiles.tsa(), null)));
    List<Revision> revisions = new VerifyUnit().verify(dts).getRevision();
    assertEquals(ComplianceLevel.B, basic.getComplianceLevel());
    assertEquals(ComplianceLevel.T, timestamped.getComplianceLevel());
    // Index size() - 2 is the signature revision just before the document timestamp. The later
    // document timestamp raises it to T, just as a signature timestamp does.
    assertEquals(ComplianceLevel.T, revisions.get(revisions.size() - 2).getSignature().getComplianceLevel());
  }

  @Test
  void cmsWithoutCertificatesIsCheckedAgainstTheGivenCertificate() throws Exception {
    AttributeContainer attributes = new AttributeContainer();
    attributes.setSigningCertificate(TestFiles.signer().getCertificate());
    // All certificates are removed from the CMS, so verify on its own reports only
    // NO_SIGNER_CERTIFICATE. revalidate supplies the certificate, and the signature then classes
    // as ENHANCED and passes the math check.
    File signed = pdfboxSigned("ETSI.CAdES.detached", 0, sig -> { }, bytes -> CMSSignedData.replaceCertificatesAndCRLs(
        new CMSSignedData(cms(bytes, "SHA256withRSA", attributes)), null, null, null).getEncoded());

    assertEquals(List.of(MessageCode.NO_SIGNER_CERTIFICATE), codes(lastSignature(new VerifyUnit().verify(signed)).getResult()));
    Signature signature = lastSignature(new VerifyUnit().revalidate(TestFiles.signer().getCertificate(), signed));
    assertEquals(PAdESPartType.ENHANCED, signature.getPAdESPart());
    assertTrue(signature.isMathCheckValid());
  }

  @Test
  void essCertIdNamingAnotherCertificateIsInvalid() throws Exception {
    AttributeContainer attributes = new AttributeContainer();
    // The signing-certificate attribute names the TSA certificate, but the signer's key makes the
    // signature. The math check passes while the ESSCertID check fails.
    attributes.setSigningCertificate(tsaCertificate());
    File signed = pdfboxSigned("ETSI.CAdES.detached", 0, sig -> { },
        bytes -> cms(bytes, "SHA256withRSA", attributes));

    Signature signature = lastSignature(new VerifyUnit().verify(signed));
    assertTrue(signature.isMathCheckValid());
    assertFalse(signature.getSignerCertificate().isESSCertIDValid());
  }

  @Test
  void tamperedByteFailsMathCheck() throws Exception {
    File signed = enhanced(TestFiles.pdf(dir, "in.pdf", 1), "signed.pdf", null, null);
    // Hex digits in /Contents never include a dot, so the first 841.8898 lies in the covered
    // bytes. Changing one digit keeps the length, and only the digest stops matching.
    File tampered = edited(signed, "tampered.pdf", pdf -> pdf.replaceFirst("841\\.8898", "841.8899"));

    assertTrue(lastSignature(new VerifyUnit().verify(signed)).isMathCheckValid());
    assertFalse(lastSignature(new VerifyUnit().verify(tampered)).isMathCheckValid());
  }

  /**
   * Each row gives the subfilter, reason, filter and digest that the field's seed value requires,
   * then the expected SEED_VALUE codes in the order they are reported. The toolbox signs with
   * ETSI.CAdES.detached, reason Approval and SHA256, so the second row expects no codes and the
   * first row differs in all four.
   */
  @ParameterizedTest
  @CsvSource({
      "adbe.pkcs7.detached, Other, Adobe.PPKMS, SHA512, "
          + "SEED_VALUE_SUBFILTER_DIFFER SEED_VALUE_REASON_DIFFER SEED_VALUE_FILTER_DIFFER SEED_VALUE_DIGEST_ALGORITHM_DIFFER",
      "ETSI.CAdES.detached, Approval, Adobe.PPKLite, SHA256, ''"})
  void seedValueOfTheFieldIsChecked(String subFilter, String reason, String filter, String digest, String expected)
      throws Exception {
    PDSeedValue seed = new PDSeedValue();
    seed.setSubFilter(List.of(COSName.getPDFName(subFilter)));
    seed.setReasons(List.of(reason));
    seed.setFilter(COSName.getPDFName(filter));
    seed.setDigestMethod(List.of(COSName.getPDFName(digest)));
    File field = new File(dir, "field.pdf");
    try (PDDocument doc = PDDocument.load(TestFiles.pdf(dir, "in.pdf", 1))) {
      PDAcroForm form = new PDAcroForm(doc);
      doc.getDocumentCatalog().setAcroForm(form);
      PDSignatureField sigField = new PDSignatureField(form);
      sigField.setPartialName("Sig");
      sigField.setSeedValue(seed);
      // A new PDSignatureField already has one widget, which is given a rectangle and added to
      // page 1 as an annotation.
      PDAnnotationWidget widget = sigField.getWidgets().get(0);
      widget.setRectangle(new PDRectangle(100, 100, 200, 50));
      widget.setPage(doc.getPage(0));
      doc.getPage(0).getAnnotations().add(widget);
      form.getFields().add(sigField);
      doc.save(field);
    }
    File signed = enhanced(field, "signed.pdf", null, options("Sig", "Approval"));

    Signature signature = lastSignature(new VerifyUnit().verify(signed));
    assertEquals("Sig", signature.getSignatureName());
    assertEquals(expected, codes(signature.getResult()).stream().map(MessageCode::name)
        .filter(code -> code.startsWith("SEED_VALUE")).collect(Collectors.joining(" ")));
  }

  @Test
  void byteRangeNotCoveringTheFileOrWithoutGapIsReported() throws Exception {
    File signed = enhanced(TestFiles.pdf(dir, "in.pdf", 1), "signed.pdf", null, null);
    // shorter ends the second range 100 bytes before the end of the file. noGap moves the start of
    // the second range to 0, so the two ranges no longer leave a gap for /Contents.
    File shorter = edited(signed, "shorter.pdf", pdf -> byteRange(pdf, 3, length -> length - 100));
    File noGap = edited(signed, "nogap.pdf", pdf -> byteRange(pdf, 2, offset -> 0));

    assertTrue(codes(lastSignature(new VerifyUnit().verify(shorter)).getResult())
        .contains(MessageCode.BYTE_RANGE_DONT_MATCH_DOCUMENT_SIZE));
    Signature signature = lastSignature(new VerifyUnit().verify(noGap));
    assertEquals(PAdESPartType.NON_PADES, signature.getPAdESPart());
    // A range with no gap is classed as NON_PADES with exactly one code,
    // BYTE_RANGE_GAP_LONGER_THAN_SIGNATURE.
    assertEquals(List.of(MessageCode.BYTE_RANGE_GAP_LONGER_THAN_SIGNATURE), codes(signature.getResult()));
  }

  @Test
  void unknownSubFilterIsReported() throws Exception {
    // An unrecognised subfilter is classed as NON_PADES with only UNKNOWN_SUBFILTER, whatever
    // bytes /Contents holds.
    File signed = pdfboxSigned("x.unknown", 0, sig -> { }, bytes -> new byte[] {1, 2, 3});

    Signature signature = lastSignature(new VerifyUnit().verify(signed));
    assertEquals(PAdESPartType.NON_PADES, signature.getPAdESPart());
    assertEquals(List.of(MessageCode.UNKNOWN_SUBFILTER), codes(signature.getResult()));

    // A field whose seed value names digest methods, signed with that unknown subfilter: no digest
    // algorithm is known, so none is compared.
    File seeded = new File(dir, "seeded.pdf");
    try (PDDocument doc = PDDocument.load(TestFiles.pdf(dir, "plain.pdf", 1));
        OutputStream os = new FileOutputStream(seeded)) {
      PDSignature sig = new PDSignature();
      sig.setSubFilter(COSName.getPDFName("x.unknown"));
      // addSignature without options creates the signature field, which is why the signature field
      // at index 0 exists for the seed value set after it.
      doc.addSignature(sig, content -> new byte[] {1, 2, 3});
      PDSeedValue seed = new PDSeedValue();
      seed.setDigestMethod(List.of(COSName.getPDFName("SHA256")));
      doc.getSignatureFields().get(0).setSeedValue(seed);
      doc.saveIncremental(os);
    }
    assertFalse(codes(lastSignature(new VerifyUnit().verify(seeded)).getResult())
        .contains(MessageCode.SEED_VALUE_DIGEST_ALGORITHM_DIFFER));
  }

  @Test
  void encryptedOrNonPdfInputGivesNoSignature() throws Exception {
    File encrypted = new File(dir, "encrypted.pdf");
    try (PDDocument doc = PDDocument.load(TestFiles.pdf(dir, "in.pdf", 1))) {
      doc.protect(new StandardProtectionPolicy("owner", "user", new AccessPermission()));
      doc.save(encrypted);
    }
    // The text contains %%EOF but has no PDF header.
    File text = Files.write(dir.toPath().resolve("text.pdf"), "no PDF %%EOF".getBytes(StandardCharsets.UTF_8)).toFile();

    Revision revision = lastRevision(new VerifyUnit().verify(encrypted));
    assertEquals(ResultCode.ERROR, revision.getResult().getResultCode());
    // Encrypted input yields ERROR with only DOCUMENT_ENCRYPTED, and no signature is read.
    assertEquals(List.of(MessageCode.DOCUMENT_ENCRYPTED), codes(revision.getResult()));
    assertNull(revision.getSignature());
    // allMatch is also true when there are no revisions, so this only requires that no revision
    // carries a signature.
    assertTrue(new VerifyUnit().verify(text).getRevision().stream().allMatch(r -> r.getSignature() == null));
  }
}
