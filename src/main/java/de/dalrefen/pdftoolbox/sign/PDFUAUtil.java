/*
 * Hooks the signature field added by a signing step into the tagged-PDF structure of the document.
 * Call getSignatureWidgets once before and once after the signature is added, then pass both lists
 * to fixPDFUAFeatures, which diffs them to find the single new field. For that field it sets the
 * widget's alternate texts, links it into the structure tree and parent tree, and wraps a visible
 * appearance in marked content. It then gives untagged pages a structure-based tab order. Every
 * changed dictionary is flagged with setNeedToBeUpdated so that an incremental save writes it.
 */
package de.dalrefen.pdftoolbox.sign;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

import org.apache.pdfbox.contentstream.PDContentStream;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDNumberTreeNode;
import org.apache.pdfbox.pdmodel.documentinterchange.logicalstructure.PDMarkedContentReference;
import org.apache.pdfbox.pdmodel.documentinterchange.logicalstructure.PDObjectReference;
import org.apache.pdfbox.pdmodel.documentinterchange.logicalstructure.PDStructureElement;
import org.apache.pdfbox.pdmodel.documentinterchange.logicalstructure.PDStructureTreeRoot;
import org.apache.pdfbox.pdmodel.documentinterchange.taggedpdf.PDLayoutAttributeObject;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDFieldTree;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;

/**
 * Utility methods to keep a signed PDF document PDF/UA compliant.
 *
 * @see PDDocument
 */
public class PDFUAUtil {
    private PDFUAUtil() {
    }

    /**
     * @param  document: The loaded document.
     * @return The signature fields
     */
    public static List<COSDictionary> getSignatureWidgets(PDDocument document) {
        // A mutable list is returned because fixPDFUAFeatures removes the older entries from the
        // second snapshot in place.
        List<COSDictionary> result = new LinkedList<>();
        PDDocumentCatalog catalog = document.getDocumentCatalog();
        PDAcroForm acroForm = catalog.getAcroForm();
        // With no AcroForm, or no signature flag on it, the result is an empty list rather than
        // null.
        if (acroForm != null && acroForm.isSignaturesExist()) {
            PDFieldTree fieldTree = acroForm.getFieldTree();
            for (PDField field : fieldTree) {
                // Only fields that already carry a signature value are collected, so an empty
                // signature field is not counted until its signature dictionary is attached.
                if (field instanceof PDSignatureField && ((PDSignatureField) field).getSignature() != null) {
                    result.add(field.getCOSObject());
                }
            }
        }
        return result;
    }

    /**
     * This method fixes PDFUA features of a newly added signature.
     *
     * @param document: The document to be processed.
     * @param previousSignatures The signatures already present before adding the new
     *        signature.
     * @param currentSignatures The current signature list.
     * @param altText The alt Text to use
     */
    public static void fixPDFUAFeatures(PDDocument document, List<COSDictionary> previousSignatures,
            List<COSDictionary> currentSignatures, String altText) {
        // This changes the caller's list. Example: previous [A, B] and current [A, B, C] leave
        // current as [C], the one newly signed field.
        currentSignatures.removeAll(previousSignatures);
        if (currentSignatures.isEmpty()) {
            // no new signature, no fixes required.
            return;
        } else if (currentSignatures.size() > 1) {
            throw new IllegalArgumentException("more then one signature added?");
        }
        // The field dictionary is also used as the widget annotation, so field entries (TU) and
        // annotation entries (Contents, StructParent) are written into this one dictionary.
        COSDictionary cosSignatureField = currentSignatures.get(0);
        fixLogicalStructure(document, altText, cosSignatureField);
        // Tab order is fixed even when the document has no structure tree, because this step does
        // not depend on it.
        fixTabOrderForPDFUA(document);
    }

