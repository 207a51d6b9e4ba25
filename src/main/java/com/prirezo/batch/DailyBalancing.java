/*
 * Reads a daily balancing XML document through XMLSerialize and renders it with iText as a
 * landscape PDF report, then writes the page count as a small XML fragment to standard output.
 * processDailyBalancing walks the root's children in document order. Each section element
 * (byAcctType, byType, byGLAccount) is first parsed completely into a tree of nested holder
 * objects by their get methods, then rendered at once by their put methods. Each nesting level
 * extends a text prefix and owns a SubTot, and parsing copies out-of-balance flags from GL rows up
 * through the share and loan subtotals. Rendering shares state on the outer object (dbTable,
 * headerDescription, firstDetail, prevWasSubTotal, detailCount), which decides when column headers
 * are added, when a detail row after a subtotal starts a new page with a bookmark, and how rows
 * are shaded; the prologue values are printed last on a page of their own.
 */
package com.prirezo.batch;

import com.prirezo.common.DataFormat;
import com.prirezo.script.Money;
import com.prirezo.script.Option;
import com.prirezo.script.XMLSerialize;
import com.lowagie.text.Chunk;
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
import java.util.ArrayList;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * One instance handles one input stream and one output stream: the constructor binds the XML
 * reader, and processDailyBalancing does all of the parsing and PDF writing in a single pass.
 */
public class DailyBalancing {

	/**
	 * Chooses the columns and labels a row prints: ACCOUNTTYPE blanks the balance column, SHAREGL
	 * and LOANGL make the processing levels print GL rows and make subtotals show the open GL
	 * balance, and the other values print type rows with the open balance. NONE is only the field
	 * default before a constructor assigns the real section.
	 */
	private enum Section {
		NONE,
		ACCOUNTTYPE,
		SHARETYPE,
		LOANTYPE,
		SHAREGL,
		LOANGL
	}

	private final boolean DEBUGMODE = false;
	
	private final String DAILYBALANCINGNAMESPACE = "http://www.vendor.example/ns/dailyBalancing/v1.0";
	
	/**
	 * Base fonts shared by every render method; callers wrap them in new Font(...) before setting
	 * a color, so recoloring never changes these shared instances.
	 */
	private final Font COURN8 = FontFactory.getFont("Courier", 8.0F, Font.NORMAL);
	private final Font COURB8 = FontFactory.getFont("Courier", 8.0F, Font.BOLD);
	private final Font HELVN8 = FontFactory.getFont("Helvetica", 8.0F, Font.NORMAL);
	private final Font HELVB8 = FontFactory.getFont("Helvetica-Bold", 8.0F, Font.BOLD);
	private final Font HELVB12 = FontFactory.getFont("Helvetica", 12.0F, Font.BOLD);
	private final Font DINGN8 = FontFactory.getFont("ZapfDingbats", 8.0F, Font.NORMAL);
	private final Font DINGB8 = FontFactory.getFont("ZapfDingbats", 8.0F, Font.BOLD);

	//	ZapfDingbats characters for the arrow and the X mark
	private final String ARROW = String.valueOf((char) 220);
	/**
	 * XMARK is drawn in a red bold dingbat font in the narrow last column, beside any balance
	 * whose row or subtotal is flagged out of balance.
	 */
	private final String XMARK = String.valueOf((char) 55);
	
	/**
	 * SLATE backs the header bands, LIGHTBLUE shades alternate rows, and the three olive shades
	 * mark subtotal depth: LIGHTOLIVE for processing-level and account-type totals, MEDIUMOLIVE
	 * for normal and charged-off totals, DARKOLIVE for share and loan totals.
	 */
	private final Color SLATE = new Color(105, 127, 148);
	private final Color LIGHTBLUE = new Color(218, 235, 239);
	private final Color LIGHTOLIVE = new Color(221, 217, 195);
	private final Color MEDIUMOLIVE = new Color(197, 190, 151);
	private final Color DARKOLIVE = new Color(148, 139, 84);
	
	/**
	 * Column widths are written as character counts over this value, so each row layout adds up to
	 * 132: 91+11+11+16+3 for type rows and subtotals, and 48+17+10+16+11+11+16+3 for GL rows.
	 * Since iText treats the widths as relative, only the proportions matter.
	 */
	private final int FIXEDCOLUMNS = 132;		//	Number of characters per line

	/**
	 * Counts detail rows over the whole report and is never reset, even when startDBTable builds a
	 * new table; its parity sets row shading and every twentieth value flushes the table to the
	 * document.
	 */
	private int detailCount = 0;

	/**
	 * Raised by HeaderFooter.onStartPage, then read by the footer and by getPageCount.
	 */
	private int pageNumber = 0;		//	Page number within document

	/**
	 * Formats the date and money strings from the XML for display.
	 */
	private DataFormat dataFormat = new DataFormat();

	/**
	 * Created in the constructor over the input stream; every get method reads from this same
	 * reader, so parsing always advances one shared position.
	 */
	private XMLSerialize xml = null;

	private Document document = null;

	/**
	 * Public so the nested classes can read the writer's current vertical position when they place
	 * bookmarks.
	 */
	public PdfWriter		pdfWriter = null;

	/**
	 * Parent of every bookmark the report adds; it is only set after document.open(), so no
	 * bookmark may be made before then.
	 */
	public PdfOutline		outlineRoot = null;

	private InputStream is = null;

	/**
	 * Output stream for the PDF document.
	 */
	private	OutputStream		os = null;

	/**
	 * Landscape format for the report.
	 */
	private	int pageWidth = 792;
	/**
	 * 792 by 612 points is 11 by 8.5 inches at 72 points per inch, the long side across.
	 */
	private	int pageHeight = 612;

	/**
	 * Built from the two fields when the object is initialised, so changing pageWidth or
	 * pageHeight afterwards does not change this rectangle.
	 */
	private	Rectangle pagesize = new Rectangle(pageWidth, pageHeight);

	/**
	 * Table written to the PDF file, which defines the layout for the 
	 * detail lines. Each detail line is represented as a row.
	 */
	private PdfPTable dbTable = null;

	/**
	 * Held as the raw text of the primaryPersonCount element, the last one read if there are
	 * several, and printed on the closing page; it stays "0" when the element is absent.
	 */
	private String primaryPersonCount = "0";
	/**
	 * Set by ByAcctType and by each processing level before its rows are written; used as the text
	 * of the slate header band and as the title of the bookmark added at a page break.
	 */
	private String headerDescription = "";
	/**
	 * Read by the Share constructor and the header builders. Because a Share captures it when the
	 * section element is reached, a prologue that switches it to "Savings" only affects sections
	 * that come after the prologue in the XML.
	 */
	private String shareSavingsText = "Share";

	/**
	 * SubTot.put sets this to true after writing its row, and every Type or GL put sets it back to
	 * false.
	 */
	private boolean prevWasSubTotal = false;		//	We need to know when a subtotal has been written, for page breaks

	/**
	 * startDBTable sets this to true and putDetail clears it, so a header is added exactly once
	 * per outer table.
	 */
	private boolean firstDetail = true;	//	Used to force header over each page starting a section (normal, chargedOff, internal, external, share, loan)
	
	/**
	 * This inner class, which extends {@link com.lowagie.text.pdf.PdfPageEventHelper},
	 * is a listener for page layout events.
	 */
	class HeaderFooter extends PdfPageEventHelper {

		/**
		 * Outer report whose page counter and fonts the page events use.
		 */
		DailyBalancing db;

		/**
		 * Rebuilt on each onEndPage call from the current field values, so a setter called between
		 * pages shows on the next page drawn.
		 */
		Phrase	pageHeaderLeft = null;
		Phrase	pageHeaderRight = null;
		Phrase	pageHeaderSubtitle = null;

		/**
		 * Filled by the setters from the prologue; onEndPage draws only reportTitle,
		 * institutionName and productionTime of these, plus the page counter.
		 */
		String	institutionId;				//	- prologue.institutionId
		String	reportTitle;				//	- prologue.reportTitle
		String	institutionName;			//	- prologue.institutionName
		String	productionDate;				//	- prologue.productionDate
		String	productionTime;				//	- prologue.productionTime

