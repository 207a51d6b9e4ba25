/*
 * Turns an accounts-payable XML document into a landscape PDF report with iText, then prints the
 * page count as XML on standard output. processAccountsPayable reads the root element's children
 * in one pass and hands each section to an inner class. Each of those classes has a get method
 * that pulls fields from the shared XMLSerialize reader and a put method that lays them out as
 * PdfPTable rows. Invoices are written while the input is still being read: putDetail adds them to
 * the incomplete accountsPayableTable, which is flushed every 20 invoices. Due-date subtotals,
 * grand totals and the prologue are kept in fields and written after the input ends, each on a new
 * page. HeaderFooter page events count pages in pageNumber and draw each page heading from the
 * prologue values.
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
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * The document, writer, tables and counters all live in instance fields that start at zero or null
 * only at construction, so one instance covers one report run.
 */
public class AccountsPayable {

    /**
     * Read only in testSkipElement; while it is false, unknown elements are skipped without any
     * output.
     */
    private final boolean DEBUGMODE = false;    //  set to 'true' for console warnings about skipped elements
    //
    //  PDF general values used in various methods
    //
    private final String ACCOUNTSPAYABLENAMESPACE = "http://www.vendor.example/ns/accountsPayable/v1.0";
    /**
     * Shared 8- and 12-point fonts. Methods that need a different colour first copy one with new
     * Font(...) and change the copy, so the shared instances keep their original colour for every
     * other table.
     */
    private final Font COURN8 = FontFactory.getFont(FontFactory.COURIER, 8.0F, Font.NORMAL);
    private final Font COURB8 = FontFactory.getFont(FontFactory.COURIER, 8.0F, Font.BOLD);
    private final Font HELVN8 = FontFactory.getFont(FontFactory.HELVETICA, 8.0F, Font.NORMAL);
    private final Font HELVB8 = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 8.0F, Font.BOLD);
    private final Font HELVB12 = FontFactory.getFont(FontFactory.HELVETICA, 12.0F, Font.BOLD);
    private final Font DINGN8 = FontFactory.getFont(FontFactory.ZAPFDINGBATS, 8.0F, Font.NORMAL);
    private final Font DINGB8 = FontFactory.getFont(FontFactory.ZAPFDINGBATS, 8.0F, Font.BOLD);
    private final String ARROW = String.valueOf('\334');
    /**
     * SLATE fills section title rows; LIGHTBLUE fills the stripes drawn by AlternatingBackground
     * and every second invoice cell in putDetail.
     */
    private final Color SLATE = new Color(105,127,148);
    private final Color LIGHTBLUE = new Color(218,235,239);
    /**
     * Common unit for relative column widths: each table gives its columns as n/132, so the
     * sections line up. For example, 30/132 ≈ 0.227 of the page width is the label column in the
     * prologue, invoice and grand total tables, and the eight invoice amount columns
     * (30+9+16+6+16+18+16+21) sum to exactly 132.
     */
    private final int FIXEDCOLUMNS = 132;
    //
    //  (partial) Data Structures used in various methods
    //
    Prologue prologue = null;
    /**
     * Filled while the input is read but written only after the invoices, so they are kept in
     * fields that outlive the read loop in processAccountsPayable.
     */
    DueDateTotals dueDateTotals = null;
    GrandTotal grandTotal = null;
    //
    //  Misc instance variables
    //
    private int detailCount = 0;
    /**
     * Incremented by HeaderFooter.onStartPage and read by onEndPage, so while a page is being
     * built it holds that page's 1-based number.
     */
    private int pageNumber = 0;
    /**
     * One converter shared by all inner classes to turn raw date and money strings into display
     * text.
     */
    private DataFormat dataFormat = new DataFormat();
    //
    //  XML input instance variables
    //
    private XMLSerialize xml = null;
    //
    //  iText Document and PDF style instance variables
    //
    private Document document = null;
    /**
     * The writer that receives the page events; it is created over os in processAccountsPayable.
     */
    private PdfWriter pdfWriter = null;
    private InputStream is = null;
    private OutputStream os = null;
    /**
     * 792 by 612 points is an 11 by 8.5 inch page at 72 points per inch, so pages are landscape
     * letter size.
     */
    private int pageWidth = 792;
    private int pageHeight = 612;
    private Rectangle pagesize = new Rectangle(pageWidth,pageHeight);
    /**
     * The one-column table that holds every invoice as one nested cell. It stays incomplete while
     * invoices arrive so it can be added to the document in chunks.
     */
    private PdfPTable accountsPayableTable = null;
    /**
     * Default report option, replaced by Prologue.get when the input carries a reportOption
     * element.
     */
    private Option reportOption = new Option("OI","Open Invoices");

    /**
     * Expects the input XML path and the output PDF path as its two arguments.
     */
    public static void main(String[] args) throws DocumentException, IOException, FileNotFoundException, XMLStreamException {

        String inputFile = null;
        String outputFile = null;
        // The file paths are taken only when exactly two arguments are given.
        if ( args.length == 2 ) {
            inputFile = args[0];
            outputFile = args[1];
        }
        BufferedInputStream is = new BufferedInputStream(new FileInputStream(inputFile));
        BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(outputFile));
        // The constructor only attaches the XML reader; no input is read until
        // processAccountsPayable runs.
        AccountsPayable ap = new AccountsPayable(is,os);
        // The page count is final only after this returns, because document.close inside it fires
        // the last page events.
        ap.processAccountsPayable();
        //
        //  Write the pageCount to System.out in XML format
        //
        XMLStreamWriter outputWriter = 
            XMLOutputFactory.newInstance().createXMLStreamWriter(new BufferedOutputStream(System.out));
        // Writes <root><pageCount>N</pageCount></root> with no XML declaration, since
        // writeStartDocument is never called.
        outputWriter.writeStartElement("root");
        outputWriter.writeStartElement("pageCount");
        outputWriter.writeCharacters(new Integer(ap.getPageCount()).toString());
        outputWriter.writeEndElement();
        outputWriter.writeEndElement();
        // Flushing pushes the buffered text out to System.out; closing an XMLStreamWriter does not
        // close the underlying stream.
        outputWriter.flush();
        outputWriter.close();
    }

    /**
     * Keeps both streams; the input stream becomes the source for the shared XMLSerialize reader
     * that every get method reads from.
     */
    AccountsPayable(InputStream is, OutputStream os) throws XMLStreamException {

        this.is = is;
        this.os = os;
        xml = new XMLSerialize();
        xml.setXMLReader(this.is);
    }
    
    /**
     * pageNumber counts onStartPage events, and the reported value is one less; for example, if
     * onStartPage fired five times, 4 is returned.
     */
    public int getPageCount() {return pageNumber - 1; }

    //
    //  INNER CLASS used to encapsulate static page header fields printed on each pdf page produced
    //
    class HeaderFooter extends PdfPageEventHelper {
        /**
         * Back-reference used to reach pageNumber and the shared fonts of the outer report.
         */
        AccountsPayable ap;
        /**
         * The heading phrases are rebuilt in every onEndPage call, so values set through the
         * setters after the prologue is read appear on the pages that end afterwards.
         */
        Phrase pageHeaderLeft = null;
        Phrase pageHeaderRight = null;
        Phrase pageHeaderSubtitle = null;
        /**
         * Copies of prologue values pushed in by processAccountsPayable; of these, onEndPage draws
         * only reportTitle, institutionName and productionTime.
         */
        String institutionId;
        String reportTitle;
        String institutionName;
        String productionDate;
        String productionTime;

        public HeaderFooter( AccountsPayable ap) { this.ap = ap; }

        public void setInstitutionId( String institutionId ) {
            this.institutionId = institutionId;
        }

        public void setReportTitle( String reportTitle ) {
            this.reportTitle = reportTitle;
        }
        
        public void setInstitutionName( String institutionName ) {
            this.institutionName = institutionName;
        }
        
        public void setProductionDate( String productionDate ) {
            this.productionDate = productionDate;
        }
        public void setProductionTime( String productionTime ) {
            this.productionTime = productionTime;
        }

        public void onOpenDocument( PdfWriter writer, Document document ) { 
        }

        /**
         * Runs once as each page begins, so onEndPage of the same page sees that page's number.
         */
        public void onStartPage( PdfWriter writer, Document document) { ap.pageNumber++; }

        /**
         * Draws on the direct content on top of the page body, using the art box that
         * processAccountsPayable sets before document.open. With that box at (36,36,756,576), the
         * title line and production time share the baseline y=576 at the left and right edges, and
         * "page N" is right-aligned at y=18, inside the bottom margin.
         */
        public void onEndPage( PdfWriter writer, Document document ) {
            // With no prologue values read yet, this prints "(No Report Title Specified) - (No CU
            // Name Specified)".
            pageHeaderLeft = new Phrase(reportTitle + " - " + institutionName, ap.HELVB12);
            pageHeaderRight = new Phrase(productionTime , ap.HELVB12);
            Rectangle pageSize = writer.getBoxSize("art");
            ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_LEFT, pageHeaderLeft, 
                    pageSize.getLeft(), pageSize.getTop(), 0);
            ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_RIGHT, pageHeaderRight, 
                    pageSize.getRight(), pageSize.getTop(), 0);
            // No font is given here, so the page number uses the Phrase default font rather than
            // HELVB12.
            ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_RIGHT, 
                    new Phrase(String.format("page %d", ap.pageNumber)), pageSize.getRight(), pageSize.getBottom() - 18, 0);
        }
    }
    //
    //  Inner class used to provide alternating table background colors
    //
    public class AlternatingBackground implements PdfPTableEvent {
        /**
         * Shades every second body row of the table being drawn. It is called once for each page
         * segment of the table, so row indexes restart at each page break, counting the repeated
         * header rows.
         */
        public void tableLayout (PdfPTable table, float[][] widths, float[] heights, 
                int headerRows, int rowStart, PdfContentByte[] canvases) {
            // widths holds one entry per laid-out row; footer rows are excluded from shading.
            int row = widths.length - table.getFooterRows();
            // With 2 header rows and no footer, k starts at 3 and shades rows 3, 5, 7 and so on,
            // so the first body row (row 2) stays white and every second body row after it is
            // filled.
            for (int k = table.getHeaderRows() - table.getFooterRows() + 1; k < row; k = k + 2) {
                int numCols = widths[k].length - 1;
                // widths[k][0] and widths[k][numCols] are the left and right x edges of row k,
                // because widths[k] holds numCols+1 column boundaries; heights[k] and heights[k+1]
                // are its top and bottom y.
                Rectangle rect = 
                    new Rectangle(widths[k][0], heights[k], widths[k][numCols], heights[k + 1]);
                rect.setBackgroundColor(LIGHTBLUE);
                rect.setBorder(Rectangle.NO_BORDER);
                // canvases[0] is the base canvas, drawn before the others, so cell text and any
                // cell background colour paint over the stripe.
                canvases[0].rectangle(rect);
            }
        }
    }
    //
    //  INNER CLASS used to parse the "prologue" portion of the input document
    //
    public class Prologue {
        
        /**
         * Each default stays in effect when its element is missing, and the title and name
         * defaults also feed the page heading until the prologue element is read.
         */
        AccountsPayable ap;
        String institutionId = "0";
        String institutionName = "(No CU Name Specified)";
        String databaseName = "";
        String productionDate = "";
        String productionTime = "";
        String reportTitle = "(No Report Title Specified)";
        Option reportOption = new Option("OI","Open Invoices");
        Option applyCreditVouchers = new Option("Y","Yes");
        Option takeDiscounts = new Option("N","No");

        public Prologue( AccountsPayable ap ) { this.ap = ap; }

        /**
         * Reads the prologue's child elements in any order until nextSubElement returns false. A
         * repeated element overwrites the earlier value, and unknown names are passed to
         * testSkipElement.
         */
        public void get( XMLSerialize xml ) throws XMLStreamException {

            while (xml.nextSubElement()) {
                if (xml.nameEquals("institutionId")) institutionId = xml.getString();
                else
                if (xml.nameEquals("institutionName")) institutionName = xml.getString();
                else
                if (xml.nameEquals("databaseName")) databaseName = xml.getString();
                else
                if (xml.nameEquals("productionDate")) productionDate = xml.getString();
                else
                if (xml.nameEquals("productionTime")) productionTime = xml.getString();
                else
                if (xml.nameEquals("reportTitle")) reportTitle = xml.getString();
                else
                if (xml.nameEquals("reportOption")) { 
                    // The option is also copied to the outer report's field, so the report level
                    // sees the value read from the input.
                    reportOption = xml.getOption();
                    ap.reportOption = reportOption;
                } else
                if (xml.nameEquals("applyCreditVouchers")) applyCreditVouchers = xml.getOption();
                else
                if (xml.nameEquals("takeDiscounts")) takeDiscounts = xml.getOption();
                else
                    ap.testSkipElement(xml);
            }
        }
        /**
         * Writes the "Batch Answers" section: a two-row heading followed by nine label/value rows.
         */
        public void put( Document document ) throws DocumentException {
            // HEADERSTYLE is a copy, so turning it white leaves the shared HELVB8 unchanged.
            Font HEADERSTYLE = new Font(ap.HELVB8);
            HEADERSTYLE.setColor(Color.WHITE);
            int totalWidth = FIXEDCOLUMNS;
            // Label column 30/132 and value column 102/132, the same split as the invoice block,
            // so the labels line up across sections.
            float[] cellWidths = { (float) 30 / totalWidth, (float) 102 / totalWidth };
            PdfPTable table = new PdfPTable( cellWidths );
            table.setWidthPercentage( 100F );
            table.getDefaultCell().setBorder( Rectangle.NO_BORDER );
            // Both heading rows span the two columns.
            table.getDefaultCell().setColspan( 2 );
            table.getDefaultCell().setRowspan( 1 );
            table.getDefaultCell().setHorizontalAlignment( Element.ALIGN_LEFT );
            // This blank spacer row is added before the background turns SLATE, so only the title
            // row is filled.
            table.addCell( new Phrase(" ", HEADERSTYLE));
            table.getDefaultCell().setBackgroundColor( SLATE );
            table.addCell( new Phrase("Batch Answers", HEADERSTYLE));
            // Both heading rows repeat if the table breaks across pages, and AlternatingBackground
            // starts counting body rows after them.
            table.setHeaderRows( 2 );
            Font NORMALSTYLE = new Font(ap.HELVN8);
            // The fill is cleared before the body rows, so their only colour comes from the
            // stripes.
            table.getDefaultCell().setBackgroundColor( null );
            table.getDefaultCell().setColspan( 1 );
            table.addCell( new Phrase("Institution ID", NORMALSTYLE));
            table.addCell( new Phrase( institutionId, NORMALSTYLE ) );
            table.addCell( new Phrase("Institution Name", NORMALSTYLE));
            table.addCell( new Phrase( institutionName, NORMALSTYLE ) );
            table.addCell( new Phrase("Database Name", NORMALSTYLE));
            table.addCell( new Phrase( databaseName, NORMALSTYLE ) );
            table.addCell( new Phrase("Production Date", NORMALSTYLE));
            // The production date goes through the display converter, while the production time
            // below is printed as received.
            table.addCell( new Phrase( ap.dataFormat.convertDateToDisplay( productionDate ), NORMALSTYLE ) );
            table.addCell( new Phrase("Production Time", NORMALSTYLE));
            table.addCell( new Phrase( productionTime, NORMALSTYLE ) );
            table.addCell( new Phrase("Report Title", NORMALSTYLE));
            table.addCell( new Phrase( reportTitle, NORMALSTYLE ) );
            table.addCell( new Phrase("Report Option", NORMALSTYLE));
            table.addCell( new Phrase( reportOption.getDescription(), NORMALSTYLE ) );
            table.addCell( new Phrase("Apply Credit Vouchers", NORMALSTYLE));
            table.addCell( new Phrase( applyCreditVouchers.getDescription(), NORMALSTYLE ) );
            table.addCell( new Phrase("Take Discounts", NORMALSTYLE));
            table.addCell( new Phrase( takeDiscounts.getDescription(), NORMALSTYLE ) );
            // With two header rows, the stripes fall on Institution Name, Production Date, Report
            // Title and Apply Credit Vouchers.
            table.setTableEvent(new AlternatingBackground());
            document.add( table );
        }
    }
    //
    //  INNER CLASS used to parse the Invoices portion of the input document and hand individual
    //  parsing and printing off to the Invoice class
    //
    public class Invoices {
        AccountsPayable ap;
        /**
         * Holds the invoices in input order; put writes them in the same order.
         */
        ArrayList<Invoice> invoiceArrayList = new ArrayList<Invoice>();

        public Invoices( AccountsPayable ap ) { this.ap = ap; }
        
        /**
         * Builds one Invoice for each invoice child; other child elements are skipped.
         */
        public void get( XMLSerialize xml ) throws XMLStreamException {

            while (xml.nextSubElement()) {
                if (xml.nameEquals("invoice")) {
                    Invoice invoice = new Invoice(ap);
                    invoice.get(xml);
                    invoiceArrayList.add(invoice);
                } else
                    ap.testSkipElement(xml);
            }
        }
        /**
         * Adds the Invoices title row, then one nested cell per invoice. Each cell goes through
         * putDetail, so rows may be written to the document during the loop.
         */
        public void put(Document document, PdfPTable wrapper) throws DocumentException {
            // This Invoice serves only to call putHeader; the loop below reuses the variable for
            // the stored invoices.
            Invoice invoice = new Invoice(ap);
            // The title row goes into ap.accountsPayableTable, the same table
            // processAccountsPayable passes in as wrapper.
            invoice.putHeader(ap.document,ap.accountsPayableTable);
            // This must follow putHeader, which sets the count to 1. With 2, both the blank spacer
            // row and the Invoices title row repeat at the top of every page the invoice table
            // spans.
            ap.accountsPayableTable.setHeaderRows(2); 
            Iterator it = invoiceArrayList.iterator();
            while (it.hasNext()) {
                invoice = (Invoice)it.next();
                invoice.put(document,wrapper);
            }
        }
    }
    //
    //  INNER CLASS used to parse the Invoices portion of the input document, and print it
    //
    public class Invoice {

        /**
         * Each amount is kept twice: the raw string, which is used for display, and a Money value
         * parsed from it. Absent amounts keep "0.00" and a zero Money.
         */
        AccountsPayable ap;
        String vendorSerial = "";
        String vendorNumber = "";
        String vendorName = "";
        String invoiceSerial = "";
        String invoiceNumber = "";
        String invoiceDescription = "";
        String invoiceDate = "";
        String invoiceAmountStr = "0.00";
        Money invoiceAmountMoney = new Money(0L);
        String invoiceBalanceStr = "0.00";
        Money invoiceBalanceMoney = new Money(0L);
        String invoiceDiscountAppliedStr = "0.00";
        Money invoiceDiscountAppliedMoney = new Money(0L);
        String accountsPayableGLAccountSerial = "";
        String accountsPayableGLAccountNumber = "";
        String accountsPayableGLAccountDescription = "";
        String dueDate = "";
        String dueAmountStr = "0.00";
        Money dueAmountMoney = new Money(0L);

        public Invoice( AccountsPayable ap ) { this.ap = ap; }

        /**
         * Reads one invoice element's children; an element that appears twice keeps its last
         * value, and unknown names are skipped.
         */
        public void get( XMLSerialize xml ) throws XMLStreamException {
            while (xml.nextSubElement()) {
                if (xml.nameEquals("vendorSerial")) vendorSerial = xml.getString();
                else
                if (xml.nameEquals("vendorNumber")) vendorNumber = xml.getString();
                else
                if (xml.nameEquals("vendorName")) vendorName = xml.getString();
                else
                if (xml.nameEquals("invoiceSerial")) invoiceSerial = xml.getString();
                else
                if (xml.nameEquals("invoiceNumber")) invoiceNumber = xml.getString();
                else
                if (xml.nameEquals("invoiceDescription")) invoiceDescription = xml.getString();
                else
                if (xml.nameEquals("invoiceDate")) invoiceDate = xml.getString();
                else
                if (xml.nameEquals("invoiceAmount")) {
                    // The raw string is stored first, then parsed into the Money field, so both
                    // always describe the same input text.
                    invoiceAmountStr = xml.getString();
                    invoiceAmountMoney.fromString(invoiceAmountStr);
                } else
                if (xml.nameEquals("invoiceBalance")) {
                    invoiceBalanceStr = xml.getString();
                    invoiceBalanceMoney.fromString(invoiceBalanceStr);
                } else
                if (xml.nameEquals("invoiceDiscountApplied")) {
                    invoiceDiscountAppliedStr = xml.getString();
                    invoiceDiscountAppliedMoney.fromString(invoiceDiscountAppliedStr);
                } else
                if (xml.nameEquals("accountsPayableGLAccountSerial")) accountsPayableGLAccountSerial = xml.getString();
                else
                if (xml.nameEquals("accountsPayableGLAccountNumber")) accountsPayableGLAccountNumber = xml.getString();
                else
                if (xml.nameEquals("accountsPayableGLAccountDescription")) accountsPayableGLAccountDescription = xml.getString();
                else
                if (xml.nameEquals("dueDate")) dueDate = xml.getString();
                else
                if (xml.nameEquals("dueAmount")) {
                    dueAmountStr = xml.getString();
                    dueAmountMoney.fromString(dueAmountStr);
                } else
                    ap.testSkipElement(xml);
            }
        }

        /**
         * Builds one invoice as a single-column table holding two nested tables, then passes it to
         * putDetail. The first nested table holds the vendor, invoice and GL account lines; the
         * second holds two amount rows. The wrapper argument is not used here, because putDetail
         * writes to accountsPayableTable.
         */
        public void put(Document document,PdfPTable wrapper) throws DocumentException {

            // A single container cell keeps the vendor block and the amount block together, so
            // putDetail stripes them as one unit.
            PdfPTable invoicesTable = new PdfPTable(1);
            invoicesTable.setWidthPercentage(100F);
            Font txt8 = new Font(ap.COURN8);
            Font bold8 = new Font(ap.COURB8);
            int totalWidth = FIXEDCOLUMNS;
            float[] cellWidths = { (float) 30 / totalWidth, (float) 102 / totalWidth };
            String vn = vendorNumber;
            // The dates and amounts are converted for display once, before layout.
            String vd = ap.dataFormat.convertDateToDisplay(invoiceDate);
            String va = ap.dataFormat.convertMoneyToDisplay(invoiceAmountStr);
            String vb = ap.dataFormat.convertMoneyToDisplay(invoiceBalanceStr);
            String vbd = ap.dataFormat.convertDateToDisplay(dueDate);    //  Due date
            String va2 = ap.dataFormat.convertMoneyToDisplay(dueAmountStr);   //  Due amount
            String dd = ap.dataFormat.convertMoneyToDisplay(invoiceDiscountAppliedStr);
            PdfPTable table = new PdfPTable( cellWidths );
            table.setWidthPercentage( 100F );
            table.getDefaultCell().setBorder( Rectangle.NO_BORDER );
            table.getDefaultCell().setColspan( 1 );
            table.getDefaultCell().setHorizontalAlignment( Element.ALIGN_LEFT );
            // Three rows of a number label paired with its descriptive text.
            table.addCell( new Phrase("Vendor:  " + vn, txt8));
            table.addCell( new Phrase(vendorName, txt8 ) );
            table.addCell( new Phrase("Invoice: " + invoiceNumber, txt8));
            table.addCell( new Phrase(invoiceDescription, txt8 ) );
            table.addCell( new Phrase("GLAccount: " + accountsPayableGLAccountNumber, txt8));
            table.addCell( new Phrase(accountsPayableGLAccountDescription, txt8 ) );
            // The nested table goes into a borderless cell so that no lines appear between the two
            // blocks.
            PdfPCell tableCell = new PdfPCell( table );
            tableCell.setBorder(Rectangle.NO_BORDER);
            invoicesTable.addCell( tableCell);
            //
            //  New table for amount detail - easier to manage columns this way
            //
            float[] c2CellWidths = { (float) 30 / totalWidth, (float) 9 / totalWidth, (float) 16 / totalWidth,
                                     (float) 6 / totalWidth, (float) 16 / totalWidth, (float) 18 / totalWidth,
                                     (float) 16 / totalWidth, (float) 21 / totalWidth };
            // Eight columns whose widths sum to 132. Row one is date, Amt, amount, Bal, balance,
            // DiscountApplied, discount and a blank cell; row two is due date, DueAmt, due amount
            // and a five-column blank.
            PdfPTable amountDetailTable = new PdfPTable( c2CellWidths );
            amountDetailTable.setWidthPercentage( 100F );
            amountDetailTable.getDefaultCell().setBorder( Rectangle.NO_BORDER );
            amountDetailTable.getDefaultCell().setColspan( 1 );
            amountDetailTable.getDefaultCell().setHorizontalAlignment( Element.ALIGN_LEFT );
            // The leading spaces indent these labels under the label column of the block above.
            amountDetailTable.addCell( new Phrase("         Date:  " + vd, txt8));
            amountDetailTable.addCell( new Phrase("Amt:", txt8 ) );
            // The default cell's alignment applies only to cells added afterwards, so it is
            // switched to right before each amount and back to left before each label.
            amountDetailTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            amountDetailTable.addCell( new Phrase(va, txt8 ) );
            amountDetailTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            amountDetailTable.addCell( new Phrase(" Bal:", txt8));
            amountDetailTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            amountDetailTable.addCell( new Phrase(vb, txt8 ) );
            amountDetailTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            amountDetailTable.addCell( new Phrase(" DiscountApplied:", txt8));
            amountDetailTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            amountDetailTable.addCell( new Phrase(dd, txt8 ) );
            // This eighth cell completes the first row.
            amountDetailTable.addCell( new Phrase("", txt8));
            amountDetailTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            amountDetailTable.addCell( new Phrase("         DueDt: " + vbd, txt8));
            amountDetailTable.addCell( new Phrase("DueAmt:", txt8 ) );
            amountDetailTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            amountDetailTable.addCell( new Phrase(va2, txt8 ) );
            // The three cells of row two plus this five-column cell make 8, which completes the
            // row; iText does not draw a row left incomplete.
            amountDetailTable.getDefaultCell().setColspan(5);
            amountDetailTable.addCell( new Phrase("", txt8));
            tableCell = new PdfPCell( amountDetailTable );
            tableCell.setBorder(Rectangle.NO_BORDER);
            invoicesTable.addCell( tableCell );
            // Hands the finished invoice to the report table, which may trigger a flush to the
            // document.
            ap.putDetail( document, invoicesTable );
        }
        /**
         * Adds one full-width "Invoices" bar in white bold Courier on SLATE as a nested cell of
         * wrapper.
         */
        public void putHeader( Document document, PdfPTable wrapper) throws DocumentException {
            int totalWidth = FIXEDCOLUMNS;
            // 132/132 gives a single column covering the full width.
            float[] cellWidths = { (float) totalWidth / totalWidth };
            PdfPTable table = new PdfPTable( cellWidths );
            table.setWidthPercentage( 100F);
            Font bold8 = new Font(ap.COURB8);
            table.getDefaultCell().setBorder( Rectangle.NO_BORDER );
            table.getDefaultCell().setBackgroundColor( SLATE );
            // The colour is set on the copy before the phrase uses it.
            bold8.setColor(Color.WHITE);
            table.getDefaultCell().setColspan( 1 );
            table.getDefaultCell().setHorizontalAlignment( Element.ALIGN_LEFT );
            table.addCell( new Phrase("Invoices", bold8));
            PdfPCell tableCell = new PdfPCell( table );
            tableCell.setBorder(Rectangle.NO_BORDER);
            wrapper.addCell(tableCell);
            // Processing the invoices overrides this value with 2 right after this call.
            wrapper.setHeaderRows(1);
        }
    }
    //
    //  INNER CLASS used to parse the DueDateTotals portion of the input document and invoke the
    //  DueDateTotal class to format and print the values
    //
    public class DueDateTotals {
        
        AccountsPayable ap;
        /**
         * Holds the subtotals in input order until put runs after the read loop.
         */
        ArrayList<DueDateTotal> dueDateTotalArrayList = new ArrayList<DueDateTotal>();

        public DueDateTotals( AccountsPayable ap ) { this.ap = ap; }

        /**
         * Builds one DueDateTotal for each dueDateTotal child; other children are skipped.
         */
        public void get( XMLSerialize xml ) throws XMLStreamException {
            while (xml.nextSubElement()) {
                if (xml.nameEquals("dueDateTotal")) {
                    DueDateTotal dueDateTotal = new DueDateTotal(ap);
                    dueDateTotal.get(xml);
                    dueDateTotalArrayList.add(dueDateTotal);
                } else
                    ap.testSkipElement(xml);
            }
        }
        /**
         * Builds the whole subtotal section as one complete table and adds it in a single call,
         * unlike the chunked invoice table.
         */
        public void put( Document document ) throws DocumentException {

            PdfPTable table = new PdfPTable(1);
            table.setWidthPercentage( 100F );
            table.getDefaultCell().setBorder( Rectangle.NO_BORDER );
            // This DueDateTotal serves only to call putHeader.
            DueDateTotal dueDateTotal = new DueDateTotal(ap);
            dueDateTotal.putHeader(document,table);
            // The nested heading (blank spacer, title and column labels) counts as one outer row
            // and repeats on each page as a unit.
            table.setHeaderRows(1);
            Iterator it = dueDateTotalArrayList.iterator();
            while (it.hasNext()) {
                dueDateTotal = (DueDateTotal)it.next();
                dueDateTotal.put( document, table );
            }
            // With one header row, the shading starts at outer row 2, so the second, fourth and
            // later subtotal rows are striped.
            table.setTableEvent(new AlternatingBackground());
            document.add( table );
        }
    }
    //
    //  INNER CLASS used to parse the DueDateTotals portion of the input document, and print it
    //
    public class DueDateTotal {

        /**
         * The counts stay as text and are printed exactly as received.
         */
        AccountsPayable ap;
        String dueDate = "";
        String vendorCount = "0";
        String invoiceCount = "0";
        String creditVoucherCount = "0";
        String dueAmountStr="0.00";
        Money dueAmountMoney = new Money(0L);

        public DueDateTotal( AccountsPayable ap ) { this.ap = ap; }

        /**
         * Reads one subtotal's children; repeated names overwrite and unknown names are skipped.
         */
        public void get( XMLSerialize xml ) throws XMLStreamException {
            while (xml.nextSubElement()) {
                if (xml.nameEquals("dueDate")) dueDate = xml.getString();
                else
                if (xml.nameEquals("vendorCount")) vendorCount = xml.getString();
                else
                if (xml.nameEquals("invoiceCount")) invoiceCount = xml.getString();
                else
                if (xml.nameEquals("creditVoucherCount")) creditVoucherCount = xml.getString();
                else
                if (xml.nameEquals("dueAmount")) {
                    dueAmountStr = xml.getString();
                    dueAmountMoney.fromString(dueAmountStr);
                } else
                    ap.testSkipElement(xml);
            }
        }
        /**
         * Adds one subtotal as a six-column nested row to wrapper, using the same widths as the
         * column labels in putHeader so that the values sit under them.
         */
        public void put( Document document, PdfPTable wrapper) throws DocumentException {
            
            Font txt8 = new Font(ap.COURN8);
            Font bold8 = new Font(ap.COURB8);
            int totalWidth = FIXEDCOLUMNS;
            // 11+11+13+17+16+64 = 132; the wide last column is a blank filler.
            float[] cellWidths = { (float) 11 / totalWidth, (float) 11 / totalWidth,
                                   (float) 13 / totalWidth, (float) 17 / totalWidth,
                                   (float) 16 / totalWidth, (float) 64 / totalWidth };
            PdfPTable table = new PdfPTable( cellWidths);
            table.setWidthPercentage( 100F );
            table.getDefaultCell().setBorder( Rectangle.NO_BORDER );
            table.getDefaultCell().setColspan( 1 );
            table.getDefaultCell().setHorizontalAlignment( Element.ALIGN_LEFT );
            table.addCell( new Phrase(ap.dataFormat.convertDateToDisplay(dueDate), txt8));
            // The date is left-aligned; the three counts and the amount that follow are
            // right-aligned.
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell( new Phrase(vendorCount, txt8 ) );
            table.addCell( new Phrase(invoiceCount, txt8 ) );
            table.addCell( new Phrase(creditVoucherCount, txt8 ) );
            String dueAmountDisplay = ap.dataFormat.convertMoneyToDisplay(dueAmountStr);
            table.addCell( new Phrase(dueAmountDisplay, txt8 ) );
            // This sixth cell completes the row.
            table.addCell( new Phrase("", txt8));
            PdfPCell tableCell = new PdfPCell( table );
            tableCell.setBorder(Rectangle.NO_BORDER);
            wrapper.addCell(tableCell);
        }
        /**
         * Adds the heading as one nested cell: a blank spacer row, a "SubTotals by DueDate" title
         * and six column labels.
         */
        public void putHeader( Document document, PdfPTable wrapper) throws DocumentException {

            int totalWidth = FIXEDCOLUMNS;
            float[] cellWidths = { (float) 11 / totalWidth, (float) 11 / totalWidth,
                                   (float) 13 / totalWidth, (float) 17 / totalWidth,
                                   (float) 16 / totalWidth, (float) 64 / totalWidth };
            PdfPTable table = new PdfPTable( cellWidths );
            table.setWidthPercentage( 100F);

            Font bold8 = new Font(ap.COURB8);    //  Sub-table header with white text on dark slate background
            table.getDefaultCell().setBorder( Rectangle.NO_BORDER );
            // The spacer and the title each span all six columns, one row apiece.
            table.getDefaultCell().setColspan( 6 );
            table.addCell( new Phrase(" ", bold8));
            // The background is never reset in this method, so the column label row below is
            // filled with SLATE as well.
            table.getDefaultCell().setBackgroundColor( SLATE );
            table.addCell( new Phrase("SubTotals by DueDate", bold8));
            bold8.setColor( Color.WHITE );
            // The labels go back to one cell each, matching the six data columns.
            table.getDefaultCell().setColspan( 1 );
            table.getDefaultCell().setHorizontalAlignment( Element.ALIGN_LEFT );
            table.addCell( new Phrase("DueDate", bold8));
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell( new Phrase("VendorCount", bold8));
            table.addCell( new Phrase("InvoiceCount", bold8));
            table.addCell( new Phrase("CredVoucherCount", bold8));
            table.addCell( new Phrase("DueAmount", bold8));
            table.addCell( new Phrase("", bold8));
            PdfPCell tableCell = new PdfPCell( table );
            tableCell.setBorder(Rectangle.NO_BORDER);
            // The caller sets this cell as the table's single header row.
            wrapper.addCell( tableCell );
        }
    }
    //
    //  INNER CLASS used to parse the GrandTotal portion of the input document 
    //  and print the Grand Total
    //
    public class GrandTotal {

        /**
         * Each amount is kept as the raw string used for display plus a parsed Money value;
         * missing elements keep the "0" and "0.00" defaults.
         */
        AccountsPayable ap;
        String creditVoucherCount = "0";
        String creditVoucherBalanceStr = "0.00";
        Money creditVoucherBalanceMoney = new Money(0L);
        String invoiceCount = "0";
        String invoiceBalanceStr = "0.00";
        Money invoiceBalanceMoney = new Money(0L);
        String invoiceDiscountAppliedStr = "0.00";
        Money invoiceDiscountAppliedMoney = new Money(0L);
        String invoiceDueAmountStr = "0.00";
        Money invoiceDueAmountMoney = new Money(0L);

        public GrandTotal(AccountsPayable ap) { this.ap = ap; }

        /**
         * Reads the grandTotal children in any order; repeated names overwrite and unknown names
         * are skipped.
         */
        public void get(XMLSerialize xml) throws XMLStreamException {
            while (xml.nextSubElement()) {
                if (xml.nameEquals("creditVoucherCount")) creditVoucherCount = xml.getString();
                else
                if (xml.nameEquals("creditVoucherBalance")) {
                    creditVoucherBalanceStr = xml.getString();
                    creditVoucherBalanceMoney.fromString(creditVoucherBalanceStr);
                } else
                if (xml.nameEquals("invoiceCount")) invoiceCount = xml.getString();
                else
                if (xml.nameEquals("invoiceBalance")) {
                    invoiceBalanceStr = xml.getString();
                    invoiceBalanceMoney.fromString(invoiceBalanceStr);
                } else
                if (xml.nameEquals("invoiceDiscountApplied")) {
                    invoiceDiscountAppliedStr = xml.getString();
                    invoiceDiscountAppliedMoney.fromString(invoiceDiscountAppliedStr);
                } else
                if (xml.nameEquals("invoiceDueAmount")) {
                    invoiceDueAmountStr = xml.getString();
                    invoiceDueAmountMoney.fromString(invoiceDueAmountStr);
                } else
                    ap.testSkipElement(xml);
            }
        }
        /**
         * Writes "Grand Totals" as a two-row heading followed by six label/value rows, each ending
         * in an empty filler cell.
         */
        public void put(Document document) throws DocumentException {
            Font HEADERSTYLE = new Font(ap.HELVB8);
            HEADERSTYLE.setColor(Color.WHITE);
            int totalWidth = FIXEDCOLUMNS;
            String temp = "";
            // The columns are 30, 16 and 132 - 46 = 86 units: label, value and a blank remainder.
            float[] cellWidths = { (float) 30 / totalWidth, (float) 16 / totalWidth, 
                                   (float) (totalWidth - 46) / totalWidth };
            PdfPTable table = new PdfPTable( cellWidths );
            table.setWidthPercentage( 100F );
            table.getDefaultCell().setBorder( Rectangle.NO_BORDER );
            table.getDefaultCell().setColspan( 3 );
            table.getDefaultCell().setRowspan( 1 );
            table.getDefaultCell().setHorizontalAlignment( Element.ALIGN_LEFT );
            table.addCell( new Phrase(" ", HEADERSTYLE));
            table.getDefaultCell().setBackgroundColor( SLATE );
            table.addCell( new Phrase("Grand Totals", HEADERSTYLE));
            // Both heading rows repeat on a page break and are not counted for striping.
            table.setHeaderRows( 2 );
            // Labels and values are all written with bold8, a copy of COURN8.
            Font bold8 = new Font(ap.COURN8);
            Font NORMALSTYLE = new Font(ap.HELVB8);
            table.getDefaultCell().setBackgroundColor( null );
            table.getDefaultCell().setColspan( 1 );
            table.getDefaultCell().setHorizontalAlignment( Element.ALIGN_LEFT );
            table.addCell( new Phrase("Credit Voucher Count", bold8));
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell( new Phrase( creditVoucherCount, bold8 ) );
            // The third cell completes each row.
            table.addCell( new Phrase( "", bold8 ) );
            table.getDefaultCell().setHorizontalAlignment( Element.ALIGN_LEFT );
            table.addCell( new Phrase("Credit Voucher Balance", bold8));
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            temp = ap.dataFormat.convertMoneyToDisplay(creditVoucherBalanceStr);
            table.addCell( new Phrase( temp, bold8 ) );
            table.addCell( new Phrase( "", bold8 ) );
            table.getDefaultCell().setHorizontalAlignment( Element.ALIGN_LEFT );
            table.addCell( new Phrase("Invoice Count", bold8));
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell( new Phrase( invoiceCount, bold8 ) );
            table.addCell( new Phrase( "", bold8 ) );
            table.getDefaultCell().setHorizontalAlignment( Element.ALIGN_LEFT );
            table.addCell( new Phrase("Invoice Balance", bold8));
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            temp = ap.dataFormat.convertMoneyToDisplay(invoiceBalanceStr);
            table.addCell( new Phrase( temp, bold8 ) );
            table.addCell( new Phrase( "", bold8 ) );
            table.getDefaultCell().setHorizontalAlignment( Element.ALIGN_LEFT );
            table.addCell( new Phrase("Invoice Discount Applied", bold8));
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            temp = ap.dataFormat.convertMoneyToDisplay(invoiceDiscountAppliedStr);
            table.addCell( new Phrase( temp, bold8 ) );
            table.addCell( new Phrase( "", bold8 ) );
            table.getDefaultCell().setHorizontalAlignment( Element.ALIGN_LEFT );
            table.addCell( new Phrase("Invoice Due Amount", bold8));
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            temp = ap.dataFormat.convertMoneyToDisplay(invoiceDueAmountStr);
            table.addCell( new Phrase( temp, bold8 ) );
            table.addCell( new Phrase( "", bold8 ) );
            // With two header rows, rows 3, 5 and 7 are shaded: Credit Voucher Balance, Invoice
            // Balance and Invoice Due Amount.
            table.setTableEvent(new AlternatingBackground());
            document.add( table );
        }
    }

    /**
     * Shared fallback for every get loop: an unrecognised element is handed to xml.skipElement,
     * and a warning is printed first only when DEBUGMODE is true.
     */
    public void testSkipElement( XMLSerialize xml ) throws XMLStreamException {
        if ( DEBUGMODE ) { 
            System.out.println("*Warning* Unexpected element <" + xml.getNameLocalPart() + "...> in document - skipped");
        }
        xml.skipElement(); 
    }

    /**
     * Wraps one invoice table in a borderless cell of accountsPayableTable, striping every second
     * invoice and sending the table to the document after every 20 invoices.
     */
    public void putDetail( Document document, PdfPTable wrapper ) throws DocumentException {

        PdfPCell pos = new PdfPCell(wrapper);
        pos.setBorder(Rectangle.NO_BORDER);
        // The counter is incremented before the test, so the first invoice (count 1) is unfilled
        // and the second (count 2) is LIGHTBLUE.
        if ( ++detailCount % 2 == 0) pos.setBackgroundColor(LIGHTBLUE);
        accountsPayableTable.addCell( pos );
        // At counts 20, 40 and so on, the table is added while it is still incomplete; iText then
        // writes the finished rows and drops them from the table, keeping its header rows. For 45
        // invoices, this happens twice, leaving 5 rows for the final add.
        if ( detailCount % 20 == 0) document.add(accountsPayableTable);
    }

    /**
     * Creates the PDF, reads the whole input in one pass writing invoices as they come, then
     * writes subtotals, grand totals and the prologue on separate pages and closes the document.
     */
    public void processAccountsPayable() throws DocumentException, XMLStreamException, 
                                                                FileNotFoundException, IOException {
        document = new Document( pagesize );
        pdfWriter = PdfWriter.getInstance( document, os );
        AccountsPayable.HeaderFooter headerFooter = new AccountsPayable.HeaderFooter(this);
        // A half-inch (36-point) inset on each side of the 792 by 612 page; HeaderFooter positions
        // the heading and page number against this box.
        pdfWriter.setBoxSize("art", new Rectangle(36,36,756,576));
        // The box and the page event are registered before document.open, so the first page
        // already fires onStartPage and onEndPage.
        pdfWriter.setPageEvent( headerFooter );
        document.addTitle("Accounts Payable Report");
        document.addAuthor("Report Author, Example Co.");
        document.addSubject("Accounts Payable Report");
        document.addKeywords("Accounts, Payable, Invoice, Vendor, Batch, Report");
        document.addCreator("AccountsPayable.java, using iText");
        // Opening the document begins the first page.
        document.open();
        accountsPayableTable = new PdfPTable( 1 );
        accountsPayableTable.setComplete(false);    //  Allow invoice details to be written in chunks
        accountsPayableTable.setWidthPercentage(100F);
        PdfPCell pos = new PdfPCell(new Phrase(" "));
        pos.setBorder(Rectangle.NO_BORDER);
        accountsPayableTable.addCell(pos);    //  Blank first row, used as the table header
        // This single header row is the blank spacer; processing the invoices later adds the title
        // bar and raises the count to 2.
        accountsPayableTable.setHeaderRows(1);
        PdfPTable dummyTable = new PdfPTable(1);
        dummyTable.setWidthPercentage(100F);
        dummyTable.getDefaultCell().setBorder( Rectangle.NO_BORDER );
        // Moves to the root element; any root name other than accountsPayable stops the run with
        // an XMLStreamException before anything else is read.
        xml.getRootElement();
        if ( ! xml.nameEquals("accountsPayable") )
            throw new XMLStreamException("Invalid root element name - " +  xml.getNameLocalPart());
        // The prologue starts with its defaults, and they are copied to the page event now, so
        // pages that end before any prologue element still have heading text.
        prologue = new Prologue(this);
        headerFooter.setInstitutionId(prologue.institutionId);
        headerFooter.setInstitutionName(prologue.institutionName);
        headerFooter.setProductionDate(prologue.productionDate);
        headerFooter.setProductionTime(prologue.productionTime);
        headerFooter.setReportTitle(prologue.reportTitle);
        dueDateTotals = new DueDateTotals(this);
        grandTotal = new GrandTotal(this);
        // The top-level sections are handled in whatever order they appear; anything unrecognised
        // is skipped.
        while ( xml.nextSubElement() ) {
            if ( xml.nameEquals("prologue")) {
                prologue.get(xml);
                // The copies are refreshed after get, because get assigns new strings to the
                // prologue fields while the page event still holds the old ones.
                headerFooter.setInstitutionId(prologue.institutionId);
                headerFooter.setInstitutionName(prologue.institutionName);
                headerFooter.setProductionDate(prologue.productionDate);
                headerFooter.setProductionTime(prologue.productionTime);
                headerFooter.setReportTitle(prologue.reportTitle);
            } else
            if (xml.nameEquals("invoices")) {
                Invoices invoices = new Invoices(this);
                invoices.get(xml);
                // Invoices are written to the PDF while the input is still being read, so they
                // always come first in the report. Totals and the prologue are only collected here
                // and written after the loop. The page header takes its text from the prologue, so
                // pages finished before the prologue element is read carry its default title and
                // name.
                invoices.put( document, accountsPayableTable );
            } else
            if (xml.nameEquals("dueDateTotals")) dueDateTotals.get(xml);
            else
            if (xml.nameEquals("grandTotal")) grandTotal.get(xml);
            else
                testSkipElement(xml);
        }
        accountsPayableTable.setComplete(true);    //  Need to terminate current detail table chunk
        // Adds the rows left since the last 20-invoice flush, or every invoice if there were fewer
        // than 20.
        document.add(accountsPayableTable);
        document.newPage();
        // Each section starts on its own page, in this order: due-date subtotals, grand totals,
        // then the prologue answers.
        dueDateTotals.put(document);
        document.newPage();
        grandTotal.put(document);
        document.newPage();
        prologue.put(document);
        // Closing ends the last page, which fires its final onEndPage and fixes pageNumber before
        // main reads the count.
        document.close();
    }
}
