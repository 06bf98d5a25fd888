package de.dalrefen.pdftoolbox.schema.ecardpades;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für PAdES_Part_Type.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * <pre>
 * &lt;simpleType name="PAdES_Part_Type">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="NonPADES"/>
 *     &lt;enumeration value="Basic"/>
 *     &lt;enumeration value="Enhanced"/>
 *     &lt;enumeration value="DocumentTimestamp"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "PAdES_Part_Type")
@XmlEnum
public enum PAdESPartType {

    @XmlEnumValue("NonPADES")
    NON_PADES("NonPADES"),
    @XmlEnumValue("Basic")
    BASIC("Basic"),
    @XmlEnumValue("Enhanced")
    ENHANCED("Enhanced"),
    @XmlEnumValue("DocumentTimestamp")
    DOCUMENT_TIMESTAMP("DocumentTimestamp");
    private final String value;

    PAdESPartType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Linear, case-sensitive match on the XML text, not on the constant name. fromValue("Basic")
     * returns BASIC, while fromValue("BASIC") throws IllegalArgumentException. Null matches
     * nothing and also throws.
     */
    public static PAdESPartType fromValue(String v) {
        for (PAdESPartType c: PAdESPartType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