		public HeaderFooter(DailyBalancing db) {

			this.db = db;

		}

		/**
		 * processDailyBalancing calls these once with the prologue defaults before the read loop
		 * and again after each prologue element is parsed.
		 */
		public void setInstitutionId(String value) { institutionId = value; }
		public void setReportTitle(String value) { reportTitle = value; }
		public void setInstitutionName(String value) { institutionName = value; }
		public void setProductionDate(String value) { productionDate = value; }
		public void setProductionTime(String value) { productionTime = value; }

		@Override
		public void onOpenDocument(PdfWriter writer, Document document) {

		}

		/**
		 * Runs as each page starts, so the first page counts as 1 and the footer number matches
		 * the page being built.
		 */
		@Override
		public void onStartPage(PdfWriter writer, Document document) {

			++db.pageNumber;

		}

		/**
		 * Draws the header at the top edge of the art box, title and name on the left and
		 * production time on the right, and the page number 18 points below the art box bottom;
		 * with the art box from 36,36 to 756,576 the footer sits at y = 18.
		 */
		@Override
		public void onEndPage(PdfWriter writer, Document document) {

			// Title, name and time come from setters called with the prologue's defaults before the
			// loop and again when the prologue is read.
			pageHeaderLeft = new Phrase(reportTitle + " - " + institutionName, db.HELVB12);
			pageHeaderRight = new Phrase(productionTime, db.HELVB12);

			// The art box is set on the writer in processDailyBalancing before this event is
			// registered, so it exists when the first page ends.
			Rectangle boxSize = writer.getBoxSize("art");

			/**
			 * ColumnText is a simple layout machine that can handle the placement
			 * of images and text on a page. In this case, we only use it to handle
			 * the page header.
			 */
			ColumnText.showTextAligned(
				writer.getDirectContent(),
				Element.ALIGN_LEFT,
				pageHeaderLeft,
				boxSize.getLeft(),
				boxSize.getTop(),
				0.0F);

			// Right-aligned on the art box's right edge at 756 points, on the same baseline as the
			// left header.
			ColumnText.showTextAligned(
				writer.getDirectContent(),
				Element.ALIGN_RIGHT,
				pageHeaderRight,
				boxSize.getRight(),
				boxSize.getTop(),
				0.0F);

			// No font is given, so the page number uses the Phrase default font rather than
			// HELVB12.
			ColumnText.showTextAligned(
				writer.getDirectContent(),
				Element.ALIGN_RIGHT,
				new Phrase(String.format("page %d", db.pageNumber)),
				boxSize.getRight(),
				boxSize.getBottom() - 18.0F,
				0.0F);

		}

	}

    /**
     * Table event used on the prologue table: after layout it paints every other body row
     * LIGHTBLUE behind the cell contents.
     */
    public class AlternatingBackground implements PdfPTableEvent {
         
        public void tableLayout(PdfPTable table, float[][] widths,
            float[] heights, int headerRows, int rowStart, PdfContentByte[] canvases) {
                int row = 0;
                // Rows past this index are footer rows and are left unshaded.
                int lastRow = widths.length - table.getFooterRows();
                int lastColumn;
                Rectangle rect;

                // With the prologue's 2 header rows and 0 footer rows this starts at 2 - 0 + 1 =
                // 3, and stepping by 2 shades rows 3, 5, 7 and so on, which is the second, fourth
                // and later body rows.
                row = table.getHeaderRows() - table.getFooterRows() + 1;
                
                // Each rectangle runs from the row's left edge widths[i][0] to its right edge
                // widths[i][lastColumn], and from that row's top heights[i] down to the next
                // boundary heights[i + 1].
                for (int i = row; i < lastRow; i += 2) {
                    lastColumn = widths[i].length - 1;
                    rect = new Rectangle(widths[i][0],
                        heights[i], widths[i][lastColumn],
                        heights[i + 1]);
                    rect.setBackgroundColor(LIGHTBLUE);
                    rect.setBorder(Rectangle.NO_BORDER);
                    // The base canvas is drawn under cell backgrounds and text, so the shading
                    // never hides the row's text.
                    canvases[PdfPTable.BASECANVAS].rectangle(rect);
                }
         }
 
    }

	/**
	 * Keeps the report metadata from the prologue element; the defaults stay in force for any
	 * child that is absent, and processDailyBalancing copies the fields to the page header.
	 */
	public class Prologue {

		DailyBalancing db;

		String	institutionId = "";
		/**
		 * Placeholder text that shows in the page header and on the closing page when the XML
		 * gives no institutionName.
		 */
		String	institutionName = "(No CU Name Specified)";
		String	databaseName = "";
		String	terminology = "";
		String	productionDate = "";
		String	productionTime = "";
		String	postingDate = "";
		String	postingFrozenMilliseconds = "";
		String	reportTitle = "(No Report Title Specified)";

		public Prologue(DailyBalancing db) {

			this.db = db;

		}

		/**
		 * Reads each child of the prologue element and overwrites the matching field, so a
		 * repeated child keeps its last value; unknown children are skipped so the loop can go on
		 * to the next sibling.
		 */
		public void get(XMLSerialize src) throws XMLStreamException {

			while (src.nextSubElement()) {

				if (src.nameEquals("institutionId")) {
					this.institutionId = src.getString();
					continue;
				}
				if (src.nameEquals("institutionName")) {
					this.institutionName = src.getString();
					continue;
				}
				if (src.nameEquals("databaseName")) {
					this.databaseName = src.getString();
					continue;
				}
				if (src.nameEquals("terminology")) {
					// Only "B" or "S" switch the shared label to "Savings"; any other value leaves
					// it as it was, so a later prologue cannot switch it back to "Share".
					this.terminology = src.getOptionAsString();
					if (this.terminology.equals("B")  || this.terminology.equals("S")) {
						this.db.shareSavingsText = "Savings";
					}
					continue;
				}
				if (src.nameEquals("productionDate")) {
					this.productionDate = src.getString();
					continue;
				}
				if (src.nameEquals("productionTime")) {
					this.productionTime = src.getString();
					continue;
				}
				if (src.nameEquals("postingDate")) {
					this.postingDate = src.getString();
					continue;
				}
				if (src.nameEquals("postingFrozenMilliseconds")) {
					this.postingFrozenMilliseconds = src.getString();
					continue;
				}
				if (src.nameEquals("reportTitle")) {
					this.reportTitle = src.getString();
					continue;
				}
				this.db.testSkipElement(src);	//	An invalid element name - Skip it

			}

		}

		/**
		 * Writes the closing page: a "Batch Answers" bookmark at the writer's current vertical
		 * position, then a two-column table with widths of 30 and 102 out of 132 whose first two
		 * rows are header rows, a blank spacer and a slate title bar, each spanning both columns,
		 * followed by label and value pairs.
		 */
		public void put(Document document) throws DocumentException {

			new PdfOutline(this.db.outlineRoot, 
				new PdfDestination(PdfDestination.FITH, this.db.pdfWriter.getVerticalPosition(true)), 
				"Batch Answers", true);

			// A copy of the bold Helvetica font made white for the slate title bar.
			Font slateArialN8 = new Font(this.db.HELVB8);
			slateArialN8.setColor(Color.WHITE);

			// Holds the same value as FIXEDCOLUMNS, so 30 + 102 covers the full 132-column width.
			int fixedColumns = 132;

			PdfPTable pTable = new PdfPTable(new float[] {30F / fixedColumns, 102F / fixedColumns});
			pTable.setWidthPercentage(100F);
			pTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
			// Colspan 2 applies to the spacer and title rows only; it is set back to 1 before the
			// label and value pairs.
			pTable.getDefaultCell().setColspan(2);
			pTable.getDefaultCell().setRowspan(1);
			pTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);

			pTable.addCell(new Phrase(" ", slateArialN8));

			pTable.getDefaultCell().setBackgroundColor(this.db.SLATE);
			pTable.addCell(new Phrase("Batch Answers", slateArialN8));

			// Marking both the spacer and the title bar as header rows makes them repeat if the
			// table runs onto another page.
			pTable.setHeaderRows(2);

