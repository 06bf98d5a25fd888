package de.dalrefen.pdftoolbox.schema.ecardpades;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.HexBinaryAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java-Klasse für anonymous complex type.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="Result"/>
 *         &lt;element name="PAdES_Part" type="PAdES_Part_Type"/>
 *         &lt;element name="ComplianceLevel" type="ComplianceLevel"/>
 *         &lt;element ref="SignatureName"/>
 *         &lt;element ref="ByteRange"/>
 *         &lt;element name="EncryptAlgorithmOID" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
 *         &lt;element name="DigestAlgorithmOID" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
 *         &lt;element name="SignatureAlgorithmIdentifierOID" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
 *         &lt;element name="SignatureAlgorithmIdentifierParameters" type="{http://www.w3.org/2001/XMLSchema}hexBinary" nillable="true"/>
 *         &lt;element name="MathCheckValid" type="{http://www.w3.org/2001/XMLSchema}boolean" nillable="true"/>
 *         &lt;element name="SigningTime" type="{http://www.w3.org/2001/XMLSchema}dateTime" nillable="true"/>
 *         &lt;element ref="SignatureTimestamp" minOccurs="0"/>
 *         &lt;element ref="ContentTimestamp" minOccurs="0"/>
 *         &lt;element ref="SignatureDictionary"/>
 *         &lt;element ref="SignerCertificate"/>
 *         &lt;element ref="AttributeCertificate" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="RevocationInfoChoices" type="{http://www.w3.org/2001/XMLSchema}hexBinary" minOccurs="0"/>
 *         &lt;element name="Policy" type="{http://www.w3.org/2001/XMLSchema}hexBinary" minOccurs="0"/>
 *         &lt;element ref="SignatureValue" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "result",
    "pAdESPart",
    "complianceLevel",
    "signatureName",
    "byteRange",
    "encryptAlgorithmOID",
    "digestAlgorithmOID",
    "signatureAlgorithmIdentifierOID",
    "signatureAlgorithmIdentifierParameters",
    "mathCheckValid",
    "signingTime",
    "signatureTimestamp",
    "contentTimestamp",
    "signatureDictionary",
    "signerCertificate",
    "attributeCertificate",
    "revocationInfoChoices",
    "policy",
    "signatureValue"
})
@XmlRootElement(name = "Signature")
public class Signature {

