package com.prirezo.batch;

import com.prirezo.common.DataFormat;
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
import com.lowagie.text.pdf.PdfDestination;
import com.lowagie.text.pdf.PdfOutline;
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

//-----------------------------------------------------------------------------------------
// Builds the FIDM (Financial Institution Data Matching) PDF report from its XML input.
//-----------------------------------------------------------------------------------------

public class FIDM
{
	private final boolean DEBUGMODE = false;

	private final String FIDMNAMESPACE = "http://www.vendor.example/ns/FIDM/v1.0";

	private final Font COURN8 = FontFactory.getFont("Courier", 8, Font.NORMAL);
	private final Font COURB8 = FontFactory.getFont("Courier", 8, Font.BOLD);
	private final Font HELVN8 = FontFactory.getFont("Helvetica", 8, Font.NORMAL);
	private final Font HELVB8 = FontFactory.getFont("Helvetica-Bold", 8, Font.BOLD);
	private final Font HELVB12 = FontFactory.getFont("Helvetica", 12, Font.BOLD);
	private final Font DINGN8 = FontFactory.getFont("ZapfDingbats", 8, Font.NORMAL);
	private final Font DINGB8 = FontFactory.getFont("ZapfDingbats", 8, Font.BOLD);
	private final String ARROW  = String.valueOf((char)220);
	private final Color SLATE = new Color(105, 127, 148); // #697F94
	private final Color LIGHTBLUE = new Color(218, 235, 239); // #DAEBEF

	/**
	 * Every width array below is written in units of this many columns, and each one sums to 132.
	 * Dividing by it gives fractions that add up to one, so column edges line up between tables.
	 * For example, 11+6+42+12+22+18+5+16 = 132.
	 */
	private final int FIXEDCOLUMNS = 132;

	Prologue prologue = null;
	Epilogue epilogue = null;
	/**
	 * Counts detail lines written through putDetail. Its parity picks the shading, and every 20th
	 * line flushes fidmTable.
	 */
	private int detailCount = 0;
	private int pageNumber = 0;

	private DataFormat dataFormat = new DataFormat();

	private XMLSerialize xml = null;
	private Document document = null; // Our shiny new PDF document.
	private PdfWriter pdfWriter = null;
	public PdfOutline outlineRoot = null;
	private InputStream is = null;
	private OutputStream os = null;

	private int pageWidth = 792; // PDF uses 72 PostScript units per inch - landscape
	private int pageHeight = 612; // PDF uses 72 PostScript units per inch - landscape
	private Rectangle pagesize = new Rectangle (pageWidth, pageHeight);
	private PdfPTable fidmTable = null;

	private String reportTitle = "(No Report Title Specified)";
	/**
	 * Set once the first account is written, so the column header goes into fidmTable only once.
	 * It stays false when the input has no accounts.
	 */
	private boolean printedMatch = false;

	//
	// Main driver for FIDM.java.
	//
	public static void main(String[] args)
		throws DocumentException, IOException, FileNotFoundException, XMLStreamException
	{
		//Expected arguments.
		// args	- input  = args[0] = the filename that represents the input file for parsing.
		//		- output = args[1] = the filename that represents the output file for our applet.

		// Check if they specified input and output args.
String inputPath = null;
String outputPath = null;
// Any other argument count leaves both paths null, and opening the FileInputStream then throws a
// NullPointerException before any output is made.
if (args.length == 2) {
inputPath = args[0];
outputPath = args[1];
}

		// Build input and output streams for processing.
BufferedInputStream inputStream = new BufferedInputStream (new FileInputStream (inputPath));
BufferedOutputStream outputStream = new BufferedOutputStream (new FileOutputStream (outputPath));

FIDM fidm = new FIDM (inputStream, outputStream);
fidm.processFIDM();

// This runs after processFIDM has closed the document, so every page event has fired and the count
// is final. No writeStartDocument call is made, so no XML declaration precedes the root element.
XMLStreamWriter xmlWriter =
    XMLOutputFactory.newInstance().createXMLStreamWriter(
        new BufferedOutputStream(System.out));
xmlWriter.writeStartElement ("root");
xmlWriter.writeStartElement ("pageCount");
xmlWriter.writeCharacters (new Integer (fidm.getPageCount ()).toString());
xmlWriter.writeEndElement();
xmlWriter.writeEndElement();
xmlWriter.flush();
xmlWriter.close();

	}  // end of method main

	/**
	 * Only the reader is set up here; nothing is read or written until processFIDM.
	 */
	FIDM (InputStream is, OutputStream os)
		throws XMLStreamException
	{
		// Remember where we get and put information.
		this.is = is;
		this.os = os;

		// Setup to read XML.
		xml = new XMLSerialize();
		xml.setXMLReader(is);
	}

	public int getPageCount ()
	{
		return (pageNumber - 1);
	}

