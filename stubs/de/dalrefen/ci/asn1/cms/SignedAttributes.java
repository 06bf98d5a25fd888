/*
 * Stand-in for the maker's CMS library (de.dalrefen.ci): the signed or unsigned attributes of a
 * SignerInfo, whose values are handed out typed.
 */
package de.dalrefen.ci.asn1.cms;

import de.dalrefen.ci.asn1.ANY;
import de.dalrefen.ci.asn1.GeneralizedTime;
import de.dalrefen.ci.asn1.OBJECTIDENTIFIER;
import de.dalrefen.ci.asn1.ParseException;
import de.dalrefen.ci.asn1.UTCTime;
import de.dalrefen.ci.asn1.tsp.SignatureTimeStampToken;
import de.dalrefen.ci.asn1.tsp.SigningCertificate;
import de.dalrefen.ci.asn1.x509.AttributeCertificate;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1UTCTime;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.esf.SignerAttribute;

public class SignedAttributes extends ANY {

  private final List<Attribute> attributes = new ArrayList<>();

  SignedAttributes(ASN1Set value) {
    super(value);
    for (ASN1Encodable element : value) {
      attributes.add(Attribute.getInstance(element));
    }
  }

  /**
   * The first value of the attribute, typed, or null when it is absent.
   */
  public ANY getValue(OBJECTIDENTIFIER type) {
    List<ANY> values = getValues(type);
    return values.isEmpty() ? null : values.get(0);
  }

  List<ANY> getValues(OBJECTIDENTIFIER type) {
    List<ANY> values = new ArrayList<>();
    for (Attribute attribute : attributes) {
      if (attribute.getAttrType().getId().equals(type.getOID())) {
        for (ASN1Encodable value : attribute.getAttrValues()) {
          addTyped(attribute.getAttrType(), value, values);
        }
      }
    }
    return values;
  }

  private static void addTyped(ASN1ObjectIdentifier oid, ASN1Encodable value, List<ANY> values) {
    OBJECTIDENTIFIER type = new OBJECTIDENTIFIER(oid);
    ASN1Encodable primitive = value.toASN1Primitive();
    if (type.equals(SignedAttribute.contentType)) {
      values.add(new ContentType(ASN1ObjectIdentifier.getInstance(primitive)));
    } else if (type.equals(SignedAttribute.signingTime) && primitive instanceof ASN1UTCTime) {
      values.add(new UTCTime((ASN1UTCTime) primitive));
    } else if (type.equals(SignedAttribute.signingTime) && primitive instanceof ASN1GeneralizedTime) {
      values.add(new GeneralizedTime((ASN1GeneralizedTime) primitive));
    } else if (type.equals(SignedAttribute.signingCertificate)) {
      values.add(new SigningCertificate(primitive, false));
    } else if (type.equals(SignedAttribute.SIGNING_CERTIFICATE_V2)) {
      values.add(new SigningCertificate(primitive, true));
    } else if (type.equals(SignedAttribute.SIGNATURE_POLICY_IDENTIFIER) && primitive instanceof ASN1Sequence) {
      values.add(new SignaturePolicyId(primitive));
    } else if (type.equals(SignedAttribute.SIGNATURE_TIME_STAMP) || type.equals(SignedAttribute.CONTENT_TIME_STAMP)) {
      try {
        values.add(new SignatureTimeStampToken(primitive));
      } catch (ParseException e) {
        values.add(new ANY(primitive));
      }
    } else if (type.equals(SignedAttribute.attributeCertificate)) {
      for (Object signerAttribute : SignerAttribute.getInstance(primitive).getValues()) {
        if (signerAttribute instanceof org.bouncycastle.asn1.x509.AttributeCertificate) {
          values.add(new AttributeCertificate((ASN1Encodable) signerAttribute));
        }
      }
    } else {
      values.add(new ANY(primitive));
    }
  }
}
