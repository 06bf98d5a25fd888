/*
 * Checks the signatures of a PDF and records what it finds in VerifyResult, Revision and Signature
 * objects built by the schema's ObjectFactory. verify walks every revision the revision scanner
 * reports, while revalidate treats the whole file as one revision and checks only the signature
 * whose byte range ends last, optionally against a certificate the caller supplies. Both lead into
 * verifyInternal, which extracts the signed bytes and the /Contents value, picks a verifier by
 * SubFilter and turns its failures into messages. The verifiers share the provider and tempFolder
 * fields, so the setters only affect verifications started after them.
 */
package de.dalrefen.pdftoolbox.verify;

import de.dalrefen.algorithm_identifier.AlgorithmService;
import de.dalrefen.ci.BSource;
import de.dalrefen.ci.Hex;
import de.dalrefen.ci.Run;
import de.dalrefen.ci.asn1.ANY;
import de.dalrefen.ci.asn1.AlgorithmIdentifier;
import de.dalrefen.ci.asn1.OCTETSTRING;
import de.dalrefen.ci.asn1.ParseException;
import de.dalrefen.ci.asn1.cms.SignaturePolicyId;
import de.dalrefen.ci.asn1.cms.SignatureValue;
import de.dalrefen.ci.asn1.cms.SignedAttribute;
import de.dalrefen.ci.asn1.cms.SignedAttributes;
import de.dalrefen.ci.asn1.cms.SignerInfo;
import de.dalrefen.ci.asn1.tsp.ESSCertID;
import de.dalrefen.ci.asn1.tsp.SignatureTimeStampToken;
import de.dalrefen.ci.asn1.tsp.SigningCertificate;
import de.dalrefen.pdftoolbox.schema.ecardpades.AttachmentInfo;
import de.dalrefen.pdftoolbox.schema.ecardpades.AttributeCertificate;
import de.dalrefen.pdftoolbox.schema.ecardpades.Message;
import de.dalrefen.pdftoolbox.schema.ecardpades.MessageCode;
import de.dalrefen.pdftoolbox.schema.ecardpades.ObjectFactory;
import de.dalrefen.pdftoolbox.schema.ecardpades.PAdESPartType;
import de.dalrefen.pdftoolbox.schema.ecardpades.Result;
import de.dalrefen.pdftoolbox.schema.ecardpades.ResultCode;
import de.dalrefen.pdftoolbox.schema.ecardpades.Revision;
import de.dalrefen.pdftoolbox.schema.ecardpades.Signature;
import de.dalrefen.pdftoolbox.schema.ecardpades.SignatureDictionary;
import de.dalrefen.pdftoolbox.schema.ecardpades.SignerCertificate;
import de.dalrefen.pdftoolbox.schema.ecardpades.Timestamp;
import de.dalrefen.pdftoolbox.schema.ecardpades.VerifyResult;
import de.dalrefen.pdftoolbox.utils.PDFUtils;
import de.dalrefen.pdftoolbox.utils.ToolboxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.DigestInputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSBoolean;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSeedValue;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only the crypto provider name and the temp folder as state, so one instance carries those
 * settings into every verify, revalidate and extractAttachment call.
 */
public class VerifyUnit implements VerifyInterface {
    /**
     * One shared factory creates every result, revision, signature and message object this class
     * returns.
     */
    private static final ObjectFactory FACTORY = new ObjectFactory();
    private static final Logger LOGGER = LoggerFactory.getLogger(VerifyUnit.class.getName());

    /**
     * Name des zu verwendenen JCA/ JCE Security Providers. Kann
     * {@code null} sein für den default Provider.
     */
    private String provider;

    /**
     * Leaves the provider null, so MessageDigest lookups and CMS checks use the default JCA
     * provider.
     */
    public VerifyUnit() {
    }

    /**
     * Constructor that also takes a crypto provider.
     */
    public VerifyUnit(final String cryptoProvider) {
        // setCryptoProvider is final, so a subclass cannot override this call and run code on a
        // half-built object.
        setCryptoProvider(cryptoProvider);
    }


    @Override
    public VerifyResult revalidate(Certificate cert, File pdfdocument) throws IOException {
        // The result always holds exactly one revision, which starts as OK and can be replaced by
        // an exception's result.
        VerifyResult verifyResult = FACTORY.createVerifyResult();

        Revision revision = FACTORY.createRevision();
        Result result = FACTORY.createResult();
        result.setResultCode(ResultCode.OK);
        List<Revision> revisionList = verifyResult.getRevision();
        revisionList.add(revision);
        revision.setResult(result);
        // The whole file counts as a single revision, so its length is the file length.
        revision.setRevisionLength(pdfdocument.length());

        PDDocument document = null;

        try {
            document = PDDocument.load(pdfdocument);
            PDSignatureField lastSignature = null;
            int lastSig = 0;
            List<PDSignatureField> signatureFields = document.getSignatureFields();
            // Picks the signature whose second byte range ends furthest into the file. For
            // example, ranges [0,100,300,50] and [0,500,900,80] end at 350 and 980, so the second
            // field wins. Fields without a /V signature are skipped.
            for (PDSignatureField pdSignatureField : signatureFields) {
                PDSignature signature = pdSignatureField.getSignature();
                if (pdSignatureField.getSignature() != null) {
                    int[] byteRange = signature.getByteRange();
                    // The strict comparison against a start value of 0 keeps the first field met
                    // among several with the same end offset.
                    if (lastSig < byteRange[2] + byteRange[3]) {
                        lastSignature = pdSignatureField;
                        lastSig = byteRange[2] + byteRange[3];
                    }
                }
            }
            // A document without any signed field gives an ERROR result through the catch below
            // instead of a Signature entry.
            if (lastSignature == null) {
                throw new ToolboxException(
                        ResultCode.ERROR, MessageCode.NO_SIGNATURE_FOUND);
            }
            // The caller's certificate, which may be null, is passed on so the verifiers can use
            // it in place of the one embedded in the signature.
            Signature signature = verifyInternal(
                    cert, new RevisionResult(document, (int) pdfdocument.length()),
                    lastSignature, pdfdocument.length(), pdfdocument);
            if (signature != null) {
                revision.setSignature(signature);
            }
        } catch (ToolboxException e) {
            // The exception's result replaces the OK result set above, and the revision keeps no
            // signature.
            revision.setResult(e.getResult());
            return verifyResult;
        } finally {
            // Runs on every path, including the early return, so the loaded document is always
            // closed.
            PDFUtils.closeStream(document);
        }

        return verifyResult;
    }