	//-----------------------------------------------------------------------------------------
	//* * * * * HeaderFooter * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
	//-----------------------------------------------------------------------------------------
	// This will be used to display the custom header and footer information on each page.
	//
	class HeaderFooter extends PdfPageEventHelper
	{
		FIDM fidm = null;
		Phrase pageHeaderLeft = null;
		Phrase pageHeaderRight = null;
		Phrase pageHeaderSubtitle = null;

		String institutionId;
		String reportTitle;
		String institutionName;
		String productionDate;
		String productionTime;
		
		//*************************************************************************************
		// HeaderFooter	 																	 *
		//*************************************************************************************
		//
		public HeaderFooter(FIDM fidm)
		{
			this.fidm = fidm;
		}  // end of HeaderFooter constructor
		
		public void setInstitutionId(String institutionId)
		{
			this.institutionId = institutionId;
		}
		public void setReportTitle(String reportTitle)
		{
			this.reportTitle = reportTitle;
		}
		public void setInstitutionName(String institutionName)
		{
			this.institutionName = institutionName;
		}
		public void setProductionDate(String productionDate)
		{
			this.productionDate = productionDate;
		}
		public void setProductionTime(String productionTime)
		{
			this.productionTime = productionTime;
		}
		
		//*************************************************************************************
		// onOpenDocument																 *
		//*************************************************************************************
		// Runs before anything else happens.
		//
		public void onOpenDocument(PdfWriter writer, Document document)
		{
		}  // end of onOpenDocument

		//*************************************************************************************
		// onStartPage																	 *
		//*************************************************************************************
		// We have started a new page. Do NOT put anything on this page. This is just for
		// book keeping.
		//
		public void onStartPage(PdfWriter writer, Document document)
		{
			// Counted at page start so the footer drawn in onEndPage shows the current page's
			// number.
			fidm.pageNumber++;
		}  // end of onStartPage

