package de.dalrefen.pdftoolbox.schema.ecardpades;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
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
 *         &lt;element ref="Result"/>
 *         &lt;element ref="Signature" minOccurs="0"/>
 *         &lt;element ref="AttachmentInfo" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="RevisionLength" minOccurs="0"/>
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
    "signature",
    "attachmentInfo",
    "revisionLength"
})
@XmlRootElement(name = "Revision")
public class Revision {

    // Required, but a new Revision starts with this field null, so it must be set before
    // marshalling.
    @XmlElement(name = "Result", required = true)
    protected Result result;
    @XmlElement(name = "Signature")
    protected Signature signature;
    // Written once per attachment, in list order. The field stays null until getAttachmentInfo
    // creates the list.
    @XmlElement(name = "AttachmentInfo")
    protected List<AttachmentInfo> attachmentInfo;
    // A primitive, so an absent RevisionLength unmarshals as 0 and cannot be told apart from a
    // real 0. It is also always written, even though the schema marks it optional.
    @XmlElement(name = "RevisionLength")
    protected long revisionLength;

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
     * Ruft den Wert der signature-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Signature }
     *     
     */
    public Signature getSignature() {
        return signature;
    }

    /**
     * Legt den Wert der signature-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Signature }
     *     
     */
    public void setSignature(Signature value) {
        this.signature = value;
    }

    /**
     * Gets the value of the attachmentInfo property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the attachmentInfo property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAttachmentInfo().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link AttachmentInfo }
     * 
     * 
     */
    public List<AttachmentInfo> getAttachmentInfo() {
        // Because the list is created lazily, this getter never returns null. There is no setter,
        // so callers change the returned list itself, and those changes appear on marshalling.
        if (attachmentInfo == null) {
            attachmentInfo = new ArrayList<AttachmentInfo>();
        }
        return this.attachmentInfo;
    }

    /**
     * Ruft den Wert der revisionLength-Eigenschaft ab.
     * 
     */
    public long getRevisionLength() {
        return revisionLength;
    }

    /**
     * Legt den Wert der revisionLength-Eigenschaft fest.
     * 
     */
    public void setRevisionLength(long value) {
        this.revisionLength = value;
    }

}
