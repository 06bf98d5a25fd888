package de.dalrefen.pdftoolbox.schema.ecardpades;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für MessageCode.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * <pre>
 * &lt;simpleType name="MessageCode">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}token">
 *     &lt;enumeration value="NO_PADES_CONFORM_CMS_CONTENTTYPE"/>
 *     &lt;enumeration value="NO_SIGNER_CERTIFICATE"/>
 *     &lt;enumeration value="NO_SIGNING_CERTIFICATE_ENTRY"/>
 *     &lt;enumeration value="NO_SIGNATURE_FOUND"/>
 *     &lt;enumeration value="COULD_NOT_PARSE_SIGNATURE"/>
 *     &lt;enumeration value="COULD_NOT_PARSE_DOCUMENT"/>
 *     &lt;enumeration value="COULD_NOT_PARSE_ATTACHMENTS"/>
 *     &lt;enumeration value="NO_CERT_ENTRY_ALLOWED_INSIDE_SIGNATURE_DICTIONARY"/>
 *     &lt;enumeration value="NO_SIGNINGTIME_ALLOWED_INSIDE_CMS"/>
 *     &lt;enumeration value="ENVELOPED_CMS_NOT_ALLOWED_INSIDE_PDF_SIGNATURE"/>
 *     &lt;enumeration value="TIMESTAMP_WITHOUT_ENVELOPED_CONTENT"/>
 *     &lt;enumeration value="BYTE_RANGE_CONTAIN_MORE_THAN_ONE_GAP"/>
 *     &lt;enumeration value="BYTE_RANGE_GAP_LONGER_THAN_SIGNATURE"/>
 *     &lt;enumeration value="BYTE_RANGE_GAP_SHORTER_THAN_SIGNATURE"/>
 *     &lt;enumeration value="BYTE_RANGE_DONT_MATCH_DOCUMENT_SIZE"/>
 *     &lt;enumeration value="INTERNAL_ERROR"/>
 *     &lt;enumeration value="UNKNOWN_SUBFILTER"/>
 *     &lt;enumeration value="MORE_THAN_ONE_SIGNINFO"/>
 *     &lt;enumeration value="DOCUMENT_ENCRYPTED"/>
 *     &lt;enumeration value="UNKNOWN_SIGNATURE_POLICY"/>
 *     &lt;enumeration value="WRONG_TIME_FORMAT_USED_FOR_SIGNATURE"/>
 *     &lt;enumeration value="SEED_VALUE_FILTER_DIFFER"/>
 *     &lt;enumeration value="SEED_VALUE_SUBFILTER_DIFFER"/>
 *     &lt;enumeration value="SEED_VALUE_REASON_DIFFER"/>
 *     &lt;enumeration value="SEED_VALUE_DIGEST_ALGORITHM_DIFFER"/>
 *     &lt;enumeration value="ILLEGAL_ATTRIBUTE_IN_CMS"/>
 *     &lt;enumeration value="PDF_WIDTH_TO_BIG"/>
 *     &lt;enumeration value="PDF_HEIGHT_TO_BIG"/>
 *     &lt;enumeration value="PDF_COULD_NOT_CREATE_USED_FONT"/>
 *     &lt;enumeration value="PDF_USED_FONT_INVALID"/>
 *     &lt;enumeration value="PDF_INVALID_VALUE_GETFONT"/>
 *     &lt;enumeration value="PDF_INVALID_VALUE_GETFONTSIZE"/>
 *     &lt;enumeration value="PDF_INVALID_TEXTCOLOR"/>
 *     &lt;enumeration value="PDF_INVALID_TEXTFORMATTING"/>
 *     &lt;enumeration value="CERTIFICATE_NO_COMMONNAME_FOUND"/>
 *     &lt;enumeration value="PDF_NOT_ENOUGTH_SPACE_FOR_VIS_SIG"/>
 *     &lt;enumeration value="PDF_WRONG_PAGE_FOR_VIS_SIGNATURE"/>
 *     &lt;enumeration value="PDF_COULD_NOT_DETERMINATE_WIDTH_FOR_VIS_SIG"/>
 *     &lt;enumeration value="PDF_ERROR_WHILE_READING_IMAGE_FOR_VIS_SIG"/>
 *     &lt;enumeration value="PKCS7_SHA1_WITHOUT_ENVELOPED_DOCUMENT_HASH"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "MessageCode")
