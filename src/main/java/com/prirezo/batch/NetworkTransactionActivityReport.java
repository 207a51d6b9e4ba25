/*
 * Reads an XML network transaction activity feed through XMLSerialize and renders it as a
 * landscape PDF with iText. processNetworkTransactionActivity opens the PDF, checks the root
 * element, then walks its children: activity groups are parsed item by item and written to the PDF
 * at once, while the prologue and totals are only stored. After the input ends, the totals table
 * is written, a new page is started, and the prologue table is written last. A HeaderFooter page
 * event draws the title, production time and page number from values copied out of the Prologue,
 * and counts pages in the shared pageNumber field that main reports on stdout.
 */
package com.prirezo.batch;

import com.prirezo.common.DataFormat;
import com.prirezo.script.Money;
import com.prirezo.script.Option;
import com.prirezo.script.XMLSerialize;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPTableEvent;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Holds the state shared by the inner classes: fonts, colours, the XML reader, the PDF document
 * and the page counter; inner classes reach it through their report field.
 */
public class NetworkTransactionActivityReport {

	private final boolean			DEBUGMODE = false;

	/**
	 * Base fonts shared by the inner classes; methods that need a different colour build a new
	 * Font from one of these first, so the shared instance keeps its colour.
	 */
	private final Font			COURN8 = FontFactory.getFont(FontFactory.COURIER,			8,	Font.NORMAL);
	private final Font			COURB8 = FontFactory.getFont(FontFactory.COURIER,			8,	Font.BOLD);
	private final Font			HELVN8 = FontFactory.getFont(FontFactory.HELVETICA,			8,	Font.NORMAL);
	private final Font			HELVB8 = FontFactory.getFont(FontFactory.HELVETICA_BOLD,	8,	Font.BOLD);
	private final Font			HELVB12 = FontFactory.getFont(FontFactory.HELVETICA,		12,	Font.BOLD);
	private final Font			DINGN8 = FontFactory.getFont(FontFactory.ZAPFDINGBATS,		8,	Font.NORMAL);
	private final Font			DINGB8 = FontFactory.getFont(FontFactory.ZAPFDINGBATS,		8,	Font.BOLD);

	private final String			ARROW = String.valueOf((char)0x00dc);
	/**
	 * SLATE fills banner rows behind white text; LIGHTGREEN is the stripe colour
	 * AlternatingBackground paints under alternate rows.
	 */
	private final Color			SLATE = new Color (112, 146, 190);
	private final Color			LIGHTGREEN = new Color (208, 239, 208);
	
	private final int			FIXEDCOLUMNS = 132;		// The number of fixed (courier) characters per line.

	/**
	 * Incremented by HeaderFooter.onStartPage and drawn in the footer; getPageCount derives its
	 * result from it.
	 */
	private int				pageNumber = 0;
	private DataFormat			dataFormat = new DataFormat ();
	private XMLSerialize			xml = null;
	private com.lowagie.text.Document	document = null;
	private com.lowagie.text.pdf.PdfWriter	pdfWriter = null;
	private InputStream			inputStream = null;
	private OutputStream			outputStream = null;
	/**
	 * Page size in points: 792 by 612 is 11 by 8.5 inches, landscape letter.
	 */
	private int				pageWidth = 792;
	private int				pageHeight = 612;
	/**
	 * Built once from pageWidth and pageHeight during field initialisation, so changing those
	 * fields later does not resize the document.
	 */
	private com.lowagie.text.Rectangle	pagesize = new com.lowagie.text.Rectangle (pageWidth, pageHeight);
	/**
	 * Created in processNetworkTransactionActivity and filled as their XML elements arrive; both
	 * are written to the PDF only after the whole input has been read.
	 */
	Prologue				prologue = null;
	Totals					totals = null;

	/**
	 * Page event handler registered on the PdfWriter; iText calls onStartPage and onEndPage around
	 * each page, and the header strings are read from the fields at the moment a page ends.
	 */
	class HeaderFooter extends PdfPageEventHelper {

		NetworkTransactionActivityReport	report;
		Phrase				pageHeaderLeft = null;
		Phrase				pageHeaderRight = null;
		Phrase				pageHeaderSubtitle = null;

		// Supplied values for header labels

		String				institutionId;
		String				reportTitle;
		String				institutionName;
		String				targetDate;
		String				productionDate;
		String				productionTime;

		/**
		 * Constructor
		 */

		public HeaderFooter(NetworkTransactionActivityReport report)
		{
			super();
			this.report = report;
		}

		// Data setters

		public void setInstitutionId(String institutionId) { this.institutionId = institutionId; }
		public void setReportTitle(String reportTitle) { this.reportTitle = reportTitle; }
		public void setInstitutionName(String institutionName) { this.institutionName = institutionName; }
		public void setTargetDate(String targetDate) { this.targetDate = targetDate; }
		public void setProductionDate(String productionDate) { this.productionDate = productionDate; }
		public void setProductionTime(String productionTime) { this.productionTime = productionTime; }

		// Called when a document is opened.

		public void onOpenDocument(PdfWriter writer, Document document)
		{
		}

		/**
		 * Called when a page is started.
		 */

		public void onStartPage(PdfWriter writer, Document document)
		{
			// Counts pages as they start, so the footer drawn in onEndPage for the same page shows
			// that page's number, e.g. 1 on the first page.
			++report.pageNumber;	// increment the page number
		}

		/**
		 * Called when a page is ended.
		 */