    private static void fixLogicalStructure(PDDocument document, String altText, COSDictionary cosSignatureField) {
        PDDocumentCatalog documentCatalog = document.getDocumentCatalog();
        final PDStructureTreeRoot catalogStructureTree = documentCatalog.getStructureTreeRoot();
        // Without a structure tree root, or without a parent tree, the structure is left
        // unchanged.
        if (catalogStructureTree == null) {
            // treat PDF as non PDF/UA
        } else {
            // logical structure is available..
            if (catalogStructureTree.getParentTree() != null) {
                // update parent tree to put the new signature page
                PDNumberTreeNode parentTree = catalogStructureTree.getParentTree();
                // This key becomes the widget's StructParent and, for a visible signature, the key
                // of the new parent tree entry, so both must use the same number.
                int parentTreeNextKey = getParentTreeNextKey(catalogStructureTree, parentTree);
                PDAnnotationWidget pdAnnotationWidget = updateAnnotationWidget(altText, cosSignatureField,
                        parentTreeNextKey);

                COSDictionary structTreeRootAsCOSDict = catalogStructureTree.getCOSObject();
                COSBase cosTopLevelStructureElement = structTreeRootAsCOSDict.getDictionaryObject(COSName.K);
                // Only a single top-level structure element stored as a dictionary under K is
                // handled; in any other case the widget keeps its StructParent and TU, but no
                // structure element is added.
                if (cosTopLevelStructureElement instanceof COSDictionary) {
                    COSDictionary topLevelElementAsDictionary = (COSDictionary) cosTopLevelStructureElement;
                    topLevelElementAsDictionary.setNeedToBeUpdated(true);
                    PDStructureElement topLevelStructElement = new PDStructureElement(topLevelElementAsDictionary);

                    PDObjectReference objectReference = new PDObjectReference();
                    objectReference.setReferencedObject(pdAnnotationWidget);
                    COSDictionary objRef = objectReference.getCOSObject();

                    objRef.setNeedToBeUpdated(true);
                    // An invisible signature has no appearance stream, so it gets no marked
                    // content and no Form element.
                    if (pdAnnotationWidget.getNormalAppearanceStream() != null) {
                        PDMarkedContentReference markedContentReference = createMarkedContentReference(document,
                                pdAnnotationWidget);
                        PDStructureElement formStructureElement = createFormStructureElement(pdAnnotationWidget,
                                topLevelStructElement, objectReference);
                        formStructureElement.appendKid(markedContentReference);
                        // update parent tree
                        updateParentTree(catalogStructureTree, parentTree, parentTreeNextKey, formStructureElement);

                        // If the top-level element already holds its kids in an array, the Form
                        // element is appended there directly; otherwise appendKid adds it to the
                        // top-level element.
                        COSArray kArray = catalogStructureTree.getKArray();
                        if (kArray != null) {
                            kArray.setNeedToBeUpdated(true);
                            kArray.add(formStructureElement.getCOSObject());
                        } else {
                            topLevelStructElement.appendKid(formStructureElement);
                        }
                    }
                    parentTree.getCOSObject().setNeedToBeUpdated(true);
                    catalogStructureTree.getCOSObject().setNeedToBeUpdated(true);
                }
            }
        }
    }

    /**
     * The key and the Form element are appended as a pair to the Nums array of the rightmost leaf,
     * and the upper limits along that path are then raised. Example: a key of 7 adds the pair (7,
     * Form) and sets ParentTreeNextKey to 8.
     */
    private static void updateParentTree(PDStructureTreeRoot catalogStructureTree, PDNumberTreeNode parentTree,
            int parentTreeNextKey, PDStructureElement formStructureElement) {
        COSDictionary parentTreeCOSObject = parentTree.getCOSObject();
        COSArray numbersArray = getNumsArray(parentTreeCOSObject);
        numbersArray.add(COSInteger.get(parentTreeNextKey));
        numbersArray.add(formStructureElement);
        numbersArray.setNeedToBeUpdated(true);
        updateLimits(parentTreeCOSObject);
        catalogStructureTree.setParentTreeNextKey(parentTreeNextKey + 1);
    }

    private static PDAnnotationWidget updateAnnotationWidget(String altText, COSDictionary cosSignatureField,
            int parentTreeNextKey) {
        PDAnnotationWidget pdAnnotationWidget = new PDAnnotationWidget(cosSignatureField);
        pdAnnotationWidget.setStructParent(parentTreeNextKey);
        // give the annotation Contents and the field an alternate name (TU)
        pdAnnotationWidget.setContents("Das ist eine Signatur");
        // The V entry of the field is its signature dictionary, which is used for the TU text when
        // no alternate text is given.
        pdAnnotationWidget.getCOSObject().setString(COSName.TU, createAlternativeText(altText,
                pdAnnotationWidget.getCOSObject().getDictionaryObject(COSName.V)));
        return pdAnnotationWidget;
    }

