package de.dalrefen.pdftoolbox.sign;

import de.dalrefen.cadestoolbox.signature.AttributeContainer;
import de.dalrefen.cadestoolbox.signature.KeySupplierContentSigner;
import de.dalrefen.cadestoolbox.signature.OID;
import de.dalrefen.cadestoolbox.signature.exception.CMSSignCreationException;
import de.dalrefen.ecard.ECardTimeStampSupplier;
import de.dalrefen.ecard.KeySupplier;
import de.dalrefen.ecard.core.ECardException;
import de.dalrefen.ecard.utilities.ECardStreamUtilities;
import de.dalrefen.ecardmodel.model.Factory;
import de.dalrefen.ecardmodel.model.PDFOptions;
import de.dalrefen.ecardmodel.model.PDFSignatureOptions;
import de.dalrefen.ecardmodel.model.PDFVisualSignatureOptions;
import de.dalrefen.ecardmodel.model.SignOptionalInputs;
import de.dalrefen.ecardmodel.model.SignatureForm;
import de.dalrefen.pdftoolbox.schema.ecardpades.MessageCode;
import de.dalrefen.pdftoolbox.schema.ecardpades.PAdESPartType;
import de.dalrefen.pdftoolbox.schema.ecardpades.ResultCode;
import de.dalrefen.pdftoolbox.sign.visual.VisualSignatureHelper;
import de.dalrefen.pdftoolbox.utils.PDFUtils;
import de.dalrefen.pdftoolbox.utils.ToolboxException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureOptions;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedDataStreamGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.Store;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This Unit builds a signature according to given inputs.
 * After creating an instance of the unit with input stream,
 * following calls are needed before signing.
 * <p>
 * (KeySupplier, Certificatechain, PAdESLevel) Optional inputs (AttributeContainer, TimeStampSupplier, PDFOptions)
 </p>
 *
 */
public class SignUnit extends BaseUnit {

  private static final Logger LOGGER = LoggerFactory.getLogger(SignUnit.class.getName());

  /**
   * Factory used only to create default PDFOptions when none were set.
   */
  private final Factory FACTORY = Factory.getFactory();
  private KeySupplier keySupplier;
  private Certificate[] certChain;
  private AttributeContainer attributes;
  private File visibleSignature;
  private Exception lastError;
  private ECardTimeStampSupplier timestampSupplier;
  private PDFOptions pdfOptions;
  private PAdESPartType pAdESPartType;
  private Calendar signingTime;
  private String subjectCommonName;
  private String signatureFieldName;

  public SignUnit(final InputStream input) throws IOException, ToolboxException {
    super(input);
  }

  public SignUnit(final InputStream input, File tempFolder) throws IOException, ToolboxException {
    super(input, tempFolder);
  }

  public SignUnit(final InputStream input, SignOptionalInputs optionalInputs) throws IOException, ToolboxException {
    this(input, null, optionalInputs);
  }
  
  public SignUnit(final InputStream input, File tempFolder, SignOptionalInputs optionalInputs) throws IOException, ToolboxException {
    this(input, tempFolder);

    // Any optional input is set.
    setPdfOptions(optionalInputs.getPDFOptions());

    // PAdESPart is set
    SignatureForm signatureForm = optionalInputs.getSignatureForm();
    // No signature form selects BASIC, which maps to the adbe.pkcs7.detached subfilter.
    if (signatureForm == null) {
      setPAdESPartType(PAdESPartType.BASIC);
    } else {
      // Relies on enum declaration order: every form declared up to EPES maps to ENHANCED. A later
      // form other than T leaves the part type unset, which checkPreRequirements accepts only if
      // an existing dictionary already has filter and subfilter.
      if (signatureForm.ordinal() <= SignatureForm.EPES.ordinal()) {
        setPAdESPartType(PAdESPartType.ENHANCED);
      } else if (signatureForm.equals(SignatureForm.T)) {
        setPAdESPartType(PAdESPartType.DOCUMENT_TIMESTAMP);
      }
    }

  }