			Font slateArialN8L8 = new Font(this.db.HELVN8);

			// Clearing the background keeps the slate color off the body rows, and colspan 1 puts
			// each label and its value in separate columns.
			pTable.getDefaultCell().setBackgroundColor(null);
			pTable.getDefaultCell().setColspan(1);

			pTable.addCell(new Phrase("Institution ID", slateArialN8L8));
			pTable.addCell(new Phrase(this.institutionId, slateArialN8L8));

			pTable.addCell(new Phrase("Institution Name", slateArialN8L8));
			pTable.addCell(new Phrase(this.institutionName, slateArialN8L8));

			pTable.addCell(new Phrase("Database Name", slateArialN8L8));
			pTable.addCell(new Phrase(this.databaseName, slateArialN8L8));

			pTable.addCell(new Phrase("Production Date", slateArialN8L8));
			// Dates go through convertDateToDisplay, while the time and millisecond values are
			// printed exactly as read.
			pTable.addCell(new Phrase(this.db.dataFormat.convertDateToDisplay(this.productionDate), slateArialN8L8));

			pTable.addCell(new Phrase("Production Time", slateArialN8L8));
			pTable.addCell(new Phrase(this.productionTime, slateArialN8L8));

			pTable.addCell(new Phrase("Posting Date", slateArialN8L8));
			pTable.addCell(new Phrase(this.db.dataFormat.convertDateToDisplay(this.postingDate), slateArialN8L8));

			pTable.addCell(new Phrase("Posting Frozen Milliseconds", slateArialN8L8));
			pTable.addCell(new Phrase(this.postingFrozenMilliseconds, slateArialN8L8));

			pTable.addCell(new Phrase("Report Title", slateArialN8L8));
			pTable.addCell(new Phrase(this.reportTitle, slateArialN8L8));

			pTable.addCell(new Phrase("Primary Person Count", slateArialN8L8));
			// Reads the outer field, so it shows the last primaryPersonCount read anywhere under
			// the root, whether before or after the prologue.
			pTable.addCell(new Phrase(this.db.primaryPersonCount, slateArialN8L8));

			// Attaches the row shading; this is the one table in the report that uses
			// AlternatingBackground.
			pTable.setTableEvent(new AlternatingBackground());