@XmlEnum
public enum MessageCode {

    /**
     * Each constant name is written verbatim as XML text, spelling included. Renaming any constant
     * changes the output, and fromValue can then no longer read documents that carry the old name.
     */
    NO_PADES_CONFORM_CMS_CONTENTTYPE,
    NO_SIGNER_CERTIFICATE,
    NO_SIGNING_CERTIFICATE_ENTRY,
    NO_SIGNATURE_FOUND,
    COULD_NOT_PARSE_SIGNATURE,
    COULD_NOT_PARSE_DOCUMENT,
    COULD_NOT_PARSE_ATTACHMENTS,
    NO_CERT_ENTRY_ALLOWED_INSIDE_SIGNATURE_DICTIONARY,
    NO_SIGNINGTIME_ALLOWED_INSIDE_CMS,
    ENVELOPED_CMS_NOT_ALLOWED_INSIDE_PDF_SIGNATURE,
    TIMESTAMP_WITHOUT_ENVELOPED_CONTENT,
    BYTE_RANGE_CONTAIN_MORE_THAN_ONE_GAP,
    BYTE_RANGE_GAP_LONGER_THAN_SIGNATURE,
    BYTE_RANGE_GAP_SHORTER_THAN_SIGNATURE,
    BYTE_RANGE_DONT_MATCH_DOCUMENT_SIZE,
    INTERNAL_ERROR,
    UNKNOWN_SUBFILTER,
    MORE_THAN_ONE_SIGNINFO,
    DOCUMENT_ENCRYPTED,
    UNKNOWN_SIGNATURE_POLICY,
    WRONG_TIME_FORMAT_USED_FOR_SIGNATURE,
    SEED_VALUE_FILTER_DIFFER,
    SEED_VALUE_SUBFILTER_DIFFER,
    SEED_VALUE_REASON_DIFFER,
    SEED_VALUE_DIGEST_ALGORITHM_DIFFER,
    ILLEGAL_ATTRIBUTE_IN_CMS,
    PDF_WIDTH_TO_BIG,
    PDF_HEIGHT_TO_BIG,
    PDF_COULD_NOT_CREATE_USED_FONT,
    PDF_USED_FONT_INVALID,
    PDF_INVALID_VALUE_GETFONT,
    PDF_INVALID_VALUE_GETFONTSIZE,
    PDF_INVALID_TEXTCOLOR,
    PDF_INVALID_TEXTFORMATTING,
    CERTIFICATE_NO_COMMONNAME_FOUND,
    PDF_NOT_ENOUGTH_SPACE_FOR_VIS_SIG,
    PDF_WRONG_PAGE_FOR_VIS_SIGNATURE,
    PDF_COULD_NOT_DETERMINATE_WIDTH_FOR_VIS_SIG,
    PDF_ERROR_WHILE_READING_IMAGE_FOR_VIS_SIG,
    /**
     * The semicolon ends the constant list, so a new code goes before it. Documents using the new
     * code pass schema validation only if the schema enumeration lists it too.
     */
    PKCS7_SHA1_WITHOUT_ENVELOPED_DOCUMENT_HASH;

    /**
     * Returns the constant name, which is the same string JAXB writes for this code.
     */
    public String value() {
        return name();
    }

    /**
     * Exact, case-sensitive lookup through valueOf. Surrounding whitespace is not stripped,
     * unknown text throws IllegalArgumentException, and null throws NullPointerException.
     */
    public static MessageCode fromValue(String v) {
        return valueOf(v);
    }

}
