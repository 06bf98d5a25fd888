package de.dalrefen.pdftoolbox.sign;

import de.dalrefen.ecardmodel.impl.PDFOptionsImp;
import de.dalrefen.ecardmodel.model.PDFOptions;
import de.dalrefen.pdftoolbox.schema.ecardpades.MessageCode;
import de.dalrefen.pdftoolbox.schema.ecardpades.ResultCode;
import de.dalrefen.pdftoolbox.sign.metadata.SignatureField;
import de.dalrefen.pdftoolbox.sign.visual.VisualSignatureHelper;
import de.dalrefen.pdftoolbox.utils.PDFUtils;
import de.dalrefen.pdftoolbox.utils.ToolboxException;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureInterface;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureOptions;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.bouncycastle.operator.RuntimeOperatorException;

/**
 * Loads a PDF from a private temp copy and adds at most one signature to it; this object acts as
 * the SignatureInterface for that signature. Each instance is single-use, because saveFile
 * releases every resource whether it succeeds or fails.
 */
public abstract class BaseUnit implements SignatureInterface,Closeable
{
    private final OutputStream output;
    private boolean closed = false;
    protected File tempFile;
    protected PDDocument document = null;
    protected List<PDSignatureField> signatureFields = new ArrayList<PDSignatureField>();
    protected List<SignatureField> sigFields = new ArrayList<SignatureField>();
    protected PDSignature signatureDictionary = null;
    protected SignatureOptions signatureOptions = null;
    protected File tempFolder;

    /**
     *
     * @param inputStream Input PDF stream
     * @throws IOException
     * @throws ToolboxException
     * @throws IllegalArgumentException if the inputStream is null
     */
    public BaseUnit(InputStream inputStream) throws IOException, ToolboxException {
        this(inputStream, null);
    }

    public BaseUnit(InputStream inputStream, final File tempFolder) throws IOException, ToolboxException {
        this.tempFolder = tempFolder;
        if (inputStream == null) {
            throw new IllegalArgumentException("InputStream shouldn't be null");
        }

        // Keeps up to 5 * 1024 * 1024 = 5,242,880 bytes of parse data in main memory and spills
        // the rest into tempFolder.
        final MemoryUsageSetting memoryUsageSetting = MemoryUsageSetting.setupMixed(5 * 1024 * 1024)
                .setTempDir(this.tempFolder);
        // The input is fully copied to this file and then parsed from it, so the caller's stream
        // is consumed inside the constructor.
        tempFile = createTempFile("pdftoolbox", ".pdf");
        // Stays open as a field until cleanup; saveFile closes it again at the end.
        output = new FileOutputStream(tempFile);

        try {
            PDFUtils.toOutputStream(inputStream, output);
        } catch (final IOException e) {
            cleanup();
            throw e;
        }

        FileInputStream tempIS = null;
        try {
            tempIS = new FileInputStream(tempFile);
            document = PDDocument.load(tempIS, memoryUsageSetting);

            // Touching the catalog here means a document without a usable root fails inside this
            // try, where a NullPointerException is reported as COULD_NOT_PARSE_DOCUMENT.
            document.getDocumentCatalog();
            if (document.isEncrypted()) {
                // The constructor cannot finish, so the caller never gets an object to close; the
                // temp file and document have to be released here.
                cleanup();
                throw new ToolboxException(ResultCode.ERROR, MessageCode.DOCUMENT_ENCRYPTED);
            }

        } catch (final IOException e) {
            cleanup();
            throw new ToolboxException(ResultCode.ERROR, MessageCode.COULD_NOT_PARSE_DOCUMENT, e);
        } catch (final NullPointerException e) {
            cleanup();
            throw new ToolboxException(ResultCode.ERROR, MessageCode.COULD_NOT_PARSE_DOCUMENT, e);
        }finally{
            // Closed on every path, including the encrypted and parse-failure paths.
            PDFUtils.closeStream(tempIS);
        }
    }

