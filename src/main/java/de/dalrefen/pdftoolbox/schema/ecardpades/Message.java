package de.dalrefen.pdftoolbox.schema.ecardpades;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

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
 *         &lt;element name="MessageContent" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="MessageCode" type="MessageCode"/>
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
    "messageContent",
    "messageCode"
})
@XmlRootElement(name = "Message")
public class Message {

    // Optional (minOccurs 0). It stays null when the element is absent, and a null value is left
    // out on output.
    @XmlElement(name = "MessageContent")
    protected String messageContent;
    // Required, but the setter still accepts null. The schema declares it as a token, and the
    // MessageCode constant names are the exact XML text, with no @XmlEnumValue mapping.
    @XmlElement(name = "MessageCode", required = true)
    @XmlSchemaType(name = "token")
    protected MessageCode messageCode;

    /**
     * Ruft den Wert der messageContent-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMessageContent() {
        return messageContent;
    }

    /**
     * Legt den Wert der messageContent-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMessageContent(String value) {
        this.messageContent = value;
    }

    /**
     * Ruft den Wert der messageCode-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link MessageCode }
     *     
     */
    public MessageCode getMessageCode() {
        return messageCode;
    }

    /**
     * Legt den Wert der messageCode-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link MessageCode }
     *     
     */
    public void setMessageCode(MessageCode value) {
        this.messageCode = value;
    }

}
