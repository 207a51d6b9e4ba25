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
 * This class generates a landscape Portable Document Format (PDF) report
 * from an XML version of the network matching report
 * in order to easily view shared network unmatched items and totals.
 * 
 * Usage: NetworkMatchingReport {inputXML_Path} {outputPDF_Path}
 */
public class NetworkMatchingReport 
{
	private final boolean DEBUGMODE = false;
	
	private final String NETWORKMATCHINGREPORTREPORTNAMESPACE = "http://www.reportvendor.example/ns/networkMatchingReport/v1.0";
	private final Font COURN8 = FontFactory.getFont(FontFactory.COURIER, 8, Font.NORMAL);
	private final Font COURB8 = FontFactory.getFont(FontFactory.COURIER, 8, Font.BOLD);
	private final Font HELVN8 = FontFactory.getFont(FontFactory.HELVETICA, 8, Font.NORMAL);
	private final Font HELVB8 = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 8, Font.BOLD);
	private final Font HELVB12 = FontFactory.getFont(FontFactory.HELVETICA, 12, Font.BOLD);
	private final Font DINGN8 = FontFactory.getFont(FontFactory.ZAPFDINGBATS, 8, Font.NORMAL);
	private final Font DINGB8 = FontFactory.getFont(FontFactory.ZAPFDINGBATS, 8, Font.BOLD);
	private final String ARROW = String.valueOf((char) 220);
	private final Color SLATE = new Color(105, 127, 148);
	private final Color LIGHTBLUE = new Color(218, 235, 239);
	/**
	 * Table column widths are given in Courier character columns out of this total, and each width
	 * n becomes n/132 of the table width. For example, 22/132 of 720 points (792 less the default
	 * 36-point margins) is 120 points.
	 */
	private final int FIXEDCOLUMNS = 132; // normalized to Courier font characters
	
	Prologue prologue = null;
	Total networkUnmatchedTotals = null;
	Total institutionUnmatchedTotals = null;
	Total networkGrandTotals = null;
	Total institutionGrandTotals = null;

	private int detailCount = 0;
	private int pageNumber = 0;
	private DataFormat dataFormat = new DataFormat();
	
	private XMLSerialize xml = null;
	private Document document = null;
	private PdfWriter pdfWriter = null;
	private InputStream is = null;
	private OutputStream os = null;
	/**
	 * 792 × 612 points is a landscape letter page: 11 × 8.5 inches at 72 points per inch.
	 */
	private int pageWidth = 792;
	private int pageHeight = 612;
	private Rectangle pagesize = new Rectangle(pageWidth, pageHeight);
	private PdfPTable unmatchedItemTable = null; // unmatched item table
	private PdfPTable totalTable = null; // totals table
	
	/**
	 * Generates the PDF report and writes the page count as XML to standard output.
	 * NetworkMatchingReport inputXmlFile outputPdfFile.
	 * @param args
	 * @throws DocumentException 
	 * @throws IOException 
	 * @throws FileNotFoundException 
	 * @throws XMLStreamException 
	 */
	public static void main(String[] args) throws DocumentException, IOException, FileNotFoundException, XMLStreamException {
		String inputPath = null;
		String outputPath = null;
		if (args.length == 2) {
			inputPath = args[0];
			outputPath = args[1];
		}
		// use command line arguments
		BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(inputPath));
		BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputPath));
		NetworkMatchingReport report = new NetworkMatchingReport(inputStream, outputStream);
		report.processNetworkMatching();
		// This prints <root><pageCount>N</pageCount></root> to standard output, with no XML
		// declaration since writeStartDocument is never called. It must follow
		// processNetworkMatching so the page count is final.
		XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(new BufferedOutputStream(System.out));
		writer.writeStartElement("root");
		writer.writeStartElement("pageCount");
		writer.writeCharacters(new Integer(report.getPageCount()).toString());
		writer.writeEndElement();
		writer.writeEndElement();
		writer.flush();
		writer.close();
	}
	
	NetworkMatchingReport(InputStream is, OutputStream os) throws XMLStreamException {
		this.is = is;
		this.os = os;
		xml = new XMLSerialize();
		// The reader is attached here and processNetworkMatching reads the root element from it,
		// so each instance processes its input only once.
		xml.setXMLReader(this.is);
	}
	
	public int getPageCount() {
		// pageNumber counts onStartPage calls, and the reported count is one less than that.
		// Before processNetworkMatching runs, this returns -1.
		return pageNumber - 1;
	}
	
	/**
	 * This class is a page event handler that places
	 * header and footer information on each page.
	 *
	 */
	class HeaderFooter extends PdfPageEventHelper {
		NetworkMatchingReport nm;
		Phrase pageHeaderLeft = null;
		Phrase pageHeaderRight = null;
		Phrase pageHeaderSubtitle = null;
		String institutionId;
		String reportTitle;
		String institutionName;
		String settlementDate;
		String productionDate;
		String productionTime;

		public HeaderFooter(NetworkMatchingReport nm) {
			this.nm = nm;
		}
		
        public void setInstitutionId(String institutionId) {
        	this.institutionId = institutionId;
        }
        
        public void setReportTitle(String reportTitle) {
        	this.reportTitle = reportTitle;
        }
        
        public void setInstitutionName(String institutionName) {
        	this.institutionName = institutionName;
        }
        
        public void setSettlementDate(String settlementDate) {
        	this.settlementDate = settlementDate;
        }
        
        public void setProductionDate(String productionDate) {
        	this.productionDate = productionDate;
        }
        
        public void setProductionTime(String productionTime) {
        	this.productionTime = productionTime;
        }
		
        public void onOpenDocument(PdfWriter writer, Document document) {
        }

		public void onStartPage(PdfWriter writer, Document document) {
			// The count is taken at page start, so the footer drawn in onEndPage shows the number
			// of the page being finished.
			++nm.pageNumber;
		}

		public void onEndPage(PdfWriter writer, Document document) {
			pageHeaderLeft = new Phrase(reportTitle + " - " + institutionName, HELVB12);
			pageHeaderRight = new Phrase(productionTime, HELVB12);
			// The art box is set in processNetworkMatching 36 points inside each page edge. It
			// places the title at its top-left, the production time at its top-right, and the page
			// number 18 points below its bottom, at y = 18.
			Rectangle boxSize = writer.getBoxSize("art");
			ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_LEFT,
					pageHeaderLeft, boxSize.getLeft(), boxSize.getTop(), 0);
			ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_RIGHT,
					pageHeaderRight, boxSize.getRight(), boxSize.getTop(), 0);
			ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_RIGHT,
					new Phrase(String.format("page %d", pageNumber)), boxSize.getRight(), boxSize.getBottom() - 18, 0);
		}
    }

	/**
	 * This class implements a table event to render alternating blue and white backgrounds.
	 *
	 */
	public class AlternatingBackground implements PdfPTableEvent {
		public void tableLayout(PdfPTable table, 
				float[][] width, float[] height, int headerRows, int row,
				PdfContentByte[] canvas) {
			// Footer rows are excluded from shading.
			int bodyEnd = width.length - table.getFooterRows();
			// Shading starts at row getHeaderRows() - getFooterRows() + 1 and steps by two. For
			// the totals table, which has no header rows, that is rows 1 and 3. For the prologue
			// table, with two header rows, it starts at row 3, the Institution Name line.
			for (int r = table.getHeaderRows() - table.getFooterRows() + 1; r < bodyEnd; r += 2) {
				int lastCell = width[r].length - 1;
				// width[r] holds cell edge positions, so its first and last entries are the row's
				// left and right edges. height has one entry more than there are rows, so
				// height[r] and height[r + 1] bound row r.
				Rectangle rect = new Rectangle(width[r][0], height[r], width[r][lastCell], height[r + 1]);
				rect.setBackgroundColor(LIGHTBLUE);
				rect.setBorder(0);
				// Drawn on the base canvas, so the shading lies beneath the cell text.
				canvas[PdfPTable.BASECANVAS].rectangle(rect);
			}
		}
	}
	
	/**
	 * This class supports the <prologue> element.
	 *
	 */
	public class Prologue {
		NetworkMatchingReport nm;
		String institutionId = "0";
		String institutionName = "(No CU Name Specified)";
		String databaseName = "";
		String productionDate = "";
		String productionTime = "";
		String reportTitle = "(No Report Title Specified)";
		Option timeZoneDisplay = new Option("UTC", "Coordinated Universal Time");
		Option networkTimeZone = new Option("UTC", "Coordinated Universal Time");
		Option issuerAcquirerOption = new Option("I", "Issuer");
		Option cardBasedOption = new Option("C", "Card based");
		String networkConnectionSerial = "";
		String networkConnectionDescription = "";
		String reportInterfaceSerial = "";
		String reportInterfaceDescription = "";
		String settlementDate = "";
	
		public Prologue(NetworkMatchingReport nm) {
			this.nm = nm;
		}
		
		public void get(XMLSerialize xml) throws XMLStreamException {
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
				} else if (xml.nameEquals("timeZoneDisplay")) {
					timeZoneDisplay = xml.getOption();
				} else if (xml.nameEquals("networkTimeZone")) {
					networkTimeZone = xml.getOption();
				} else if (xml.nameEquals("issuerAcquirerOption")) {
					issuerAcquirerOption = xml.getOption();
				} else if (xml.nameEquals("cardBasedOption")) {
					cardBasedOption = xml.getOption();
				} else if (xml.nameEquals("networkConnectionSerial")) {
					networkConnectionSerial = xml.getString();
				} else if (xml.nameEquals("networkConnectionDescription")) {
					networkConnectionDescription = xml.getString();
				} else if (xml.nameEquals("reportInterfaceSerial")) {
					reportInterfaceSerial = xml.getString();
				} else if (xml.nameEquals("reportInterfaceDescription")) {
					reportInterfaceDescription = xml.getString();
				} else if (xml.nameEquals("settlementDate")) {
					settlementDate = xml.getString();
				} else {
					nm.testSkipElement(xml);
				}
			}
		}
		
		/**
		 * This method adds the prologue data as a table to the document (document).
		 * @param document
		 * @throws DocumentException
		 */
		public void put(Document document) throws DocumentException {
			Font fontCcolor = new Font(HELVB8);
			fontCcolor.setColor(Color.WHITE);
			int columnWidthSum = FIXEDCOLUMNS;
			// 30 + 102 = 132 columns: a narrow label column and a wide value column.
			float[] columnWidths = new float[] {
					30F/columnWidthSum,
					102F/columnWidthSum};
			PdfPTable detailTable = new PdfPTable(columnWidths);
			detailTable.setWidthPercentage(100f);
			// add header to table
			detailTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
			detailTable.getDefaultCell().setColspan(2);
			detailTable.getDefaultCell().setRowspan(1);
			detailTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
			detailTable.addCell(new Phrase(" ",fontCcolor));
			detailTable.getDefaultCell().setBackgroundColor(SLATE);
			detailTable.addCell(new Phrase("Batch Answers",fontCcolor));
			// Both the blank spacer and the "Batch Answers" row count as header rows.
			detailTable.setHeaderRows(2);
			Font fontDet = new Font(HELVN8);
			// This clears the slate background, so detail rows are left for AlternatingBackground
			// to shade.
			detailTable.getDefaultCell().setBackgroundColor(null);
			detailTable.getDefaultCell().setColspan(1);
			// add details to table
			detailTable.addCell(new Phrase("Institution ID",fontDet));
			detailTable.addCell(new Phrase(institutionId,fontDet));
			detailTable.addCell(new Phrase("Institution Name",fontDet));
			detailTable.addCell(new Phrase(institutionName,fontDet));
			detailTable.addCell(new Phrase("Database Name",fontDet));
			detailTable.addCell(new Phrase(databaseName,fontDet));
			detailTable.addCell(new Phrase("Production Date",fontDet));
			detailTable.addCell(new Phrase(productionDate,fontDet));
			detailTable.addCell(new Phrase("Production Time",fontDet));
			detailTable.addCell(new Phrase(productionTime,fontDet));
			detailTable.addCell(new Phrase("Report Title",fontDet));
			detailTable.addCell(new Phrase(reportTitle,fontDet));
			detailTable.addCell(new Phrase("Time Zone Display",fontDet));
			detailTable.addCell(new Phrase(timeZoneDisplay.getDescription(),fontDet));
			detailTable.addCell(new Phrase("Network Time Zone",fontDet));
			detailTable.addCell(new Phrase(networkTimeZone.getDescription(),fontDet));
			detailTable.addCell(new Phrase("Issuer Acquirer Option",fontDet));
			detailTable.addCell(new Phrase(issuerAcquirerOption.getDescription(),fontDet));
			detailTable.addCell(new Phrase("Card Based Option",fontDet));
			detailTable.addCell(new Phrase(cardBasedOption.getDescription(),fontDet));
			detailTable.addCell(new Phrase("Network Connection Serial",fontDet));
			detailTable.addCell(new Phrase(networkConnectionSerial,fontDet));
			detailTable.addCell(new Phrase("Network Connection Description",fontDet));
			detailTable.addCell(new Phrase(networkConnectionDescription,fontDet));
			detailTable.addCell(new Phrase("Report Interface Serial",fontDet));
			detailTable.addCell(new Phrase(reportInterfaceSerial,fontDet));
			detailTable.addCell(new Phrase("Report Interface Description",fontDet));
			detailTable.addCell(new Phrase(reportInterfaceDescription,fontDet));
			detailTable.addCell(new Phrase("Settlement Date",fontDet));
			detailTable.addCell(new Phrase(dataFormat.convertDateToDisplay(settlementDate),fontDet));
			detailTable.setTableEvent(new AlternatingBackground());
			document.add(detailTable);
		}
	}

	/**
	 * Supports the unmatchedItem element of the NetworkMatchingReport report.
	 * This element is the main detail body of the report, or list of shared network items.
	 * Each line is normalized to FIXEDCOLUMNS Courier characters.
	 *
	 */
	public class Item {
		NetworkMatchingReport nm;
		Option source = new Option("I", "Institution item");
		String clearPAN = "";
		String matchPAN = "";
		String accountId1 = "";
		String accountId2 = "";
		Option settlementCategory = new Option("-", "None");
		String amountStr = "0.00";
		Money amountMoney = new Money(0L);
		String debitAmountStr = "0.00";
		String creditAmountStr = "0.00";
		String otherAmountStr = "0.00";
		String localDate = "";
		String localTimeText = "";
		String transmissionTime = "";
		String tracer = "";
		String retrievalReferenceNumber = "";
		String terminalId = "";
		String merchantName = "";
		String location = "";
		String city = "";
		String state = "";
		String countryCode = "";
		
		public Item(NetworkMatchingReport nm) {
			this.nm = nm;
		}
		
		public void get(XMLSerialize xml) throws XMLStreamException {
			while (xml.nextSubElement()) {
				if (xml.nameEquals("source")) {
					source = xml.getOption();
				} else if (xml.nameEquals("clearPAN")) {
					clearPAN = xml.getString();
				} else if (xml.nameEquals("matchPAN")) {
					matchPAN = xml.getString();
				} else if (xml.nameEquals("accountId1")) {
					accountId1 = xml.getString();
				} else if (xml.nameEquals("accountId2")) {
					accountId2 = xml.getString();
				} else if (xml.nameEquals("settlementCategory")) {
					settlementCategory = xml.getOption();
				} else if (xml.nameEquals("amount")) {
					amountStr = xml.getString();
					amountMoney.fromString(amountStr);
				} else if (xml.nameEquals("localDate")) {
					localDate = xml.getString();
				} else if (xml.nameEquals("localTimeText")) {
					localTimeText = xml.getString();
				} else if (xml.nameEquals("transmissionTime")) {
					transmissionTime = xml.getString();
				} else if (xml.nameEquals("tracer")) {
					tracer = xml.getString();
				} else if (xml.nameEquals("retrievalReferenceNumber")) {
					retrievalReferenceNumber = xml.getString();
				} else if (xml.nameEquals("terminalId")) {
					terminalId = xml.getString();
				} else if (xml.nameEquals("merchantName")) {
					merchantName = xml.getString();
				} else if (xml.nameEquals("location")) {
					location = xml.getString();
				} else if (xml.nameEquals("city")) {
					city = xml.getString();
				} else if (xml.nameEquals("state")) {
					state = xml.getString();
				} else if (xml.nameEquals("countryCode")) {
					countryCode = xml.getString();
				} else {
					nm.testSkipElement(xml);
				}
			}
		}
		
		/**
		 * This method adds the unmatched item data as a detail record to the unmatched item table.
		 * @param document
		 * @param outerTable
		 * @throws DocumentException
		 */
		public void put(Document document, PdfPTable outerTable) throws DocumentException {
			// The column header is added only before the first item, so a report with no unmatched
			// items has no column header.
			if (nm.detailCount == 0)
				// print header
				putHeader(document, outerTable);
			// create outer table with one column, to add header and detail tables
			PdfPTable detailTable = new PdfPTable(1);
			detailTable.setWidthPercentage(100f);
			// first print main detail into detail table
			Font fontDtl = new Font(COURN8);
			Font fontDtlbold = new Font(COURB8);
			// create table with 7 columns and proportional widths.
			int columnWidthSum = FIXEDCOLUMNS;
			// Widths are Courier character columns out of FIXEDCOLUMNS and sum to 132. putHeader
			// must use the same widths so its labels line up with these cells.
			float[] columnWidths = new float[] {
					22F/columnWidthSum,
					14F/columnWidthSum,
					4F/columnWidthSum,
					8F/columnWidthSum,
					30f/columnWidthSum,
					20f/columnWidthSum,
					34f/columnWidthSum};
			PdfPTable childTable = new PdfPTable(columnWidths);
			childTable.setWidthPercentage(100f);
			childTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
			childTable.getDefaultCell().setColspan(1);
			childTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
			// add details to table
			childTable.addCell(new Phrase(clearPAN,fontDtlbold));
			childTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
			childTable.addCell(new Phrase(amountStr,fontDtlbold));
			childTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
			childTable.addCell(new Phrase(" "+settlementCategory.getCode(),fontDtlbold)); // D, C, or -
			// Any source code other than "I", including an unrecognised one, is shown as network.
			if (source.getCode().equals("I"))
				childTable.addCell(new Phrase(" Inst",fontDtl));
			else
				childTable.addCell(new Phrase(" Ntwk",fontDtl));
			if (transmissionTime.isEmpty())
				childTable.addCell(new Phrase("--/--/---- --:--:--",fontDtl));
			else {
				String formattedTransmissionTime = dataFormat.convertDateToDisplay(transmissionTime);
				childTable.addCell(new Phrase(formattedTransmissionTime,fontDtl));
			}			
			childTable.addCell(new Phrase(tracer,fontDtl));
			childTable.addCell(new Phrase(retrievalReferenceNumber,fontDtl));
			PdfPCell cell1 = new PdfPCell(childTable);
			cell1.setBorder(Rectangle.NO_BORDER);
			detailTable.addCell(cell1);
			// second table will print accounts, local date/time and terminal
			int fixed2ColumnWidthSum = FIXEDCOLUMNS;
			// The 48-column first cell equals the first four columns above (22 + 14 + 4 + 8).
			// Local date/time, terminal ID and the blank cell therefore line up under transmission
			// time, tracer and reference number.
			float[] columnWidths2 = new float[] {
					48F/fixed2ColumnWidthSum,
					30F/fixed2ColumnWidthSum,
					20f/fixed2ColumnWidthSum,
					34f/fixed2ColumnWidthSum };
			childTable = new PdfPTable(columnWidths2);
			childTable.setWidthPercentage(100f);
			childTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
			childTable.getDefaultCell().setColspan(1);
			childTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
			// add details to table
			String accountId1Display = "";
			if (!accountId1.isEmpty())
				accountId1Display = "  " + accountId1; // for indentation
			childTable.addCell(new Phrase(accountId1Display,fontDtl));
			// local date and time of debit
			String formattedLocalDate = dataFormat.convertDateToDisplay(localDate);
			if (formattedLocalDate.isEmpty())
				formattedLocalDate = "--/--/----";
			String formattedLocalDateTime; // first create a string
			// Only a six-character time is split into pairs, for example "093015" becomes
			// "09:30:15". Any other length, including empty, shows the --:--:-- placeholder.
			if (localTimeText.length() != 6)
				formattedLocalDateTime = formattedLocalDate + " --:--:--";
			else
				formattedLocalDateTime = formattedLocalDate + " " + 
						localTimeText.substring(0, 2) + ":" +
						localTimeText.substring(2, 4) + ":" +
						localTimeText.substring(4, 6);
			childTable.addCell(new Phrase(formattedLocalDateTime, fontDtl)); // then convert to display phrase
			childTable.addCell(new Phrase(terminalId, fontDtl));
			childTable.addCell(new Phrase("", fontDtl));
			PdfPCell cell2 = new PdfPCell(childTable);
			cell2.setBorder(Rectangle.NO_BORDER);
			detailTable.addCell(cell2);
			// add the merchant detail row only if any of its fields has a value
			if (!(accountId2.isEmpty() && merchantName.isEmpty() && location.isEmpty() && city.isEmpty() && 
					state.isEmpty() && countryCode.isEmpty())) {
				// third table will print next record
				int fixed3ColumnWidthSum = FIXEDCOLUMNS;
				// These also sum to 132: 48 + 26 + 24 + 14 + 3 + 4 + 13. The first column keeps
				// the same 48-column indent as the account line above.
				float[] columnWidths3 = new float[] {
						48F/fixed3ColumnWidthSum,
						26F/fixed3ColumnWidthSum,
						24f/fixed3ColumnWidthSum,
						14F/fixed3ColumnWidthSum,
						3F/fixed3ColumnWidthSum,
						4F/fixed3ColumnWidthSum,
						13F/fixed3ColumnWidthSum};
				childTable = new PdfPTable(columnWidths3);
				childTable.setWidthPercentage(100f);
				childTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
				childTable.getDefaultCell().setColspan(1);
				childTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
				// add details to table
				String account2Display = "";
				if (!accountId2.isEmpty())
					account2Display = "  " + accountId2; // for indentation
				childTable.addCell(new Phrase(account2Display,fontDtl));
				childTable.addCell(new Phrase(merchantName,fontDtl));
				childTable.addCell(new Phrase(location,fontDtl));
				childTable.addCell(new Phrase(city,fontDtl));
				childTable.addCell(new Phrase(state,fontDtl));
				childTable.addCell(new Phrase(countryCode,fontDtl));
				childTable.addCell(new Phrase("", fontDtl));
				PdfPCell cell3 = new PdfPCell(childTable);
				cell3.setBorder(Rectangle.NO_BORDER);
				detailTable.addCell(cell3);
			}
			// now print detail record
			nm.putDetail(document, detailTable);
		}
		
		/**
		 * This method adds the transaction data header as a table to the document (outerTable).
		 * @param document
		 * @param outerTable
		 * @throws DocumentException
		 */
		public void putHeader(Document document, PdfPTable outerTable) throws DocumentException {
			Font fontDtlbold = new Font(COURB8);
			// create table with 7 columns and proportional widths.
			int columnWidthSum = FIXEDCOLUMNS;
			float[] columnWidths = new float[] {
					22F/columnWidthSum,
					14F/columnWidthSum,
					4F/columnWidthSum,
					8F/columnWidthSum,
					30f/columnWidthSum,
					20f/columnWidthSum,
					34f/columnWidthSum};
			PdfPTable headerTable = new PdfPTable(columnWidths);
			headerTable.setWidthPercentage(100f);
			headerTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
			headerTable.getDefaultCell().setBackgroundColor(SLATE);
			// The colour is set before any cell is added, so all labels are white on slate.
			fontDtlbold.setColor(Color.WHITE);
			headerTable.getDefaultCell().setColspan(1);
			headerTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
			// add header to table
			headerTable.addCell(new Phrase("Card Number/Accounts", fontDtlbold));
			headerTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
			headerTable.addCell(new Phrase("Amount",fontDtlbold));
			headerTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
			headerTable.addCell(new Phrase("", fontDtlbold));
			headerTable.addCell(new Phrase("Origin",fontDtlbold));
			headerTable.addCell(new Phrase("Transmission/Local Date/Time",fontDtlbold));
			headerTable.addCell(new Phrase("Tracer/Terminal ID",fontDtlbold));			
			headerTable.addCell(new Phrase("Reference #",fontDtlbold));
			PdfPCell cell1 = new PdfPCell(headerTable);
			cell1.setBorder(Rectangle.NO_BORDER);
			outerTable.addCell(cell1);
			outerTable.setHeaderRows(2);
		}
	}

	/**
	 * This class supports the networkUnmatchedTotals, institutionUnmatchedTotals, networkGrandTotals
	 * and institutionGrandTotals elements of the NetworkMatchingReport report.
	 * Each line is normalized to FIXEDCOLUMNS Courier characters.
	 *
	 */
	public class Total {
		NetworkMatchingReport nm;
		String totalCategory = "";
		String debitCount = "0";
		String debitAmountStr = "0.00";
		Money debitAmountMoney = new Money(0L);
		String creditCount = "0";
		String creditAmountStr = "0.00";
		Money creditAmountMoney = new Money(0L);
		String otherCount = "0";
		String otherAmountStr = "0.00";
		Money otherAmountMoney = new Money(0L);
		
		public Total(NetworkMatchingReport nm, String totalCategory) {
			this.nm = nm;
			this.totalCategory = totalCategory;
		}
		
		/**
		 * Get data from XML file.
		 * @param xml
		 * @throws XMLStreamException
		 */
		public void get(XMLSerialize xml) throws XMLStreamException {
			while (xml.nextSubElement()) {
				if (xml.nameEquals("totalCategory")) {
					totalCategory = xml.getString();
				} else if (xml.nameEquals("debitCount")) {
					debitCount = xml.getString();
				} else if (xml.nameEquals("debitAmount")) {
					debitAmountStr = xml.getString();
					debitAmountMoney.fromString(debitAmountStr);
				} else if (xml.nameEquals("creditCount")) {
					creditCount = xml.getString();
				} else if (xml.nameEquals("creditAmount")) {
					creditAmountStr = xml.getString();
					creditAmountMoney.fromString(creditAmountStr);
				} else if (xml.nameEquals("otherCount")) {
					otherCount = xml.getString();
				} else if (xml.nameEquals("otherAmount")) {
					otherAmountStr = xml.getString();
					otherAmountMoney.fromString(otherAmountStr);
				} else {
					nm.testSkipElement(xml);
				}
			}
		}
		
		/**
		 * This method adds the total detail as a record to the table
		 * @param outerTable
		 * @param bold
		 * @throws DocumentException
		 */
		public void put(PdfPTable outerTable, boolean bold) throws DocumentException {
			Font fontChild = new Font(COURN8);
			Font fontBold = new Font(COURB8);
			Font fontUse = null;
			if (bold)
				fontUse = fontBold;
			else
				fontUse = fontChild;			
			// create table with 10 columns and proportional widths.
			int columnWidthSum = FIXEDCOLUMNS;
			// Widths in Courier columns sum to 132 (29 + 4 × (9 + 16) + 3). They must match
			// putHeader so each total lines up under its label.
			float[] columnWidths = new float[] {
					29F/columnWidthSum,
					9F/columnWidthSum,
					16F/columnWidthSum,
					9F/columnWidthSum,
					16f/columnWidthSum,
					9f/columnWidthSum,
					16f/columnWidthSum,
					9f/columnWidthSum,
					16f/columnWidthSum,
					3f/columnWidthSum};
			PdfPTable childTable = new PdfPTable(columnWidths);
			childTable.setWidthPercentage(100f);
			childTable.getDefaultCell().setBackgroundColor(null);
			childTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
			childTable.getDefaultCell().setColspan(1);
			childTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
			// add summary line with category, debit, credit, other, and net as a single record
			childTable.addCell(new Phrase(totalCategory, fontUse)); // left-aligned
			childTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
			childTable.addCell(new Phrase(debitCount, fontUse)); // 9 columns, right-aligned
			// debit amount, 16 columns, right-aligned, 2 decimals
			String debitAmountDisplay = dataFormat.convertMoneyToDisplay(debitAmountStr);
			childTable.addCell(new Phrase(debitAmountDisplay, fontUse));
			childTable.addCell(new Phrase(creditCount, fontUse)); // 9 columns, right-aligned
			// credit amount, 16 columns, right-aligned, 2 decimals
			String creditAmountDisplay = dataFormat.convertMoneyToDisplay(creditAmountStr);
			childTable.addCell(new Phrase(creditAmountDisplay, fontUse));
			// Other count and amount always use the normal font, even on bold rows.
			childTable.addCell(new Phrase(otherCount, fontChild)); // 9 columns, right-aligned
			String otherAmountDisplay = dataFormat.convertMoneyToDisplay(otherAmountStr);
			childTable.addCell(new Phrase(otherAmountDisplay, fontChild));
			// Only debits and credits are counted. Other items are shown but left out of the total
			// count and the net amount. Integer.parseInt throws NumberFormatException if a count
			// is empty or not a plain integer.
			int totalCount = Integer.parseInt(debitCount) + Integer.parseInt(creditCount);
			// total number of debits and credits, 9 columns, right aligned
			childTable.addCell(new Phrase(totalCount + "", fontUse));
			// These are parsed into new locals from the strings, so the subtraction below never
			// changes the stored Money fields.
			Money totalDebitAmount = new Money();
			totalDebitAmount.fromString(debitAmountStr);
			Money totalCreditAmount = new Money();
			totalCreditAmount.fromString(creditAmountStr);
			Money totalMoney = new Money();
			String crOrDb = "";
			// The net is the larger amount minus the smaller, marked D or C. For example, debits
			// 150.00 and credits 40.00 give 110.00 D. When the two are equal neither branch runs,
			// the marker stays blank and totalMoney keeps its no-argument value.
			if (totalDebitAmount.isGreaterThan(totalCreditAmount)) {
				totalMoney = totalDebitAmount;
				totalMoney.subtract(totalCreditAmount);
				crOrDb = "D";
			} else if (totalCreditAmount.isGreaterThan(totalDebitAmount)) {
				totalMoney = totalCreditAmount;
				totalMoney.subtract(totalDebitAmount);
				crOrDb = "C";
			}
			String totalAmountDisplay = dataFormat.convertMoneyToDisplay(totalMoney.toKeyBridgeString());
			childTable.addCell(new Phrase(totalAmountDisplay, fontUse)); // net amount, 16 columns, right aligned
			childTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
			childTable.addCell(new Phrase(crOrDb, fontUse)); // Debit, Credit, or blank
			PdfPCell cell1 = new PdfPCell(childTable);
			cell1.setBorder(Rectangle.NO_BORDER);
			outerTable.addCell(cell1);
		}
		
		/**
		 * This method adds the total detail header as a record to the table
		 * @param outerTable
		 * @throws DocumentException
		 */
		public void putHeader(PdfPTable outerTable) throws DocumentException {
			// This reads no Total fields, so it does not matter which instance calls it.
			Font fontBold = new Font(COURB8);
			// create table with 10 columns and proportional widths.
			int columnWidthSum = FIXEDCOLUMNS;
			float[] columnWidths = new float[] {
					29F/columnWidthSum,
					9F/columnWidthSum,
					16F/columnWidthSum,
					9F/columnWidthSum,
					16f/columnWidthSum,
					9f/columnWidthSum,
					16f/columnWidthSum,
					9f/columnWidthSum,
					16f/columnWidthSum,
					3f/columnWidthSum};
			PdfPTable headerTable = new PdfPTable(columnWidths);
			headerTable.setWidthPercentage(100f);
			headerTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
			// The first header row is a blank spacer spanning all ten columns, added before the
			// slate background is set. Two label rows of ten cells each follow.
			headerTable.getDefaultCell().setColspan(10);
			headerTable.addCell(new Phrase(" ",fontBold));			
			headerTable.getDefaultCell().setBackgroundColor(SLATE);
			headerTable.getDefaultCell().setColspan(1);
			headerTable.addCell(new Phrase("Totals",fontBold));
			headerTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
			headerTable.addCell(new Phrase("Debit",fontBold));
			headerTable.addCell(new Phrase("Debit",fontBold));
			headerTable.addCell(new Phrase("Credit",fontBold));
			headerTable.addCell(new Phrase("Credit",fontBold));
			headerTable.addCell(new Phrase("Other",fontBold));
			headerTable.addCell(new Phrase("Other",fontBold));
			headerTable.addCell(new Phrase("Net",fontBold));
			headerTable.addCell(new Phrase("Net",fontBold));
			headerTable.addCell(new Phrase("", fontBold));
			fontBold.setColor(Color.WHITE);
			headerTable.getDefaultCell().setColspan(1);
			headerTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
			headerTable.addCell(new Phrase("Category", fontBold)); // left-aligned
			headerTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
			headerTable.addCell(new Phrase("Count", fontBold)); // 9 columns, right-aligned
			// debit amount, 16 columns, right-aligned, 2 decimals
			headerTable.addCell(new Phrase("Amount", fontBold));
			headerTable.addCell(new Phrase("Count", fontBold)); // 9 columns, right-aligned
			// credit amount, 16 columns, right-aligned, 2 decimals
			headerTable.addCell(new Phrase("Amount", fontBold));
			headerTable.addCell(new Phrase("Count", fontBold)); // 9 columns, right-aligned
			headerTable.addCell(new Phrase("Amount", fontBold));
			headerTable.addCell(new Phrase("Count", fontBold)); // 9 columns, right-aligned
			headerTable.addCell(new Phrase("Amount", fontBold));
			headerTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
			headerTable.addCell(new Phrase("", fontBold)); // Debit, Credit, or blank
			PdfPCell cell1 = new PdfPCell(headerTable);
			cell1.setBorder(Rectangle.NO_BORDER);
			outerTable.addCell(cell1);
		}
	}

	/**
	 * This method skips an unknown element.
	 * @param xml
	 * @throws XMLStreamException
	 */
	public void testSkipElement(XMLSerialize xml) throws XMLStreamException {
		xml.skipElement();
	}

	/**
	 * This method adds a detail record (detailTable), alternating background color, and writes the page. This is just a way to monitor the page eject.
	 * @param document
	 * @param detailTable
	 * @throws DocumentException 
	 */
	public void putDetail(Document document, PdfPTable detailTable) throws DocumentException {
		PdfPCell cell1 = new PdfPCell(detailTable);
		cell1.setBorder(Rectangle.NO_BORDER);
		// detailCount is incremented before the test, so the first item (count 1) stays white and
		// every even-numbered item gets the light blue background.
		if (++detailCount % 2 == 0) {
			cell1.setBackgroundColor(LIGHTBLUE);
		}
		// Because the table was marked incomplete, each add below writes the rows collected so far
		// and drops them from memory. The table is written at counts 20, 40, 60 and so on, and
		// processNetworkMatching writes whatever is left.
		unmatchedItemTable.addCell(cell1);
		// write the table every 20 records
		if ((detailCount % 20) == 0)
			document.add(unmatchedItemTable);
	}
	
	/**
	 * This is the main report processing method.
	 * The skeleton of this method consists of cases for each of the major elements of a NetworkMatchingReport XML file.
	 * @throws DocumentException 
	 * @throws XMLStreamException 
	 * @throws IOException 
	 * @throws FileNotFoundException 
	 */
	public void processNetworkMatching() throws DocumentException, XMLStreamException, FileNotFoundException, IOException {
		// step 1: creation of a document
		document = new Document(pagesize);
		// step 2: creation of a writer that listens to the document
		pdfWriter = PdfWriter.getInstance(document, os);
		// step 3: we create the event handler for the header/footer 
		HeaderFooter event = new HeaderFooter(this);
		// art box used to place the header and footer
		pdfWriter.setBoxSize("art", new Rectangle(36, 36, pageWidth - 36, pageHeight - 36));
		// we add the event handler              
		pdfWriter.setPageEvent(event);
		// step 4: we add metadata to the document
		document.addTitle("Network Matching Report");
		document.addAuthor("Report Author, Example Vendor");
		document.addSubject("Network Matching Report");
		document.addKeywords("ATM, EFT, Network, Shared, Branching, Balancing, Settlement, Report");
		document.addCreator("NetworkMatchingReport.java, using iText");
		// step 5: we open the document
		document.open();
		
		// Insert detail records
		unmatchedItemTable = new PdfPTable(1);
		// An incomplete table can be added to the document again and again while rows are still
		// being appended, which putDetail relies on. It must be set complete before the last add.
		unmatchedItemTable.setComplete(false);
		unmatchedItemTable.setWidthPercentage(100f);
		PdfPCell blankCell = new PdfPCell(new Phrase(" "));
		blankCell.setBorder(Rectangle.NO_BORDER);
		unmatchedItemTable.addCell(blankCell);
		// The blank row is the first header row; Item.putHeader adds the column headings as the
		// second, and both repeat at the top of every page the item table spans.
		unmatchedItemTable.setHeaderRows(1);
		// Get root element and check its name.
		xml.getRootElement();
		// The root must be named networkMatchingReport. Anything else aborts here, after the
		// document has already been opened.
		if (!xml.nameEquals("networkMatchingReport"))
			throw new XMLStreamException("Invalid root element name - " + xml.getNameLocalPart());
		// Totals start with zero counts and "0.00" amounts, so a Total whose element is missing
		// from the input still prints a row.
		prologue = new Prologue(this);
		event.setInstitutionId(prologue.institutionId);
		event.setInstitutionName(prologue.institutionName);
		event.setSettlementDate(prologue.settlementDate);
		event.setProductionDate(prologue.productionDate);
		event.setProductionTime(prologue.productionTime);
		event.setReportTitle(prologue.reportTitle);
		networkUnmatchedTotals = new Total(this, "Network Unmatched Totals");
		institutionUnmatchedTotals = new Total(this, "Institution Unmatched Totals");
		networkGrandTotals = new Total(this, "Network Grand Totals");
		institutionGrandTotals = new Total(this, "Institution Grand Totals");
		// Get all the sub-elements of the networkMatchingReport: prologue, unmatched items, unmatched totals and grand totals.
		while (xml.nextSubElement()) {
			if (xml.nameEquals("prologue")) {
				prologue.get(xml);
				// The page event reads these copies. Until a prologue element has been read, they
				// hold the prologue's defaults.
				event.setInstitutionId(prologue.institutionId);
				event.setInstitutionName(prologue.institutionName);
				event.setSettlementDate(prologue.settlementDate);
				event.setProductionDate(prologue.productionDate);
				event.setProductionTime(prologue.productionTime);
				event.setReportTitle(prologue.reportTitle);
			} else if (xml.nameEquals("unmatchedItem")) {
				Item item = new Item(this);
				item.get(xml);
				item.put(document, unmatchedItemTable); // Add item to unmatchedItemTable
			} else if (xml.nameEquals("networkUnmatchedTotals")) {
				networkUnmatchedTotals.get(xml);
			} else if (xml.nameEquals("institutionUnmatchedTotals")) {
				institutionUnmatchedTotals.get(xml);
			} else if (xml.nameEquals("networkGrandTotals")) {
				networkGrandTotals.get(xml);
			} else if (xml.nameEquals("institutionGrandTotals")) {
				institutionGrandTotals.get(xml);
			} else {
				// Unknown elements are skipped here and inside each element's get, so extra
				// elements in the input are ignored at every level.
				testSkipElement(xml);
			}
		}
		// This must come before the final add, so the rows added since the last multiple of 20 are
		// written and the table is finished.
		unmatchedItemTable.setComplete(true);
		document.add(unmatchedItemTable); // output remaining items
		// print any totals
		document.newPage();
		// print totals table
		totalTable = new PdfPTable(1);
		totalTable.setWidthPercentage(100f);
		// One header cell serves all four totals rows.
		networkUnmatchedTotals.putHeader(totalTable);
		// grand totals in normal font, put first
		networkGrandTotals.put(totalTable, false);
		institutionGrandTotals.put(totalTable, false);
		// unmatched totals in bold font
		networkUnmatchedTotals.put(totalTable, true);
		institutionUnmatchedTotals.put(totalTable, true);
		// set alternating colors on totals table
		AlternatingBackground totalTableEvent = new AlternatingBackground();
		totalTable.setTableEvent(totalTableEvent);
		document.add(totalTable);
		// print parameters
		document.newPage();
		// The prologue is parsed first but printed last, on its own page after the totals.
		prologue.put(document);
		// step 6: we close the document which closes the writer
		document.close();
	}
	
// end of 	NetworkMatchingReport 
}
