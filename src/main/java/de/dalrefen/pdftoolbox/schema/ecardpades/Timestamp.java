package de.dalrefen.pdftoolbox.schema.ecardpades;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.HexBinaryAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java-Klasse für Timestamp complex type.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="Timestamp">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Time" type="{http://www.w3.org/2001/XMLSchema}dateTime"/>
 *         &lt;element name="MathCheckValid" type="{http://www.w3.org/2001/XMLSchema}boolean" nillable="true"/>
 *         &lt;element name="TimestampToken" type="{http://www.w3.org/2001/XMLSchema}hexBinary"/>
 *         &lt;element ref="SignerCertificate"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Timestamp", propOrder = {
    "time",
    "mathCheckValid",
    "timestampToken",
    "signerCertificate"
})
public class Timestamp {

    // With no @XmlRootElement, this type cannot be marshalled on its own and appears only under an
    // element that refers to it. Time is required but not nillable, so a null value is dropped
    // from output rather than written as xsi:nil.
    @XmlElement(name = "Time", required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar time;
    // Unlike Time, a null here is written as an xsi:nil element. The boxed Boolean has three
    // states.
    @XmlElement(name = "MathCheckValid", required = true, type = Boolean.class, nillable = true)
    protected Boolean mathCheckValid;
    // Written as hex via HexBinaryAdapter; {0x01, 0xFF} becomes "01FF". The SignerCertificate
    // bytes below use base64 instead, so binary data is encoded two ways within one Timestamp.
    @XmlElement(name = "TimestampToken", required = true, type = String.class)
    @XmlJavaTypeAdapter(HexBinaryAdapter.class)
    @XmlSchemaType(name = "hexBinary")
    protected byte[] timestampToken;
    @XmlElement(name = "SignerCertificate", required = true)
    protected SignerCertificate signerCertificate;

    /**
     * Ruft den Wert der time-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getTime() {
        return time;
    }

    /**
     * Legt den Wert der time-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setTime(XMLGregorianCalendar value) {
        this.time = value;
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
     * Ruft den Wert der timestampToken-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     byte[]
     */
    public byte[] getTimestampToken() {
        // Returns the stored array; edits through it alter this object.
        return timestampToken;
    }

    /**
     * Legt den Wert der timestampToken-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     byte[]
     */
    public void setTimestampToken(byte[] value) {
        this.timestampToken = value;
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

}