    /**
     * Verifiziert die Signatur des übergebenen Signaturfeldes.
     *
     * @param cert           (optional) Zertifikat, mit dem die Signatur verifiziert wird
     * @param revisionResult Die Revision, zu der die Signatur gehört
     * @param sigField       Das zu prüfende Signaturfeld
     * @param revisionSize   Länge der Revision in Bytes
     * @param pdfDocument    Das PDF-Dokument
     * @return Das Ergebnis der Verifikation oder {@code null}, wenn das Feld keine Signatur enthält
     */
    private Signature verifyInternal(Certificate cert, RevisionResult revisionResult, PDSignatureField sigField,
                                     long revisionSize, File pdfDocument)
            throws ToolboxException, IOException {
        // Starts as OK. Any message collected during the checks downgrades it to WARNING at the
        // end, whichever exception caused the message.
        Result result = FACTORY.createResult();
        result.setResultCode(ResultCode.OK);
        List<Message> messages = result.getMessage();
        Signature signature = null;

        // Reads /V directly from the field dictionary. A field that has never been signed returns
        // null, and the callers then add no signature to the revision.
        COSDictionary sigDic = (COSDictionary) sigField.getCOSObject().getDictionaryObject(COSName.V);
        if (sigDic == null) {
            return null;
        }

        PDSignature pdSignature = new PDSignature(sigDic);

        // The extracted file holds the signed bytes (extracted) and the raw /Contents value
        // (signature), which every verifier below reads. Its temp files are removed in the finally
        // block.
        ExtractedFile extractedFile = new ExtractedFile();
        extractedFile.setTempFolder(tempFolder);
        signature = FACTORY.createSignature();

        try {
            // Checks the byte range first, then copies the covered bytes, then checks the
            // /Contents size. The verifiers depend on extracted and signature being filled by this
            // sequence.
            extractedFile.checkByteRange(pdSignature.getByteRange());
            extractedFile.parseFile(pdfDocument, pdSignature.getByteRange(), revisionSize, messages);
            extractedFile.checkSignatureSize(pdSignature);

            String subfilter = pdSignature.getSubFilter();

            // The SubFilter is matched without regard to case. Each branch sets the PAdES part
            // itself, either directly or inside the verifier it calls.
            if (PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED.getName().equalsIgnoreCase(subfilter)) {
                verifyPKCS7_detached(signature, pdSignature, pdfDocument, cert, extractedFile, messages);
            } else if (PDSignature.SUBFILTER_ADBE_PKCS7_SHA1.getName().equalsIgnoreCase(subfilter)) {
                signature.setPAdESPart(PAdESPartType.NON_PADES);
                verifyPKCS7_sha1(signature, pdSignature, pdfDocument, cert, extractedFile, messages);
            } else if (PDSignature.SUBFILTER_ETSI_CADES_DETACHED.getName().equalsIgnoreCase(subfilter)) {
                verifyETSICAdESDetached(signature, revisionResult, pdSignature, pdfDocument, cert, extractedFile, messages);
            } else if (PDSignature.SUBFILTER_ADBE_X509_RSA_SHA1.getName().equalsIgnoreCase(subfilter)) {
                signature.setPAdESPart(PAdESPartType.NON_PADES);
                verifyX509_rsa_sha1(signature, pdSignature, pdfDocument, cert, extractedFile, messages);
            } else if ("ETSI.RFC3161".equalsIgnoreCase(subfilter)) {
                // Document timestamps use the ETSI.RFC3161 subfilter, which is given here as a
                // literal string.
                verifyETSI_RFC3161_detached(signature, pdSignature, pdfDocument, cert, extractedFile, messages);
            } else {
                // An unknown subfilter still yields a Signature entry with its dictionary and byte
                // range filled, only without any cryptographic check.
                Message message = PDFUtils.newMessage(MessageCode.UNKNOWN_SUBFILTER);
                messages.add(message);
                signature.setPAdESPart(PAdESPartType.NON_PADES);
            }
        } catch (NullPointerException e) {
            // Each caught failure marks the signature as non-PAdES and keeps it, with a message,
            // so the revision still reports the dictionary content below.
            signature.setPAdESPart(PAdESPartType.NON_PADES);
            Message message = PDFUtils.newMessage(MessageCode.COULD_NOT_PARSE_SIGNATURE, e.getLocalizedMessage());
            messages.add(message);
        } catch (IOException e) {
            // The ExtractedFile.BYTERANGE text is what separates a too-long gap from other read
            // failures.
            if (e.getMessage().contains(ExtractedFile.BYTERANGE)) {
                signature.setPAdESPart(PAdESPartType.NON_PADES);
                Message message = PDFUtils.newMessage(MessageCode.BYTE_RANGE_GAP_LONGER_THAN_SIGNATURE, e.getLocalizedMessage());
                messages.add(message);
            } else {
                signature.setPAdESPart(PAdESPartType.NON_PADES);
                Message message = PDFUtils.newMessage(MessageCode.COULD_NOT_PARSE_SIGNATURE, e.getLocalizedMessage());
                messages.add(message);
            }

        } catch (ArrayIndexOutOfBoundsException e) {
            // An ArrayIndexOutOfBoundsException is treated as a parse failure, for example when
            // the byte range array holds fewer than four numbers.
            signature.setPAdESPart(PAdESPartType.NON_PADES);
            Message message = PDFUtils.newMessage(MessageCode.COULD_NOT_PARSE_SIGNATURE, e.getLocalizedMessage());
            messages.add(message);
        } catch (ToolboxException e) {
            // A ToolboxException thrown by a verifier, such as NO_SIGNER_CERTIFICATE, adds only
            // its message here. Its own result code is not applied, so the signature ends up as
            // WARNING even if that exception carried ERROR.
            signature.setPAdESPart(PAdESPartType.NON_PADES);
            messages.add(e.getErrorMessage());
        } finally {
            // Cleans up even when a verifier throws, so extracted temp files do not outlive this
            // call.
            if (extractedFile != null) {
                extractedFile.cleanUp();
                extractedFile = null;
            }
        }

        // Everything from here on runs for every signature, whether or not the cryptographic check
        // succeeded.
        String signatureName = sigField.getPartialName();
        signature.setSignatureName(signatureName);

        COSDictionary dictionary = pdSignature.getCOSObject();
        SignatureDictionary sigDict = FACTORY.createSignatureDictionary();
        signature.setSignatureDictionary(sigDict);
        List<SignatureDictionary.Entry> entries = sigDict.getEntry();
        // Copies every key of the signature dictionary as a string, using getValue to flatten
        // names, strings, numbers, booleans and arrays.
        for (Map.Entry<COSName, COSBase> entry : dictionary.entrySet()) {
            SignatureDictionary.Entry sigDictEntry = FACTORY.createSignatureDictionaryEntry();
            sigDictEntry.setKey(entry.getKey().getName());
            sigDictEntry.setValue(getValue(entry.getValue()));
            entries.add(sigDictEntry);
        }

        // Runs after the verifier has set the digest algorithm OID, because the seed value check
        // reads that OID from the Signature.
        checkSeedValueDictionary(sigField, signature, messages);

        // Writes the byte range as space-separated numbers with a trailing space, for example "0
        // 100 300 50 ". A missing /ByteRange causes a NullPointerException in the loop, which
        // leaves the field unset.
        try {
            int[] byteRange = pdSignature.getByteRange();
            StringBuilder sb = new StringBuilder();
            for (int i : byteRange) {
                sb.append(i);
                sb.append(' ');
            }
            signature.setByteRange(sb.toString());
        } catch (NullPointerException e) {
        }

        // Every message, including purely informative ones such as UNKNOWN_SIGNATURE_POLICY, turns
        // an OK result into WARNING.
        if (!messages.isEmpty()) {
            result.setResultCode(ResultCode.WARNING);
        }
        signature.setResult(result);

        return signature;
    }

    /**
     * Compares the certificate's fingerprint with each ESSCertID hash, using the hash algorithm
     * named in that ESSCertID. The first match sets valid to true and records the hash OID. An
     * empty list, or no match, ends with valid set to false.
     */
    private void checkESSCertID(de.dalrefen.ci.asn1.x509.Certificate cert, SigningCertificate signingCertificate,
            SignerCertificate signerCert) {
        List<ESSCertID> certIDs = signingCertificate.getCertIDs();
        for (ESSCertID essCertID : certIDs) {
            // A null certificate or a null entry returns at once without setting the valid flag,
            // so it stays at its default.
            if (cert == null || essCertID == null) {
                return;
            }
            AlgorithmIdentifier algorithmIdentifier = essCertID.getAlgorithmIdentifier();
            String algorithm = algorithmIdentifier.getAlgorithmName();
            // Stores the certificate encoding before any comparison. verifyETSICAdESDetached later
            // overwrites it with the certificate actually used for the check.
            signerCert.setValue(cert.getEncoded());
            // A SHA-256 ESSCertID, for example, yields a 32-byte fingerprint, which must equal the
            // 32 certHash octets byte for byte.
            byte[] digest = cert.getFingerprint(algorithm);
            if (Arrays.equals(digest, essCertID.getCertHash().getOctets())) {
                signerCert.setESSCertIDValid(true);
                signerCert.setESSCertIDHash(algorithmIdentifier.getOID().toString());
                return;
            }
        }
        // ugly but the attribute must be set
        signerCert.setESSCertIDValid(false);
    }

