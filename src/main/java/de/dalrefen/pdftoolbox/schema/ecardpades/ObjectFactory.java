package de.dalrefen.pdftoolbox.schema.ecardpades;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the de.dalrefen.pdftoolbox.schema.ecardpades package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {


    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: de.dalrefen.pdftoolbox.schema.ecardpades
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link SignatureDictionary }
     * 
     */
    public SignatureDictionary createSignatureDictionary() {
        // A JAXBContext built from this package name finds its classes through this @XmlRegistry.
        // A new schema type needs a create method here before such a context knows about it. Each
        // factory method returns a fresh, empty instance.
        return new SignatureDictionary();
    }

    /**
     * Create an instance of {@link VerifyResult }
     * 
     */
    public VerifyResult createVerifyResult() {
        return new VerifyResult();
    }

    /**
     * Create an instance of {@link Revision }
     * 
     */
    public Revision createRevision() {
        return new Revision();
    }

    /**
     * Create an instance of {@link Result }
     * 
     */
    public Result createResult() {
        return new Result();
    }

    /**
     * Create an instance of {@link Signature }
     * 
     */
    public Signature createSignature() {
        return new Signature();
    }

    /**
     * Create an instance of {@link Timestamp }
     * 
     */
    public Timestamp createTimestamp() {
        // Timestamp has no @XmlRootElement, so this only creates the value object. Inside
        // Signature it is written under the SignatureTimestamp or ContentTimestamp element.
        return new Timestamp();
    }

    /**
     * Create an instance of {@link SignatureDictionary.Entry }
     * 
     */
    public SignatureDictionary.Entry createSignatureDictionaryEntry() {
        // Entry is nested inside SignatureDictionary, so its factory method carries the combined
        // name.
        return new SignatureDictionary.Entry();
    }

    /**
     * Create an instance of {@link SignerCertificate }
     * 
     */
    public SignerCertificate createSignerCertificate() {
        return new SignerCertificate();
    }

    /**
     * Create an instance of {@link AttributeCertificate }
     * 
     */
    public AttributeCertificate createAttributeCertificate() {
        return new AttributeCertificate();
    }

    /**
     * Create an instance of {@link AttachmentInfo }
     * 
     */
    public AttachmentInfo createAttachmentInfo() {
        return new AttachmentInfo();
    }

    /**
     * Create an instance of {@link Message }
     * 
     */
    public Message createMessage() {
        return new Message();
    }

}