  /**
   * Configures the signature fields and objects.
   */
  @Override
  protected void preConfiguration(PDDocument doc) throws IOException, ToolboxException {
    // Define attributes, if none where defined
    if (this.attributes == null) {
      // A container built here carries the timestamp supplier. A container set through
      // setAttributes is used as given, and the supplier is not added to it.
      this.attributes = new AttributeContainer();
      this.attributes.setTimestampSupplier(timestampSupplier);
    }

    // Define signinTime
    if (this.signingTime == null) {
      // Fixed once, so the sign date and the visual signature text share the same instant.
      this.signingTime = Calendar.getInstance();
    }

    // Subject common name and signature field name from the PDF options
    if (pdfOptions != null) {
      this.subjectCommonName = pdfOptions.getName();
      this.signatureFieldName = pdfOptions.getSignatureFieldName();
    }

    // Otherwise the subject common name is taken from the certificate
    if (this.subjectCommonName == null) {
      try {
        // The certificate CN is the fallback only when PDFOptions gave no name.
        this.subjectCommonName = getSubjectCN((X509Certificate) keySupplier.getCertificate());
      } catch (ECardException e) {
        throw new ToolboxException(ResultCode.ERROR, MessageCode.CERTIFICATE_NO_COMMONNAME_FOUND, e);
      }
    }

    // We support only one signature right now.
    // The first signature field is used if available, otherwise the
    // signature dictionary.
    PDSignatureField pdSignatureField = getPDSignatureFields() != null && !getPDSignatureFields().isEmpty() ?
                                        getPDSignatureFields().get(0) : null;

    PDSignature pdSignature = null;
    // Without a field, the unit's own signature dictionary is used, created on demand.
    if (pdSignatureField == null) {
      pdSignature = this.getPDSignature();

      if (pdSignature == null) {
        pdSignature = new PDSignature();
        this.setPDSignature(pdSignature);
      }
    } else {
      pdSignature = pdSignatureField.getSignature();
      // An existing field without a value gets a new dictionary, so the field always carries one
      // afterwards.
      if (pdSignature == null) {
        pdSignature = new PDSignature();
        pdSignatureField.setValue(pdSignature);
      }
    }

    // Init PDFOptions
    if (pdfOptions == null) {
      pdfOptions = this.FACTORY.createPDFOptions();
    }

    // Configuring default values for PDFOptions
    configureDefaultValues(this.pdfOptions);

    // Init SignatureOptions
    SignatureOptions signatureOptions = getSignatureOptions();
    // A caller-supplied SignatureOptions is reused, so its preferred size and page settings
    // survive.
    if (signatureOptions == null) {
      signatureOptions = new SignatureOptions();
      this.setSignatureOptions(signatureOptions);
    }

    // calculate preferred signature size
    if (signatureOptions.getPreferredSignatureSize() == 0) {
      // Configure preferred signature size, to be at least size of signature.
      try {
        // Reserves room for the CMS structure plus the embedded chain, doubled. For a 3000-byte
        // chain: (4096 + 3000) * 2 = 14192. A nonzero size set by the caller is kept.
        signatureOptions.setPreferredSignatureSize(((4 * 1024) + getCertificateChainSize(this.certChain)) * 2);
      } catch (ToolboxException e) {
        // Any ToolboxException, including a certificate encoding failure, leaves the size at 0 and
        // signing continues.
        LOGGER.warn("The size of the certificate chain is larger as the expected Integer.MAX_VALUE");
      }
    }

    // Find SignatureField
    PDSignatureField field = null;
    PDSignatureField createdField = null;
    // A named field is matched by partial name. The first match wins, otherwise a new field with
    // that name is created.
    if (signatureFieldName != null) {
      List<PDSignatureField> findSignatureFields = this.findSignatureFields();
      for (PDSignatureField pdSignField: findSignatureFields) {
        if (pdSignField.getPartialName().equals(signatureFieldName)) {
          field = pdSignField;
          break;
        }
      }

      if (field == null) {
        // Create field, if not found.
        field = this.createNewPDSignatureField();
        field.setPartialName(signatureFieldName);
        createdField = field;
      }
      // The signature moves into the named field and the standalone dictionary is cleared, so only
      // the field carries it.
      field.setValue(pdSignature);
      this.addPDSignatureField(field);
      this.setPDSignature(null);
    }

    // Calculate any inputs connected with visiblesignature settings
    PDFSignatureOptions pdfSignatureOptions = pdfOptions.getVisualSignatureOptions();
    // instanceof also excludes null, so only visual options of this concrete type trigger
    // positioning.
    if (pdfSignatureOptions instanceof PDFVisualSignatureOptions) {
      // Recalculate the position for the incremental update.
      processPDFVisualSignatureOptions(doc, signatureOptions, field == createdField ? null : field,
                                       pdfSignatureOptions);
    }
    // PDFBox puts no widget of a field already in the AcroForm on a page, so a field created here
    // is placed on the signature page.
    if (createdField != null) {
      PDAnnotationWidget widget = createdField.getWidgets().get(0);
      widget.setPage(doc.getPage(Math.min(signatureOptions.getPage(), doc.getNumberOfPages() - 1)));
      widget.getPage().getAnnotations().add(widget);
      widget.getPage().getCOSObject().setNeedToBeUpdated(true);
    }

    // Configuring PDSignature
    // PDSignature instance needs to be initialized before signing.
    initializePDSignature(pdSignature);

  }

