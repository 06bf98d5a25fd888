/*
 * Tests SignUnit end to end. Each test builds a PDF with TestFiles or PDFBox, signs it, then
 * checks the result by reloading it with PDFBox or by running VerifyUnit over its revisions. The
 * tests cover basic and enhanced signatures with and without a signature timestamp, the placement
 * and content of visible signatures, and signing into an existing field or a new one. They also
 * cover tagged-PDF structure updates, font size limits, and the input and setup errors that stop
 * signing. The private helper sign always signs with form BES through TestFiles.signEnhanced and
 * writes beside the input under an "s-" prefix.
 */
package de.dalrefen.pdftoolbox.sign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalrefen.ecard.ECardTimeStampSupplier;
import de.dalrefen.ecard.local.PKCS12KeySupplier;
import de.dalrefen.ecardmodel.model.Factory;
import de.dalrefen.ecardmodel.model.PDFOptions;
import de.dalrefen.ecardmodel.model.PDFVisualSignatureOptions;
import de.dalrefen.pdftoolbox.TestFiles;
import de.dalrefen.pdftoolbox.schema.ecardpades.ComplianceLevel;
import de.dalrefen.pdftoolbox.schema.ecardpades.MessageCode;
import de.dalrefen.pdftoolbox.schema.ecardpades.PAdESPartType;
import de.dalrefen.pdftoolbox.schema.ecardpades.Revision;
import de.dalrefen.pdftoolbox.schema.ecardpades.Signature;
import de.dalrefen.pdftoolbox.schema.ecardpades.VerifyResult;
import de.dalrefen.pdftoolbox.sign.metadata.SignatureField;
import de.dalrefen.pdftoolbox.utils.ToolboxException;
import de.dalrefen.pdftoolbox.verify.VerifyUnit;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.PDNumberTreeNode;
import org.apache.pdfbox.pdmodel.documentinterchange.logicalstructure.PDMarkInfo;
import org.apache.pdfbox.pdmodel.documentinterchange.logicalstructure.PDStructureElement;
import org.apache.pdfbox.pdmodel.documentinterchange.logicalstructure.PDStructureTreeRoot;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SignUnitTest {

  @TempDir
  File dir;

  @Test
  void signsBasicAsIncrementalUpdate() throws Exception {
    File in = TestFiles.pdf(dir, "in.pdf", 1);
    // The input's own revision stays in place and the signature arrives as a new one, so
    // verification sees two revisions with only the second signed.
    File out = TestFiles.sign(in, new File(dir, "out.pdf"), PAdESPartType.BASIC);

    VerifyResult result = new VerifyUnit().verify(out);
    List<Revision> revisions = result.getRevision();
    assertEquals(2, revisions.size());
    assertNull(revisions.get(0).getSignature());
    Signature signature = revisions.get(1).getSignature();
    assertEquals(PAdESPartType.BASIC, signature.getPAdESPart());
    assertTrue(signature.isMathCheckValid());
  }

  @Test
  void signsEnhancedWithSigningCertificateV2AndNoSigningTimeInCms() throws Exception {
    // Null options and a null TSA give an invisible enhanced signature without a timestamp, which
    // verifies at level B.
    Revision revision = lastRevision(sign(TestFiles.pdf(dir, "in.pdf", 1), null, null));
    Signature signature = revision.getSignature();
    assertEquals(PAdESPartType.ENHANCED, signature.getPAdESPart());
    assertTrue(signature.isMathCheckValid());
    assertTrue(signature.getSignerCertificate().isESSCertIDValid());
    assertEquals(ComplianceLevel.B, signature.getComplianceLevel());
    // Checks the hash algorithm identifier recorded in the signing-certificate attribute.
    assertEquals("2.16.840.1.101.3.4.2.1", signature.getSignerCertificate().getESSCertIDHash());
    assertNull(signature.getSignatureTimestamp());
    // The signature dictionary is reported as key and value strings; its SubFilter must name
    // detached CAdES.
    assertTrue(signature.getSignatureDictionary().getEntry().stream()
        .anyMatch(e -> e.getKey().equals("SubFilter") && e.getValue().equals("ETSI.CAdES.detached")));
    // An empty message list means verification reported no warning or error for this signature.
    assertTrue(signature.getResult().getMessage().isEmpty());
  }

  @Test
  void signsWithSignatureTimestamp() throws Exception {
    // With a TSA the signature gains a timestamp that verifies, which raises the level from B to
    // T.
    Signature signature = lastRevision(sign(TestFiles.pdf(dir, "in.pdf", 1), null, TestFiles.tsa())).getSignature();
    assertNotNull(signature.getSignatureTimestamp());
    assertTrue(signature.getSignatureTimestamp().isMathCheckValid());
    assertEquals(ComplianceLevel.T, signature.getComplianceLevel());
  }

  @Test
  void signsVisibleWithImageAtAbsolutePosition() throws Exception {
    PDFVisualSignatureOptions visual = visual();
    // Page numbers here are 1-based: page 2 puts the widget on page index 1 and leaves page index
    // 0 without annotations.
    visual.setPage(2);
    visual.setAbsolutePositionX(100d);
    visual.setAbsolutePositionY(200d);
    File out = sign(TestFiles.pdf(dir, "in.pdf", 2), visualOptions(visual, null), null);

    try (PDDocument document = PDDocument.load(out)) {
      PDAnnotationWidget widget = document.getSignatureFields().get(0).getWidgets().get(0);
      assertTrue(document.getPage(0).getAnnotations().isEmpty());
      assertEquals(widget.getCOSObject(), document.getPage(1).getAnnotations().get(0).getCOSObject());
      // Absolute X and Y become the lower-left corner unchanged; 198.43 x 99.21 is the size used
      // when the test sets none.
      assertRectangle(widget.getRectangle(), 100, 200, 198.43f, 99.21f);
      PDAppearanceStream appearance = widget.getNormalAppearanceStream();
      // The image from visual() is stored in the appearance resources under img0, alongside the
      // text lines.
      assertTrue(appearance.getResources().getXObject(COSName.getPDFName("img0")) instanceof PDImageXObject);
      String content = new String(appearance.getContentStream().toByteArray(), StandardCharsets.ISO_8859_1);
      // Text lines are written as PDF string literals; the reason follows a German label, and the
      // signer line starts with the certificate holder's name.
      assertTrue(content.contains("(Grund: Approval)"), content);
      assertTrue(content.contains("(Unterzeichner: Erika"), content);
    }
  }

  @Test
  void signsVisibleWithOnlyAbsoluteX() throws Exception {
    PDFVisualSignatureOptions visual = visual();
    // With only X given, the missing Y falls to 0, so the box sits on the bottom edge of the page.
    visual.setAbsolutePositionX(100d);
    File out = sign(TestFiles.pdf(dir, "in.pdf", 1), visualOptions(visual, null), null);

    try (PDDocument document = PDDocument.load(out)) {
      assertRectangle(document.getSignatureFields().get(0).getWidgets().get(0).getRectangle(), 100, 0, 198.43f, 99.21f);
    }
  }

  @Test
  void signsVisibleWithPdfAAppearanceAtRelativePosition() throws Exception {
    PDFVisualSignatureOptions visual = visual();
    // With no absolute position the box lands at the default relative spot 137.06, 321.73 on the
    // A4 page; the PDF/A appearance embeds its font.
    visual.setPDFASignatureAppearance(true);
    File out = sign(TestFiles.pdf(dir, "in.pdf", 1), visualOptions(visual, null), null);

    try (PDDocument document = PDDocument.load(out)) {
      PDAnnotationWidget widget = document.getSignatureFields().get(0).getWidgets().get(0);
      assertRectangle(widget.getRectangle(), 137.06f, 321.73f, 198.43f, 99.21f);
      PDResources resources = widget.getNormalAppearanceStream().getResources();
      PDFont font = resources.getFont(COSName.getPDFName("LiberationSans"));
      assertTrue(font.isEmbedded());
    }
  }

  @Test
  void signsIntoExistingFieldThenIntoNewField() throws Exception {
    // Three steps: add the empty field Sig1 on page 2, sign into it, then sign again naming Sig2,
    // which does not exist yet and so becomes a new field.
    File in = TestFiles.pdf(dir, "in.pdf", 2);
    File withField = new File(dir, "field.pdf");
    try (InputStream input = new FileInputStream(in); OutputStream output = new FileOutputStream(withField)) {
      SignFieldUnit unit = new SignFieldUnit(input);
      SignatureField field = new SignatureField(50, 100, 200, 60);
      field.setFieldName("Sig1");
      field.setPageNo(2);
      unit.addSignatureField(field);
      unit.saveFile(output);
    }
    PDFVisualSignatureOptions visual = visual();
    // Dynamic text size lets the text shrink to fit the 200 x 60 field; the check for the absence
    // of /Helv 12 Tf below relies on this.
    visual.setDynamicTextSize(true);
    File first = sign(withField, visualOptions(visual, "Sig1"), null);
    File second = sign(first, visualOptions(visual(), "Sig2"), null);
    // Lists this process's open file descriptors through the Linux /proc file system; none may
    // point to a file whose name starts with VisSig.
    try (Stream<Path> descriptors = Files.list(Paths.get("/proc/self/fd"))) {
      assertFalse(descriptors.anyMatch(fd -> {
        try {
          return Files.readSymbolicLink(fd).getFileName().toString().startsWith("VisSig");
        } catch (IOException e) {
          return false;
        }
      }), "appearance file left open by a retry with a smaller font");
    }

    try (PDDocument document = PDDocument.load(second)) {
      List<PDSignatureField> fields = document.getSignatureFields();
      assertEquals(2, fields.size());
      PDAnnotationWidget widget = fields.get(0).getWidgets().get(0);
      assertEquals(widget.getCOSObject(), document.getPage(1).getAnnotations().get(0).getCOSObject());
      // The existing field keeps its own rectangle: y 100 from the top of the A4 page gives 841.89
      // - 100 - 60 = 681.89, at size 200 x 60.
      assertRectangle(widget.getRectangle(), 50, 681.89f, 200, 60);
      String content = new String(widget.getNormalAppearanceStream().getContentStream().toByteArray(),
          StandardCharsets.ISO_8859_1);
      assertTrue(content.contains("(Grund: Approval)"), content);
      assertFalse(content.contains("/Helv 12 Tf"), content);
      widget = fields.get(1).getWidgets().get(0);
      assertEquals(widget.getCOSObject(), document.getPage(0).getAnnotations().get(0).getCOSObject());
      // Sig2 gets the default size and relative position on page 1, as in the PDF/A test.
      assertRectangle(widget.getRectangle(), 137.06f, 321.73f, 198.43f, 99.21f);
    }
    List<Revision> revisions = new VerifyUnit().verify(second).getRevision();
    // There are four revisions: the original, the one adding the empty field, then one per
    // signature in signing order.
    assertEquals(4, revisions.size());
    assertEquals("Sig1", revisions.get(2).getSignature().getSignatureName());
    assertEquals("Sig2", revisions.get(3).getSignature().getSignatureName());
    assertTrue(revisions.get(2).getSignature().isMathCheckValid());
    assertTrue(revisions.get(3).getSignature().isMathCheckValid());
  }

  @Test
  void rejectsFontSizeOutsideSixToThirtySix() throws Exception {
    File in = TestFiles.pdf(dir, "in.pdf", 1);
    // One size below and one above the range named by the test; both iterations write to the same
    // s-in.pdf path.
    for (int size : new int[] {4, 38}) {
      PDFVisualSignatureOptions visual = visual();
      visual.setFontSize(size);
      ToolboxException e = assertThrows(ToolboxException.class, () -> sign(in, visualOptions(visual, null), null));
      assertEquals(MessageCode.PDF_INVALID_VALUE_GETFONTSIZE, e.getMessageCode());
    }
  }

  @Test
  void signingTaggedPdfAddsSignatureToStructure() throws Exception {
    COSDictionary parentTree = new COSDictionary();
    parentTree.setItem(COSName.NUMS, new COSArray());
    // The parent tree starts with an empty Nums array and ParentTreeNextKey 3, so the signature
    // must take key 3 and raise the next key to 4.
    File out = sign(taggedPdf(parentTree, 3), null, null);

    try (PDDocument document = PDDocument.load(out)) {
      PDSignatureField field = document.getSignatureFields().get(0);
      // Field and widget share one dictionary here, so StructParent and TU are read from the field
      // object.
      COSDictionary widget = field.getCOSObject();
      assertEquals(3, widget.getInt(COSName.STRUCT_PARENT));
      assertNotNull(widget.getString(COSName.TU));
      // The page's tab order is set to follow the structure tree.
      assertEquals(COSName.S, document.getPage(0).getCOSObject().getCOSName(COSName.getPDFName("Tabs")));
      PDStructureTreeRoot root = document.getDocumentCatalog().getStructureTreeRoot();
      assertEquals(4, root.getParentTreeNextKey());
      COSArray nums = (COSArray) root.getParentTree().getCOSObject().getDictionaryObject(COSName.NUMS);
      // Nums now holds one pair: key 3 and the new Form structure element.
      assertEquals(2, nums.size());
      COSDictionary form = (COSDictionary) nums.getObject(1);
      assertEquals("Form", form.getNameAsString(COSName.S));
      COSDictionary top = (COSDictionary) root.getCOSObject().getDictionaryObject(COSName.K);
      // The Form element is placed under the existing Document element, which is the root's single
      // kid.
      assertEquals(form, top.getDictionaryObject(COSName.K));
      COSArray kids = (COSArray) form.getDictionaryObject(COSName.K);
      // Form has two kids: an object reference to the widget, then a marked-content reference
      // whose MCID 0 and Stm tie it to the appearance stream.
      assertEquals(widget, ((COSDictionary) kids.getObject(0)).getDictionaryObject(COSName.OBJ));
      COSDictionary markedContent = (COSDictionary) kids.getObject(1);
      assertEquals(0, markedContent.getInt(COSName.MCID));
      PDAppearanceStream appearance = field.getWidgets().get(0).getNormalAppearanceStream();
      assertEquals(appearance.getCOSObject(), markedContent.getDictionaryObject(COSName.getPDFName("Stm")));
      String content = new String(appearance.getContentStream().toByteArray(), StandardCharsets.ISO_8859_1);
      // The appearance content opens its marked-content sequence with the same MCID 0.
      assertTrue(content.startsWith("/Form << /MCID 0>> BDC"), content);
    }
  }

  @Test
  void signingTaggedPdfWithoutNextKeyTakesKeyAfterLastLeafOfParentTree() throws Exception {
    COSArray leaves = new COSArray();
    // Builds a parent tree split into two leaves, keys 0 and 1 in the first and key 2 in the
    // second, each with Limits set to its first and last key.
    for (int[] keys : new int[][] {{0, 1}, {2}}) {
      COSArray nums = new COSArray();
      for (int key : keys) {
        nums.add(COSInteger.get(key));
        nums.add(new COSDictionary());
      }
      COSDictionary leaf = new COSDictionary();
      leaf.setItem(COSName.NUMS, nums);
      COSArray limits = new COSArray();
      // growToSize fills both slots with the first key, then slot 1 gets the last key, so the leaf
      // holding only key 2 gets the limits [2, 2].
      limits.growToSize(2, COSInteger.get(keys[0]));
      limits.set(1, COSInteger.get(keys[keys.length - 1]));
      leaf.setItem(COSName.LIMITS, limits);
      leaves.add(leaf);
    }
    COSDictionary parentTree = new COSDictionary();
    parentTree.setItem(COSName.KIDS, leaves);
    // Passing -1 leaves ParentTreeNextKey unset, so signing must find the highest key on its own.
    File out = sign(taggedPdf(parentTree, -1), null, null);

    try (PDDocument document = PDDocument.load(out)) {
      // The largest key is 2, in the last leaf, so the signature takes 2 + 1 = 3 and the next key
      // becomes 4.
      assertEquals(3, document.getSignatureFields().get(0).getCOSObject().getInt(COSName.STRUCT_PARENT));
      PDStructureTreeRoot root = document.getDocumentCatalog().getStructureTreeRoot();
      assertEquals(4, root.getParentTreeNextKey());
      COSArray kids = (COSArray) root.getParentTree().getCOSObject().getDictionaryObject(COSName.KIDS);
      COSDictionary last = (COSDictionary) kids.getObject(1);
      // The new pair is added after the last leaf's single entry, putting key 3 at index 2, and
      // that leaf's upper limit grows from 2 to 3.
      assertEquals(3, ((COSArray) last.getDictionaryObject(COSName.NUMS)).getInt(2));
      assertEquals(3, ((COSArray) last.getDictionaryObject(COSName.LIMITS)).getInt(1));
    }
  }

  @Test
  void rejectsEncryptedAndNonPdfInput() throws Exception {
    ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
    try (PDDocument document = PDDocument.load(TestFiles.pdf(dir, "in.pdf", 1))) {
      // The user password is empty, so the file opens without one; being encrypted is enough to be
      // rejected.
      StandardProtectionPolicy policy = new StandardProtectionPolicy("owner", "", new AccessPermission());
      document.protect(policy);
      document.save(encrypted);
    }
    // Both errors are raised by the constructor itself, before any signing setup.
    ToolboxException e = assertThrows(ToolboxException.class,
        () -> new SignUnit(new ByteArrayInputStream(encrypted.toByteArray())));
    assertEquals(MessageCode.DOCUMENT_ENCRYPTED, e.getMessageCode());

    // Plain text bytes fail to parse and carry a different message code from the encrypted case.
    e = assertThrows(ToolboxException.class, () -> new SignUnit(new ByteArrayInputStream("no pdf".getBytes())));
    assertEquals(MessageCode.COULD_NOT_PARSE_DOCUMENT, e.getMessageCode());
  }

  @Test
  void requiresChainKeyAndLevel() throws Exception {
    PKCS12KeySupplier key = TestFiles.signer();
    File in = TestFiles.pdf(dir, "in.pdf", 1);
    String[] messages = {"CertificateChain required", "KeySupplier required", "PAdES level required"};
    // Each pass leaves out exactly one of chain, key or PAdES part, and saveFile must throw an
    // IllegalArgumentException naming that item; because only one is missing per pass, the order
    // of the checks is not tested.
    for (int missing = 0; missing < 3; missing++) {
      try (InputStream input = new FileInputStream(in); SignUnit unit = new SignUnit(input)) {
        unit.setCryptoProvider("BC");
        unit.setCertificateChain(missing == 0 ? null : key.getCertificateChain());
        unit.setKeySupplier(missing == 1 ? null : key);
        unit.setPAdESPartType(missing == 2 ? null : PAdESPartType.BASIC);
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
            () -> unit.saveFile(new ByteArrayOutputStream()));
        assertTrue(e.getMessage().startsWith(messages[missing]), e.getMessage());
      }
    }
  }

  private File sign(File in, PDFOptions options, ECardTimeStampSupplier tsa) throws Exception {
    // The output name comes from the input name, so signing a signed file gives s-s-... and never
    // overwrites its own input.
    return TestFiles.signEnhanced(in, new File(dir, "s-" + in.getName()), options, tsa);
  }

  /**
   * Builds a one-page marked PDF whose structure root holds one Document element and the given
   * parent tree; a negative key skips setting ParentTreeNextKey.
   */
  private File taggedPdf(COSDictionary parentTree, int parentTreeNextKey) throws Exception {
    File in = new File(dir, "tagged.pdf");
    try (PDDocument document = new PDDocument()) {
      document.addPage(new PDPage());
      PDStructureTreeRoot root = new PDStructureTreeRoot();
      root.appendKid(new PDStructureElement("Document", root));
      root.setParentTree(new PDNumberTreeNode(parentTree, PDStructureElement.class));
      if (parentTreeNextKey >= 0) {
        root.setParentTreeNextKey(parentTreeNextKey);
      }
      document.getDocumentCatalog().setStructureTreeRoot(root);
      PDMarkInfo markInfo = new PDMarkInfo();
      markInfo.setMarked(true);
      document.getDocumentCatalog().setMarkInfo(markInfo);
      document.save(in);
    }
    return in;
  }

  private static Revision lastRevision(File file) throws Exception {
    List<Revision> revisions = new VerifyUnit().verify(file).getRevision();
    // The newest revision is last in the verify result.
    return revisions.get(revisions.size() - 1);
  }

  private static void assertRectangle(PDRectangle rectangle, float x, float y, float width, float height) {
    // Compares the lower-left corner and the size, with a looser 0.1 tolerance than the corner
    // check in SignFieldUnitTest.
    assertEquals(x, rectangle.getLowerLeftX(), 0.1);
    assertEquals(y, rectangle.getLowerLeftY(), 0.1);
    assertEquals(width, rectangle.getWidth(), 0.1);
    assertEquals(height, rectangle.getHeight(), 0.1);
  }

  private static PDFVisualSignatureOptions visual() throws Exception {
    // A blank 10 x 40 ARGB image, encoded as PNG bytes, serves as the signature image; noText
    // false keeps the text lines as well.
    BufferedImage image = new BufferedImage(10, 40, BufferedImage.TYPE_INT_ARGB);
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(image, "png", png);
    PDFVisualSignatureOptions visual = new PDFVisualSignatureOptions();
    visual.setNoText(false);
    visual.setImage(png.toByteArray());
    return visual;
  }

  private static PDFOptions visualOptions(PDFVisualSignatureOptions visual, String fieldName) {
    PDFOptions options = Factory.getFactory().createPDFOptions();
    // A null name makes SignUnit create a new field; a given name signs that field if it exists
    // and otherwise creates it, as the Sig1 and Sig2 test shows.
    options.setSignatureFieldName(fieldName);
    options.setReason("Approval");
    options.setVisualSignature(true);
    options.setVisualSignatureOptions(visual);
    return options;
  }
}
