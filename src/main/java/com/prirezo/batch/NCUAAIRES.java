/*
 * Reads a batch XML stream whose root element must be ncuaAIRES and writes a landscape PDF report
 * into the given output stream with iText. processAIRES opens the document and walks the root's
 * children, handing each to a nested class whose get fills String fields from child elements and
 * whose put lays the values out as tables. Share and loan details pile up in the shared one-column
 * airesTable through putDetail, which writes them out every 20 rows; a section change or the end
 * of input also writes them. The prologue and epilogue are only read during the walk and are
 * printed after all details, totals first. The HeaderFooter page event draws a title and time
 * header and a page-number footer while counting pages, and main reports that count as XML on
 * standard output. The nested classes share the outer instance's document, pdfWriter, outlineRoot,
 * airesTable, counters and flags, so processAIRES must open the document and call startAiresTable
 * before any put runs.
 */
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

/**
 * The NCUAAIRES class converts an XML file into a PDF document onto an existing output stream.
 */
public class NCUAAIRES {
	// debug flag
	private final boolean DEBUGMODE = false;
	//Namespace for XML document
	private final String NCUAAIRESNAMESPACE = "http://www.vendor.example/ns/NCUAAIRES/v1.0";
	/**
	 * Courier 8
	 */
	private final Font COURN8 = FontFactory.getFont("Courier", 8f, Font.NORMAL);
	/**
	 * Courier bold 8
	 */
	private final Font COURB8 = FontFactory.getFont("Courier", 8f, Font.BOLD);
	/**
	 * Helvetica normal 8
	 */
	private final Font HELVN8 = FontFactory.getFont("Helvetica", 8f, Font.NORMAL);
	/**
	 * Helvetica bold 8
	 */
	private final Font HELVB8 = FontFactory.getFont("Helvetica-Bold", 8f, Font.BOLD);
	/**
	 * Helvetica bold 12
	 */
	private final Font HELVB12 = FontFactory.getFont("Helvetica", 12f, Font.BOLD);
	/**
	 * Zapf Dingbats 8
	 */
	private final Font DINGN8 = FontFactory.getFont("ZapfDingbats", 8f, Font.NORMAL);
	/**
	 * Zapf Dingbats bold 8
	 */
	private final Font DINGB8 = FontFactory.getFont("ZapfDingbats", 8f, Font.BOLD);
	/**
	 * Arrow character
	 */
	private final String ARROW = String.valueOf('\u00dc');
	/**
	 * Slate color
	 */
	private final Color SLATE = new Color(105,127,148);
	/**
	 * Light blue color
	 */
	private final Color LIGHTBLUE = new Color(218,235,239);
	/**
	 * Detail line consisting of 132 columns by default
	 */
	private final int FIXEDCOLUMNS = 132;
	// prologue from batch file
	Prologue prologue = null;
	// epilogue from batch file
	Epilogue epilogue = null;
	/**
	 * incremental count of the detail lines
	 */
	private int detailCount = 0;
	/**
	 * incremental count of the pages
	 */
	private int pageNumber = 0;
	/**
	 * instance of the DataFormat class, used to format dates and money amounts for display
	 */
	private DataFormat dataFormat = new DataFormat();
	/**
	 * instance of the batch file XML parser
	 */
	private XMLSerialize xml = null;
	/**
	 * iText Document instance
	 */
	private Document document = null;
	/**
	 * iText PdfWriter instance
	 */
	private PdfWriter pdfWriter = null;
	/**
	 * Root bookmark of the PDF outline, fetched from pdfWriter only after document.open in
	 * processAIRES; every section header and the prologue and epilogue put methods hang a bookmark
	 * under it, so those calls cannot run before processAIRES has opened the document.
	 */
	public PdfOutline outlineRoot = null;
	/**
	 * input stream parameter passed to the constructor for NCUAAIRES()
	 */
	private InputStream is = null;
	/**
	 * output stream parameter passed to the constructor for NCUAAIRES()
	 */
	private OutputStream os = null;
	/**
	 * page width in points
	 */
	private int pageWidth = 792;
	/**
	 * page height in points
	 **/
	private int pageHeight = 612;
	/**
	 * document Rectangle instance
	 */
	private Rectangle pagesize = new Rectangle( pageWidth, pageHeight);
	/**
	 * table used to collect all of the details within a section
	 */
	private PdfPTable airesTable = null;
	/**
	 * default report title
	 */
	private String reportTitle = "(No Report Title Specified)";
	// indicators for printing the Shares and Loans headers
	private boolean printedShare = false;
	/**
	 * printedShare and printedLoan are set by the first Share.put and Loan.put so each section
	 * heading is written once; Loan.putHeader also reads printedShare to know whether share rows
	 * are still pending in airesTable. Neither flag is reset, so one instance renders one report.
	 */
	private boolean printedLoan = false;

	/**
	 * @param args
	 * @throws DocumentException
	 * @throws IOException
	 * @throws FileNotFoundException
	 * @throws XMLStreamException
	 */
	public static void main(String[] args) throws DocumentException, IOException, FileNotFoundException, XMLStreamException {
		String sourceFile = null;
		String objectFile = null;

		// arguments are: sourceFile objectFile
		if (args.length == 2) {
			// The first argument is the XML input path and the second the PDF output path.
			sourceFile = args[0];
			objectFile = args[1];
		}
		// Both files are wrapped in buffered streams; the output stream is handed on to PdfWriter
		// inside processAIRES, which writes the PDF into it.
		BufferedInputStream is = new BufferedInputStream(new FileInputStream(sourceFile));
		BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(objectFile));

		NCUAAIRES na = new NCUAAIRES(is, os);
		// processAIRES does all parsing and rendering and returns after document.close, so the
		// page counter read below is final.
		na.processAIRES();