    /**
     * This will store the signed document. This will close all streams
     * and destroy ALL resources used by this object. This object should be
     * destroyed immadiantly after calling this method.
     *
     * @param outputStream output stream where the signed document should be
     * written
     * @throws IOException if an error occurs writing the file
     * @throws RuntimeOperatorException if an processing error occurs
     * @throws IllegalArgumentException if the outputStream is null
     */
    public final void saveFile(final OutputStream outputStream)
            throws IOException, RuntimeOperatorException, ToolboxException {
        // The order matters: preConfiguration turns the queued SignatureFields into
        // PDSignatureFields, and checkPostRequirements then validates the result and defaults the
        // SignatureOptions.
        if (outputStream == null) {
            throw new IllegalArgumentException("Outputstream shouldn't be null");
        }
        try {
            checkPreRequirements();
            preConfiguration(document);
            checkPostRequirements();
        } catch (final Exception e) {
            // The checks' own exceptions reach the caller unchanged, but the resources are
            // released as on every other failure.
            close();
            throw e;
        }
        try {
            // Snapshot of the signed fields before signing; fixPDFUAFeatures finds the new
            // signature as the difference between this list and the one taken after.
            List<COSDictionary> previousSignatures = PDFUAUtil.getSignatureWidgets(document);
            document.addSignatureField(getPDSignatureFields(), this, getSignatureOptions());
            if (getPDSignature() != null) {
                document.addSignature(getPDSignature(), this, getSignatureOptions());
            }
            List<COSDictionary> currentSignatures = PDFUAUtil.getSignatureWidgets(document);

            VisualSignatureHelper visualSignatureHelper = new VisualSignatureHelper();
            // Null when no visual signature options are set; PDFUAUtil then builds the text from
            // Reason, Location and M, or uses a fixed phrase.
            final String visualSignatureAltText = getPdfOptions().getVisualSignatureOptions() == null ? null : visualSignatureHelper
                    .getPhraseForTable(getPdfOptions(), getSubjectCommonName(), getSigningTime())
                    .getContent();

            PDFUAUtil.fixPDFUAFeatures(document, previousSignatures, currentSignatures, visualSignatureAltText);

            // Appends to the original bytes instead of rewriting them. PDFBox calls this object's
            // sign method during this save, and only objects flagged with setNeedToBeUpdated are
            // written.
            document.saveIncremental(outputStream);
        } catch (RuntimeOperatorException e) {
            throw e;
        } catch (final Throwable e) {
            throw new ToolboxException(e);
        } finally {
            // Runs even on failure, so the instance cannot be saved a second time.
            close();
            output.close();
        }
    }

    /***
     * method is called at the beginning of saveFile and can be overridden by subclasses.
     */
    protected void checkPreRequirements() {

    }

    /***
     * method is called in saveFile after preConfiguration and can be overridden by subclasses.
     * Throws an IllegalStateException if no or more than one signature is present.
     */
    protected void checkPostRequirements() {
        // Defaults the options so the calls in saveFile always receive a non-null
        // SignatureOptions.
        if (this.getSignatureOptions() == null) {
            this.setSignatureOptions(new SignatureOptions());
        }

        if (this.getPDSignatureFields().isEmpty() && this.getPDSignature() == null) {
            throw new IllegalStateException("PDSignatureField or PDSignature are required for signing.");
        }
        // Counts fields that already carry a signature plus the standalone dictionary. Zero passes
        // as long as at least one field exists; two or more are rejected.
        int count = 0;
        // check for signature
        for (PDSignatureField sigField : getPDSignatureFields()) {
            if (sigField.getSignature() != null) {
                count++;
            }
        }
        if (this.getPDSignature() != null) {
            count++;
        }
        if (count > 1) {
            throw new IllegalStateException("Too many signatures found. Only one signature allowed.");
        }
    }

    /**
     * Create new PDSignatureField objects based on sigFields and add it to PDSignatureFields list
     */
    protected void preConfiguration(PDDocument doc) throws IOException, ToolboxException {
        final PDDocumentCatalog documentCatalog = doc.getDocumentCatalog();
        PDPageTree allPages = documentCatalog.getPages();
        for (final SignatureField sigField : sigFields) {
            // Page numbers are 1-based; any value outside 1..page count is rejected before a field
            // is created.
            if (sigField.getPageNo() > 0 && sigField.getPageNo() <= allPages.getCount()) {
                final PDPage pdPage = allPages.get(sigField.getPageNo() - 1);
                if (pdPage == null) {
                    throw new IllegalStateException("Page " + sigField.getPageNo()
                            + " not available! Use one between these: 1 and " + allPages.getCount());
                }
                if (sigField.getFieldName() != null && !sigField.getFieldName().isEmpty()) {
                    try {
                        PDSignatureField pdSignatureField = createNewPDSignatureField();

                        final List<PDAnnotationWidget> widgets = pdSignatureField.getWidgets();
                        for (final PDAnnotationWidget widget : widgets) {
                            widget.setPage(pdPage);
                            pdPage.getAnnotations().add(widget);
                            // Update page
                            pdPage.getCOSObject().setNeedToBeUpdated(true);

                            PDRectangle mediaBox = pdPage.getMediaBox();
                            PDRectangle rectangle = new PDRectangle();
                            rectangle.setLowerLeftX(sigField.getX());
                            // y and height are measured down from the top of the media box. For
                            // example, with a top of 842, y=100 and height=50, the Y values are
                            // 742 and 692. With x=50 and width=200, X runs from 50 to 250.
                            rectangle.setLowerLeftY(mediaBox.getUpperRightY() - sigField.getY());
                            rectangle.setUpperRightX(sigField.getX() + sigField.getWidth());
                            rectangle.setUpperRightY(
                                    mediaBox.getUpperRightY() - sigField.getY() - sigField.getHeight());

                            widget.setRectangle(rectangle);

                            pdSignatureField.setPartialName(sigField.getFieldName());
                            PDAppearanceDictionary appearance = new PDAppearanceDictionary();
                            widget.setAppearance(appearance);

                            // One PDSignatureField entry is queued per widget of the new field.
                            addPDSignatureField(pdSignatureField);

                        }
                    } catch (final Exception e) {
                        // Any failure while building the field, checked or not, surfaces as an
                        // IllegalStateException.
                        throw new IllegalStateException("Error occured while transforming SignatureField.", e);
                    }
                } else {
                    throw new IllegalStateException("Signature FieldName should not be empty");
                }
            } else {
                throw new IllegalStateException("Page " + sigField.getPageNo()
                        + " not available! Use one between these: 1 and " + allPages.getCount());
            }
        }
    }