			document.add(pTable);

		}
	}

	/**
	 * Account-type section: a flat list of type rows followed by a LIGHTOLIVE subtotal, all built
	 * with ACCOUNTTYPE so no balance column is printed.
	 */
	public class ByAcctType {

		DailyBalancing db;

		ArrayList<Type>		typeArrayList;

		SubTot	subTot;

		public ByAcctType(DailyBalancing db) {

			this.db = db;

			this.typeArrayList = new ArrayList<Type>();

			this.subTot = new SubTot(this.db,
				Section.ACCOUNTTYPE,
				"By Account Type",
				this.db.LIGHTOLIVE);

		}

		/**
		 * A child named type becomes a new row; a child that matches a total element fills the
		 * subtotal; anything else is skipped.
		 */
		public void get(XMLSerialize src) throws XMLStreamException {

			while (src.nextSubElement()) {

				if (src.nameEquals("type")) {
					// Built with ACCOUNTTYPE so the row and its header leave the balance cells
					// blank.
					Type type = new Type(this.db, Section.ACCOUNTTYPE);
					type.get(src);
					this.typeArrayList.add(type);
					continue;
				}
				if (this.subTot.getElement(src)) continue;

				this.db.testSkipElement(src);	//	An invalid element name - Skip it

			}

		}

		/**
		 * Sets the header text before any row is written, so a header or a page-break bookmark
		 * made inside this section carries its name, then adds a bookmark at the writer's current
		 * vertical position.
		 */
		public void put(Document document, PdfPTable dbTable) throws DocumentException {

			this.db.headerDescription = "By Account Type";	//	Set this for breaks that may occur within

			new PdfOutline(this.db.outlineRoot, 
				new PdfDestination(PdfDestination.FITH, this.db.pdfWriter.getVerticalPosition(true)), 
				"By Acct Type", true);

			for (Type type : typeArrayList) {
				type.put(document, dbTable);
			}

			// The subtotal comes last; if it prints, it sets prevWasSubTotal so the first row of
			// the next section starts on a new page.
			this.subTot.put(document, dbTable);

		}

	}

	/**
	 * Groups a Share and a Loan section sorted by type; it has no subtotal of its own, and put
	 * always writes share before loan whatever order the XML used.
	 */
	public class ByType {

		DailyBalancing db;

		Share	share;
		Loan	loan;

		public ByType(DailyBalancing db) {

			this.db = db;

			// The prefixes become "By Type Share" (or "By Type Savings") and "By Type Loan".
			this.share = new Share(this.db, Section.SHARETYPE, "By Type");
			this.loan = new Loan(this.db, Section.LOANTYPE, "By Type");

		}

		/**
		 * A repeated share or loan element calls get again on the same object, so its rows are
		 * added to the lists already read and its totals are overwritten.
		 */
		public void get(XMLSerialize src) throws XMLStreamException {

			while (src.nextSubElement()) {

				if (src.nameEquals("share")) {
					this.share.get(src);
					continue;
				}
				if (src.nameEquals("loan")) {
					this.loan.get(src);
					continue;
				}

				this.db.testSkipElement(src);	//	An invalid element name - Skip it

			}

		}

		public void put(Document document, PdfPTable dbTable) throws DocumentException {

			this.share.put(document, dbTable);
			this.loan.put(document, dbTable);

		}

	}

	/**
	 * Same structure as ByType, but the GL sections make the processing levels print GL account
	 * rows and make subtotals show GL balances.
	 */
	public class ByGLAccount {

		DailyBalancing db;

		Share	share;
		Loan	loan;

		public ByGLAccount(DailyBalancing db) {

			this.db = db;

			// The share label is captured here through the Share constructor, so it reflects only
			// a prologue read before this element.
			this.share = new Share(this.db, Section.SHAREGL, "By GL Account");
			this.loan = new Loan(this.db, Section.LOANGL, "By GL Account");

		}

		public void get(XMLSerialize src) throws XMLStreamException {

			while (src.nextSubElement()) {

				if (src.nameEquals("share")) {
					this.share.get(src);
					continue;
				}
				if (src.nameEquals("loan")) {
					this.loan.get(src);
					continue;
				}

				this.db.testSkipElement(src);	//	An invalid element name - Skip it

			}

		}

		public void put(Document document, PdfPTable dbTable) throws DocumentException {

			this.share.put(document, dbTable);
			this.loan.put(document, dbTable);

		}

	}


	/**
	 * Share section holding a normal and a charged-off branch plus a DARKOLIVE subtotal that is
	 * marked out of balance when either branch's subtotal is.
	 */
	public class Share {

		DailyBalancing db;

		Section section = Section.NONE;
		String	prefix = "";
		String	newPrefix = "";

		Normal normal;
		ChargedOff chargedOff;

		SubTot	subTot;

		public Share(DailyBalancing db, Section section, String prefix) {

			this.db = db;
			this.section = section;
			this.prefix = prefix;

			// With prefix "By GL Account" and Savings terminology this gives "By GL Account
			// Savings", which is then passed down to both branches.
			this.newPrefix = prefix + " " + this.db.shareSavingsText;

			this.normal = new Normal(this.db, this.section, this.newPrefix);
			this.chargedOff = new ChargedOff(this.db, this.section, this.newPrefix);

			this.subTot = new SubTot(this.db,
				this.section,
				this.newPrefix,
				this.db.DARKOLIVE);

		}

		public void get(XMLSerialize src) throws XMLStreamException {

			while (src.nextSubElement()) {

				if (src.nameEquals("normal")) {
					this.normal.get(src);
					// The child's flag is only final once its get returns, so it is checked right
					// after parsing; a child that comes later can still set this flag but never
					// clears it.
					if (this.normal.subTot.isOutOfBalance) this.subTot.isOutOfBalance = true;
					continue;
				}
				if (src.nameEquals("chargedOff")) {
					this.chargedOff.get(src);
					if (this.chargedOff.subTot.isOutOfBalance) this.subTot.isOutOfBalance = true;
					continue;
				}
				// Total elements such as openCount at this level fill this section's own subtotal.
				if (this.subTot.getElement(src)) continue;

				this.db.testSkipElement(src);	//	An invalid element name - Skip it

			}

		}

		/**
		 * Writes the normal branch, then the charged-off branch, then this subtotal, so the
		 * subtotal row always follows every row it sums.
		 */
		public void put(Document document, PdfPTable dbTable) throws DocumentException {

			this.normal.put(document, dbTable);
			this.chargedOff.put(document, dbTable);
			this.subTot.put(document, dbTable);

		}

	}

	/**
	 * Mirrors Share with the fixed word "Loan" in the prefix in place of the share or savings
	 * label.
	 */
	public class Loan {

		DailyBalancing db;

		Section section = Section.NONE;
		String	prefix = "";
		String	newPrefix = "";

		Normal normal;
		ChargedOff chargedOff;

		SubTot	subTot;

		public Loan(DailyBalancing db, Section section, String prefix) {

			this.db = db;
			this.section = section;
			this.prefix = prefix;
			// For example "By Type" becomes "By Type Loan".
			this.newPrefix = prefix + " Loan";

			this.normal = new Normal(this.db, this.section, this.newPrefix);
			this.chargedOff = new ChargedOff(this.db, this.section, this.newPrefix);

			this.subTot = new SubTot(this.db,
				this.section,
				this.newPrefix,
				this.db.DARKOLIVE);

		}

		public void get(XMLSerialize src) throws XMLStreamException {

			while (src.nextSubElement()) {

				if (src.nameEquals("normal")) {
					this.normal.get(src);
					if (this.normal.subTot.isOutOfBalance) this.subTot.isOutOfBalance = true;
					continue;
				}
				if (src.nameEquals("chargedOff")) {
					this.chargedOff.get(src);
					if (this.chargedOff.subTot.isOutOfBalance) this.subTot.isOutOfBalance = true;
					continue;
				}
				if (this.subTot.getElement(src)) continue;

				this.db.testSkipElement(src);	//	An invalid element name - Skip it

			}

		}

		public void put(Document document, PdfPTable dbTable) throws DocumentException {

			this.normal.put(document, dbTable);
			this.chargedOff.put(document, dbTable);
			this.subTot.put(document, dbTable);

		}

	}

	/**
	 * Normal branch: internal then external processing followed by a MEDIUMOLIVE subtotal, flagged
	 * out of balance when either processing subtotal is.
	 */
	public class Normal {

		DailyBalancing db;

		Section section = Section.NONE;
		String	prefix = "";
		String	newPrefix = "";

		InternalProcessing internalProcessing;
		ExternalProcessing externalProcessing;

		SubTot	subTot;

		public Normal(DailyBalancing db, Section section, String prefix) {

			this.db = db;
			this.section = section;
			this.prefix = prefix;
			// For example "By Type Loan" becomes "By Type Loan Normal", and the processing levels
			// add their own words after this.
			this.newPrefix = prefix + " Normal";

			this.internalProcessing = new InternalProcessing(this.db,
				this.section,
				this.newPrefix);
			this.externalProcessing = new ExternalProcessing(this.db,
				this.section,
				this.newPrefix);

			this.subTot = new SubTot(this.db,
				this.section,
				this.newPrefix,
				this.db.MEDIUMOLIVE);

		}

		public void get(XMLSerialize src) throws XMLStreamException {

			while (src.nextSubElement()) {

				if (src.nameEquals("internalProcessing")) {
					this.internalProcessing.get(src);
					if (this.internalProcessing.subTot.isOutOfBalance) this.subTot.isOutOfBalance = true;
					continue;
				}
				if (src.nameEquals("externalProcessing")) {
					this.externalProcessing.get(src);
					if (this.externalProcessing.subTot.isOutOfBalance) this.subTot.isOutOfBalance = true;
					continue;
				}
				if (this.subTot.getElement(src)) continue;

				this.db.testSkipElement(src);	//	An invalid element name - Skip it

			}

		}

		public void put(Document document, PdfPTable dbTable) throws DocumentException {

			this.internalProcessing.put(document, dbTable);
			this.externalProcessing.put(document, dbTable);
			this.subTot.put(document, dbTable);

		}

	}

	/**
	 * Charged-off branch, built the same way as Normal with " Charged Off" added to the prefix.
	 */
	public class ChargedOff {

		DailyBalancing db;

		Section section = Section.NONE;
		String	prefix = "";
		String	newPrefix = "";

		InternalProcessing internalProcessing;
		ExternalProcessing externalProcessing;

		SubTot	subTot;

		public ChargedOff(DailyBalancing db, Section section, String prefix) {

			this.db = db;
			this.section = section;
			this.prefix = prefix;
			this.newPrefix = prefix + " Charged Off";

			this.internalProcessing = new InternalProcessing(this.db,
				this.section,
				this.newPrefix);
			this.externalProcessing = new ExternalProcessing(this.db,
				this.section,
				this.newPrefix);

			this.subTot = new SubTot(this.db, 
				this.section,
				this.newPrefix,
				this.db.MEDIUMOLIVE);

		}

		public void get(XMLSerialize src) throws XMLStreamException {

			while (src.nextSubElement()) {

				if (src.nameEquals("internalProcessing")) {
					this.internalProcessing.get(src);
					if (this.internalProcessing.subTot.isOutOfBalance) this.subTot.isOutOfBalance = true;
					continue;
				}
				if (src.nameEquals("externalProcessing")) {
					this.externalProcessing.get(src);
					if (this.externalProcessing.subTot.isOutOfBalance) this.subTot.isOutOfBalance = true;
					continue;
				}
				if (this.subTot.getElement(src)) continue;

				this.db.testSkipElement(src);	//	An invalid element name - Skip it

			}

		}

		public void put(Document document, PdfPTable dbTable) throws DocumentException {

			this.internalProcessing.put(document, dbTable);
			this.externalProcessing.put(document, dbTable);
			this.subTot.put(document, dbTable);

		}

	}

	/**
	 * Lowest grouping level: it keeps both type rows and GL rows, and put prints only one of the
	 * two lists depending on the section.
	 */
	public class InternalProcessing {

		DailyBalancing db;

		Section section = Section.NONE;
		String	prefix = "";
		String	newPrefix = "";

		ArrayList<Type>		typeArrayList;
		ArrayList<GL>		glArrayList;

		SubTot	subTot;

		public InternalProcessing(DailyBalancing db, Section section, String prefix) {

			this.db = db;
			this.section = section;
			this.prefix = prefix;
			// A full prefix looks like "By GL Account Loan Charged Off Internal Processing", which
			// becomes the header band text and the subtotal label.
			this.newPrefix = prefix + " Internal Processing";

			this.typeArrayList = new ArrayList<Type>();
			this.glArrayList = new ArrayList<GL>();

			this.subTot = new SubTot(this.db, 
				this.section,
				this.newPrefix,
				this.db.LIGHTOLIVE);

		}

		public void get(XMLSerialize src) throws XMLStreamException {

			while (src.nextSubElement()) {

				if (src.nameEquals("type")) {
					// Each row takes this level's section, which decides whether its balance
					// column is printed.
					Type type = new Type(this.db, this.section);
					type.get(src);
					this.typeArrayList.add(type);
					continue;
				}
				if (src.nameEquals("gl")) {
					GL gl = new GL(this.db, this.section);
					gl.get(src);
					// A GL row flagged out of balance marks this level's subtotal; type rows carry
					// no flag, so they never do.
					if (gl.isOutOfBalance) this.subTot.isOutOfBalance = true;
					this.glArrayList.add(gl);
					continue;
				}
				if (this.subTot.getElement(src)) continue;

				this.db.testSkipElement(src);	//	An invalid element name - Skip it

			}

		}

		public void put(Document document, PdfPTable dbTable) throws DocumentException {

			// Set before the rows so that a page break or a header made inside this level uses
			// this level's full name.
			this.db.headerDescription = this.newPrefix;	//	Set this for breaks that may occur within

			// GL sections print only the GL list and all other sections print only the type list;
			// rows in the unused list are parsed but never written.
			if (this.section.equals(Section.SHAREGL) ||
			this.section.equals(Section.LOANGL)) {

				for (GL gl : glArrayList) {
					gl.put(document, dbTable);
				}

			}

			else {	//	Sorted by Type rather than GL account number

				for (Type type : typeArrayList) {
					type.put(document, dbTable);
				}

			}

			// Written after the rows, so the subtotal row ends this level's block.
			this.subTot.put(document, dbTable);

		}

	}

	/**
	 * External counterpart of InternalProcessing, with the same parsing, flag propagation and
	 * choice of row list.
	 */
	public class ExternalProcessing {

		DailyBalancing db;

		Section section = Section.NONE;
		String prefix = "";
		String newPrefix = "";

		ArrayList<Type>		typeArrayList;
		ArrayList<GL>		glArrayList;

		SubTot	subTot;

		public ExternalProcessing(DailyBalancing db, Section section, String prefix) {

			this.db = db;
			this.section = section;
			this.prefix = prefix;
			// For example "By Type Share Normal" becomes "By Type Share Normal External
			// Processing".
			this.newPrefix = prefix + " External Processing"; 

			this.typeArrayList = new ArrayList<Type>();
			this.glArrayList = new ArrayList<GL>();

			this.subTot = new SubTot(this.db, 
				this.section,
				this.newPrefix, 
				this.db.LIGHTOLIVE);

		}

		public void get(XMLSerialize src) throws XMLStreamException {

			while (src.nextSubElement()) {

				if (src.nameEquals("type")) {
					Type type = new Type(this.db, this.section);
					type.get(src);
					this.typeArrayList.add(type);
					continue;
				}
				if (src.nameEquals("gl")) {
					GL gl = new GL(this.db, this.section);
					gl.get(src);
					if (gl.isOutOfBalance) this.subTot.isOutOfBalance = true;
					this.glArrayList.add(gl);
					continue;
				}
				if (this.subTot.getElement(src)) continue;

				this.db.testSkipElement(src);	//	An invalid element name - Skip it

			}

		}

		public void put(Document document, PdfPTable dbTable) throws DocumentException {

			// Like the internal level, this must be set before its rows so that a page-break
			// bookmark is named for this level.
			this.db.headerDescription = this.newPrefix;	//	Set this for breaks that may occur within

			if (this.section.equals(Section.SHAREGL) ||
			this.section.equals(Section.LOANGL)) {

				for (GL gl : this.glArrayList) {
					gl.put(document, dbTable);
				}

			}

			else {	//	Sorted by Type rather than GL account number

				for (Type type : this.typeArrayList) {
					type.put(document, dbTable);
				}

			}

			this.subTot.put(document, dbTable);

		}

	}

	/**
	 * One type row: a serial and description plus the inherited counts and balances, which are
	 * filled through getElement.
	 */
	public class Type extends Total {

		DailyBalancing db;

		Section section = Section.NONE;
		String typeSerial = "";
		String typeDescription = "";

		public Type(DailyBalancing db, Section section) {

			this.db = db;
			this.section = section;

		}

		/**
		 * Its own fields are tested first; total elements go to the inherited getElement, and any
		 * other element is skipped.
		 */
		public void get(XMLSerialize src) throws XMLStreamException {

			while (src.nextSubElement()) {

				if (src.nameEquals("typeSerial")) {
					this.typeSerial = src.getString();
					continue;
				}
				if (src.nameEquals("typeDescription")) {
					this.typeDescription = src.getString();
					continue;
				}
				if (this.getElement(src)) continue;

				this.db.testSkipElement(src);	//	An invalid element name - Skip it

			}

		}

		/**
		 * When the row just before was a subtotal, finishes the current outer table, starts a new
		 * page with a bookmark named after headerDescription, and starts a fresh table, so that
		 * each block after a subtotal begins on its own page with its own header.
		 */
		public void put(Document document, PdfPTable dbTable) throws DocumentException {

			if (this.db.prevWasSubTotal) {
				// Marking the table complete makes document.add write all of its remaining rows
				// before the page break.
				this.db.dbTable.setComplete(true);
				document.add(this.db.dbTable);
				document.newPage();
				new PdfOutline(this.db.outlineRoot, 
					new PdfDestination(PdfDestination.FITH, this.db.pdfWriter.getVerticalPosition(true)), 
					this.db.headerDescription, true);

				this.db.startDBTable();
				// The caller's reference now points at the finished table, so the local parameter
				// is switched to the new one; putHeader must write into the table that is still
				// open.
				dbTable = this.db.dbTable;
			}

			// firstDetail is only true on a fresh table, so the header is added once and its
			// header-row setting repeats it on the pages that follow.
			if (this.db.firstDetail) this.putHeader(document, dbTable);

			Font helvN8 = new Font(this.db.COURN8);

			int fixedColumns = FIXEDCOLUMNS;

			// Same 91/11/11/16/3 split as the subtotal row, so detail and total columns line up.
			PdfPTable pTable0 = new PdfPTable(new float[] {	//	typeDescription
				91F / fixedColumns,	
				11F / fixedColumns,	//	closedCount
				11F / fixedColumns,	//	openCount
				16F / fixedColumns,	//	openBalance
				3F / fixedColumns	//	gl balance flag
				});
			pTable0.setWidthPercentage(100F);
			pTable0.getDefaultCell().setBorder(Rectangle.NO_BORDER);
			pTable0.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);

			pTable0.addCell(new Phrase(this.typeDescription, helvN8));

			pTable0.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);

			pTable0.addCell(new Phrase(this.closedCount, helvN8));
			pTable0.addCell(new Phrase(this.openCount, helvN8));

			//	An Account Type section does not print the open Balance.

			if (this.section.equals(Section.ACCOUNTTYPE)) {
				// The blank cell keeps five cells in the row, so iText completes it even though
				// account types show no balance.
				pTable0.addCell(new Phrase("", helvN8));
			}
			else {
				String balance = this.db.dataFormat.convertMoneyToDisplay(this.openBalanceStr);
				pTable0.addCell(new Phrase(balance, helvN8));
			}
			// Type rows never show the out-of-balance mark; the cell only fills the flag column.
			pTable0.addCell(new Phrase("", helvN8));

			// putDetail wraps the row in one cell of the outer table, shades it by count and may
			// flush the table.
			this.db.putDetail(document, pTable0);

			this.db.prevWasSubTotal = false;

		}

		/**
		 * Builds the slate column header as a nested five-column table inside one outer cell: a
		 * band with headerDescription across all columns, then two rows of column titles stacked
		 * as "Closed / Count", "Open / Count" and "Open / Balance". The outer table then has two
		 * header rows, the spacer row from startDBTable and this cell, so both repeat on each new
		 * page.
		 */
		public void putHeader(Document document, PdfPTable dbTable) throws DocumentException {

			PdfPCell			pCell;

			Font slateArial8B = new Font(this.db.HELVB8);
			slateArial8B.setColor(Color.WHITE);

			Font slateCour8B = new Font(this.db.COURB8);
			slateCour8B.setColor(Color.WHITE);

			int fixedColumns = FIXEDCOLUMNS;

			PdfPTable pTable0 = new PdfPTable(new float[] {	//	typeDescription
				91F / fixedColumns,	
				11F / fixedColumns,	//	closedCount
				11F / fixedColumns,	//	openCount
				16F / fixedColumns,	//	openBalance
				3F / fixedColumns	//	gl balance flag
				});
			pTable0.setWidthPercentage(100F);
			pTable0.getDefaultCell().setBorder(Rectangle.NO_BORDER);
			pTable0.getDefaultCell().setBackgroundColor(this.db.SLATE);
			pTable0.getDefaultCell().setColspan(5);
			pTable0.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
			pTable0.addCell(new Phrase(this.db.headerDescription, slateArial8B));

			pTable0.getDefaultCell().setColspan(1);
			pTable0.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
			pTable0.addCell(new Phrase("", slateCour8B));
			pTable0.addCell(new Phrase("Closed", slateCour8B));
			pTable0.addCell(new Phrase("Open", slateCour8B));

			//	An Account Type section does not print the open Balance.

			if (this.section.equals(Section.ACCOUNTTYPE)) {
				pTable0.addCell(new Phrase("", slateCour8B));
			}
			else {
				pTable0.addCell(new Phrase("Open", slateCour8B));
			}
			pTable0.addCell(new Phrase("", slateCour8B));

			pTable0.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
			pTable0.getDefaultCell().setColspan(1);


			// The description column is titled by section, and any section other than the account
			// and share type sections is labelled "Loan Type".
			if (this.section.equals(Section.ACCOUNTTYPE)) {
				pTable0.addCell(new Phrase("Account Type", slateCour8B));
			}
			else if (this.section.equals(Section.SHARETYPE)) {
				pTable0.addCell(new Phrase(this.db.shareSavingsText + " Type", slateCour8B));
			}
			else {
				pTable0.addCell(new Phrase("Loan Type", slateCour8B));
			}

			pTable0.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);

			pTable0.addCell(new Phrase("Count", slateCour8B));
			pTable0.addCell(new Phrase("Count", slateCour8B));

			//	An Account Type section does not print the open Balance.

			if (this.section.equals(Section.ACCOUNTTYPE)) {
				pTable0.addCell(new Phrase("", slateCour8B));
			}
			else {
				pTable0.addCell(new Phrase("Balance", slateCour8B));
			}
			pTable0.addCell(new Phrase("", slateCour8B));

			pCell = new PdfPCell(pTable0);
			pCell.setBorder(Rectangle.NO_BORDER);
			dbTable.addCell(pCell);

			dbTable.setHeaderRows(2);

		}

	}

	/**
	 * One GL account row with its own balance, counts, open GL balance and an out-of-balance flag
	 * read from the XML; a flagged row prints its open GL balance in red with the mark.
	 */
	public class GL extends Total {

		DailyBalancing db;

		Section section = Section.NONE;
		String	glAccountSerial = "";
		String	glAccountNumber = "";
		String	glDescription = "";
		/**
		 * Default used when the XML gives no glCategory; only its description text is printed.
		 */
		Option	glCategory = new Option("E","Expense");

		String	glBalanceStr = "0.00";
		Money	glBalanceMoney = new Money(0L);

		boolean isOutOfBalance = false;

		public GL(DailyBalancing db, Section section) {

			this.db = db;
			this.section = section;

		}

		public void get(XMLSerialize src) throws XMLStreamException {

			while (src.nextSubElement()) {

				if (src.nameEquals("glAccountSerial")) {
					this.glAccountSerial = src.getString();
					continue;
				}
				if (src.nameEquals("glAccountNumber")) {
					this.glAccountNumber = src.getString();
					continue;
				}
				if (src.nameEquals("glDescription")) {
					this.glDescription = src.getString();
					continue;
				}
				if (src.nameEquals("glCategory")) {
					this.glCategory = src.getOption();
					continue;
				}
				if (src.nameEquals("glBalance")) {
					this.glBalanceStr = src.getString();
					// The text is kept for display and also parsed into the Money field.
					this.glBalanceMoney.fromString(this.glBalanceStr);
					continue;
				}
				if (src.nameEquals("outOfBalance")) {
					this.isOutOfBalance = src.getOption().equals("Y");
					continue;
				}
				if (this.getElement(src)) continue;

				this.db.testSkipElement(src);	//	An invalid element name - Skip it

			}

		}

		/**
		 * Uses the same page-break logic as Type.put: a row that follows a subtotal closes the
		 * current table, starts a new page and bookmark, and opens a fresh table before any cells
		 * are added.
		 */
		public void put(Document document, PdfPTable dbTable) throws DocumentException {

			if (this.db.prevWasSubTotal) {
				this.db.dbTable.setComplete(true);
				document.add(this.db.dbTable);
				document.newPage();
				new PdfOutline(this.db.outlineRoot, 
					new PdfDestination(PdfDestination.FITH, this.db.pdfWriter.getVerticalPosition(true)), 
					this.db.headerDescription, true);

				this.db.startDBTable();
				dbTable = this.db.dbTable;
			}

			if (this.db.firstDetail) this.putHeader(document, dbTable);

			Font helvN8 = new Font(this.db.COURN8);

			Font helvB8 = new Font(this.db.COURB8);
			// Red bold Courier for the open GL balance of a row flagged out of balance.
			helvB8.setColor(Color.RED);

			Font dingbats = new Font(this.db.DINGB8);
			dingbats.setColor(Color.RED);

			int fixedColumns = FIXEDCOLUMNS;

			// Eight columns, 48+17+10+16+11+11+16+3 = 132, matching the header built in putHeader.
			PdfPTable pTable0 = new PdfPTable(new float[] {	//	glDescription
				48F / fixedColumns,	
				17F / fixedColumns,
				10F / fixedColumns,
				16F / fixedColumns,	//	GL Balance
				11F / fixedColumns,	//	closedCount
				11F / fixedColumns,	//	openCount
				16F / fixedColumns,	//	open GL Balance
				3F / fixedColumns	//	gl balance flag
				});
			pTable0.setWidthPercentage(100F);
			pTable0.getDefaultCell().setBorder(Rectangle.NO_BORDER);
			pTable0.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);

			pTable0.addCell(new Phrase(this.glDescription, helvN8));
			pTable0.addCell(new Phrase(this.glAccountNumber, helvN8));
			pTable0.addCell(new Phrase(this.glCategory.getDescription(), helvN8));

			pTable0.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);

			String glBalance = this.db.dataFormat.convertMoneyToDisplay(this.glBalanceStr);
			pTable0.addCell(new Phrase(glBalance, helvN8));

			pTable0.addCell(new Phrase(this.closedCount, helvN8));
			pTable0.addCell(new Phrase(this.openCount, helvN8));

			String openGLBalance = this.db.dataFormat.convertMoneyToDisplay(this.openGLBalanceStr);
			// Either branch adds exactly two cells, so the row always fills all eight columns.
			if (this.isOutOfBalance) {
				pTable0.addCell(new Phrase(openGLBalance, helvB8));
				pTable0.addCell(new Phrase(new Chunk(this.db.XMARK, dingbats)));
			}
			else {
				pTable0.addCell(new Phrase(openGLBalance, helvN8));
				pTable0.addCell(new Phrase("", helvN8));
			}

			this.db.putDetail(document, pTable0);

			this.db.prevWasSubTotal = false;

		}

		/**
		 * Builds a nested eight-column header: a band across all columns, then a title row whose
		 * first cell spans the three text columns, then the second title row, so the stacked
		 * titles read "GL Account / Balance", "Closed / Count", "Open / Count" and "Loan / GL
		 * Balance" (or the share label).
		 */
		public void putHeader(Document document, PdfPTable dbTable) throws DocumentException {

			PdfPCell			pCell;

			Font slateArial8B = new Font(this.db.HELVB8);
			slateArial8B.setColor(Color.WHITE);

			Font slateCour8B = new Font(this.db.COURB8);
			slateCour8B.setColor(Color.WHITE);

			int fixedColumns = FIXEDCOLUMNS;

			PdfPTable pTable0 = new PdfPTable(new float[] {	//	glDescription
				48F / fixedColumns,	
				17F / fixedColumns,
				10F / fixedColumns,
				16F / fixedColumns,	//	GL Balance
				11F / fixedColumns,	//	closedCount
				11F / fixedColumns,	//	openCount
				16F / fixedColumns,	//	open GL Balance
				3F / fixedColumns	//	gl balance flag
				});
			pTable0.setWidthPercentage(100F);
			pTable0.getDefaultCell().setBorder(Rectangle.NO_BORDER);
			pTable0.getDefaultCell().setBackgroundColor(this.db.SLATE);
			pTable0.getDefaultCell().setColspan(8);
			pTable0.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
			pTable0.addCell(new Phrase(this.db.headerDescription, slateArial8B));

			// Span 3 plus five single cells gives 8, which exactly fills the title row.
			pTable0.getDefaultCell().setColspan(3);
			pTable0.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
			pTable0.addCell(new Phrase("", slateCour8B));	//	Cell for GL Description width
			pTable0.getDefaultCell().setColspan(1);
			pTable0.addCell(new Phrase("GL Account", slateCour8B));
			pTable0.addCell(new Phrase("Closed", slateCour8B));
			pTable0.addCell(new Phrase("Open", slateCour8B));
			// SHAREGL uses the share or savings label, and every other section gets "Loan".
			if (this.section.equals(Section.SHAREGL)) {
				pTable0.addCell(new Phrase(this.db.shareSavingsText, slateCour8B));
			}
			else {
				pTable0.addCell(new Phrase("Loan", slateCour8B));
			}
			pTable0.addCell(new Phrase("", slateCour8B));	//	Cell for GL Balance warning

			pTable0.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
			pTable0.getDefaultCell().setColspan(1);

			pTable0.addCell(new Phrase("GL Description", slateCour8B));
			pTable0.addCell(new Phrase("GL Account", slateCour8B));
			pTable0.addCell(new Phrase("Category", slateCour8B));

			pTable0.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);

			pTable0.addCell(new Phrase("Balance", slateCour8B));
			pTable0.addCell(new Phrase("Count", slateCour8B));
			pTable0.addCell(new Phrase("Count", slateCour8B));
			pTable0.addCell(new Phrase("GL Balance", slateCour8B));
			pTable0.addCell(new Phrase("", slateCour8B));	//	Cell for GL Balance warning

			pCell = new PdfPCell(pTable0);
			pCell.setBorder(Rectangle.NO_BORDER);
			dbTable.addCell(pCell);

			// Covers the spacer row and this header cell, so both repeat on each page of the outer
			// table.
			dbTable.setHeaderRows(2);

		}

	}

	/**
	 * Subtotal row for one grouping level, drawn on a background whose color shows the level's
	 * depth; isOutOfBalance is set by the parent's get from child subtotals or GL rows, not read
	 * from the XML.
	 */
	public class SubTot extends Total {

		DailyBalancing db;

		Section section = Section.NONE;
		String	prefix = "";

		Color bgColor;

		boolean isOutOfBalance = false;

		public SubTot(DailyBalancing db, 
		Section section,
		String prefix,
		Color bgColor) {

			this.db = db;
			this.section = section;
			this.prefix = prefix;
			this.bgColor = bgColor;

		}

		public void put(Document document, PdfPTable dbTable) throws DocumentException {

			PdfPCell			pCell;

			// A level whose counts are both exactly "0" writes nothing and leaves prevWasSubTotal
			// as it is, so an empty level neither prints a row nor forces a page break; the
			// compare is on text, so "00" would still print.
			if (this.openCount.equals("0") && this.closedCount.equals("0")) return;

			Font helvB8 = new Font(this.db.HELVB8);
			Font helvN8B = new Font(this.db.COURB8);
			Font helvN8 = new Font(this.db.COURN8);

			Font helvB8R = new Font(this.db.COURB8);
			helvB8R.setColor(Color.RED);

			Font dingbats = new Font(this.db.DINGB8);
			dingbats.setColor(Color.RED);

			int fixedColumns = FIXEDCOLUMNS;

			// Same widths as the type row, so the total columns sit under the detail columns.
			PdfPTable pTable0 = new PdfPTable(new float[] {	//	total description
				91F / fixedColumns,	
				11F / fixedColumns,	//	closedCount
				11F / fixedColumns,	//	openCount
				16F / fixedColumns,	//	openBalance
				3F / fixedColumns	//	gl balance flag
				});
			pTable0.setWidthPercentage(100F);
			pTable0.getDefaultCell().setBorder(Rectangle.NO_BORDER);
			pTable0.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);

			// The label is the level's full prefix, for example "By Type Loan Normal Total:".
			pTable0.addCell(new Phrase(this.prefix + " Total:", helvB8));

			pTable0.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);

			pTable0.addCell(new Phrase(this.closedCount, helvN8B));
			pTable0.addCell(new Phrase(this.openCount, helvN8B));

			//	An Account Type section does not print the open Balance.

			if (this.section.equals(Section.ACCOUNTTYPE)) {
				pTable0.addCell(new Phrase("", helvN8B));
				pTable0.addCell(new Phrase("", helvN8B));
			}
			else {	//	Print either the GL balance or the Open balance depending on the section type
				String balance = "";
				// GL sections total the open GL balance; type sections total the open balance.
				if (this.section.equals(Section.SHAREGL) ||
				this.section.equals(Section.LOANGL)) {
					balance = this.db.dataFormat.convertMoneyToDisplay(this.openGLBalanceStr);
				}
				else {
					balance = this.db.dataFormat.convertMoneyToDisplay(this.openBalanceStr);
				}

				if (this.isOutOfBalance) {
					pTable0.addCell(new Phrase(balance, helvB8R));
					pTable0.addCell(new Phrase(new Chunk(this.db.XMARK, dingbats)));
				}
				else {
					pTable0.addCell(new Phrase(balance, helvN8B));
					pTable0.addCell(new Phrase("", helvN8B));
				}

			}

			// Added directly rather than through putDetail, so subtotals do not change
			// detailCount, do not take part in the alternate shading and never trigger a flush.
			pCell = new PdfPCell(pTable0);
			pCell.setBorder(Rectangle.NO_BORDER);
			pCell.setBackgroundColor(this.bgColor);

			// Writes to the outer object's current table rather than the parameter, because a page
			// break in an earlier row may have replaced that table after the parameter was passed
			// down.
			this.db.dbTable.addCell(pCell);

			// Makes the next type or GL row start a new page.
			this.db.prevWasSubTotal = true;

		}

	}

	/**
	 * Shared holder for the count and balance fields of a row or subtotal; values are kept as XML
	 * text, defaulting to "0" and "0.00", and the three open balances are also parsed into Money.
	 */
	public class Total {

		String openCount = "0";
		String openBalanceStr = "0.00";
		Money  openBalanceMoney = new Money(0L);

		String openGLBalanceStr = "0.00";
		Money openGLBalanceMoney = new Money(0L);

		String openChargeOffBalanceStr = "0.00";
		Money  openChargeOffBalanceMoney = new Money(0L);

		String closedCount = "0";
		String closedBalanceStr = "0.00";
		String closedGLBalanceStr = "0.00";
		String closedChargeOffBalanceStr = "0.00";

		public Total() {

		}

		/**
		 * Consumes the current element when its name is one of the total fields and returns true;
		 * it returns false without reading anything, so the caller can skip the element. Callers
		 * test their own element names first.
		 */
		public boolean getElement(XMLSerialize src) throws XMLStreamException {

			boolean found = true;

			if (src.nameEquals("openCount")) {
				this.openCount = src.getString();
			}
			else if (src.nameEquals("openBalance")) {
				this.openBalanceStr = src.getString();
				this.openBalanceMoney.fromString(this.openBalanceStr);
			}
			else if (src.nameEquals("openGLBalance")) {
				this.openGLBalanceStr = src.getString();
				this.openGLBalanceMoney.fromString(this.openGLBalanceStr);
			}
			else if (src.nameEquals("openChargeOffBalance")) {
				this.openChargeOffBalanceStr = src.getString();
				this.openChargeOffBalanceMoney.fromString(this.openChargeOffBalanceStr);
			}
			else if (src.nameEquals("closedCount")) {
				this.closedCount = src.getString();
			}
			else if (src.nameEquals("closedBalance")) {
				this.closedBalanceStr = src.getString();
			}
			else if (src.nameEquals("closedGLBalance")) {
				this.closedGLBalanceStr = src.getString();
			}
			else if (src.nameEquals("closedChargeOffBalance")) {
				this.closedChargeOffBalanceStr = src.getString();
			}
			else found = false;

			// A repeated total element overwrites the earlier value, so the last one read wins.
			return found;

		}

	}

	/**
	 * Called for any child a get loop does not recognise, so the loop can go on with the next
	 * sibling instead of failing.
	 */
	public void testSkipElement(XMLSerialize src) throws XMLStreamException {

		src.skipElement();

	}

	/**
	 * Adds one detail row to the outer table as a borderless cell. The pre-incremented count
	 * shades even rows, so the 1st row is plain and the 2nd is LIGHTBLUE, and on counts 20, 40 and
	 * so on the table is added to the document to write out the rows gathered so far.
	 */
	public void putDetail(Document document, PdfPTable thisTable) throws DocumentException {

		PdfPCell			pCell;

		pCell = new PdfPCell(thisTable);
		pCell.setBorder(Rectangle.NO_BORDER);

		// The count runs over the whole report, so shading carries across sections and page breaks
		// instead of restarting.
		if (++this.detailCount % 2 == 0) pCell.setBackgroundColor(this.LIGHTBLUE);
		this.dbTable.addCell(pCell);

		this.firstDetail = false;	//	After the first detail, we no longer write the header over each page

		// The table is still marked incomplete here, so more rows can be added after this write.
		if (this.detailCount % 20 == 0) {	//	Write the rows collected so far every 20 details

			document.add(this.dbTable);

		}

	}

	/**
	 * Starts a fresh outer table: one full-width column whose first row is a blank spacer marked
	 * as a header row. A later putHeader adds the column header and raises the header rows to 2.
	 * Called once before parsing and again after each page break.
	 */
	public void startDBTable() throws DocumentException {

		PdfPCell			pCell;

		this.dbTable = new PdfPTable(1);
		// An incomplete table can be added to the document several times, each add writing the
		// rows gathered so far.
		this.dbTable.setComplete(false);
		this.dbTable.setWidthPercentage(100F);

		pCell = new PdfPCell(new Phrase(" "));
		pCell.setBorder(Rectangle.NO_BORDER);
		this.dbTable.addCell(pCell);

		//  Header starts here.

		this.dbTable.setHeaderRows(1);

		// Makes the next type or GL row add its column header to this new table.
		this.firstDetail = true;	//	First detail after starting a section means we need to write the header

	}

	/**
	 * Order matters here: the writer, art box and page events are set before open so the first
	 * page gets its header; the outline root and the first outer table come after open; each
	 * section is parsed and rendered as it is met; the final table is written as complete; and the
	 * prologue page is added last, so it reflects every prologue element in the file.
	 */
	public void processDailyBalancing() throws DocumentException, XMLStreamException,
	FileNotFoundException, IOException {

		//	Create a new document

		this.document = new Document(pagesize);
		// The writer sends the PDF bytes to the output stream given to the constructor.
		this.pdfWriter = PdfWriter.getInstance(this.document, this.os);
		this.pdfWriter.setViewerPreferences(PdfWriter.PageModeUseNone);

		HeaderFooter headerFooter = new HeaderFooter(this);
		// Leaves 36 points (half an inch) on each side of the 792 by 612 page, giving the header
		// and footer positions used in onEndPage.
		this.pdfWriter.setBoxSize("art", new Rectangle(36f, 36f, 756f, 576f));
		this.pdfWriter.setPageEvent(headerFooter);

		this.document.addTitle("Daily Balancing");
		this.document.addAuthor("Jane Doe, Example Corp.");
		this.document.addSubject("Daily Balancing");
		this.document.addKeywords("Daily, Balancing, GL, Batch, Report");
		this.document.addCreator("DailyBalancing.java, using iText");

		this.document.open();

		// Only available once the document is open, which is why it is read here and not in the
		// constructor.
		this.outlineRoot = this.pdfWriter.getRootOutline();

		// Every section renders into this table, so it must exist before the read loop.
		this.startDBTable();

		//	Process root element:

		this.xml.getRootElement();
		// The root must be named dailyBalancing, or processing stops with an exception that gives
		// the name found.
		if (!this.xml.nameEquals("dailyBalancing")) {
			throw new XMLStreamException("Invalid root element name - " +
				this.xml.getNameLocalPart());
		}

		//	Now run through all the subelements

		Prologue prologue = new Prologue(this);
		headerFooter.setInstitutionId(prologue.institutionId);
		headerFooter.setInstitutionName(prologue.institutionName);
		headerFooter.setProductionDate(prologue.productionDate);
		headerFooter.setProductionTime(prologue.productionTime);
		headerFooter.setReportTitle(prologue.reportTitle);

		while (this.xml.nextSubElement()) {

			if (this.xml.nameEquals("prologue")) {
				// The header values are copied again when a prologue element is read; without one
				// they keep the prologue's defaults.
				prologue.get(this.xml);
				headerFooter.setInstitutionId(prologue.institutionId);
				headerFooter.setInstitutionName(prologue.institutionName);
				headerFooter.setProductionDate(prologue.productionDate);
				headerFooter.setProductionTime(prologue.productionTime);
				headerFooter.setReportTitle(prologue.reportTitle);
				continue;
			}
			// Stored as raw text; only the closing prologue page prints it.
			if (this.xml.nameEquals("primaryPersonCount")) {
				this.primaryPersonCount = this.xml.getString();
				continue;
			}

			// Each section is parsed completely and then rendered before the next sibling is read;
			// the dbTable passed is the current table at that moment.
			if (this.xml.nameEquals("byAcctType")) {
				ByAcctType byAcctType = new ByAcctType(this);
				byAcctType.get(this.xml);
				byAcctType.put(document, dbTable);
				continue;
			}
			if (this.xml.nameEquals("byType")) {
				ByType byType = new ByType(this);
				byType.get(this.xml);
				byType.put(document, dbTable);
				continue;
			}
			if (this.xml.nameEquals("byGLAccount")) {
				ByGLAccount byGLAccount = new ByGLAccount(this);
				byGLAccount.get(this.xml);
				byGLAccount.put(document, dbTable);
				continue;
			}

			this.testSkipElement(this.xml);	//	An invalid element name - Skip it

		}

		//	Put table onto page

		this.dbTable.setComplete(true);
		document.add(this.dbTable);

		document.newPage();	//	Force a new page for the answers

		// The prologue page comes after all sections, so it shows the last values read from the
		// whole file.
		prologue.put(document);

		// Closing the document finishes the PDF on the output stream.
		document.close();	//	Finish writing to the document

	}

	/**
	 * Returns one less than the number of onStartPage calls counted; for example a counter of 5
	 * gives 4.
	 */
	public int getPageCount() {

		return this.pageNumber - 1;

	}

	/**
	 * Reads an XML document, uses it for data, and
	 * produces a PDF document.
	 * @param args	input XML file name and output PDF file name
	 */
	public static void main(String[] args) throws DocumentException, IOException,
	FileNotFoundException, XMLStreamException {

		//  Read the filenames from the command line

		String infileName = null;
		// Both names stay null unless exactly two arguments are given, and in that case opening
		// the input file fails.
		String outfileName = null;

		if (args.length == 2) {
			infileName = args[0];
			outfileName = args[1];
		}

		//  Open both streams.

		BufferedInputStream is = new BufferedInputStream(
			new FileInputStream(infileName));

		BufferedOutputStream os = new BufferedOutputStream(
			new FileOutputStream(outfileName));

		// The report object owns both streams from here on; processing only starts with the next
		// call.
		DailyBalancing DailyBalancing = new DailyBalancing(is, os);

		DailyBalancing.processDailyBalancing();

		// Writes <root><pageCount>n</pageCount></root> to standard output without an XML
		// declaration, since writeStartDocument is never called; flush and close push the buffered
		// bytes out.
		XMLOutputFactory xof = XMLOutputFactory.newInstance();
		XMLStreamWriter xsw = xof.createXMLStreamWriter(new BufferedOutputStream(System.out));

		xsw.writeStartElement("root");
		xsw.writeStartElement("pageCount");
		// The page count is turned into text for the pageCount element.
		xsw.writeCharacters(new Integer(DailyBalancing.getPageCount()).toString());
		xsw.writeEndElement();
		xsw.writeEndElement();

		xsw.flush();
		xsw.close();

	}

	/**
	 * Stores the streams and binds the XML reader to the input; nothing is read or written until
	 * processDailyBalancing runs.
	 */
	DailyBalancing(InputStream is, OutputStream os) throws XMLStreamException {

		this.is = is;
		this.os = os;

		this.xml = new XMLSerialize();
		this.xml.setXMLReader(this.is);

	}

}