    public String getCryptoProvider() {
        return provider;
    }

    /**
     * Final because the one-argument constructor calls it. A null name selects the default
     * provider wherever the name is used.
     */
    public final void setCryptoProvider(final String prov) {
        provider = prov;
    }

    /**
     * When null, temp files go to the platform's default temp directory. The field is also handed
     * to ExtractedFile and to the revision scanner.
     */
    private File tempFolder;


    /**
     * Affects only calls started afterwards, because each verification reads the field when it
     * creates its temp files.
     */
    public void setTempFolder(File tempFolder) {
        this.tempFolder = tempFolder;
    }

    /**
     * Loads the parent PDF only for this extraction and closes it whether or not the attachment is
     * found.
     */
    public boolean extractAttachment(File parentPdfFile, String attachmentID, File target)
            throws IOException {
        PDDocument pdf = null;
        try {
            pdf = PDDocument.load(parentPdfFile);
            return Attachment.extractAttachment(pdf, attachmentID, target);
        } finally {
            PDFUtils.closeStream(pdf);
        }

    }

    /**
     * Builds one Revision per revision from the scanner, each starting as OK. Errors found along
     * the way raise its code through cumulateResultCode, and the signature of each revision is
     * checked without an external certificate.
     */
    @Override
    public VerifyResult verify(File pdfdocument) throws IOException {
        VerifyResult verifyResult = FACTORY.createVerifyResult();
        List<Revision> revisionList = verifyResult.getRevision();
        // The scanner splits the file into revisions, and each RevisionResult carries its own
        // document, length, signature field and any error found while scanning.
        List<RevisionResult> revisions = PDFRevisionScanner.getRevisions(pdfdocument, null, tempFolder).getRevisions();

        for (RevisionResult revisionResult : revisions) {
            try {
                PDDocument document = revisionResult.getRevisionDocument();
                Revision revision = FACTORY.createRevision();
                Result result = FACTORY.createResult();
                result.setResultCode(ResultCode.OK);
                List<Message> messages = result.getMessage();
                revision.setResult(result);
                revisionList.add(revision);
                // Calling getDocumentInformation is a cheap probe. If it throws, the document is
                // treated as encrypted or corrupt.
                if (document != null) {
                    try {
                        // check if document is readable
                        document.getDocumentInformation();
                    } catch (Exception e) {
                        Message message = PDFUtils.newMessage(MessageCode.COULD_NOT_PARSE_DOCUMENT);
                        revisionResult.setError(message);
                        // encrypted or corrupt document
                        cumulateResultCode(result, ResultCode.ERROR);
                        // The revision that failed is already in the list with ERROR. The loop
                        // stops here, so later revisions get no entry.
                        messages.add(revisionResult.getError());
                        // break on first error.
                        break;
                    }
                }

                // The length recorded here is also passed to verifyInternal below as the revision
                // size.
                revision.setRevisionLength(revisionResult.getRevisionLength());

                // Only encrypted-document and the two parse errors raise the code to ERROR. Any
                // other scanner error is added as a message and leaves the code unchanged.
                Message error = revisionResult.getError();
                if (error != null) {
                    if (MessageCode.DOCUMENT_ENCRYPTED.equals(error.getMessageCode())) {
                        cumulateResultCode(result, ResultCode.ERROR);
                    }
                    if (MessageCode.COULD_NOT_PARSE_DOCUMENT.equals(error.getMessageCode())) {
                        cumulateResultCode(result, ResultCode.ERROR);
                    }
                    if (MessageCode.COULD_NOT_PARSE_SIGNATURE.equals(error.getMessageCode())) {
                        cumulateResultCode(result, ResultCode.ERROR);
                    }

                    messages.add(error);
                }
                // A failure while listing attachments raises the result to WARNING, but the
                // signature of the revision is still checked.
                if (document != null) {
                    try {
                        List<AttachmentInfo> attachmentInfo = revision.getAttachmentInfo();
                        attachmentInfo.addAll(Attachment.listAttachments(revisionResult.getRevisionDocument()));
                    } catch (IOException e) {
                        cumulateResultCode(result, ResultCode.WARNING);
                        Message message = PDFUtils.newMessage(MessageCode.COULD_NOT_PARSE_ATTACHMENTS);
                        messages.add(message);
                    }
                }
                try {
                    PDSignatureField revisionSignature = revisionResult.getSignatureField();
                    if (revisionSignature != null) {
                        // A null certificate makes each verifier use the first certificate
                        // embedded in the CMS or in the dictionary.
                        Signature signature = verifyInternal(
                                null, revisionResult, revisionSignature, revision.getRevisionLength(), pdfdocument);
                        if (signature != null) {
                            revision.setSignature(signature);
                        }
                    }
                } catch (ToolboxException e) {
                    // Replaces the revision's result, dropping any messages already collected for
                    // it.
                    revision.setResult(e.getResult());
                }
            } finally {
                // Closes the revision's resources after each pass, including the one that ends the
                // loop with break.
                PDFUtils.closeStream(revisionResult);
            }
        }

        return verifyResult;
    }

    /**
     * Checks up to two timestamps. The signature timestamp covers the signer's signature value,
     * and the content timestamp covers the signed document bytes. Each result is attached to the
     * Signature entry.
     */
    private void checkForTimestamp(CMSHelper cms, Signature sigEntry, ExtractedFile extractedFile, List<Message> messages) throws ToolboxException {
        SignerInfo signerInfo = cms.signerInfo;
        if (signerInfo == null) {
            // no info, no timestamp check
            return;
        }
        SignatureValue signature = signerInfo.getSignature();
        if (signature == null) {
            return;
        }

        // The signature timestamp is computed over the SignatureValue octets, so those bytes
        // become the content file for parseTimestamp.
        byte[] signatureValue = signature.getValueAsByteArray();
        File tspcontent = null;
        FileOutputStream fos = null;
        if (cms.sigTimestamp != null) {
            try {
                // parseTimestamp reads its content from a file, so the signature value is first
                // written to a temp file, in tempFolder if one is set.
                if (tempFolder == null) {
                    tspcontent = Files.createTempFile("tsp_content", ".pdf").toFile();
                } else {
                    tspcontent = Files.createTempFile(tempFolder.toPath(), "tsp_content", ".pdf").toFile();
                }
                fos = new FileOutputStream(tspcontent);
                fos.write(signatureValue);
                // Flushing before parsing makes sure every byte is on disk before the timestamp
                // check reads the file.
                fos.flush();
                Timestamp signatureTimestamp = parseTimestamp(
                        cms.sigTimestamp, tspcontent, messages);
                sigEntry.setSignatureTimestamp(signatureTimestamp);
            } catch (IOException e) {
                // An I/O failure on the temp file aborts the whole signature check with ERROR,
                // whereas a timestamp that fails to verify only adds a message.
                throw new ToolboxException(
                        ResultCode.ERROR, MessageCode.COULD_NOT_PARSE_SIGNATURE, e.getLocalizedMessage());
            } catch (ToolboxException e) {
                messages.add(e.getErrorMessage());
            } finally {
                PDFUtils.closeStream(fos);
                // If the file cannot be deleted right away, for example because it is still
                // locked, it is scheduled for deletion at JVM exit.
                if (tspcontent != null && !tspcontent.delete()) {
                    tspcontent.deleteOnExit();
                }
            }
        }
        if (cms.contentTimestamp != null) {
            try {
                // The content timestamp is checked against the extracted signed bytes, so no extra
                // temp file is needed.
                Timestamp contentTimestamp = parseTimestamp(cms.contentTimestamp, extractedFile.extracted, messages);
                sigEntry.setContentTimestamp(contentTimestamp);
            } catch (ToolboxException e) {
                messages.add(e.getErrorMessage());
            }
        }
    }