    // Element order is fixed by propOrder, which follows the schema sequence. A new field must be
    // listed there in the matching position, or JAXB rejects the class.
    @XmlElement(name = "Result", required = true)
    protected Result result;
    // propOrder refers to this field by the exact name pAdESPart. Renaming the field requires the
    // same change there. The value is written as the PAdESPartType XML text, e.g.
    // DocumentTimestamp.
    @XmlElement(name = "PAdES_Part", required = true)
    @XmlSchemaType(name = "token")
    protected PAdESPartType pAdESPart;
    // Written as the constant name, e.g. LTV. The setter accepts null even though the element is
    // required.
    @XmlElement(name = "ComplianceLevel", required = true)
    @XmlSchemaType(name = "string")
    protected ComplianceLevel complianceLevel;
    @XmlElement(name = "SignatureName", required = true)
    protected String signatureName;
    // Kept as plain text; nothing in this class parses or checks the range.
    @XmlElement(name = "ByteRange", required = true)
    protected String byteRange;
    // Required and nillable. A null OID is written as an element with xsi:nil="true" rather than
    // left out, so readers always find the element.
    @XmlElement(name = "EncryptAlgorithmOID", required = true, nillable = true)
    protected String encryptAlgorithmOID;
    @XmlElement(name = "DigestAlgorithmOID", required = true, nillable = true)
    protected String digestAlgorithmOID;
    @XmlElement(name = "SignatureAlgorithmIdentifierOID", required = true, nillable = true)
    protected String signatureAlgorithmIdentifierOID;
    // type = String.class together with HexBinaryAdapter writes the bytes as hex text; {0x30,
    // 0x0A} becomes "300A". A null value is written as xsi:nil.
    @XmlElement(name = "SignatureAlgorithmIdentifierParameters", required = true, type = String.class, nillable = true)
    @XmlJavaTypeAdapter(HexBinaryAdapter.class)
    @XmlSchemaType(name = "hexBinary")
    protected byte[] signatureAlgorithmIdentifierParameters;
    // A boxed Boolean, so there are three states: true, false, and null, which is written as
    // xsi:nil.
    @XmlElement(name = "MathCheckValid", required = true, type = Boolean.class, nillable = true)
    protected Boolean mathCheckValid;
    // A null value becomes xsi:nil; any other value is written in xs:dateTime lexical form.
    @XmlElement(name = "SigningTime", required = true, nillable = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar signingTime;
    // Both timestamps are optional and are left out when null. They share the Timestamp type and
    // differ only in element name.
    @XmlElement(name = "SignatureTimestamp")
    protected Timestamp signatureTimestamp;
    @XmlElement(name = "ContentTimestamp")
    protected Timestamp contentTimestamp;
    @XmlElement(name = "SignatureDictionary", required = true)
    protected SignatureDictionary signatureDictionary;
    @XmlElement(name = "SignerCertificate", required = true)
    protected SignerCertificate signerCertificate;
    // Null until getAttributeCertificate creates it. An empty list writes no AttributeCertificate
    // elements.
    @XmlElement(name = "AttributeCertificate")
    protected List<AttributeCertificate> attributeCertificate;
    // Optional hex fields. Unlike the nillable ones above, a null value here drops the element
    // entirely.
    @XmlElement(name = "RevocationInfoChoices", type = String.class)
    @XmlJavaTypeAdapter(HexBinaryAdapter.class)
    @XmlSchemaType(name = "hexBinary")
    protected byte[] revocationInfoChoices;
    @XmlElement(name = "Policy", type = String.class)
    @XmlJavaTypeAdapter(HexBinaryAdapter.class)
    @XmlSchemaType(name = "hexBinary")
    protected byte[] policy;
    // With no adapter, this byte[] uses JAXB's default base64Binary encoding rather than hex like
    // the neighbouring fields. {0x30, 0x0A} becomes "MAo=".
    @XmlElement(name = "SignatureValue")
    protected byte[] signatureValue;

    /**
     * Ruft den Wert der result-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Result }
     *     
     */
    public Result getResult() {
        return result;
    }

    /**
     * Legt den Wert der result-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Result }
     *     
     */
    public void setResult(Result value) {
        this.result = value;
    }

    /**
     * Ruft den Wert der pAdESPart-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link PAdESPartType }
     *     
     */
    public PAdESPartType getPAdESPart() {
        return pAdESPart;
    }

    /**
     * Legt den Wert der pAdESPart-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link PAdESPartType }
     *     
     */
    public void setPAdESPart(PAdESPartType value) {
        this.pAdESPart = value;
    }

    /**
     * Ruft den Wert der complianceLevel-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link ComplianceLevel }
     *     
     */
    public ComplianceLevel getComplianceLevel() {
        return complianceLevel;
    }

    /**
     * Legt den Wert der complianceLevel-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link ComplianceLevel }
     *     
     */
    public void setComplianceLevel(ComplianceLevel value) {
        this.complianceLevel = value;
    }

    /**
     * Ruft den Wert der signatureName-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSignatureName() {
        return signatureName;
    }

    /**
     * Legt den Wert der signatureName-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSignatureName(String value) {
        this.signatureName = value;
    }

    /**
     * Ruft den Wert der byteRange-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getByteRange() {
        return byteRange;
    }

    /**
     * Legt den Wert der byteRange-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setByteRange(String value) {
        this.byteRange = value;
    }

    /**
     * Ruft den Wert der encryptAlgorithmOID-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEncryptAlgorithmOID() {
        return encryptAlgorithmOID;
    }

    /**
     * Legt den Wert der encryptAlgorithmOID-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEncryptAlgorithmOID(String value) {
        this.encryptAlgorithmOID = value;
    }

    /**
     * Ruft den Wert der digestAlgorithmOID-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDigestAlgorithmOID() {
        return digestAlgorithmOID;
    }

    /**
     * Legt den Wert der digestAlgorithmOID-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDigestAlgorithmOID(String value) {
        this.digestAlgorithmOID = value;
    }

    /**
     * Ruft den Wert der signatureAlgorithmIdentifierOID-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSignatureAlgorithmIdentifierOID() {
        return signatureAlgorithmIdentifierOID;
    }

    /**
     * Legt den Wert der signatureAlgorithmIdentifierOID-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSignatureAlgorithmIdentifierOID(String value) {
        this.signatureAlgorithmIdentifierOID = value;
    }

    /**
     * Ruft den Wert der signatureAlgorithmIdentifierParameters-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     byte[]
     */
    public byte[] getSignatureAlgorithmIdentifierParameters() {
        // Returns the stored array itself, so changing its contents changes this object.
        return signatureAlgorithmIdentifierParameters;
    }

    /**
     * Legt den Wert der signatureAlgorithmIdentifierParameters-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     byte[]
     */
    public void setSignatureAlgorithmIdentifierParameters(byte[] value) {
        this.signatureAlgorithmIdentifierParameters = value;
    }

    /**
     * Ruft den Wert der mathCheckValid-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isMathCheckValid() {
        // May return null. Unboxing the result in a condition then throws NullPointerException.
        return mathCheckValid;
    }

    /**
     * Legt den Wert der mathCheckValid-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setMathCheckValid(Boolean value) {
        this.mathCheckValid = value;
    }

    /**
     * Ruft den Wert der signingTime-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getSigningTime() {
        // XMLGregorianCalendar is mutable, and it is returned as stored.
        return signingTime;
    }

    /**
     * Legt den Wert der signingTime-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setSigningTime(XMLGregorianCalendar value) {
        this.signingTime = value;
    }

    /**
     * Ruft den Wert der signatureTimestamp-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Timestamp }
     *     
     */
    public Timestamp getSignatureTimestamp() {
        return signatureTimestamp;
    }

    /**
     * Legt den Wert der signatureTimestamp-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Timestamp }
     *     
     */
    public void setSignatureTimestamp(Timestamp value) {
        this.signatureTimestamp = value;
    }

    /**
     * Ruft den Wert der contentTimestamp-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Timestamp }
     *     
     */
    public Timestamp getContentTimestamp() {
        return contentTimestamp;
    }

    /**
     * Legt den Wert der contentTimestamp-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Timestamp }
     *     
     */
    public void setContentTimestamp(Timestamp value) {
        this.contentTimestamp = value;
    }

    /**
     * Ruft den Wert der signatureDictionary-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link SignatureDictionary }
     *     
     */
    public SignatureDictionary getSignatureDictionary() {
        return signatureDictionary;
    }

    /**
     * Legt den Wert der signatureDictionary-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link SignatureDictionary }
     *     
     */
    public void setSignatureDictionary(SignatureDictionary value) {
        this.signatureDictionary = value;
    }

    /**
     * Ruft den Wert der signerCertificate-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link SignerCertificate }
     *     
     */
    public SignerCertificate getSignerCertificate() {
        return signerCertificate;
    }

    /**
     * Legt den Wert der signerCertificate-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link SignerCertificate }
     *     
     */
    public void setSignerCertificate(SignerCertificate value) {
        this.signerCertificate = value;
    }

    /**
     * Gets the value of the attributeCertificate property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the attributeCertificate property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAttributeCertificate().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link AttributeCertificate }
     * 
     * 
     */
    public List<AttributeCertificate> getAttributeCertificate() {
        // Created on first call, so this never returns null. Callers add certificates to this live
        // list, in output order.
        if (attributeCertificate == null) {
            attributeCertificate = new ArrayList<AttributeCertificate>();
        }
        return this.attributeCertificate;
    }

    /**
     * Ruft den Wert der revocationInfoChoices-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     byte[]
     */
    public byte[] getRevocationInfoChoices() {
        return revocationInfoChoices;
    }

    /**
     * Legt den Wert der revocationInfoChoices-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     byte[]
     */
    public void setRevocationInfoChoices(byte[] value) {
        this.revocationInfoChoices = value;
    }

    /**
     * Ruft den Wert der policy-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     byte[]
     */
    public byte[] getPolicy() {
        return policy;
    }

    /**
     * Legt den Wert der policy-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     byte[]
     */
    public void setPolicy(byte[] value) {
        this.policy = value;
    }

    /**
     * Ruft den Wert der signatureValue-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     byte[]
     */
    public byte[] getSignatureValue() {
        // Returns the stored array; edits through it alter what is marshalled.
        return signatureValue;
    }

    /**
     * Legt den Wert der signatureValue-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     byte[]
     */
    public void setSignatureValue(byte[] value) {
        this.signatureValue = value;
    }

}
