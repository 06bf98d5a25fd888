package de.dalrefen.pdftoolbox.schema.ecardpades;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * <p>Java-Klasse für anonymous complex type.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;simpleContent>
 *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>base64Binary">
 *       &lt;attribute name="ESSCertIDValid" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="ESSCertIDHash" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/extension>
 *   &lt;/simpleContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "value"
})
@XmlRootElement(name = "SignerCertificate")
public class SignerCertificate {

    // The certificate bytes form the element's text content, encoded as base64 by default, not
    // hex. Only value appears in propOrder, because attributes have no order.
    @XmlValue
    protected byte[] value;
    // Optional attribute; a null value leaves it out of the output. isESSCertIDValid therefore
    // returns true, false or null.
    @XmlAttribute(name = "ESSCertIDValid")
    protected Boolean essCertIDValid;
    // Stored and written as given; nothing here computes or compares the hash.
    @XmlAttribute(name = "ESSCertIDHash")
    protected String essCertIDHash;

    /**
     * Ruft den Wert der value-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     byte[]
     */
    public byte[] getValue() {
        // Returns the stored array, so changes through it affect this object.
        return value;
    }

    /**
     * Legt den Wert der value-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     byte[]
     */
    public void setValue(byte[] value) {
        this.value = value;
    }

    /**
     * Ruft den Wert der essCertIDValid-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isESSCertIDValid() {
        return essCertIDValid;
    }

    /**
     * Legt den Wert der essCertIDValid-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setESSCertIDValid(Boolean value) {
        this.essCertIDValid = value;
    }

    /**
     * Ruft den Wert der essCertIDHash-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getESSCertIDHash() {
        return essCertIDHash;
    }

    /**
     * Legt den Wert der essCertIDHash-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setESSCertIDHash(String value) {
        this.essCertIDHash = value;
    }

}