    /**
     * Turns a COS value into text for the dictionary report. Numbers go through longValue, so a
     * real such as 1.5 appears as 1. Nested arrays are written recursively, for example
     * "[0,100,300,50]". Dictionaries become a placeholder, and any other type is shown by its
     * class name.
     */
    private String getValue(COSBase base) {
        if (base instanceof COSName) {
            return ((COSName) base).getName();
        }
        if (base instanceof COSString) {
            return ((COSString) base).getString();
        }
        if (base instanceof COSNumber) {
            return String.valueOf(((COSNumber) base).longValue());
        }
        if (base instanceof COSBoolean) {
            return String.valueOf(((COSBoolean) base).getValue());
        }
        if (base instanceof COSArray) {
            StringBuilder sb = new StringBuilder();
            Iterator<COSBase> iterator = ((COSArray) base).iterator();
            sb.append('[');
            while (iterator.hasNext()) {
                sb.append(getValue(iterator.next()));
                if (iterator.hasNext()) {
                    sb.append(',');
                }
            }
            sb.append(']');
            return sb.toString();
        }
        if (base instanceof COSDictionary) {
            return getDictionaryValue((COSDictionary) base);
        }

        return base.getClass().getName();
    }

    /**
     * Always returns the placeholder, so a dictionary's contents never appear in the report.
     */
    private String getDictionaryValue(COSDictionary base) {
        return "<Dictionary>";
    }

    /**
     * Ueberpruefe die übergebene Signatur als CAdES-Signatur.
     * Überträgt dabei alle gefundenen Zeit- und Prüfwerte in das
     * result sigEntry.
     *
     * @param cert (optional) zertifikat um die signatur mit
     *             dem gegebenen zu verifizieren. Das im dokument
     *             gefundene CERT wird dann nicht mehr verwendet
     * @throws ToolboxException Schwerwiegender prüf fehler beim überprüfen
     */
    private void verifyETSICAdESDetached(Signature sigEntry, RevisionResult revisionResult, PDSignature sigDic, File pdf, Certificate cert, 
            ExtractedFile extractedFile, List<Message> messages) 
            throws ToolboxException {
        // Checks a CAdES detached signature. The order is: parse the CMS, check the timestamps,
        // verify with the chosen certificate, check the signing-certificate attribute, then rate
        // compliance. Conformance problems become messages and do not abort the check.
        sigEntry.setPAdESPart(PAdESPartType.ENHANCED);
        COSDictionary cosSigDic = sigDic.getCOSObject();
        // A /Cert entry is reported, but it is not used here. The certificate comes from the CMS
        // or from the caller.
        if (cosSigDic.getItem(PDFUtils.DICTIONARY_ITEM_KEY_CERT) != null) {
            Message message = PDFUtils.newMessage(MessageCode.NO_CERT_ENTRY_ALLOWED_INSIDE_SIGNATURE_DICTIONARY);
            messages.add(message);
        }

        // For this subfilter the signing time comes only from the /M entry of the dictionary,
        // never from the CMS.
        Calendar signDate = sigDic.getSignDate();
        if (signDate == null) {
            sigEntry.setSigningTime(null);
        } else {
            sigEntry.setSigningTime(PDFUtils.toXMLGregCalendar(signDate));
        }

        CMSHelper cms = new CMSHelper(messages);
        cms.setCryptoProvider(provider);
        // Parses the /Contents bytes. The sha1 path passes false here, while the CAdES and
        // pkcs7.detached paths pass true.
        cms.parseSignature(extractedFile, true);
        setSignatureValue(sigEntry, cms);

        // Runs before the certificate is chosen, so the timestamps are reported even if no signer
        // certificate is found.
        checkForTimestamp(cms, sigEntry, extractedFile, messages);
        if (cms.encapsulatedContentInfo.getContent() != null) {
            Message message = PDFUtils.newMessage(MessageCode.ENVELOPED_CMS_NOT_ALLOWED_INSIDE_PDF_SIGNATURE);
            messages.add(message);
        }

        copyAlgorithmsToSignatureResult(sigEntry, cms);

        // A certificate from the caller overrides the ones embedded in the CMS. Otherwise the
        // first embedded certificate is used. If none can be found or parsed, a WARNING exception
        // is raised, which verifyInternal turns into a message.
        de.dalrefen.ci.asn1.x509.Certificate certificate = null;
        try {
            if (cert != null) {
                certificate = new de.dalrefen.ci.asn1.x509.Certificate(new BSource(cert.getEncoded()));
            } else {
                if (cms.certificates == null || cms.certificates.isEmpty()) {
                    throw new ToolboxException(ResultCode.WARNING, MessageCode.NO_SIGNER_CERTIFICATE);
                }
                certificate = (de.dalrefen.ci.asn1.x509.Certificate) cms.certificates.get(0);
            }
        } catch (ParseException e) {
            throw new ToolboxException(ResultCode.WARNING, MessageCode.NO_SIGNER_CERTIFICATE);
        } catch (CertificateEncodingException e) {
            throw new ToolboxException(ResultCode.WARNING, MessageCode.NO_SIGNER_CERTIFICATE);
        }

        // The math check says only whether the CMS signature verifies with this certificate's key.
        // It does not check the chain or revocation.
        sigEntry.setMathCheckValid(cms.verifySignature(certificate));
        // PAdES requires the eContentType to be id-data. Any other content type is reported, but
        // the signature check result is kept.
        if (!cms.contentType.equals(CMSObjectIdentifiers.data.getId())) {
            Message message = PDFUtils.newMessage(MessageCode.NO_PADES_CONFORM_CMS_CONTENTTYPE);
            messages.add(message);
        }

        // The CMS signing-time attribute is reported here. The signing time used for the result
        // still comes from /M.
        if (cms.signingTime != null) {
            Message message = PDFUtils.newMessage(MessageCode.NO_SIGNINGTIME_ALLOWED_INSIDE_CMS);
            messages.add(message);
        }

        SignerCertificate signerCert = FACTORY.createSignerCertificate();

        // Looks up the signing-certificate attributes (v1 and v2) and the signature policy
        // attribute among the signed attributes.
        SignedAttributes signedAttributes = cms.signerInfo.getSignedAttributes();
        ANY signingCert = signedAttributes.getValue(SignedAttribute.signingCertificate);
        ANY signingCertV2 = signedAttributes.getValue(SignedAttribute.SIGNING_CERTIFICATE_V2);
        ANY signaturePolicy = signedAttributes.getValue(SignedAttribute.SIGNATURE_POLICY_IDENTIFIER);
        // Any policy is reported as unknown. Its encoding is kept only when it parsed as a
        // SignaturePolicyId.
        if (signaturePolicy != null) {
            Message message = PDFUtils.newMessage(MessageCode.UNKNOWN_SIGNATURE_POLICY);
            messages.add(message);
            if (signaturePolicy instanceof SignaturePolicyId) {
                sigEntry.setPolicy(((SignaturePolicyId) signaturePolicy).getEncoded());
            }
        }
        // only the first certificate of the CMS is checked against the ESSCertID
        if (signingCertV2 instanceof SigningCertificate) {
            // Version 2 takes priority, and version 1 is consulted only when no v2 attribute
            // parsed. The break limits the check to the first CMS certificate, even when the
            // caller supplied a different one.
            SigningCertificate signingCertificate = (SigningCertificate) signingCertV2;
            for (Object certElement : cms.certificates) {
                checkESSCertID((de.dalrefen.ci.asn1.x509.Certificate) certElement, signingCertificate, signerCert);
                break;
            }
        } else if (signingCert instanceof SigningCertificate) {
            SigningCertificate signingCertificate = (SigningCertificate) signingCert;
            for (Object certElement : cms.certificates) {
                checkESSCertID((de.dalrefen.ci.asn1.x509.Certificate) certElement, signingCertificate, signerCert);
                break;
            }
        } else {
            // Without either attribute the ESSCertID valid flag is never set, and only this
            // message is added.
            Message message = PDFUtils.newMessage(MessageCode.NO_SIGNING_CERTIFICATE_ENTRY);
            messages.add(message);
        }

        // Sets the reported signer certificate to the one actually used for the check. This
        // overwrites the value checkESSCertID stored.
        signerCert.setValue(certificate.getEncoded());

        // Attribute certificates from the CMS are copied over unchanged in their DER form.
        if (cms.attCert != null && !cms.attCert.isEmpty()) {
            List<AttributeCertificate> attributeCertificate = sigEntry.getAttributeCertificate();
            for (de.dalrefen.ci.asn1.x509.AttributeCertificate attrCert : cms.attCert) {
                AttributeCertificate cer = new AttributeCertificate();
                cer.setValue(attrCert.getEncoded());
                attributeCertificate.add(cer);
            }
        }

        // The parsed CMS is attached to the revision result before the revision result is passed
        // to the compliance level checker.
        revisionResult.setCMSHelper(cms);
        sigEntry.setComplianceLevel(PAdESComplianceLevelChecker.getComplianceLevel(revisionResult, sigDic));
        sigEntry.setSignerCertificate(signerCert);

        // Uses bitwise OR so that all four attribute lookups run. One message is added no matter
        // how many of them are present.
        boolean illegalAttributeFound = false;
        illegalAttributeFound |= cms.isSignedAttribute(PDFUtils.OID_PKCS9_ID_SIGNING_TIME);
        illegalAttributeFound |= cms.isSignedAttribute(PDFUtils.OID_PKCS9_ID_AA_CONTENT_HINT);
        illegalAttributeFound |= cms.isSignedAttribute(PDFUtils.OID_PKCS9_ID_AA_CONTENT_IDENTIFIER);
        illegalAttributeFound |= cms.isSignedAttribute(PDFUtils.OID_PKCS9_ID_AA_ETS_SIGNER_LOCATION);

        if (illegalAttributeFound) {
            Message message = PDFUtils.newMessage(MessageCode.ILLEGAL_ATTRIBUTE_IN_CMS);
            messages.add(message);
        }

        // The revocation data from the CMS is stored as raw bytes and not checked here.
        if (cms.revocationInfos != null) {
            sigEntry.setRevocationInfoChoices(cms.revocationInfos.getValueAsByteArray());
        }
    }