		// return the page count to standard out
		XMLStreamWriter sw = XMLOutputFactory.newInstance().createXMLStreamWriter(new BufferedOutputStream(System.out));
		// The result goes to standard output as a small XML fragment, a root element wrapping a
		// pageCount element whose text is getPageCount, one less than the page counter; flush
		// pushes the buffered text through before close.
		sw.writeStartElement("root");
		sw.writeStartElement("pageCount");
		sw.writeCharacters(new Integer(na.getPageCount()).toString());
		sw.writeEndElement();
		sw.writeEndElement();
		sw.flush();
		sw.close();

	}


	/**
	 * Only stores the two streams and binds a new XMLSerialize reader to the input; no XML is read
	 * and no PDF is created until processAIRES is called.
	 */
	NCUAAIRES( InputStream is, OutputStream os) throws XMLStreamException {
		this.is = is;
		this.os = os;

		// create the batch file XML parser
		xml = new XMLSerialize();
		xml.setXMLReader(this.is);		
		
	}

	/**
	 * query the page count, normally page total less 1 for the reports
	 * @return report total page count - 1
	 */
	public int getPageCount() {
		// pageNumber is raised by HeaderFooter.onStartPage for every page the writer starts, so
		// the result is that count minus one; read before processAIRES has run, it returns -1.
		return pageNumber - 1;
	}

	/**
	 * nested class for the header and footer
	 */
	class HeaderFooter extends PdfPageEventHelper {
		// some working fields
		Phrase pageHeaderLeft = null;
		Phrase pageHeaderRight = null;
		Phrase pageHeaderSubtitle = null;
		/**
		 * These strings are pushed in through the setters by processAIRES, first with the Prologue
		 * defaults and again after a prologue element is parsed, and are read afresh at every page
		 * end.
		 */
		String institutionId; 
		String reportTitle;
		String institutionName;
		String productionDate;
		String productionTime;
		// reference to the enclosing class
		NCUAAIRES aires = null;
		// constructor must be passed the reference to the enclosing class
		public HeaderFooter(NCUAAIRES a) {
			// Keeps the outer instance so the event can reach its page counter and fonts.
			aires = a;
		}
		// end constructor
		/**
		 * field setters
		 */
		public void setInstitutionId(String s) {
			institutionId = s;
		}

		public void setReportTitle(String s) {
			reportTitle = s;
		}

		public void setInstitutionName(String s) {
			institutionName = s;
		}

		public void setProductionDate(String s) {
			productionDate = s;
		}

		public void setProductionTime(String s) {
			productionTime = s;
		}
		
		/**
		 * Left empty: nothing needs setting up when the document opens, since the header text
		 * arrives through the setters.
		 */
		public void onOpenDocument(PdfWriter writer, Document document) {
		}

		public void onStartPage(PdfWriter writer, Document document) {
			// Counts pages as they start, so the counter already holds this page's number when
			// onEndPage draws the footer; on the third page started, pageNumber is 3 and the
			// footer reads page 3.
			aires.pageNumber++; // increment the page counter
		}

		/**
		 * Runs when a page's body is finished, so the header uses whatever title, institution name
		 * and production time were set most recently; pages finished before the prologue element
		 * is parsed show the Prologue defaults.
		 */
		public void onEndPage(PdfWriter writer, Document document) {
			// create the header phrases
			pageHeaderLeft = new Phrase(reportTitle + " - " + institutionName, aires.HELVB12);
			pageHeaderRight = new Phrase(productionTime, aires.HELVB12);
			// get the art box size
			Rectangle artSize = writer.getBoxSize("art");
			// headers
			ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_LEFT, pageHeaderLeft, artSize.getLeft(), artSize.getTop(), 0);
			// Both header strings sit on the top edge of the art box that processAIRES sets to
			// 36,36 to 756,576 points: the title and institution name start at x 36, the
			// production time ends at x 756, both with a baseline at y 576.
			ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_RIGHT, pageHeaderRight,	artSize.getRight(), artSize.getTop(), 0);
			// footers
			ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_RIGHT, new Phrase(String.format("page %d", aires.pageNumber)), artSize.getRight(), artSize.getBottom() - 18, 0);
			return;
		}
	}

	/**
	 * Table event that paints light blue bands behind alternate body rows of the prologue and
	 * epilogue tables; it draws on canvases[0], the base canvas, so the fill lies beneath the cell
	 * backgrounds, lines and text.
	 */
	public class AlternatingBackground implements PdfPTableEvent {
		public void tableLayout(PdfPTable table, float[][] widths, float[] heights, int headerRows, int rowStart, PdfContentByte[] canvases) {
			// last leaves out footer rows; widths holds one entry per row drawn in this layout and
			// heights one more, so heights[k + 1] is the lower edge of row k.
			int last = widths.length - table.getFooterRows();
			// Starting one past the header rows and stepping by two shades every second body row.
			// Example: the prologue has two header rows and six body rows, eight in all, so k
			// takes 3, 5 and 7 and the Institution Name, Production Date and Report Title rows get
			// the band.
			for (int k = table.getHeaderRows() - table.getFooterRows() + 1; k < last; k += 2) {
				// widths[k] holds the x positions of the row's cell edges, so its first and last
				// entries span the full row width.
				int bottom = widths[k].length - 1;
				Rectangle rect = new Rectangle(widths[k][0], heights[k], widths[k][bottom], heights[k + 1]);
				// With no border only the fill is drawn when the rectangle is added to the canvas.
				rect.setBackgroundColor(LIGHTBLUE);
				rect.setBorder(Rectangle.NO_BORDER);
				canvases[0].rectangle(rect);
			}
		}
	}

	/**
	 * nested class for the prologue
	 */
	public class Prologue {
		// local fields, constructor and methods

		String institutionId = "";
		/**
		 * These defaults are what prints for any element the batch omits; the bracketed name and
		 * title also reach the page header until a prologue element is parsed.
		 */
		String institutionName = "(No CU Name Specified)";
		String databaseName = "";
		String productionDate = "";
		String productionTime = "";
		String reportTitle = "(No Report Title Specified)";
		// reference to the enclosing class
		NCUAAIRES aires = null;
		// constructor must be passed the reference to the enclosing class
		public Prologue(NCUAAIRES p) {
			aires = p;
		}
		// end constructor
		/**
		 * Collect the content of this element
		 * @param xml
		 * @throws XMLStreamException
		 */
		public void get(XMLSerialize xml) throws XMLStreamException {
			// Consumes the prologue's child elements one at a time, storing the text of each
			// recognised name and sending any other element to testSkipElement so its content is
			// passed over; a repeated element overwrites the earlier value.
			while ( xml.nextSubElement() ) {
				if ( xml.nameEquals("institutionId") )
					institutionId = xml.getString();
				else if ( xml.nameEquals("institutionName") )
					institutionName = xml.getString();
				else if ( xml.nameEquals("databaseName") )
					databaseName = xml.getString();
				else if ( xml.nameEquals("productionDate") )
					productionDate = xml.getString();
				else if ( xml.nameEquals("productionTime") )
					productionTime = xml.getString();
				else if ( xml.nameEquals("reportTitle") )
					reportTitle = xml.getString();
				else {
					aires.testSkipElement(xml);			
				}
			}
		}
		
		/**
		 * print this element
		 * @throws DocumentException
		 */
		public void put() throws DocumentException {
			// Adds a Batch Answers bookmark under the outline root that fits the page width at the
			// writer's current vertical position, which getVerticalPosition(true) takes after
			// ending any pending line.
			new PdfOutline(aires.outlineRoot, new PdfDestination(PdfDestination.FITH, aires.pdfWriter.getVerticalPosition(true)), "Batch Answers", true);
			
			// A new Font built from the shared bold font, so turning it white for the heading
			// leaves HELVB8 as it is for other tables.
			Font font = new Font(aires.HELVB8);
			font.setColor(Color.WHITE);

			// Two relative widths, 30 and 102 of the 132-column line, give the label column 30/132
			// of the width; with iText's default 36-point margins the 720-point text width splits
			// into about 164 and 556 points.
			PdfPTable prologueTable = new PdfPTable(new float[] { 30f/FIXEDCOLUMNS, 102f/FIXEDCOLUMNS} );
			prologueTable.setWidthPercentage(100);
			prologueTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);

			// Default-cell settings apply to every later addCell until changed, so both heading
			// rows span the two columns and the colspan is set back to 1 before the label and
			// value pairs.
			prologueTable.getDefaultCell().setColspan(2);
			prologueTable.getDefaultCell().setRowspan(1);
			prologueTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);

			// The first heading row is a blank line without fill, then comes the slate Batch
			// Answers bar; setHeaderRows(2) makes both repeat if the table breaks across a page
			// and tells AlternatingBackground where the body starts.
			prologueTable.addCell(new Phrase(" ",font));
			prologueTable.getDefaultCell().setBackgroundColor(aires.SLATE);
			prologueTable.addCell(new Phrase("Batch Answers",font));
			prologueTable.setHeaderRows(2);	// prologue table headers

			Font content = new Font(aires.HELVN8);
			// Clearing the background keeps the slate fill off the body cells, whose banding comes
			// from AlternatingBackground instead.
			prologueTable.getDefaultCell().setBackgroundColor(null);
			prologueTable.getDefaultCell().setColspan(1);
			prologueTable.addCell(new Phrase("Institution ID",content));
			prologueTable.addCell(new Phrase(institutionId,content));
			prologueTable.addCell(new Phrase("Institution Name",content));
			prologueTable.addCell(new Phrase(institutionName,content));
			prologueTable.addCell(new Phrase("Database Name",content));
			prologueTable.addCell(new Phrase(databaseName,content));
			prologueTable.addCell(new Phrase("Production Date",content));
			// Only the production date passes through DataFormat; every other value prints exactly
			// as read.
			prologueTable.addCell(new Phrase(aires.dataFormat.convertDateToDisplay(productionDate),content));
			prologueTable.addCell(new Phrase("Production Time",content));
			prologueTable.addCell(new Phrase(productionTime,content));
			prologueTable.addCell(new Phrase("Report Title",content));
			prologueTable.addCell(new Phrase(reportTitle,content));

			// The event runs each time the table is laid out, once its row positions are known.
			prologueTable.setTableEvent(new AlternatingBackground());
			aires.document.add(prologueTable);
		}
	}
	// end nested class

	/**
	 * nested class for the epilogue
	 */
	public class Epilogue {
		// local fields, constructor and methods

		String totalShareCount = "0";
		String totalShareBalance = "0.00";
		String totalShareAccruedDividend = "0.00";
		String totalLoanCount = "0";
		String totalLoanBalance = "0.00";
		String totalLoanAccruedInterest = "0.00";
		// reference to the enclosing class
		NCUAAIRES aires = null;
		// constructor must be passed the reference to the enclosing class
		public Epilogue(NCUAAIRES p) {
			aires = p;
		}
		// end constructor
		/**
		 * Collect the content of this element
		 * @param xml
		 * @throws XMLStreamException
		 */
		public void get(XMLSerialize xml) throws XMLStreamException {
			// Same collection pattern as Prologue.get; the values stay strings, so a missing count
			// or amount keeps its default of 0 or 0.00.
			while ( xml.nextSubElement() ) {
				if ( xml.nameEquals("totalShareCount") )
					totalShareCount = xml.getString();
				else if ( xml.nameEquals("totalShareBalance") )
					totalShareBalance = xml.getString();
				else if ( xml.nameEquals("totalShareAccruedDividend") )
					totalShareAccruedDividend = xml.getString();
				else if ( xml.nameEquals("totalLoanCount") )
					totalLoanCount = xml.getString();
				else if ( xml.nameEquals("totalLoanBalance") )
					totalLoanBalance = xml.getString();
				else if ( xml.nameEquals("totalLoanAccruedInterest") )
					totalLoanAccruedInterest = xml.getString();
				else {
					aires.testSkipElement(xml);			
				}
			}
		}
		
		/**
		 * print this element
		 * @throws DocumentException
		 */
		public void put() throws DocumentException {
			// processAIRES calls this right after a page break, so the Totals bookmark lands at
			// the top of the totals page.
			new PdfOutline(aires.outlineRoot, new PdfDestination(PdfDestination.FITH, aires.pdfWriter.getVerticalPosition(true)), "Totals", true);
			
			Font font = new Font(aires.HELVB8);
			font.setColor(Color.WHITE);
			
			// Same 30 and 102 two-column layout as the prologue, so both summary pages line up
			// alike.
			PdfPTable epilogueTable = new PdfPTable(new float[] { 30f/FIXEDCOLUMNS, 102f/FIXEDCOLUMNS} );
			epilogueTable.setWidthPercentage(100);
			epilogueTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
			
			epilogueTable.getDefaultCell().setColspan(2);
			epilogueTable.getDefaultCell().setRowspan(1);
			epilogueTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
			
			epilogueTable.addCell(new Phrase(" ",font));
			epilogueTable.getDefaultCell().setBackgroundColor(aires.SLATE);
			epilogueTable.addCell(new Phrase("Totals",font));
			epilogueTable.setHeaderRows(2);	// batch file table headers

			Font content = new Font(aires.HELVN8);
			epilogueTable.getDefaultCell().setBackgroundColor(null);
			epilogueTable.getDefaultCell().setColspan(1);
			epilogueTable.addCell(new Phrase("Total Share Count",content));
			epilogueTable.addCell(new Phrase(totalShareCount,content));
			epilogueTable.addCell(new Phrase("Total Share Balance",content));
			// The four money totals go through convertMoneyToDisplay, while the two counts print
			// as read.
			epilogueTable.addCell(new Phrase(aires.dataFormat.convertMoneyToDisplay(totalShareBalance),content));
			epilogueTable.addCell(new Phrase("Total Share Accrued Dividend",content));
			epilogueTable.addCell(new Phrase(aires.dataFormat.convertMoneyToDisplay(totalShareAccruedDividend),content));
			epilogueTable.addCell(new Phrase("Total Loan Count",content));
			epilogueTable.addCell(new Phrase(totalLoanCount,content));
			epilogueTable.addCell(new Phrase("Total Loan Balance",content));
			epilogueTable.addCell(new Phrase(aires.dataFormat.convertMoneyToDisplay(totalLoanBalance),content));
			epilogueTable.addCell(new Phrase("Total Loan Accured Interest",content));
			epilogueTable.addCell(new Phrase(aires.dataFormat.convertMoneyToDisplay(totalLoanAccruedInterest),content));

			// Banding covers the six total rows below the two heading rows.
			epilogueTable.setTableEvent(new AlternatingBackground());
			aires.document.add(epilogueTable);
		}
	}
	// end nested class

	/**
	 * nested class for the Share section
	 */
	public class Share {
		// local fields, constructor and methods

		String accountNumber = "";
		/**
		 * Each field starts with a default, empty text or 0.00 for amounts, and that default is
		 * what prints when the share element lacks the child.
		 */
		String ssn = "";
		String name = "";
		String street = "";
		String city = "";
		String state = "";
		String postalCode = "";
		String otherStreet = "";
		String shareBalance = "0.00";
		String shareAmountFrozen = "0.00";
		String shareTypeCode = "";
		String certificateGrantedDate = "";
		String certificateMaturityDate = "";
		String dividendRate = "";
		String accruedDividend = "0.00";
		String lastMonetaryDate = "";
		String lastMonetaryCode = "";
		String lastFMDate = "";
		String lastFMUserCode = "";
		// reference to the enclosing class
		NCUAAIRES aires = null;
		// constructor must be passed the reference to the enclosing class
		public Share(NCUAAIRES p) {
			aires = p;
		}
		// end constructor
		/**
		 * Collect the content of this element
		 * @param xml
		 * @throws XMLStreamException
		 */
		public void get(XMLSerialize xml) throws XMLStreamException {
			// Same dispatch as Prologue.get, over the share's own set of child names.
			while ( xml.nextSubElement() ) {
				if ( xml.nameEquals("accountNumber") )
					accountNumber = xml.getString();
				else if ( xml.nameEquals("ssn") )
					ssn = xml.getString();
				else if ( xml.nameEquals("name") )
					name = xml.getString();
				else if ( xml.nameEquals("street") )
					street = xml.getString();
				else if ( xml.nameEquals("city") )
					city = xml.getString();
				else if ( xml.nameEquals("state") )
					state = xml.getString();
				else if ( xml.nameEquals("postalCode") )
					postalCode = xml.getString();
				else if ( xml.nameEquals("otherStreet") )
					otherStreet = xml.getString();
				else if ( xml.nameEquals("shareBalance") )
					shareBalance = xml.getString();
				else if ( xml.nameEquals("shareAmountFrozen") )
					shareAmountFrozen = xml.getString();
				else if ( xml.nameEquals("shareTypeCode") )
					shareTypeCode = xml.getString();
				else if ( xml.nameEquals("certificateGrantedDate") )
					certificateGrantedDate = xml.getString();
				else if ( xml.nameEquals("certificateMaturityDate") )
					certificateMaturityDate = xml.getString();
				else if ( xml.nameEquals("dividendRate") )
					dividendRate = xml.getString();
				else if ( xml.nameEquals("accruedDividend") )
					accruedDividend = xml.getString();
				else if ( xml.nameEquals("lastMonetaryDate") )
					lastMonetaryDate = xml.getString();
				else if ( xml.nameEquals("lastMonetaryCode") )
					lastMonetaryCode = xml.getString();
				else if ( xml.nameEquals("lastFMDate") )
					lastFMDate = xml.getString();
				else if ( xml.nameEquals("lastFMUserCode") )
					lastFMUserCode = xml.getString();
				else {
					aires.testSkipElement(xml);			
				}
			}
		}
		
		/**
		 * print this element
		 * @throws DocumentException
		 */
		public void put() throws DocumentException {
			// The section heading must go into airesTable before the first share row, because
			// putHeader raises the header row count to 2 and whatever is the second row at that
			// moment becomes part of the repeating header.
			if (!aires.printedShare) {
				putHeader();
				aires.printedShare = true;
			}

			// One-column wrapper: each sub-table below becomes one row of shareTable, and the
			// whole wrapper becomes a single cell of airesTable through putDetail, so an account's
			// lines share one shading.
			PdfPTable shareTable = new PdfPTable(1);
			shareTable.setWidthPercentage(100);
			Font font = new Font(aires.HELVN8);
			
			// assemble the detail table
			PdfPTable subTable = null;
			// nullString fills spacer cells; every sub-table must get exactly as many cells as it
			// has widths, because iText leaves a row that is short of cells undrawn.
			String nullString = "";
			String streetString = "";
			
			// first sub-table
			subTable = new PdfPTable(new float[] { 17f/FIXEDCOLUMNS, 11f/FIXEDCOLUMNS, 22f/FIXEDCOLUMNS, 2f/FIXEDCOLUMNS, 7f/FIXEDCOLUMNS, 12f/FIXEDCOLUMNS, 7f/FIXEDCOLUMNS, 18f/FIXEDCOLUMNS, 18f/FIXEDCOLUMNS, 18f/FIXEDCOLUMNS } );
			subTable.setWidthPercentage(100);
			subTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
			subTable.getDefaultCell().setColspan(1);
			subTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
			subTable.addCell(new Phrase(accountNumber,font));
			subTable.addCell(new Phrase(ssn,font));
			subTable.addCell(new Phrase(name,font));
			subTable.addCell(new Phrase(nullString,font));
			subTable.addCell(new Phrase(shareTypeCode,font));
			subTable.addCell(new Phrase(dividendRate,font));
			subTable.addCell(new Phrase(lastMonetaryCode,font));
			// The alignment set here stays in force for the remaining three cells, right-aligning
			// the money columns.
			subTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
			subTable.addCell(new Phrase(aires.dataFormat.convertMoneyToDisplay(shareBalance),font));
			subTable.addCell(new Phrase(aires.dataFormat.convertMoneyToDisplay(shareAmountFrozen),font));
			subTable.addCell(new Phrase(aires.dataFormat.convertMoneyToDisplay(accruedDividend),font));
			// Nesting the sub-table in a borderless cell lets each line keep its own column layout
			// inside the one-column wrapper.
			PdfPCell subCell = new PdfPCell(subTable);
			subCell.setBorder(Rectangle.NO_BORDER);
			shareTable.addCell(subCell);
			
			// second subtable
			streetString = street;
			if (!otherStreet.isEmpty()) {
				if (!streetString.isEmpty())
					streetString += ",";
				streetString += "(" + otherStreet + ")";
			}
			if (!city.isEmpty()) {
				if (!streetString.isEmpty())
					streetString += ",";
				streetString += city;
			}
			if (!state.isEmpty()) {
				if (!streetString.isEmpty())
					streetString += ",";
				streetString += state;
			}
			if (!postalCode.isEmpty()) {
				if (!streetString.isEmpty())
					streetString += ",";
				streetString += postalCode;
			}
			// When every address part is empty no address line is added at all.
			if (!streetString.isEmpty()) {
				// Widths 17, 11 and 105 put the Addr label under the SSN column and let the
				// address run across the rest of the line.
				subTable = new PdfPTable(new float[] { 17f/FIXEDCOLUMNS, 11f/FIXEDCOLUMNS, 105f/FIXEDCOLUMNS} );
				subTable.setWidthPercentage(100);
				subTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
				subTable.getDefaultCell().setColspan(1);
				subTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);

				subTable.addCell(new Phrase(nullString,font));
				subTable.addCell(new Phrase("Addr: ", font));
				subTable.addCell(new Phrase(streetString, font));
				subCell = new PdfPCell(subTable);
				subCell.setBorder(Rectangle.NO_BORDER);
				shareTable.addCell(subCell);
			}
			
			// third subtable
			subTable = new PdfPTable(new float[] { 17f/FIXEDCOLUMNS, 11f/FIXEDCOLUMNS, 22f/FIXEDCOLUMNS, 2f/FIXEDCOLUMNS, 26f/FIXEDCOLUMNS, 18f/FIXEDCOLUMNS, 18f/FIXEDCOLUMNS, 18f/FIXEDCOLUMNS } );
			subTable.setWidthPercentage(100);
			subTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
			subTable.getDefaultCell().setColspan(1);
			subTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
			subTable.addCell(new Phrase(nullString,font));
			// The labels are added even when the value is empty, so a missing FM user code shows
			// just FMUsr:.
			subTable.addCell(new Phrase("FMUsr:" + lastFMUserCode,font));
			subTable.addCell(new Phrase("FMDate:" + aires.dataFormat.convertDateToDisplay(lastFMDate),font));
			subTable.addCell(new Phrase(nullString,font));
			subTable.addCell(new Phrase("MonDate:" + aires.dataFormat.convertDateToDisplay(lastMonetaryDate),font));
			subTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
			// Each branch adds exactly one cell, an empty one when the date is absent, so the row
			// keeps its eight cells.
			if (certificateGrantedDate.isEmpty())
				subTable.addCell(new Phrase(nullString,font));
			else 
				subTable.addCell(new Phrase("CertDt:" + aires.dataFormat.convertDateToDisplay(certificateGrantedDate),font));
			if (certificateMaturityDate.isEmpty())
				subTable.addCell(new Phrase(nullString,font));
			else 
				subTable.addCell(new Phrase("MatDt:" + aires.dataFormat.convertDateToDisplay(certificateMaturityDate),font));
			// Trailing spacer fills the eighth column so the row is complete.
			subTable.addCell(new Phrase(nullString,font));
			subCell = new PdfPCell(subTable);
			subCell.setBorder(Rectangle.NO_BORDER);
			shareTable.addCell(subCell);
			
			// putDetail shades the wrapper on even counts, appends it to airesTable and may write
			// the table out.
			aires.putDetail(aires.document,shareTable);
		}

		/**
		 * print the Share section header
		 * @throws DocumentException
		 */
		public void putHeader() throws DocumentException {
			// The copied bold font is turned white below for text on the slate bar.
			Font font = new Font(aires.HELVB8);
			
			// The Shares bookmark points at the writer's position when the first share element is
			// met.
			new PdfOutline(aires.outlineRoot, new PdfDestination(PdfDestination.FITH, aires.pdfWriter.getVerticalPosition(true)), "Shares", true);
			
			// Same ten widths as the share detail lines so each heading sits over its column; the
			// fourth heading is blank over the two-column gap.
			PdfPTable shareHeaderTable = new PdfPTable(new float[] { 17f/FIXEDCOLUMNS, 11f/FIXEDCOLUMNS, 22f/FIXEDCOLUMNS, 2f/FIXEDCOLUMNS, 7f/FIXEDCOLUMNS, 12f/FIXEDCOLUMNS, 7f/FIXEDCOLUMNS, 18f/FIXEDCOLUMNS, 18f/FIXEDCOLUMNS, 18f/FIXEDCOLUMNS } );
			shareHeaderTable.setWidthPercentage(100);
			shareHeaderTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
			shareHeaderTable.getDefaultCell().setBackgroundColor(aires.SLATE);
			font.setColor(Color.WHITE);
			shareHeaderTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);

			shareHeaderTable.getDefaultCell().setColspan(1);
			shareHeaderTable.addCell(new Phrase("Share",font));
			shareHeaderTable.addCell(new Phrase("SSN",font));
			shareHeaderTable.addCell(new Phrase("Name",font));
			shareHeaderTable.addCell(new Phrase("",font));
			shareHeaderTable.addCell(new Phrase("Type", font));
			shareHeaderTable.addCell(new Phrase("DivRate",font));
			shareHeaderTable.addCell(new Phrase("LastTC",font));
			shareHeaderTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
			shareHeaderTable.addCell(new Phrase("Balance",font));
			shareHeaderTable.addCell(new Phrase("AmtFrozen",font));
			shareHeaderTable.addCell(new Phrase("DivAccrued",font));
			PdfPCell subCell = new PdfPCell(shareHeaderTable);
			subCell.setBorder(Rectangle.NO_BORDER);
			// This must follow the spacer row from startAiresTable and come before any detail row,
			// so the first two rows are exactly the spacer and this heading when the header count
			// is raised.
			aires.airesTable.addCell(subCell);
			aires.airesTable.setHeaderRows(2); // two header rows: the spacer row and the section header

		}
	}
	// end nested class

	/**
	 * nested class for the Loan section
	 */
	public class Loan {
		// local fields, constructor and methods

		String accountNumber = "";
		String ssn = "";
		String name = "";	
		String street = "";
		String city = "";
		String state = "";
		String postalCode = "";
		String otherStreet = "";
		/**
		 * Amounts default to 0.00, the rate to 0.0000 and the counters to 0; the conditional lines
		 * in put compare against these exact strings to decide what to print.
		 */
		String loanBalance = "0.00";
		String loanTypeCode = "";
		String purposeCode = "";
		String collateralCode = "";
		String loanDate = "";
		String originalLoanAmount = "0.00";
		String interestRate = "0.0000";
		String interestRateCode = "";
		String accruedInterest = "0.00";
		String creditLimit = "0.00";
		String paymentAmount = "0.00";
		String paymentFrequencyCode = "";
		String loanTerm = "0";
		String numberOfRemainingPayments = "0";
		String paymentDueDate = "";
		String daysDelinquent = "0";
		String delinquencyCounter30to59Days = "0";
		String delinquencyCounter60to89Days = "0";
		String delinquencyCounter90to119Days = "0";
		String delinquencyCounter120PlusDays = "0";
		String insiderCode = "";
		String loanOfficerCode = "";
		String creditScore = "";
		String chargeOffAmount = "0.00";
		String loanRiskGrade = "";
		String lastMonetaryDate = "";
		String lastMonetaryCode = "";
		String lastFMDate = "";
		String lastFMUserCode = "";
		String branchIdentity = "";
		// reference to the enclosing class
		NCUAAIRES aires = null;
		// constructor must be passed the reference to the enclosing class
		public Loan(NCUAAIRES p) {
			aires = p;
		}
		// end constructor
		/**
		 * Collect the content of this element
		 * @param xml
		 * @throws XMLStreamException
		 */
		public void get(XMLSerialize xml) throws XMLStreamException {
			// Same dispatch as Share.get; every value arrives as text and nothing is parsed as a
			// number here.
			while ( xml.nextSubElement() ) {
				if ( xml.nameEquals("accountNumber") )
					accountNumber = xml.getString();
				else if ( xml.nameEquals("ssn") )
					ssn = xml.getString();
				else if ( xml.nameEquals("name") )
					name = xml.getString();
				else if ( xml.nameEquals("street") )
					street = xml.getString();
				else if ( xml.nameEquals("city") )
					city = xml.getString();
				else if ( xml.nameEquals("state") )
					state = xml.getString();
				else if ( xml.nameEquals("postalCode") )
					postalCode = xml.getString();
				else if ( xml.nameEquals("otherStreet") )
					otherStreet = xml.getString();
				else if ( xml.nameEquals("loanBalance") )
					loanBalance = xml.getString();
				else if ( xml.nameEquals("loanTypeCode") )
					loanTypeCode = xml.getString();
				else if ( xml.nameEquals("purposeCode") )
					purposeCode = xml.getString();
				else if ( xml.nameEquals("collateralCode") )
					collateralCode = xml.getString();
				else if ( xml.nameEquals("loanDate") )
					loanDate = xml.getString();
				else if ( xml.nameEquals("originalLoanAmount") )
					originalLoanAmount = xml.getString();
				else if ( xml.nameEquals("interestRate") )
					interestRate = xml.getString();
				else if ( xml.nameEquals("interestRateCode") )
					interestRateCode = xml.getString();
				else if ( xml.nameEquals("accruedInterest") )
					accruedInterest = xml.getString();
				else if ( xml.nameEquals("creditLimit") )
					creditLimit = xml.getString();
				else if ( xml.nameEquals("paymentAmount") )
					paymentAmount = xml.getString();
				else if ( xml.nameEquals("paymentFrequencyCode") )
					paymentFrequencyCode = xml.getString();
				else if ( xml.nameEquals("loanTerm") )
					loanTerm = xml.getString();
				else if ( xml.nameEquals("numberOfRemainingPayments") )
					numberOfRemainingPayments = xml.getString();
				else if ( xml.nameEquals("paymentDueDate") )
					paymentDueDate = xml.getString();
				else if ( xml.nameEquals("daysDelinquent") )
					daysDelinquent = xml.getString();
				else if ( xml.nameEquals("delinquencyCounter30to59Days") )
					delinquencyCounter30to59Days = xml.getString();
				else if ( xml.nameEquals("delinquencyCounter60to89Days") )
					delinquencyCounter60to89Days = xml.getString();
				else if ( xml.nameEquals("delinquencyCounter90to119Days") )
					delinquencyCounter90to119Days = xml.getString();
				else if ( xml.nameEquals("delinquencyCounter120PlusDays") )
					delinquencyCounter120PlusDays = xml.getString();
				else if ( xml.nameEquals("insiderCode") )
					insiderCode = xml.getString();
				else if ( xml.nameEquals("loanOfficerCode") )
					loanOfficerCode = xml.getString();
				else if ( xml.nameEquals("creditScore") )
					creditScore = xml.getString();
				else if ( xml.nameEquals("chargeOffAmount") )
					chargeOffAmount = xml.getString();
				else if ( xml.nameEquals("loanRiskGrade") )
					loanRiskGrade = xml.getString();
				else if ( xml.nameEquals("branchIdentity") )
					branchIdentity = xml.getString();
				else if ( xml.nameEquals("lastMonetaryDate") )
					lastMonetaryDate = xml.getString();
				else if ( xml.nameEquals("lastMonetaryCode") )
					lastMonetaryCode = xml.getString();
				else if ( xml.nameEquals("lastFMDate") )
					lastFMDate = xml.getString();
				else if ( xml.nameEquals("lastFMUserCode") )
					lastFMUserCode = xml.getString();
				else if ( xml.nameEquals("branchIdentity") )
					branchIdentity = xml.getString();
				else {
					aires.testSkipElement(xml);			
				}
			}
		}
		
		/**
		 * print this element
		 * @throws DocumentException
		 */
		public void put() throws DocumentException {
			// As with shares, the heading goes into airesTable before the first loan row so it
			// becomes the second repeating header row.
			if (!aires.printedLoan) {
				putHeader();
				aires.printedLoan = true;
			}

			PdfPTable loanTable = new PdfPTable(1);
			loanTable.setWidthPercentage(100);
			Font font = new Font(aires.HELVN8);
			
			// assemble the detail table
			PdfPTable subTable = null;
			String nullString = "";
			String streetString = "";
			
			// first sub-table
			subTable = new PdfPTable(new float[] { 17f/FIXEDCOLUMNS, 11f/FIXEDCOLUMNS, 22f/FIXEDCOLUMNS, 2f/FIXEDCOLUMNS, 7f/FIXEDCOLUMNS, 12f/FIXEDCOLUMNS, 7f/FIXEDCOLUMNS, 18f/FIXEDCOLUMNS, 18f/FIXEDCOLUMNS, 18f/FIXEDCOLUMNS } );
			subTable.setWidthPercentage(100);
			subTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
			subTable.getDefaultCell().setColspan(1);
			subTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
			subTable.addCell(new Phrase(accountNumber,font));
			subTable.addCell(new Phrase(ssn,font));
			subTable.addCell(new Phrase(name,font));
			subTable.addCell(new Phrase(nullString,font));
			subTable.addCell(new Phrase(loanTypeCode,font));
			subTable.addCell(new Phrase(interestRate,font));
			subTable.addCell(new Phrase(lastMonetaryCode,font));
			subTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
			subTable.addCell(new Phrase(aires.dataFormat.convertMoneyToDisplay(loanBalance),font));
			subTable.addCell(new Phrase(aires.dataFormat.convertMoneyToDisplay(originalLoanAmount),font));
			subTable.addCell(new Phrase(aires.dataFormat.convertMoneyToDisplay(accruedInterest),font));
			PdfPCell subCell = new PdfPCell(subTable);
			subCell.setBorder(Rectangle.NO_BORDER);
			loanTable.addCell(subCell);
			
			// second subtable
			streetString = street;
			if (!otherStreet.isEmpty()) {
				if (!streetString.isEmpty())
					streetString += ",";
				streetString += "(" + otherStreet + ")";
			}
			if (!city.isEmpty()) {
				if (!streetString.isEmpty())
					streetString += ",";
				streetString += city;
			}
			if (!state.isEmpty()) {
				if (!streetString.isEmpty())
					streetString += ",";
				streetString += state;
			}
			if (!postalCode.isEmpty()) {
				if (!streetString.isEmpty())
					streetString += ",";
				streetString += postalCode;
			}
			if (!streetString.isEmpty()) {
				subTable = new PdfPTable(new float[] { 17f/FIXEDCOLUMNS, 11f/FIXEDCOLUMNS, 105f/FIXEDCOLUMNS} );
				subTable.setWidthPercentage(100);
				subTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
				subTable.getDefaultCell().setColspan(1);
				subTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);

				subTable.addCell(new Phrase(nullString,font));
				subTable.addCell(new Phrase("Addr: ", font));
				subTable.addCell(new Phrase(streetString, font));
				subCell = new PdfPCell(subTable);
				subCell.setBorder(Rectangle.NO_BORDER);
				loanTable.addCell(subCell);
			}
			
			// third subtable
			subTable = new PdfPTable(new float[] { 17f/FIXEDCOLUMNS, 11f/FIXEDCOLUMNS, 22f/FIXEDCOLUMNS, 2f/FIXEDCOLUMNS, 26f/FIXEDCOLUMNS, 18f/FIXEDCOLUMNS, 18f/FIXEDCOLUMNS, 18f/FIXEDCOLUMNS } );
			subTable.setWidthPercentage(100);
			subTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
			subTable.getDefaultCell().setColspan(1);
			subTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
			subTable.addCell(new Phrase(nullString,font));
			subTable.addCell(new Phrase("FMUsr:" + lastFMUserCode,font));
			subTable.addCell(new Phrase("FMDate:" + aires.dataFormat.convertDateToDisplay(lastFMDate),font));
			subTable.addCell(new Phrase(nullString,font));
			subTable.addCell(new Phrase("MonDate:" + aires.dataFormat.convertDateToDisplay(lastMonetaryDate),font));
			subTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
			// These three are always shown with their labels, even at their defaults.
			subTable.addCell(new Phrase("CrdLmt: " + aires.dataFormat.convertMoneyToDisplay(creditLimit),font));
			subTable.addCell(new Phrase("Pmt: " + aires.dataFormat.convertMoneyToDisplay(paymentAmount),font));
			subTable.addCell(new Phrase("DueDt: " + aires.dataFormat.convertDateToDisplay(paymentDueDate),font));
			subCell = new PdfPCell(subTable);
			subCell.setBorder(Rectangle.NO_BORDER);
			loanTable.addCell(subCell);
			
			// fourth subtable
			subTable = new PdfPTable(new float[] { 17f/FIXEDCOLUMNS, 11f/FIXEDCOLUMNS, 22f/FIXEDCOLUMNS, 2f/FIXEDCOLUMNS, 7f/FIXEDCOLUMNS, 12f/FIXEDCOLUMNS, 7f/FIXEDCOLUMNS, 18f/FIXEDCOLUMNS, 18f/FIXEDCOLUMNS, 18f/FIXEDCOLUMNS } );
			subTable.setWidthPercentage(100);
			subTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
			subTable.getDefaultCell().setColspan(1);
			subTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
			subTable.addCell(new Phrase(nullString,font));
			subTable.addCell(new Phrase("Purp:" + purposeCode,font));
			subTable.addCell(new Phrase("Coll:" + collateralCode,font));
			subTable.addCell(new Phrase(nullString,font));
			subTable.addCell(new Phrase("Freq:" + paymentFrequencyCode,font));
			subTable.addCell(new Phrase("Rem:" + numberOfRemainingPayments,font));
			subTable.addCell(new Phrase("Trm:" + loanTerm,font));
			subTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
			// Each branch adds one cell, blank when the value is empty, keeping the row at ten
			// cells.
			if (loanOfficerCode.isEmpty())
				subTable.addCell(new Phrase(nullString,font));
			else 
				subTable.addCell(new Phrase("Officer: " + loanOfficerCode,font));
			subTable.addCell(new Phrase("LnDt: " + aires.dataFormat.convertDateToDisplay(loanDate),font));
			if (creditScore.isEmpty())
				subTable.addCell(new Phrase(nullString,font));
			else 
				subTable.addCell(new Phrase("CredSc: " + creditScore,font));
			subCell = new PdfPCell(subTable);
			subCell.setBorder(Rectangle.NO_BORDER);
			loanTable.addCell(subCell);
			
			// fifth subtable
			if ((!branchIdentity.isEmpty()) || (!daysDelinquent.equals("0")) || (!delinquencyCounter30to59Days.equals("0")) || (!delinquencyCounter60to89Days.equals("0")) || (!delinquencyCounter90to119Days.equals("0")) || (!delinquencyCounter120PlusDays.equals("0"))) {
				// Eight widths summing to 132; 11 and 22 merge into 33 and 12 and 7 into 19, so
				// the boundaries at 17, 50, 52, 59 and 78 still fall on the grid above.
				subTable = new PdfPTable(new float[] { 17f/FIXEDCOLUMNS, 33f/FIXEDCOLUMNS, 2f/FIXEDCOLUMNS, 7f/FIXEDCOLUMNS, 19f/FIXEDCOLUMNS, 18f/FIXEDCOLUMNS, 18f/FIXEDCOLUMNS, 18f/FIXEDCOLUMNS } );
				subTable.setWidthPercentage(100);
				subTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
				subTable.getDefaultCell().setColspan(1);
				subTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
				subTable.addCell(new Phrase(nullString,font));
				if (branchIdentity.isEmpty())
					subTable.addCell(new Phrase(nullString,font));
				else 
					subTable.addCell(new Phrase("Branch ID: " + branchIdentity,font));
				subTable.addCell(new Phrase(nullString,font));
				if (daysDelinquent.equals("0"))
					subTable.addCell(new Phrase(nullString,font));
				else 
					subTable.addCell(new Phrase("DQ:" + daysDelinquent,font));
				// When all four counters are 0, four blanks keep the row at eight cells; otherwise
				// all four print, zeros included, so counters of 2, 0, 0, 0 show every bucket.
				if ((delinquencyCounter30to59Days.equals("0")) && (delinquencyCounter60to89Days.equals("0")) && (delinquencyCounter90to119Days.equals("0")) && (delinquencyCounter120PlusDays.equals("0"))) {
					subTable.addCell(new Phrase(nullString,font));
					subTable.addCell(new Phrase(nullString,font));
					subTable.addCell(new Phrase(nullString,font));
					subTable.addCell(new Phrase(nullString,font));
				} else {
					subTable.addCell(new Phrase("DQ 30-59: " + delinquencyCounter30to59Days,font));
					subTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
					subTable.addCell(new Phrase("DQ 60-89: " + delinquencyCounter60to89Days,font));
					subTable.addCell(new Phrase("DQ 90-119: " + delinquencyCounter90to119Days,font));
					subTable.addCell(new Phrase("DQ 120+: " + delinquencyCounter120PlusDays,font));
				}
				subCell = new PdfPCell(subTable);
				subCell.setBorder(Rectangle.NO_BORDER);
				loanTable.addCell(subCell);
			}
			
			// sixth subtable
			if ((!insiderCode.isEmpty()) || (!chargeOffAmount.equals("0.00")) ||  (!loanRiskGrade.isEmpty())) {			
				// Six widths with boundaries at 17, 50, 52, 71, 96 and 132, all on the ten-column
				// grid; the last 36-column cell spans the final two money columns.
				subTable = new PdfPTable(new float[] { 17f/FIXEDCOLUMNS, 33f/FIXEDCOLUMNS, 2f/FIXEDCOLUMNS, 19f/FIXEDCOLUMNS, 25f/FIXEDCOLUMNS, 36f/FIXEDCOLUMNS} );
				subTable.setWidthPercentage(100);
				subTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
				subTable.getDefaultCell().setColspan(1);
				subTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
				subTable.addCell(new Phrase(nullString,font));
				if (insiderCode.isEmpty())
					subTable.addCell(new Phrase(nullString,font));
				else 
					subTable.addCell(new Phrase("InsiderCode: " + insiderCode,font));
				subTable.addCell(new Phrase(nullString,font));
				if (loanRiskGrade.isEmpty())
					subTable.addCell(new Phrase(nullString,font));
				else 
					subTable.addCell(new Phrase("RiskGrade: " + loanRiskGrade,font));
				subTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
				// Once the line is shown, the charge-off amount prints even when it is zero.
				subTable.addCell(new Phrase("ChgOffAmt: " + aires.dataFormat.convertMoneyToDisplay(chargeOffAmount),font));
				subTable.addCell(new Phrase(nullString,font));
				subCell = new PdfPCell(subTable);
				subCell.setBorder(Rectangle.NO_BORDER);
				loanTable.addCell(subCell);
			}
			// The whole loan block becomes a single row of airesTable.
			aires.putDetail(aires.document,loanTable);
		}

		/**
		 * print the Loan section header
		 * @throws DocumentException
		 */
		public void putHeader() throws DocumentException {
			// The copied bold font is turned white below for text on the slate bar.
			Font font = new Font(aires.HELVB8);
			
			// flush the share table before starting the loan section
			if (aires.printedShare) {
				// If shares were printed, airesTable still holds their unwritten rows and the
				// share heading; marking it complete and adding it writes the rest, then a fresh
				// table on a new page keeps the share heading from repeating over loan rows.
				aires.airesTable.setComplete(true);
				aires.document.add(aires.airesTable);
				// and print a new one starting on a new page
				aires.document.newPage();
				aires.startAiresTable();
			}
			// Taken after that page break, so when shares came first the Loans bookmark points at
			// the top of the first loan page.
			new PdfOutline(aires.outlineRoot, new PdfDestination(PdfDestination.FITH, aires.pdfWriter.getVerticalPosition(true)), "Loans", true);
			
			// Mirrors the share heading grid, with loan column titles.
			PdfPTable loanHeaderTable = new PdfPTable(new float[] { 17f/FIXEDCOLUMNS, 11f/FIXEDCOLUMNS, 22f/FIXEDCOLUMNS, 2f/FIXEDCOLUMNS, 7f/FIXEDCOLUMNS, 12f/FIXEDCOLUMNS, 7f/FIXEDCOLUMNS, 18f/FIXEDCOLUMNS, 18f/FIXEDCOLUMNS, 18f/FIXEDCOLUMNS } );
			loanHeaderTable.setWidthPercentage(100);
			loanHeaderTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
			loanHeaderTable.getDefaultCell().setBackgroundColor(aires.SLATE);
			font.setColor(Color.WHITE);
			loanHeaderTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
			loanHeaderTable.getDefaultCell().setColspan(1);
			loanHeaderTable.addCell(new Phrase("Loan",font));
			loanHeaderTable.addCell(new Phrase("SSN",font));
			loanHeaderTable.addCell(new Phrase("Name",font));
			loanHeaderTable.addCell(new Phrase("",font));
			loanHeaderTable.addCell(new Phrase("Type", font));
			loanHeaderTable.addCell(new Phrase("IntRate",font));
			loanHeaderTable.addCell(new Phrase("LastTC",font));
			loanHeaderTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
			loanHeaderTable.addCell(new Phrase("Balance",font));
			loanHeaderTable.addCell(new Phrase("OrigAmt",font));
			loanHeaderTable.addCell(new Phrase("IntAccrued",font));
			PdfPCell subCell = new PdfPCell(loanHeaderTable);
			subCell.setBorder(Rectangle.NO_BORDER);
			// Becomes the second row, after the fresh table's spacer, before any loan detail.
			aires.airesTable.addCell(subCell);
			aires.airesTable.setHeaderRows(2); // two header rows: the spacer row and the section header

		}
	}
	// end nested class

	/**
	 * utility function that adds <var>detailTable</var> as a row of <code>airesTable</code>,
	 * shading every other row, and writes <code>airesTable</code> to the document every 20 details.
	 * @param document
	 * @param detailTable

	 * @throws DocumentException
	 */
	public void putDetail(Document document, PdfPTable detailTable) throws DocumentException {
		// Wraps the per-account table in a borderless cell so it fills one full-width row.
		PdfPCell cell = new PdfPCell(detailTable);
		cell.setBorder(Rectangle.NO_BORDER);
		// The count rises before the tests, so the 2nd, 4th and 6th details are shaded; it is
		// never reset, so shading and the 20-row rhythm carry on from shares into loans. Example:
		// after three shares the first loan is detail 4 and is shaded.
		detailCount++;
		if (detailCount % 2 == 0) cell.setBackgroundColor(LIGHTBLUE);
		airesTable.addCell(cell);
		// airesTable is marked incomplete, so adding it writes the rows held so far and iText then
		// drops them, keeping only the header rows; after detail 40 the rows for details 21 to 40
		// are written and the next add starts from detail 41.
		if ( (detailCount % 20) == 0) {
			// write the detail lines in chunks of 20
			document.add(airesTable);
		}

	}
	
    
    /**
	 * skips the current element and all of its content
	 * 
     * @param xs 
     */
    public void testSkipElement(XMLSerialize xs) throws XMLStreamException {
		// Delegates to XMLSerialize, so any unrecognised element, at any level, is passed over
		// together with its children.
		xs.skipElement();
	}
	
	/**
	 * utility function to initialize the <code>airesTable </code>PdfPTable and set header row constraints.
	 * @throws DocumentException
	 */	
	public void startAiresTable() throws  DocumentException {
		// Called once before parsing and again by Loan.putHeader after the share rows are written;
		// each call replaces the previous table.
		airesTable = new PdfPTable(1);
		// the table is written in chunks, so it stays incomplete until the section ends
		airesTable.setComplete(false);
		airesTable.setWidthPercentage(100);
		// A blank spacer row that, as header row 1, repeats at the top of each page the table
		// continues on, keeping the details apart from the page header.
		PdfPCell dummyCell = new PdfPCell(new Phrase(" "));
		dummyCell.setBorder(Rectangle.NO_BORDER);
		airesTable.addCell(dummyCell);
		airesTable.setHeaderRows(1); // the spacer row is the first header row

	}

	/**
	 * primary work method of the class
	 * <p>
	 * Governed by the Document open / Document close
	 * <br>root - ncuaaires: Prologue - Share - Loan - ... - Epilogue
	 * <p>
	 * @throws DocumentException
	 * @throws XMLStreamException
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public void processAIRES() throws DocumentException, XMLStreamException, FileNotFoundException, IOException {
		// start the PDF content
		document = new Document ( pagesize);
		// The writer streams the PDF into the output stream given to the constructor.
		pdfWriter = PdfWriter.getInstance (document, os);
		
		// The event must be registered before document.open so onStartPage counts the first page.
		HeaderFooter event = new HeaderFooter(this);
		// Set before any page ends, because onEndPage reads this box back with getBoxSize to place
		// the header and footer.
		pdfWriter.setBoxSize("art", new Rectangle(36, 36, 756, 576));
        pdfWriter.setPageEvent(event);
		document.addTitle("NCUA AIRES");
		document.addAuthor("Report Author, Example Co.");
		document.addSubject("NCUA AIRES");
		document.addKeywords("NCUA, AIRES, Batch, Report");
		document.addCreator("NCUAAIRES.java, using iText");
		// Opening starts page 1 and fires onStartPage; the root outline and any content can only
		// be used from here on.
		document.open();
		
		outlineRoot = pdfWriter.getRootOutline();
		
		// airesTable must exist before any share or loan is put, since putHeader and putDetail add
		// to it.
		startAiresTable();
		
		// Moves the parser to the root element; any name other than ncuaAIRES ends processing with
		// an XMLStreamException naming the element found.
		xml.getRootElement();

		if (! xml.nameEquals("ncuaAIRES")) {
			throw new XMLStreamException("Invalid root element name - " + xml.getNameLocalPart());
		}

		// The header event gets the Prologue defaults up front so pages that end before a prologue
		// element is parsed still have header text.
		prologue = new Prologue(this);
		event.setInstitutionId(prologue.institutionId);
		event.setInstitutionName(prologue.institutionName);
		event.setProductionDate(prologue.productionDate);
		event.setProductionTime(prologue.productionTime);
		event.setReportTitle(prologue.reportTitle);
		// The epilogue object exists even when the batch has no epilogue element, so the totals
		// page always prints, with defaults if need be.
		epilogue = new Epilogue(this);
				
		// build the content
		while ( xml.nextSubElement()) {
			if ( xml.nameEquals("prologue") ) {
				// A later prologue element overwrites the fields read before, and its values reach
				// only the pages that end after this point.
				prologue.get(xml);
				// use the prologue data in an upcoming HeaderFooter event
				event.setInstitutionId(prologue.institutionId);
				event.setInstitutionName(prologue.institutionName);
				event.setProductionDate(prologue.productionDate);
				event.setProductionTime(prologue.productionTime);
				event.setReportTitle(prologue.reportTitle);
			} else if ( xml.nameEquals("share") ) {
				// A new Share for each element, so no field carries over from the previous
				// account.
				Share share = new Share(this);
				share.get(xml);
				share.put();
			}
			else if ( xml.nameEquals("loan") ) {
				Loan loan = new Loan(this);
				loan.get(xml);
				loan.put();
			}
			else if ( xml.nameEquals("epilogue") ) {
				epilogue.get(xml);
			}
			else {
				testSkipElement(xml);			
			}
		}

		// close airesTable with a flush
		airesTable.setComplete(true);
		document.add(airesTable);
		
		// now write the epilogue (totals) on a new page
		document.newPage();
		// The totals go on a fresh page after all details.
		epilogue.put();
		
		// now write the prologue (introduction) on a new page
		document.newPage();
		// The prologue prints last, on its own page, even though it is read first.
		prologue.put();
		
		// Closing ends the final page, which fires onEndPage for its header and footer, and
		// finishes the PDF in the output stream.
		document.close(); // close the document
	}
}
// end of NCUAAIRES class
