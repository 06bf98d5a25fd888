/*
 * Builds the look of a visible PDF signature as a separate one-page PDF file: a signature form
 * field whose normal appearance is a white box holding a table with an optional image cell and a
 * text cell listing reason, signer, place and date. handleVisibleSignature fills missing options
 * with defaults, picks the target page and reads its size and rotation from the PDFBox document,
 * then calls handleVisibleSignatureInt, which sizes and places the box and has
 * writeVisibleSigToLayer lay out the table. The options object is shared and changed in place by
 * the default filling, getFont and the image ratio cap, so later steps and retries see those
 * changes. When the table does not fit and dynamic text size is on, the whole file is rebuilt with
 * a font two points smaller until it fits or the size would drop below 6.
 */
package de.dalrefen.pdftoolbox.sign.visual;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfAppearance;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfFormField;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfRectangle;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import de.dalrefen.ecardmodel.model.PDFOptions;
import de.dalrefen.ecardmodel.model.PDFSignatureOptions;
import de.dalrefen.ecardmodel.model.PDFVisualSignatureOptions;
import de.dalrefen.ecardmodel.model.TextColor;
import de.dalrefen.ecardmodel.model.TextFormatting;
import de.dalrefen.ecardmodel.model.VisibleSignatureLayout;
import de.dalrefen.pdftoolbox.schema.ecardpades.MessageCode;
import de.dalrefen.pdftoolbox.schema.ecardpades.ResultCode;
import de.dalrefen.pdftoolbox.utils.ToolboxException;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.logging.Level;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.printing.PDFPageable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VisualSignatureHelper
{

	private static final Logger LOGGER = LoggerFactory
			.getLogger(VisualSignatureHelper.class.getName());

	/**
	 * Labels for the text lines (keys VisSig.Reason, VisSig.SignerName, VisSig.Place, VisSig.Date)
	 * come from a bundle named after this class, loaded once per instance; a missing bundle makes
	 * construction fail with MissingResourceException.
	 */
	private ResourceBundle resource_bundle = ResourceBundle
			.getBundle(VisualSignatureHelper.class.getName());

	/**
	 * Directory for the generated appearance files, used as the parent of each new file; when null
	 * the files go to the system temp directory.
	 */
	private File tempFile;

	public void setTempFile(File tempFile)
	{
		this.tempFile = tempFile;
	}

	/**
	 * Returns the appearance file from handleVisibleSignatureInt, or null when the options ask for
	 * no text and hold no image. Null options throw IllegalArgumentException and options of
	 * another PDFSignatureOptions subtype throw RuntimeException. The options passed in are filled
	 * with defaults and may have their font size lowered, so the caller sees those changes
	 * afterwards.
	 */
	public File handleVisibleSignature(PDFOptions pdfOptions,
			String signerCommonName, Calendar cal, PDDocument doc)
			throws IOException, ToolboxException
	{
		if (pdfOptions != null && pdfOptions.getVisualSignatureOptions() != null)
		{
			PDFSignatureOptions pdfSignatureOptions = pdfOptions.getVisualSignatureOptions();
			if (pdfSignatureOptions instanceof PDFVisualSignatureOptions) {
				PDFVisualSignatureOptions visualSignatureOptions = (PDFVisualSignatureOptions) pdfSignatureOptions;
				// Defaults are written into the same object that is put back, so
				// visualSignatureOptions below already holds them, e.g. page 1 when none was set.
				pdfOptions.setVisualSignatureOptions(validateVisualSignatureOptions(visualSignatureOptions));
				// Starts as the zero-based index of the last page. A requested page beyond it
				// fails: with 5 pages, page 6 gives 5 > 4 and throws, while page 0 or less keeps
				// the last page, index 4.
				int pageNumToSign = doc.getNumberOfPages() - 1;
				if (pageNumToSign < visualSignatureOptions.getPage() - 1)
				{
					throw new ToolboxException(ResultCode.ERROR,
							MessageCode.PDF_WRONG_PAGE_FOR_VIS_SIGNATURE);
				}
				if (visualSignatureOptions.getPage() > 0)
				{
					pageNumToSign = visualSignatureOptions.getPage() - 1;
				}
				// PDFPageable supplies width and height in points for the chosen page; these bound
				// the relative positioning later on.
				PageFormat pageFormat = new PDFPageable(doc)
						.getPageFormat(pageNumToSign);
				PDPage page = doc
						.getDocumentCatalog().getPages()
						.get(pageNumToSign);
				// Rotation in degrees as stored on the page; it is passed on so the appearance
				// content is turned by the same angle.
				int rotation = 0;
				if (page.getRotation() != 0)
				{
					rotation = page.getRotation();
				}
				// Each pass builds a fresh file. Only the not-enough-space error with dynamic text
				// size on is retried: starting at 12 it tries 10, 8, 6 while space keeps running
				// out, and at 4 the error is rethrown. getFont accepts only even sizes from 6 to
				// 36, which the step of 2 and the floor of 6 keep to.
				while (true)
				{
					try
					{
						return handleVisibleSignatureInt(pdfOptions, signerCommonName, cal, pageFormat.getWidth(),
								pageFormat.getHeight(), doc.getNumberOfPages(), rotation);
					} catch (ToolboxException e)
					{
						if (!visualSignatureOptions.getDynamicTextSize()
								|| !MessageCode.PDF_NOT_ENOUGTH_SPACE_FOR_VIS_SIG.equals(e.getMessageCode()))
						{
							throw e;
						}
						// not enough space: retry with a smaller font
						Integer fontSize = visualSignatureOptions.getFontSize() - 2;
						if (fontSize < 6)
						{
							throw e;
						}
						visualSignatureOptions.setFontSize(fontSize);
					} catch (DocumentException e) {
						throw new ToolboxException(e);
					}
				}
			} else {
				throw new RuntimeException("Unsupported SignatureOption -> " + pdfSignatureOptions.getClass().getName());
			}
		} else {
			throw new IllegalArgumentException("Parameter shouldn't be null");
		}
	}

	/**
	 * Sizes the box in points, resolves its lower-left corner and writes a one-page PDF holding
	 * only the signature field to a new file.
	 */
	private File handleVisibleSignatureInt(PDFOptions pdfOptions,
			String signerCommonName, Calendar cal,
			double pageWidth, double pageHeight,
			int numberOfPages, int rotation)
			throws IOException, DocumentException, ToolboxException
	{
		PDFSignatureOptions pdfSignatureOptions = pdfOptions.getVisualSignatureOptions();
		if (pdfSignatureOptions instanceof PDFVisualSignatureOptions) {
			PDFVisualSignatureOptions visualSignatureOptions = (PDFVisualSignatureOptions) pdfSignatureOptions;
			float tableWidth = 0;
			float tableHeight = 0;
			// With no text and no image there is nothing to draw, so no file is produced;
			// validation defaults noText to true, so this is the result when nothing but defaults
			// and no image are given.
			if (visualSignatureOptions.getNoText())
			{
				if (visualSignatureOptions.getImage() == null)
				{
					return null;
				}
			}
			// Centimetres to points at 72 per inch: the default 7 x 3.5 cm gives about 198.4 x
			// 99.2 points.
			tableWidth = getTableWidth(visualSignatureOptions).floatValue();
			tableHeight = getTableHeight(visualSignatureOptions).floatValue();

			// Relative and absolute positions exclude each other; relative values go through
			// PDFTablePositioner with the box and page sizes, while absolute ones are used as
			// given, in points, as the lower-left corner.
			Point2D.Double position = null;
			if (visualSignatureOptions.getPositionX() != null || visualSignatureOptions.getPositionY() != null)
			{
				if (visualSignatureOptions.getAbsolutePositionX() != null || visualSignatureOptions.getAbsolutePositionY() != null) {
					throw new IllegalStateException("Found relative and absolute position mixed together. Please use only absolute or relative position.");
				}
			}
			if (visualSignatureOptions.getPositionX() != null || visualSignatureOptions.getPositionY() != null) {
				position = PDFTablePositioner.getPosition(
						visualSignatureOptions.getPositionX(),
						visualSignatureOptions.getPositionY(), tableWidth,
						tableHeight, pageWidth, pageHeight);
			}
			if (visualSignatureOptions.getAbsolutePositionX() != null
					|| visualSignatureOptions.getAbsolutePositionY() != null)
			{
				position = new Point2D.Double(
						visualSignatureOptions.getAbsolutePositionX(),
						visualSignatureOptions.getAbsolutePositionY());
			}
			// A UUID in the name keeps files from repeated calls and retries apart inside a
			// caller-given directory.
			File result;
			if (tempFile == null)
			{
				result = File.createTempFile("VisSig", ".pdf");
			} else
			{
				result = new File(tempFile, "VisSig"
						+ UUID.randomUUID().toString() + ".pdf");
			}
			result.deleteOnExit();
			// Closing the document closes the stream too; on an exception, such as the space error
			// that the retry loop catches, the stream is closed here.
			try (FileOutputStream fos = new FileOutputStream(result))
			{
				Document doc = new Document();
				PdfWriter writer = PdfWriter.getInstance(doc, fos);

				doc.open();
				PdfContentByte directContent = writer.getDirectContent();
				directContent.saveState();
				directContent.restoreState();
				// The template has exactly the box size in points and the field rectangle below
				// spans the same size from position, so the drawing is placed without scaling.
				PdfAppearance appearance = directContent.createAppearance(
						tableWidth, tableHeight);
				PdfFormField pdfAnnotation = PdfFormField
						.createSignature(writer);
				// The field sits on page 1 of this one-page file and shows the template as its
				// normal (N) appearance.
				pdfAnnotation.setPage(1);
				pdfAnnotation.setAppearance(PdfName.N, appearance);
				pdfAnnotation.put(PdfName.TYPE, PdfName.ANNOT);
				pdfAnnotation.put(PdfName.RECT, new PdfRectangle((float)position.x,
						(float)position.y, (float)position.x+tableWidth, (float)position.y+tableHeight));

				writeVisibleSigToLayer(appearance, pdfOptions, signerCommonName,
						cal, tableWidth, tableHeight, rotation);
				writer.addAnnotation(pdfAnnotation);

				// Closing writes the document, field included, to the file before it is returned.
				doc.close();
				return result;
			}
		} else {
			throw new RuntimeException("Unsupported SignatureOption -> " + pdfSignatureOptions.getClass().getName());
		}
	}

	/**
	 * Draws the white background and the table into the template. tabellenBreite and tabellenHoehe
	 * are the box size in points; for rotations of 90 or 270 the table is laid out with the two
	 * swapped, e.g. 198.4 wide by 99.2 high becomes 99.2 wide and 198.4 high, and the drawing is
	 * turned by the page rotation.
	 */
	private void writeVisibleSigToLayer(PdfTemplate layer,
			PDFOptions pdfOptions, String signerCommonName, Calendar cal,
			float tabellenBreite, float tabellenHoehe, int rotation)
			throws ToolboxException
	{
		layer.saveState();
		layer.rectangle(0, 0, tabellenBreite, tabellenHoehe);
		layer.setGrayFill(1.0f); // white fill
		layer.fill(); // create weiße Box
		layer.restoreState(); // restore values
		float width = tabellenBreite;
		float height = tabellenHoehe;
		// True for 90 and 270; 180 keeps the sizes and only rotates.
		if (rotation % 180 != 0) {
			width = tabellenHoehe;
			height = tabellenBreite;
		}
		if (rotation != 0) {
			AffineTransform transform = new AffineTransform();
			// Rotation is about the point (90, 90) of the template space; this saveState pairs
			// with the restoreState after the table is written, both only when rotation is not 0.
			transform.setToRotation(Math.toRadians(rotation), 90d, 90d);
			layer.saveState();
			layer.transform(transform);
		}

		PDFSignatureOptions pdfSignatureOptions = pdfOptions.getVisualSignatureOptions();
		if (pdfSignatureOptions instanceof PDFVisualSignatureOptions) {
			PdfPTable pdfPTable = createPdfPTable((PDFVisualSignatureOptions) pdfOptions
					.getVisualSignatureOptions());
			// One point narrower than the box; the total width has to be set before checkHeight,
			// because the row heights are computed for it.
			pdfPTable.setTotalWidth(width - 1);
			// Each slot yields the image cell or the text cell by layout, or null (no image, or no
			// text), which adds nothing. In a one-column table each cell becomes its own row; in a
			// two-column table both share one row.
			PdfPCell pCellOne = getCellContent(true, pdfOptions, cal, height,
					signerCommonName, rotation);
			if (pCellOne != null)
			{
				pdfPTable.addCell(pCellOne);
			}
			PdfPCell pCellTwo = getCellContent(false, pdfOptions, cal, height,
					signerCommonName, rotation);
			if (pCellTwo != null)
			{
				pdfPTable.addCell(pCellTwo);
			}

			// Checked against the unswapped box height; the space error thrown here is what
			// handleVisibleSignature retries with a smaller font.
			checkHeight(tabellenHoehe, pdfPTable);
			// Writes all rows (0 to -1) with the top-left corner at x 0, y tabellenHoehe, so rows
			// run down from the top of the box.
			pdfPTable.writeSelectedRows(0, -1, 0, tabellenHoehe, layer);
			if (rotation != 0) {
				layer.restoreState();
			}
		} else {
			throw new RuntimeException("Unsupported SignatureOption -> " + pdfSignatureOptions.getClass().getName());
		}
	}

	/**
	 * Fills each missing option with a default, in place, and returns the same object. Defaults:
	 * layout ImageLeft, 7 x 3.5 cm, signer common name on, no text on, page 1, image ratio 0.2,
	 * dynamic text size off, name and date shown, PDF/A appearance off.
	 */
	private PDFVisualSignatureOptions validateVisualSignatureOptions(
			PDFVisualSignatureOptions visualSignatureOptions)
	{
		if (ParamValidator.isNull(visualSignatureOptions
				.getSignatureLayout(), this.getClass(), "setVisualSign",
				"getSignatureLayout()", Level.WARNING))
		{
			visualSignatureOptions
					.setSignatureLayout(VisibleSignatureLayout.ImageLeft);
		}
		if (ParamValidator.isNull(visualSignatureOptions
				.getSignatureWidth(), this.getClass(), "setVisualSign",
				"getsignatureWidth()", Level.WARNING))
		{
			visualSignatureOptions.setSignatureWidth(7d);
		}
		if (ParamValidator.isNull(visualSignatureOptions
				.getSignatureHeight(), this.getClass(), "setVisualSign",
				"getsignatureHeight()", Level.WARNING))
		{
			visualSignatureOptions.setSignatureHeight(3.5d);
		}
		if (ParamValidator.isNull(visualSignatureOptions
				.getUseSignerCommonName(), this.getClass(), "setVisualSign",
				"getUseSignerCommonName()", Level.WARNING))
		{
			visualSignatureOptions.setUseSignerCommonName(true);
		}
		if (ParamValidator.isNull(visualSignatureOptions
				.getNoText(), this.getClass(), "setVisualSign",
				"getnoText()", Level.WARNING))
		{
			visualSignatureOptions.setNoText(true);
		}
		if (ParamValidator.isNull(visualSignatureOptions
				.getPage(), this.getClass(), "setVisualSign",
				"getPage()", Level.WARNING))
		{
			visualSignatureOptions.setPage(1);
		}
		// The relative defaults 0.2 and 0.5 apply only when no absolute coordinate is set, so
		// defaulting never mixes the two kinds.
		if (visualSignatureOptions.getAbsolutePositionX() == null
				&& visualSignatureOptions.getAbsolutePositionY() == null)
		{
			if (ParamValidator.isNull(visualSignatureOptions
					.getPositionX(), this.getClass(), "setVisualSign",
					"getPositionX()", Level.WARNING))
			{
				visualSignatureOptions.setPositionX(0.2d);
			}
			if (ParamValidator.isNull(visualSignatureOptions
					.getPositionY(), this.getClass(), "setVisualSign",
					"getPositionY()", Level.WARNING))
			{
				visualSignatureOptions.setPositionY(0.5d);
			}
		} else
		{
			// An absolute position given with one coordinate only takes 0 for the other.
			if (ParamValidator.isNull(visualSignatureOptions
					.getAbsolutePositionX(), this.getClass(), "setVisualSign",
					"getAbsolutePositionX()", Level.WARNING))
			{
				visualSignatureOptions.setAbsolutePositionX(0d);
			}
			if (ParamValidator.isNull(visualSignatureOptions
					.getAbsolutePositionY(), this.getClass(), "setVisualSign",
					"getAbsolutePositionY()", Level.WARNING))
			{
				visualSignatureOptions.setAbsolutePositionY(0d);
			}
		}
		if (ParamValidator.isNull(visualSignatureOptions
				.getImgageToTextRatio(), this.getClass(), "setVisualSign",
				"getImgageToTextRatio()", Level.WARNING))
		{
			visualSignatureOptions.setImgageToTextRatio(0.2d);
		}
		if (ParamValidator.isNull(visualSignatureOptions
				.getDynamicTextSize(), this.getClass(), "setVisualSign",
				"getDynamicTextSize()", Level.WARNING))
		{
			visualSignatureOptions.setDynamicTextSize(false);
		}
		if (ParamValidator.isNull(visualSignatureOptions
				.getDateFormat(), this.getClass(), "setVisualSign",
				"getDateFormat()", Level.WARNING))
		{
			// Pattern for SimpleDateFormat in getPhraseForTable; the slash is quoted as a literal.
			visualSignatureOptions.setDateFormat("yyyy.MM.dd '/' HH:mm:ss z");

		}
		if (ParamValidator.isNull(visualSignatureOptions
				.getNoName(), this.getClass(), "setVisualSign",
				"getNoName()", Level.WARNING))
		{
			visualSignatureOptions.setNoName(Boolean.FALSE);
		}
		if (ParamValidator.isNull(visualSignatureOptions
				.getNoDate(), this.getClass(), "setVisualSign",
				"getNoDate()", Level.WARNING))
		{
			visualSignatureOptions.setNoDate(Boolean.FALSE);
		}
		if (ParamValidator.isNull(visualSignatureOptions
				.getPDFASignatureAppearance(), this.getClass(), "setVisualSign",
				"getPDFASignatureAppearance()", Level.WARNING))
		{
			visualSignatureOptions.setPDFASignatureAppearance(Boolean.FALSE);
		}
		return visualSignatureOptions;
	}

	/**
	 * Builds the cell for one of the two slots. The image goes in the slot chosen by
	 * isImageInFirstCell and the text in the other; the image slot yields null when no image is
	 * set, and the text slot yields null when noText is set. The image ratio is capped at 0.99 in
	 * the options object itself.
	 */
	private PdfPCell getCellContent(boolean firstCell, PDFOptions pdfOptions,
			Calendar cal, float tabellenHoehe, String signerCommonName, int rotation)
			throws ToolboxException
	{
		PDFSignatureOptions pdfSignatureOptions = pdfOptions.getVisualSignatureOptions();
		if (pdfSignatureOptions instanceof PDFVisualSignatureOptions) {
			PDFVisualSignatureOptions visualSignatureOptions = (PDFVisualSignatureOptions) pdfSignatureOptions;
			boolean isImageFirstCell = isImageInFirstCell(visualSignatureOptions);
			if ((isImageFirstCell && firstCell)
					|| (!isImageFirstCell && !firstCell))
			{
				PdfPCell cell = null;
				boolean containsImage = visualSignatureOptions.getImage() != null;
				if (containsImage)
				{
					Image image = getImageForTable(visualSignatureOptions, rotation);
					// The image is tagged with the sRGB ICC profile before it goes into the cell.
					image.tagICC(ICC_Profile.getInstance(ColorSpace.CS_sRGB));
					// true fits the image into the cell.
					cell = new PdfPCell(image, true);
					// One-column layouts fix the image row height: 0.99 of the box without text,
					// otherwise the ratio share of it, e.g. 99.2 x 0.2 gives about 19.8 points,
					// leaving the rest for the text row.
					if (isOneColumnDesign(visualSignatureOptions))
					{
						if (visualSignatureOptions.getImgageToTextRatio() >= 1)
						{
							visualSignatureOptions.setImgageToTextRatio(0.99d);
						}
						if (visualSignatureOptions.getNoText())
						{
							cell.setFixedHeight(tabellenHoehe * 0.99f);
						} else
						{
							cell.setFixedHeight(tabellenHoehe * visualSignatureOptions.getImgageToTextRatio().floatValue());
						}
					}
					cell.setHorizontalAlignment(Element.ALIGN_CENTER);
					cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
					cell.setPadding(1f);
					cell.setBorder(0);

				}
				return cell;
			} else if (((isImageFirstCell && !firstCell) || (!isImageFirstCell && firstCell)) && !visualSignatureOptions.getNoText())
			{
				PdfPCell cell = new PdfPCell(getPhraseForTable(pdfOptions, signerCommonName, cal));
				cell.setHorizontalAlignment(getHorziontalAligment(visualSignatureOptions
						.getTextFormatting()));
				cell.setBorder(0);
				return cell;
			} else
			{
				return null;
			}
		} else {
			throw new RuntimeException("Unsupported SignatureOption -> " + pdfSignatureOptions.getClass().getName());
		}
	}

	/**
	 * Top and Left put the image in the first cell, Bottom and Right in the second; any other
	 * layout value fails with the width error code.
	 */
	private boolean isImageInFirstCell(PDFVisualSignatureOptions visualSignatureOptions) throws ToolboxException
	{
		boolean isImageFirstCell = false;
		switch (visualSignatureOptions.getSignatureLayout()) {
			case ImageBottom:
				isImageFirstCell = false;
				break;
			case ImageTop:
				isImageFirstCell = true;
				break;
			case ImageRight:
				isImageFirstCell = false;
				break;
			case ImageLeft:
				isImageFirstCell = true;
				break;
			default:
				throw new ToolboxException(ResultCode.ERROR, MessageCode.PDF_COULD_NOT_DETERMINATE_WIDTH_FOR_VIS_SIG);
		}
		return isImageFirstCell;
	}

	/**
	 * Builds the text block: reason, signer, place and date, each with a label from the bundle,
	 * and every line after the reason starts with a newline. Reason and place are skipped when
	 * empty, the date when noDate is set. The signer line uses the common name when
	 * useSignerCommonName is set and noName is not; otherwise it uses the display name if one is
	 * given, and noName has no effect on that one.
	 */
	public Phrase getPhraseForTable(PDFOptions pdfOptions, String signerCommonName, Calendar cal) throws ToolboxException {
		PDFSignatureOptions pdfSignatureOptions = pdfOptions.getVisualSignatureOptions();
		if (pdfSignatureOptions instanceof PDFVisualSignatureOptions) {
			PDFVisualSignatureOptions visualSignatureOptions = (PDFVisualSignatureOptions) pdfSignatureOptions;
			Phrase pSignInformation = new Phrase();

			Font font = getFont(visualSignatureOptions);

			if (pdfOptions.getReason() != null && !pdfOptions.getReason().isEmpty()) {
				Chunk cReason = new Chunk(resource_bundle.getString("VisSig.Reason") + ": " + pdfOptions.getReason(), font);
				pSignInformation.add(cReason);
			}

			Chunk cSignerName = null;
			if (visualSignatureOptions.getUseSignerCommonName()) {
				if (!visualSignatureOptions.getNoName()) {
					cSignerName = new Chunk("\n" + resource_bundle.getString("VisSig.SignerName") + ": " + signerCommonName, font);
				}
			} else if (visualSignatureOptions.getSignerDisplayName() != null && !visualSignatureOptions.getSignerDisplayName().isEmpty()) {
				cSignerName = new Chunk("\n" + resource_bundle.getString("VisSig.SignerName") + ": " + visualSignatureOptions.getSignerDisplayName(), font);
			}
			if (cSignerName != null) {
				pSignInformation.add(cSignerName);
			}

			if (pdfOptions.getLocation() != null && !pdfOptions.getLocation().isEmpty()) {
				Chunk cLocation = new Chunk("\n" + resource_bundle.getString("VisSig.Place") + ": " + pdfOptions.getLocation(), font);
				pSignInformation.add(cLocation);
			}

			if (!visualSignatureOptions.getNoDate()) {
				// SimpleDateFormat uses the JVM default time zone, not the zone of cal; only the
				// instant is taken from cal.
				SimpleDateFormat sdf = new SimpleDateFormat(visualSignatureOptions.getDateFormat());
				Chunk cDate = new Chunk("\n" + resource_bundle.getString("VisSig.Date") + ": " + sdf.format(cal.getTime()), font);
				pSignInformation.add(cDate);
			}
			return pSignInformation;
		} else {
			throw new RuntimeException("Unsupported SignatureOption -> " + pdfSignatureOptions.getClass().getName());
		}
	}

	/**
	 * Returns the image as it goes into the cell. In PDF/A mode a PNG or untyped image is redrawn
	 * onto an RGB canvas and re-encoded as JPEG, dropping any transparency. If the target area is
	 * wider in proportion than the image, the image is padded with white to that proportion. Read
	 * errors become the image-reading error code.
	 */
	private Image getImageForTable(PDFVisualSignatureOptions visualSignatureOptions, int rotation) throws ToolboxException
	{
		byte[] imageAsByte = visualSignatureOptions.getImage();
		try
		{
			if (visualSignatureOptions.getPDFASignatureAppearance()
					&& (visualSignatureOptions.getImageMIMEType() == null || "image/png"
					.equals(visualSignatureOptions.getImageMIMEType())))
			{
				// PDFA Image conversion
				ImageIcon imageIcon = new ImageIcon(imageAsByte);
				BufferedImage bufferedImage = new BufferedImage(imageIcon
						.getIconWidth(), imageIcon.getIconHeight(),
						BufferedImage.TYPE_INT_RGB);
				Graphics2D graphics = bufferedImage.createGraphics();
				graphics.drawImage(imageIcon.getImage(), 0, 0, null);
				graphics.dispose();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ImageIO.write(bufferedImage, "jpg", bos);
				imageAsByte = bos.toByteArray();
			}
			Image image = Image.getInstance(imageAsByte);

			double imageToTextRatio = visualSignatureOptions
					.getImgageToTextRatio();
			// Target area in points: the image's share of the box width by the full height, with
			// width and height swapped for a 90 or 270 degree rotation.
			double sigWidth, sigHeight;
			if (rotation % 180 == 0) {
				sigWidth = getTableWidth(visualSignatureOptions);
				sigHeight = getTableHeight(visualSignatureOptions);
			} else {
				sigHeight = getTableWidth(visualSignatureOptions);
				sigWidth = getTableHeight(visualSignatureOptions);
			}
			sigWidth *= imageToTextRatio;

			double sigRatio = sigWidth / sigHeight;
			float imgRatio = image.getWidth() / image.getHeight();
			// Example: box 198.4 x 99.2 with ratio 0.2 gives 39.7 x 99.2, ratio 0.4. A 100 x 50
			// image (ratio 2) is used as is; a 20 x 100 image (ratio 0.2) is padded.
			if (sigRatio > imgRatio)
			{
				LOGGER.debug("Scaling image");
				BufferedImage img = ImageIO.read(new ByteArrayInputStream(
						imageAsByte));
				// Canvas size in pixels is taken from the point values, truncated: 39 x 99 in the
				// example.
				BufferedImage newImg = new BufferedImage((int) sigWidth,
						(int) sigHeight,
						BufferedImage.TYPE_INT_RGB);

				// Integer arithmetic runs from left to right and keeps the aspect at the canvas
				// height: 20 * 99 / 100 = 19.
				int newWidth = img.getWidth() * (int) sigHeight / img.getHeight();
				java.awt.Image smallImg = img.getScaledInstance(newWidth,
						(int) sigHeight,
						java.awt.Image.SCALE_SMOOTH);
				Graphics2D graphics = newImg.createGraphics();
				graphics.setColor(Color.WHITE);
				graphics.fillRect(0, 0, (int) sigWidth, (int) sigHeight);
				// Centred horizontally at the top: (int)(39.7 - 19) / 2 = 10.
				graphics.drawImage(smallImg,
						(int) (sigWidth - smallImg.getWidth(null)) / 2,
						0, null);
				graphics.dispose();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ImageIO.write(newImg, "jpg", bos);
				imageAsByte = bos.toByteArray();
			}

			// Read again so the returned image reflects any conversion or padding done above.
			image = Image.getInstance(imageAsByte);
			return image;
		} catch (BadElementException e)
		{
			throw new ToolboxException(ResultCode.ERROR,
					MessageCode.PDF_ERROR_WHILE_READING_IMAGE_FOR_VIS_SIG);
		} catch (MalformedURLException e)
		{
			throw new ToolboxException(ResultCode.ERROR,
					MessageCode.PDF_ERROR_WHILE_READING_IMAGE_FOR_VIS_SIG);
		} catch (IOException e)
		{
			throw new ToolboxException(ResultCode.ERROR,
					MessageCode.PDF_ERROR_WHILE_READING_IMAGE_FOR_VIS_SIG);
		}

	}

	/**
	 * Top and Bottom are always one column; Left and Right become one column when there is no text
	 * or the image is empty. Only called when an image is set, so getImage is not null here.
	 */
	private boolean isOneColumnDesign(PDFVisualSignatureOptions visualSignatureOptions)
	{
		if (visualSignatureOptions.getSignatureLayout() == VisibleSignatureLayout.ImageBottom
				|| visualSignatureOptions.getSignatureLayout() == VisibleSignatureLayout.ImageTop)
		{
			return true;
		} else
		{
			if (visualSignatureOptions.getNoText())
			{
				return true;
			}
			if (visualSignatureOptions.getImage().length == 0)
			{
				return true;
			}
			return false;
		}
	}

	/**
	 * One column for Top and Bottom, and for Left or Right when there is no image or no text.
	 * Otherwise image and text share the width by the ratio, e.g. 0.2 gives 0.2 and 0.8, with the
	 * image column first for Left and last for Right. Other layouts fail with the width error
	 * code.
	 */
	private PdfPTable createPdfPTable(PDFVisualSignatureOptions visualSignatureOptions) throws ToolboxException
	{
		Double imageWidth = visualSignatureOptions.getImgageToTextRatio();
		Double textWidth = 1d - visualSignatureOptions.getImgageToTextRatio();
		float[] relativeWidths = null;
		switch (visualSignatureOptions.getSignatureLayout()) {
			case ImageBottom:
				relativeWidths = new float[] { 1 };
				break;
			case ImageTop:
				relativeWidths = new float[] { 1 };
				break;
			case ImageRight:
				if (visualSignatureOptions.getImage() == null)
				{
					relativeWidths = new float[] { 1 };
				} else if (visualSignatureOptions.getNoText())
				{
					relativeWidths = new float[] { 1 };
				} else
				{
					relativeWidths = new float[] { textWidth.floatValue(),
							imageWidth.floatValue() };
				}
				break;
			case ImageLeft:
				if (visualSignatureOptions.getImage() == null)
				{
					relativeWidths = new float[] { 1 };
				} else if (visualSignatureOptions.getNoText())
				{
					relativeWidths = new float[] { 1 };
				} else
				{
					relativeWidths = new float[] { imageWidth.floatValue(),
							textWidth.floatValue() };
				}
				break;
			default:
				throw new ToolboxException(ResultCode.ERROR,
						MessageCode.PDF_COULD_NOT_DETERMINATE_WIDTH_FOR_VIS_SIG);
		}

		return new PdfPTable(relativeWidths);
	}

	private Double getTableWidth(PDFVisualSignatureOptions visualSignatureOptions)
	{
		return (visualSignatureOptions.getSignatureWidth() * 72) / 2.54;
	}

	private Double getTableHeight(PDFVisualSignatureOptions visualSignatureOptions)
	{
		return (visualSignatureOptions.getSignatureHeight() * 72) / 2.54;
	}

	/**
	 * Sums the computed heights of all rows and fails with the not-enough-space code when they
	 * exceed the available height; a table with no rows sums to 0 and passes.
	 */
	private void checkHeight(float availableHeight, PdfPTable pdfPTable)
			throws ToolboxException
	{
		int size = pdfPTable.getRows().size();
		float tableHeight = 0;
		for (int i = 0; i < size; i++)
		{
			tableHeight += pdfPTable.getRowHeight(i);
		}
		if (tableHeight > availableHeight)
		{
			throw new ToolboxException(ResultCode.ERROR,
					MessageCode.PDF_NOT_ENOUGTH_SPACE_FOR_VIS_SIG);
		}
	}

	/**
	 * Builds the text font, writing Helvetica, 12 and black into the options when missing. Only
	 * the TIMES, HELVETICA and COURIER names are accepted, and in PDF/A mode any of them is
	 * replaced by the embedded Liberation Sans resource. Size must be even and from 6 to 36, e.g.
	 * 14 passes, 13 and 38 fail. Text colour is set only outside PDF/A mode.
	 */
	private Font getFont(PDFVisualSignatureOptions visualSignatureOptions) throws ToolboxException
	{
		LOGGER.debug("Start 'getFont()'");
		String font = null;
		int fontSize = 0;
		TextColor textcolor = null;
		Font currentFont = null;
		Boolean bPDFAMode = null;

		ParamValidator.isNull(visualSignatureOptions, this.getClass(), "getFont", "visualSignatureOptions", Level.SEVERE);
		if (ParamValidator.isNull(visualSignatureOptions
				.getFont(), this.getClass(), "getFont", "getFont()", Level.WARNING))
		{
			visualSignatureOptions.setFont(FontEnum.HELVETICA.name());
		}
		if (ParamValidator.isNull(visualSignatureOptions
				.getFontSize(), this.getClass(), "getFont","getFontSize()", Level.WARNING))
		{
			visualSignatureOptions.setFontSize(12);
		}
		if (ParamValidator.isNull(visualSignatureOptions
				.getTextColor(), this.getClass(), "getFont", "getTextColor()", Level.WARNING))
		{
			visualSignatureOptions.setTextColor(TextColor.Black);
		}

		font = visualSignatureOptions.getFont();
		fontSize = visualSignatureOptions.getFontSize();
		textcolor = visualSignatureOptions.getTextColor();
		bPDFAMode = visualSignatureOptions.getPDFASignatureAppearance();

		if (font.equals(FontEnum.TIMES.name())
				|| font.equals(FontEnum.HELVETICA.name())
				|| font.equals(FontEnum.COURIER.name()))
		{
			try
			{
				if (bPDFAMode)
				{
					// Loaded from this resource path; an IOException becomes the
					// could-not-create-font error carrying the font name.
					currentFont = new Font(BaseFont.createFont("pdf/LiberationSans-Regular.ttf",
							BaseFont.WINANSI, BaseFont.EMBEDDED));
				} else
				{
					if (font.equals(FontEnum.HELVETICA.name()))
					{
						currentFont = new Font(BaseFont.createFont(
								BaseFont.HELVETICA, BaseFont.WINANSI,
								BaseFont.EMBEDDED));
					}
					if (font.equals(FontEnum.TIMES.name()))
					{
						currentFont = new Font(BaseFont.createFont(
								BaseFont.TIMES_ROMAN, BaseFont.WINANSI,
								BaseFont.EMBEDDED));
					}
					if (font.equals(FontEnum.COURIER.name()))
					{
						currentFont = new Font(BaseFont.createFont(
								BaseFont.COURIER, BaseFont.WINANSI,
								BaseFont.EMBEDDED));
					}
				}
			} catch (IOException e)
			{
				LOGGER.debug(e.getLocalizedMessage(), e);
				throw new ToolboxException(ResultCode.ERROR,
						MessageCode.PDF_COULD_NOT_CREATE_USED_FONT)
						.addParams(font);
			} catch (DocumentException e)
			{
				LOGGER.debug(e.getLocalizedMessage(), e);
				throw new ToolboxException(ResultCode.ERROR,
						MessageCode.PDF_USED_FONT_INVALID).addParams(font);
			}

			if (fontSize >= 6 && fontSize <= 36 && fontSize % 2 == 0)
			{
				currentFont.setSize(fontSize);
			} else
			{
				throw new ToolboxException(ResultCode.ERROR,
						MessageCode.PDF_INVALID_VALUE_GETFONTSIZE);
			}
		} else
		{
			throw new ToolboxException(ResultCode.ERROR,
					MessageCode.PDF_INVALID_VALUE_GETFONT);
		}

		if (!bPDFAMode)
		{
			currentFont.setColor(getFontColor(textcolor));
		} else
		{
			LOGGER.info("Color not set in PDF/A mode");
		}
		LOGGER.debug("End 'getFont()'");
		return currentFont;
	}

	/**
	 * Maps the six TextColor values to AWT colours; any other value fails with the text colour
	 * error code.
	 */
	private Color getFontColor(TextColor textcolor) throws ToolboxException
	{
		switch (textcolor) {
		case Black:
			return Color.BLACK;
		case Blue:
			return Color.BLUE;
		case Gray:
			return Color.GRAY;
		case Green:
			return Color.GREEN;
		case Red:
			return Color.RED;
		case Yellow:
			return Color.YELLOW;
		default:
			throw new ToolboxException(ResultCode.ERROR, MessageCode.PDF_INVALID_TEXTCOLOR);
		}
	}

	/**
	 * Missing formatting counts as left; the three known values map to element alignments, and
	 * anything else fails with the formatting error code.
	 */
	private int getHorziontalAligment(TextFormatting t) throws ToolboxException
	{
		if (ParamValidator.isNull(t, this.getClass(), "getHorziontalAligment", "t", Level.WARNING))
		{
			t = TextFormatting.left;
		}
		switch (t) {
			case left:
				return Element.ALIGN_LEFT;
			case right:
				return Element.ALIGN_RIGHT;
			case center:
				return Element.ALIGN_CENTER;
			default:
				break;
		}
		throw new ToolboxException(ResultCode.ERROR, MessageCode.PDF_INVALID_TEXTFORMATTING);
	}
}