    /**
     * Copies the OIDs that the CMS parse found into the result, so later readers such as the seed
     * value check see the same algorithms.
     */
    private void copyAlgorithmsToSignatureResult(Signature sigEntry, CMSHelper cms) {
        sigEntry.setDigestAlgorithmOID(cms.digestAlgo);
        sigEntry.setEncryptAlgorithmOID(cms.encryptAlgo);

        AlgorithmIdentifier signatureAlgorithmIdentifier = cms.signatureAlgorithmIdentifier;
        if (signatureAlgorithmIdentifier != null) {
            String oid = signatureAlgorithmIdentifier.getOID().getOID();
            sigEntry.setSignatureAlgorithmIdentifierOID(oid);
            // Parameters are optional in an AlgorithmIdentifier, so they are copied as raw bytes
            // only when present.
            ANY parameters = signatureAlgorithmIdentifier.getParameters();
            if (parameters != null) {
                sigEntry.setSignatureAlgorithmIdentifierParameters(parameters.asByteArray());
            }
        }
    }

    /**
     * Checks a document timestamp. The /Contents value is a timestamp token whose imprint must
     * match the extracted bytes. Unlike the CAdES path, there is no ESSCertID or attribute check.
     */
    private void verifyETSI_RFC3161_detached(Signature sigEntry, PDSignature sigDic, File pdf, Certificate cert, 
            ExtractedFile extractedFile, List<Message> messages) 
            throws ToolboxException {
        sigEntry.setPAdESPart(PAdESPartType.DOCUMENT_TIMESTAMP);
        CMSHelper cms = new CMSHelper(messages);
        cms.setCryptoProvider(provider);
        try {
            // The whole /Contents value is parsed as a timestamp token. If that fails, the method
            // raises a WARNING with the parser's message.
            SignatureTimeStampToken docTimeStamp = new SignatureTimeStampToken(new BSource(extractedFile.signature));
            cms.parseTimestamp(docTimeStamp, extractedFile.extracted);
            setSignatureValue(sigEntry, cms);
        } catch (ParseException e) {
            LOGGER.debug("ParseException in RFC3161 Timestamp", e);
            throw new ToolboxException(ResultCode.WARNING, MessageCode.COULD_NOT_PARSE_SIGNATURE, e.getMessage());
        }

        // The signing time of a document timestamp is the time inside the token.
        Calendar signDate = cms.signingTime;
        sigEntry.setSigningTime(PDFUtils.toXMLGregCalendar(signDate));
        copyAlgorithmsToSignatureResult(sigEntry, cms);

        // As with the other CMS verifiers, a certificate from the caller wins over the token's
        // first embedded certificate.
        de.dalrefen.ci.asn1.x509.Certificate certificate = null;
        try {
            if (cert != null) {
                certificate = new de.dalrefen.ci.asn1.x509.Certificate(new BSource(cert.getEncoded()));
            } else {
                if (cms.certificates == null || cms.certificates.isEmpty()) {
                    throw new ToolboxException(ResultCode.WARNING, MessageCode.NO_SIGNER_CERTIFICATE);
                }
                certificate = (de.dalrefen.ci.asn1.x509.Certificate) cms.certificates.get(0);
            }
        } catch (ParseException e) {
            throw new ToolboxException(ResultCode.WARNING, MessageCode.NO_SIGNER_CERTIFICATE);
        } catch (CertificateEncodingException e) {
            throw new ToolboxException(ResultCode.WARNING, MessageCode.NO_SIGNER_CERTIFICATE);
        }

        // The token is verified with the chosen certificate, in the same way a CMS signature is.
        sigEntry.setMathCheckValid(cms.verifySignature(certificate));
        SignerCertificate signerCert = FACTORY.createSignerCertificate();
        signerCert.setValue(certificate.getEncoded());

        if (cms.attCert != null && !cms.attCert.isEmpty()) {
            List<AttributeCertificate> attributeCertificate = sigEntry.getAttributeCertificate();
            for (de.dalrefen.ci.asn1.x509.AttributeCertificate attrCert : cms.attCert) {
                AttributeCertificate cer = new AttributeCertificate();
                cer.setValue(attrCert.getEncoded());
                attributeCertificate.add(cer);
            }
        }

        sigEntry.setSignerCertificate(signerCert);
    }

