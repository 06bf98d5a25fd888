// Stand-in for the maker's CAdES toolbox attribute container, which cannot be had. Written from
// its caller, SignUnit; the attributes are built with BouncyCastle.
package de.dalrefen.cadestoolbox.signature;

import de.dalrefen.cadestoolbox.signature.exception.CMSSignCreationException;
import de.dalrefen.ecard.ECardTimeStampSupplier;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.Map;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.IssuerSerial;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSAttributeTableGenerationException;
import org.bouncycastle.cms.CMSAttributeTableGenerator;

/**
 * Collects what goes into the signed and unsigned attributes of a CAdES signer info.
 * <p>
 * Signed: content-type, message-digest and, once a chain was set, signing-certificate-v2 for its
 * first certificate. Never signing-time (PAdES takes the time from the signature dictionary).
 * Unsigned: a signature timestamp, when a timestamp supplier was set.
 * </p>
 */
public class AttributeContainer {

  private static final String SHA_256 = "SHA-256";

  private ECardTimeStampSupplier timestampSupplier;
  private ASN1ObjectIdentifier contentType;
  private Certificate[] signingCertificateChain;

  public void setTimestampSupplier(ECardTimeStampSupplier timestampSupplier) {
    this.timestampSupplier = timestampSupplier;
  }

  /**
   * The content type the signature is made for, such as OID.DATA.
   */
  public void setContentType(ASN1ObjectIdentifier contentType) {
    this.contentType = contentType;
  }

  /**
   * @param chain the signer's certificate first
   */
  public void setSigningCertificate(Certificate... chain) {
    this.signingCertificateChain = chain == null ? null : chain.clone();
  }

  public CMSAttributeTableGenerator getSignedAttributes() throws CMSSignCreationException {
    final Attribute signingCertificateV2 = createSigningCertificateV2();
    return new CMSAttributeTableGenerator() {
      @Override
      public AttributeTable getAttributes(Map params) {
        ASN1EncodableVector attributes = new ASN1EncodableVector();

        ASN1ObjectIdentifier type = (ASN1ObjectIdentifier) params.get(CMSAttributeTableGenerator.CONTENT_TYPE);
        attributes.add(new Attribute(CMSAttributes.contentType, new DERSet(type == null ? contentType : type)));

        byte[] digest = (byte[]) params.get(CMSAttributeTableGenerator.DIGEST);
        if (digest == null) {
          throw new CMSAttributeTableGenerationException("No message digest to sign");
        }
        attributes.add(new Attribute(CMSAttributes.messageDigest, new DERSet(new DEROctetString(digest))));

        if (signingCertificateV2 != null) {
          attributes.add(signingCertificateV2);
        }
        return new AttributeTable(attributes);
      }
    };
  }

  /**
   * @return null when no timestamp supplier is set: BouncyCastle would write an empty table as an
   *     empty unsignedAttrs SET, which CMS does not allow, while null leaves the field out
   */
  public CMSAttributeTableGenerator getUnsignedAttributes() throws CMSSignCreationException {
    final ECardTimeStampSupplier supplier = this.timestampSupplier;
    if (supplier == null) {
      return null;
    }
    return new CMSAttributeTableGenerator() {
      @Override
      public AttributeTable getAttributes(Map params) {
        byte[] signature = (byte[]) params.get(CMSAttributeTableGenerator.SIGNATURE);
        if (signature == null) {
          throw new CMSAttributeTableGenerationException("No signature value to timestamp");
        }
        return new AttributeTable(createSignatureTimestamp(supplier, signature));
      }
    };
  }

  /**
   * ESSCertIDv2 of the first chain certificate: its SHA-256 hash (the default algorithm, so it is
   * not named) with its issuer and serial number. Null when no chain was set.
   */
  private Attribute createSigningCertificateV2() throws CMSSignCreationException {
    if (signingCertificateChain == null || signingCertificateChain.length == 0
        || signingCertificateChain[0] == null) {
      return null;
    }
    try {
      byte[] encoded = signingCertificateChain[0].getEncoded();
      X509CertificateHolder holder = new X509CertificateHolder(encoded);
      byte[] hash = MessageDigest.getInstance(SHA_256).digest(encoded);
      IssuerSerial issuerSerial = new IssuerSerial(holder.getIssuer(), holder.getSerialNumber());
      SigningCertificateV2 signingCertificate = new SigningCertificateV2(new ESSCertIDv2(hash, issuerSerial));
      return new Attribute(PKCSObjectIdentifiers.id_aa_signingCertificateV2, new DERSet(signingCertificate));
    } catch (CertificateEncodingException | IOException | NoSuchAlgorithmException e) {
      throw new CMSSignCreationException("Cannot build the signing-certificate-v2 attribute", e);
    }
  }

  /**
   * Timestamps the SHA-256 of the signature value and wraps the returned token as
   * id-aa-signatureTimeStampToken.
   */
  private static Attribute createSignatureTimestamp(ECardTimeStampSupplier supplier, byte[] signature) {
    try {
      byte[] digest = MessageDigest.getInstance(SHA_256).digest(signature);
      byte[] token = supplier.generateTimestamp(SHA_256, digest);
      if (token == null) {
        throw new CMSAttributeTableGenerationException("The timestamp supplier returned no token");
      }
      ContentInfo contentInfo = ContentInfo.getInstance(ASN1Primitive.fromByteArray(token));
      return new Attribute(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken, new DERSet(contentInfo));
    } catch (NoSuchAlgorithmException | IOException | IllegalArgumentException e) {
      throw new CMSAttributeTableGenerationException("Cannot create the signature timestamp: " + e.getMessage(), e);
    }
  }
}
