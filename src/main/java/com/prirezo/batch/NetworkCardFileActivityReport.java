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

public class NetworkCardFileActivityReport {

  // Class constants
  private final boolean DEBUGMODE   = true;
  private final Font COURN8         = FontFactory.getFont(FontFactory.COURIER,  8, Font.NORMAL);
  private final Font COURB8         = FontFactory.getFont(FontFactory.COURIER,  8, Font.BOLD);
  private final Font HELVN8         = FontFactory.getFont(FontFactory.HELVETICA, 8, Font.NORMAL);
  private final Font HELVB8         = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 8, Font.BOLD); 
  private final Font HELVB12        = FontFactory.getFont(FontFactory.HELVETICA, 12, Font.BOLD);
  private final Font DINGN8         = FontFactory.getFont(FontFactory.ZAPFDINGBATS, 8, Font.NORMAL);
  private final Font DINGB8         = FontFactory.getFont(FontFactory.ZAPFDINGBATS, 8, Font.BOLD);
  private final String ARROW        = String.valueOf((char)220);
  private final Color SLATE         = new Color(105, 127, 148);
  private final Color LIGHTGREEN    = new Color(153, 225, 153);
  private final int FIXEDCOLUMNS    = 132;
  
  // Class members  
     // XML data elements...
     Prologue prologue              = null;          // Prologue object

     // Document I/O processing
     private int detailCount        = 0;
     private int pageNumber         = 0;
     private DataFormat dataFormat  = new DataFormat();
     private XMLSerialize xml       = null;
     private Document document      = null;                                       // iText document
     private PdfWriter pdfWriter    = null;
     private InputStream inputStream    = null;
     private OutputStream outputStream  = null;
     
     // Report layout
     private int pageWidth          = 792;    // 11 inches
     private int pageHeight         = 612;    //  8 1/2 inches
     private Rectangle pagesize     = new Rectangle(pageWidth, pageHeight);
     private PdfPTable itemTable    = null;
     private PdfPTable totalTable   = null;
  
  
  /**
   * Usage - Convert Network Card File Activity Report in specified XML form to a PDF document
   * 
   * @throws IOException Issues with file I/O
   * @throws DocumentException Issues with iText PDF document
   * @throws XMLStreamException Issues with XML file content
   */
  
  public static void main(String[] args) throws DocumentException, IOException, FileNotFoundException, XMLStreamException {
    String pathIn  = null;
    String pathOut = null;
    
    // Exactly two arguments are expected: the input XML path, then the output PDF path.
    if (args.length == 2) {
      pathIn  = args[0];
      pathOut = args[1];
    }
    
    // Initialize and process the Network Card File Activity
    BufferedInputStream inputFile     = new BufferedInputStream( new FileInputStream(pathIn));
    BufferedOutputStream outputReport = new BufferedOutputStream(new FileOutputStream(pathOut));
    NetworkCardFileActivityReport networkCardFileActivityReport = new NetworkCardFileActivityReport(inputFile, outputReport);
    // The page count is read only after processing, once the document is closed.
    networkCardFileActivityReport.processNetworkCardFileActivity();
    
    // Build Batch Answer processor return object
    XMLOutputFactory outputFactory = XMLOutputFactory.newInstance();
    BufferedOutputStream outputMessage = new BufferedOutputStream(System.out);
    XMLStreamWriter xmlWriter = outputFactory.createXMLStreamWriter(outputMessage);
    // The result is written to stdout as <root><pageCount>N</pageCount></root>.
    xmlWriter.writeStartElement("root");
      xmlWriter.writeStartElement("pageCount");
      xmlWriter.writeCharacters((new Integer(networkCardFileActivityReport.getPageCount()).toString()));
      xmlWriter.writeEndElement();
    xmlWriter.writeEndElement();
    
    // The stdout wrapper is buffered, so the flush is needed for the XML to appear.
    xmlWriter.flush();
    xmlWriter.close();
    }


  /**
   * Constructor for the class
   * 
   * @param inStream input stream
   * @param outStream output stream
   * @throws XMLStreamException 
   */
  
  NetworkCardFileActivityReport(InputStream inStream, OutputStream outStream) throws XMLStreamException {
    inputStream  = inStream;
    outputStream = outStream;
    
    // The reader is attached here, but the PDF document and writer are created only when
    // processNetworkCardFileActivity runs.
    xml = new XMLSerialize();
    xml.setXMLReader(inputStream);
    return;
  }

 
  /**
   * Getter
   * 
   * @return pageNumber Number of pages in Network Card File Activity Report
   */
  
  public int getPageCount() {
    // Returns one less than the number of page starts counted by HeaderFooter.onStartPage. It is
    // only final after processNetworkCardFileActivity has closed the document.
    return pageNumber-1;
  }

  
  /**
   * Header/footer event handler class
   */
  
  class HeaderFooter extends PdfPageEventHelper {
    NetworkCardFileActivityReport report;
    Phrase pageHeaderLeft       = null;
    Phrase pageHeaderRight      = null;
    Phrase pageHeaderSubtitle   = null;
    String institutionId;
    String reportTitle;
    String institutionName;
    String targetDate;
    String productionDate;
    String productionTime;
    
    public HeaderFooter(NetworkCardFileActivityReport netAct) {
      super();
      this.report = netAct;
      return;
    }
    
    public void setInstitutionId(String institutionId) {
      this.institutionId = institutionId;
      return;
    }

    public void setReportTitle(String reportTitle) {
      this.reportTitle = reportTitle;
      return;
    }

    public void setInstitutionName(String institutionName) {
      this.institutionName = institutionName;
      return;
    }

    public void setTargetDate(String targetDate) {
      this.targetDate = targetDate;
      return;
    }

    public void setProductionDate(String productionDate) {
      this.productionDate = productionDate;
      return;
    }

    public void setProductionTime(String productionTime) {
      this.productionTime = productionTime;
      return;
    }
    
    public void onOpenDocument(PdfWriter writer, Document document) {
      return;
    }
    
    public void onStartPage(PdfWriter writer, Document document) {
      // This runs before onEndPage for the same page, so the footer shows the current page number.
      ++report.pageNumber;
      return;
    }
    
    public void onEndPage(PdfWriter writer, Document document) {
      // Header text comes from fields copied from the prologue. If no prologue element has been
      // read yet, they hold the prologue's defaults.
      pageHeaderLeft   = new Phrase(reportTitle  + " - " + institutionName, report.HELVB12);
      pageHeaderRight  = new Phrase(productionTime, report.HELVB12);

      // Header & footer in printable area
      Rectangle boxSize = writer.getBoxSize("art");
      ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_LEFT,  pageHeaderLeft,  boxSize.getLeft() , boxSize.getTop(), 0);
      ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_RIGHT, pageHeaderRight, boxSize.getRight(), boxSize.getTop(), 0);
      // The page number goes 18 points below the art box, which puts it 18 points from the bottom
      // edge of the page.
      ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_RIGHT, new Phrase(String.format("page %d", report.pageNumber)), boxSize.getRight(), boxSize.getBottom()-18, 0);
    }
  }

  
  /**
   * Class to get XML Prologue data and generate Prologue report page
   */
  
  public class Prologue {
    NetworkCardFileActivityReport report;
    
    // Member variables
    String institutionId        = "0";
    String institutionName      = "(No CU Name Specified)";
    String databaseName         = "";
    String productionDate       = "";
    String productionTime       = "";
    String reportTitle          = "(No Report Title Specified)";
    Option category             = new Option("T", "Transaction activity");
    Option issuerAcquirerOption = new Option("I", "Issuer");
    Option cardBasedOption      = new Option("C", "Card based");
    String networkConnectionSerial = "";
    String networkConnectionDescription = "";
    String targetDate           = "";
    
    
    public Prologue(NetworkCardFileActivityReport report) {
      super();
      this.report = report;
      return;
    }

    
    /**
     * Get the data from the Batch Answers prologue element
     * 
     * @throws XMLStreamException 
     */
    
    public void get(XMLSerialize xml) throws XMLStreamException {
      // Children are read in any order. Unknown children are skipped, and a repeated child
      // overwrites the earlier value. Fields that never appear keep their defaults.
      while (xml.nextSubElement()) {
        if (xml.nameEquals("institutionId")) {
          institutionId = xml.getString();
        }
        else if (xml.nameEquals("institutionName")) {
          institutionName = xml.getString();
        }
        else if (xml.nameEquals("databaseName")) {
          databaseName = xml.getString();
        }
        else if (xml.nameEquals("productionDate")) {
          productionDate = xml.getString();
        }
        else if (xml.nameEquals("productionTime")) {
          productionTime = xml.getString();
        }
        else if (xml.nameEquals("reportTitle")) {
          reportTitle = xml.getString();
        }
        else if (xml.nameEquals("category")) {
          category = xml.getOption();
        }
        else if (xml.nameEquals("issuerAcquirerOption")) {
          issuerAcquirerOption = xml.getOption();
        }
        else if (xml.nameEquals("cardBasedOption")) {
          cardBasedOption = xml.getOption();
        }
        else if (xml.nameEquals("networkConnectionSerial")) {
          networkConnectionSerial = xml.getString();
        }
        else if (xml.nameEquals("networkConnectionDescription")) {
          networkConnectionDescription = xml.getString();
        }
        else if (xml.nameEquals("targetDate")) {
          targetDate = xml.getString();
        }
        else {
          report.testSkipElement(xml);
        }
      }

      return;
    }
    
    
    /**
     * Put the Batch Answers prologue information element to the PDF Prologue report
     * 
     * @param document input/output - The PDF Report document
     * @throws DocumentException 
     */
    
    public void put(Document document) throws DocumentException {
      // This copies the shared font so that setting it to white does not change HELVB8 for other
      // tables.
      Font headerFont = new Font(report.HELVB8);
      headerFont.setColor(Color.WHITE);
      
      int fixedColumns = FIXEDCOLUMNS;
      // Relative widths of 30 and 102 out of 132 sum to 1, giving the label column about 23% of
      // the width.
      PdfPTable prologueTable = new PdfPTable(new float[] {30/(float)fixedColumns, 102/(float)fixedColumns});
      prologueTable.setWidthPercentage(100);
      prologueTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
      prologueTable.getDefaultCell().setColspan(2);
      prologueTable.getDefaultCell().setRowspan(1);
      prologueTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
      // A blank spacer row spans both columns before the slate "Batch Answers" title row.
      prologueTable.addCell(new Phrase(" ", headerFont));
      prologueTable.getDefaultCell().setBackgroundColor(report.SLATE);
      prologueTable.addCell(new Phrase("Batch Answers", headerFont));
      // Both the spacer row and the title row repeat at the top of each page the prologue table
      // spans.
      prologueTable.setHeaderRows(2);

      Font dataFont = new Font(report.HELVN8);
      
      // The default cell was slate and two columns wide for the header rows, so it is reset before
      // the label and value pairs are added.
      prologueTable.getDefaultCell().setBackgroundColor(null);
      prologueTable.getDefaultCell().setColspan(1);
      prologueTable.addCell(new Phrase("Institution ID", dataFont));
      prologueTable.addCell(new Phrase(institutionId, dataFont));
      prologueTable.addCell(new Phrase("Institution Name", dataFont));
      prologueTable.addCell(new Phrase(institutionName, dataFont));
      prologueTable.addCell(new Phrase("Database Name", dataFont));
      prologueTable.addCell(new Phrase(databaseName, dataFont));
      prologueTable.addCell(new Phrase("Production Date", dataFont));
      prologueTable.addCell(new Phrase(productionDate, dataFont));
      prologueTable.addCell(new Phrase("Production Time", dataFont));
      prologueTable.addCell(new Phrase(productionTime, dataFont));
      prologueTable.addCell(new Phrase("Report Title", dataFont));
      prologueTable.addCell(new Phrase(reportTitle, dataFont));
      prologueTable.addCell(new Phrase("Category", dataFont));
      prologueTable.addCell(new Phrase(category.getDescription(), dataFont));
      prologueTable.addCell(new Phrase("Issuer Acquirer Option", dataFont));
      prologueTable.addCell(new Phrase(issuerAcquirerOption.getDescription(), dataFont));
      prologueTable.addCell(new Phrase("Card Based Option", dataFont));
      prologueTable.addCell(new Phrase(cardBasedOption.getDescription(), dataFont));
      prologueTable.addCell(new Phrase("Network Connection Serial", dataFont));
      prologueTable.addCell(new Phrase(networkConnectionSerial, dataFont));
      prologueTable.addCell(new Phrase("Network Connection Description", dataFont));
      prologueTable.addCell(new Phrase(networkConnectionDescription, dataFont));
      prologueTable.addCell(new Phrase("Target Date", dataFont));
      prologueTable.addCell(new Phrase(report.dataFormat.convertDateToDisplay(targetDate), dataFont));
      
      // The table event must be set before document.add, because it runs when the table is laid
      // out.
      prologueTable.setTableEvent(new AlternatingBackground());
      document.add(prologueTable);

      return;
    }
  }
  
 
  /**
   * Class to get XML item data and generate item detail line
   */
  
  public class Item {
    NetworkCardFileActivityReport report;
    
    // Member variables
    String cardNumber     = "";
    String cardSequenceNumber = "";
    String transmissionTime = "";
    Option action         = new Option("-", "None");
    String reason         = "";
    String response       = "";
    String postingExceptionDescription = "";
    
    
    public Item(NetworkCardFileActivityReport report) {
      super();
      this.report = report;
      return;
    }
    
    
    /**
     * Get the data from the network card file activity open entry XML element
     * 
     * @throws XMLStreamException 
     */
    
    public void get(XMLSerialize xml) throws XMLStreamException {
      // Same child-reading rules as Prologue.get. Missing children keep their empty or "None"
      // defaults.
      while (xml.nextSubElement()) {
        if (xml.nameEquals("cardNumber")) {
          cardNumber = xml.getString();
        }
        else if (xml.nameEquals("cardSequenceNumber")) {
          cardSequenceNumber = xml.getString();
        }
        else if (xml.nameEquals("transmissionTime")) {
          transmissionTime = xml.getString();
        }
        else if (xml.nameEquals("action")) {
          action = xml.getOption();
        }
        else if (xml.nameEquals("reason")) {
          reason = xml.getString();
        }
        else if (xml.nameEquals("response")) {
          response = xml.getString();
        }
        else if (xml.nameEquals("postingExceptionDescription")) {
          postingExceptionDescription = xml.getString();
        }
        else {
          report.testSkipElement(xml);
        }
      }

      return;
    }
    
    
    /**
     * Put the network card file activity open entry information element to the PDF report
     * 
     * @param document input/output - The PDF Report document
     * @param itemTable input/output - The PDF report item data table of item rows
     * @throws DocumentException 
     */
    
    public void put(Document document, PdfPTable itemTable) throws DocumentException {    
      // detailCount only rises in putDetail, so the column header is added once, before the first
      // item.
      if (report.detailCount == 0) {
        putHeader(document, itemTable);
      }

      // Each detail line is wrapped in a one-column table so that putDetail can shade the whole
      // line through a single cell.
      PdfPTable table = new PdfPTable(1);  // 1 column for the row
      table.setWidthPercentage(100);
      
      Font dataFont = new Font(report.COURN8);
      Font headFont = new Font(report.COURB8);
      
      int fixedColumns = FIXEDCOLUMNS;
      // These widths (23+25+9+8+10+57 = 132) must match those in putHeader so that detail columns
      // line up under their titles.
      PdfPTable detailTable = new PdfPTable(new float[] {23/(float)fixedColumns, 25/(float)fixedColumns, 9/(float)fixedColumns, 8/(float)fixedColumns, 10/(float)fixedColumns, 57/(float)fixedColumns});
      detailTable.setWidthPercentage(100);
      detailTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
      detailTable.getDefaultCell().setColspan(1);
      detailTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
      
      // The sequence number is appended only when present, so card "1234" with sequence "01" shows
      // as "1234-01", and with no sequence as "1234".
      String key = cardNumber;
      if (!cardSequenceNumber.isEmpty()) {
        key = key.concat("-" + cardSequenceNumber);
      }
      detailTable.addCell(new Phrase(key, dataFont));
      detailTable.addCell(new Phrase(transmissionTime, dataFont));
      detailTable.addCell(new Phrase(action.getDescription(), dataFont));
      // Leading spaces indent Reason and Response within their fixed-width Courier columns.
      detailTable.addCell(new Phrase("  " + reason, dataFont));
      detailTable.addCell(new Phrase("   " + response, dataFont));
      detailTable.addCell(new Phrase(postingExceptionDescription, dataFont));

      PdfPCell cell = new PdfPCell(detailTable);
      cell.setBorder(Rectangle.NO_BORDER);
      table.addCell(cell);
      
      report.putDetail(document, table);

      return;
    }
    
    
    /**
     * Put the PDF item table header to document
     * 
     * @param document - Document to write to
     * @param itemTable - Item table to write detail to
     * @throws DocumentException 
     */
    
    public void putHeader(Document document, PdfPTable itemTable) throws DocumentException {
      // This is a copy, so the white color applies only to this header.
      Font headerFont = new Font(report.COURB8);

      int fixedColumns = FIXEDCOLUMNS;
      // Same relative widths as the detail rows in put.
      PdfPTable reportTable = new PdfPTable(new float[] {23/(float)fixedColumns, 25/(float)fixedColumns, 9/(float)fixedColumns, 8/(float)fixedColumns, 10/(float)fixedColumns, 57/(float)fixedColumns});
      reportTable.setWidthPercentage(100);
      reportTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
      reportTable.getDefaultCell().setBackgroundColor(report.SLATE);
      headerFont.setColor(Color.WHITE);
      reportTable.getDefaultCell().setColspan(1);
      reportTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);

      reportTable.addCell(new Phrase("Card Number", headerFont));
      reportTable.addCell(new Phrase("Transmission Time", headerFont));
      reportTable.addCell(new Phrase("Action", headerFont));
      reportTable.addCell(new Phrase("Reason", headerFont));
      reportTable.addCell(new Phrase("Response", headerFont));
      reportTable.addCell(new Phrase("Posting Exception Description", headerFont));

      PdfPCell cell = new PdfPCell(reportTable);
      cell.setBorder(Rectangle.NO_BORDER);
      // The column titles become a row of itemTable itself, so they are written before any detail
      // row.
      itemTable.addCell(cell);
      itemTable.setHeaderRows(2);

      return;
    }
  }
  
  
  /**
   * Common method for skipping past XML elements which are not expected
   *
   *@param xml - The XMLSerialize object used for XML I/O
   */
  
  public void testSkipElement(XMLSerialize xml) throws XMLStreamException {
    if (DEBUGMODE) {
      // Unexpected element names are reported on stderr only, and processing continues.
      System.err.println("Unexpected element: " + xml.getNameLocalPart());
    }
    
    // The whole element, including its children, is skipped so that the caller's loop resumes at
    // the next sibling.
    xml.skipElement();
    return;
  }

  
  /**
   * Method to put a detail line to the PDF report table, building table, header, and details
   * 
   * @param document Output - The document to write to
   * @param table Output - The table to write detail to
   * @throws DocumentException
   */
  
  public void putDetail(Document document, PdfPTable table) throws DocumentException {
    PdfPCell cell = new PdfPCell(table);
    cell.setBorder(Rectangle.NO_BORDER);
    // The count is raised before the parity test, so the first detail (count 1) is unshaded and
    // the 2nd, 4th and later details are green.
    ++detailCount;
    if (detailCount%2 == 0) {
      cell.setBackgroundColor(LIGHTGREEN);
    }
    itemTable.addCell(cell);
    
    // Every 20 details (20, 40, ...) the rows gathered so far are written out, which keeps the
    // table from holding every item until the end. DEBUGMODE is a final true, so this always
    // happens.
    if (DEBUGMODE && (detailCount%20 == 0)) {
      document.add(itemTable);
    }
    
    return;
  }

    
  /**
   * Class to implement alternating background on PDF table rows
   */
  
  public class AlternatingBackground implements com.lowagie.text.pdf.PdfPTableEvent {
    
    /**
     * Method to implement PdfPTableEvent interface to change background color for alternate rows.
     * 
     * This is effective after PdfPTable so it must be the last thing before document.add(table).
     * 
     * @param table PdfPTable object in progress
     * @param cellX float[][] of column extents
     * @param cellY float[] of row extents
     * @param headerRows int Header row count in PdfPTable
     * @param rowStart int First row index being drawn
     * @param canvasArray PdfContentByte[] for canvases
     */
    
    public void tableLayout(PdfPTable table, float[][] cellX, float[] cellY, int headerRows, int rowStart, PdfContentByte[] canvasArray) {
      int totalRows = cellX.length - table.getFooterRows();
      // Indexes count the rows drawn in this call, header rows first, and every second row from
      // here on is shaded. For example, with 2 header rows and no footer rows, rows 3, 5, 7 and so
      // on are shaded, so the second, fourth and later data rows get the green background.
      for (int irow = table.getHeaderRows()-table.getFooterRows()+1; irow < totalRows; irow += 2) {
        // cellX[irow] holds one more x position than there are columns, so the last entry is the
        // row's right edge.
        int columnCount = cellX[irow].length - 1;
        float xLeft   = cellX[irow][0];
        float yBottom = cellY[irow];
        float xRight  = cellX[irow][columnCount];
        float yTop    = cellY[irow+1];
        
        Rectangle r = new Rectangle(xLeft, yBottom, xRight, yTop);
        r.setBackgroundColor(LIGHTGREEN);
        r.setBorder(Rectangle.NO_BORDER);
        // The rectangle is drawn on the base canvas, beneath the cell content, so the text stays
        // visible over the fill.
        PdfContentByte bottom = canvasArray[PdfPTable.BASECANVAS];
        bottom.rectangle(r);
      }
      return;
    }
  }
  
  
  /**
   * Report processor
   * 
   * @throws DocumentException Issues with the PDF document
   * @throws XMLStreamException Issues with the XML file
   * @throws IOException Issues reading the XML File
   * @throws FileNotFoundException Unable to open the specified XML file
   */
  
  public void processNetworkCardFileActivity() throws DocumentException, XMLStreamException, FileNotFoundException, IOException {
    document = new Document(pagesize);
    pdfWriter = PdfWriter.getInstance(document, outputStream);
    HeaderFooter headerFooter = new HeaderFooter(this);
    // onEndPage reads this "art" box to place the header and footer, so it must be set before any
    // page ends. 36 points is half an inch, giving an area of 36..756 by 36..576 on the 792 x 612
    // page.
    pdfWriter.setBoxSize("art", new Rectangle(36, 36, 756, 576));
    // The handler is registered before document.open() so that onStartPage also counts the first
    // page.
    pdfWriter.setPageEvent(headerFooter);
    
    document.addTitle("Network Card File Activity Report");
    document.addAuthor("Jane Doe, Example Corp.");
    document.addSubject("Network Card File Activity Report");
    document.addKeywords("ATM, EFT, Network, Shared, Branching, Balancing, Settlement, Report");
    document.addCreator("NetworkCardFileActivityReport.java, using iText");
    
    document.open();

    itemTable  = new PdfPTable(1);
    // With the table left incomplete, putDetail can add it to the document repeatedly, and each
    // add renders only the rows gathered so far.
    itemTable.setComplete(false);       // Fill columns before rendering remaining header and footer
    itemTable.setWidthPercentage(100);
    
    PdfPCell cell = new PdfPCell(new Phrase(" "));
    cell.setBorder(Rectangle.NO_BORDER);
    // A blank, borderless cell is the first header row; Item.putHeader adds the column titles as
    // the second, and both repeat at the top of each page of item rows.
    itemTable.addCell(cell);
    itemTable.setHeaderRows(1);
    
    xml.getRootElement();
    
    // Expect root element to be network card file activity report...
    if (xml.nameEquals("networkCardFileActivityReport")) {
      // Prologue is created before the loop, so prologue.put still works with default values when
      // no prologue element appears.
      prologue = new Prologue(this);
      headerFooter.setInstitutionId(prologue.institutionId);
      headerFooter.setInstitutionName(prologue.institutionName);
      headerFooter.setTargetDate(prologue.targetDate);
      headerFooter.setProductionDate(prologue.productionDate);
      headerFooter.setProductionTime(prologue.productionTime);
      headerFooter.setReportTitle(prologue.reportTitle);
      while (xml.nextSubElement()) {
        if (xml.nameEquals("prologue")) {
          prologue.get(xml);
          headerFooter.setInstitutionId(prologue.institutionId);
          headerFooter.setInstitutionName(prologue.institutionName);
          headerFooter.setTargetDate(prologue.targetDate);
          headerFooter.setProductionDate(prologue.productionDate);
          headerFooter.setProductionTime(prologue.productionTime);
          headerFooter.setReportTitle(prologue.reportTitle);
        }
        else if (xml.nameEquals("item")) {
          Item item = new Item(this);
          item.get(xml);
          item.put(document, itemTable);
        }
        else {
          testSkipElement(xml);
        }
      }
    }
    else {
      // Any root element other than networkCardFileActivityReport stops processing before any
      // items are read.
      throw new XMLStreamException("Invalid root element name - " + xml.getNameLocalPart());
    }

    // Marking the table complete lets the final add render the remaining rows and close the table.
    itemTable.setComplete(true);    // Ready to render table
    document.add(itemTable);
    document.newPage();

    PdfPTableEvent event1 = new AlternatingBackground();

    document.newPage();
    // The prologue summary is placed after all item rows, starting on a new page.
    prologue.put(document);

    document.close();
  }
}