    /**
     * Checks an adbe.pkcs7.detached signature: it parses the CMS, checks its timestamps, then
     * verifies with the caller's certificate or the first embedded one.
     */
    private void verifyPKCS7_detached(Signature sigEntry, PDSignature sigDic,
                                      File pdf, Certificate cert, ExtractedFile extractedFile, List<Message> messages)
            throws ToolboxException {
        sigEntry.setPAdESPart(PAdESPartType.BASIC);
        CMSHelper cms = new CMSHelper(messages);
        cms.setCryptoProvider(provider);
        cms.parseSignature(extractedFile, true);
        setSignatureValue(sigEntry, cms);

        checkForTimestamp(cms, sigEntry, extractedFile, messages);

        // A detached signature should carry no encapsulated content, so any content found is
        // reported.
        if (cms.encapsulatedContentInfo != null) {
            if (cms.encapsulatedContentInfo.getContent() != null) {
                Message message = PDFUtils.newMessage(MessageCode.ENVELOPED_CMS_NOT_ALLOWED_INSIDE_PDF_SIGNATURE);
                messages.add(message);
            }
        }

        // Prefers the signing time inside the CMS and falls back to /M. If both are missing, the
        // time is converted from null.
        Calendar signDate = cms.signingTime;
        if (signDate == null)
            signDate = sigDic.getSignDate(); // das kann auch null sein.

        sigEntry.setSigningTime(PDFUtils.toXMLGregCalendar(signDate));
        copyAlgorithmsToSignatureResult(sigEntry, cms);

        de.dalrefen.ci.asn1.x509.Certificate certificate = null;
        try {
            if (cert != null) {
                certificate = new de.dalrefen.ci.asn1.x509.Certificate(new BSource(cert.getEncoded()));
            } else {
                if (cms.certificates == null || cms.certificates.isEmpty()) {
                    throw new ToolboxException(ResultCode.WARNING, MessageCode.NO_SIGNER_CERTIFICATE);
                }
                certificate = (de.dalrefen.ci.asn1.x509.Certificate) cms.certificates.get(0);
            }
        } catch (ParseException e) {
            throw new ToolboxException(ResultCode.WARNING, MessageCode.NO_SIGNER_CERTIFICATE);
        } catch (CertificateEncodingException e) {
            throw new ToolboxException(ResultCode.WARNING, MessageCode.NO_SIGNER_CERTIFICATE);
        }

        // The boolean result comes straight from the CMS check. Unlike the sha1 path, no separate
        // document hash comparison is made here.
        sigEntry.setMathCheckValid(cms.verifySignature(certificate));
        SignerCertificate signerCert = FACTORY.createSignerCertificate();
        signerCert.setValue(certificate.getEncoded());

        if (cms.attCert != null && !cms.attCert.isEmpty()) {
            List<AttributeCertificate> attributeCertificate = sigEntry.getAttributeCertificate();
            for (de.dalrefen.ci.asn1.x509.AttributeCertificate attrCert : cms.attCert) {
                AttributeCertificate cer = new AttributeCertificate();
                cer.setValue(attrCert.getEncoded());
                attributeCertificate.add(cer);
            }
        }

        sigEntry.setSignerCertificate(signerCert);
    }

    /**
     * Copies the raw signature octets only when the signer info and its signature are present.
     * Otherwise the value stays unset.
     */
    private void setSignatureValue(Signature sigEntry, CMSHelper cms) {
        if ((cms != null) && (cms.signerInfo != null) && (cms.signerInfo.getSignature() != null)) {
            sigEntry.setSignatureValue(cms.signerInfo.getSignature().getOctets());
        }
    }

    /**
     * Verifiziert eine Signatur mit SubFilter adbe.pkcs7.sha1, deren CMS
     * den SHA1-Hash des Dokuments als Inhalt enthält.
     *
     * @throws ToolboxException
     */
    private void verifyPKCS7_sha1(Signature sigEntry,
                                  PDSignature sigDic, File pdf, Certificate cert, ExtractedFile extractedFile,
                                  List<Message> messages)
            throws ToolboxException {

        COSDictionary cosSigDic = sigDic.getCOSObject();

        // A Zertifikat entry in the dictionary switches to a plain PKCS#1 check with the
        // certificate given there, skipping CMS parsing.
        String certEntry = cosSigDic.getString(PDFUtils.DICTIONARY_ITEM_KEY_JSIGN_CERT);
        if (certEntry != null) {
            // Signaturen mit 'Zertifikat'-Eintrag enthalten kein CMS,
            // sondern eine reine PKCS#1 Signatur mit SHA1.
            verifyPKCS7_sha1_jSignWorkaround(sigEntry, sigDic, pdf, cert, extractedFile, messages);
            return;
        }

        sigEntry.setPAdESPart(PAdESPartType.BASIC);
        CMSHelper cms = new CMSHelper(messages);
        cms.setCryptoProvider(provider);
        // Parses the CMS with the flag set to false. The document hash is then expected inside the
        // encapsulated content and is checked below.
        cms.parseSignature(extractedFile, false);
        setSignatureValue(sigEntry, cms);
        copyAlgorithmsToSignatureResult(sigEntry, cms);
        checkForTimestamp(cms, sigEntry, extractedFile, messages);
        // Without encapsulated content there is no document hash to compare, so the method ends
        // with PKCS7_SHA1_WITHOUT_ENVELOPED_DOCUMENT_HASH.
        if (cms.encapsulatedContentInfo != null && cms.encapsulatedContentInfo.getContent() != null) {

            Calendar signDate = cms.signingTime;
            if (signDate == null)
                signDate = sigDic.getSignDate(); // das kann auch null
            // sein.

            sigEntry.setSigningTime(PDFUtils.toXMLGregCalendar(signDate));

            sigEntry.setDigestAlgorithmOID(cms.digestAlgo);
            sigEntry.setEncryptAlgorithmOID(cms.encryptAlgo);

            de.dalrefen.ci.asn1.x509.Certificate certificate = null;
            try {
                if (cert != null) {
                    certificate = new de.dalrefen.ci.asn1.x509.Certificate(new BSource(
                            cert.getEncoded()));
                } else {
                    if (cms.certificates == null
                            || cms.certificates.isEmpty()) {
                        throw new ToolboxException(ResultCode.WARNING,
                                MessageCode.NO_SIGNER_CERTIFICATE);
                    }
                    certificate = (de.dalrefen.ci.asn1.x509.Certificate) cms.certificates.get(0);
                }
            } catch (ParseException e) {
                throw new ToolboxException(ResultCode.WARNING,
                        MessageCode.NO_SIGNER_CERTIFICATE);
            } catch (CertificateEncodingException e) {
                throw new ToolboxException(ResultCode.WARNING,
                        MessageCode.NO_SIGNER_CERTIFICATE);
            }

            // The final math check needs both a valid CMS signature and a document hash that
            // matches the one in the encapsulated content.
            Boolean mathCheck = cms.verifySignature(certificate);
            @SuppressWarnings("resource")
            DigestInputStream dis = null;
            try {
                ANY content = cms.encapsulatedContentInfo.getContent();

                // The SHA-1 digest uses the configured provider if one is set, the same as the CMS
                // checks.
                String cryptoProvider = getCryptoProvider();
                MessageDigest md;
                if (cryptoProvider == null) {
                    md = MessageDigest.getInstance("SHA-1");
                } else {
                    md = MessageDigest.getInstance("SHA-1", cryptoProvider);
                }
                // Data read through the DigestInputStream updates md, so after the loop md holds
                // the SHA-1 of every extracted byte.
                dis = new DigestInputStream(new FileInputStream(extractedFile.extracted), md);

                byte[] buffer = new byte[1024];
                // The empty loop body is intended. Reading alone feeds the digest, and the buffer
                // contents are not used.
                while (dis.read(buffer) != -1) {
                    ;
                }
                byte[] digestDocument = md.digest();
                byte[] digestEnveloped = content.getEncoded();
                // the enveloped content may carry an encoding prefix before the hash
                if (digestDocument.length != digestEnveloped.length) {
                    // Compares the last 20 bytes of the encoding. For example, a DER OCTET STRING
                    // of 22 bytes (tag 04, length 14 hex, then 20 hash bytes) yields the 20 hash
                    // bytes. A shorter encoding makes arraycopy throw.
                    byte[] tmp = new byte[digestDocument.length];
                    System.arraycopy(digestEnveloped, digestEnveloped.length
                            - digestDocument.length, tmp, 0,
                            digestDocument.length);
                    // The non-short-circuit & combines the CMS result with the hash comparison.
                    // Both must be true.
                    mathCheck = mathCheck
                            & Arrays.equals(digestDocument, tmp);
                } else {
                    mathCheck = mathCheck
                            & Arrays.equals(digestDocument,
                            digestEnveloped);
                }
                dis.close();
            } catch (Exception e) {
                // A failed read or a too short enveloped hash skips the close above.
                PDFUtils.closeStream(dis);
                // Any failure in the hash step, including a missing algorithm or provider, is
                // reported as an unparsable document with ERROR.
                throw new ToolboxException(
                        ResultCode.ERROR,
                        MessageCode.COULD_NOT_PARSE_DOCUMENT, e);
            }
            sigEntry.setMathCheckValid(mathCheck);

            SignerCertificate signerCert = FACTORY.createSignerCertificate();
            signerCert.setValue(certificate.getEncoded());

            if (cms.attCert != null && !cms.attCert.isEmpty()) {
                List<AttributeCertificate> attributeCertificate = sigEntry.getAttributeCertificate();
                for (de.dalrefen.ci.asn1.x509.AttributeCertificate attrCert : cms.attCert) {
                    AttributeCertificate cer = new AttributeCertificate();
                    cer.setValue(attrCert.getEncoded());
                    attributeCertificate.add(cer);
                }
            }

            sigEntry.setSignerCertificate(signerCert);
        } else {
            throw new ToolboxException(
                    ResultCode.ERROR,
                    MessageCode.PKCS7_SHA1_WITHOUT_ENVELOPED_DOCUMENT_HASH);
        }
    }

