/**
 * Puts the XML elements mapped by this package's JAXB classes, including nested ones, into one
 * qualified namespace.
 */
@XmlSchema(namespace = "http://dalrefen.de/pdftoolbox/schema/ecardpades", elementFormDefault = XmlNsForm.QUALIFIED)
package de.dalrefen.pdftoolbox.schema.ecardpades;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