		public void onEndPage(PdfWriter writer, Document document)
		{
			// Phrases are rebuilt at every page end, so setter calls made while the input is being
			// read affect every page that ends afterwards.
			pageHeaderLeft = new Phrase (reportTitle + " - " + institutionName, report.HELVB12);
			pageHeaderRight = new Phrase (productionTime, report.HELVB12);

			// The art box is the rectangle (36,36)-(756,576) set before document.open in
			// processNetworkTransactionActivity; header and footer text are positioned against its
			// edges.
			Rectangle box = writer.getBoxSize("art");
			// Title goes at the top-left corner and production time at the top-right, both on the
			// box's top edge at y 576.
			ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_LEFT, pageHeaderLeft, box.getLeft(), box.getTop(), 0);
			ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_RIGHT, pageHeaderRight, box.getRight(), box.getTop(), 0);
			// The page label is right-aligned 18 points below the box bottom, at y 36 - 18 = 18,
			// in the default font.
			ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_RIGHT, new Phrase (String.format("page %d", report.pageNumber)), box.getRight(), box.getBottom() - 18, 0);
		}
	}

	/**
	 * Table event that paints LIGHTGREEN rectangles behind every second body row after iText lays
	 * out a chunk of a table.
	 */
	public class AlternatingBackground implements PdfPTableEvent 
	{
		/**
		 * Add a Background (color) to some of the rows
		 * @see com.lowagie.text.pdf.PdfPTableEvent#tableLayout(com.lowagie.text.pdf.PdfPTable, float[][], float[], int, int, com.lowagie.text.pdf.PdfContentByte[])
		 */
			
		public void tableLayout(PdfPTable table, float[][] widths, float[] heights,
			int headerRows, int rowStart, PdfContentByte[] canvases) 
		{
			// iText passes one widths entry per row in the chunk being drawn, and a heights array
			// with one more entry than rows; footer rows are left out of the shading.
			final int	size = widths.length - table.getFooterRows();

			// None of the tables here set footer rows, so the start is headerRows + 1: with 2
			// header rows it shades rows 3, 5, 7 and leaves row 2, the first body row, plain.
			for (int rowNumber = table.getHeaderRows() - table.getFooterRows() + 1; rowNumber < size; rowNumber += 2) {
				int	end = widths[rowNumber].length - 1;
				// The rectangle runs from the row's first to last column edge horizontally and
				// from this row's top y (heights[r]) to the next row's y (heights[r+1])
				// vertically.
				Rectangle   rect = new Rectangle (widths[rowNumber][0], heights[rowNumber], widths[rowNumber][end], heights[rowNumber + 1]);
				rect.setBackgroundColor (LIGHTGREEN);
				rect.setBorder (Rectangle.NO_BORDER);			
				// Canvas 0 is the table's base canvas, drawn beneath cell backgrounds, lines and
				// text, so the stripe does not cover content.
				canvases[0].rectangle (rect);
			}
		}
	}

	/**
	 * Report-wide identification read from the prologue element; the field defaults are what the
	 * page header and prologue table show when the element, or one of its children, is absent.
	 */
	public class Prologue {

		NetworkTransactionActivityReport	report;
		String		institutionId = "0";
		String		institutionName = "(No CU Name Specified)";
		String		databaseName = "";
		String		productionDate = "";
		String		productionTime = "";
		String		reportTitle = "(No Report Title Specified)";
		Option		category = new Option ("T","Transaction activity");
		Option		issuerAcquirerOption = new Option ("I","Issuer");
		Option		cardBasedOption = new Option ("C","Card based");
		String		networkConnectionSerial = "";
		String		networkConnectionDescription = "";
		String		targetDate = "";

		/**
		 * Constructor
		 */

		public Prologue(NetworkTransactionActivityReport report)
		{
			this.report = report;
		}

		/**
		 * Reads the children of the current prologue element, one field per recognised name; a
		 * repeated child overwrites the earlier value and unknown children are skipped.
		 */
		public void get (XMLSerialize xml) throws XMLStreamException
		{
			for (;;) {
				if (xml.nextSubElement() == false) break;

				if (xml.nameEquals ("institutionId")) {
					institutionId = xml.getString ();
				} else
				if (xml.nameEquals ("institutionName")) {
					institutionName = xml.getString ();
				} else
				if (xml.nameEquals ("databaseName")) {
					databaseName = xml.getString ();
				} else
				if (xml.nameEquals ("productionDate")) {
					productionDate = xml.getString ();
				} else
				if (xml.nameEquals ("productionTime")) {
					productionTime = xml.getString ();
				} else
				if (xml.nameEquals ("reportTitle")) {
					reportTitle = xml.getString ();
				} else
				if (xml.nameEquals ("category")) {
					category = xml.getOption ();
				} else
				if (xml.nameEquals ("issuerAcquirerOption")) {
					issuerAcquirerOption = xml.getOption ();
				} else
				if (xml.nameEquals ("cardBasedOption")) {
					cardBasedOption = xml.getOption ();
				} else
				if (xml.nameEquals ("networkConnectionSerial")) {
					networkConnectionSerial = xml.getString ();
				} else
				if (xml.nameEquals ("networkConnectionDescription")) {
					networkConnectionDescription = xml.getString ();
				} else
				if (xml.nameEquals ("targetDate")) {
					targetDate = xml.getString ();
				} else {
					report.testSkipElement (xml);		// skip unrecognized and ill-placed elements
				}
			}
		}

		/**
		 * Format the Prologue.
		 */

		public void put (com.lowagie.text.Document document) throws DocumentException
		{
			// Copy the shared font before recolouring it white so report.HELVB8 stays unchanged
			// for other tables.
			final Font		HELVB8_WHITE = new Font (report.HELVB8);
			HELVB8_WHITE.setColor (Color.WHITE);

			final int COLUMNS = 132;
			// Two columns in the ratio 30:102 of the 132-character grid used elsewhere: labels get
			// about 23% of the width, values the rest.
			PdfPTable table = new PdfPTable (new float[]  {
				(float)30/COLUMNS, 102/(float)COLUMNS});

			table.setWidthPercentage(100);
			table.getDefaultCell().setBorder (0);
			// The first two rows span both columns: a blank spacer row and the "Batch Answers"
			// banner.
			table.getDefaultCell().setColspan (2);  
			table.getDefaultCell().setRowspan (1);
			table.getDefaultCell().setHorizontalAlignment (Element.ALIGN_LEFT);

			// The background switches to SLATE only after the spacer row is added, so the spacer
			// has no fill and its white text does not show.
			table.addCell (new Phrase (" ", HELVB8_WHITE));
			table.getDefaultCell().setBackgroundColor (report.SLATE);
			table.addCell (new Phrase ("Batch Answers", HELVB8_WHITE));

			// Both rows repeat at the top of any page the table continues onto.
			table.setHeaderRows (2);

			// Body

			final Font HELVN8 = new Font (report.HELVN8);

			// Clear the fill and drop to one column so the body becomes label/value pairs, two
			// cells per row.
			table.getDefaultCell().setBackgroundColor (null);
			table.getDefaultCell().setColspan (1);

			table.addCell (new Phrase ("Institution ID", HELVN8));
			table.addCell (new Phrase (institutionId, HELVN8));

			table.addCell (new Phrase ("Institution Name", HELVN8));
			table.addCell (new Phrase (institutionName, HELVN8));

			table.addCell (new Phrase ("Database Name", HELVN8));
			table.addCell (new Phrase (databaseName, HELVN8));

			table.addCell (new Phrase ("Production Date", HELVN8));
			table.addCell (new Phrase (productionDate, HELVN8));

			table.addCell (new Phrase ("Production Time", HELVN8));
			table.addCell (new Phrase (productionTime, HELVN8));

			table.addCell (new Phrase ("Report Title", HELVN8));
			table.addCell (new Phrase (reportTitle, HELVN8));

			table.addCell (new Phrase ("Category", HELVN8));
			table.addCell (new Phrase (category.getDescription(), HELVN8));

			table.addCell (new Phrase ("Issuer Acquirer Option", HELVN8));
			table.addCell (new Phrase (issuerAcquirerOption.getDescription(), HELVN8));

			table.addCell (new Phrase ("Card Based Option", HELVN8));
			table.addCell (new Phrase (cardBasedOption.getDescription(), HELVN8));

			table.addCell (new Phrase ("Network Connection Serial", HELVN8));
			table.addCell (new Phrase (networkConnectionSerial, HELVN8));

			table.addCell (new Phrase ("Network Connection Description", HELVN8));
			table.addCell (new Phrase (networkConnectionDescription, HELVN8));

			table.addCell (new Phrase ("Target Date", HELVN8));
			// Only the target date is passed through DataFormat; the other values in this table
			// are printed as read.
			table.addCell (new Phrase (report.dataFormat.convertDateToDisplay (targetDate), HELVN8));

			table.setTableEvent (new AlternatingBackground());

			document.add (table);
		}
	}

	/**
	 * Parses one activityGroup element and writes its items to the document as they are read,
	 * handing the table to the document in pieces instead of storing the items.
	 */
	public class ActivityGroup {

		NetworkTransactionActivityReport report = null;
		/**
		 * Label printed in the group's banner; it has to arrive before the first item, because the
		 * banner is built when the first item creates the table.
		 */
		String		description = "Unknown Activity Group";

		/**
		 * Constructor
		 */

		public ActivityGroup(NetworkTransactionActivityReport report)
		{
			this.report = report;
		}

		/**
		 * Loops over the group's children: description updates the label, item adds one row,
		 * anything else is skipped. A group with no items creates no table and adds nothing, not
		 * even a page break.
		 */
		public void get (XMLSerialize xml, com.lowagie.text.Document document) throws XMLStreamException, DocumentException
		{
			PdfPTable		table = null;
			int			rowsPresented = 0;		// Count every 20 rows to force a Table break in the document

			for (;;) {
				if (xml.nextSubElement() == false) break;
				if (xml.nameEquals ("description")) {
					description = xml.getString ();
				} else
				if (xml.nameEquals ("item")) {
					if (table == null) {		// The output table has NOT been initialized yet.
						table = new PdfPTable (1);
						// An incomplete table can be added to the document more than once; each
						// add writes the rows gathered so far and iText drops them from the table.
						table.setComplete (false);
						table.setWidthPercentage (100);
						table.getDefaultCell().setBorder (0);
						table.getDefaultCell().setRowspan (1);
						// Adds the two banner rows and marks them as repeating headers before any
						// item row exists.
						putHeader (table);
						table.setTableEvent (new AlternatingBackground());
					}
					// Each item gets a fresh Item, so no field value carries over from the
					// previous item.
					Item item = new Item (report);
					item.get (xml);
					item.put (document, table);

					// If the main table had a chance to get too large for the document to handle,
					// do a partial add to the document and keep going.

					++rowsPresented;
					// Every 20th item flushes the table, e.g. after items 20, 40 and 60; leftover
					// rows such as items 61 to 65 wait for the final add below.
					if ((rowsPresented % 20) == 0) {
						document.add (table);
					}
				} else {
					report.testSkipElement (xml);		// skip unrecognized and ill-placed elements
				}
			}

			// If something was presented, close out the table and start a new page.

			if (table != null) {
				// Marking the table complete lets the final add write the last rows as the end of
				// the table.
				table.setComplete (true);
				document.add (table);		// flush out remaining rows
				// Starts a new page so the next group, or the totals, begin on a fresh page.
				document.newPage ();
			}
		}

		/**
		 * Put out the header for the Activity Group
		 */

		public void putHeader (PdfPTable table) throws DocumentException
		{
			Font HELVB8_WHITE = new Font (report.HELVB8);
			HELVB8_WHITE.setColor (Color.WHITE);

			table.getDefaultCell().setHorizontalAlignment (Element.ALIGN_LEFT);
			// Spacer row in white text with no fill, then the banner row on SLATE carrying the
			// description; the table has one column, so both span the full width.
			table.addCell (new Phrase (" ", HELVB8_WHITE));
			table.getDefaultCell().setBackgroundColor (report.SLATE);
			table.addCell (new Phrase (description, HELVB8_WHITE));

			// Turn on headers on second page as well.

			table.setHeaderRows (2);
			// Clear the fill so item rows added later carry no background apart from the stripes.
			table.getDefaultCell().setBackgroundColor (null);
		}

		// Entries representing an 'item' in the activity group

		private class Item {

			/**
			 * One transaction read from an item element and printed as a block of four or five
			 * lines inside one row of the group table.
			 */
			NetworkTransactionActivityReport	report;

			/**
			 * Defaults used when the item omits a child: Option fields start as placeholder
			 * code/description pairs and strings start empty, which selects the empty-value
			 * branches in put.
			 */
			Option messageClass = new Option ("O","Other");
			Option transactionSource = new Option ("-","None");
			Option transactionType = new Option ("-","None");
			Option media = new Option ("-","None");
			String postingAmount = "";
			String postingDate = "";
			String postingSettlementDate = "";
			Option postingResponse = new Option ("-","None");
			String postingExceptionDescription = "";
			String transactionSerial = "";
			String cardNumber = "";
			String cardSequenceNumber = "";
			String tracer = "";
			String transmissionTime = "";
			String localTransactionDate = "";
			String localTransactionTimeText = "";
			String merchantType = "";
			String merchantName = "";
			String cardAcceptorAddress = "";
			String cardAcceptorCity = "";
			String cardAcceptorState = "";
			String cardAcceptorPostalCode = "";
			String cardAcceptorCountryCode = "";
			String retrievalReferenceNumber = "";
			String authorizationIdResponse = "";
			String preauthorizationKey = "";
			String terminalId = "";
			String acquirerInstitutionId = "";
			String acquirerNetworkId = "";
			String targetCategory = "";
			String accountId1 = "";
			String recipientCategory = "";
			String accountId2 = "";
			String accountQualifier1 = "";
			String accountQualifier2 = "";
			String exceptionText = "";

			public Item(NetworkTransactionActivityReport report)
			{
				this.report = report;
			}

			/**
			 * Same pattern as Prologue.get: recognised children set one field each, later
			 * duplicates win, and others are skipped.
			 */
			public void get(XMLSerialize xml) throws XMLStreamException
			{
				for (;;) {
					if (xml.nextSubElement() == false) break;

					if (xml.nameEquals ("messageClass")) {
						messageClass = xml.getOption ();
					} else
					if (xml.nameEquals ("transactionSource")) {
						transactionSource = xml.getOption ();
					} else
					if (xml.nameEquals ("transactionType")) {
						transactionType = xml.getOption ();
					} else
					if (xml.nameEquals ("media")) {
						media = xml.getOption ();
					} else
					if (xml.nameEquals ("postingAmount")) {
						postingAmount = xml.getString ();
					} else
					if (xml.nameEquals ("postingDate")) {
						postingDate = xml.getString ();
					} else
					if (xml.nameEquals ("postingSettlementDate")) {
						postingSettlementDate = xml.getString ();
					} else
					if (xml.nameEquals ("cardNumber")) {
						cardNumber = xml.getString ();
					} else
					if (xml.nameEquals ("cardSequenceNumber")) {
						cardSequenceNumber = xml.getString ();
					} else
					if (xml.nameEquals ("tracer")) {
						tracer = xml.getString ();
					} else
					if (xml.nameEquals ("transmissionTime")) {
						transmissionTime = xml.getString ();
					} else
					if (xml.nameEquals ("localTransactionDate")) {
						localTransactionDate = xml.getString ();
					} else
					if (xml.nameEquals ("localTransactionTimeText")) {
						localTransactionTimeText = xml.getString ();
					} else
					if (xml.nameEquals ("merchantType")) {
						merchantType = xml.getString ();
					} else
					if (xml.nameEquals ("merchantName")) {
						merchantName = xml.getString ();
					} else
					if (xml.nameEquals ("cardAcceptorAddress")) {
						cardAcceptorAddress = xml.getString ();
					} else
					if (xml.nameEquals ("cardAcceptorCity")) {
						cardAcceptorCity = xml.getString ();
					} else
					if (xml.nameEquals ("cardAcceptorState")) {
						cardAcceptorState = xml.getString ();
					} else
					if (xml.nameEquals ("cardAcceptorPostalCode")) {
						cardAcceptorPostalCode = xml.getString ();
					} else
					if (xml.nameEquals ("cardAcceptorCountryCode")) {
						cardAcceptorCountryCode = xml.getString ();
					} else
					if (xml.nameEquals ("retrievalReferenceNumber")) {
						retrievalReferenceNumber = xml.getString ();
					} else
					if (xml.nameEquals ("authorizationIdResponse")) {
						authorizationIdResponse = xml.getString ();
					} else
					if (xml.nameEquals ("preauthorizationKey")) {
						preauthorizationKey = xml.getString ();
					} else
					if (xml.nameEquals ("terminalId")) {
						terminalId = xml.getString ();
					} else
					if (xml.nameEquals ("acquirerInstitutionId")) {
						acquirerInstitutionId = xml.getString ();
					} else
					if (xml.nameEquals ("acquirerNetworkId")) {
						acquirerNetworkId = xml.getString ();
					} else
					if (xml.nameEquals ("targetCategory")) {
						targetCategory = xml.getString ();
					} else
					if (xml.nameEquals ("accountId1")) {
						accountId1 = xml.getString ();
					} else
					if (xml.nameEquals ("recipientCategory")) {
						recipientCategory = xml.getString ();
					} else
					if (xml.nameEquals ("accountId2")) {
						accountId2 = xml.getString ();
					} else
					if (xml.nameEquals ("accountQualifier1")) {
						accountQualifier1 = xml.getString ();
					} else
					if (xml.nameEquals ("accountQualifier2")) {
						accountQualifier2 = xml.getString ();
					} else
					if (xml.nameEquals ("exceptionText")) {
						exceptionText = xml.getString ();
					} else {
						report.testSkipElement (xml);		// skip unrecognized and ill-placed elements
					}
				}
			}

			/**
			 * Builds a one-column topTable whose rows are nested tables, one per printed line, and
			 * finally adds it to the group table.
			 */
			public void put (com.lowagie.text.Document document, PdfPTable table) throws DocumentException
			{
				// Allocate a single-column table to receive all of the sub-tables and make the same 100%
				// width as the main table.

				PdfPTable topTable = new PdfPTable (1);
				topTable.setWidthPercentage (100);

				Font COURN8 = new Font (report.COURN8);
				Font COURB8 = new Font (report.COURB8);

				// TIP: The key to getting this proper looking was to convert the column widths to
				// a percentage of the number of fixed columns available. This turned out to be
				// 132.

				final int COLUMNS = 132;
				PdfPTable innerTable;

				// Thirteen relative widths summing to 132 (22+6+20+2+10+24+1+8+13+1+13+10+2), one
				// unit per fixed character; the four line tables use the same widths so their
				// columns line up.
				innerTable = new PdfPTable (new float[]{
					(float)22/COLUMNS, 6/(float)COLUMNS, 20/(float)COLUMNS, 2/(float)COLUMNS,
					10/(float)COLUMNS, 24/(float)COLUMNS, 1/(float)COLUMNS, 8/(float)COLUMNS,
					13/(float)COLUMNS, 1/(float)COLUMNS, 13/(float)COLUMNS, 10/(float)COLUMNS, 2/(float)COLUMNS});

				innerTable.setWidthPercentage (100);
				innerTable.getDefaultCell().setBorder (0);
				innerTable.getDefaultCell().setColspan (1);
				innerTable.getDefaultCell().setHorizontalAlignment (Element.ALIGN_LEFT);

				// Card number with the sequence appended after a hyphen when present, e.g. "1234"
				// and "01" give "1234-01".
				String string = cardNumber;
				if (cardSequenceNumber.isEmpty() == false) {
					string = string.concat ("-" + cardSequenceNumber);
				}
				innerTable.addCell (new Phrase (string, COURN8));
				// The second column shows the codes, not the descriptions, of source and type,
				// separated by a space.
				innerTable.addCell (new Phrase (transactionSource.getCode() + " " + transactionType.getCode(), COURN8));
				innerTable.getDefaultCell().setHorizontalAlignment (Element.ALIGN_RIGHT);
				string = "";
				// The amount is wrapped in parentheses when messageClass equals "A" under Option's
				// equals; otherwise a trailing space takes the place of ")" so right-aligned
				// digits line up in the Courier column.
				if (messageClass.equals("A")) {
					string = "(";
				}
				string = string.concat (report.dataFormat.convertMoneyToDisplay (postingAmount));
				if (messageClass.equals("A")) {
					string = string.concat (")");
				} else {
					string = string.concat (" ");
				}
				innerTable.addCell (new Phrase (string, COURN8));
				innerTable.getDefaultCell().setHorizontalAlignment (Element.ALIGN_LEFT);
				// The fourth column holds an asterisk when exceptionText is non-empty, flagging
				// the exception line printed below.
				if (exceptionText.equals ("") == true) {
					innerTable.addCell (new Phrase ("", COURN8));
				} else {
					innerTable.addCell (new Phrase ("*", COURN8));
				}
				innerTable.addCell (new Phrase ("Trans:", COURN8));
				innerTable.getDefaultCell().setHorizontalAlignment (Element.ALIGN_RIGHT);
				innerTable.addCell (new Phrase (transmissionTime, COURN8));
				innerTable.getDefaultCell().setHorizontalAlignment (Element.ALIGN_LEFT);
				innerTable.addCell (new Phrase ("", COURN8));
				innerTable.addCell (new Phrase ("Tracer:", COURN8));
				innerTable.getDefaultCell().setHorizontalAlignment (Element.ALIGN_RIGHT);
				innerTable.addCell (new Phrase (tracer, COURN8));
				innerTable.getDefaultCell().setHorizontalAlignment (Element.ALIGN_LEFT);
				innerTable.addCell (new Phrase ("", COURN8));
				innerTable.addCell (new Phrase ("Auth ID Resp:", COURN8));
				innerTable.getDefaultCell().setHorizontalAlignment (Element.ALIGN_RIGHT);
				innerTable.addCell (new Phrase (authorizationIdResponse, COURN8));
				innerTable.getDefaultCell().setHorizontalAlignment (Element.ALIGN_LEFT);
				innerTable.addCell (new Phrase ("", COURN8));

				// Each line table goes into a borderless cell of topTable; the first printed row
				// has exactly 13 cells, filling one row of the grid.
				PdfPCell cell = new PdfPCell (innerTable);
				cell.setBorder (0);
				topTable.addCell (cell);

				innerTable = new PdfPTable (new float[]{
					(float)22/COLUMNS, 6/(float)COLUMNS, 20/(float)COLUMNS, 2/(float)COLUMNS,
					10/(float)COLUMNS, 24/(float)COLUMNS, 1/(float)COLUMNS, 8/(float)COLUMNS,
					13/(float)COLUMNS, 1/(float)COLUMNS, 13/(float)COLUMNS, 10/(float)COLUMNS, 2/(float)COLUMNS});

				innerTable.setWidthPercentage (100);
				innerTable.getDefaultCell().setBorder (0);
				// The account ID spans the first four grid columns (22+6+20+2 = 50 characters)
				// after a leading space; later cells return to one column.
				innerTable.getDefaultCell().setColspan (4);
				innerTable.getDefaultCell().setHorizontalAlignment (Element.ALIGN_LEFT);
				innerTable.addCell (new Phrase (" " + accountId1, COURN8));
				innerTable.getDefaultCell().setColspan (1);

				innerTable.addCell (new Phrase ("Local:", COURN8));
				innerTable.getDefaultCell().setHorizontalAlignment (Element.ALIGN_RIGHT);
				// A six-character time is split into pairs after the converted date, e.g. "143005"
				// becomes "14:30:05"; any other length prints "--:--:--" instead.
				if (localTransactionTimeText.length() == 6) {
					innerTable.addCell (new Phrase (report.dataFormat.convertDateToDisplay (localTransactionDate) + " " +
								localTransactionTimeText.substring(0,2) + ":" +
								localTransactionTimeText.substring(2,4) + ":" +
								localTransactionTimeText.substring(4,6), COURN8));
				} else {
					innerTable.addCell (new Phrase (report.dataFormat.convertDateToDisplay (localTransactionDate) + " --:--:--", COURN8));
				}

				innerTable.getDefaultCell().setHorizontalAlignment (Element.ALIGN_LEFT);
				innerTable.addCell (new Phrase ("", COURN8));
				innerTable.addCell (new Phrase ("Ref#:", COURN8));
				innerTable.getDefaultCell().setHorizontalAlignment (Element.ALIGN_RIGHT);
				innerTable.addCell (new Phrase (retrievalReferenceNumber, COURN8));
				innerTable.getDefaultCell().setHorizontalAlignment (Element.ALIGN_LEFT);
				innerTable.addCell (new Phrase ("", COURN8));
				innerTable.addCell (new Phrase ("Term ID:", COURN8));
				innerTable.addCell (new Phrase (terminalId, COURN8));
				innerTable.addCell (new Phrase ("", COURN8));

				cell = new PdfPCell (innerTable);
				cell.setBorder (0);
				topTable.addCell (cell);

				innerTable = new PdfPTable (new float[]{
					(float)22/COLUMNS, 6/(float)COLUMNS, 20/(float)COLUMNS, 2/(float)COLUMNS,
					10/(float)COLUMNS, 24/(float)COLUMNS, 1/(float)COLUMNS, 8/(float)COLUMNS,
					13/(float)COLUMNS, 1/(float)COLUMNS, 13/(float)COLUMNS, 10/(float)COLUMNS, 2/(float)COLUMNS});

				innerTable.setWidthPercentage (100);
				innerTable.getDefaultCell().setBorder (0);
				innerTable.getDefaultCell().setColspan (4);
				innerTable.getDefaultCell().setHorizontalAlignment (Element.ALIGN_LEFT);
				// The same layout as the previous line, with the second account ID in the
				// four-column span.
				innerTable.addCell (new Phrase (" " + accountId2, COURN8));
				innerTable.getDefaultCell().setColspan (1);
				innerTable.addCell (new Phrase ("Acq Inst:", COURN8));
				innerTable.getDefaultCell().setHorizontalAlignment (Element.ALIGN_RIGHT);
				innerTable.addCell (new Phrase (acquirerInstitutionId, COURN8));
				innerTable.getDefaultCell().setHorizontalAlignment (Element.ALIGN_LEFT);
				innerTable.addCell (new Phrase ("", COURN8));
				innerTable.addCell (new Phrase ("Acq Net:", COURN8));
				innerTable.getDefaultCell().setHorizontalAlignment (Element.ALIGN_RIGHT);
				innerTable.addCell (new Phrase (acquirerNetworkId, COURN8));
				innerTable.getDefaultCell().setHorizontalAlignment (Element.ALIGN_LEFT);
				innerTable.addCell (new Phrase ("", COURN8));
				innerTable.addCell (new Phrase ("Qualifiers:", COURN8));
				innerTable.getDefaultCell().setHorizontalAlignment (Element.ALIGN_RIGHT);
				string = "";
				// Qualifiers print as "first/second" when either is present, e.g. "S" and "" give
				// "S/"; with both empty the cell stays blank.
				if (accountQualifier1.isEmpty() == false || accountQualifier2.isEmpty() == false) {
					string = accountQualifier1 + "/" + accountQualifier2;
				}
				innerTable.addCell (new Phrase (string, COURN8));
				innerTable.addCell (new Phrase ("", COURN8));

				cell = new PdfPCell (innerTable);
				cell.setBorder (0);
				topTable.addCell (cell);

				innerTable = new PdfPTable (new float[]{
					(float)22/COLUMNS, 6/(float)COLUMNS, 20/(float)COLUMNS, 2/(float)COLUMNS,
					10/(float)COLUMNS, 24/(float)COLUMNS, 1/(float)COLUMNS, 8/(float)COLUMNS,
					13/(float)COLUMNS, 1/(float)COLUMNS, 13/(float)COLUMNS, 10/(float)COLUMNS, 2/(float)COLUMNS});

				innerTable.setWidthPercentage (100);
				innerTable.getDefaultCell().setBorder (0);
				innerTable.getDefaultCell().setColspan (4);
				innerTable.getDefaultCell().setHorizontalAlignment (Element.ALIGN_LEFT);
				// A blank four-column span lines the merchant text up with the "Trans:" column;
				// the text then spans the other 9 columns, 4 + 9 = 13.
				innerTable.addCell (new Phrase ("", COURN8));
				innerTable.getDefaultCell().setColspan (9);
				// With type "5411" and name "SHOP" the line starts "Mrch:  (5411) SHOP", then
				// address, city, state and country code follow, separated by single spaces even
				// when some are empty.
				StringBuilder builder = new StringBuilder ("Mrch: ");
				if (merchantType.isEmpty() == false) {
					builder.append (" (");
					builder.append (merchantType);
					builder.append (") ");
				}
				builder.append (merchantName);
				builder.append (" ");
				builder.append (cardAcceptorAddress);
				builder.append (" ");
				builder.append (cardAcceptorCity);
				builder.append (" ");
				builder.append (cardAcceptorState);
				builder.append (" ");
				builder.append (cardAcceptorCountryCode);

				innerTable.addCell (new Phrase (builder.toString(), COURN8));

				cell = new PdfPCell (innerTable);
				cell.setBorder (0);
				topTable.addCell (cell);

				// A fifth, full-width line carries the exception text when there is any.
				if (exceptionText.isEmpty() == false) {
					innerTable = new PdfPTable (1);
					innerTable.setWidthPercentage (100);
					innerTable.getDefaultCell().setBorder (0);
					innerTable.getDefaultCell().setColspan (1);
					innerTable.getDefaultCell().setHorizontalAlignment (Element.ALIGN_LEFT);
					innerTable.addCell (new Phrase (exceptionText, COURN8));

					cell = new PdfPCell (innerTable);
					cell.setBorder (0);
					topTable.addCell (cell);
				}

				cell = new PdfPCell (topTable);
				cell.setBorder (0);
				// Adding the whole block as one borderless cell makes the transaction a single row
				// of the group table, so the stripes alternate per transaction.
				table.addCell (cell);
			}
		}

		// End of Item class
	}

	//==============================================================================================
	// TTTTTTT  OO     OO  TTTTTTT  AAAAA   LL           SS
	//    T    O O   O O     T    A     A  LL          S
	//    T    O  O O  O     T    AAAAAAA  LL       SS
	//    T    O   O   O     T    A     A  LL          S
	//    T    OO     OO     T    A     A  LLLLLLL  SSS
	//==============================================================================================

	public class Totals {

		/**
		 * Nine Entry objects filled from the totals element and written as one table; several
		 * totals elements, or repeated fields, overwrite values in the same entries.
		 */
		NetworkTransactionActivityReport report = null;
		Entry	postingDate = null;
		Entry	settlementDate = null;
		Entry	suspense = null;
		Entry	previousSuspense = null;
		Entry	available = null;
		Entry	previousAvailable = null;
		Entry	unworkedPostingExceptions = null;
		Entry	unworkedPriorPostingExceptions = null;
		Entry	workedPriorPostingExceptions = null;

		/**
		 * Constructor
		 */

		public Totals(NetworkTransactionActivityReport report)
		{
			this.report = report;

			// Display labels differ from the XML keys that select them in get, e.g. key
			// "previousSuspense" selects the row labelled "Prior Suspense".
			postingDate = new Entry (report, "Posting Date");
			settlementDate = new Entry (report, "Settlement Date");
			suspense = new Entry (report, "Suspense");
			previousSuspense = new Entry (report, "Prior Suspense");
			available = new Entry (report, "Available");
			previousAvailable = new Entry (report, "Prior Available");
			unworkedPostingExceptions = new Entry (report, "Unworked Posting Exceptions");
			unworkedPriorPostingExceptions = new Entry (report, "Unworked Prior Posting Exceptions");
			workedPriorPostingExceptions = new Entry (report, "Worked Prior Posting Exceptions");
		}

		/**
		 * Children form a flat sequence: a description names an entry, and the fields after it
		 * fill that entry until the next description.
		 */
		public void get(XMLSerialize xml) throws XMLStreamException
		{
			// Stays null until a known description arrives, so fields before it are skipped; an
			// unrecognised description leaves the earlier selection in place.
			Entry entry = null;
			for (;;) {
				if (xml.nextSubElement() == false) break;

				if (xml.nameEquals ("description")) {
					String description = xml.getString ();
					if (description.equals ("postingDate") == true) {
						entry = postingDate;
					} else
					if (description.equals ("settlementDate") == true) {
						entry = settlementDate;
					} else
					if (description.equals ("suspense") == true) {
						entry = suspense;
					} else
					if (description.equals ("previousSuspense") == true) {
						entry = previousSuspense;
					} else
					if (description.equals ("available") == true) {
						entry = available;
					} else
					if (description.equals ("previousAvailable") == true) {
						entry = previousAvailable;
					} else
					if (description.equals ("unworkedPostingExceptions") == true) {
						entry = unworkedPostingExceptions;
					} else
					if (description.equals ("unworkedPriorPostingExceptions") == true) {
						entry = unworkedPriorPostingExceptions;
					} else
					if (description.equals ("workedPriorPostingExceptions") == true) {
						entry = workedPriorPostingExceptions;
					}
				} else {
					// Entry.get consumes just the current child element; this loop supplies the
					// next one.
					if (entry != null) {
						entry.get (xml);
					} else {
						report.testSkipElement (xml);		// skip unrecognized and ill-placed elements
					}
				}
			}
		}

		/**
		 * Format the Totals.
		 */

		public void put (com.lowagie.text.Document document) throws DocumentException
		{
			final int COLUMNS = 132;
			// Six relative widths (40, 20, 20, 20, 20, 5) for Category, Debits, Credits, Memo, Net
			// and the net category or fee flag; they sum to 125 and are scaled to the full width.
			PdfPTable table = new PdfPTable (new float[]  {
				(float)40/COLUMNS, 20/(float)COLUMNS, 20/(float)COLUMNS,
				20/(float)COLUMNS, 20/(float)COLUMNS, 5/(float)COLUMNS});

			table.setWidthPercentage (100);
			table.getDefaultCell().setBorder (0);
			table.getDefaultCell().setRowspan (1);
			putHeader (table);

			// Print order is set here, not by input order. Arguments are prefixBlank,
			// presentExclusive and bold: the first six rows are bold, six rows hide when zero, and
			// just the first exception row gets a blank spacer row above it.
			previousAvailable.put (table, false, true, true);
			previousSuspense.put (table, false, true, true);
			postingDate.put (table, false, false, true);
			settlementDate.put (table, false, false, true);
			suspense.put (table, false, false, true);
			available.put (table, false, true, true);
			unworkedPostingExceptions.put (table, true, true, false);
			unworkedPriorPostingExceptions.put (table, false, true, false);
			workedPriorPostingExceptions.put (table, false, true, false);

			table.setTableEvent (new AlternatingBackground());
			document.add (table);
		}

		/**
		 * Format the table header.
		 */

		public void putHeader (PdfPTable table) throws DocumentException
		{
			// Copy of the shared bold Courier, so recolouring it below leaves report.COURB8
			// unchanged.
			final Font COURB8 = new Font (report.COURB8);
			// The spacer and "Totals" banner rows span all six columns; the banner sits on SLATE.
			table.getDefaultCell().setColspan (6);
			table.addCell (new Phrase (" ", COURB8));
			table.getDefaultCell().setBackgroundColor (report.SLATE);
			table.addCell (new Phrase ("Totals", COURB8));
			// The copied font turns white here, and the column headings that follow are written
			// with it on the SLATE fill.
			COURB8.setColor (Color.WHITE);
			table.getDefaultCell().setColspan (1);
			table.getDefaultCell().setHorizontalAlignment (Element.ALIGN_LEFT);
			table.addCell (new Phrase ("Category", COURB8));
			table.getDefaultCell().setHorizontalAlignment (Element.ALIGN_RIGHT);
			table.addCell (new Phrase ("Debits", COURB8));
			table.addCell (new Phrase ("Credits", COURB8));
			table.addCell (new Phrase ("Memo", COURB8));
			table.addCell (new Phrase ("Net", COURB8));
			table.addCell (new Phrase ("", COURB8));
			table.getDefaultCell().setBackgroundColor (null);
		}

		// Entries representing an 'entry' in the body of the report.

		private class Entry {

			/**
			 * Amounts are kept as the text read from XML; the "0.00" defaults let put treat a
			 * missing field as zero.
			 */
			NetworkTransactionActivityReport report = null;
			String		description = "";
			String		debitAmountText = "0.00";
			String		creditAmountText = "0.00";
			String		netAmountText = "0.00";
			String		netCategory = "";
			String		memoAmountText = "0.00";
			String		isaFeesText = "0.00";
			String		ccaFeesText = "0.00";
			String		cbFeesText = "0.00";

			// Entry

			Entry(NetworkTransactionActivityReport report, String description)
			{
				this.report = report;
				this.description = description;
			}

			// XML fill

			public void get(XMLSerialize xml) throws XMLStreamException
			{
				// Handles one element, the one the caller is positioned on; unknown names are
				// skipped.
				if (xml.nameEquals("debits")) {
					debitAmountText = xml.getString();
				} else
				if (xml.nameEquals("credits")) {
					creditAmountText = xml.getString();
				} else
				if (xml.nameEquals("net")) {
					netAmountText = xml.getString();
				} else
				if (xml.nameEquals("netCategory")) {
					netCategory = xml.getString();
				} else
				if (xml.nameEquals("memo")) {
					memoAmountText = xml.getString();
				} else
				if (xml.nameEquals("isaFees")) {
					isaFeesText = xml.getString();
				} else
				if (xml.nameEquals("ccaFees")) {
					ccaFeesText = xml.getString();
				} else
				if (xml.nameEquals("cbFees")) {
					cbFeesText = xml.getString();
				} else {
					report.testSkipElement (xml);
				}
			}

			// Put an Entry into the table

			public void put (PdfPTable table, boolean prefixBlank, boolean presentExclusive, boolean bold) throws DocumentException
			{
				Font COURN8 = new Font (report.COURN8);
				Font COURB8 = new Font (report.COURB8);

				// Six blank cells make one empty row, since the table has six columns.
				if (prefixBlank == true) {
					for (int i = 0; i < 6; ++i) {
						table.addCell (new Phrase (" ", COURN8));
					}
				}

				Font font;
				// With presentExclusive false the row is written regardless. Otherwise it is
				// hidden when debits, credits, net and the three fee texts all read exactly
				// "0.00"; memo is not checked, and text such as "0" counts as non-zero.
				if (!presentExclusive ||
					!debitAmountText.equals("0.00") || !creditAmountText.equals("0.00") || !netAmountText.equals("0.00") ||
					!isaFeesText.equals("0.00") || !ccaFeesText.equals("0.00") || !cbFeesText.equals("0.00")) {
					font = null;
					if (bold == true) {
						font = COURB8;
					} else {
						font = COURN8;
					}
					table.getDefaultCell().setHorizontalAlignment (Element.ALIGN_LEFT);
					String string = description;
					table.addCell (new Phrase (string, font));
					table.getDefaultCell().setHorizontalAlignment (Element.ALIGN_RIGHT);
					table.addCell (new Phrase (report.dataFormat.convertMoneyToDisplay (debitAmountText), COURN8));
					table.addCell (new Phrase (report.dataFormat.convertMoneyToDisplay (creditAmountText), COURN8));
					table.addCell (new Phrase (report.dataFormat.convertMoneyToDisplay (memoAmountText), COURN8));
					table.addCell (new Phrase (report.dataFormat.convertMoneyToDisplay (netAmountText), font));
					table.getDefaultCell().setHorizontalAlignment (Element.ALIGN_LEFT);
					table.addCell (new Phrase (netCategory, font));
				}

				// Check on presenting the ISA Fees, if any.

				Money money = new Money ();
				// Each fee is parsed into Money and, when non-zero, adds its own row after the
				// entry row; e.g. isaFeesText "12.50" keeps the entry row visible and adds "
				// Suspense (ISA Fees)" with 12.50 in the Net column. Text that fails to parse adds
				// no fee row.
				if (money.fromString (isaFeesText) == true) {
					if (money.isZero() == false) {
						table.getDefaultCell().setHorizontalAlignment (Element.ALIGN_LEFT);
						String string = "  " + description + " (ISA Fees)";
						table.addCell (new Phrase (string, COURN8));
						table.getDefaultCell().setHorizontalAlignment (Element.ALIGN_RIGHT);
						table.addCell (new Phrase (new String(), COURN8));
						table.addCell (new Phrase (new String(), COURN8));
						table.addCell (new Phrase (new String(), COURN8));
						table.addCell (new Phrase (report.dataFormat.convertMoneyToDisplay (isaFeesText), COURN8));
						table.getDefaultCell().setHorizontalAlignment (Element.ALIGN_LEFT);
						String flag = "";
						// The flag column shows D for a positive fee and C for a negative one.
						if (money.isPositive() == true) {
							flag = "D";
						} else
						if (money.isNegative() == true) {
							flag = "C";
						}
						table.addCell (new Phrase (flag, COURN8));
					}
				}

				// Check on presenting the CCA Fees, if any.

				if (money.fromString (ccaFeesText) == true) {
					// Same row layout as the ISA fee row, for CCA fees.
					if (money.isZero() == false) {
						table.getDefaultCell().setHorizontalAlignment (Element.ALIGN_LEFT);
						String string = "  " + description + " (CCA Fees)";
						table.addCell (new Phrase (string, COURN8));
						table.getDefaultCell().setHorizontalAlignment (Element.ALIGN_RIGHT);
						table.addCell (new Phrase (new String(), COURN8));
						table.addCell (new Phrase (new String(), COURN8));
						table.addCell (new Phrase (new String(), COURN8));
						table.addCell (new Phrase (report.dataFormat.convertMoneyToDisplay (ccaFeesText), COURN8));
						table.getDefaultCell().setHorizontalAlignment (Element.ALIGN_LEFT);
						String flag = "";
						if (money.isPositive() == true) {
							flag = "D";
						} else
						if (money.isNegative() == true) {
							flag = "C";
						}
						table.addCell (new Phrase (flag, COURN8));
					}
				}

				// Check on presenting the CB Fees, if any.

				if (money.fromString (cbFeesText) == true) {
					// Same row layout again, for CB fees.
					if (money.isZero() == false) {
						table.getDefaultCell().setHorizontalAlignment (Element.ALIGN_LEFT);
						String string = "  " + description + " (CB Fees)";
						table.addCell (new Phrase (string, COURN8));
						table.getDefaultCell().setHorizontalAlignment (Element.ALIGN_RIGHT);
						table.addCell (new Phrase (new String(), COURN8));
						table.addCell (new Phrase (new String(), COURN8));
						table.addCell (new Phrase (new String(), COURN8));
						table.addCell (new Phrase (report.dataFormat.convertMoneyToDisplay (cbFeesText), COURN8));
						table.getDefaultCell().setHorizontalAlignment (Element.ALIGN_LEFT);
						String flag = "";
						if (money.isPositive() == true) {
							flag = "D";
						} else
						if (money.isNegative() == true) {
							flag = "C";
						}
						table.addCell (new Phrase (flag, COURN8));
					}
				}
			}

			// End of Entry

		}
	}

	// End of Totals

	public static void main (String argv[]) throws DocumentException, IOException, FileNotFoundException, XMLStreamException
	{
		BufferedInputStream	inputStream = null;
		BufferedOutputStream	outputStream = null;
		String 			inputFileName = null;
		String 			outputFileName = null;

		// Expects the input XML path and the output PDF path as the two arguments.
		if (argv.length == 2) {
			inputFileName = argv[0];
			outputFileName = argv[1];
		}

		// Both files are opened before any parsing; the buffered output is handed to PdfWriter
		// inside processNetworkTransactionActivity.
		inputStream = new BufferedInputStream (new FileInputStream (inputFileName));
		outputStream = new BufferedOutputStream (new FileOutputStream (outputFileName));

		NetworkTransactionActivityReport network = new NetworkTransactionActivityReport (inputStream, outputStream);
		// The whole input is read and the PDF written before anything goes to stdout, so an
		// exception here leaves stdout empty.
		network.processNetworkTransactionActivity ();

		// If all went well, write out the rest of the properties to stdout.

		XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter (new BufferedOutputStream(System.out));
		// Reports the result as <root><pageCount>N</pageCount></root> with N from getPageCount;
		// flush pushes it through the buffered System.out wrapper.
		xml.writeStartElement ("root");
		xml.writeStartElement ("pageCount");
		xml.writeCharacters (new Integer(network.getPageCount()).toString());
		xml.writeEndElement();
		xml.writeEndElement();
		xml.flush();
		xml.close();
	}

	// constructor

	NetworkTransactionActivityReport (InputStream in, OutputStream out) throws XMLStreamException
	{
		// Only wires up the streams and the XML reader; PDF work starts in
		// processNetworkTransactionActivity.
		inputStream = in;
		outputStream = out;
		xml = new XMLSerialize ();
		xml.setXMLReader (inputStream);
	}

	// Return the page count

	public int getPageCount ()
	{
		// One less than the counter kept by HeaderFooter.onStartPage, e.g. a counter of 5 returns
		// 4.
		return pageNumber - 1;
	}

	// Skip over elements which are not handled by the calling routine.

	public void testSkipElement (XMLSerialize xml) throws XMLStreamException
	{
		// Single place where the parsers skip an element they do not handle; the inner classes and
		// the main loop skip through it.
		xml.skipElement ();
	}

	// Main services for Network Transaction Activity Report.

	public void processNetworkTransactionActivity() throws DocumentException, XMLStreamException, FileNotFoundException, IOException
	{
		// Writer, art box and page event are set up before document.open so they are in place for
		// the first page.
		document = new Document (pagesize);
		pdfWriter = PdfWriter.getInstance (document, outputStream);
		HeaderFooter headerFooter = new HeaderFooter (this);
		// Art box inset 36 points, half an inch, from each edge of the 792 by 612 page;
		// HeaderFooter positions its text against it.
		pdfWriter.setBoxSize ("art", new Rectangle (36, 36, 756, 576));
		pdfWriter.setPageEvent (headerFooter);
		document.addTitle ("Network Transaction Activity Report");
		document.addAuthor ("Jane Doe, Example Inc.");
		document.addSubject ("Network Transaction Activity Report");
		document.addKeywords ("ATM, EFT, Network, Shared, Branching, Balancing, Settlement, Report");
		document.addCreator ("NetworkTransactionActivityReport.java, using iText");
		document.open ();

		// Positions on the root element; any other root name aborts with an XMLStreamException
		// after the PDF is already open.
		xml.getRootElement ();
		if (xml.nameEquals ("networkTransactionActivityReport") == false) {
			throw new XMLStreamException ("Invalid root element name - " + xml.getNameLocalPart());
		}

		// Temporarily store up all of the elements in the body of the document so that they can be
		// presented in the proper order later.

		prologue = new Prologue (this);
		// Copy the prologue defaults now; without this the header fields stay null and a page
		// ending early would print "null - null".
		headerFooter.setInstitutionId (prologue.institutionId);
		headerFooter.setInstitutionName (prologue.institutionName);
		headerFooter.setTargetDate (prologue.targetDate);
		headerFooter.setProductionDate (prologue.productionDate);
		headerFooter.setProductionTime (prologue.productionTime);
		headerFooter.setReportTitle (prologue.reportTitle);
		// One Totals instance accumulates across any number of totals elements.
		totals = new Totals (this);

		for (;;) {
			if (xml.nextSubElement () == false) break;

			// Header text for every page comes from the prologue. Pages ended before this element
			// is read, or every page if there is no prologue, show the prologue's defaults.
			if (xml.nameEquals ("prologue")) {
				// The header values are refreshed right after the prologue is read, so pages
				// ending from here on show the values read.
				prologue.get (xml);

				headerFooter.setInstitutionId (prologue.institutionId);
				headerFooter.setInstitutionName (prologue.institutionName);
				headerFooter.setTargetDate (prologue.targetDate);
				headerFooter.setProductionDate (prologue.productionDate);
				headerFooter.setProductionTime (prologue.productionTime);
				headerFooter.setReportTitle (prologue.reportTitle);
			} else
			if (xml.nameEquals ("activityGroup")) {
				// Each group is parsed and written immediately, so groups appear in input order
				// ahead of the totals and prologue.
				new ActivityGroup (this).get (xml, document);
			} else
			if (xml.nameEquals ("totals")) {
				totals.get (xml);
			} else {
				testSkipElement (xml);
			}
		}

		// Totals come after the last activity group; with no totals element the table still
		// prints, and the posting date, settlement date and suspense rows show zero amounts.
		totals.put (document);		// Fill in the totals first.
		// Puts the prologue on its own page after the totals.
		document.newPage ();
		prologue.put (document);	// Then the prologue.
		// Closing ends the last page, which fires the final onEndPage, and completes the PDF
		// output.
		document.close ();
	}

	// End of NetworkTransactionActivityReport

}