    /**
     * Verifiziert eine Signatur, deren Zertifikat hex-kodiert im
     * 'Zertifikat'-Eintrag des Signaturdictionaries steht, als reine
     * SHA1withRSA Signatur.
     *
     * @throws ToolboxException
     */
    private void verifyPKCS7_sha1_jSignWorkaround(Signature sigEntry,
                                                  PDSignature sigDic, File pdf, Certificate cert, ExtractedFile extractedFile,
                                                  List<Message> messages)
            throws ToolboxException {
        // The algorithm OIDs are fixed to SHA-1 and RSA PKCS#1 v1.5, because this format has no
        // CMS from which to read them.
        setDefaults(sigEntry);
        COSDictionary cosSigDic = sigDic.getCOSObject();
        String certEntry = cosSigDic.getString(PDFUtils.DICTIONARY_ITEM_KEY_JSIGN_CERT);
        // The certificate is stored as a hex string in the dictionary and is reported even if it
        // later fails to parse.
        byte[] certificateBytes = Hex.parseHexString(certEntry);
        SignerCertificate signerCert = FACTORY.createSignerCertificate();
        signerCert.setValue(certificateBytes);
        sigEntry.setSignerCertificate(signerCert);

        de.dalrefen.ci.asn1.x509.Certificate certificate = null;
        try {
            // The public key comes from the embedded certificate. The cert argument is not
            // consulted in this path.
            certificate = new de.dalrefen.ci.asn1.x509.Certificate(new BSource(certificateBytes));
            PublicKey key = certificate.getTBSCertificate()
                .getSubjectPublicKeyInfo().getPublicKey();

            // The Signature instance is obtained without naming a provider, so the default JCA
            // provider applies here.
            java.security.Signature sig = java.security.Signature
                    .getInstance("SHA1withRSA");
            sig.initVerify(key);
            InputStream is = null;
            try {
                is = new FileInputStream(extractedFile.extracted);
                // Streams the signed bytes into the verifier in 8 KiB chunks, so large documents
                // are never fully loaded into memory.
                byte[] buffer = new byte[8192];
                int bytesRead;
                while ((bytesRead = is.read(buffer)) != -1) {
                    sig.update(buffer, 0, bytesRead);
                }
                // The whole /Contents value is taken as the raw PKCS#1 signature, with no ASN.1
                // wrapper removed.
                sigEntry.setSignatureValue(extractedFile.signature);
                sigEntry.setMathCheckValid(sig.verify(extractedFile.signature));
            } catch (IOException e) {
                // A read error, a bad key or a verify failure marks the math check as false
                // instead of aborting. Only an unparsable certificate raises an exception.
                sigEntry.setMathCheckValid(false);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }

        } catch (ParseException e) {
            throw new ToolboxException(ResultCode.WARNING,
                    MessageCode.NO_SIGNER_CERTIFICATE);
        } catch (SignatureException e) {
            sigEntry.setMathCheckValid(false);
        } catch (NoSuchAlgorithmException e) {
            sigEntry.setMathCheckValid(false);
        } catch (InvalidKeyException e) {
            sigEntry.setMathCheckValid(false);
        }

        // This format has no signed time attribute, so /M is the only source and may be absent.
        Calendar signDate = sigDic.getSignDate(); // das kann auch null sein.
        if (signDate == null) {
            sigEntry.setSigningTime(null);
        } else {
            sigEntry.setSigningTime(PDFUtils.toXMLGregCalendar(signDate));
        }
    }

    /**
     * Looks up the OIDs through the algorithm registry by name, so the reported values match those
     * used elsewhere for SHA-1 and RSA.
     */
    private void setDefaults(Signature sigEntry) {
        sigEntry.setDigestAlgorithmOID(AlgorithmService
                .getDigestForName("SHA1").getOID());
        sigEntry.setEncryptAlgorithmOID(AlgorithmService
                .getCipherForName("RSA/PKCS#1 v1.5").getOID());
    }

    /**
     * Verifiziert eine signatur nach dem x.509/rsa/sha-1 Verfahren
     *
     * @throws ToolboxException
     */
    private void verifyX509_rsa_sha1(Signature sigEntry,
                                     PDSignature sigDic, File pdf, Certificate cert, ExtractedFile extractedFile,
                                     List<Message> messages)
            throws ToolboxException {
        // Checks an adbe.x509.rsa_sha1 signature. The certificate comes from /Cert, and /Contents
        // holds a DER OCTET STRING that wraps the PKCS#1 signature value computed over the signed
        // bytes.
        setDefaults(sigEntry);
        COSDictionary cosSigDic = sigDic.getCOSObject();
        // A missing /Cert entry means there is no key to check with, so the method raises a
        // WARNING at once.
        COSBase certEntry = cosSigDic.getItem(PDFUtils.DICTIONARY_ITEM_KEY_CERT);
        byte[] certificateBytes = null;
        if (certEntry == null) {
            throw new ToolboxException(ResultCode.WARNING,
                    MessageCode.NO_SIGNER_CERTIFICATE);
        }

        // /Cert may be a single string or an array. For an array only the first element is used,
        // and any further certificates in it are ignored.
        if (certEntry instanceof COSString) {
            certificateBytes = ((COSString) certEntry).getBytes();
        } else if (certEntry instanceof COSArray) {
            // array of certificates, the first one is used
            COSArray ary = (COSArray) certEntry;
            certificateBytes = ((COSString) ary.get(0)).getBytes();
        }

        SignerCertificate signerCert = FACTORY.createSignerCertificate();
        signerCert.setValue(certificateBytes);
        sigEntry.setSignerCertificate(signerCert);

        // As in the jSign path, the certificate from the dictionary is always used and the cert
        // argument is ignored.
        de.dalrefen.ci.asn1.x509.Certificate certificate = null;
        try {
            certificate = new de.dalrefen.ci.asn1.x509.Certificate(new BSource(certificateBytes));
            PublicKey key = certificate.getTBSCertificate()
                .getSubjectPublicKeyInfo().getPublicKey();

            java.security.Signature sig = java.security.Signature
                    .getInstance("SHA1withRSA");
            sig.initVerify(key);
            InputStream is = null;
            try {
                is = new FileInputStream(extractedFile.extracted);
                byte[] buffer = new byte[8192];
                int bytesRead;
                while ((bytesRead = is.read(buffer)) != -1) {
                    sig.update(buffer, 0, bytesRead);
                }

                // Unwraps the /Contents value. The octets inside the OCTET STRING are the raw RSA
                // signature handed to verify.
                OCTETSTRING octets = new OCTETSTRING(
                        Run.create(new BSource(extractedFile.signature)));

                byte[] signatureRawBytes = octets.getOctets();
                sigEntry.setSignatureValue(signatureRawBytes);
                sigEntry.setMathCheckValid(sig.verify(signatureRawBytes));
            } catch (IOException e) {
                sigEntry.setMathCheckValid(false);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }

        } catch (ParseException e) {
            throw new ToolboxException(ResultCode.WARNING,
                    MessageCode.NO_SIGNER_CERTIFICATE);
        } catch (SignatureException e) {
            sigEntry.setMathCheckValid(false);
        } catch (NoSuchAlgorithmException e) {
            sigEntry.setMathCheckValid(false);
        } catch (InvalidKeyException e) {
            sigEntry.setMathCheckValid(false);
        }

        // The signing time comes only from /M. A null date leaves the signing time empty.
        Calendar signDate = sigDic.getSignDate(); // das kann auch null sein.
        if (signDate == null) {
            sigEntry.setSigningTime(null);
        } else {
            sigEntry.setSigningTime(PDFUtils.toXMLGregCalendar(signDate));
        }
    }

