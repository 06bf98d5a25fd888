/*
 * Grades a signature revision against a ladder of compliance levels by running the checks for B,
 * T, LT, LTV and LTA in that order. Each check either returns its level or throws
 * ComplianceLevelException. getComplianceLevel keeps the level of the last check that returned, so
 * the first failure ends the climb. B inspects the signer's signed attributes and certificates
 * from the revision's CMS helper, then required and forbidden entries of the signature dictionary.
 * T looks for a signature timestamp in the unsigned attributes or, failing that, a document
 * timestamp in a later revision. The class holds no state and every method is static.
 */
package de.dalrefen.pdftoolbox.verify;

import de.dalrefen.ci.asn1.cms.ContentType;
import de.dalrefen.ci.asn1.cms.SignedAttribute;
import de.dalrefen.ci.asn1.cms.SignedAttributes;
import de.dalrefen.ci.asn1.cms.SignerInfo;
import de.dalrefen.ci.asn1.x509.FlatCertificate;
import de.dalrefen.pdftoolbox.schema.ecardpades.ComplianceLevel;
import de.dalrefen.pdftoolbox.utils.PDFUtils;

import java.util.List;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PAdESComplianceLevelChecker {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(
		PAdESComplianceLevelChecker.class.getName());
	
	/**
	 * Private so the class cannot be instantiated; callers use the static checks.
	 */
	private PAdESComplianceLevelChecker() {
		super();
	}
	
	/**
	 * Checks run in order and the first unmet one throws, with a message naming the failed clause;
	 * B is returned only when every check passes. If the CMS helper or its signerInfo is null, a
	 * NullPointerException is raised, which getComplianceLevel catches.
	 */
	public static ComplianceLevel isComplianceLevel_B(RevisionResult revisionResult, PDSignature sigDic) 
			throws ComplianceLevelException {

    	SignerInfo signerInfo = revisionResult.getCMSHelper().signerInfo;
    	SignedAttributes signedAttributes = signerInfo.getSignedAttributes();
    	
    	if (signedAttributes == null) {
    		throw new ComplianceLevelException(
    				"ComplianceLevel_B 7.1 is not met, because no signed attributes are present.");
    	}
    	
    	// equals is called on the constant, so a null attribute value makes the comparison false
    	// and fails the check instead of throwing.
    	if (!ContentType.id_pkcs7_data.equals(signedAttributes.getValue(SignedAttribute.contentType))) {
    		throw new ComplianceLevelException(
    				"ComplianceLevel_B 7.1 is not met, because contentType shall be id-data ("
    				+ContentType.id_pkcs7_data.getOID()+")."); 
    	}

    	if (signedAttributes.getValue(SignedAttribute.messageDigest) == null) {
    		throw new ComplianceLevelException(
    				"ComplianceLevel_B 7.1 is not met, because no messageDigest signed attribute is present."); 
    	}

    	List<FlatCertificate> signingCertificates = revisionResult.getCMSHelper().certificates;
    	
    	// A null list and an empty list both count as no signing certificate.
    	if (signingCertificates == null || signingCertificates.size() == 0) {
    		throw new ComplianceLevelException(
    				"ComplianceLevel_B 7.1 is not met, because no signing certificate is present."); 
    	}

    	// Here presence, not absence, fails the level; the signing time belongs in the
    	// dictionary's M entry, which is checked below.
    	if (signedAttributes.getValue(SignedAttribute.signingTime) != null) {
    		throw new ComplianceLevelException(
    				"ComplianceLevel_B 7.1 is not met, because signing time is present in CMS. Use M Entry instead."
    				);
    	}
    	
    	// These checks use getItem, so a key passes whatever its value type; only an absent key
    	// fails.
    	COSDictionary dictionary = sigDic.getCOSObject();
    	
    	if (dictionary.getItem(COSName.CONTENTS) == null) {
    		throw new ComplianceLevelException(
    				"ComplianceLevel_B 7.2 is not met, because the Contents Entry is missing.");
    	}

    	if (dictionary.getItem(COSName.M) == null) {
    		throw new ComplianceLevelException(
    				"ComplianceLevel_B 7.2 is not met, because the M Entry is missing.");
    	}

    	if (dictionary.getItem(COSName.FILTER) == null) {
    		throw new ComplianceLevelException(
    				"ComplianceLevel_B 7.2 is not met, because the Filter Entry is missing.");
    	}

    	if (dictionary.getItem(COSName.SUB_FILTER) == null) {
    		throw new ComplianceLevelException(
    				"ComplianceLevel_B 7.2 is not met, because the SubFilter Entry is missing.");
    	}

    	if (dictionary.getItem(COSName.BYTERANGE) == null) {
    		throw new ComplianceLevelException(
    				"ComplianceLevel_B 7.2 is not met, because the ByteRange Entry is missing.");
    	}

    	// The Cert entry is checked the other way round: finding it fails the level.
    	if (dictionary.getItem(PDFUtils.DICTIONARY_ITEM_KEY_CERT) != null) {
    		throw new ComplianceLevelException(
    				"ComplianceLevel_B 7.2 is not met, because a Cert Entry was found and should not be used. "
    		        + "The Certificate should be included in the CMS structure.");
    	}
    	
    	LOGGER.debug("Meet ComplianceLevel.B");

		return ComplianceLevel.B;

    } 

    /**
     * Does not repeat B's checks; it relies on getComplianceLevel calling B first.
     */
    public static ComplianceLevel isComplianceLevel_T(RevisionResult revisionResult, PDSignature sigDic) 
    		throws ComplianceLevelException {

    	// we are done with structural checks on ComplianceLevel.B
    	// now we have to check for at least one timestamp token inside the CMS 
    	// structure to pass ComplianceLevel.T
    	
    	SignerInfo signerInfo = revisionResult.getCMSHelper().signerInfo;
    	SignedAttributes unsignedAttributes = signerInfo.getUnsignedAttributes();
    	// Null unsigned attributes are treated as no signature timestamp.
    	boolean signatureTimeStampAttributePresent = unsignedAttributes != null
    			&& unsignedAttributes.getValue(SignedAttribute.SIGNATURE_TIME_STAMP) != null;
    	boolean documentTimeStampAttributePresent = false;
    	
    	// Looked at only without a signature timestamp: a document timestamp (subfilter
    	// ETSI.RFC3161) in a later revision of the same file covers the signature. Revalidate knows
    	// no later revisions.
    	if (!signatureTimeStampAttributePresent && revisionResult.getLaterRevisions() != null) {
    		// Example: with two later revisions where only the second has SubFilter
    		// "etsi.rfc3161", the case-insensitive match sets the flag, and the || keeps it true
    		// for any remaining revisions.
    		for (RevisionResult rr : revisionResult.getLaterRevisions()) {
    			documentTimeStampAttributePresent = documentTimeStampAttributePresent
    					|| rr.getPdSignature() != null && "ETSI.RFC3161".equalsIgnoreCase(rr.getPdSignature().getSubFilter());
    		}
    	}
    	
    	if (!signatureTimeStampAttributePresent && !documentTimeStampAttributePresent) {
    		throw new ComplianceLevelException(
    			"ComplianceLevel_T 7.1.1 is not met, because no timestamp token is present "
    			+ "(no signature-timestamp attribute or no document-timestamp at newer revision). "
    			+ "A Trust Service generated trusted token should be included in the CMS structure.");
    	}
    	
    	LOGGER.debug("Meet ComplianceLevel.T");
    	
    	return ComplianceLevel.T;
    }
    public static ComplianceLevel isComplianceLevel_LT(RevisionResult revisionResult, PDSignature sigDic) 
    		throws ComplianceLevelException {
    	throw new ComplianceLevelException("ComplianceLevel_LT check not implemented");
	    	 
    }
    public static ComplianceLevel isComplianceLevel_LTV(RevisionResult revisionResult, PDSignature sigDic) 
    		throws ComplianceLevelException {

    	throw new ComplianceLevelException("ComplianceLevel_LTV check not implemented");
    }
    
    public static ComplianceLevel isComplianceLevel_LTA(RevisionResult revisionResult, PDSignature sigDic) 
    		throws ComplianceLevelException {
    	
    	throw new ComplianceLevelException("ComplianceLevel_LTA check not implemented");
    }

	/**
	 * Starts at NONE and is overwritten only when a check returns, so an exception leaves the last
	 * level that passed. Example: if B passes and T throws, B is returned. Because
	 * isComplianceLevel_LT always throws, the result is NONE, B or T.
	 */
	public static ComplianceLevel getComplianceLevel(RevisionResult revisionResult, PDSignature sigDic) {
		
		ComplianceLevel complianceLevel = ComplianceLevel.NONE;
		
		try {
			complianceLevel = isComplianceLevel_B(revisionResult, sigDic);
			complianceLevel = isComplianceLevel_T(revisionResult, sigDic);
			complianceLevel = isComplianceLevel_LT(revisionResult, sigDic);
			complianceLevel = isComplianceLevel_LTV(revisionResult, sigDic);
			complianceLevel = isComplianceLevel_LTA(revisionResult, sigDic);
			
		} catch (ComplianceLevelException e) {
			LOGGER.warn(e.getMessage());
			
		} catch (NullPointerException e) {
			// A NullPointerException from missing CMS or dictionary parts is logged and handled
			// like a failed check; its message may be null.
			LOGGER.warn(e.getMessage());
		}

		return complianceLevel;
	}

}
