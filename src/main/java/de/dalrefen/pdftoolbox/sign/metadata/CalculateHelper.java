package de.dalrefen.pdftoolbox.sign.metadata;

import org.apache.pdfbox.pdmodel.common.PDRectangle;

public class CalculateHelper {

	private CalculateHelper(){
	}

	/**
	 * Converts a PDF rectangle into lower-left x and y, width and height.
	 */
	public static Rectangle convertToRectangle(PDRectangle rect){
		return new Rectangle(rect.getLowerLeftX(), rect.getLowerLeftY(), rect.getWidth(), rect.getHeight());
	}
}