		//*************************************************************************************
		// onEndPage																	 	 *
		//*************************************************************************************
		// Place header and footer information onto a page.
		//
		public void onEndPage(PdfWriter writer, Document document)
		{
			// The phrases are rebuilt at every page end, so they show whatever the prologue had
			// supplied by then. Until the prologue element has been read, the fields hold the
			// prologue's defaults.
			pageHeaderLeft  = new Phrase(reportTitle + " - " + institutionName, HELVB12);
			pageHeaderRight = new Phrase (productionTime, HELVB12);
			Rectangle art = writer.getBoxSize("art");

			// Header text sits on the top edge of the art box set in processFIDM. The page number
			// goes 18 units, a quarter inch, below its bottom edge.
			ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_LEFT, pageHeaderLeft, art.getLeft(), art.getTop(), 0);
			ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_RIGHT, pageHeaderRight, art.getRight(), art.getTop(), 0);
			ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_RIGHT, new Phrase(String.format("page %d", fidm.pageNumber)), art.getRight(), art.getBottom()-18, 0);
		}  // end of onEndPage

	}  // end of class HeaderFooter

	//-----------------------------------------------------------------------------------------
	// AlternatingBackground
	//-----------------------------------------------------------------------------------------
	// This is used to shade EVERY OTHER line in the table.
	//
	public class AlternatingBackground implements PdfPTableEvent
	{
		@Override
		public void tableLayout (PdfPTable table, float[][] widths,
			float[] heights, int headerRows, int rowStart,
			PdfContentByte[] canvases)
		{
			int columnCount;
			int rowCount;
			Rectangle rectangle;

			// widths has one entry per row drawn on this page, header rows included, and heights
			// holds the row boundaries. So heights[row] to heights[row + 1] spans one row.
			rowCount = widths.length - table.getFooterRows();
			// Starting one past the header rows and stepping by two shades every second body row.
			// With two header rows and six detail rows, as in Prologue and Epilogue, rowCount is 8
			// and rows 3, 5 and 7 are shaded: the second, fourth and sixth detail rows.
			for (int row = table.getHeaderRows() - table.getFooterRows() + 1; row < rowCount; row += 2)
			{
				columnCount = widths[row].length - 1;
				// widths[row][0] is the row's left edge and its last entry the right edge, so one
				// rectangle covers the full row width.
				rectangle = new Rectangle (widths[row][0], heights[row], widths[row][columnCount], heights[row + 1]);
				rectangle.setBackgroundColor (LIGHTBLUE);
				rectangle.setBorder (Rectangle.NO_BORDER);
				// Drawn on the background canvas so the shading lies under the cell text.
				canvases[PdfPTable.BACKGROUNDCANVAS].rectangle (rectangle);
			}  // end of for each line on page
		}  // end of tableLayout
	}  // end of class AlternatingBackground

	//-----------------------------------------------------------------------------------------
	// Prologue
	//-----------------------------------------------------------------------------------------
	// This class collects prologue information for the FIDM report.
	//
	public class Prologue
	{
		FIDM fidm = null;

		String institutionId = "";
		String institutionName = "(No CU Name Specified)";
		String databaseName = "";
		String productionDate = "";
		String productionTime = "";
		String reportTitle = "(No Report Title Specified)";

		public Prologue (FIDM fidm)
		{
			this.fidm = fidm;
		}  // end of Prologue constructor

		/**
		 * Reads child elements until the prologue element ends. Unknown children are skipped, and
		 * missing ones keep their field defaults.
		 */
		public void get (XMLSerialize xml)
			throws XMLStreamException
		{
			while (xml.nextSubElement())
			{
				if (xml.nameEquals ("institutionId"))
					institutionId = xml.getString();

				else if (xml.nameEquals ("institutionName"))
					institutionName = xml.getString();

				else if (xml.nameEquals ("databaseName"))
					databaseName = xml.getString();

				else if (xml.nameEquals ("productionDate"))
					productionDate = xml.getString();

				else if (xml.nameEquals ("productionTime"))
					productionTime = xml.getString();

				else if (xml.nameEquals ("reportTitle"))
					reportTitle = xml.getString();

				else fidm.testSkipElement (xml);
			}  // end of while subelements
		}  // end of get

		public void put()
			throws DocumentException
		{
			int columnCount = FIXEDCOLUMNS;

			// Adds a bookmark under the outline root pointing at the current writing position,
			// where this table starts.
			new PdfOutline (outlineRoot, new PdfDestination (PdfDestination.XYZ, pdfWriter.getVerticalPosition (true)), "Batch Answers", true);
			Font font = new Font (FIDM.this.HELVB8);
			font.setColor(Color.WHITE);

			columnCount = FIXEDCOLUMNS;
			// 30 + 102 = 132 columns, giving the label column about 23% of the width.
			PdfPTable table = new PdfPTable (new float [] {30.0f/columnCount, 102.0f/columnCount});
			table.setWidthPercentage (100);

			// Set up the header.
			table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
			// The first row is a single blank cell spanning both columns. It is added before the
			// background is set, so it stays unshaded; the slate title row follows.
			table.getDefaultCell().setColspan(2);
			table.getDefaultCell().setRowspan(1);
			table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
			table.addCell (new Phrase (" ", font));
			table.getDefaultCell().setBackgroundColor(SLATE);
			// These two full-width rows are the ones setHeaderRows(2) below marks, so both repeat
			// if the table breaks across a page.
			table.addCell (new Phrase ("Batch Answers", font));

			// Set up the detail data.
			table.setHeaderRows(2);
			font = new Font(HELVN8);
			// Clears the slate background and returns to one cell per column, so each following
			// pair forms a label and value row.
			table.getDefaultCell().setBackgroundColor(null);
			table.getDefaultCell().setColspan(1);
			table.addCell (new Phrase ("Institution ID", font));
			table.addCell (new Phrase (institutionId, font));

			table.addCell (new Phrase ("Institution Name", font));
			table.addCell (new Phrase (institutionName, font));

			table.addCell (new Phrase ("Database Name", font));
			table.addCell (new Phrase (databaseName, font));

			table.addCell (new Phrase ("Production Date", font));
			// productionDate goes through DataFormat for display, while productionTime is printed
			// as read.
			table.addCell (new Phrase (dataFormat.convertDateToDisplay(productionDate), font));

			table.addCell (new Phrase ("Production Time", font));
			table.addCell (new Phrase (productionTime, font));

			table.addCell (new Phrase ("Report Title", font));
			table.addCell (new Phrase (reportTitle, font));
			table.setTableEvent (new AlternatingBackground());
			document.add(table);
		}  // end of put

	}  // end of class Prologue

	//-----------------------------------------------------------------------------------------
	// Epilogue
	//-----------------------------------------------------------------------------------------
	// This class collects epilogue information for the FIDM report.
	//
	public class Epilogue
	{
		FIDM fidm = null;

		String inquiryYearAndMonth = "";
		String inquiryCount = "0";
		String reportedCount = "0";
		String reportedAmount = "0.00";
		String nameMatchCount = "0";
		String comparedCount = "0";

		public Epilogue (FIDM fidm)
		{
			this.fidm = fidm;
		}  // end of Epilogue constructor

		public void get (XMLSerialize xml)
			throws XMLStreamException
		{
			while (xml.nextSubElement())
			{
				if (xml.nameEquals ("inquiryYearAndMonth"))
					inquiryYearAndMonth = xml.getString();

				else if (xml.nameEquals ("inquiryCount"))
					inquiryCount = xml.getString();

				else if (xml.nameEquals ("reportedCount"))
					reportedCount = xml.getString();

				else if (xml.nameEquals ("reportedAmount"))
					reportedAmount = xml.getString();

				else if (xml.nameEquals ("nameMatchCount"))
					nameMatchCount = xml.getString();

				else if (xml.nameEquals ("comparedCount"))
					comparedCount = xml.getString();

				else fidm.testSkipElement (xml);
			}  // end of while subelements
		}  // end of get

		public void put()
			throws DocumentException
		{
			int columnCount = FIXEDCOLUMNS;

			new PdfOutline (outlineRoot, new PdfDestination (PdfDestination.XYZ, pdfWriter.getVerticalPosition (true)), "Totals", true);
			Font font = new Font (FIDM.this.HELVB8);
			font.setColor (Color.WHITE);

			columnCount = FIXEDCOLUMNS;
			PdfPTable table = new PdfPTable (new float [] {30.0f/columnCount, 102.0f/columnCount});
			table.setWidthPercentage (100);

			// Set up the header.
			table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
			table.getDefaultCell().setColspan(2);
			table.getDefaultCell().setRowspan(1);
			table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
			table.addCell (new Phrase (" ", font));
			table.getDefaultCell().setBackgroundColor(SLATE);
			table.addCell (new Phrase ("Totals", font));

			// Set up the detail data.
			table.setHeaderRows(2);
			font = new Font(HELVN8);
			table.getDefaultCell().setBackgroundColor(null);
			table.getDefaultCell().setColspan(1);
			table.addCell (new Phrase ("Inquiry Year and Month", font));
			table.addCell (new Phrase (inquiryYearAndMonth, font));

			table.addCell (new Phrase ("Inquiry Count", font));
			table.addCell (new Phrase (inquiryCount, font));

			table.addCell (new Phrase ("Reported Count", font));
			table.addCell (new Phrase (reportedCount, font));

			table.addCell (new Phrase ("Reported Amount", font));
			// reportedAmount is the only epilogue value formatted through DataFormat; the counts
			// print as read.
			table.addCell (new Phrase (dataFormat.convertMoneyToDisplay	(reportedAmount), font));

			table.addCell (new Phrase ("Name Match Count", font));
			table.addCell (new Phrase (nameMatchCount, font));

			table.addCell (new Phrase ("Compared Count", font));
			table.addCell (new Phrase (comparedCount, font));

			table.setTableEvent (new AlternatingBackground());
			document.add(table);

		}  // end of put

	}  // end of class Epilogue

	//-----------------------------------------------------------------------------------------
	//* * * * * Account * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
	//-----------------------------------------------------------------------------------------
	// This class collects information for on Account for FIDM.
	//
	public class Account
	{
		FIDM fidm = null;

		String ssn = "";
		String nameControl = "";
		String name = "";
		String birthDate = "";
		String inquiryLastName = "";
		String inquiryFirstName = "";
		String matchFlag = "";
		String accountNumber = "";
		String accountLegalTitle = "";
		String accountType = "";
		String accountBalance = "";
		String trustFundIndicator = "";
		String secondName = "";
		String payeeIndicator = "";
		String primarySSN = "";
		String secondSSN = "";
		String street = "";
		String city = "";
		String state = "";
		String postalCode = "";
		String country = "";
		String casePassBackInformation = "";
		String fipsCodePassBackInformation = "";
		String statePassBackInformation = "";
		String additionalStatePassBackInformation = "";

		public Account (FIDM fidm)
		{
			this.fidm = fidm;
		}  // end of Account constructor

		/**
		 * Absent children leave their fields as empty strings, which put tests with isEmpty to
		 * decide what to print.
		 */
		public void get (XMLSerialize xml)
			throws XMLStreamException
		{
			while (xml.nextSubElement())
			{
				if (xml.nameEquals ("ssn"))
					ssn = xml.getString();

				else if (xml.nameEquals ("nameControl"))
					nameControl = xml.getString();

				else if (xml.nameEquals ("name"))
					name = xml.getString();

				else if (xml.nameEquals ("birthDate"))
					birthDate = xml.getString();

				else if (xml.nameEquals ("inquiryLastName"))
					inquiryLastName = xml.getString();

				else if (xml.nameEquals ("inquiryFirstName"))
					inquiryFirstName  = xml.getString();

				else if (xml.nameEquals ("matchFlag"))
					matchFlag = xml.getString();

				else if (xml.nameEquals ("accountNumber"))
					accountNumber = xml.getString();

				else if (xml.nameEquals ("accountLegalTitle"))
					accountLegalTitle = xml.getString();

				else if (xml.nameEquals ("accountType"))
					accountType = xml.getString();

				else if (xml.nameEquals ("accountBalance"))
					accountBalance = xml.getString();

				else if (xml.nameEquals ("trustFundIndicator"))
					trustFundIndicator = xml.getString();

				else if (xml.nameEquals ("secondName"))
					secondName = xml.getString();

				else if (xml.nameEquals ("payeeIndicator"))
					payeeIndicator = xml.getString();

				else if (xml.nameEquals ("primarySSN"))
					primarySSN = xml.getString();

				else if (xml.nameEquals ("secondSSN"))
					secondSSN = xml.getString();

				else if (xml.nameEquals ("street"))
					street = xml.getString();

				else if (xml.nameEquals ("city"))
					city = xml.getString();

				else if (xml.nameEquals ("state"))
					state = xml.getString();

				else if (xml.nameEquals ("postalCode"))
					postalCode = xml.getString();

				else if (xml.nameEquals ("country"))
					country = xml.getString();

				else if (xml.nameEquals ("casePassBackInformation"))
					casePassBackInformation = xml.getString();

				else if (xml.nameEquals ("fipsCodePassBackInformation"))
					fipsCodePassBackInformation = xml.getString();

				else if (xml.nameEquals ("statePassBackInformation"))
					statePassBackInformation = xml.getString();

				else if (xml.nameEquals ("additionalStatePassBackInformation"))
					additionalStatePassBackInformation = xml.getString();

				else fidm.testSkipElement (xml);
			}  // end of while subelements
		}  // end of get

		public void put()
			throws DocumentException
		{
			int columnCount;

			// Make sure we've got the proper column headers.
			if (! printedMatch)
			{
				// The header is added lazily, so a report without accounts has no column header.
				// printedMatch lives on FIDM because a new Account is made per element.
				putHeader();
				printedMatch = true;
			}  // end of if need header

			// detail holds one row per sub-table. putDetail wraps it as one cell of fidmTable, so
			// one account's lines are shaded together.
			PdfPTable detail = new PdfPTable (1); // Lines are in this single column at the moment.
			detail.setWidthPercentage(100);
			Font font = new Font (FIDM.this.HELVN8);
			String string = "";

			// Create the table part with SSN ... Account Number.
			columnCount = FIXEDCOLUMNS;
			// Same column split as the header in putHeader, so values fall under their headings.
			PdfPTable secondaryTable = new PdfPTable (new float [] {11.0f/columnCount, 6.0f/columnCount, 42.0f/columnCount, 12.0f/columnCount, 22.0f/columnCount, 18.0f/columnCount, 5.0f/columnCount, 16.0f/columnCount});
			secondaryTable.setWidthPercentage(100);
			secondaryTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
			secondaryTable.getDefaultCell().setColspan(1);
			secondaryTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
			secondaryTable.addCell (new Phrase (ssn, font));
			secondaryTable.addCell (new Phrase (nameControl, font));
			secondaryTable.addCell (new Phrase (name, font));
			secondaryTable.addCell (new Phrase (birthDate, font));
			secondaryTable.addCell (new Phrase (inquiryLastName, font));
			secondaryTable.addCell (new Phrase (inquiryFirstName, font));
			secondaryTable.addCell (new Phrase (matchFlag, font));
			secondaryTable.addCell (new Phrase (accountNumber, font));
			PdfPCell aggregateCell = new PdfPCell (secondaryTable);
			aggregateCell.setBorder(Rectangle.NO_BORDER);
			detail.addCell(aggregateCell);

			// Create the table part with Legal Title.
			if (! accountLegalTitle.isEmpty())
			{
				columnCount = FIXEDCOLUMNS;
				// The 11-unit first cell lines up with the SSN column, indenting the legal title
				// under the columns after it.
				PdfPTable titleTable = new PdfPTable (new float [] {11.0f/columnCount, 121.0f/columnCount});
				titleTable.setWidthPercentage(100);
				titleTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
				titleTable.getDefaultCell().setColspan(1);
				titleTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
				titleTable.addCell (new Phrase ("", font));
				string = "Legal Title: " + accountLegalTitle;
				titleTable.addCell (new Phrase (string, font));
				aggregateCell = new PdfPCell (titleTable);
				aggregateCell.setBorder(Rectangle.NO_BORDER);
				detail.addCell(aggregateCell);
			}

			// Create the table part with ty: ... Bal:.
			columnCount = FIXEDCOLUMNS;
			// Eight columns summing to 132. The code below must add exactly eight cells to
			// complete this row.
			PdfPTable tertiaryTable = new PdfPTable (new float [] {11.0f/columnCount, 6.0f/columnCount, 54.0f/columnCount, 11.0f/columnCount, 11.0f/columnCount, 23.0f/columnCount, 5.0f/columnCount, 11.0f/columnCount});
			tertiaryTable.setWidthPercentage(100);
			tertiaryTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
			tertiaryTable.getDefaultCell().setColspan(1);
			tertiaryTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
			tertiaryTable.addCell (new Phrase ("", font));
			string = "Ty:" + accountType;
			tertiaryTable.addCell (new Phrase (string, font));
			// The empty and non-empty tests come in pairs, so either a blank cell or the labelled
			// value is added, never both and never neither. The same holds for primarySSN.
			if (secondName.isEmpty())
				tertiaryTable.addCell (new Phrase ("", font));
			string = "Second Name: ";
			if (! secondName.isEmpty()) tertiaryTable.addCell (new Phrase (string + secondName, font));
			string = "TrFnd:" + trustFundIndicator;
			tertiaryTable.addCell (new Phrase (string, font));
			string = "Payee:" + payeeIndicator;
			tertiaryTable.addCell (new Phrase (string, font));
			if (primarySSN.isEmpty())
				tertiaryTable.addCell (new Phrase ("", font));
			string = "Primary SSN:";
			if (! primarySSN.isEmpty()) tertiaryTable.addCell (new Phrase (string + primarySSN, font));
			string = "Bal:";
			tertiaryTable.addCell (new Phrase (string, font));
			// Right alignment is set just before the last cell, so only the balance is
			// right-aligned.
			string = dataFormat.convertMoneyToDisplay(accountBalance);
			tertiaryTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
			tertiaryTable.addCell (new Phrase (string, font));
			aggregateCell = new PdfPCell (tertiaryTable);
			aggregateCell.setBorder(Rectangle.NO_BORDER);
			detail.addCell(aggregateCell);

			// The table part with Addr: ... Country.
			String addressLine = street;
			// Joins the non-empty parts with a bare comma and no space, skipping empty ones so no
			// leading or doubled commas appear. Street "A", an empty city, state "B" and postal
			// code "C" give "A,B,C".
			if (! city.isEmpty())
			{
				if (! addressLine.isEmpty()) addressLine = addressLine + ",";
				addressLine = addressLine + city;
			}  // end of if city
			if (! state.isEmpty())
			{
				if (! addressLine.isEmpty()) addressLine = addressLine + ",";
				addressLine = addressLine + state;
			}  // end of if state
			if (! postalCode.isEmpty())
			{
				if (! addressLine.isEmpty()) addressLine = addressLine + ",";
				addressLine = addressLine + postalCode;
			}  // end of if postalCode
			if (! country.isEmpty())
			{
				if (! addressLine.isEmpty()) addressLine = addressLine + ",";
				addressLine = addressLine + country;
			}  // end of if country

			// Only add the address line if we've got some information.
			if (! addressLine.isEmpty())
			{
				columnCount = FIXEDCOLUMNS;
				// Three columns, 11 + 6 + 115 = 132, so the address spans from the name column to
				// the right edge.
				PdfPTable quaternaryTable = new PdfPTable (new float [] {11.0f/columnCount, 6.0f/columnCount, 115.0f/columnCount});
				quaternaryTable.setWidthPercentage(100);
				quaternaryTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
				quaternaryTable.getDefaultCell().setColspan(1);
				quaternaryTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
				quaternaryTable.addCell (new Phrase ("", font));
				string = "Addr:";
				quaternaryTable.addCell (new Phrase (string, font));
				quaternaryTable.addCell (new Phrase (addressLine, font));
				aggregateCell = new PdfPCell (quaternaryTable);
				aggregateCell.setBorder(Rectangle.NO_BORDER);
				detail.addCell(aggregateCell);
			}  // end of if have address information

			// The table part with Case ... SSN2.
			columnCount = FIXEDCOLUMNS;
			// Seven columns summing to 132. The leading blank, case (2 cells), state (1), FIPS (1)
			// and SSN2 (2) add the same number of cells whether present or not, keeping the row at
			// seven.
			PdfPTable fifthTable = new PdfPTable (new float [] {11.0f/columnCount, 6.0f/columnCount, 42.0f/columnCount, 34.0f/columnCount, 23.0f/columnCount, 6.0f/columnCount, 10.0f/columnCount});
			fifthTable.setWidthPercentage(100);
			fifthTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
			fifthTable.getDefaultCell().setColspan(1);
			fifthTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
			fifthTable.addCell (new Phrase ("", font));
			if (casePassBackInformation.isEmpty())
			{
				fifthTable.addCell (new Phrase ("", font));
				fifthTable.addCell (new Phrase ("", font));
			} else
			{
				string = "Case:";
				fifthTable.addCell (new Phrase (string, font));
				fifthTable.addCell (new Phrase (casePassBackInformation, font));
			}  // end of else have casePassBackInformation

			// The state passback and its additional part are joined with a semicolon, so "X" and
			// "Y" give "X;Y". Either one alone is shown without the semicolon.
			string = statePassBackInformation;
			if (! additionalStatePassBackInformation.isEmpty())
			{
				if (! string.isEmpty()) string = string + ";";
				string = string + additionalStatePassBackInformation;
			}  // end of if additionalStatePassBackInformation
			if (string.isEmpty())
			{
				fifthTable.addCell (new Phrase ("", font));
			} else
			{
				String string2 = "";
				string2 = string2 + "State Passback:" + string;
				fifthTable.addCell (new Phrase (string2, font));
			}  // else have statePassBack

			if (fipsCodePassBackInformation.isEmpty())
			{
				fifthTable.addCell (new Phrase ("", font));
			} else
			{
				string = "FIPS Passback:" + fipsCodePassBackInformation;
				fifthTable.addCell (new Phrase (string, font));
			}

			if (secondSSN.isEmpty())
			{
				fifthTable.addCell (new Phrase ("", font));
				fifthTable.addCell (new Phrase ("", font));
			} else
			{
				string = "SSN2:";
				fifthTable.addCell (new Phrase (string, font));
				// Only the SSN2 value, the row's last cell, is right-aligned.
				fifthTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
				fifthTable.addCell (new Phrase (secondSSN, font));
			}
			aggregateCell = new PdfPCell (fifthTable);
			aggregateCell.setBorder(Rectangle.NO_BORDER);
			detail.addCell(aggregateCell);

			// Write the detail line to the document.
			putDetail(document, detail);

		}  // end of put

		//*************************************************************************************
		// putHeader	 																	 *
		//*************************************************************************************
		//
		public void putHeader()
			throws DocumentException
		{
			int columnCount;

			// Set up the header.
			Font font = new Font (HELVB8);
			columnCount = FIXEDCOLUMNS;
			// Same widths as the first line of each account in put, so headings sit above their
			// values.
			PdfPTable headerTable = new PdfPTable (new float [] {11.0f/columnCount, 6.0f/columnCount, 42.0f/columnCount, 12.0f/columnCount, 22.0f/columnCount, 18.0f/columnCount, 5.0f/columnCount, 16.0f/columnCount});
			headerTable.setWidthPercentage(100);
			headerTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
			headerTable.getDefaultCell().setBackgroundColor(SLATE);
			font.setColor(Color.WHITE);
			headerTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
			headerTable.getDefaultCell().setColspan(1);
			// These 16 cells form two rows of eight. The first row holds the upper word of stacked
			// headings, such as "Inquiry" over "Last Name".
			headerTable.addCell (new Phrase ("", font));
			headerTable.addCell (new Phrase ("Name", font));
			headerTable.addCell (new Phrase ("", font));
			headerTable.addCell (new Phrase ("", font));
			headerTable.addCell (new Phrase ("Inquiry", font));
			headerTable.addCell (new Phrase ("Inquiry", font));
			headerTable.addCell (new Phrase ("Match", font));
			headerTable.addCell (new Phrase ("", font));

			headerTable.addCell (new Phrase ("SSN", font));
			headerTable.addCell (new Phrase ("Ctrl", font));
			headerTable.addCell (new Phrase ("Name", font));
			headerTable.addCell (new Phrase ("BirthDate", font));
			headerTable.addCell (new Phrase ("Last Name", font));
			headerTable.addCell (new Phrase ("First Name", font));
			headerTable.addCell (new Phrase ("Flag", font));
			headerTable.addCell (new Phrase ("Account Number", font));
			PdfPCell aggregateCell = new PdfPCell (headerTable);
			aggregateCell.setBorder (Rectangle.NO_BORDER);
			// The whole two-line heading is one cell of fidmTable. With the blank row from
			// processFIDM it makes the first two rows, which the setHeaderRows(2) call below
			// repeats on each page. It must be added before any detail line, which put ensures.
			fidmTable.addCell (aggregateCell);

			// These two header rows will now be repeated on a page break.
			fidmTable.setHeaderRows (2);

		}  // end of putHeader

	}  // end of class Account

	//-----------------------------------------------------------------------------------------
	// testSkipElement
	//-----------------------------------------------------------------------------------------
	// Skips an element this report does not handle.
	//
	public void testSkipElement (XMLSerialize xml)
		throws XMLStreamException
	{
		if (DEBUGMODE) System.out.println ("testSkipElement skipping: " + xml.getNameLocalPart());
		xml.skipElement();
	}  // end of testSkipElement

	//-----------------------------------------------------------------------------------------
	// putDetail
	//-----------------------------------------------------------------------------------------
	// This adds a line to the growing table of fields.
	//
	public void putDetail (Document document, PdfPTable detail)
		throws DocumentException
	{
		PdfPCell aggregateCell = new PdfPCell (detail);
		aggregateCell.setBorder(Rectangle.NO_BORDER);
		// Shading is set per detail cell from detailCount rather than by a table event, so it runs
		// on across the 20-line flushes. The first detail is unshaded, and every even-numbered one
		// is light blue.
		if ((++detailCount % 2) == 0) aggregateCell.setBackgroundColor(LIGHTBLUE);
		fidmTable.addCell (aggregateCell);
		// Every 20 details the incomplete table is added to the document, which writes the rows
		// held so far and frees them. The header rows are kept for later pages.
		if ((detailCount % 20) == 0)
		{
			document.add (fidmTable);
		}
	}  // end of putDetail

	//-----------------------------------------------------------------------------------------
	// processFIDM	 																		 *
	//-----------------------------------------------------------------------------------------
	// Read XML and process the tag data. This is the main path through FIDM report.
	//
	public void processFIDM()
		throws DocumentException, XMLStreamException, FileNotFoundException, IOException
	{
		// Set up PDF Document characteristics
		document = new Document (pagesize);
		pdfWriter = PdfWriter.getInstance (document, os); // PDF machinery for FIDM report.
		HeaderFooter headerFooter = new HeaderFooter (this);
		// 36 units is half an inch, so the art box leaves half-inch margins on the 792 by 612
		// landscape page. onEndPage places the header and footer from its edges.
		pdfWriter.setBoxSize("art", new Rectangle(36, 36, 756, 576));
		// Registered before document.open so the page events cover every page.
		pdfWriter.setPageEvent(headerFooter);

		// Set the meta data.
		document.addTitle ("Financial Institution Data Matching (FIDM)");
		document.addAuthor ("Jane Doe, Example Corp.");
		document.addSubject ("FIDM");
		document.addKeywords ("Financial Institution Data Matching, FIDM, Batch, Report");
		document.addCreator ("PostingJournal.java, using iText");

		document.open();
		outlineRoot = pdfWriter.getRootOutline();

		fidmTable = new PdfPTable (1);
		// Marks fidmTable as a large table that is added to the document in pieces, by putDetail
		// and once more after the loop.
		fidmTable.setComplete(false);
		fidmTable.setWidthPercentage(100);
		// A borderless blank row becomes header row one, repeated on each page as spacing below
		// the page header.
		PdfPCell cell = new PdfPCell(new Phrase(" "));
		cell.setBorder(0);
		fidmTable.addCell(cell);
		// This blank header row will be repeated on a page break.
		fidmTable.setHeaderRows (1);

		// Find the root element and validate that it matches what we expect.
		xml.getRootElement();
		// Any other root name stops processing with an XMLStreamException after the document has
		// already been opened.
		if (! xml.nameEquals ("fidm")) throw new XMLStreamException ("Invalid root element name - " + xml.getNameLocalPart());

		prologue = new Prologue (this);
		headerFooter.setInstitutionId(prologue.institutionId);
		headerFooter.setInstitutionName(prologue.institutionName);
		headerFooter.setProductionDate(prologue.productionDate);
		headerFooter.setProductionTime(prologue.productionTime);
		headerFooter.setReportTitle(prologue.reportTitle);
		epilogue = new Epilogue (this);

		// Process the file subtags.
		while (xml.nextSubElement())
		{
			// Process subtag elements.
			if (xml.nameEquals ("prologue"))
			{
				// Header values are copied here, so the prologue element is expected before the
				// accounts. Pages ended earlier carry the prologue's default title data.
				prologue.get (xml);
				headerFooter.setInstitutionId(prologue.institutionId);
				headerFooter.setInstitutionName(prologue.institutionName);
				headerFooter.setProductionDate(prologue.productionDate);
				headerFooter.setProductionTime(prologue.productionTime);
				headerFooter.setReportTitle(prologue.reportTitle);
			} //-- end of if <prologue>

			else if (xml.nameEquals ("account"))
			{
				// A fresh Account per element, so no field from the previous account carries over.
				Account account = new Account (this);
				account.get (xml);

				// Each account is written as soon as it is read. Together with the 20-line flush,
				// this keeps the held rows bounded for large inputs.
				account.put();
			} //-- end of if <account>

			else if (xml.nameEquals ("epilogue"))
			{
				// Only stored here; the totals are written after all accounts.
				epilogue.get (xml);
			} //-- end of if <epilogue>

			//-- Not a matching element
			else testSkipElement (xml);

		}  // end of while (xml.nextSubElement())
		
		// Marking the table complete before the final add writes the remaining rows, fewer than 20
		// or none, and ends the table.
		fidmTable.setComplete (true);
		document.add (fidmTable); // flush the remaining detail lines

		// Start a new page for the totals.
		document.newPage();
		// This always runs, so a missing epilogue element prints the defaults: zero counts and a
		// formatted 0.00 amount. The output order is details, then totals, then batch answers,
		// each part starting on a new page.
		epilogue.put();

		// Start a new page for the batch answers.
		document.newPage ();
		// Also always runs. Without a prologue element, the placeholder name and title are
		// printed.
		prologue.put ();

		// Close the document.
		document.close();
	}  // end of processFIDM

}  // end of class FIDM