    private static PDStructureElement createFormStructureElement(PDAnnotationWidget pdAnnotationWidget,
            PDStructureElement topLevelStructElement, PDObjectReference objectReference) {
        // A Form element is placed under the top-level element. Its kid is the object reference to
        // the widget, it has the layout placement Block, and it has the widget's page.
        PDStructureElement formMCElement = new PDStructureElement("Form", topLevelStructElement);
        formMCElement.appendKid(objectReference);
        PDLayoutAttributeObject attributeObject = new PDLayoutAttributeObject();
        attributeObject.setPlacement("Block");
        formMCElement.addAttribute(attributeObject);
        formMCElement.setPage(pdAnnotationWidget.getPage());
        return formMCElement;
    }

    private static PDMarkedContentReference createMarkedContentReference(PDDocument document,
            PDAnnotationWidget pdAnnotationWidget) {
        // The MCID counts within the appearance stream named by Stm. The rewritten stream holds
        // exactly one marked sequence, so 0 is used.
        int newMCID = 0;
        // The appearance must be rewritten first, because the Stm entry below reads the widget's
        // appearance stream after it has been replaced.
        updateTaggedContentInVisibleSignature(document, pdAnnotationWidget, newMCID);
        PDMarkedContentReference markedContentReference = new PDMarkedContentReference();
        markedContentReference.setMCID(newMCID);
        markedContentReference.getCOSObject().setItem(
                COSName.getPDFName("Stm"),
                pdAnnotationWidget.getNormalAppearanceStream()
                        .getContentStream().getCOSObject());
        markedContentReference.getCOSObject().setNeedToBeUpdated(true);
        return markedContentReference;
    }

    /**
     * Example: with no altText, Reason "Approved", and no Location or M entry, the result is
     * "Approved" followed by two spaces, since the trim only serves the emptiness test. If all
     * three entries are empty, the fixed fallback text is returned.
     */
    private static String createAlternativeText(String altText, COSBase signatureDictionary) {
        if (altText == null) {
            if (signatureDictionary instanceof COSDictionary) {
                COSDictionary asDict = (COSDictionary) signatureDictionary;
                String reason = asDict.getString(COSName.REASON, "");
                String location = asDict.getString(COSName.LOCATION, "");
                String date = asDict.getString(COSName.M, "");
                String sigDictContent = reason + " " + location + " " + date;
                if (sigDictContent.trim().length() != 0) {
                    return sigDictContent;
                }
            }
            return "electronic pdf signature";
        } else {
            return altText;
        }
    }

    /*
     * The ParentTreeNextKey has to be maintained manually.
     * */
    private static int getParentTreeNextKey(final PDStructureTreeRoot catalogStructureTree,
            PDNumberTreeNode parentTree) {
        int parentTreeNextKey = catalogStructureTree.getParentTreeNextKey();
        // A missing ParentTreeNextKey is read as a negative default, which triggers the
        // computation.
        if (parentTreeNextKey < 0) {
            // ParentTreeNextKey form StructTreeRoot is not valid.
            // compute this value by counting number of elements
            COSDictionary parentTreeCOSObject = parentTree.getCOSObject();
            // Example: a leaf Nums of [0 a 1 b 5 c] has 6 entries, the key at index 4 is 5, and so
            // 6 is returned.
            COSArray numbersArray = getNumsArray(parentTreeCOSObject);
            // Nums alternates key and value in ascending key order, and the last leaf holds the
            // largest key, so the next key follows the last key there; an empty Nums gives 0.
            parentTreeNextKey = numbersArray.size() < 2 ? 0 : numbersArray.getInt(numbersArray.size() - 2) + 1;
        }
        return parentTreeNextKey;
    }

    /**
     * Starting at the parent tree root, this descends by the last kid until a node with Nums is
     * found, which is the rightmost leaf.
     */
    private static COSArray getNumsArray(COSDictionary parentTreeCOSObject) {
        COSArray nums = (COSArray) parentTreeCOSObject.getDictionaryObject(COSName.NUMS);
        if (nums != null) {
            return nums;
        }

        COSDictionary lastKidAsDict = extractLastKidAsDictionary(parentTreeCOSObject);
        return getNumsArray(lastKidAsDict);
    }

    private static COSDictionary extractLastKidAsDictionary(COSDictionary parentTreeCOSObject) {
        COSArray kids = (COSArray) parentTreeCOSObject.getDictionaryObject(COSName.KIDS);
        if (kids == null) {
            // something is wrong, neither Nums nor Kids entry in parent tree
            // found..
            throw new IllegalArgumentException("Kids element not found in struct tree");
        }
        // The last kid is expected to be an indirect reference, which is dereferenced to its node
        // dictionary.
        COSBase lastKid = kids.get(kids.size() - 1);
        COSBase lastKidObject = ((COSObject) lastKid).getObject();
        if (!(lastKidObject instanceof COSDictionary)) {
            throw new IllegalArgumentException("Kids element not a dictionary");
        }
        return (COSDictionary) lastKidObject;
    }

