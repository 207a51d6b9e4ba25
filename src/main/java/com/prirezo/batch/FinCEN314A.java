/*
 * Converts an XML batch of FinCEN 314(a) results into a landscape PDF report built with iText.
 * processFinCEN314A opens the PDF and walks the root element's children through XMLSerialize. A
 * prologue fills the page header, and each match and each top-level entry is read by its class's
 * get and drawn by its put into a nested table. putDetail then adds that nested table as one cell
 * of the shared single-column finCENTable. The first entry read after any match closes the match
 * section and starts the entry section on a new page, and the prologue summary is printed last on
 * its own page.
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
import java.util.ListIterator;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class FinCEN314A {
	private final boolean DEBUGMODE = false;
	
	private final String FINCEN314ANAMESPACE = "http://www.vendor.example/ns/finCEN314A/v1.0";
	
	/**
	 * Courier fonts are used for data rows and section headers, and Helvetica for the prologue
	 * table and the page header; each put copies a font with new Font(...) before changing its
	 * colour, so these shared instances keep their own colour.
	 */
	private final Font COURN8 = FontFactory.getFont(FontFactory.COURIER, 8f, Font.NORMAL);
	private final Font COURB8 = FontFactory.getFont(FontFactory.COURIER, 8f, Font.BOLD);
	private final Font HELVN8 = FontFactory.getFont(FontFactory.HELVETICA, 8f, Font.NORMAL);
	private final Font HELVB8 = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 8f, Font.BOLD);
	private final Font HELVB12 = FontFactory.getFont(FontFactory.HELVETICA, 12f, Font.BOLD);
	private final Font DINGN8 = FontFactory.getFont("ZapfDingbats", 8f, Font.NORMAL);
	private final Font DINGB8 = FontFactory.getFont("ZapfDingbats", 8f, Font.BOLD);
	
	private final String ARROW = String.valueOf((char)220);

	private final Color SLATE = new Color(0x69, 0x7F, 0x94);  // RGB represented as #697F94 in html
	/**
	 * Fill colour for alternate rows of the prologue table and for every even-numbered detail cell
	 * in putDetail.
	 */
	private final Color LIGHTBLUE = new Color(218, 235, 239);
	
	/**
	 * Width unit for every nested layout: each widths array sums to 132 (for example
	 * 26+2+20+2+20+2+10+2+10+2+36), so dividing by this gives relative widths that line up across
	 * the differently shaped rows.
	 */
	private final int FIXEDCOLUMNS = 132;

	Prologue prologue = null;

	/**
	 * Counts detail cells added to finCENTable across both matches and entries, so the shading
	 * alternation and the 20-cell flush continue from one section into the next.
	 */
	private int detailCount = 0;

	/**
	 * Incremented by HeaderFooter.onStartPage and read by onEndPage for the "page N" footer and by
	 * getPageCount.
	 */
	private int pageNumber = 0;

	private DataFormat dataFormat = new DataFormat();
	
	private XMLSerialize xml = null;

	private Document document = null;

	private PdfWriter pdfWriter = null;
	/**
	 * Parent for the "Possible Matches", "File Entries" and "Batch Answers" bookmarks; it is set
	 * only after document.open() in processFinCEN314A, so no bookmark may be created before that.
	 */
	public PdfOutline outlineRoot = null;

	private InputStream is = null;
	private OutputStream os = null;

	/**
	 * 792 by 612 points is US Letter in landscape (11 by 8.5 inches at 72 points per inch).
	 */
	private int pageWidth = 792;
	private int pageHeight = 612;

	private Rectangle pagesize = new Rectangle(pageWidth, pageHeight);

	/**
	 * Single-column table that collects one cell per match or entry; it is replaced by
	 * startMainTable when the entry section begins.
	 */
	private PdfPTable finCENTable = null;

	/**
	 * Ensure each section header is written once: printedMatch is set by Match.put, printedEntry
	 * by Entry.put for a main entry, and processFinCEN314A checks both to decide when to switch
	 * sections.
	 */
	private boolean printedMatch = false;
	private boolean printedEntry = false;

    /**
     * Expects exactly two arguments, the input XML path and the output PDF path; with any other
     * count both paths stay null when the streams are opened.
     */
    public static void main(final String[] args) throws DocumentException, IOException, FileNotFoundException, XMLStreamException  {
        String in = null;
    	String out = null;

        if (args.length == 2) {
        	in = args[0];
        	out = args[1];
        }

        final  BufferedInputStream is = new BufferedInputStream(new FileInputStream(in));
        final  BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(out));

        FinCEN314A f = new FinCEN314A(is, os);
        f.processFinCEN314A();

		// After the PDF is written, the page count is reported on standard output as a small XML
		// document: root, then pageCount holding getPageCount().
		XMLOutputFactory outFactory = XMLOutputFactory.newInstance();
		XMLStreamWriter writer = outFactory.createXMLStreamWriter(new BufferedOutputStream(System.out));
		writer.writeStartElement("root");
		writer.writeStartElement("pageCount");
		writer.writeCharacters(new Integer(f.getPageCount()).toString());
		writer.writeEndElement();
		writer.writeEndElement();
		writer.flush();
		writer.close();
	}

	/**
	 * Only attaches the XML reader to the input stream; nothing is parsed until processFinCEN314A
	 * runs.
	 */
	FinCEN314A(final InputStream is, final OutputStream os) throws XMLStreamException {
		this.is = is;
		this.os = os;
		xml = new XMLSerialize();
		xml.setXMLReader(this.is);
	}
	
	/**
	 * Returns one less than the number of pages whose start onStartPage counted.
	 */
	public int getPageCount() {
		return pageNumber - 1;
	}

	/**
	 * Page event handler that counts pages and draws the header and footer. Its values are pushed
	 * in by processFinCEN314A through the setters, first with the Prologue defaults and again
	 * after the prologue element is read.
	 */
	class HeaderFooter extends PdfPageEventHelper {
		FinCEN314A f = null;

		Phrase pageHeaderLeft = null;
		Phrase pageHeaderRight = null;
		Phrase pageHeaderSubtitle = null;

		String institutionId;
		String reportTitle;
		String institutionName;
		String productionDate;
		String productionTime;

		public HeaderFooter(FinCEN314A f) {
			this.f = f;
		}

		public void setInstitutionId(String instittuionId) {
			this.institutionId = instittuionId;
		}

		public void setReportTitle(String reportTitle) {
			this.reportTitle = reportTitle;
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
			
		public void onOpenDocument(final PdfWriter writer, final Document document) {
			
		}

		/**
		 * Runs as each page begins, so pageNumber already holds the current page's number when
		 * onEndPage draws the footer.
		 */
		public void onStartPage(final PdfWriter writer, final Document document) {
			f.pageNumber++;
		}

		/**
		 * The header and footer are drawn as each page ends. The title, institution name and time
		 * come from the prologue setters and hold the prologue's defaults until it has been read.
		 */
		public void onEndPage(final PdfWriter writer, final Document document) {

			pageHeaderLeft = new Phrase(reportTitle + " - " + institutionName, HELVB12);
			pageHeaderRight = new Phrase(productionTime, HELVB12);

			// The "art" box is set in processFinCEN314A to the page inset by 36 points on each
			// side; the title and time sit on its top edge.
			final Rectangle rect = writer.getBoxSize("art");
			ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_LEFT, pageHeaderLeft, rect.getLeft(), rect.getTop(), 0);
			ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_RIGHT, pageHeaderRight, rect.getRight(), rect.getTop(), 0);

			// The page number is placed 18 points below the art box's bottom edge, inside the
			// 36-point margin.
			ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_RIGHT, new Phrase(String.format("page %d", f.pageNumber)), rect.getRight(), rect.getBottom() - 18, 0);
		}
	}

	/**
	 * Table event that draws light-blue bands behind every other body row, on the base canvas
	 * beneath the cell text.
	 */
	public class AlternatingBackground implements PdfPTableEvent {
		@Override
		public void tableLayout(PdfPTable table, float[][] widths, float[] heights, int headerRows, int rowStart, PdfContentByte[] canvases) {
			float[] widthsLength;
			float x1, y1, x2, y2;
			Rectangle rect;
			int last = widths.length - table.getFooterRows();
			// Starts one row past the header rows and steps by two; with two header rows and no
			// footer rows, as in Prologue.put, i runs 3, 5, 7, so the second, fourth and sixth
			// label/value rows are shaded.
			for (int i = table.getHeaderRows() - table.getFooterRows() + 1; i < last; i+=2) {
				widthsLength = widths[i];
				x1 = widths[i][0];
				y1 = heights[i];
				x2 = widths[i][widthsLength.length - 1];
				// heights holds row boundaries, so heights[i] and heights[i+1] are the top and
				// bottom of row i.
				y2 = heights[i+1];
				rect = new Rectangle(x1, y1, x2, y2);
				rect.setBackgroundColor(LIGHTBLUE);
				rect.setBorder(Rectangle.NO_BORDER);
				canvases[PdfPTable.BASECANVAS].rectangle(rect);
			}
		}
	}

	public class Prologue {
		FinCEN314A f = null;

		String institutionId = "0";
		String institutionName = "(No CU Name Specified)";
		String databaseName = "";
		String productionDate = "";
		String productionTime = "";
		String reportTitle = "(No Report Title Specified)";

		public Prologue(FinCEN314A f) {
			this.f = f;
		}

		/**
		 * Reads prologue children by element name into the fields; a missing child keeps its
		 * default, and a child with any other name goes to testSkipElement.
		 */
		public void get(XMLSerialize xml) throws XMLStreamException {
			while (xml.nextSubElement()) {
				if (xml.nameEquals("institutionId")) {
					institutionId = xml.getString();
					continue;
				}

				if (xml.nameEquals("institutionName")) {
					institutionName = xml.getString();
					continue;
				}

				if (xml.nameEquals("databaseName")) {
					databaseName = xml.getString();
					continue;
				}

				if (xml.nameEquals("productionDate")) {
					productionDate = xml.getString();
					continue;
				}

				if (xml.nameEquals("productionTime")) {
					productionTime = xml.getString();
					continue;
				}

				if (xml.nameEquals("reportTitle")) {
					reportTitle = xml.getString();
					continue;
				}

				testSkipElement(xml);
			}
		}

		/**
		 * Builds the closing "Batch Answers" summary: two header rows (a blank spacer, then the
		 * slate title bar), followed by six label/value rows.
		 */
		public void put(Document document) throws DocumentException {

			// Creating the outline under outlineRoot adds a bookmark that points to the writer's
			// current vertical position, so it must be created before the table is added.
			PdfOutline bookmarkChild = new PdfOutline(outlineRoot, new PdfDestination(PdfDestination.FITH, pdfWriter.getVerticalPosition(true)), "Batch Answers", true);

 			Font fn = new Font(HELVB8);
			fn.setColor(Color.WHITE);
			
			int totalColumns = FIXEDCOLUMNS;
			// Two columns in the ratio 30:102 of the 132 units, labels on the left and values on
			// the right.
			PdfPTable table = new PdfPTable(new float[] {30.0f/totalColumns, 102.0f/totalColumns});
			table.setWidthPercentage(100);
			table.getDefaultCell().setBorder(PdfPCell.NO_BORDER);
			table.getDefaultCell().setColspan(2);
			table.getDefaultCell().setRowspan(1);
			table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
			// The spacer row is added before the background is set to slate, so only the second
			// row gets the title-bar colour.
			table.addCell(new Phrase(" ", fn));
			table.getDefaultCell().setBackgroundColor(SLATE);
			table.addCell(new Phrase("Batch Answers", fn));
			// Both the spacer and the title rows repeat at the top of each page the table
			// continues onto.
			table.setHeaderRows(2);

			Font fl = new Font(HELVN8);
			// The background is cleared and colspan reset so the data rows that follow are plain
			// single cells.
			table.getDefaultCell().setBackgroundColor(null);
			table.getDefaultCell().setColspan(1);
			
			table.addCell(new Phrase("Institution ID", fl));
			table.addCell(new Phrase(institutionId, fl));

			table.addCell(new Phrase("Institution Name", fl));
			table.addCell(new Phrase(institutionName, fl));

			table.addCell(new Phrase("Database Name", fl));
			table.addCell(new Phrase(databaseName, fl));

			table.addCell(new Phrase("Production Date", fl));
			// The production date is passed through DataFormat for display, while the production
			// time is printed as read.
			table.addCell(new Phrase(f.dataFormat.convertDateToDisplay(productionDate), fl));

			table.addCell(new Phrase("Production Time", fl));
			table.addCell(new Phrase(productionTime, fl));

			table.addCell(new Phrase("Report Title", fl));
			table.addCell(new Phrase(reportTitle, fl));

			table.setTableEvent(new AlternatingBackground());

			document.add(table);
		}
	}

	/**
	 * One possible match: the institution's person record plus the file entries that matched it,
	 * printed as a single detail cell.
	 */
	public class Match {
		FinCEN314A f = null;

		Person person = null;
		ArrayList<Entry> entryArrayList = new ArrayList<Entry>();

		public Match(FinCEN314A f) {
			this.f = f;
		}

		/**
		 * A second person element replaces the first, while every entry element is kept in order
		 * and built as a non-main Entry, so its rows show "ENTRY:" with the tracking number
		 * instead of a match flag.
		 */
		public void get(XMLSerialize xml) throws XMLStreamException {
			while (xml.nextSubElement()) {
				if (xml.nameEquals("person")) {
					person = new Person(f);
					person.get(xml);
					continue;
				}
				
				if (xml.nameEquals("entry")) {
					Entry entry = new Entry(f, false);
					entry.get(xml);
					entryArrayList.add(entry);
					continue;
				}

				testSkipElement(xml);
			}
		}

		public void put(Document document, PdfPTable table) throws DocumentException {
			// The "Possible Matches" header goes into the shared table only for the first match.
			if (! printedMatch) {
				putHeader(document, table);
				printedMatch = true;
			}

			PdfPTable dataTable = new PdfPTable(1);
			dataTable.setWidthPercentage(100);

			Font fn = new Font(COURN8);
			Font fb = new Font(COURB8);

			int totalColumns = FIXEDCOLUMNS;
			
			// Person rows come first and entry rows follow in input order; all of them go into
			// dataTable, which putDetail then wraps as one cell of finCENTable.
			person.put(document, dataTable);

			for (Entry entry : entryArrayList) {
				entry.put(document, dataTable);
			}

			putDetail(document, dataTable);
		}

		/**
		 * Adds the "Possible Matches" title bar and column-heading row to the shared table as one
		 * nested cell, and bookmarks that position.
		 */
		public void putHeader(Document document, PdfPTable table) throws DocumentException {
			PdfOutline bookmarkChild = new PdfOutline(outlineRoot, new PdfDestination(PdfDestination.FITH, pdfWriter.getVerticalPosition(true)), "Possible Matches", true);

 			Font fn = new Font(COURB8);
			int totalColumns = FIXEDCOLUMNS;
			// Same eleven widths as Person.put, so the headings sit over the person row's columns;
			// the 2-unit columns are empty gaps.
			PdfPTable table2 = new PdfPTable(new float[] {26.0f/totalColumns, 2.0f/totalColumns, 20.0f/totalColumns, 2.0f/totalColumns, 20.0f/totalColumns, 2.0f/totalColumns, 10.0f/totalColumns, 2.0f/totalColumns, 10.0f/totalColumns, 2.0f/totalColumns, 36.0f/totalColumns});
			table2.setWidthPercentage(100);
			table2.getDefaultCell().setBorder(PdfPCell.NO_BORDER);
			table2.getDefaultCell().setBackgroundColor(SLATE);
			fn.setColor(Color.WHITE);
			
			// The title spans all eleven columns; the heading row below uses single cells.
			table2.getDefaultCell().setColspan(11);
			table2.addCell(new Phrase("Possible Matches", fn));

			table2.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);

			table2.getDefaultCell().setColspan(1);
			table2.addCell(new Phrase("Name", fn));
			table2.addCell(new Phrase("", fn));
			table2.addCell(new Phrase("Category", fn));
			table2.addCell(new Phrase("", fn));
			table2.addCell(new Phrase("TIN/ID", fn));
			table2.addCell(new Phrase("", fn));
			table2.addCell(new Phrase("BirthDate", fn));
			table2.addCell(new Phrase("", fn));
			table2.addCell(new Phrase("DeathDate", fn));
			table2.addCell(new Phrase("", fn));
			table2.addCell(new Phrase("Contact", fn));

			PdfPCell c2 = new PdfPCell(table2);
			c2.setBorder(PdfPCell.NO_BORDER);
			table.addCell(c2);
			// Header rows 2 means the blank spacer row from startMainTable and this heading cell
			// both repeat on later pages.
			table.setHeaderRows(2);
		}
	}
	
	public class Person {
		FinCEN314A f = null;

		String serial = "";
		String rowDescription = "";
		/**
		 * Defaults used when the element is absent from the input.
		 */
		Option personLinkCategory = new Option("-", "None");

		Option category = new Option("I", "Individual");
		String title = "";
		String firstName = "";
		String middleName = "";
		String lastName = "";
		String suffix = "";
		String tinFormatted = "";
		Option tinType = new Option("S", "SSN");
		String birthDate = "";
		String deathDate = "";
		Option backupWithhold = new Option("N", "No");
		String taxStateSerial = "";
		ArrayList<Contact> contactArrayList = new ArrayList<Contact>();
		ArrayList<Identification> identificationArrayList = new ArrayList<Identification>();
		String addressEligibilityDate = "";
		ArrayList<Address> addressArrayList = new ArrayList<Address>();

		public Person(FinCEN314A f) {
			this.f = f;
		}

		/**
		 * Reads the person's fields by element name; contact, identification and address children
		 * may repeat, and each is parsed by its own class and appended in input order.
		 */
		public void get(XMLSerialize xml) throws XMLStreamException {
			while (xml.nextSubElement()) {
				if (xml.nameEquals("serial")) {
					serial = xml.getString();
					continue;
				}
				
				if (xml.nameEquals("rowDescription")) {
					rowDescription = xml.getString();
					continue;
				}
				
				if (xml.nameEquals("personLinkCategory")) {
					personLinkCategory = xml.getOption();
					continue;
				}
				
				if (xml.nameEquals("category")) {
					category = xml.getOption();
					continue;
				}
				
				if (xml.nameEquals("title")) {
					title = xml.getString();
					continue;
				} 
						
				if (xml.nameEquals("firstName")) {
					firstName = xml.getString();
					continue;
				} 
						
				if (xml.nameEquals("middleName")) {
					middleName = xml.getString();
					continue;
				}
						
				if (xml.nameEquals("lastName")) {
					lastName = xml.getString();
					continue;
				}
						
				if (xml.nameEquals("suffix")) {
					suffix = xml.getString();
					continue;
				} 
						
				if (xml.nameEquals("tinFormatted")) {
					tinFormatted = xml.getString();
					continue;
				}
						
				if (xml.nameEquals("tinType")) {
					tinType = xml.getOption();
					continue;
				}
						
				if (xml.nameEquals("birthDate")) {
					birthDate = xml.getString();
					continue;
				} 
						
				if (xml.nameEquals("deathDate")) {
					deathDate = xml.getString();
					continue;
				}
						
				if (xml.nameEquals("backupWithhold")) {
					backupWithhold = xml.getOption();
					continue;
				} 
						
				if (xml.nameEquals("taxStateSerial")) {
					taxStateSerial = xml.getString();
					continue;
				}
						
				if (xml.nameEquals("contact")) {
					Contact contact = new Contact(f);
					contact.get(xml);
					contactArrayList.add(contact);
					continue;
				}
						
				if (xml.nameEquals("identification")) {
					Identification identification = new Identification(f);
					identification.get(xml);
					identificationArrayList.add(identification);
					continue;
				}
						
				if (xml.nameEquals("addressEligibilityDate")) {
					addressEligibilityDate = xml.getString();
					continue;
				}
						
				if (xml.nameEquals("address")) {
					Address address = new Address(f);
					address.get(xml);
					addressArrayList.add(address);
					continue;
				}
						
				testSkipElement(xml);
			}
		}

		/**
		 * Writes the person row, then one row per identification and one per address, then rows
		 * for any contacts still left; every row is a nested table added as a cell of the caller's
		 * table.
		 */
		public void put(Document document, PdfPTable table) throws DocumentException {
			Font fn = new Font(COURN8);
			Font fb = new Font(COURB8);

			int totalColumns = FIXEDCOLUMNS;
 			PdfPTable table2 = new PdfPTable(new float[] {26.0f/totalColumns, 2.0f/totalColumns, 20.0f/totalColumns, 2.0f/totalColumns, 20.0f/totalColumns, 2.0f/totalColumns, 10.0f/totalColumns, 2.0f/totalColumns, 10.0f/totalColumns, 2.0f/totalColumns, 36.0f/totalColumns});
			table2.setWidthPercentage(100);

			table2.getDefaultCell().setBorder(PdfPCell.NO_BORDER);
			
			table2.getDefaultCell().setColspan(1);
			table2.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
			table2.addCell(new Phrase(rowDescription, fn));
			table2.addCell(new Phrase("", fn));
			// When personLinkCategory compares equal to "-" only the category description is
			// shown; otherwise the link code is prefixed, as in code + "-" + description.
			if (personLinkCategory.equals("-")) {
				table2.addCell(new Phrase(category.getDescription(), fn));
			} else {
				table2.addCell(new Phrase(personLinkCategory.getCode() + "-" + category.getDescription(), fn));
			}
			table2.addCell(new Phrase("", fn));
			table2.addCell(new Phrase(tinFormatted, fn));
			table2.addCell(new Phrase("", fn));
			table2.addCell(new Phrase(f.dataFormat.convertDateToDisplay(birthDate), fn));
			table2.addCell(new Phrase("", fn));
			table2.addCell(new Phrase(f.dataFormat.convertDateToDisplay(deathDate), fn));
			table2.addCell(new Phrase("", fn));

			// This one iterator is handed to every identification and address row, so contacts are
			// dealt out one per row. For example, with 4 contacts, 1 identification and an address
			// with 2 lines: the person row gets contact 1, the identification row contact 2, the
			// address lines contacts 3 and 4, and no trailing rows are added.
			ListIterator<Contact> contactIterator = contactArrayList.listIterator();

			if (contactIterator.hasNext()) {
				Contact contact = contactIterator.next();
				table2.addCell(new Phrase(contact.category.getCode() + ": " + contact.value, fn));
			} else {
				table2.addCell(new Phrase("", fn));
			}

			PdfPCell c2 = new PdfPCell(table2);
			c2.setBorder(PdfPCell.NO_BORDER);
			table.addCell(c2);

			for (Identification identification : identificationArrayList) {
				identification.put(document, table, contactArrayList, contactIterator);
			}

			for (Address address : addressArrayList) {
				address.put(document, table, contactArrayList, contactIterator);
			}

			// remaining contacts each get their own row in the contact column
			while (contactIterator.hasNext()) {
				Contact contact = contactIterator.next();
				table2 = new PdfPTable(new float[] {26.0f/totalColumns, 2.0f/totalColumns, 20.0f/totalColumns, 2.0f/totalColumns, 20.0f/totalColumns, 2.0f/totalColumns, 10.0f/totalColumns, 2.0f/totalColumns, 10.0f/totalColumns, 2.0f/totalColumns, 36.0f/totalColumns});
				table2.setWidthPercentage(100);
				table2.getDefaultCell().setBorder(PdfPCell.NO_BORDER);
				table2.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
				// The first cell spans the ten columns before Contact, so the contact lands under
				// the Contact heading.
				table2.getDefaultCell().setColspan(10);
				table2.addCell(new Phrase("", fn));
				table2.getDefaultCell().setColspan(1);
				table2.addCell(new Phrase(contact.category.getCode() + ": " + contact.value, fn));

				c2 = new PdfPCell(table2);
				c2.setBorder(PdfPCell.NO_BORDER);
				table.addCell(c2);
			}
		}
	}

	/**
	 * One contact method (category code and value); Person.put prints it as "code: value" in the
	 * contact column.
	 */
	public class Contact {
		FinCEN314A f = null;

		String serial = "";
		Option category = new Option("HP", "Home phone");
		String description = "";
		String value = "";

		public Contact(FinCEN314A f) {
			this.f = f;
		}

		/**
		 * Fields default as initialised above when a child is absent; unrecognised children go to
		 * testSkipElement.
		 */
		public void get(XMLSerialize xml) throws XMLStreamException {
			while (xml.nextSubElement()) {
				if (xml.nameEquals("serial")) {
					serial = xml.getString();
					continue;
				}
				
				if (xml.nameEquals("category")) {
					category = xml.getOption();
					continue;
				}
				
				if (xml.nameEquals("description")) {
					description = xml.getString();
					continue;
				} 
						
				if (xml.nameEquals("value")) {
					value = xml.getString();
					continue;
				}

				testSkipElement(xml);
			}
		}
	}

	/**
	 * One identification document of a person, printed as a single row under the person row.
	 */
	public class Identification {
		FinCEN314A f = null;

		String serial = "";
		Option category = new Option("DL", "Driver license");
		String description = "";
		String value = "";
		String issuer = "";
		String issueDate = "";
		String expirationDate = "";
		Option imageFormat = new Option("none", "None");
		String imageModificationTime = "";

		public Identification(FinCEN314A f) {
			this.f = f;
		}

		public void get(XMLSerialize xml) throws XMLStreamException {
			while (xml.nextSubElement()) {
				if (xml.nameEquals("serial")) {
					serial = xml.getString();
					continue;
				}
				
				if (xml.nameEquals("category")) {
					category = xml.getOption();
					continue;
				}
				
				if (xml.nameEquals("description")) {
					description = xml.getString();
					continue;
				} 
						
				if (xml.nameEquals("value")) {
					value = xml.getString();
					continue;
				}
				
				if (xml.nameEquals("issuer")) {
					issuer = xml.getString();
					continue;
				}
				
				if (xml.nameEquals("issueDate")) {
					issueDate = xml.getString();
					continue;
				} 
						
				if (xml.nameEquals("expirationDate")) {
					expirationDate = xml.getString();
					continue;
				}
				
				if (xml.nameEquals("imageFormat")) {
					imageFormat = xml.getOption();
					continue;
				}
						
				if (xml.nameEquals("imageModificationTime")) {
					imageModificationTime = xml.getString();
					continue;
				} 

				testSkipElement(xml);
			}
		}

		/**
		 * The contact list is passed but only the shared iterator is used; each identification row
		 * takes at most one contact from it.
		 */
		public void put(Document document, PdfPTable table, ArrayList<Contact> contactArrayList, ListIterator<Contact> contactIterator) throws DocumentException {
			Font fn = new Font(COURN8);
			Font fb = new Font(COURB8);

			int totalColumns = FIXEDCOLUMNS;
 			// The 28-unit first column equals Name plus its gap (26+2), so category, value, issue
 			// date and expiration date fall under the Category, TIN/ID, BirthDate and DeathDate
 			// headings.
 			PdfPTable table2 = new PdfPTable(
				new float[] {28.0f/totalColumns, 20.0f/totalColumns, 2.0f/totalColumns, 20.0f/totalColumns, 2.0f/totalColumns, 10.0f/totalColumns, 2.0f/totalColumns, 10.0f/totalColumns, 2.0f/totalColumns, 36.0f/totalColumns});
			table2.setWidthPercentage(100);
			table2.getDefaultCell().setBorder(PdfPCell.NO_BORDER);

			table2.getDefaultCell().setColspan(1);
			table2.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
			table2.addCell(new Phrase("", fn));
			table2.addCell(new Phrase(category.getDescription(), fn));
			table2.addCell(new Phrase("", fn));
			table2.addCell(new Phrase(value, fn));
			table2.addCell(new Phrase("", fn));
			table2.addCell(new Phrase(f.dataFormat.convertDateToDisplay(issueDate), fn));
			table2.addCell(new Phrase("", fn));
			table2.addCell(new Phrase(f.dataFormat.convertDateToDisplay(expirationDate), fn));
			table2.addCell(new Phrase("", fn));

			if (contactIterator.hasNext()) {
				Contact contact = contactIterator.next();
				table2.addCell(new Phrase(contact.category.getCode() + ": " + contact.value, fn));
			} else {
				table2.addCell(new Phrase("", fn));
			}

			PdfPCell c2 = new PdfPCell(table2);
			c2.setBorder(PdfPCell.NO_BORDER);
			table.addCell(c2);
		}
	}

	/**
	 * One postal address of a person, printed as up to three lines with a contact beside each
	 * line.
	 */
	public class Address {
		FinCEN314A f = null;

		String serial = "";
		String addressSerial = "";
		Option category = new Option("R", "Residence");
		String effectiveDate = "";
		String expirationDate = "";
		String additionalAddressLine = "";
		String street = "";
		String city = "";
		String state = "";
		String postalCode = "";
		String country = "";
		String countryCode = "";
		String carrierRoute = "";
		Option addressFormat = new Option("D", "Domestic");

		public Address(FinCEN314A f) {
			this.f = f;
		}

		public void get(XMLSerialize xml) throws XMLStreamException {
			while (xml.nextSubElement()) {
				if (xml.nameEquals("serial")) {
					serial = xml.getString();
					continue;
				}
				
				if (xml.nameEquals("addressSerial")) {
					addressSerial = xml.getString();
					continue;
				}

				if (xml.nameEquals("category")) {
					category = xml.getOption();
					continue;
				}
				
				if (xml.nameEquals("effectiveDate")) {
					effectiveDate = xml.getString();
					continue;
				} 
						
				if (xml.nameEquals("expirationDate")) {
					expirationDate = xml.getString();
					continue;
				}
				
				if (xml.nameEquals("additionalAddressLine")) {
					additionalAddressLine = xml.getString();
					continue;
				} 
						
				if (xml.nameEquals("street")) {
					street = xml.getString();
					continue;
				}
				
				if (xml.nameEquals("city")) {
					city = xml.getString();
					continue;
				}
				
				if (xml.nameEquals("state")) {
					state = xml.getString();
					continue;
				}
				
				if (xml.nameEquals("postalCode")) {
					postalCode = xml.getString();
					continue;
				}
				
				if (xml.nameEquals("country")) {
					country = xml.getString();
					continue;
				}
				
				if (xml.nameEquals("countryCode")) {
					countryCode = xml.getString();
					continue;
				}
				
				if (xml.nameEquals("carrierRoute")) {
					carrierRoute = xml.getString();
					continue;
				}
				
				if (xml.nameEquals("addressFormat")) {
					addressFormat = xml.getOption();
					continue;
				}

				testSkipElement(xml);
			}
		}

		/**
		 * First collects up to three non-empty lines: the additional line, the street, and a
		 * combined city line.
		 */
		public void put(Document document, PdfPTable table, ArrayList<Contact> contactArrayList, ListIterator<Contact> contactIterator) throws DocumentException {
			ArrayList<String> addressStringArrayList = new ArrayList<String>();

			if (! additionalAddressLine.isEmpty()) {
				addressStringArrayList.add(additionalAddressLine);
			}
			
			if (! street.isEmpty()) {
				addressStringArrayList.add(street);
			}
			
			// Separators are added only between non-empty parts, so city "Springfield", state
			// "IL", postal code "62701" and country "US" give "Springfield,IL 62701 US", with no
			// space after the comma.
			String costalCityString = this.city;
			if (! state.isEmpty()) {
				if (! costalCityString.isEmpty()) {
					costalCityString += ",";
				}
				costalCityString += state;
			}
			
			if (! postalCode.isEmpty()) {
				if (! costalCityString.isEmpty()) {
					costalCityString += " ";
				}
				costalCityString += postalCode;
			}
			
			// The country name is preferred; the country code is used only when the name is empty.
			String countryString = this.country;
			if (countryString.isEmpty()) {
				countryString = this.countryCode;
			}
			
			if (! countryString.isEmpty()) {
				if (! costalCityString.isEmpty()) {
					costalCityString += " ";
				}
				costalCityString += countryString;
			}

			if (! costalCityString.isEmpty()) {
				addressStringArrayList.add(costalCityString);
			}

			Font fn = new Font(COURN8);
			Font fb = new Font(COURB8);

			int totalColumns = FIXEDCOLUMNS;
 			// The 44-unit address column spans the TIN/ID through DeathDate headings
 			// (20+2+10+2+10).
 			PdfPTable table2 = new PdfPTable(
				new float[] {28.0f/totalColumns, 20.0f/totalColumns, 2.0f/totalColumns, 44.0f/totalColumns, 2.0f/totalColumns, 36.0f/totalColumns});
			table2.setWidthPercentage(100);
			table2.getDefaultCell().setBorder(PdfPCell.NO_BORDER);

			table2.getDefaultCell().setColspan(1);
			table2.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
			table2.addCell(new Phrase("", fn));
			table2.addCell(new Phrase(category.getDescription(), fn));
			table2.addCell(new Phrase("", fn));
			// With no address lines at all, an empty cell still fills the column so the row keeps
			// its six cells.
			if (addressStringArrayList.size() >= 1) {
				table2.addCell(new Phrase(addressStringArrayList.get(0), fn));
			} else {
				table2.addCell(new Phrase("", fn));
			}
			table2.addCell(new Phrase("", fn));

			if (contactIterator.hasNext()) {
				Contact contact = contactIterator.next();
				table2.addCell(new Phrase(contact.category.getCode() + ": " + contact.value, fn));
			} else {
				table2.addCell(new Phrase("", fn));
			}

			// Each further line adds six more cells, which wrap into a new row of the same nested
			// table, and it takes the next contact too.
			if (addressStringArrayList.size() >= 2) {
				table2.addCell(new Phrase("", fn));
				table2.addCell(new Phrase("", fn));
				table2.addCell(new Phrase("", fn));
				table2.addCell(new Phrase(addressStringArrayList.get(1), fn));
				table2.addCell(new Phrase("", fn));

				if (contactIterator.hasNext()) {
					Contact contact = contactIterator.next();
					table2.addCell(new Phrase(contact.category.getCode() + ": " + contact.value, fn));
				} else {
					table2.addCell(new Phrase("", fn));
				}

			}

			if (addressStringArrayList.size() >= 3) {
				table2.addCell(new Phrase("", fn));
				table2.addCell(new Phrase("", fn));
				table2.addCell(new Phrase("", fn));
				table2.addCell(new Phrase(addressStringArrayList.get(2), fn));
				table2.addCell(new Phrase("", fn));

				if (contactIterator.hasNext()) {
					Contact contact = contactIterator.next();
					table2.addCell(new Phrase(contact.category.getCode() + ": " + contact.value, fn));
				} else {
					table2.addCell(new Phrase("", fn));
				}

			}

			PdfPCell c2 = new PdfPCell(table2);
			c2.setBorder(PdfPCell.NO_BORDER);
			table.addCell(c2);
		}
	}
	
	/**
	 * A file entry. Top-level entries are created with mainEntry true, while entries inside a
	 * match are created with false and shown as matched entries.
	 */
	public class Entry {
		FinCEN314A f = null;

		/**
		 * Selects the first-row layout (match flag versus "ENTRY:" label) and whether this entry
		 * may print the "File Entries" header.
		 */
		boolean mainEntry = false;
		
		String trackingNumber = "";
		String lastName = "";
		String firstName = "";
		String middleName = "";
		String suffix = "";
		String aliasLastName = "";
		String aliasFirstName = "";
		String aliasMiddleName = "";
		String aliasSuffix = "";
		String businessName = "";
		String dbaName = "";
		String number = "";
		String numberType = "";
		String dob = "";
		String incorporated = "";
		String street = "";
		String city = "";
		String state = "";
		String zip = "";
		String country = "";
		
		String phone = "";
		
		String matchReason = "";
		Option anyMatch = new Option("N", "No");

		public Entry(FinCEN314A f, boolean mainEntry) {
			this.f = f;
			this.mainEntry = mainEntry;
		}

		public void get(XMLSerialize xml) throws XMLStreamException {
			while (xml.nextSubElement()) {
				if (xml.nameEquals("trackingNumber")) {
					trackingNumber = xml.getString();
					continue;
				}

				if (xml.nameEquals("lastName")) {
					lastName = xml.getString();
					continue;
				}

				if (xml.nameEquals("firstName")) {
					firstName = xml.getString();
					continue;
				}

				if (xml.nameEquals("middleName")) {
					middleName = xml.getString();
					continue;
				}

				if (xml.nameEquals("suffix")) {
					suffix = xml.getString();
					continue;
				}

				if (xml.nameEquals("aliasLastName")) {
					aliasLastName = xml.getString();
					continue;
				}

				if (xml.nameEquals("aliasFirstName")) {
					aliasFirstName = xml.getString();
					continue;
				}

				if (xml.nameEquals("aliasMiddleName")) {
					aliasMiddleName = xml.getString();
					continue;
				}

				if (xml.nameEquals("aliasSuffix")) {
					aliasSuffix = xml.getString();
					continue;
				}

				if (xml.nameEquals("businessName")) {
					businessName = xml.getString();
					continue;
				}

				if (xml.nameEquals("dbaName")) {
					dbaName = xml.getString();
					continue;
				}

				if (xml.nameEquals("number")) {
					number = xml.getString();
					continue;
				}

				if (xml.nameEquals("numberType")) {
					numberType = xml.getString();
					continue;
				}

				if (xml.nameEquals("dob")) {
					dob = xml.getString();
					continue;
				}

				if (xml.nameEquals("incorporated")) {
					incorporated = xml.getString();
					continue;
				}

				if (xml.nameEquals("street")) {
					street = xml.getString();
					continue;
				}

				if (xml.nameEquals("city")) {
					city = xml.getString();
					continue;
				}

				if (xml.nameEquals("state")) {
					state = xml.getString();
					continue;
				}

				if (xml.nameEquals("zip")) {
					zip = xml.getString();
					continue;
				}

				if (xml.nameEquals("country")) {
					country = xml.getString();
					continue;
				}

				if (xml.nameEquals("phone")) {
					phone = xml.getString();
					continue;
				}

				if (xml.nameEquals("matchReason")) {
					matchReason = xml.getString();
					continue;
				}

				if (xml.nameEquals("anyMatch")) {
					anyMatch = xml.getOption();
					continue;
				}
						
				testSkipElement(xml);
			}
		}

		/**
		 * Writes the first row (flag or label, tracking, name, phone) plus an optional alias line,
		 * then optional number, address and trailing rows. Match reason and DOB/incorporation are
		 * each printed once, on the first follow-up row that has room.
		 */
		public void put(Document document, PdfPTable table) throws DocumentException {
			// If matches were printed, the current main table is added and a new page begun, so
			// the "File Entries" header starts on a fresh page.
			if (mainEntry && ! printedEntry) {
				if (printedMatch) {
					document.add(finCENTable);
					document.newPage();
				}
				putHeader(document, finCENTable);
				printedEntry = true;
			}

			// Each of the two fields is placed in the first follow-up row that reaches its column,
			// and these flags stop it repeating.
			boolean matchReasonPrinted = false;
			boolean dobOrIncorporatedPrinted = false;

			// A business name wins; otherwise the name reads "Last, First Middle Suffix" with
			// separators only after non-empty parts, so last "Lee", first "Ann", suffix "Jr" gives
			// "Lee, Ann Jr".
			String nameString = businessName;
			if (nameString.isEmpty()) {
				nameString = lastName;

				if (! firstName.isEmpty()) {
					if (! nameString.isEmpty()) {
						nameString += ", ";
					}
					nameString += firstName;
				}

				if (! middleName.isEmpty()) {
					if (! nameString.isEmpty()) {
						nameString += " ";
					}
					nameString += middleName;
				}

				if (! suffix.isEmpty()) {
					if (! nameString.isEmpty()) {
						nameString += " ";
					}
					nameString += suffix;
				}
			}

			// Same rule for the alias: the DBA name wins, otherwise the alias parts are joined the
			// same way.
			String aliasNamesString = dbaName;
			if (aliasNamesString.isEmpty()) {
				aliasNamesString = aliasLastName;
				
				if (! aliasFirstName.isEmpty()) {
					if (! aliasNamesString.isEmpty()) {
						aliasNamesString += ", ";
					}
					aliasNamesString += aliasFirstName;
				}
				
				if (! aliasMiddleName.isEmpty()) {
					if (! aliasNamesString.isEmpty()) {
						aliasNamesString += " ";
					}
					aliasNamesString += aliasMiddleName;
				}

				if (! aliasSuffix.isEmpty()) {
					if (! aliasNamesString.isEmpty()) {
						aliasNamesString += " ";
					}
					aliasNamesString += aliasSuffix;
				}
			}

			// The incorporation date takes precedence; "DOB: " is used only when no incorporation
			// date is given, and both are shown as read, without date conversion.
			String dobIncorporatedString = "";
			if (! incorporated.isEmpty()) {
				dobIncorporatedString = "Incorp: " + incorporated;
			} else {
				if (! dob.isEmpty()) {
					dobIncorporatedString = "DOB: " + dob;
				}
			}

			// Up to two lines: the street and a city line built like Address.put's, but with no
			// additional line and no country-code fallback.
			ArrayList<String> addressStringArrayList = new ArrayList<String>();

			if (! street.isEmpty()) {
				addressStringArrayList.add(street);
			}
			
			String costalCityString = this.city;
			if (! state.isEmpty()) {
				if (! costalCityString.isEmpty()) {
					costalCityString += ",";
				}
				costalCityString += state;
			}
			
			if (! zip.isEmpty()) {
				if (! costalCityString.isEmpty()) {
					costalCityString += " ";
				}
				costalCityString += zip;
			}
			
			if (! country.isEmpty()) {
				if (! costalCityString.isEmpty()) {
					costalCityString += " ";
				}
				costalCityString += country;
			}

			if (! costalCityString.isEmpty()) {
				addressStringArrayList.add(costalCityString);
			}

			Font fn = new Font(COURN8);
			Font fb = new Font(COURB8);

			int totalColumns = FIXEDCOLUMNS;
 			// Six columns matching the "File Entries" headings: 8 Match?, 18 Tracking, 66 Name, 36
 			// Phone/DOB/Incorp, with 2-unit gaps between them.
 			PdfPTable table2 = new PdfPTable(
				new float[] {8.0f/totalColumns, 18.0f/totalColumns, 2.0f/totalColumns, 66.0f/totalColumns, 2.0f/totalColumns, 36.0f/totalColumns});
			table2.setWidthPercentage(100);
			table2.getDefaultCell().setBorder(PdfPCell.NO_BORDER);

			table2.getDefaultCell().setColspan(1);
			table2.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
			// Match?
			if (mainEntry) {
				// A "Y" flag is printed in bold and any other value in normal weight.
				if (anyMatch.equals("Y")) {
					table2.addCell(new Phrase(anyMatch.getDescription(), fb));
				} else {
					table2.addCell(new Phrase(anyMatch.getDescription(), fn));
				}
				// A main entry's second column holds the tracking number, so its match reason is
				// marked as printed and never shown.
				matchReasonPrinted = true;
				table2.addCell(new Phrase(trackingNumber, fn));
			} else {
				table2.addCell(new Phrase("", fn));
				// tracking number
				table2.addCell(new Phrase("ENTRY: " + trackingNumber, fn));
			}

			table2.addCell(new Phrase("", fn));
			table2.addCell(new Phrase(nameString, fn));
			table2.addCell(new Phrase("", fn));
			if (! phone.isEmpty()) {
				table2.addCell(new Phrase("PHONE: " + phone, fn));
			} else {
				table2.addCell(new Phrase("", fn));
			}

			// The alias line's six cells wrap into a second row of the same nested table, with the
			// match reason under Tracking and the DOB/incorporation under the last column.
			if (! aliasNamesString.isEmpty()) {
				table2.addCell(new Phrase("", fn));
				if (matchReasonPrinted) {
					table2.addCell(new Phrase("", fn));
				} else {
					table2.addCell(new Phrase(matchReason, fn));
					matchReasonPrinted = true;
				}
				table2.addCell(new Phrase("", fn));
				table2.addCell(new Phrase("Alias: " + aliasNamesString, fn));
				table2.addCell(new Phrase("", fn));
				if (dobOrIncorporatedPrinted) {
					table2.addCell(new Phrase("", fn));
				} else {
					table2.addCell(new Phrase(dobIncorporatedString, fn));
					dobOrIncorporatedPrinted = true;
				}
			}
			PdfPCell c2 = new PdfPCell(table2);
			c2.setBorder(PdfPCell.NO_BORDER);
			table.addCell(c2);

			// The number row splits the name area into number type (20), gap (2), number (20) and
			// blank (26), which matches 66+2 so the last column still lines up.
			if (! number.isEmpty()) {
				totalColumns = FIXEDCOLUMNS;
	 			table2 = new PdfPTable(
					new float[] {8.0f/totalColumns, 18.0f/totalColumns, 2.0f/totalColumns, 20.0f/totalColumns, 2.0f/totalColumns, 20.0f/totalColumns, 26.0f/totalColumns, 36.0f/totalColumns});
				table2.setWidthPercentage(100);
				table2.getDefaultCell().setBorder(PdfPCell.NO_BORDER);

				table2.getDefaultCell().setColspan(1);
				table2.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
				// Match?
				table2.addCell(new Phrase("", fn));
				if (matchReasonPrinted) {
					table2.addCell(new Phrase("", fn));
				} else {
					table2.addCell(new Phrase(matchReason, fn));
					matchReasonPrinted = true;
				}
				table2.addCell(new Phrase("", fn));

				table2.addCell(new Phrase(numberType, fn));
				table2.addCell(new Phrase("", fn));
				table2.addCell(new Phrase(number, fn));

				table2.addCell(new Phrase("", fn));

				if (dobOrIncorporatedPrinted) {
					table2.addCell(new Phrase("", fn));
				} else {
					table2.addCell(new Phrase(dobIncorporatedString, fn));
					dobOrIncorporatedPrinted = true;
				}
				c2 = new PdfPCell(table2);
				c2.setBorder(PdfPCell.NO_BORDER);
				table.addCell(c2);
			}

			// One row per address line; the "Address:" label appears only on the first,
			// right-aligned so it sits against the line text.
			boolean addressPrinted = false;
			for (String addressString : addressStringArrayList) {
				totalColumns = FIXEDCOLUMNS;
	 			table2 = new PdfPTable(
					new float[] {8.0f/totalColumns, 18.0f/totalColumns, 2.0f/totalColumns, 20.0f/totalColumns, 2.0f/totalColumns, 44.0f/totalColumns, 2.0f/totalColumns, 36.0f/totalColumns});
				table2.setWidthPercentage(100);
				table2.getDefaultCell().setBorder(PdfPCell.NO_BORDER);

				table2.getDefaultCell().setColspan(1);
				table2.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
				// Match?
				table2.addCell(new Phrase("", fn));
				if (matchReasonPrinted) {
					table2.addCell(new Phrase("", fn));
				} else {
					table2.addCell(new Phrase(matchReason, fn));
					matchReasonPrinted = true;
				}
				table2.addCell(new Phrase("", fn));
				if (addressPrinted) {
					table2.addCell(new Phrase("", fn));
				} else {
					table2.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
					table2.addCell(new Phrase("Address: ", fn));
					// Alignment is set back to left right away, so only the label cell is
					// right-aligned.
					table2.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
					addressPrinted = true;
				}
				table2.addCell(new Phrase("", fn));
				table2.addCell(new Phrase(addressString, fn));
				table2.addCell(new Phrase("", fn));

				if (dobOrIncorporatedPrinted) {
					table2.addCell(new Phrase("", fn));
				} else {
					table2.addCell(new Phrase(dobIncorporatedString, fn));
					dobOrIncorporatedPrinted = true;
				}
				c2 = new PdfPCell(table2);
				c2.setBorder(PdfPCell.NO_BORDER);
				table.addCell(c2);
			}

			// A final row is added only if the match reason or DOB/incorporation is still
			// unplaced, for example for an entry with no alias, number or address.
			if ((! matchReasonPrinted) || (! dobOrIncorporatedPrinted)) {
				totalColumns = FIXEDCOLUMNS;
	 			table2 = new PdfPTable(
					new float[] {8.0f/totalColumns, 18.0f/totalColumns, 70.0f/totalColumns, 36.0f/totalColumns});
				table2.setWidthPercentage(100);
				table2.getDefaultCell().setBorder(PdfPCell.NO_BORDER);

				table2.getDefaultCell().setColspan(1);
				table2.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
				table2.addCell(new Phrase("", fn));
				if (matchReasonPrinted) {
					table2.addCell(new Phrase("", fn));
				} else {
					table2.addCell(new Phrase(matchReason, fn));
					matchReasonPrinted = true;
				}
				table2.addCell(new Phrase("", fn));
				if (dobOrIncorporatedPrinted) {
					table2.addCell(new Phrase("", fn));
				} else {
					table2.addCell(new Phrase(dobIncorporatedString, fn));
					dobOrIncorporatedPrinted = true;
				}
				c2 = new PdfPCell(table2);
				c2.setBorder(PdfPCell.NO_BORDER);
				table.addCell(c2);
			}

		}

		/**
		 * Adds the "File Entries" title bar and headings to the given table as one nested cell and
		 * bookmarks the position; Entry.put passes finCENTable here.
		 */
		public void putHeader(Document document, PdfPTable table) throws DocumentException {
			PdfOutline bookmarkChild = new PdfOutline(outlineRoot, new PdfDestination(PdfDestination.FITH, pdfWriter.getVerticalPosition(true)), "File Entries", true);

			Font fn = new Font(COURB8);
			int totalColumns = FIXEDCOLUMNS;
 			PdfPTable table2 = new PdfPTable(
				new float[] {8.0f/totalColumns, 18.0f/totalColumns, 2.0f/totalColumns, 66.0f/totalColumns, 2.0f/totalColumns, 36.0f/totalColumns});
			table2.setWidthPercentage(100);
			table2.getDefaultCell().setBorder(PdfPCell.NO_BORDER);
			table2.getDefaultCell().setBackgroundColor(SLATE);
			fn.setColor(Color.WHITE);

			table2.getDefaultCell().setColspan(7);
			table2.addCell(new Phrase("File Entries", fn));

			table2.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);

			table2.getDefaultCell().setColspan(1);
			table2.addCell(new Phrase("Match?", fn));
			table2.addCell(new Phrase("Tracking", fn));
			table2.addCell(new Phrase("", fn));
			table2.addCell(new Phrase("Name", fn));
			table2.addCell(new Phrase("", fn));
			table2.addCell(new Phrase("Phone/DOB/Incorp", fn));

			PdfPCell c2 = new PdfPCell(table2);
			c2.setBorder(PdfPCell.NO_BORDER);
			table.addCell(c2);
			// The spacer row and this heading cell repeat at the top of each later page.
			table.setHeaderRows(2);
		}
	}

	/**
	 * Handed the reader by every get loop, and by processFinCEN314A, for any child whose name it
	 * does not recognise.
	 */
	public void testSkipElement(XMLSerialize xml) throws XMLStreamException {
		xml.skipElement();
	}

	/**
	 * Wraps one match's or entry's nested table as a single cell of finCENTable.
	 */
	public void putDetail(Document document, PdfPTable table) throws DocumentException {

		PdfPCell c2 = new PdfPCell(table);
		c2.setBorder(PdfPCell.NO_BORDER);

		// The count is pre-incremented, so the first detail is 1 (unshaded), the second is shaded,
		// and so on.
		if (++detailCount % 2 == 0) {
			c2.setBackgroundColor(LIGHTBLUE);
		}
		finCENTable.addCell(c2);
		
		// On every 20th detail, the incomplete table is added to the document so the rows gathered
		// so far are written out and the table keeps receiving new rows.
		if (detailCount % 20 == 0) {
			document.add(finCENTable);
		}
	}

	/**
	 * Creates a fresh main table with a blank one-line spacer as its repeating header row;
	 * Match.putHeader and Entry.putHeader later raise the header rows to two.
	 */
	public void startMainTable() throws DocumentException {
		finCENTable = new PdfPTable(1);
		// Marked incomplete so it can be added to the document repeatedly as it grows (putDetail,
		// Entry.put), and is set complete before its final add.
		finCENTable.setComplete(false);
		finCENTable.setWidthPercentage(100);

		PdfPCell c2 = new PdfPCell(new Phrase(" "));
		c2.setBorder(PdfPCell.NO_BORDER);
		finCENTable.addCell(c2);

		finCENTable.setHeaderRows(1);
	}
	
	public void processFinCEN314A() throws DocumentException, XMLStreamException, FileNotFoundException, IOException {
		
		// Page size, writer, page events and art box must all be set before document.open(), which
		// starts the first page.
		document = new Document(pagesize);
		pdfWriter = PdfWriter.getInstance(document, os);

		HeaderFooter headerFooter = new HeaderFooter(this);

		pdfWriter.setBoxSize("art", new Rectangle(36, 36, pageWidth - 36, pageHeight - 36));
		pdfWriter.setPageEvent(headerFooter);

		document.addTitle("FinCEN 314(a) Report");
		document.addAuthor("Jordan Avery, Sample Software Co.");
		document.addSubject("FinCEN 314(a) Report");
		document.addKeywords("FinCEN, Financial, Crimes, Enforcement, Network, Batch, Report");
		document.addCreator("FinCEN314A.java, using iText");

		document.open();

		// The root outline is taken only after open, and every bookmark hangs from it.
		outlineRoot = pdfWriter.getRootOutline();

		startMainTable();

		// get the root element
		xml.getRootElement();
		// The root must be named finCEN314A, or the run stops with an XMLStreamException.
		if (! xml.nameEquals("finCEN314A")) {
			throw new XMLStreamException("Invalid root element name - " + xml.getNameLocalPart());
		}
		// The header is first filled with the Prologue defaults, so any page that ends before the
		// prologue element is read shows those defaults.
		prologue = new Prologue(this);
		headerFooter.setInstitutionId(prologue.institutionId);
		headerFooter.setInstitutionName(prologue.institutionName);
		headerFooter.setProductionDate(prologue.productionDate);
		headerFooter.setProductionTime(prologue.productionTime);
		headerFooter.setReportTitle(prologue.reportTitle);

		while (xml.nextSubElement()) {
			if (xml.nameEquals("prologue")) {
				// Values read here update the header for every page that ends from now on.
				prologue.get(xml);
				headerFooter.setInstitutionId(prologue.institutionId);
				headerFooter.setInstitutionName(prologue.institutionName);
				headerFooter.setProductionDate(prologue.productionDate);
				headerFooter.setProductionTime(prologue.productionTime);
				headerFooter.setReportTitle(prologue.reportTitle);
				continue;
			}

			if (xml.nameEquals("match")) {
				// Each match is read and printed at once, so only one match is held in memory at a
				// time.
				Match match = new Match(this);
				match.get(xml);
				match.put(document, finCENTable);
				continue;
			}
			
			if (xml.nameEquals("entry")) {
				// On the first entry after any match, the match table is completed and added, and
				// a new main table is started for the entry section.
				if (printedMatch && ! printedEntry) {
					finCENTable.setComplete(true);
					document.add(finCENTable);
					startMainTable();
				}
				
				Entry entry = new Entry(this, true);
				entry.get(xml);
				PdfPTable dataTable = new PdfPTable(1);

				dataTable.setWidthPercentage(100);

				// The entry first writes its rows into its own one-column table; putDetail then
				// adds that table to finCENTable.
				entry.put(document, dataTable);
				putDetail(document, dataTable);

				continue;
			} 

			testSkipElement(xml);
		}

		// The main table is completed before its last add so its final rows are written out.
		finCENTable.setComplete(true);
		document.add(finCENTable);
		document.newPage();

		// The prologue summary always goes on its own last page, whether or not a prologue element
		// was present.
		prologue.put(document);

		// Closing the document finishes the PDF in the output stream.
		document.close();
	}
}