  /**
   * Initializes The signaturefields for signing.
   *
   * @param pdSignature
   */
  private void initializePDSignature(PDSignature pdSignature) {

    // Adding other configuration parameters
    // Setting location and reason for signing
    pdSignature.setLocation(pdfOptions.getLocation());
    pdSignature.setReason(pdfOptions.getReason());

    // Changing signing date to time when container is signed.
    if (pdSignature.getSignDate() == null) {
      // A sign date already present in the dictionary is kept.
      pdSignature.setSignDate(signingTime);
    }

    // Setting info and subfilter parameter
    // Supporting Only signatures
    if (pdSignature.getFilter() == null) {
      pdSignature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
    }
    
    // The CMS content type is always data, whatever the PAdES part.
    this.attributes.setContentType(OID.DATA);

    // Setting other pdSignature parameters according to PAdESParts.
    if (PAdESPartType.BASIC.equals(this.pAdESPartType)) {
      pdSignature.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);

    } else if (PAdESPartType.ENHANCED.equals(this.pAdESPartType)) {
      pdSignature.setSubFilter(PDSignature.SUBFILTER_ETSI_CADES_DETACHED);

      // SignedAttribute in CMS
      if (certChain != null && certChain.length > 0) {
        // The signing-certificate attribute is added only for ENHANCED and only when a chain
        // exists.
        this.attributes.setSigningCertificate(this.certChain);
      }

    } else if (PAdESPartType.DOCUMENT_TIMESTAMP.equals(this.pAdESPartType)) {
      // Thrown after fields and options were already changed above.
      throw new IllegalStateException("Creating document timestamps isn't supported with SignUnit, please use TimestampUnit.");
    }
  }

  /**
   * This method processes the PDFVisualSignatureOptions for the signature.
   */
  private void processPDFVisualSignatureOptions(PDDocument doc, SignatureOptions signatureOptions, PDSignatureField field,
                                                PDFSignatureOptions pdfSignatureOptions) throws IOException, ToolboxException,
                                                                                        FileNotFoundException {
    // Visual output happens only when explicitly TRUE. configureDefaultValues has already turned
    // null into FALSE.
    if (pdfSignatureOptions != null && (Boolean.TRUE.equals(pdfOptions.getVisualSignature()))) {
      VisualSignatureHelper visualSignatureHelper = new VisualSignatureHelper();
      visualSignatureHelper.setTempFile(this.tempFolder);

      // recalculateVisualSignatureOptionPositions
      this.recalculateVisSignature(pdfOptions, field, doc);

      FileInputStream fis = null;
      try {
        this.visibleSignature = visualSignatureHelper.handleVisibleSignature(this.pdfOptions,
                                   this.subjectCommonName, this.signingTime, doc);

        if (this.visibleSignature != null) {
          fis = new FileInputStream(this.visibleSignature);
          signatureOptions.setVisualSignature(fis);
        }
      } finally {
        // The stream is closed right after setVisualSignature, so that call must read it before
        // returning.
        PDFUtils.closeStream(fis);
      }

      if (pdfSignatureOptions != null) {
        Integer page = ((PDFVisualSignatureOptions) pdfSignatureOptions).getPage();
        // Pages are 1-based here: page 3 gives index 2, null gives 0, and -1 gives the page count,
        // e.g. 5 for a 5-page document.
        if (page != null && page == -1) {
          signatureOptions.setPage(doc.getNumberOfPages());
        } else {
          signatureOptions.setPage(page == null ? 0 : page - 1);
        }
      }
    }

  }

  /**
   * This method is called if a signature need to be recalculated. It reads the rectangle from the
   * signaturefield and calculate the absolute Positions on the page. Furthermore, it updates the
   * page of the visual signature options with the actual page.
   *
   * @param pdfOptions
   * @param field
   * @param doc
   * @throws IOException
   */
  private void recalculateVisSignature(PDFOptions pdfOptions, PDSignatureField field, PDDocument doc) throws IOException {
    // Only an existing field has a rectangle to copy. With several widgets, the last one
    // overwrites the options.
    if (field != null && pdfOptions != null) {
      List<PDAnnotationWidget> widgets = field.getWidgets();
      for (PDAnnotationWidget widget: widgets) {
        PDPage page = widget.getPage();
        PDRectangle rect = widget.getRectangle();

        double x1 = rect.getLowerLeftX();
        double x2 = rect.getUpperRightX();
        double y1 = rect.getLowerLeftY();
        double y2 = rect.getUpperRightY();
        // PDF rectangles may list corners in any order. Normalising makes (x1, y1) the lower-left
        // corner and the sizes non-negative.
        if (y1 > y2) { // switch Y if needed
          final double sw = y1;
          y1 = y2;
          y2 = sw;
        }

        if (x1 > x2) { // switch X if needed
          final double sw = x1;
          x1 = x2;
          x2 = sw;
        }

        double width = x2 - x1;
        double height = y2 - y1;

        PDFSignatureOptions visSigOptions = pdfOptions.getVisualSignatureOptions();
        visSigOptions.setAbsolutePositionX(x1);
        visSigOptions.setAbsolutePositionY(y1);
        // Relative positions are cleared so only the field's absolute position remains.
        visSigOptions.setPositionX(null);
        visSigOptions.setPositionY(null);
        // Converting points to centimeters.
        visSigOptions.setSignatureWidth((width * 2.54) / 72);
        visSigOptions.setSignatureHeight((height * 2.54) / 72);

        PDDocumentCatalog documentCatalog = doc.getDocumentCatalog();
        PDPageTree allPages = documentCatalog.getPages();
        for (int i = 0; i < allPages.getCount(); i++) {
          if (allPages.get(i).equals(page)) {
            // Stored 1-based to match the page - 1 conversion in processPDFVisualSignatureOptions.
            // If the page is not found, the previous value stays.
            visSigOptions.setPage(i + 1);
            break;
          }
        }
      }
    }
  }

  /**
   * Overwrites the pre-requirements check. Checks:
   * <p>
   * - if a certificatechain is available <br>
   * - if a keysupplier is set <br>
   * - if a padeslevel is set <br>
   * </p>
   * <p>
   */
  @Override
  protected void checkPreRequirements() {
    // Base checks run before the chain, key and level checks.
    super.checkPreRequirements();

    // Certificatechain is needed
    if (this.certChain == null || this.certChain.length == 0) {
      throw new IllegalArgumentException("CertificateChain required, please set one with " + "setCertificateChain(...)");
    }

    // KeySupplier is needed
    if (this.keySupplier == null) {
      throw new IllegalArgumentException("KeySupplier required, please set one with " + "setKeySupplier(...)");
    }

    // SignatureDictionary need the PAdESPart.
    if (this.pAdESPartType == null) {
      PDSignature sigDict = null;
      // The standalone dictionary takes precedence over the first signature field.
      if (signatureDictionary == null) {
        if (signatureFields != null && !signatureFields.isEmpty()) {
          // only one signature is allowed so list is not emty.
          sigDict = signatureFields.get(0).getSignature();
        }
      } else {
        sigDict = signatureDictionary;
      }

      // Without an explicit level, an existing dictionary must already define both filter and
      // subfilter.
      if ((sigDict == null) || (sigDict.getFilter() == null) || (sigDict.getSubFilter() == null)) {
        throw new IllegalArgumentException("PAdES level required, please " + "set one.");
      }
    }
  }

  /**
   * Overwrites the central post-requirements to implement following rules:
   * <p>
   * - if a pdssignaturefields are available, only one needs to be available.<br>
   * - if no pdsignaturefields are available, a pdfsignature is needed. <br>
   * - if signaturefields are available, the signature needs to be available. <br>
   * </p>
   * <p>
   */
  @Override
  protected void checkPostRequirements() {

    // only one signature is allowed.
    if (getPDSignatureFields().size() > 1) {
      // At most one signature field may be present at signing time.
      throw new IllegalStateException("Only one signature allowed at the time");
    }

    // signature or SignatureField is needed
    // If there are signaturefields , the signaturefield needs to contain
    // the signature.
    PDSignatureField pdSignatureField = getPDSignatureFields() != null && !getPDSignatureFields().isEmpty() ?
                                        getPDSignatureFields().get(0) : null;
    if (pdSignatureField == null && this.getPDSignature() == null) {
      throw new IllegalStateException("PDSignatureField or PDSignature are " + "required for signing.");
    }

    if (pdSignatureField != null && pdSignatureField.getSignature() == null) {
      throw new IllegalStateException("PDSignature inside the " + "PDSignatureField is required.");
    }
    super.checkPostRequirements();
  }

  /**
   * Builds a detached CMS signature over the given content.
   *
   * @return the encoded signature, or null on failure (see getLastError())
   */
  public byte[] sign(final InputStream is) throws IOException {
    try {
      CMSSignedDataStreamGenerator gen = new CMSSignedDataStreamGenerator();
      KeySupplierContentSigner signer = new KeySupplierContentSigner(this.keySupplier);
      // The first chain entry is taken as the signer certificate, so the chain must start with it.
      X509Certificate x509cert = (X509Certificate) this.certChain[0];

      // Requires a provider named "BC" to be registered; setCryptoProvider("BC") registers it.
      JcaDigestCalculatorProviderBuilder digestCalculatorProvider = new JcaDigestCalculatorProviderBuilder().setProvider("BC");

      JcaSignerInfoGeneratorBuilder signerInfoGenerator = new JcaSignerInfoGeneratorBuilder(digestCalculatorProvider.build());
      // Without attributes, the generator's own default signed attributes are used.
      if (this.attributes != null) {
        signerInfoGenerator.setSignedAttributeGenerator(this.attributes.getSignedAttributes());
        signerInfoGenerator.setUnsignedAttributeGenerator(this.attributes.getUnsignedAttributes());
      }
      gen.addSignerInfoGenerator(signerInfoGenerator.build(signer, x509cert));

      Store certs = new JcaCertStore(Arrays.asList(this.certChain));
      gen.addCertificates(certs);

      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      // false keeps the content out of the CMS (detached), as PDF signatures require.
      OutputStream signedContent = gen.open(baos, false);

      ECardStreamUtilities.toOutputStream(is, signedContent);

      // Closing completes the CMS structure. The buffer is incomplete before this.
      signedContent.close();

      return baos.toByteArray();
    } catch (CertificateEncodingException | CMSException | OperatorCreationException | IllegalArgumentException
           | InvalidKeyException | NoSuchProviderException | NoSuchAlgorithmException | ECardException
           | CMSSignCreationException e) {
      // Listed failures return null with the cause kept for getLastError. IOException propagates,
      // and lastError is never cleared on success.
      this.lastError = e;
      return null;
    }
  }

  public void setKeySupplier(KeySupplier keySupplier) {
    this.keySupplier = keySupplier;
  }

  public final void setCertificateChain(Certificate... certificateChain) {
    this.certChain = certificateChain;
  }

  public final void setCryptoProvider(String prov) {
    BouncyCastleProvider bouncyCastleProvider = new BouncyCastleProvider();
    // Only the BouncyCastle provider is registered on demand. Any other name must already be
    // registered. The name itself is not stored.
    if (prov.equals(bouncyCastleProvider.getName()) && Security.getProvider(prov) == null) {
      Security.addProvider(bouncyCastleProvider);
    }

    if (Security.getProvider(prov) == null) {
      throw new IllegalArgumentException("The given provider with the name " + prov + " isn't registered.");
    }
  }

  public final void setAttributes(AttributeContainer attributes) {
    this.attributes = attributes;
  }

  public final void setTimestampSupplier(ECardTimeStampSupplier timestampSupplier) {
    this.timestampSupplier = timestampSupplier;
  }

  public final void setPdfOptions(PDFOptions pdfOptions) {
    this.pdfOptions = pdfOptions;
  }

  public final void setPAdESPartType(PAdESPartType type) {
    this.pAdESPartType = type;
  }

  private int getCertificateChainSize(Certificate... chain) throws ToolboxException {
    // Summed as long so a total above Integer.MAX_VALUE is detected instead of wrapping.
    long result = 0;
    for (Certificate c: chain) {
      try {
        result += c.getEncoded().length;
      } catch (CertificateEncodingException e) {
        throw new ToolboxException(e);
      }
    }
    if (result > Integer.MAX_VALUE) {
      throw new ToolboxException(ResultCode.ERROR, MessageCode.INTERNAL_ERROR, "CertificateChain size larger than Integer.MAX_VALUE");
    }
    return (int) result;
  }

  public Exception getLastError() {
    return this.lastError;
  }

  /**
   * This method defines default values for configuration.
   *
   * @param options
   */
  private void configureDefaultValues(PDFOptions options) {

    // Set default value for visible signature
    PDFSignatureOptions pdfSignatureOptions = options.getVisualSignatureOptions();
    Boolean visualSignature = options.getVisualSignature();
    // Requesting a visual signature without visual options is a configuration error.
    if (pdfSignatureOptions == null && Boolean.TRUE.equals(visualSignature)) {
      String message = "VisualSignature requested but no VisualSignatureOptions available!";
      LOGGER.warn(message);
      throw new IllegalStateException(message);
    }

    // Leaves an explicit FALSE alone and only fills in a missing value.
    if (options.getVisualSignature() == null) {
      options.setVisualSignature(Boolean.FALSE);
    }

  }

  /**
   * We support only X509 as certificate for signature. This method keep track of any
   * errorMessages regarding the certificate and the interpretation of it.
   *
   * @param certificate An X509-Certificate for the signature
   * @return The name of the person represented with this certificates
   * @throws ToolboxException if an error is raised while using the given certificate.
   */
  private String getSubjectCN(X509Certificate certificate) throws ToolboxException {
    try {
      // Any failure while parsing or reading the CN is reported as
      // CERTIFICATE_NO_COMMONNAME_FOUND.
      de.dalrefen.ci.asn1.x509.Certificate ciCert = de.dalrefen.ci.asn1.x509.Certificate.forX509(certificate);
      return ciCert.getSubjectCommonName();
    } catch (Exception ex) {
      throw new ToolboxException(ResultCode.ERROR, MessageCode.CERTIFICATE_NO_COMMONNAME_FOUND, ex);
    }
  }

  @Override
  public void close() {
    super.close();

    // The generated appearance file is temporary. If it cannot be deleted now, it is deleted when
    // the JVM exits.
    if (this.visibleSignature != null && !this.visibleSignature.delete()) {
      this.visibleSignature.deleteOnExit();
    }
  }

  @Override
  public PDFOptions getPdfOptions() {
    return pdfOptions;
  }

  @Override
  public Calendar getSigningTime() {
    return signingTime;
  }

  @Override
  public String getSubjectCommonName() {
    return subjectCommonName;
  }
}