    /**
     * This follows the same last-kid path as getNumsArray and raises each upper limit by one on
     * the way down. It stops at the node that holds Nums, so a parent tree with Nums at its root
     * is left untouched. Example: Limits [10 19] become [10 20] when key 20 is added.
     */
    private static void updateLimits(COSDictionary parentTreeCOSObject) {
        COSArray nums = (COSArray) parentTreeCOSObject.getDictionaryObject(COSName.NUMS);
        if (nums != null) {
            return;
        }
        COSDictionary lastKidAsDict = extractLastKidAsDictionary(parentTreeCOSObject);
        // The leaf at the end of the path gets the new Nums pair, so it is written too.
        lastKidAsDict.setNeedToBeUpdated(true);
        // update limits
        COSArray limits = (COSArray) lastKidAsDict.getDictionaryObject(COSName.LIMITS);
        if (limits != null) {
            int lastLimit = limits.getInt(limits.size() - 1);
            limits.set(limits.size() - 1, lastLimit + 1);
            limits.setNeedToBeUpdated(true);
            parentTreeCOSObject.setNeedToBeUpdated(true);
        }
        updateLimits(lastKidAsDict);
    }

    private static void updateTaggedContentInVisibleSignature(PDDocument document,
            PDAnnotationWidget pdAnnotationWidget, int mcid) {
        try {
            // The original normal appearance is copied into a new stream, wrapped in a Form
            // marked-content sequence carrying the given MCID. The new stream keeps the original
            // resources, BBox and matrix, so the visible result stays the same.
            PDContentStream appearanceStream = pdAnnotationWidget.getNormalAppearanceStream();
            if (appearanceStream != null) {
                InputStream contentInputStream = appearanceStream.getContents();

                PDAppearanceDictionary newAppearanceDictionary = new PDAppearanceDictionary();
                PDAppearanceStream newAppearanceStream = new PDAppearanceStream(document);
                newAppearanceStream.setResources(appearanceStream.getResources());
                newAppearanceStream.setBBox(appearanceStream.getBBox());
                newAppearanceStream.setMatrix(appearanceStream.getMatrix().createAffineTransform());
                newAppearanceDictionary.setNormalAppearance(newAppearanceStream);
                // Sets MCID for the marked content
                try (contentInputStream; OutputStream os = newAppearanceStream.getStream()
                        .createOutputStream(COSName.FLATE_DECODE)) {
                    os.write(("/Form << /MCID " + mcid + ">> BDC\n").getBytes());
                    IOUtils.copy(contentInputStream, os);
                    os.write("EMC\n".getBytes());
                }

                // The new appearance dictionary holds only a normal appearance, and it replaces
                // the widget's whole appearance dictionary.
                pdAnnotationWidget.setAppearance(newAppearanceDictionary);
            }
        } catch (IOException e) {
            // I/O failures are rethrown unchecked, so callers do not have to declare IOException.
            throw new IllegalStateException(e);
        }
    }

    private static final COSName TABS = COSName.getPDFName("Tabs");

    /**
     * Each page without a Tabs entry is given Tabs S, so form fields are visited in structure
     * order. Pages that already have a Tabs entry keep it, whatever its value.
     */
    private static void fixTabOrderForPDFUA(PDDocument doc) {
        for (int i = 0; i < doc.getNumberOfPages(); i++) {
            PDPage p = doc.getDocumentCatalog().getPages().get(i);
            COSDictionary cosObject = p.getCOSObject();
            if (!cosObject.containsKey(TABS)) {
                cosObject.setItem(TABS, COSName.S);
                cosObject.setNeedToBeUpdated(true);
                // Walking up through the Parent entries flags every ancestor page tree node as
                // updated as well, up to the root.
                while (cosObject.containsKey(COSName.PARENT)) {
                    COSBase cosBase = cosObject.getDictionaryObject(COSName.PARENT);
                    if (cosBase instanceof COSDictionary) {
                        cosObject = (COSDictionary) cosBase;
                        cosObject.setNeedToBeUpdated(true);
                    }
                }
            }
        }
    }
}
