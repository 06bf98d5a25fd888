/*
 * Maps x and y, given as fractions of the page, to absolute coordinates inside a 30-unit margin on
 * each side, then pulls the table back onto the page. The computed y is treated as the table's top
 * edge, and the returned y is its bottom edge, never below the margin. A WARNING ToolboxException
 * is raised when the table is too wide or too tall to fit.
 */
package de.dalrefen.pdftoolbox.sign.visual;

import de.dalrefen.pdftoolbox.schema.ecardpades.MessageCode;
import de.dalrefen.pdftoolbox.schema.ecardpades.ResultCode;
import de.dalrefen.pdftoolbox.utils.ToolboxException;

import java.awt.geom.Point2D;

public class PDFTablePositioner {
	private final static int VERTICAL_BORDER_SPAN = 30;
	private final static int HORIZONTAL_BORDER_SPAN = 30;

	public static Point2D.Double getPosition(double x, double y, float tableTotalWidth, float tableTotalHeight, double pageWidth, double pageHeight) throws ToolboxException{
		// Example: x = 0.5 on a 600-wide page gives 0.5 * 540 + 30 = 300. A 300-wide table would
		// then end at 600, past 570, so it is shifted to 600 - 300 - 30 = 270.
		double absX = x *(pageWidth - (HORIZONTAL_BORDER_SPAN * 2) ) + HORIZONTAL_BORDER_SPAN;
		double absY = y * (pageHeight - (VERTICAL_BORDER_SPAN * 2)) + VERTICAL_BORDER_SPAN;

		// In Width
		if ( (tableTotalWidth + absX) > pageWidth - HORIZONTAL_BORDER_SPAN) {
			absX = pageWidth - tableTotalWidth - HORIZONTAL_BORDER_SPAN;
			if (absX < HORIZONTAL_BORDER_SPAN) {
				throw new ToolboxException(ResultCode.WARNING, MessageCode.PDF_WIDTH_TO_BIG);
			}
		}

		// In Height
		if ((VERTICAL_BORDER_SPAN + tableTotalHeight) > absY) {
			absY = tableTotalHeight + VERTICAL_BORDER_SPAN;
			if (absY > pageHeight) {
				throw new ToolboxException(ResultCode.WARNING, MessageCode.PDF_HEIGHT_TO_BIG);
			}
		}

		absY -= tableTotalHeight;
		if (absY < VERTICAL_BORDER_SPAN) {
			absY = VERTICAL_BORDER_SPAN;
		}
		return new Point2D.Double(absX, absY);
	}
}
