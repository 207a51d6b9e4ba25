/*
 * Converts an XML activity feed into a landscape PDF report using iText. The feed has a root
 * networkInternationalActivityReport element, and its prologue, item and totals children are read
 * one at a time through a shared XMLSerialize cursor. Each inner class pairs a get method, which
 * copies recognised child elements into its fields, with a put method, which lays those fields out
 * as PdfPTables, so get must run before put. Items become rows of one lazily created outer table,
 * which is written after the input ends; the fee totals and then the prologue's parameter list
 * follow, each on its own page. A HeaderFooter page event draws the title line and page number
 * from prologue values and advances the pageNumber counter that getPageCount reports.
 */
package com.prirezo.batch;

import com.prirezo.common.DataFormat;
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

public class NetworkInternationalActivityReport {

	/**
	 * Because this is true, testSkipElement prints the local name of every unrecognised element to
	 * stderr before skipping it.
	 */
	private final boolean DEBUGMODE = true;
	
	// Symbolic names for various painting objects:
	private final Font COURN8 = FontFactory.getFont(FontFactory.COURIER, 8, Font.NORMAL);
	private final Font COURB8 = FontFactory.getFont(FontFactory.COURIER, 8, Font.BOLD);
	private final Font HELVN8 = FontFactory.getFont(FontFactory.HELVETICA, 8, Font.NORMAL);
	private final Font HELVB8 = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 8, Font.BOLD);
	private final Font HELVB12 = FontFactory.getFont(FontFactory.HELVETICA, 12, Font.BOLD);
	private final Font DINGN8 = FontFactory.getFont(FontFactory.ZAPFDINGBATS, 8, Font.NORMAL);
	private final Font DINGB8 = FontFactory.getFont(FontFactory.ZAPFDINGBATS, 8, Font.BOLD);
	private final String ARROW = String.valueOf((char) 220);
	private final Color SLATE = new Color(0x69, 0x7f, 0x94);
	// 105, 127, 148
	private final Color LIGHTGREEN = new Color(0x99, 0xE1, 0x99);
	// 153, 225, 153
	private final int FIXEDCOLUMNS = 132;

	/**
	 * HeaderFooter.onStartPage increments this counter once per started page. The footer text and
	 * getPageCount both read it.
	 */
	private int pageNumber = 0;
	/**
	 * Prologue uses this to turn targetDate into display form, and Item uses it for the posting
	 * and fee amounts.
	 */
	private DataFormat dataFormat = new DataFormat();

	/**
	 * Single cursor shared by every get method. Each get consumes the children of the element the
	 * cursor currently sits on, so it must be called right after nameEquals has matched that
	 * element.
	 */
	private XMLSerialize xml;
	private Document document;
	private PdfWriter pdfWriter;

	private InputStream inputStream;
	private OutputStream outputStream;
	
	/**
	 * 792 x 612 points is 11 x 8.5 inches at 72 points per inch, so pages are landscape.
	 */
	private int pageWidth = 792;
	private int pageHeight = 612;
	private Rectangle pagesize = new Rectangle(pageWidth, pageHeight);

	/**
	 * Created with default values before any input is read, so the header has text even if no
	 * prologue element arrives.
	 */
	Prologue prologue;
	/**
	 * Stays null until the first item element, so a feed without items adds no item table and no
	 * extra page break.
	 */
	PdfPTable itemTable;
	Totals totals;

	/**
	 * <P>The main method provides a simple means for testing the class from the command line.
	 * 
	 * <P>Normal usage: <BR>
	 * <blockquote><code>
	 * java NetworkInternationalActivityReport inputFileName outputFileName
	 * </code></blockquote><P>
	 * 
	 * <P>In addition to producing the PDF output in the named file this main()
	 * writes the total page count as a small XML document to stdout.
	 * The command line parameters must be the file names of the XML input and PDF output files.
	 */
	public static void main(String[] args) throws DocumentException, IOException, FileNotFoundException, XMLStreamException {

		String inputFilename = null;
		BufferedInputStream inpStream;

		String outputFilename = null;
		BufferedOutputStream outStream;

		NetworkInternationalActivityReport report;

		// With any other argument count both names stay null, and new FileInputStream(null) throws
		// NullPointerException before any PDF is written.
		if (args.length == 2) {
			inputFilename = args[0];
			outputFilename = args[1];
		}

		inpStream = new BufferedInputStream(new FileInputStream(inputFilename));
		outStream = new BufferedOutputStream(new FileOutputStream(outputFilename));

		report = new NetworkInternationalActivityReport(inpStream, outStream);
		report.processNetworkInternationalActivity();

		// Output the page count in a document to stdout
		XMLOutputFactory f = XMLOutputFactory.newInstance();
		XMLStreamWriter w = f.createXMLStreamWriter(new BufferedOutputStream(System.out));
		w.writeStartElement("root");
		w.writeStartElement("pageCount");
		w.writeCharacters(new Integer(report.getPageCount()).toString());
		w.writeEndElement();
		w.writeEndElement();
		w.flush();
		w.close();

	}

	/**
	 * The reader is bound to the stream at construction time, so a malformed start of input can
	 * fail here with XMLStreamException before any PDF exists.
	 */
	NetworkInternationalActivityReport(InputStream nis, OutputStream nos) throws XMLStreamException {
		this.inputStream = nis;
		this.outputStream = nos;

		xml = new XMLSerialize();
		xml.setXMLReader(inputStream);
	}

	/**
	 * Builds the whole PDF in one pass over the input. Because each element is turned into cells
	 * as soon as it is read, an element's values affect only the output produced after it.
	 */
	public void processNetworkInternationalActivity() throws DocumentException, XMLStreamException,
			FileNotFoundException, IOException {
		// Create the document and write:
		document = new Document(pagesize);
		pdfWriter = PdfWriter.getInstance(document, outputStream);
		HeaderFooter event = new HeaderFooter(this);

		// Note: The maximum printable area is normally below: (36,36) to (756,576)
		pdfWriter.setBoxSize("art", new Rectangle(36, 36, 756, 576));

		// The event is registered before document.open, so the first page's onStartPage is counted
		// as well.
		pdfWriter.setPageEvent(event);

		document.addTitle("Network International Activity Report");
		document.addAuthor("Report Author, Example Co.");
		document.addSubject("Network International Activity Report");
		document.addKeywords("ATM, EFT, Network, Shared, Branching, Balancing, Settlement, Report");
		document.addCreator("NetworkInternationalActivityReport.java, using iText");

		document.open();

		// ---- Outer-most iteration is over the sub-elements of the networkInternationalActivityReport element:

		// Process the root element:
		xml.getRootElement();
		if (!xml.nameEquals("networkInternationalActivityReport")) {
			throw new XMLStreamException("Invalid root element name - " + xml.getNameLocalPart());
		}
		// The event gets its own copies of the prologue strings, which it reads whenever a page
		// ends.
		prologue = new Prologue(this);
		event.setInstitutionId(prologue.institutionId);
		event.setInstitutionName(prologue.institutionName);
		event.setTargetDate(prologue.targetDate);
		event.setProductionDate(prologue.productionDate);
		event.setProductionTime(prologue.productionTime);
		event.setReportTitle(prologue.reportTitle);
		totals = new Totals(this);
		while (xml.nextSubElement()) {
			// Process a series of subelements;
			if (xml.nameEquals("prologue")) {
				// The setters are called again after reading because HeaderFooter keeps separate
				// references. Pages that ended before this point keep the earlier header text.
				prologue.get(xml);
				event.setInstitutionId(prologue.institutionId);
				event.setInstitutionName(prologue.institutionName);
				event.setTargetDate(prologue.targetDate);
				event.setProductionDate(prologue.productionDate);
				event.setProductionTime(prologue.productionTime);
				event.setReportTitle(prologue.reportTitle);
			} else if (xml.nameEquals("item")) {
				// The first item creates the one-column outer table. Each of its rows holds one
				// complete item, after a spacer row and a heading row added once.
				if (itemTable == null) {
					itemTable = new PdfPTable(1);
					itemTable.setComplete(false); // Allows table to span multiple pages without completion until all items are
													// put

					itemTable.setWidthPercentage(100);
					PdfPCell cell = itemTable.getDefaultCell();
					cell.setBorder(0);
					cell.setRowspan(1);
					// This throwaway Item is used only to add the spacer row and the heading row.
					new Item(this).putHeader(itemTable);

					// Striping the outer table shades alternate item rows rather than single lines
					// within an item.
					AlternatingBackground zebrastripes = new AlternatingBackground();
					itemTable.setTableEvent(zebrastripes);
				}

				// A new Item for each element makes fields missing from this element fall back to
				// defaults instead of carrying over from the previous item.
				Item anItem = new Item(this);
				anItem.get(xml);
				anItem.put(document, itemTable);
			} else if (xml.nameEquals("totals")) {
				// If several totals elements appear, later values overwrite earlier ones, and only
				// the final values are printed.
				totals.get(xml);
			} else {
				testSkipElement(xml);
			}
		}

		// The item table is completed and added only once, here, after all items. The newPage call
		// starts the totals on a fresh page; with no items, the totals start on the current page.
		if (itemTable != null) {
			itemTable.setComplete(true);
			document.add(itemTable);
			document.newPage();
		}

		totals.put(document);
		document.newPage();

		// After the newPage call above, the prologue's parameter list is the last content of the
		// report.
		prologue.put(document);

		document.close();
	}

	/**
	 * Returns one less than the number of pages that onStartPage counted.
	 */
	public int getPageCount() {
		return pageNumber - 1;
	}

	/**
	 * skipElement consumes the whole unknown element, including its children, so the caller's
	 * nextSubElement loop continues with the next sibling.
	 */
	public void testSkipElement(XMLSerialize xml) throws XMLStreamException {
		// For debug purposes, we might want to note the element
		if (DEBUGMODE) {
			System.err.println("Unexpected element: " + xml.getNameLocalPart());
		}
		xml.skipElement();
	}

	// Inner class to add a header-footer combination
	class HeaderFooter extends PdfPageEventHelper {

		NetworkInternationalActivityReport report;

		Phrase pageHeaderLeft = null;
		Phrase pageHeaderRight = null;
		Phrase pageHeaderSubtitle = null;

		/**
		 * Set from Prologue through the setters below and read again on every onEndPage call.
		 */
		String institutionId;
		String reportTitle;
		String institutionName;
		String targetDate;
		String productionDate;
		String productionTime;

		// Constructor is parameterized to permit access to methods in the NetworkInternationalActivityReport class:
		public HeaderFooter(NetworkInternationalActivityReport report) {
			this.report = report;
		}

		public void setInstitutionId(String id) {
			institutionId = id;
		}

		public void setReportTitle(String title) {
			reportTitle = title;
		}

		public void setInstitutionName(String name) {
			institutionName = name;
		}

		public void setTargetDate(String date) {
			targetDate = date;
		}

		public void setProductionDate(String date) {
			productionDate = date;
		}

		public void setProductionTime(String time) {
			productionTime = time;
		}

		public void onOpenDocument(PdfWriter writer, Document document) {
		}

		/**
		 * Runs once for each page as it begins, so the count already includes the current page by
		 * the time onEndPage draws the footer.
		 */
		public void onStartPage(PdfWriter writer, Document document) {
			report.pageNumber++;
		}

		/**
		 * Rebuilds the phrases on every page from the current field values, so a prologue read
		 * mid-document changes the headers of later pages only.
		 */
		public void onEndPage(PdfWriter writer, Document document) {
			/*
			 * The header shows the report title and institution name on the left and the production time on the right.
			 */
			pageHeaderLeft = new Phrase(reportTitle + " - " + institutionName, HELVB12);

			pageHeaderRight = new Phrase(productionTime, HELVB12);

			/*
			 * The header and footer are positioned relative to the "art" box.
			 */
			Rectangle rect = writer.getBoxSize("art");

			// The left header sits at the art box's top-left corner (36, 576), and the
			// right-aligned production time ends at (756, 576).
			ColumnText.showTextAligned(
					writer.getDirectContent(),
					Element.ALIGN_LEFT,
					pageHeaderLeft,
					rect.getLeft(),
					rect.getTop(),
					0);

			ColumnText.showTextAligned(
					writer.getDirectContent(),
					Element.ALIGN_RIGHT,
					pageHeaderRight,
					rect.getRight(),
					rect.getTop(),
					0);

			// Produce the page number in the footer:
			Phrase pageNumber = new Phrase(String.format("page %d", report.pageNumber));
			// The footer baseline is 18 points below the art box bottom, 36 - 18 = 18, so it falls
			// inside the bottom margin.
			ColumnText.showTextAligned(
					writer.getDirectContent(),
					Element.ALIGN_RIGHT,
					pageNumber,
					rect.getRight(),
					rect.getBottom() - 18,
					0);
		}
	}

	/**
	 * Table event that paints every second row light green after the table is laid out. Prologue,
	 * Totals and the outer item table use it.
	 */
	public class AlternatingBackground implements PdfPTableEvent {

		public void tableLayout(PdfPTable table, float[][] width, float[] height, int headerRows, int rowStart,
				PdfContentByte[] canvases) {

			// width has one entry per row laid out in this call, so footer rows are excluded from
			// shading.
			int rowCount = width.length - table.getFooterRows();

			// With headerRows 2 and footerRows 0, as in Prologue and Totals, shading starts at row
			// 3 and covers rows 3, 5, 7 and so on. The item table sets no header rows, so there it
			// starts at row 1.
			for (int rowGroup = table.getHeaderRows() - table.getFooterRows() + 1; rowGroup < rowCount; rowGroup += 2) {
				int colCount = width[rowGroup].length - 1;
				Rectangle rect = new Rectangle(
						width[rowGroup][0],
						height[rowGroup],
						width[rowGroup][colCount],
						height[rowGroup + 1]);
				rect.setBackgroundColor(LIGHTGREEN);
				rect.setBorder(0);
				// canvases[0] is iText's base canvas, drawn beneath cell backgrounds and text, so
				// the SLATE heading cells still show over any shading.
				canvases[0].rectangle(rect);
			}
		}
	}

	public class Prologue {
		NetworkInternationalActivityReport report;
		/**
		 * These defaults appear on the final page when the input omits the matching elements.
		 */
		String institutionId = "0";
		String institutionName = "(No CU Name Specified)";
		String databaseName = "";
		String productionDate = "";
		String productionTime = "";
		String reportTitle = "(No Report Title Specified)";
		Option category = new Option("T","Transaction activity");
		Option issuerAcquirerOption = new Option("I","Issuer");
		Option cardBasedOption = new Option("C","Card based");
		String networkConnectionSerial = "";
		String networkConnectionDescription = "";
		String targetDate = "";

		public Prologue(NetworkInternationalActivityReport report) {
			this.report = report;
		}

		/**
		 * Overwrites only the fields whose elements appear, so repeated prologue elements merge,
		 * with the last value of each field winning.
		 */
		public void get(XMLSerialize xml) throws XMLStreamException {
			// Process a series of subelements;
			while (xml.nextSubElement()) {
				if (xml.nameEquals("institutionId")) {
					institutionId = xml.getString();
				} else if (xml.nameEquals("institutionName")) {
					institutionName = xml.getString();
				} else if (xml.nameEquals("databaseName")) {
					databaseName = xml.getString();
				} else if (xml.nameEquals("productionDate")) {
					productionDate = xml.getString();
				} else if (xml.nameEquals("productionTime")) {
					productionTime = xml.getString();
				} else if (xml.nameEquals("reportTitle")) {
					reportTitle = xml.getString();
				} else if (xml.nameEquals("category")) {
					category = xml.getOption();
				} else if (xml.nameEquals("issuerAcquirerOption")) {
					issuerAcquirerOption = xml.getOption();
				} else if (xml.nameEquals("cardBasedOption")) {
					cardBasedOption = xml.getOption();
				} else if (xml.nameEquals("networkConnectionSerial")) {
					networkConnectionSerial = xml.getString();
				} else if (xml.nameEquals("networkConnectionDescription")) {
					networkConnectionDescription = xml.getString();
				} else if (xml.nameEquals("targetDate")) {
					targetDate = xml.getString();
				} else {
					report.testSkipElement(xml);
				}
			}
		}

		/**
		 * Lays the prologue fields out as a two-column table of label and value, placed on the
		 * last page.
		 */
		public void put(Document document) throws DocumentException {

			Font whiteHeaderFont = new Font(HELVB8);
			whiteHeaderFont.setColor(Color.WHITE);

			int columns = FIXEDCOLUMNS;

			// 30 + 102 = 132 units, so labels take about 23% of the width.
			float wL = 30.0f / (float) columns;
			float wR = 102.0f / (float) columns;
			PdfPTable table = new PdfPTable(new float[] { wL, wR });
			table.setWidthPercentage(100f);
			PdfPCell cell = table.getDefaultCell();
			cell.setBorder(0);
			cell.setColspan(2);
			cell.setRowspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);

			// The default cell is changed between addCell calls because each addCell(Phrase)
			// copies the current default settings. That gives a blank full-width spacer row, then
			// a full-width SLATE heading row.
			table.addCell(new Phrase(" ", whiteHeaderFont));
			cell.setBackgroundColor(SLATE);
			table.addCell(new Phrase("Batch Answers", whiteHeaderFont));
			// The spacer and heading rows become header rows, which iText repeats if the table
			// breaks across pages.
			table.setHeaderRows(2);

			Font whiteFont = new Font(HELVN8);
			// The background and colspan are reset so that each of the twelve label/value pairs
			// below fills one row.
			cell.setBackgroundColor(null);
			cell.setColspan(1);
			table.addCell(new Phrase("Institution ID", whiteFont));
			table.addCell(new Phrase(institutionId, whiteFont));
			table.addCell(new Phrase("Institution Name", whiteFont));
			table.addCell(new Phrase(institutionName, whiteFont));
			table.addCell(new Phrase("Database Name", whiteFont));
			table.addCell(new Phrase(databaseName, whiteFont));
			table.addCell(new Phrase("Production Date", whiteFont));
			table.addCell(new Phrase(productionDate, whiteFont));
			table.addCell(new Phrase("Production Time", whiteFont));
			table.addCell(new Phrase(productionTime, whiteFont));
			table.addCell(new Phrase("Report Title", whiteFont));
			table.addCell(new Phrase(reportTitle, whiteFont));
			table.addCell(new Phrase("Category", whiteFont));
			table.addCell(new Phrase(category.getDescription(), whiteFont));
			table.addCell(new Phrase("Issuer Acquirer Option", whiteFont));
			table.addCell(new Phrase(issuerAcquirerOption.getDescription(), whiteFont));
			table.addCell(new Phrase("Card Based Option", whiteFont));
			table.addCell(new Phrase(cardBasedOption.getDescription(), whiteFont));
			table.addCell(new Phrase("Network Connection Serial", whiteFont));
			table.addCell(new Phrase(networkConnectionSerial, whiteFont));
			table.addCell(new Phrase("Network Connection Description", whiteFont));
			table.addCell(new Phrase(networkConnectionDescription, whiteFont));
			table.addCell(new Phrase("Target Date", whiteFont));
			// Only targetDate is converted for display; every other value is printed as read.
			table.addCell(new Phrase(report.dataFormat.convertDateToDisplay(targetDate),whiteFont));

			table.setTableEvent(new AlternatingBackground());
			document.add(table);
		}
	}

	/**
	 * Holds one item element's fields and renders them as a nested block of up to five lines in
	 * the outer item table.
	 */
	private class Item {

		NetworkInternationalActivityReport report;

		/**
		 * Defaults shown for elements the item omits; the amounts default to zero.
		 */
		Option messageClass = new Option("O","Other");
		Option transactionSource = new Option("-","None");
		Option transactionType = new Option("-","None");
		String postingAmount = "0.00";
		/** This is the PAN of the primary card */
		String cardNumber = "";
		/** This serves to distinguish among several cards associated with a given PAN */
		String cardSequenceNumber = "";
		String transactionCurrencyCode = "";
		String tracer = "";
		String transmissionTime = "";
		String merchantType = "";
		String merchantName = "";
		String cardAcceptorAddress = "";
		String cardAcceptorCity = "";
		String cardAcceptorState = "";
		String cardAcceptorCountryCode = "";
		String retrievalReferenceNumber = "";
		String acquirerInstitutionCountryCode = "";
		String visaISAFeeAmount = "0.00";
		String masterCardCCAFeeAmount = "0.00";
		String masterCardCBFeeAmount = "0.00";
		String exceptionText = "";

		public Item(NetworkInternationalActivityReport report) {
			this.report = report;
		}

		/**
		 * Assigns only the fields whose elements appear and skips unknown children, so child order
		 * in the input does not matter.
		 */
		public void get(XMLSerialize xml) throws XMLStreamException {
			while (xml.nextSubElement()) {
				if (xml.nameEquals("messageClass")) {
					messageClass = xml.getOption();
				} else if (xml.nameEquals("transactionSource")) {
					transactionSource = xml.getOption();
				} else if (xml.nameEquals("transactionType")) {
					transactionType = xml.getOption();
				} else if (xml.nameEquals("postingAmount")) {
					postingAmount = xml.getString();
				} else if (xml.nameEquals("cardNumber")) {
					cardNumber = xml.getString();
				} else if (xml.nameEquals("cardSequenceNumber")) {
					cardSequenceNumber = xml.getString();
				} else if (xml.nameEquals("transactionCurrencyCode")) {
					transactionCurrencyCode = xml.getString();
				} else if (xml.nameEquals("tracer")) {
					tracer = xml.getString();
				} else if (xml.nameEquals("transmissionTime")) {
					transmissionTime = xml.getString();
				} else if (xml.nameEquals("merchantType")) {
					merchantType = xml.getString();
				} else if (xml.nameEquals("merchantName")) {
					merchantName = xml.getString();
				} else if (xml.nameEquals("cardAcceptorAddress")) {
					cardAcceptorAddress = xml.getString();
				} else if (xml.nameEquals("cardAcceptorCity")) {
					cardAcceptorCity = xml.getString();
				} else if (xml.nameEquals("cardAcceptorState")) {
					cardAcceptorState = xml.getString();
				} else if (xml.nameEquals("cardAcceptorCountryCode")) {
					cardAcceptorCountryCode = xml.getString();
				} else if (xml.nameEquals("retrievalReferenceNumber")) {
					retrievalReferenceNumber = xml.getString();
				} else if (xml.nameEquals("acquirerInstitutionCountryCode")) {
					acquirerInstitutionCountryCode = xml.getString();
				} else if (xml.nameEquals("visaISAFeeAmount")) {
					visaISAFeeAmount = xml.getString();
				} else if (xml.nameEquals("masterCardCCAFeeAmount")) {
					masterCardCCAFeeAmount = xml.getString();
				} else if (xml.nameEquals("masterCardCBFeeAmount")) {
					masterCardCBFeeAmount = xml.getString();
				} else if (xml.nameEquals("exceptionText")) {
					exceptionText = xml.getString();
				} else {
					report.testSkipElement(xml);
				}
			}
		}

		/**
		 * Every line of an item uses this same 12-column grid, so labels and values line up across
		 * lines. The widths 22+6+20+2+8+23+2+15+4+2+14+14 add up to 132.
		 */
		public PdfPTable newItemLineTable() {
			return new PdfPTable(new float[] {
					22.0f / FIXEDCOLUMNS, // cardNumber
					6.0f / FIXEDCOLUMNS, // source and type codes
					20.0f / FIXEDCOLUMNS, // amount
					2.0f / FIXEDCOLUMNS, // exceptionIndication
					8.0f / FIXEDCOLUMNS, // label
					23.0f / FIXEDCOLUMNS, // value
					2.0f / FIXEDCOLUMNS,
					15.0f / FIXEDCOLUMNS,
					4.0f / FIXEDCOLUMNS,
					2.0f / FIXEDCOLUMNS,
					14.0f / FIXEDCOLUMNS,
					14.0f / FIXEDCOLUMNS
			});
		}

		/**
		 * Adds a blank spacer row and then the SLATE "International Activity" heading row to the
		 * outer table. It is called once, before the first item.
		 */
		void putHeader(PdfPTable outerTable) throws DocumentException {
			Font whiteHeaderFont = new Font(HELVB8);
			whiteHeaderFont.setColor(Color.WHITE);
			int columns = FIXEDCOLUMNS;

			// A blank spacer row followed by the section heading row:
			PdfPCell outerCell = new PdfPCell(new Phrase(" "));
			outerCell.setBorder(0);
			outerTable.addCell(outerCell);

			PdfPTable infoTable = newItemLineTable();
			infoTable.setWidthPercentage(100f);
			PdfPCell headerCell = infoTable.getDefaultCell();
			headerCell.setBackgroundColor(SLATE);
			headerCell.setBorder(0);
			headerCell.setColspan(13);
			headerCell.setHorizontalAlignment(Element.ALIGN_LEFT);
			infoTable.addCell(new Phrase("International Activity", whiteHeaderFont));

			outerCell = new PdfPCell(infoTable);
			outerCell.setBorder(0);
			outerTable.addCell(outerCell);
		}

		/**
		 * Builds a one-column entryTable whose rows are separate line tables, then adds the whole
		 * entry as one cell of outerTable.
		 */
		public void put(Document document, PdfPTable outerTable) throws DocumentException {

			PdfPTable entryTable = new PdfPTable(1);
			entryTable.setWidthPercentage(100f);
			Font whiteFont = new Font(COURN8);

			PdfPCell cell;

			//---- Output the first line:
			PdfPTable infoTable = newItemLineTable();
			infoTable.setWidthPercentage(100f);

			PdfPCell headerCell = infoTable.getDefaultCell();
			headerCell.setBorder(0);
			headerCell.setColspan(1);
			headerCell.setHorizontalAlignment(Element.ALIGN_LEFT);

			// The sequence number is appended after a hyphen only when present, so cardNumber
			// "1234" with sequence "01" shows as "1234-01".
			String display = cardNumber;
			if (!cardSequenceNumber.isEmpty()) {
				display = display.concat("-" + cardSequenceNumber);
			}
			infoTable.addCell(new Phrase(display, whiteFont));

			infoTable.addCell(new Phrase(transactionSource.getCode() + " " + transactionType.getCode(), whiteFont));

			// Alignment is switched on the default cell before each addCell, since each added cell
			// keeps the alignment in force when it was added.
			headerCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			display = "";
			// A trailing character is always appended to the amount: a space normally, or ")" when
			// the amount gets an opening "(". Formatted text X therefore shows as "X " or "(X)",
			// and both end one character from the right edge.
			int padding = (int) ' ';
			if (messageClass.equals("A")) {
				display = "(";
				padding = (int) ')';
			}
			display = display.concat(dataFormat.convertMoneyToDisplay(postingAmount) + (char) padding);
			infoTable.addCell(new Phrase(display, whiteFont));

			display = "";
			// The one-character column shows "*" whenever exceptionText is non-empty, matching the
			// extra exception line added at the end.
			if (!exceptionText.equals("")) {
				display = display.concat("*");
			}
			infoTable.addCell(new Phrase(display, whiteFont));

			headerCell.setHorizontalAlignment(Element.ALIGN_LEFT);
			infoTable.addCell(new Phrase("Trans:", whiteFont));
			headerCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			infoTable.addCell(new Phrase(transmissionTime, whiteFont));

			headerCell.setHorizontalAlignment(Element.ALIGN_LEFT);
			infoTable.addCell(new Phrase("", whiteFont));

			infoTable.addCell(new Phrase("Acq Country:", whiteFont));
			headerCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			infoTable.addCell(new Phrase(acquirerInstitutionCountryCode, whiteFont));

			headerCell.setHorizontalAlignment(Element.ALIGN_LEFT);
			infoTable.addCell(new Phrase("", whiteFont));

			infoTable.addCell(new Phrase("VISA ISA Fee:", whiteFont));
			headerCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			infoTable.addCell(new Phrase(dataFormat.convertMoneyToDisplay(visaISAFeeAmount), whiteFont));

			cell = new PdfPCell(infoTable);
			cell.setBorder(0);
			entryTable.addCell(cell);

			//---- Create the index table with spacers to use for the second and subsequent lines:
			PdfPTable indexTable = newItemLineTable();
			indexTable.setWidthPercentage(100f);
			headerCell = indexTable.getDefaultCell();
			headerCell.setBorder(0);
			headerCell.setColspan(4);
			headerCell.setHorizontalAlignment(Element.ALIGN_LEFT);
			indexTable.addCell(new Phrase("", whiteFont));

			//---- Line 2
			headerCell.setColspan(1);
			headerCell.setHorizontalAlignment(Element.ALIGN_LEFT);
			indexTable.addCell(new Phrase("Tracer:", whiteFont));
			headerCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			indexTable.addCell(new Phrase(tracer, whiteFont));
			headerCell.setHorizontalAlignment(Element.ALIGN_LEFT);
			indexTable.addCell(new Phrase("", whiteFont));

			indexTable.addCell(new Phrase("Tran Currency:", whiteFont));
			headerCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			indexTable.addCell(new Phrase(transactionCurrencyCode, whiteFont));

			headerCell.setHorizontalAlignment(Element.ALIGN_LEFT);
			indexTable.addCell(new Phrase("", whiteFont));

			indexTable.addCell(new Phrase("MC CCA Fee:", whiteFont));
			headerCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			indexTable.addCell(new Phrase(dataFormat.convertMoneyToDisplay(masterCardCCAFeeAmount), whiteFont));

			cell = new PdfPCell(indexTable);
			cell.setBorder(0);
			entryTable.addCell(cell);

			//---- Line 3
			indexTable = newItemLineTable();
			indexTable.setWidthPercentage(100f);
			headerCell = indexTable.getDefaultCell();
			headerCell.setBorder(0);
			headerCell.setColspan(4);
			headerCell.setHorizontalAlignment(Element.ALIGN_LEFT);
			indexTable.addCell(new Phrase("", whiteFont));

			headerCell.setColspan(1);
			indexTable.addCell(new Phrase("Ref #:", whiteFont));
			headerCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			indexTable.addCell(new Phrase(retrievalReferenceNumber, whiteFont));
			headerCell.setHorizontalAlignment(Element.ALIGN_LEFT);

			// A blank cell spanning columns 7 to 10 moves "MC CB Fee:" into column 11, where the
			// other fee labels sit.
			headerCell.setColspan(4);
			indexTable.addCell(new Phrase("", whiteFont));

			headerCell.setColspan(1);
			indexTable.addCell(new Phrase("MC CB Fee:", whiteFont));
			headerCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			indexTable.addCell(new Phrase(dataFormat.convertMoneyToDisplay(masterCardCBFeeAmount), whiteFont));

			cell = new PdfPCell(indexTable);
			cell.setBorder(0);
			entryTable.addCell(cell);

			//---- Line 4
			indexTable = newItemLineTable();
			indexTable.setWidthPercentage(100f);
			headerCell = indexTable.getDefaultCell();
			headerCell.setBorder(0);
			headerCell.setColspan(4);
			headerCell.setHorizontalAlignment(Element.ALIGN_LEFT);
			indexTable.addCell(new Phrase("", whiteFont));

			headerCell.setColspan(9);
			// Empty parts still add their separating spaces. Type "5411", name "SHOP", city "TOWN"
			// and nothing else gives "Mrch:  (5411) SHOP  TOWN  ".
			StringBuilder merchantNameAddress = new StringBuilder("Mrch: ");
			if (!merchantType.isEmpty()) {
				merchantNameAddress.append(" (");
				merchantNameAddress.append(merchantType);
				merchantNameAddress.append(") ");
			}
			merchantNameAddress.append(merchantName);
			merchantNameAddress.append(" ");
			merchantNameAddress.append(cardAcceptorAddress);
			merchantNameAddress.append(" ");
			merchantNameAddress.append(cardAcceptorCity);
			merchantNameAddress.append(" ");
			merchantNameAddress.append(cardAcceptorState);
			merchantNameAddress.append(" ");
			merchantNameAddress.append(cardAcceptorCountryCode);
			indexTable.addCell(new Phrase(merchantNameAddress.toString(), whiteFont));

			cell = new PdfPCell(indexTable);
			cell.setBorder(0);
			entryTable.addCell(cell);

			//---- Add a line for any exception comment
			if (!exceptionText.isEmpty()) {
				indexTable = newItemLineTable();
				indexTable.setWidthPercentage(100f);
				headerCell = indexTable.getDefaultCell();
				headerCell.setBorder(0);
				headerCell.setColspan(13);
				headerCell.setHorizontalAlignment(Element.ALIGN_LEFT);
				indexTable.addCell(new Phrase(exceptionText, whiteFont));
				cell = new PdfPCell(indexTable);
				cell.setBorder(0);
				entryTable.addCell(cell);
			}

			//---- Add a row for all of the lines in this item table to the parent table containing all items:
			cell = new PdfPCell(entryTable);
			cell.setBorder(0);
			outerTable.addCell(cell);
		}
	}

	/**
	 * Holds the fee totals from the totals element and prints them as a separate table after the
	 * items.
	 */
	private class Totals {

		NetworkInternationalActivityReport report;
		/**
		 * These defaults are printed as "0.00" when no totals element, or no matching child, is
		 * read.
		 */
		String visaISAFeeAmount = "0.00";
		String masterCardCCAFeeAmount = "0.00";
		String masterCardCBFeeAmount = "0.00";

		public Totals(NetworkInternationalActivityReport report) {
			this.report = report;
		}

		public void get(XMLSerialize xml) throws XMLStreamException {
			while (xml.nextSubElement()) {
				if (xml.nameEquals("visaISAFeeAmount")) {
					visaISAFeeAmount = xml.getString();
				} else if (xml.nameEquals("masterCardCCAFeeAmount")) {
					masterCardCCAFeeAmount = xml.getString();
				} else if (xml.nameEquals("masterCardCBFeeAmount")) {
					masterCardCBFeeAmount = xml.getString();
				} else {
					report.testSkipElement(xml);
				}
			}
		}

		public void put(Document document) throws DocumentException {

			Font whiteHeaderFont = new Font(HELVB8);
			whiteHeaderFont.setColor(Color.WHITE);

			int columns = FIXEDCOLUMNS;

			// 50 + 82 = 132 units; the left column is wider than in Prologue to fit the long fee
			// descriptions.
			float wL = 50.0f / (float) columns;
			float wR = 82.0f / (float) columns;
			PdfPTable table = new PdfPTable(new float[] { wL, wR });
			table.setWidthPercentage(100f);
			PdfPCell cell = table.getDefaultCell();
			cell.setBorder(0);
			cell.setColspan(2);
			cell.setRowspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);

			table.addCell(new Phrase(" ", whiteHeaderFont));
			cell.setBackgroundColor(SLATE);
			table.addCell(new Phrase("International Activity Fee Totals", whiteHeaderFont));
			// As in Prologue, the spacer and heading rows repeat if the table breaks across pages,
			// and the data rows shaded start at row 3.
			table.setHeaderRows(2);

			Font whiteFont = new Font(HELVN8);
			cell.setBackgroundColor(null);
			cell.setColspan(1);

			table.addCell(new Phrase("VISA International Service Assessment (ISA) Fees", whiteFont));
			// The totals are printed as read, without convertMoneyToDisplay, unlike the per-item
			// fee amounts.
			table.addCell(new Phrase(visaISAFeeAmount, whiteFont));

			table.addCell(new Phrase("MasterCard Currency Conversion Assessment (CCA) Fees", whiteFont));
			table.addCell(new Phrase(masterCardCCAFeeAmount, whiteFont));

			table.addCell(new Phrase("MasterCard Cross-Border (CB) Fees", whiteFont));
			table.addCell(new Phrase(masterCardCBFeeAmount, whiteFont));

			table.setTableEvent(new AlternatingBackground());
			document.add(table);
		}
	}

}