    /**
     * Builds a Timestamp entry from a token and the file that holds the bytes it covers. The first
     * embedded certificate is used both to verify the token and as the reported signer.
     */
    private Timestamp parseTimestamp(SignatureTimeStampToken ts, File content, List<Message> messages) throws ToolboxException {
        Timestamp timestamp = new Timestamp();
        CMSHelper cms = new CMSHelper(messages);

        cms.setCryptoProvider(provider);
        // Parses the token and checks its imprint against the content file. Parse errors come out
        // as ToolboxException, which the callers turn into messages.
        cms.parseTimestamp(ts, content);

        // With no certificate list in the token, the math check and the signer certificate stay
        // unset, but the time and the token are still reported.
        if (cms.certificates != null) {
            de.dalrefen.ci.asn1.x509.Certificate tsCert = (de.dalrefen.ci.asn1.x509.Certificate) cms.certificates.get(0);

            timestamp.setMathCheckValid(cms.verifySignature(tsCert));

            SignerCertificate signerCertificate = new SignerCertificate();
            signerCertificate.setValue(tsCert.getEncoded());
            timestamp.setSignerCertificate(signerCertificate);
        }
        // The time is the generation time the CMS helper read from the token.
        timestamp.setTime(PDFUtils.toXMLGregCalendar(cms.signingTime));
        timestamp.setTimestampToken(ts.getEncoded());
        return timestamp;
    }

    /**
     * Compares the signature with the seed value dictionary of its field for subfilter, reason,
     * filter and digest method. Each mismatch adds one message, and the method never changes the
     * result code directly.
     */
    private void checkSeedValueDictionary(PDSignatureField sigField, Signature sig, List<Message> messages) {
        PDSeedValue seedValue = sigField.getSeedValue();
        PDSignature signature = sigField.getSignature();
        if (seedValue != null && signature != null && sig != null) {
            // The subfilter is checked when the seed marks it required or when the signature names
            // one. For example, a signature using ETSI.CAdES.detached against a seed list of
            // [adbe.pkcs7.detached] adds SEED_VALUE_SUBFILTER_DIFFER.
            if (seedValue.isSubFilterRequired() || signature.getSubFilter() != null) {
                if (seedValue.getSubFilter() == null || !seedValue.getSubFilter().contains(signature.getSubFilter())) {
                    Message message = PDFUtils.newMessage(MessageCode.SEED_VALUE_SUBFILTER_DIFFER,
                            "Signature use <" + signature.getSubFilter() + "> but SeedValue require one of " + listToString(seedValue.getSubFilter()));
                    messages.add(message);
                }
            }

            // The reason follows the same rule: a reason given in the signature must appear in the
            // seed's list, and a null list always produces a message.
            if (seedValue.isReasonRequired() || signature.getReason() != null) {
                if (seedValue.getReasons() == null || !seedValue.getReasons().contains(signature.getReason())) {
                    Message message = PDFUtils.newMessage(MessageCode.SEED_VALUE_REASON_DIFFER,
                            "Signature use <" + signature.getReason() + "> but SeedValue require one of " + listToString(seedValue.getReasons()));
                    messages.add(message);
                }
            }
            // The filter is a single name, so it must be equal to the seed's value rather than
            // contained in a list.
            if (seedValue.isFilterRequired() || signature.getFilter() != null) {
                if (seedValue.getFilter() == null || !seedValue.getFilter().equals(signature.getFilter())) {
                    Message message = PDFUtils.newMessage(MessageCode.SEED_VALUE_FILTER_DIFFER,
                            "Signature use <" + signature.getFilter() + "> but SeedValue require " + seedValue.getFilter());
                    messages.add(message);
                }
            }
            // The OID is mapped to the seed value's algorithm names. For example,
            // 2.16.840.1.101.3.4.2.1 becomes "SHA256", which must appear in the seed list. An OID
            // outside this table leaves the name null and only produces a message when the seed
            // list itself is null. Without an OID (parsing failed or the subfilter is unknown) the
            // name stays null as well.
            if (seedValue.isDigestMethodRequired() || seedValue.getDigestMethod() != null) {
                // A missing OID is replaced by an empty string so the equals chain below can run
                // without a null check.
                String digestAlgorithmOID = sig.getDigestAlgorithmOID() == null ? "" : sig.getDigestAlgorithmOID();
                String digestAlgorithmString = null;

                if (digestAlgorithmOID.equals("1.3.14.3.2.26")) {
                    digestAlgorithmString = "SHA1";
                } else if (digestAlgorithmOID.equals("2.16.840.1.101.3.4.2.1")) {
                    digestAlgorithmString = "SHA256";
                } else if (digestAlgorithmOID.equals("2.16.840.1.101.3.4.2.2")) {
                    digestAlgorithmString = "SHA384";
                } else if (digestAlgorithmOID.equals("2.16.840.1.101.3.4.2.3")) {
                    digestAlgorithmString = "SHA512";
                } else if (digestAlgorithmOID.equals("1.3.36.3.2.1")) {
                    digestAlgorithmString = "RIPEMD160";
                }
                List<String> digestMethod = seedValue.getDigestMethod();
                // A required digest method with no seed list always produces a message, in which
                // the list is shown as null.
                if (digestMethod == null || (digestAlgorithmString != null && !digestMethod.contains(digestAlgorithmString))) {
                    Message message = PDFUtils.newMessage(MessageCode.SEED_VALUE_DIGEST_ALGORITHM_DIFFER,
                            "Signature use <" + digestAlgorithmString + "> but SeedValue require one of " + listToString(digestMethod));
                    messages.add(message);
                }
            }

        }

    }

    /**
     * Formats a list for messages. For example, [a, b] becomes "[ a b ]". A null list returns
     * null, which the messages then print as the text null.
     */
    private static String listToString(List<String> list) {
        if (list == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("[ ");
        for (String string : list) {
            sb.append(string);
            sb.append(" ");
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Replaces the code only when the current one sorts after the given one in the enum's
     * declaration order. The order of the ResultCode constants therefore decides which code an
     * update can override.
     */
    private void cumulateResultCode(Result result, ResultCode code) {
        ResultCode resultCode = result.getResultCode();
        if (resultCode.compareTo(code) > 0) {
            result.setResultCode(code);
        }
    }
}