    public List<PDSignatureField> getPDSignatureFields() {
        return signatureFields;
    }

    public final void addPDSignatureField(PDSignatureField pdSignatureField) {
        this.signatureFields.add(pdSignatureField);
    }

    /**
     * Adds a SignatureField that is turned into a PDSignatureField by preConfiguration.
     */
    public void addSignatureField(final SignatureField sigFields) {
        this.sigFields.add(sigFields);
    }

    public PDSignature getPDSignature() {
        return signatureDictionary;
    }

    public final void setPDSignature(PDSignature pdSignature) {
        signatureDictionary = pdSignature;
    }

    public final SignatureOptions getSignatureOptions() {
        return signatureOptions;
    }

    public final void setSignatureOptions(SignatureOptions signatureOptions) {
        this.signatureOptions = signatureOptions;
    }

    // FieldName is not set yet
    public PDSignatureField createNewPDSignatureField() throws IOException {
        PDDocumentCatalog docCatalog = document.getDocumentCatalog();

        PDAcroForm acroForm = docCatalog.getAcroForm();

        if (acroForm == null) {
            acroForm = new PDAcroForm(document);
            docCatalog.setAcroForm(acroForm);
        }

        return new PDSignatureField(acroForm);
    }

    /**
     * Finds all SignatureFields in the PDF Document
     *
     * @return
     * @throws IOException
     */
    public List<PDSignatureField> findSignatureFields() throws IOException {
        return document.getSignatureFields();
    }

    /**
     * Clear temp resources
     */
    @Override
    public void close() {
        cleanup();
    }

    /**
     * Idempotent: the closed flag makes repeated calls from the constructor, saveFile and close
     * harmless.
     */
    private void cleanup() {
        if (closed) {
            return;
        }
        PDFUtils.closeStream(document);
        PDFUtils.closeStream(output);
        // If deletion fails, the file is removed when the JVM exits instead.
        if (tempFile.exists() && !tempFile.delete()) {
            tempFile.deleteOnExit();
        }
        closed = true;
    }

    /**
     * Use saveFile instead.
     */
    @Deprecated
    public void signFile(OutputStream outputStream) throws IOException, ToolboxException {
        this.saveFile(outputStream);
    }

    /**
     * Create a temp-File in the temp directory specified when constructing
     * the object or by using the system default.
     * @throws IOException
     */
    protected File createTempFile(final String prefix, final String suffix) throws IOException {
        if (tempFolder == null) {
            return File.createTempFile(prefix, suffix);
        } else {
            // Only a name is built here; the file comes into existence when the FileOutputStream
            // opens it. The random UUID keeps parallel instances apart.
            return new File(tempFolder, prefix + UUID.randomUUID().toString() + suffix);
        }
    }

    /**
     * This method can be overwritten by subclasses to provide PDFOptions was used for signing.
     * @return the PDFOptions
     */
    public PDFOptions getPdfOptions() {
        // The default returns a fresh instance on every call, so saveFile sees no visual signature
        // options unless a subclass overrides it.
        return new PDFOptionsImp();
    }

    /**
     * This method can be overwritten by subclasses to provide the time of signing.
     * @return the signing time
     */
    public Calendar getSigningTime() {
        return Calendar.getInstance();
    }

    /**
     * This method can be overwritten by subclasses to provide the signer's subject common name.
     * @return the signer's subject common name
     */
    public String getSubjectCommonName() {
        // Used in the alt-text phrase of a visual signature.
        return "unknown";
    }

}
