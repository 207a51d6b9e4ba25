/*
 * Reads a statement-production XML stream through XMLSerialize and writes a letter-size PDF
 * summary of it, then prints the page count as a one-value XML document on standard output. main
 * opens the input and output files and calls processStatements, which opens the PDF, checks the
 * root element and walks its children: prologue values go into a Prologue and are copied into the
 * HeaderFooter page event, envelopes are skipped, and epilogue counts go into an Epilogue. The
 * Prologue and Epilogue tables are added only after the whole stream is read, so the header text
 * and the Share/Savings label are already set. The page event bumps the shared pageNumber at each
 * page start, and getPageCount reads it afterwards.
 */
package com.prirezo.batch;

import com.prirezo.common.DataFormat;
import com.prirezo.script.XMLSerialize;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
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

public class StatementProduction {
	/**
	 * When true, testSkipElement reports each unexpected element on standard error before skipping
	 * it.
	 */
	private final boolean DEBUGMODE = true;
	
	/**
	 * Namespace URI handed to XMLSerialize in the constructor; element names are matched against
	 * it.
	 */
	private final String STATEMENTPRODUCTIONNAMESPACE = "http://www.prirezo.com/ns/statementProduction/v1.0";
	/**
	 * Shared fonts: HELVB12 is used by the page header, HELVB8 and HELVN8 by the Prologue and
	 * Epilogue tables.
	 */
	private final Font COURN8 = FontFactory.getFont(FontFactory.COURIER, 8, Font.NORMAL);
	private final Font COURB8 = FontFactory.getFont(FontFactory.COURIER, 8, Font.BOLD);
	private final Font HELVN8 = FontFactory.getFont(FontFactory.HELVETICA, 8, Font.NORMAL);
	private final Font HELVB8 = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 8, Font.BOLD);
	private final Font HELVB12 = FontFactory.getFont(FontFactory.HELVETICA, 12, Font.BOLD);
	
	private final Font DINGN8 = FontFactory.getFont(FontFactory.ZAPFDINGBATS, 8, Font.NORMAL);
	private final Font DINGB8 = FontFactory.getFont(FontFactory.ZAPFDINGBATS, 8, Font.BOLD);
	
	private final String ARROW = String.valueOf((char)0xDC);
	/**
	 * SLATE fills the table title rows; LIGHTBLUE fills alternating body rows and the
	 * even-numbered detail cells.
	 */
	private final Color SLATE = new Color(0x69, 0x7F, 0x94);
	private final Color LIGHTBLUE = new Color(0xDA, 0xEB, 0xEF);
	
	/**
	 * Denominator for the relative column widths, so 30/80 and 50/80 give 0.375 and 0.625, a 3:5
	 * split of the page width.
	 */
	private final int FIXEDCOLUMNS = 80;
	
	public enum IDTYPE {
		SHARE,
		LOAN
	}
	
	private int detailCount = 0;
	/**
	 * Incremented by HeaderFooter.onStartPage and read by the footer and getPageCount.
	 */
	private int pageNumber = 0;
	/**
	 * Converts raw dates to display form for the prologue table.
	 */
	private DataFormat dataFormat = new DataFormat();
	
	/**
	 * Bound to the input stream in the constructor; document and pdfWriter are only created in
	 * processStatements, so the inner classes' put methods work only after it has started.
	 */
	private XMLSerialize xml = null;
	private Document document = null;
	private PdfWriter pdfWriter = null;
	/**
	 * Root bookmark of the PDF, assigned after document.open(); the prologue and epilogue
	 * bookmarks hang from it.
	 */
	public PdfOutline outlineRoot = null;
	
	private InputStream is = null;
	private OutputStream os = null;
	
	/**
	 * Letter size in whole points, 612 by 792.
	 */
	private int pageWidth = (int)PageSize.LETTER.getWidth();
	private int pageHeight = (int)PageSize.LETTER.getHeight();
	
	private Rectangle pagesize = new Rectangle(pageWidth, pageHeight);
	
	/**
	 * Table that putDetail appends cells to; it must be created before putDetail is called.
	 */
	private PdfPTable statementProductionTable = null;
	
	/**
	 * Prefix for the share-count label in the epilogue; Prologue.get switches it to "Savings",
	 * which is why the epilogue table is built only after the prologue is parsed.
	 */
	private String shareSavingsText = "Share";
	
	public static void main(String[] args)
			throws DocumentException, IOException, FileNotFoundException, XMLStreamException
	{
		String inputFile = null;
		String outputFile = null;
		XMLStreamWriter xmlWriter = null;
		
		// Expects exactly two arguments, the input XML path and the output PDF path, in that
		// order.
		if (args.length == 2) {
			inputFile = args[0];
			outputFile = args[1];
		}
		
		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(inputFile));
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outputFile));
		StatementProduction sp = new StatementProduction(bis, bos);
		sp.processStatements();
		
		// After the PDF is finished, writes <root><pageCount>N</pageCount></root> to standard
		// output; the flush before close pushes out the buffered stream.
		xmlWriter = XMLOutputFactory.newInstance().createXMLStreamWriter(new BufferedOutputStream(System.out));
		xmlWriter.writeStartElement("root");
		xmlWriter.writeStartElement("pageCount");
		xmlWriter.writeCharacters(new Integer(sp.getPageCount()).toString());
		xmlWriter.writeEndElement();
		xmlWriter.writeEndElement();
		xmlWriter.flush();
		xmlWriter.close();
	}
	
	StatementProduction(InputStream is, OutputStream os)
			throws XMLStreamException
	{
		// Only binds the streams and namespace; no XML is read until processStatements runs.
		this.is = is;
		this.os = os;
		this.xml = new XMLSerialize();
		this.xml.setXMLReader(this.is);
		this.xml.setNamespaceURI(this.STATEMENTPRODUCTIONNAMESPACE);
	}
	
	public int getPageCount() {
		// Reports one less than the number of page starts counted by HeaderFooter.
		return this.pageNumber - 1;
	}
	
	/**
	 * Page event that counts pages and stamps header and footer; the setters are called by
	 * processStatements once the prologue is parsed, and onEndPage reads only the title,
	 * institution name and production time.
	 */
	class HeaderFooter extends PdfPageEventHelper {
		StatementProduction sp;
		Phrase pageHeaderLeft = null;
		Phrase pageHeaderRight = null;
		Phrase pageHeaderSubtitle = null;

		String institutionId = "";
		String reportTitle = "";
		String institutionName = "";
		String productionDate;
		String productionTime;
		
		public HeaderFooter(StatementProduction sp) {
			this.sp = sp;
		}
		
		public void setInstitutionId(String institutionId) {
			this.institutionId = institutionId;
		}
		public void setInstitutionName(String institutionName) {
			this.institutionName = institutionName;
		}
		public void setProductionDate(String productionDate) {
			this.productionDate = productionDate;
		}
		public void setProductionTime(String productionTime) {
			this.productionTime = productionTime;
		}
		public void setReportTitle(String reportTitle) {
			this.reportTitle = reportTitle;
		}
		
		public void onOpenDocument(PdfWriter writer, Document document) {
		}
		
		public void onStartPage(PdfWriter writer, Document document) {
			// Writes the outer instance's counter directly, so getPageCount and the footer see the
			// same value.
			this.sp.pageNumber++;
		}
		
		public void onEndPage(PdfWriter writer, Document document) {
			// Title at the top left, production time at the top right,
			// page number below the bottom right of the art box.
			pageHeaderLeft = new Phrase(reportTitle + " - " + institutionName, sp.HELVB12);
			pageHeaderRight = new Phrase(productionTime, sp.HELVB12);
			
			// The art box set in processStatements is (36,36)-(576,756), a half-inch margin on
			// letter paper, so the header sits at y=756 and the footer at 36-18 = 18 points from
			// the page bottom.
			Rectangle boundingBox = writer.getBoxSize("art");
			
			ColumnText.showTextAligned(writer.getDirectContent(),
					Element.ALIGN_LEFT, pageHeaderLeft,
					boundingBox.getLeft(), boundingBox.getTop(), 0);
			ColumnText.showTextAligned(writer.getDirectContent(),
					Element.ALIGN_RIGHT, pageHeaderRight,
					boundingBox.getRight(), boundingBox.getTop(), 0);
			
			ColumnText.showTextAligned(writer.getDirectContent(),
					Element.ALIGN_RIGHT, new Phrase(String.format("page %d", sp.pageNumber)),
					boundingBox.getRight(), boundingBox.getBottom() - 18, 0);
		}
	}
	
	/**
	 * Table event that paints every other body row with a light blue background.
	 */
	public class AlternatingBackground implements PdfPTableEvent {
		
		/**
		 * @see com.lowagie.text.pdf.PdfPTableEvent#tableLayout(com.lowagie.text.pdf.PdfPTable,
		 *      float[][], float[], int, int, com.lowagie.text.pdf.PdfContentByte[])
		 */
		public void tableLayout(PdfPTable table, float[][] widths, float[] heights,
				int headerRows, int rowStart, PdfContentByte[] canvases) {
			// widths holds one entry per laid-out row and heights one more, giving each row's top
			// and bottom edge, so row r spans heights[r] to heights[r+1].
			final int rowCount = widths.length - table.getFooterRows();
			
			// With the two header rows used by Prologue and Epilogue and no footer rows, the loop
			// starts at row 3 and shades rows 3, 5, 7, which are the second, fourth and sixth body
			// rows.
			for (int row = table.getHeaderRows() - table.getFooterRows() + 1; row < rowCount; row += 2) {
				int i = widths[row].length - 1;
				
				// Spans from the left edge of the first column to the right edge of the last, so
				// the band covers the full table width.
				Rectangle rect = new Rectangle(widths[row][0], heights[row],
						widths[row][i], heights[row + 1]);
				rect.setBackgroundColor(LIGHTBLUE);
				rect.setBorder(Rectangle.NO_BORDER);
				
				// Drawn on the background canvas so the cell text is painted over the band.
				canvases[PdfPTable.BACKGROUNDCANVAS].rectangle(rect);
			}
		}
	}
	
	/**
	 * Holds the prologue values read from the XML; get must run before put, and missing elements
	 * keep their defaults.
	 */
	public class Prologue {
		StatementProduction sp;
		String institutionId = "";
		String institutionName = "(No CU Name Specified)";
		String databaseName = "";
		String terminology = "";
		String productionDate = "";
		String productionTime = "";
		String reportTitle = "";
		String statementEndingDate = "";
		
		public Prologue(StatementProduction sp) {
			this.sp = sp;
		}
		
		public void get(XMLSerialize xml) throws XMLStreamException {
			// Each recognised child overwrites its field; any other child is reported and skipped
			// so the loop can continue.
			while(xml.nextSubElement()) {
				if (xml.nameEquals("institutionId"))
				{
					this.institutionId = xml.getString();
				}
				else if (xml.nameEquals("institutionName"))
				{
					this.institutionName = xml.getString();
				}
				else if (xml.nameEquals("databaseName"))
				{
					this.databaseName = xml.getString();
				}
				else if (xml.nameEquals("terminology"))
				{
					this.terminology = xml.getOptionAsString();
					
					// Only the options B and S switch the label to Savings; other values leave it
					// as set, and nothing switches it back.
					if (this.terminology.equals("B") || this.terminology.equals("S")) {
						this.sp.shareSavingsText = "Savings"; 
					}
				}
				else if (xml.nameEquals("productionDate"))
				{
					this.productionDate = xml.getString();
				}
				else if (xml.nameEquals("productionTime"))
				{
					this.productionTime = xml.getString();
				}
				else if (xml.nameEquals("reportTitle"))
				{
					// The report title will have to wait until the first page event.
					this.reportTitle = xml.getString();
				}
				else if (xml.nameEquals("statementEndingDate"))
				{
					this.statementEndingDate = xml.getString();
				}
				else {
					this.sp.testSkipElement(xml);
				}
			}
		}
		
		public void put() throws DocumentException {
			// Bookmark titled Prologue that jumps to the current writing position with a fit-width
			// view.
			PdfOutline prologueOutline = new PdfOutline(this.sp.outlineRoot,
					new PdfDestination(PdfDestination.FITH, this.sp.pdfWriter.getVerticalPosition(true)),
					"Prologue", true);
			
			Font headerFont = new Font(this.sp.HELVB8);
			headerFont.setColor(Color.WHITE);
			
			final int PROLOGUECOLUMNCOUNT = 2;
			final int PROLOGUETABLEPIXELWIDTH = this.sp.FIXEDCOLUMNS;
			final float PROLOGUETABLECOLUMNWIDTHS[] = {(float)30/(float)PROLOGUETABLEPIXELWIDTH, (float)50/(float)PROLOGUETABLEPIXELWIDTH};
			String text = "";
			
			PdfPTable prologueTable = new PdfPTable(PROLOGUETABLECOLUMNWIDTHS);
			prologueTable.setWidthPercentage(100.0f);

			prologueTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
			prologueTable.getDefaultCell().setColspan(PROLOGUECOLUMNCOUNT);
			prologueTable.getDefaultCell().setRowspan(1);
			prologueTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
			
			// First row is a blank spacer spanning both columns, second is the slate title row;
			// both use the default cell with colspan 2.
			prologueTable.addCell(new Phrase(" ", headerFont));
			
			prologueTable.getDefaultCell().setBackgroundColor(this.sp.SLATE);
			prologueTable.addCell(new Phrase("Prologue", headerFont));
			// The column count 2 doubles as the header row count, so the spacer and title rows
			// repeat if the table breaks across pages.
			prologueTable.setHeaderRows(PROLOGUECOLUMNCOUNT);
			
			Font bodyFont = new Font(this.sp.HELVN8);
			// Background and colspan are reset so the remaining cells form label/value pairs in
			// two columns.
			prologueTable.getDefaultCell().setBackgroundColor(null);
			prologueTable.getDefaultCell().setColspan(1);
			prologueTable.addCell(new Phrase("Institution ID", bodyFont));
			prologueTable.addCell(new Phrase(this.institutionId, bodyFont));
			prologueTable.addCell(new Phrase("Institution Name", bodyFont));
			prologueTable.addCell(new Phrase(this.institutionName, bodyFont));
			prologueTable.addCell(new Phrase("Database Name", bodyFont));
			prologueTable.addCell(new Phrase(this.databaseName, bodyFont));
			prologueTable.addCell(new Phrase("Production Date", bodyFont));
			prologueTable.addCell(new Phrase(this.sp.dataFormat.convertDateToDisplay(this.productionDate), bodyFont));
			prologueTable.addCell(new Phrase("Production Time", bodyFont));
			prologueTable.addCell(new Phrase(this.productionTime, bodyFont));
			prologueTable.addCell(new Phrase("Report Title", bodyFont));
			prologueTable.addCell(new Phrase(this.reportTitle, bodyFont));
			prologueTable.addCell(new Phrase("Statement Ending Date", bodyFont));
			prologueTable.addCell(new Phrase(this.sp.dataFormat.convertDateToDisplay(this.statementEndingDate), bodyFont));

			prologueTable.setTableEvent(new AlternatingBackground());
			
			this.sp.document.add(prologueTable);
		}
	}
	
	/**
	 * Holds the epilogue counts as text exactly as read, each defaulting to "0" when its element
	 * is missing.
	 */
	public class Epilogue {
		StatementProduction sp;
		String envelopeCount = "0";
		String statementCount = "0";
		String accountCount = "0";
		String accountMailStatementOnlyCount = "0";
		String accountEStatementOnlyCount = "0";
		String accountEStatementAndMailStatementCount = "0";
		String accountOtherCount = "0";
		String shareCount = "0";
		String loanCount = "0";
		
		public Epilogue(StatementProduction sp) {
			this.sp = sp;
		}
		
		public void get(XMLSerialize xml) throws XMLStreamException {
			while (xml.nextSubElement())
			{
				if (xml.nameEquals("envelopeCount"))
				{
					this.envelopeCount = xml.getString();
				}
				else if (xml.nameEquals("statementCount"))
				{
					this.statementCount = xml.getString();
				}
				else if (xml.nameEquals("accountCount"))
				{
					this.accountCount = xml.getString();
				}
				else if (xml.nameEquals("accountMailStatementOnlyCount"))
				{
					this.accountMailStatementOnlyCount = xml.getString();
				}
				else if (xml.nameEquals("accountEStatementOnlyCount"))
				{
					this.accountEStatementOnlyCount = xml.getString();
				}
				else if (xml.nameEquals("accountEStatementAndMailStatementCount"))
				{
					this.accountEStatementAndMailStatementCount = xml.getString();
				}
				else if (xml.nameEquals("accountOtherCount"))
				{
					this.accountOtherCount = xml.getString();
				}
				else if (xml.nameEquals("shareCount"))
				{
					this.shareCount = xml.getString();
				}
				else if (xml.nameEquals("loanCount"))
				{
					this.loanCount = xml.getString();
				}
				else {
					this.sp.testSkipElement(xml);
				}	
			}
		}
		
		public void put() throws DocumentException {
			PdfOutline epilogueOutline = new PdfOutline(this.sp.outlineRoot,
					new PdfDestination(PdfDestination.FITH, this.sp.pdfWriter.getVerticalPosition(true)), 
					"Epilogue", true);

			Font headerFont = new Font(this.sp.HELVB8);
			headerFont.setColor(Color.WHITE);
			
			final int EPILOGUECOLUMNCOUNT = 2;
			final int EPILOGUETABLEPIXELWIDTH = this.sp.FIXEDCOLUMNS;
			final float EPILOGUETABLECOLUMNWIDTHS[] = {(float)30/(float)EPILOGUETABLEPIXELWIDTH, (float)50/(float)EPILOGUETABLEPIXELWIDTH};
			String text = "";
			
			PdfPTable epilogueTable = new PdfPTable(EPILOGUETABLECOLUMNWIDTHS);
			epilogueTable.setWidthPercentage(100.0f);

			epilogueTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
			epilogueTable.getDefaultCell().setColspan(EPILOGUECOLUMNCOUNT);
			epilogueTable.getDefaultCell().setRowspan(1);
			epilogueTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
			
			epilogueTable.addCell(new Phrase(" ", headerFont));
			
			epilogueTable.getDefaultCell().setBackgroundColor(this.sp.SLATE);
			epilogueTable.addCell(new Phrase("Epilogue", headerFont));
			epilogueTable.setHeaderRows(EPILOGUECOLUMNCOUNT);
			
			Font bodyFont = new Font(this.sp.HELVN8);
			epilogueTable.getDefaultCell().setBackgroundColor(null);
			epilogueTable.getDefaultCell().setColspan(1);
			epilogueTable.addCell(new Phrase("Envelope Count", bodyFont));
			epilogueTable.addCell(new Phrase(this.envelopeCount, bodyFont));
			epilogueTable.addCell(new Phrase("Statement Count", bodyFont));
			epilogueTable.addCell(new Phrase(this.statementCount, bodyFont));
			epilogueTable.addCell(new Phrase("Account Count", bodyFont));
			epilogueTable.addCell(new Phrase(this.accountCount, bodyFont));
			epilogueTable.addCell(new Phrase("Account Mail Stmt Only Count", bodyFont));
			epilogueTable.addCell(new Phrase(this.accountMailStatementOnlyCount, bodyFont));
			epilogueTable.addCell(new Phrase("Account EStmt Only Count", bodyFont));
			epilogueTable.addCell(new Phrase(this.accountEStatementOnlyCount, bodyFont));
			epilogueTable.addCell(new Phrase("Account EStmt and Mail Stmt Count", bodyFont));
			epilogueTable.addCell(new Phrase(this.accountEStatementAndMailStatementCount, bodyFont));
			// The row is shown only when the text is not exactly "0"; a value such as "00" or ""
			// would still produce a row.
			if (!this.accountOtherCount.equals("0")) {
				epilogueTable.addCell(new Phrase("Account Other Stmt Count", bodyFont));
				epilogueTable.addCell(new Phrase(this.accountOtherCount, bodyFont));
			}
			// Label reads "Share Count" or "Savings Count" depending on the prologue terminology
			// option.
			epilogueTable.addCell(new Phrase(this.sp.shareSavingsText + " Count", bodyFont));
			epilogueTable.addCell(new Phrase(this.shareCount, bodyFont));
			epilogueTable.addCell(new Phrase("Loan Count", bodyFont));
			epilogueTable.addCell(new Phrase(this.loanCount, bodyFont));
			
			epilogueTable.setTableEvent(new AlternatingBackground());
			
			this.sp.document.add(epilogueTable);
		}
		
		
	}
	
	/**
	 * Used as the fallback branch in every parsing loop, so unknown elements are tolerated rather
	 * than treated as errors.
	 */
	public void testSkipElement(XMLSerialize xml) throws XMLStreamException {
		if (DEBUGMODE) System.err.println("Unexpected element: " + xml.getNameLocalPart());
		xml.skipElement();
	}
	
	/**
	 * Wraps a detail table in a borderless cell; even i is shaded LIGHTBLUE, and when i is a
	 * multiple of 20 (0, 20, 40) the accumulated statementProductionTable is added to the
	 * document.
	 */
	public void putDetail(PdfPTable pdfPTable, int i)
		throws DocumentException
	{
		PdfPCell pdfPCell = new PdfPCell(pdfPTable);
		pdfPCell.setBorder(0);
		
		if (i % 2 == 0) {
			pdfPCell.setBackgroundColor(this.LIGHTBLUE);
		}
		
		this.statementProductionTable.addCell(pdfPCell);

		if (i % 20 == 0) {
			document.add(this.statementProductionTable);			
		}

	}
	
	public void processStatements()
		 throws DocumentException, XMLStreamException, FileNotFoundException, IOException
	{		
		document = new Document(this.pagesize);
		
		// The writer, art box and page event are set before document.open() so the first page
		// start is counted and every page end finds the art box.
		pdfWriter = PdfWriter.getInstance(document, this.os);
		HeaderFooter he = new HeaderFooter(this);
		pdfWriter.setBoxSize("art", new Rectangle(36f, 36f, 576f, 756f));
		pdfWriter.setPageEvent(he);
		
		// Metadata is set before open, while the document information can still be written.
		document.addTitle("Statement Production");
		document.addAuthor("Report Writer, Example Co.");
		document.addSubject("Statement Production");
		document.addKeywords("Statement, Batch, Report");
		document.addCreator("StatementProduction.java, using iText");
		
		document.open();
		
		
		this.outlineRoot = this.pdfWriter.getRootOutline();
		
		// Positions the reader on the root element; any name other than statementProduction aborts
		// with the name actually found.
		this.xml.getRootElement();
		
		if (!this.xml.nameEquals("statementProduction"))
		{
			throw new XMLStreamException("Invalid root element name - " + xml.getNameLocalPart());
		}
		
		Prologue prologue = new Prologue(this);
		StatementProduction.Epilogue epilogue = this.new Epilogue(this);
		
		// Later prologue or epilogue elements overwrite values from earlier ones; envelope
		// elements are skipped without a warning.
		while (this.xml.nextSubElement())
		{		
			if (xml.nameEquals("prologue"))
			{
				prologue.get(xml);
				
				// Copies the prologue into the page event now, before any content exists, so the
				// first page header already carries the title, institution name and time.
				he.setInstitutionId(prologue.institutionId);
				he.setInstitutionName(prologue.institutionName);
				he.setProductionDate(prologue.productionDate);
				he.setProductionTime(prologue.productionTime);
				he.setReportTitle(prologue.reportTitle);
			}
			else if (xml.nameEquals("envelope"))
			{
				xml.skipElement();
			}
			else if (xml.nameEquals("epilogue"))
			{
				epilogue.get(xml);
			}
			else {
				testSkipElement(xml);
			}
		}

		// Output is written only after the whole stream is parsed: prologue table, then epilogue
		// table, then close to finish the PDF.
		document.newPage();
		prologue.put();
		epilogue.put();
		document.close();
	}
}
