/*
 * Reads an XML accrual batch through XMLSerialize and renders it with iText as a landscape PDF,
 * then writes the page count to standard output as a small XML fragment.
 * processDividendInterestAccrual drives the run by walking the root element's children. Each
 * nested reader class pulls its own sub-elements in get and draws itself in put. Type sections are
 * drawn as soon as they are read, while type totals, GL account totals and the prologue are held
 * and printed afterwards in that order. Every row passes through putDetail into the shared
 * one-column divIntAccrualTable, and the parsers share running money totals and counters kept on
 * the outer object.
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
 * Dividend Interest Accrual Report Class
 *
 * <P><CODE>DividendInterestAccrualReport</CODE> adds the extra bits to
 * process Dividend and Interest Accrual
 * </P>
 *
 */
public class DividendInterestAccrualReport {

    private final boolean DEBUGMODE = false;
    private final String DIVIDENDINTERESTACCRUALREPORTNAMESPACE =
        "http://reports.example/ns/dividendInterestAccrualReport/v1.0";
    /**
     * Courier at 8 points is used for report rows, the plain weight for detail cells and the bold
     * one for headers and total rows. The Helvetica fonts serve the prologue table, and HELVB12
     * serves the page header drawn by HeaderFooter.
     */
    private final Font COURN8 = FontFactory.getFont("Courier", 8, Font.NORMAL);
    private final Font COURB8 = FontFactory.getFont("Courier", 8, Font.BOLD);
    private final Font HELVN8 = FontFactory.getFont("Helvetica", 8, Font.NORMAL);
    private final Font HELVB8 = FontFactory.getFont("Helvetica-Bold", 8,
                                                    Font.BOLD);
    private final Font HELVB12 = FontFactory.getFont("Helvetica", 12,
                                                     Font.BOLD);
    private final Font DINGN8 = FontFactory.getFont("ZapfDingbats", 8, Font.NORMAL);
    private final Font DINGB8 = FontFactory.getFont("ZapfDingbats", 8,
                                                    Font.BOLD);
    private final String ARROW =
        String.valueOf((char) 220); // Font character for arrow
    /**
     * SLATE fills section titles and column header rows, which are drawn with white text.
     * LIGHTBLUE shades alternate detail rows in putDetail and alternate prologue rows in
     * AlternatingBackground.
     */
    private final Color SLATE = new Color(0x69, 0x7F, 0x94);
    private final Color LIGHTBLUE = new Color(0xDA, 0xEB, 0xEF);
    private final Color KEYSTONEBLUE = new Color(0x00, 0x70, 0xC0);
    private final Color KEYSTONEBROWN = new Color(0x98, 0x48, 0x06);
    /**
     * Every column width array in the nested put methods is written as units over this total, and
     * each one sums to 132; a share row, for example, is 19+25+13+10+12+13+12+13+15. PdfPTable
     * treats widths as relative, so only their ratios shape the columns, and each table is set to
     * fill the full width.
     */
    private final int FIXEDCOLUMNS = 132;
    /**
     * Created in processDividendInterestAccrual before any XML is read, so the header events start
     * with its defaults. It is filled when the prologue element arrives and rendered last, in its
     * own section.
     */
    Prologue prologue = null;
    /**
     * Counts every row handed to putDetail over the whole report and is never reset. Shading
     * parity and the 20-row flush therefore carry on across sections instead of restarting for
     * each type.
     */
    private int detailCount = 0;
    /**
     * Incremented by HeaderFooter.onStartPage and printed by onEndPage; getPageCount reports this
     * value minus one.
     */
    private int pageNumber = 0;
    private DataFormat dataFormat = new DataFormat();
    private XMLSerialize xml = null;
    private Document document = null;
    private PdfWriter pdfWriter = null;
    private PdfOutline outlineRoot = null;
    private InputStream is = null;
    private OutputStream os = null;
    /**
     * 792 by 612 points is a letter-size page in landscape. The art box set in
     * processDividendInterestAccrual keeps a 36-point margin inside this size.
     */
    private int pageWidth = 792;
    private int pageHeight = 612;
    private Rectangle pagesize = new Rectangle(pageWidth, pageHeight);
    /**
     * Holds the current section's one-column table, which startDivIntAccrualTable replaces. Each
     * share, loan, type total and GL account row becomes one cell of it.
     */
    private PdfPTable divIntAccrualTable = null;
    /**
     * Set by Prologue.get when terminology is B. Share.putHeader reads it to label the rate and
     * accrual columns with Int instead of Div.
     */
    private boolean interestTerminology = false;
    /**
     * Compared with D in Type.put to choose between the share and the loan column header.
     * Prologue.get overwrites it from the terminology and category elements.
     */
    private Option category = new Option("D", "Share Dividend");
    private Option detailOption = new Option("N", "No");
    /**
     * Counts the types already drawn. Type.put uses a nonzero value to close the previous type's
     * table before opening a new one, and the main loop uses it to write out the last one.
     */
    private int typeCount = 0;
    /**
     * typeTotal and glAccountTotal elements are collected here while reading and are printed only
     * after every top-level input element has been handled.
     */
    private ArrayList<TypeTotal> typeTotalArrayList =
        new ArrayList<TypeTotal>();
    private ArrayList<GLAccountTotal> glAccountTotalArrayList =
        new ArrayList<GLAccountTotal>();
    /**
     * These running totals are shared by Share.get, Loan.get and TypeTotal.get, and each finished
     * get adds its amounts here. Type.put prints them as the type's Total row and then
     * clearSubTotals zeroes them. After the last type, they therefore hold only what the typeTotal
     * elements read after it added.
     */
    private int typeTotalCount = 0;
    private Money typeTotalBalanceMoney = new Money((long) 0);
    private Money typeTotalAccrualAmountMoney = new Money((long) 0);
    private Money typeTotalAccruedUnpaidAmountMoney = new Money((long) 0);

    /**
     * Main Routine
     *
     * @param args String[]
     * @throws DocumentException Document exception
     * @throws IOException I/O exception
     * @throws FileNotFoundException File not found
     * @throws XMLStreamException XML stream exception
     */
    public static void main(String[] args) throws DocumentException,
                                                  IOException,
                                                  FileNotFoundException,
                                                  XMLStreamException {

        // Command line argument check
        String inputFile = null;
        // Both paths are taken only when there are exactly two arguments: the XML input comes
        // first and the PDF output second.
        String outputFile = null;
        if (args.length == 2) {
            inputFile = args[0];
            outputFile = args[1];
        }

        // Initialize file streams
        BufferedInputStream inputStream =
            new BufferedInputStream(new FileInputStream(inputFile));
        BufferedOutputStream outputStream =
            new BufferedOutputStream(new FileOutputStream(outputFile));

        // Process the report
        DividendInterestAccrualReport diareport =
            new DividendInterestAccrualReport(inputStream, outputStream);
        // Reads all of the input and writes the whole PDF. The page count read below reflects the
        // page events that fired during this call, so it is only final after this returns.
        diareport.processDividendInterestAccrual();
        // Writes a root element holding one pageCount element, whose text is getPageCount(), to
        // standard output through a buffered stream.
        XMLOutputFactory xmlOutputFactory = XMLOutputFactory.newInstance();
        XMLStreamWriter xmlStreamWriter =
            xmlOutputFactory.createXMLStreamWriter(new BufferedOutputStream(System.out));
        xmlStreamWriter.writeStartElement("root");
        xmlStreamWriter.writeStartElement("pageCount");
        xmlStreamWriter.writeCharacters(new Integer(diareport.getPageCount()).toString());
        xmlStreamWriter.writeEndElement();
        xmlStreamWriter.writeEndElement();
        // The flush pushes the buffered XML bytes out to standard output before the writer is
        // closed.
        xmlStreamWriter.flush();
        xmlStreamWriter.close();
    }

    /**
     * Constructor
     *
     * @param is InputStream
     * @param os OutputStream
     */
    DividendInterestAccrualReport(InputStream is,
                                  OutputStream os) throws XMLStreamException {
        this.is = is;
        this.os = os;
        // The reader is bound to the input stream here, so processDividendInterestAccrual can
        // begin with getRootElement without any further setup.
        xml = new XMLSerialize();
        xml.setXMLReader(this.is);
    }

    /**
     * Returns the page events' counter minus one. Call it only after
     * processDividendInterestAccrual, because the counter grows each time a page begins.
     */
    public int getPageCount() {
        return pageNumber - 1;
    }

    /**
     * Page Header/Footer
     */
    class HeaderFooter extends PdfPageEventHelper {

        /**
         * Back-reference to the report whose pageNumber these events advance and print. The text
         * fields are copied in by processDividendInterestAccrual before the input is read and
         * replaced once the prologue element has been read.
         */
        DividendInterestAccrualReport dia;
        Phrase pageHeaderLeft = null;
        Phrase pageHeaderRight = null;
        Phrase pageHeaderSubtitle = null;
        String institutionId;
        String reportTitle;
        String institutionName;
        String productionDate;
        String productionTime;

        public HeaderFooter(DividendInterestAccrualReport dia) {
            this.dia = dia;
        }

        /**
         * Set institution id
         *
         * @param institutionId String
         */
        public void setInstitutionId(String institutionId) {
            this.institutionId = institutionId;
        }

        /**
         * Set report title
         *
         * @param reportTitle String
         */
        public void setReportTitle(String reportTitle) {
            this.reportTitle = reportTitle;
        }

        /**
         * Set institution name
         *
         * @param institutionName String
         */
        public void setInstitutionName(String institutionName) {
            this.institutionName = institutionName;
        }

        /**
         * Set production date
         *
         * @param productionDate String
         */
        public void setProductionDate(String productionDate) {
            this.productionDate = productionDate;
        }

        /**
         * Set production time
         *
         * @param productionTime String
         */
        public void setProductionTime(String productionTime) {
            this.productionTime = productionTime;
        }

        public void onOpenDocument(PdfWriter writer, Document document) {
        }

        /**
         * Runs as each page begins, so the number printed when that page ends is its one-based
         * position, for example 1 on the first page.
         */
        public void onStartPage(PdfWriter writer, Document document) {
            ++dia.pageNumber;
        }

        /**
         * Draws the report title and institution name at the top left and the production time at
         * the top right, both on the art box's top edge. It also places the page number at the
         * right, 18 points below the box's bottom edge; with the 36-point box this puts it at y =
         * 18. Of the stored fields, only reportTitle, institutionName and productionTime reach the
         * page.
         */
        public void onEndPage(PdfWriter writer, Document document) {
            String pageNumberString;
            pageHeaderLeft =
                    new Phrase(reportTitle + " - " + institutionName, HELVB12);
            pageHeaderRight = new Phrase(productionTime, HELVB12);
            // Reads the box that processDividendInterestAccrual registers before opening the
            // document; every position drawn here is measured from it.
            Rectangle rect = writer.getBoxSize("art");
            ColumnText.showTextAligned(writer.getDirectContent(),
                                       Element.ALIGN_LEFT, pageHeaderLeft, rect.getLeft(),
                                       rect.getTop(), 0);
            ColumnText.showTextAligned(writer.getDirectContent(),
                                       Element.ALIGN_RIGHT, pageHeaderRight, rect.getRight(),
                                       rect.getTop(), 0);
            // String.format yields page 1, page 2 and so on. This phrase is built without a font
            // argument, unlike the HELVB12 header phrases.
            pageNumberString = String.format("page %d", dia.pageNumber);
            ColumnText.showTextAligned(writer.getDirectContent(),
                                       Element.ALIGN_RIGHT,
                                       new Phrase(pageNumberString),
                                       rect.getRight(), rect.getBottom() - 18, 0);
        }
    }

    /**
     * Alternating Background class
     */
    public class AlternatingBackground implements PdfPTableEvent {

        public AlternatingBackground() {
        }

        /**
         * iText calls this after laying out the table. widths holds each row's cell-border x
         * positions and heights each row boundary's y position, so row r runs from heights[r] to
         * heights[r+1]. Starting one row past the header rows, every second row gets a borderless
         * LIGHTBLUE rectangle on canvases[0], the base canvas that is drawn beneath the cell text.
         * For the prologue table, which has two header rows and no footer, rows 3, 5, 7 and onward
         * are shaded: every second body row, starting with the second.
         */
        @Override
        public void tableLayout(PdfPTable table, float widths[][],
                                float heights[], int headerRows, int rowStart,
                                PdfContentByte canvases[]) {

            Rectangle rect;

            // Stopping before the footer rows leaves any footer unshaded.
            int maxrow = widths.length - table.getFooterRows();
            int row = (table.getHeaderRows() - table.getFooterRows()) + 1;

            while (row < maxrow) {
                // The last entry of widths[row] is the row's right border, so the rectangle spans
                // from the first cell's left edge to the row's right end.
                int maxcell = widths[row].length - 1;
                rect =
                        new Rectangle(widths[row][0], heights[row], widths[row][maxcell],
                                      heights[row + 1]);
                rect.setBackgroundColor(LIGHTBLUE);
                rect.setBorder(Rectangle.NO_BORDER);
                canvases[0].rectangle(rect);
                // Stepping by two leaves the rows in between unshaded, which produces the
                // alternating bands.
                row += 2;
            }
        }
    }

    /**
     * Prologue - read/write
     */
    public class Prologue {

        /**
         * The defaults below appear in the prologue table and the page header whenever the
         * matching element is missing from the prologue.
         */
        DividendInterestAccrualReport dia;
        String institutionId = "0";
        String institutionName = "(No CU Name Specified)";
        String databaseName = "";
        String terminology = "";
        String productionDate = "";
        String productionTime = "";
        String reportTitle = "(No Report Title Specified)";
        /**
         * Held separately from the outer category, but get assigns both from the same option. The
         * prologue table therefore shows the description of the same option that Type.put tests.
         */
        Option category = new Option("D", "Share Dividend");
        Option accrualPeriod = new Option("P", "Previous month");
        String accrualThroughDate = "";
        String delinquencyDays = "";
        Option detailOption = new Option("N", "No");
        Option glPostingOption = new Option("Y", "Yes");
        String glEffectiveDate = "";
        String glReversalDate = "";

        public Prologue(DividendInterestAccrualReport dia) {
            this.dia = dia;
        }

        /**
         * Get Prologue
         *
         * @param xml XMLSerialize
         * @throws XMLStreamException XML stream exception
         */
        public void get(XMLSerialize xml) throws XMLStreamException {

            // Reads each child of the prologue element until none remain, and sends unrecognised
            // children to testSkipElement.
            while (xml.nextSubElement()) {
                if (xml.nameEquals("institutionId")) {
                    institutionId = xml.getString();
                } else if (xml.nameEquals("institutionName")) {
                    institutionName = xml.getString();
                } else if (xml.nameEquals("databaseName")) {
                    databaseName = xml.getString();
                } else if (xml.nameEquals("terminology")) {
                    // Terminology B switches the share headers to interest wording and names the
                    // category Savings Interest. S keeps dividend wording but names it Savings
                    // Dividend, and any other value changes nothing. Both keep code D, so Type.put
                    // still draws share headers. A category element read after this one replaces
                    // the option set here.
                    terminology = xml.getOptionAsString();
                    if (terminology.equals("B")) {
                        interestTerminology = true;
                        category = new Option("D", "Savings Interest");
                        dia.category = category;
                    } else if (terminology.equals("S")) {
                        category = new Option("D", "Savings Dividend");
                        dia.category = category;
                    }
                } else if (xml.nameEquals("productionDate")) {
                    productionDate = xml.getString();
                } else if (xml.nameEquals("productionTime")) {
                    productionTime = xml.getString();
                } else if (xml.nameEquals("reportTitle")) {
                    reportTitle = xml.getString();
                } else if (xml.nameEquals("category")) {
                    // Also replaces the outer category, so the new option decides, in Type.put,
                    // between the share and the loan header for every type read after it.
                    category = xml.getOption();
                    dia.category = category;
                } else if (xml.nameEquals("accrualPeriod")) {
                    accrualPeriod = xml.getOption();
                } else if (xml.nameEquals("accrualThroughDate")) {
                    accrualThroughDate = xml.getString();
                } else if (xml.nameEquals("delinquencyDays")) {
                    delinquencyDays = xml.getString();
                } else if (xml.nameEquals("detailOption")) {
                    // Mirrored onto the outer object as well as being shown in the prologue table.
                    detailOption = xml.getOption();
                    dia.detailOption = detailOption;
                } else if (xml.nameEquals("glPostingOption")) {
                    glPostingOption = xml.getOption();
                } else if (xml.nameEquals("glEffectiveDate")) {
                    glEffectiveDate = xml.getString();
                } else if (xml.nameEquals("glReversalDate")) {
                    glReversalDate = xml.getString();
                } else {
                    dia.testSkipElement(xml);
                }
            }
        }

        /**
         * Put Prologue
         *
         * @param doc Document
         * @throws DocumentException Document exception
         */
        public void put(Document doc) throws DocumentException {

            Font font;
            PdfPTable table;

            // The header font is a copy of HELVB8, so turning it white leaves the shared constant
            // unchanged.
            font = new Font(HELVB8);
            font.setColor(Color.WHITE);
            // Two columns in a 30 to 102 ratio, with labels on the left and values on the right.
            table =
                    new PdfPTable(new float[] { 30f / FIXEDCOLUMNS, 102f / FIXEDCOLUMNS });
            table.setWidthPercentage(100);
            table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            // The first two cells span both columns: a blank spacer row, then the Batch Answers
            // title row, which is the only one to get the slate background set between them.
            // Marking both as header rows makes iText repeat them if the table breaks across
            // pages, and makes AlternatingBackground begin shading after them.
            table.getDefaultCell().setColspan(2);
            table.getDefaultCell().setRowspan(1);
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            table.addCell(new Phrase(" ", font));
            table.getDefaultCell().setBackgroundColor(SLATE);
            table.addCell(new Phrase("Batch Answers", font));
            table.setHeaderRows(2);
            font = new Font(HELVN8);
            // Colour and span are reset so each label and value pair fills one two-column row,
            // giving fourteen rows in all.
            table.getDefaultCell().setBackgroundColor(null);
            table.getDefaultCell().setColspan(1);
            table.addCell(new Phrase("Institution ID", font));
            table.addCell(new Phrase(institutionId, font));
            table.addCell(new Phrase("Institution Name", font));
            table.addCell(new Phrase(institutionName, font));
            table.addCell(new Phrase("Database Name", font));
            table.addCell(new Phrase(databaseName, font));
            table.addCell(new Phrase("Production Date", font));
            // Date fields pass through DataFormat.convertDateToDisplay; the other values are
            // printed exactly as read.
            table.addCell(new Phrase(dataFormat.convertDateToDisplay(productionDate),
                                     font));
            table.addCell(new Phrase("Production Time", font));
            table.addCell(new Phrase(productionTime, font));
            table.addCell(new Phrase("Report Title", font));
            table.addCell(new Phrase(reportTitle, font));
            table.addCell(new Phrase("Category", font));
            table.addCell(new Phrase(category.getDescription(), font));
            table.addCell(new Phrase("Accrual Period", font));
            table.addCell(new Phrase(accrualPeriod.getDescription(), font));
            table.addCell(new Phrase("Accrual Through Date", font));
            table.addCell(new Phrase(dataFormat.convertDateToDisplay(accrualThroughDate),
                                     font));
            table.addCell(new Phrase("Delinquency Days", font));
            table.addCell(new Phrase(delinquencyDays, font));
            table.addCell(new Phrase("Detail Option", font));
            table.addCell(new Phrase(detailOption.getDescription(), font));
            table.addCell(new Phrase("GL Posting Option", font));
            table.addCell(new Phrase(glPostingOption.getDescription(), font));
            table.addCell(new Phrase("GL Effective Date", font));
            table.addCell(new Phrase(dataFormat.convertDateToDisplay(glEffectiveDate),
                                     font));
            table.addCell(new Phrase("GL Reversal Date", font));
            table.addCell(new Phrase(dataFormat.convertDateToDisplay(glReversalDate),
                                     font));
            // This table does not go through putDetail, so the table event draws its alternating
            // shading at layout time instead.
            table.setTableEvent(new AlternatingBackground());
            doc.add(table);
        }
    }

    /**
     * Type - read/write
     */
    public class Type {

        DividendInterestAccrualReport dia;
        String typeSerial = "";
        String typeDescription = "";
        /**
         * The four GL account numbers and branch accounting options are read into the type but are
         * not drawn by put.
         */
        String dividendGLAccountNumber = "";
        Option dividendGLBranchAccounting = new Option("-", "None");
        String dividendPayableGLAccountNumber = "";
        Option dividendPayableGLBranchAccounting = new Option("-", "None");
        String interestGLAccountNumber = "";
        Option interestGLBranchAccounting = new Option("-", "None");
        String interestPayableGLAccountNumber = "";
        Option interestPayableGLBranchAccounting = new Option("-", "None");
        ArrayList<Account> accountArrayList = new ArrayList<Account>();

        public Type(DividendInterestAccrualReport dia) {
            this.dia = dia;
        }

        /**
         * Get Type
         *
         * @param xml XMLSerialize
         * @throws XMLStreamException XML stream exception
         */
        public void get(XMLSerialize xml) throws XMLStreamException {

            // Each account element is read in full, with its shares and loans, before the next
            // sibling. As those nested gets finish, they add to the outer running totals that put
            // later prints.
            while (xml.nextSubElement()) {
                if (xml.nameEquals("typeSerial")) {
                    typeSerial = xml.getString();
                } else if (xml.nameEquals("typeDescription")) {
                    typeDescription = xml.getString();
                } else if (xml.nameEquals("dividendGLAccountNumber")) {
                    dividendGLAccountNumber = xml.getString();
                } else if (xml.nameEquals("dividendGLBranchAccounting")) {
                    dividendGLBranchAccounting = xml.getOption();
                } else if (xml.nameEquals("dividendPayableGLAccountNumber")) {
                    dividendPayableGLAccountNumber = xml.getString();
                } else if (xml.nameEquals("dividendPayableGLBranchAccounting")) {
                    dividendPayableGLBranchAccounting = xml.getOption();
                } else if (xml.nameEquals("interestGLAccountNumber")) {
                    interestGLAccountNumber = xml.getString();
                } else if (xml.nameEquals("interestGLBranchAccounting")) {
                    interestGLBranchAccounting = xml.getOption();
                } else if (xml.nameEquals("interestPayableGLAccountNumber")) {
                    interestPayableGLAccountNumber = xml.getString();
                } else if (xml.nameEquals("interestPayableGLBranchAccounting")) {
                    interestPayableGLBranchAccounting = xml.getOption();
                } else if (xml.nameEquals("account")) {
                    // Each account receives the report reference so its shares and loans can reach
                    // the shared totals and putDetail.
                    Account account = new Account(dia);
                    account.get(xml);
                    accountArrayList.add(account);
                } else {
                    dia.testSkipElement(xml);
                }
            }
        }

        /**
         * Put Type
         *
         * @param doc Document
         * @throws DocumentException Document exception
         */
        public void put(Document doc) throws DocumentException {

            if (dia.typeCount != 0) { // Force new page before starting new Type
                // setComplete(true) marks the previous type's table as finished, so the rows
                // putDetail has not yet written are added before the page break. The first type
                // skips this because no type table is pending yet.
                dia.divIntAccrualTable.setComplete(true);
                doc.add(dia.divIntAccrualTable);
                doc.newPage();
            }

            // Adds a bookmark under the root outline, titled with the type description, that opens
            // at the current vertical position of the new page.
            PdfOutline outlineChild =
                new PdfOutline(dia.outlineRoot,
                               new PdfDestination(PdfDestination.FITH,
                                                  dia.pdfWriter.getVerticalPosition(true)),
                               typeDescription, true);

            // A fresh table is started after the bookmark, so the section's spacer and header rows
            // begin on the new page.
            dia.startDivIntAccrualTable();

            // Only the header depends on the category; each account still draws all of its shares
            // and then all of its loans whatever the category is.
            if (dia.category.equals("D")) {
                Share t = new Share(dia, "", "");
                t.putHeader(doc, typeDescription);
            } else {
                Loan t = new Loan(dia, "", "");
                t.putHeader(doc, typeDescription);
            }
            for (Account accountElement : accountArrayList) {
                accountElement.put(doc);
            }
            // The type is counted before its Total row is added, so the next Type.put or the end
            // of the main loop knows a table is still pending.
            ++dia.typeCount;
            // The Total row reuses Share.put, where an account number of Total: selects the bold
            // summary branch. Its amounts are the running totals gathered while this type was
            // read. For loans, the accrued column holds the summed unpaid interest.
            Share stot = new Share(dia, "Total:", "");
            stot.balanceMoney = dia.typeTotalBalanceMoney;
            stot.balanceStr = stot.balanceMoney.toString();
            stot.accrualAmountMoney = dia.typeTotalAccrualAmountMoney;
            stot.accrualAmountStr = stot.accrualAmountMoney.toString();
            stot.dividendAccruedAmountMoney =
                    dia.typeTotalAccruedUnpaidAmountMoney;
            stot.dividendAccruedAmountStr =
                    stot.dividendAccruedAmountMoney.toString();
            stot.put(dia.document);
            // Zeroes the running totals so the next type, or the typeTotal elements, start from
            // nothing.
            dia.clearSubTotals();
        }
    }

    /**
     * Account - read/write
     */
    public class Account {

        DividendInterestAccrualReport dia = null;
        String serial = "";
        String accountNumber = "";
        PrimaryPerson primaryPerson = null;
        ArrayList<Share> shareArrayList = new ArrayList<Share>();
        ArrayList<Loan> loanArrayList = new ArrayList<Loan>();
        /**
         * Copied from the primary person once that element has been read. Shares and loans take
         * this value and accountNumber when they are constructed, so both elements must come
         * before any share or loan in the account element; otherwise those rows show empty values.
         */
        String personLastFirst = "";

        public Account(DividendInterestAccrualReport dia) {
            this.dia = dia;
            primaryPerson = new PrimaryPerson(this.dia);
        }

        /**
         * Get Account
         *
         * @param xml XMLSerialize
         * @throws XMLStreamException XML stream exception
         */
        public void get(XMLSerialize xml) throws XMLStreamException {

            while (xml.nextSubElement()) {
                if (xml.nameEquals("serial")) {
                    serial = xml.getString();
                } else if (xml.nameEquals("accountNumber")) {
                    accountNumber = xml.getString();
                } else if (xml.nameEquals("primaryPerson")) {
                    primaryPerson.get(xml);
                    personLastFirst = primaryPerson.lastFirst;
                } else if (xml.nameEquals("share")) {
                    Share share =
                        new Share(dia, accountNumber, personLastFirst);
                    share.get(xml);
                    shareArrayList.add(share);
                } else if (xml.nameEquals("loan")) {
                    Loan loan = new Loan(dia, accountNumber, personLastFirst);
                    loan.get(xml);
                    loanArrayList.add(loan);
                } else {
                    dia.testSkipElement(xml);
                }
            }
        }

        /**
         * Put Account
         *
         * @param doc Document
         * @throws DocumentException Document exception
         */
        public void put(Document doc) throws DocumentException {

            // Shares are always drawn before loans, even when the input interleaves them.
            for (Share shareElement : shareArrayList) {
                shareElement.put(doc);
            }
            for (Loan loanElement : loanArrayList) {
                loanElement.put(doc);
            }
        }
    }

    /**
     * PrimaryPerson - read/write
     */
    public class PrimaryPerson {

        DividendInterestAccrualReport dia = null;
        String serial = "";
        String title = "";
        String firstName = "";
        String middleName = "";
        String lastName = "";
        String suffix = "";
        String lastFirst = "";

        public PrimaryPerson(DividendInterestAccrualReport dia) {
            this.dia = dia;
        }

        /**
         * Get PrimaryPerson
         *
         * @param xml XMLSerialize
         * @throws XMLStreamException XML stream exception
         */
        public void get(XMLSerialize xml) throws XMLStreamException {

            while (xml.nextSubElement()) {
                if (xml.nameEquals("serial")) {
                    serial = xml.getString();
                } else if (xml.nameEquals("title")) {
                    title = xml.getString();
                } else if (xml.nameEquals("firstName")) {
                    firstName = xml.getString();
                } else if (xml.nameEquals("middleName")) {
                    middleName = xml.getString();
                } else if (xml.nameEquals("lastName")) {
                    lastName = xml.getString();
                } else if (xml.nameEquals("suffix")) {
                    suffix = xml.getString();
                } else {
                    dia.testSkipElement(xml);
                }
            }
            // Builds the last name, a comma, then the first name, adding the comma only when both
            // parts are present. L and F give L,F; a last name alone gives L; a first name alone
            // gives F; and neither gives an empty string. Title, middle name and suffix are left
            // out.
            lastFirst = lastName;
            if ((!lastName.isEmpty()) && (!firstName.isEmpty()))
                lastFirst += ",";
            lastFirst += firstName;
        }
    }


    /**
     * Share - read/write
     */
    public class Share {

        DividendInterestAccrualReport dia = null;
        String accountNumber = "";
        String personLastFirst = "";
        String serial = "";
        String id = "";
        String description = "";
        String branchSerial = "";
        String branchDescription = "";
        /**
         * Each amount is kept twice: the text as read, which put formats for display, and a Money
         * parsed from it, which feeds the running totals. Both start at zero when the element is
         * missing.
         */
        String balanceStr = "0.00";
        Money balanceMoney = new Money((long) 0);
        String dividendCalculationSerial = "";
        String dividendCustomRate = "";
        String dividendAccruedDate = "";
        String dividendAccruedAmountStr = "0.00";
        Money dividendAccruedAmountMoney = new Money((long) 0);
        String accrualThroughDate = "";
        String accrualAmountStr = "0.00";
        Money accrualAmountMoney = new Money((long) 0);

        public Share(DividendInterestAccrualReport dia, String accountNumber,
                     String personLastFirst) {
            this.dia = dia;
            this.accountNumber = accountNumber;
            this.personLastFirst = personLastFirst;
        }

        /**
         * Get Share
         *
         * @param xml XMLSerialize
         * @throws XMLStreamException XML stream exception
         */
        public void get(XMLSerialize xml) throws XMLStreamException {

            while (xml.nextSubElement()) {
                if (xml.nameEquals("serial")) {
                    serial = xml.getString();
                } else if (xml.nameEquals("id")) {
                    id = xml.getString();
                } else if (xml.nameEquals("description")) {
                    description = xml.getString();
                } else if (xml.nameEquals("branchSerial")) {
                    branchSerial = xml.getString();
                } else if (xml.nameEquals("branchDescription")) {
                    branchDescription = xml.getString();
                } else if (xml.nameEquals("balance")) {
                    balanceStr = xml.getString();
                    // fromString parses the text into the Money object created with the field, so
                    // the totals added at the end of get use the parsed value.
                    balanceMoney.fromString(balanceStr);
                } else if (xml.nameEquals("dividendCalculationSerial")) {
                    dividendCalculationSerial = xml.getString();
                } else if (xml.nameEquals("dividendCustomRate")) {
                    dividendCustomRate = xml.getString();
                } else if (xml.nameEquals("dividendAccruedDate")) {
                    dividendAccruedDate = xml.getString();
                } else if (xml.nameEquals("dividendAccruedAmount")) {
                    dividendAccruedAmountStr = xml.getString();
                    dividendAccruedAmountMoney.fromString(dividendAccruedAmountStr);
                } else if (xml.nameEquals("accrualThroughDate")) {
                    accrualThroughDate = xml.getString();
                } else if (xml.nameEquals("accrualAmount")) {
                    accrualAmountStr = xml.getString();
                    accrualAmountMoney.fromString(accrualAmountStr);
                } else {
                    dia.testSkipElement(xml);
                }
            }
            // Each share read counts once and passes its balance, accrual amount and accrued
            // dividend to add on the running totals for the current type.
            ++typeTotalCount;
            typeTotalBalanceMoney.add(balanceMoney);
            typeTotalAccrualAmountMoney.add(accrualAmountMoney);
            typeTotalAccruedUnpaidAmountMoney.add(dividendAccruedAmountMoney);
        }

        /**
         * Put Share
         *
         * @param doc Document
         * @throws DocumentException Document exception
         */
        public void put(Document doc) throws DocumentException {

            PdfPTable table;
            PdfPTable t;
            PdfPCell cell;
            Font font;
            Font ubFont;
            String cellStr;

            table = new PdfPTable(1);
            table.setWidthPercentage(100);
            font = new Font(COURN8);
            ubFont = new Font(COURB8);
            cellStr = "";
            // Nine columns whose units sum to 132. Share.putHeader uses the same widths, so its
            // labels line up above these cells.
            t = new PdfPTable(new float[] { 19f / FIXEDCOLUMNS, 25f / FIXEDCOLUMNS,
                                            13f / FIXEDCOLUMNS, 10f / FIXEDCOLUMNS,
                                            12f / FIXEDCOLUMNS, 13f / FIXEDCOLUMNS,
                                            12f / FIXEDCOLUMNS, 13f / FIXEDCOLUMNS,
                                            15f / FIXEDCOLUMNS });
            t.setWidthPercentage(100);
            t.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            t.getDefaultCell().setColspan(1);
            // This branch is reached through the summary row that Type.put builds. It fills only
            // the balance, accrued amount and accrual amount columns, in bold, and leaves the
            // other columns blank.
            if (accountNumber.equals("Total:")) {
                t.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
                t.addCell(new Phrase("Total:", ubFont));
                t.addCell(new Phrase("", ubFont));
                t.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
                cellStr = dataFormat.convertMoneyToDisplay(balanceStr);
                t.addCell(new Phrase(cellStr, ubFont));
                t.addCell(new Phrase("", ubFont));
                t.addCell(new Phrase("", ubFont));
                cellStr =
                        dataFormat.convertMoneyToDisplay(dividendAccruedAmountStr);
                t.addCell(new Phrase(cellStr, ubFont));
                t.addCell(new Phrase("", ubFont));
                cellStr = dataFormat.convertMoneyToDisplay(accrualAmountStr);
                t.addCell(new Phrase(cellStr, ubFont));
                t.addCell(new Phrase("", ubFont));

            } else {
                t.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
                // The account column joins the account number, an S and the share id; account 123
                // with share 01 reads 123 S 01.
                t.addCell(new Phrase(accountNumber + " S " + id, font));
                t.addCell(new Phrase(personLastFirst, font));
                t.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
                cellStr = dataFormat.convertMoneyToDisplay(balanceStr);
                t.addCell(new Phrase(cellStr, font));
                // The rate is printed as read with a percent sign appended, so a missing rate
                // shows as a lone percent sign.
                t.addCell(new Phrase(dividendCustomRate + "%",
                                     font));
                t.addCell(new Phrase(dataFormat.convertDateToDisplay(dividendAccruedDate),
                                     font));
                cellStr =
                        dataFormat.convertMoneyToDisplay(dividendAccruedAmountStr);
                t.addCell(new Phrase(cellStr, font));
                t.addCell(new Phrase(dataFormat.convertDateToDisplay(accrualThroughDate),
                                     font));
                cellStr = dataFormat.convertMoneyToDisplay(accrualAmountStr);
                t.addCell(new Phrase(cellStr, font));
                t.addCell(new Phrase("", font));
            }
            // The row table is wrapped in a borderless cell of a one-column table, which putDetail
            // wraps once more, so the shading set there covers the whole row.
            cell = new PdfPCell(t);
            cell.setBorder(0);
            table.addCell(cell);
            dia.putDetail(doc, table);
        }

        /**
         * Put Share Header
         *
         * @param doc Document
         * @throws DocumentException Document exception
         */
        public void putHeader(Document doc,
                              String title) throws DocumentException {

            Font font;
            PdfPTable t;
            PdfPCell cell;

            font = new Font(COURB8);
            // The title row spans all nine columns, and the nine labels below it line up with the
            // cells that Share.put writes.
            t =
                    new PdfPTable(new float[] { 19f / FIXEDCOLUMNS, 25f / FIXEDCOLUMNS,
                                                13f / FIXEDCOLUMNS, 10f / FIXEDCOLUMNS,
                                                12f / FIXEDCOLUMNS, 13f / FIXEDCOLUMNS,
                                                12f / FIXEDCOLUMNS, 13f / FIXEDCOLUMNS,
                                                15f / FIXEDCOLUMNS });
            t.setWidthPercentage(100);
            t.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            t.getDefaultCell().setBackgroundColor(SLATE);
            font.setColor(Color.WHITE);
            t.getDefaultCell().setColspan(9);
            t.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            t.addCell(new Phrase(title, font));
            t.getDefaultCell().setColspan(1);
            t.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            t.addCell(new Phrase("Account", font));
            t.addCell(new Phrase("Primary Member Name", font));
            t.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            t.addCell(new Phrase("Balance", font));
            // Under interest terminology, the three dividend labels become IntRate, IntAccrDt and
            // IntAccrAmt.
            t.addCell(new Phrase((dia.interestTerminology) ? "IntRate" :
                                 "DivRate", font));
            t.addCell(new Phrase((dia.interestTerminology) ? "IntAccrDt" :
                                 "DivAccrDt", font));
            t.addCell(new Phrase((dia.interestTerminology) ? "IntAccrAmt" :
                                 "DivAccrAmt", font));
            t.addCell(new Phrase("AccrThruDt", font));
            t.addCell(new Phrase("AccrualAmt", font));
            t.addCell(new Phrase("", font));
            cell = new PdfPCell(t);
            cell.setBorder(0);
            // The header goes straight into divIntAccrualTable rather than through putDetail, so
            // it is neither shaded nor counted. Together with the spacer from
            // startDivIntAccrualTable, it forms two header rows that iText repeats at the top of
            // each page the section spans.
            dia.divIntAccrualTable.addCell(cell);
            dia.divIntAccrualTable.setHeaderRows(2);

        }
    }

    /**
     * Loan - read/write
     */
    public class Loan {

        DividendInterestAccrualReport dia = null;
        String accountNumber = "";
        String personLastFirst = "";
        String serial = "";
        String id = "";
        String description = "";
        String branchSerial = "";
        String branchDescription = "";
        String balanceStr = "0.00";
        Money balanceMoney = new Money((long) 0);
        String interestUnpaidStr = "0.00";
        Money interestUnpaidMoney = new Money((long) 0);
        /**
         * Only the option's code is drawn, in the last column of the loan row.
         */
        Option interestCalculation = new Option("D", "Daily with 365 factor");
        String interestCalculationDate = "";
        String interestRate = "";
        ArrayList<InterestRateChange> interestRateChangeArrayList =
            new ArrayList<InterestRateChange>();
        ArrayList<SplitInterest> splitInterestArrayList =
            new ArrayList<SplitInterest>();
        String accrualThroughDate = "";
        String accrualAmountStr = "0.00";
        Money accrualAmountMoney = new Money((long) 0);

        public Loan(DividendInterestAccrualReport dia, String accountNumber,
                    String personLastFirst) {
            this.dia = dia;
            this.accountNumber = accountNumber;
            this.personLastFirst = personLastFirst;
        }

        /**
         * Get Loan
         *
         * @param xml XMLSerialize
         * @throws XMLStreamException XML stream exception
         */
        public void get(XMLSerialize xml) throws XMLStreamException {

            // Rate changes and split interest records nest under the loan and are drawn beneath
            // its row, in reading order.
            while (xml.nextSubElement()) {
                if (xml.nameEquals("serial")) {
                    serial = xml.getString();
                } else if (xml.nameEquals("id")) {
                    id = xml.getString();
                } else if (xml.nameEquals("description")) {
                    description = xml.getString();
                } else if (xml.nameEquals("branchSerial")) {
                    branchSerial = xml.getString();
                } else if (xml.nameEquals("branchDescription")) {
                    branchDescription = xml.getString();
                } else if (xml.nameEquals("balance")) {
                    balanceStr = xml.getString();
                    balanceMoney.fromString(balanceStr);
                } else if (xml.nameEquals("interestUnpaid")) {
                    interestUnpaidStr = xml.getString();
                    interestUnpaidMoney.fromString(interestUnpaidStr);
                } else if (xml.nameEquals("interestCalculation")) {
                    interestCalculation = xml.getOption();
                } else if (xml.nameEquals("interestCalculationDate")) {
                    interestCalculationDate = xml.getString();
                } else if (xml.nameEquals("interestRate")) {
                    interestRate = xml.getString();
                } else if (xml.nameEquals("interestRateChange")) {
                    InterestRateChange irc = new InterestRateChange(dia);
                    irc.get(xml);
                    interestRateChangeArrayList.add(irc);
                } else if (xml.nameEquals("splitInterest")) {
                    SplitInterest si = new SplitInterest(dia);
                    si.get(xml);
                    splitInterestArrayList.add(si);
                } else if (xml.nameEquals("accrualThroughDate")) {
                    accrualThroughDate = xml.getString();
                } else if (xml.nameEquals("accrualAmount")) {
                    accrualAmountStr = xml.getString();
                    accrualAmountMoney.fromString(accrualAmountStr);
                } else {
                    dia.testSkipElement(xml);
                }
            }
            // Loans add their unpaid interest to the same running total that shares feed with
            // accrued dividends; Type.put prints it in the accrued column of the Total row.
            ++typeTotalCount;
            typeTotalBalanceMoney.add(balanceMoney);
            typeTotalAccrualAmountMoney.add(accrualAmountMoney);
            typeTotalAccruedUnpaidAmountMoney.add(interestUnpaidMoney);
        }

        /**
         * Put Loan
         *
         * @param doc Document
         * @throws DocumentException Document exception
         */
        public void put(Document doc) throws DocumentException {

            PdfPTable table;
            PdfPTable t;
            PdfPCell cell;
            Font font;
            String cellStr;

            table = new PdfPTable(1);
            table.setWidthPercentage(100);
            font = new Font(COURN8);
            cellStr = "";
            // Ten columns: the share layout with its last 15-unit column split into a 2-unit gap
            // and 13 units for the interest calculation code, still 132 units in all.
            t =
                    new PdfPTable(new float[] { 19f / FIXEDCOLUMNS, 25f / FIXEDCOLUMNS,
                                                13f / FIXEDCOLUMNS, 10f / FIXEDCOLUMNS,
                                                12f / FIXEDCOLUMNS, 13f / FIXEDCOLUMNS,
                                                12f / FIXEDCOLUMNS, 13f / FIXEDCOLUMNS,
                                                2f / FIXEDCOLUMNS, 13f / FIXEDCOLUMNS });
            t.setWidthPercentage(100);
            t.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            t.getDefaultCell().setColspan(1);
            t.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            // L marks a loan in the account column, as S marks a share.
            t.addCell(new Phrase(accountNumber + " L " + id, font));
            t.addCell(new Phrase(personLastFirst, font));
            t.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            cellStr = dataFormat.convertMoneyToDisplay(balanceStr);
            t.addCell(new Phrase(cellStr, font));
            t.addCell(new Phrase(interestRate + "%",
                                 font));
            t.addCell(new Phrase(dataFormat.convertDateToDisplay(interestCalculationDate),
                                 font));
            cellStr = dataFormat.convertMoneyToDisplay(interestUnpaidStr);
            t.addCell(new Phrase(cellStr, font));
            t.addCell(new Phrase(dataFormat.convertDateToDisplay(accrualThroughDate),
                                 font));
            cellStr = dataFormat.convertMoneyToDisplay(accrualAmountStr);
            t.addCell(new Phrase(cellStr, font));
            t.addCell(new Phrase("", font));
            t.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            t.addCell(new Phrase(interestCalculation.getCode(), font));
            cell = new PdfPCell(t);
            cell.setBorder(0);
            table.addCell(cell);
            // Rate changes and then split records are appended as extra rows of the same outer
            // table. The whole group becomes one detail cell with a single shade in putDetail and
            // counts once toward the 20-row flush.
            for (InterestRateChange irc : interestRateChangeArrayList) {
                irc.put(doc, table);
            }
            for (SplitInterest si : splitInterestArrayList) {
                si.put(doc, table);
            }
            dia.putDetail(doc, table);
        }

        /**
         * Put Loan Header
         *
         * @param doc Document
         * @throws DocumentException Document exception
         */
        public void putHeader(Document doc,
                              String title) throws DocumentException {

            Font font;
            PdfPTable t;
            PdfPCell cell;

            font = new Font(COURB8);
            // Uses the same ten widths as Loan.put, with the title spanning all ten. Unlike the
            // share header, these labels are fixed and do not depend on interestTerminology.
            t =
                    new PdfPTable(new float[] { 19f / FIXEDCOLUMNS, 25f / FIXEDCOLUMNS,
                                                13f / FIXEDCOLUMNS, 10f / FIXEDCOLUMNS,
                                                12f / FIXEDCOLUMNS, 13f / FIXEDCOLUMNS,
                                                12f / FIXEDCOLUMNS, 13f / FIXEDCOLUMNS,
                                                2f / FIXEDCOLUMNS, 13f / FIXEDCOLUMNS });
            t.setWidthPercentage(100);
            t.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            t.getDefaultCell().setBackgroundColor(SLATE);
            font.setColor(Color.WHITE);
            t.getDefaultCell().setColspan(10);
            t.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            t.addCell(new Phrase(title, font));
            t.getDefaultCell().setColspan(1);
            t.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            t.addCell(new Phrase("Account", font));
            t.addCell(new Phrase("Primary Member Name", font));
            t.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            t.addCell(new Phrase("Balance", font));
            t.addCell(new Phrase("IntRate", font));
            t.addCell(new Phrase("IntCalcDt", font));
            t.addCell(new Phrase("IntUnpd", font));
            t.addCell(new Phrase("AccrThruDt", font));
            t.addCell(new Phrase("AccrualAmt", font));
            t.addCell(new Phrase("", font));
            t.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            t.addCell(new Phrase("IntCalc", font));
            cell = new PdfPCell(t);
            cell.setBorder(0);
            // As with the share header, this makes the spacer and the labels the section's two
            // repeating header rows.
            dia.divIntAccrualTable.addCell(cell);
            dia.divIntAccrualTable.setHeaderRows(2);

        }
    }

    /**
     * SplitInterest - read/write
     */
    public class SplitInterest {

        DividendInterestAccrualReport dia;
        String serial = "";
        /**
         * Only its code is drawn, after Split: in the split row.
         */
        Option category = new Option("S", "Split rate");
        String advancePeriodStartDate = "";
        String advancePeriodEndDate = "";
        String advancesStr = "0.00";
        Money advancesMoney = new Money((long) 0);
        String minimumRequiredStr = "0.00";
        Money minimumRequiredMoney = new Money((long) 0);
        String balanceStr = "0.00";
        Money balanceMoney = new Money((long) 0);
        String interestRate = "";
        ArrayList<InterestRateChange> interestRateChangeArrayList =
            new ArrayList<InterestRateChange>();

        public SplitInterest(DividendInterestAccrualReport dia) {
            this.dia = dia;
        }

        /**
         * Get SplitInterest
         *
         * @param xml XMLSerialize
         * @throws XMLStreamException XML stream exception
         */
        public void get(XMLSerialize xml) throws XMLStreamException {

            // Rate changes can also nest inside a split record; they are drawn directly after that
            // split's row.
            while (xml.nextSubElement()) {
                if (xml.nameEquals("serial")) {
                    serial = xml.getString();
                } else if (xml.nameEquals("category")) {
                    category = xml.getOption();
                } else if (xml.nameEquals("advancePeriodStartDate")) {
                    advancePeriodStartDate = xml.getString();
                } else if (xml.nameEquals("advancePeriodEndDate")) {
                    advancePeriodEndDate = xml.getString();
                } else if (xml.nameEquals("advances")) {
                    advancesStr = xml.getString();
                    // Advances, minimum required and balance are parsed into Money but, unlike
                    // share and loan amounts, are not added to any running total.
                    advancesMoney.fromString(advancesStr);
                } else if (xml.nameEquals("minimumRequired")) {
                    minimumRequiredStr = xml.getString();
                    minimumRequiredMoney.fromString(minimumRequiredStr);
                } else if (xml.nameEquals("balance")) {
                    balanceStr = xml.getString();
                    balanceMoney.fromString(balanceStr);
                } else if (xml.nameEquals("interestRate")) {
                    interestRate = xml.getString();
                } else if (xml.nameEquals("interestRateChange")) {
                    InterestRateChange irc = new InterestRateChange(dia);
                    irc.get(xml);
                    interestRateChangeArrayList.add(irc);
                } else {
                    dia.testSkipElement(xml);
                }
            }
        }

        /**
         * Appends a 17-column row to the loan's outer table rather than to divIntAccrualTable, so
         * it shares the loan's detail cell and shade. The row holds an 11-unit blank indent, the
         * split code, the advance period, then advances, minimum required, balance and rate, each
         * label followed by its value.
         */
        public void put(Document doc, PdfPTable table) throws DocumentException {
            PdfPTable t;

            Font font = new Font(COURN8);
            t =
                    new PdfPTable(new float[] { 11f / FIXEDCOLUMNS, 10f / FIXEDCOLUMNS,
                                                10f / FIXEDCOLUMNS, 10f / FIXEDCOLUMNS,
                                                3f / FIXEDCOLUMNS, 10f / FIXEDCOLUMNS,
                                                13f / FIXEDCOLUMNS, 2f / FIXEDCOLUMNS,
                                                8f / FIXEDCOLUMNS, 11f / FIXEDCOLUMNS,
                                                2f / FIXEDCOLUMNS, 5f / FIXEDCOLUMNS,
                                                10f / FIXEDCOLUMNS, 2f / FIXEDCOLUMNS,
                                                9f / FIXEDCOLUMNS, 9f / FIXEDCOLUMNS,
                                                7f / FIXEDCOLUMNS });
            t.setWidthPercentage(100);
            t.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            t.getDefaultCell().setColspan(1);
            t.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            t.addCell(new Phrase("", font));
            t.addCell(new Phrase("Split: " + category.getCode(), font));
            t.addCell(new Phrase("Advances: ", font));
            t.addCell(new Phrase(dataFormat.convertDateToDisplay(advancePeriodStartDate),
                                 font));
            t.addCell(new Phrase(" - ", font));
            t.addCell(new Phrase(dataFormat.convertDateToDisplay(advancePeriodEndDate),
                                 font));
            t.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            t.addCell(new Phrase(dataFormat.convertMoneyToDisplay(advancesStr),
                                 font));
            t.addCell(new Phrase("", font));
            t.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            t.addCell(new Phrase("MinReq:", font));
            t.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            t.addCell(new Phrase(dataFormat.convertMoneyToDisplay(minimumRequiredStr),
                                 font));
            t.addCell(new Phrase("", font));
            t.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            t.addCell(new Phrase("Bal:", font));
            t.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            t.addCell(new Phrase(dataFormat.convertMoneyToDisplay(balanceStr),
                                 font));
            t.addCell(new Phrase("", font));
            t.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            t.addCell(new Phrase("IntRate:", font));
            t.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            t.addCell(new Phrase(interestRate + "%",
                                 font));
            t.addCell(new Phrase("", font));
            PdfPCell cell = new PdfPCell(t);
            cell.setBorder(0);
            table.addCell(cell);
            // This split's own rate changes follow directly, still inside the loan's table.
            for (InterestRateChange irc : interestRateChangeArrayList) {
                irc.put(doc, table);
            }
        }
    }

    /**
     * InterestRateChange - read/write
     */
    public class InterestRateChange {

        DividendInterestAccrualReport dia;
        String serial = "";
        String effectiveDate = "";
        String interestRate = "";
        String priorInterestRate = "";

        public InterestRateChange(DividendInterestAccrualReport dia) {
            this.dia = dia;
        }

        /**
         * Get InterestRateChange
         *
         * @param xml XMLSerialize
         * @throws XMLStreamException XML stream exception
         */
        public void get(XMLSerialize xml) throws XMLStreamException {

            while (xml.nextSubElement()) {
                if (xml.nameEquals("serial")) {
                    serial = xml.getString();
                } else if (xml.nameEquals("effectiveDate")) {
                    effectiveDate = xml.getString();
                } else if (xml.nameEquals("interestRate")) {
                    interestRate = xml.getString();
                } else if (xml.nameEquals("priorInterestRate")) {
                    priorInterestRate = xml.getString();
                } else {
                    dia.testSkipElement(xml);
                }
            }
        }

        /**
         * Put InterestRateChange
         *
         * @param doc Document
         * @throws DocumentException Document exception
         */
        public void put(Document doc, PdfPTable table) throws DocumentException {

            PdfPTable t;
            Font font = new Font(COURN8);
            // Nine columns whose leading 19-unit blank matches the loan row's account column, so
            // RateChange: lines up under the member name.
            t =
                    new PdfPTable(new float[] { 19f / FIXEDCOLUMNS, 12f / FIXEDCOLUMNS,
                                                12f / FIXEDCOLUMNS, 9f / FIXEDCOLUMNS,
                                                9f / FIXEDCOLUMNS, 2f / FIXEDCOLUMNS,
                                                11f / FIXEDCOLUMNS, 9f / FIXEDCOLUMNS,
                                                49f / FIXEDCOLUMNS });
            t.setWidthPercentage(100);
            t.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            t.getDefaultCell().setColspan(1);
            t.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            t.addCell(new Phrase("", font));
            t.addCell(new Phrase("RateChange:", font));
            t.addCell(new Phrase(dataFormat.convertDateToDisplay(effectiveDate),
                                 font));
            t.addCell(new Phrase("IntRate:", font));
            t.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            // Rates are printed as read with a percent sign appended, the same way as in the loan
            // row.
            t.addCell(new Phrase(interestRate + "%",
                                 font));
            t.addCell(new Phrase("", font));
            t.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            t.addCell(new Phrase("PriorRate:", font));
            t.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            t.addCell(new Phrase(priorInterestRate + "%",
                                 font));
            t.addCell(new Phrase("", font));
            PdfPCell cell = new PdfPCell(t);
            cell.setBorder(0);
            table.addCell(cell);
        }
    }

    /**
     * TypeTotal - read/write
     */
    public class TypeTotal {

        DividendInterestAccrualReport dia;
        String typeSerial = "";
        String typeDescription = "";
        /**
         * count is stored as text so put can print it as read. get parses it with
         * Integer.parseInt, which throws NumberFormatException for text that is not a whole
         * number.
         */
        String count = "0";
        String balanceStr = "0.00";
        Money balanceMoney = new Money((long) 0);
        String accrualAmountStr = "0.00";
        Money accrualAmountMoney = new Money((long) 0);

        public TypeTotal(DividendInterestAccrualReport dia) {
            this.dia = dia;
        }

        /**
         * Get TypeTotal
         *
         * @param xml XMLSerialize
         * @throws XMLStreamException XML stream exception
         */
        public void get(XMLSerialize xml) throws XMLStreamException {

            while (xml.nextSubElement()) {
                if (xml.nameEquals("typeSerial")) {
                    typeSerial = xml.getString();
                } else if (xml.nameEquals("typeDescription")) {
                    typeDescription = xml.getString();
                } else if (xml.nameEquals("count")) {
                    count = xml.getString();
                } else if (xml.nameEquals("balance")) {
                    balanceStr = xml.getString();
                    balanceMoney.fromString(balanceStr);
                } else if (xml.nameEquals("accrualAmount")) {
                    accrualAmountStr = xml.getString();
                    accrualAmountMoney.fromString(accrualAmountStr);
                } else {
                    dia.testSkipElement(xml);
                }
            }
            // Each typeTotal element adds its count, balance and accrual amount to the same
            // running totals used for types. Because clearSubTotals runs after every type, these
            // sums become the grand Total row printed after the list.
            typeTotalCount += Integer.parseInt(count);
            typeTotalBalanceMoney.add(balanceMoney);
            typeTotalAccrualAmountMoney.add(accrualAmountMoney);
        }

        /**
         * Put TypeTotal
         *
         * @param doc Document
         * @throws DocumentException Document exception
         */
        public void put(Document doc) throws DocumentException {

            Font font = new Font(COURN8);
            Font uFont = new Font(COURB8);
            Font sFont = null;
            String cellStr;

            // Only a row described as Total:, such as the grand total built in
            // processDividendInterestAccrual, is set in bold.
            if (typeDescription.equals("Total:")) {
                sFont = uFont;
            } else {
                sFont = font;
            }
            cellStr = "";
            // Five columns: description, count, balance, accrual amount and a wide blank filler,
            // 40+8+16+16+52 = 132 units.
            PdfPTable t =
                new PdfPTable(new float[] { 40f / FIXEDCOLUMNS, 8f / FIXEDCOLUMNS,
                                            16f / FIXEDCOLUMNS, 16f / FIXEDCOLUMNS,
                                            52f / FIXEDCOLUMNS });
            t.setWidthPercentage(100);
            t.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            t.getDefaultCell().setColspan(1);
            t.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            t.addCell(new Phrase(typeDescription, sFont));
            t.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            t.addCell(new Phrase(count, sFont));
            cellStr = dataFormat.convertMoneyToDisplay(balanceStr);
            t.addCell(new Phrase(cellStr, sFont));
            cellStr = dataFormat.convertMoneyToDisplay(accrualAmountStr);
            t.addCell(new Phrase(cellStr, sFont));
            t.addCell(new Phrase("", sFont));
            // The row table goes straight to putDetail, without the extra one-column wrapper that
            // share rows use.
            dia.putDetail(doc, t);
        }

        /**
         * Put TypeTotal Header
         *
         * @param doc Document
         * @throws DocumentException Document exception
         */
        public void putHeader(Document doc) throws DocumentException {

            Font font;
            PdfPTable t;
            PdfPCell cell;

            // Draws the TYPE TOTALS title across all five columns and then the labels. It is
            // called on a fresh table, so it becomes the section's second header row.
            font = new Font(COURB8);
            t =
                    new PdfPTable(new float[] { 40f / FIXEDCOLUMNS, 8f / FIXEDCOLUMNS,
                                                16f / FIXEDCOLUMNS, 16f / FIXEDCOLUMNS,
                                                52f / FIXEDCOLUMNS });
            t.setWidthPercentage(100);
            t.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            t.getDefaultCell().setBackgroundColor(SLATE);
            font.setColor(Color.WHITE);
            t.getDefaultCell().setColspan(5);
            t.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            t.addCell(new Phrase("TYPE TOTALS", font));
            t.getDefaultCell().setColspan(1);
            t.addCell(new Phrase("Type Description", font));
            t.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            t.addCell(new Phrase("Count", font));
            t.addCell(new Phrase("Balance", font));
            t.addCell(new Phrase("AccrualAmt", font));
            t.addCell(new Phrase("", font));
            cell = new PdfPCell(t);
            cell.setBorder(0);
            dia.divIntAccrualTable.addCell(cell);
            dia.divIntAccrualTable.setHeaderRows(2);

        }
    }

    /**
     * GLAccountTotal - read/write
     */
    public class GLAccountTotal {

        DividendInterestAccrualReport dia;
        String glAccountSerial = "";
        String glAccountNumber = "";
        String glAccountDescription = "";
        String typeSerial = "";
        String typeDescription = "";
        String branchSerial = "";
        String branchDescription = "";
        Option entryType = new Option("", "");
        String amountStr = "";
        Money amountMoney = new Money((long) 0);
        /**
         * Here Exception is the nested class declared below, which hides java.lang.Exception
         * inside this report, so the list holds message records read from the input.
         */
        ArrayList<Exception> exceptionArrayList = new ArrayList<Exception>();

        public GLAccountTotal(DividendInterestAccrualReport dia) {
            this.dia = dia;
        }

        /**
         * Get GLAccountTotal
         *
         * @param xml XMLSerialize
         * @throws XMLStreamException XML stream exception
         */
        public void get(XMLSerialize xml) throws XMLStreamException {

            while (xml.nextSubElement()) {
                if (xml.nameEquals("glAccountSerial")) {
                    glAccountSerial = xml.getString();
                } else if (xml.nameEquals("glAccountNumber")) {
                    glAccountNumber = xml.getString();
                } else if (xml.nameEquals("glAccountDescription")) {
                    glAccountDescription = xml.getString();
                } else if (xml.nameEquals("typeSerial")) {
                    typeSerial = xml.getString();
                } else if (xml.nameEquals("typeDescription")) {
                    typeDescription = xml.getString();
                } else if (xml.nameEquals("branchSerial")) {
                    branchSerial = xml.getString();
                } else if (xml.nameEquals("branchDescription")) {
                    branchDescription = xml.getString();
                } else if (xml.nameEquals("entryType")) {
                    entryType = xml.getOption();
                } else if (xml.nameEquals("amount")) {
                    amountStr = xml.getString();
                    amountMoney.fromString(amountStr);
                } else if (xml.nameEquals("exception")) {
                    // new Exception(dia) builds the nested message record, not a Java throwable.
                    Exception e = new Exception(dia);
                    e.get(xml);
                    exceptionArrayList.add(e);
                } else {
                    dia.testSkipElement(xml);
                }
            }
        }

        /**
         * Put GLAccountTotal
         *
         * @param doc Document
         * @throws DocumentException Document exception
         */
        public void put(Document doc) throws DocumentException {

            // One outer table collects the GL row and any exception rows, so putDetail shades and
            // counts them as a single unit.
            PdfPTable table = new PdfPTable(1);
            table.setWidthPercentage(100);
            Font font = new Font(COURN8);
            String cellStr;
            cellStr = "";
            // Six columns: number, description, type, branch, entry type and a right-aligned
            // amount, 16+36+26+26+12+16 = 132 units.
            PdfPTable t =
                new PdfPTable(new float[] { 16f / FIXEDCOLUMNS, 36f / FIXEDCOLUMNS,
                                            26f / FIXEDCOLUMNS, 26f / FIXEDCOLUMNS,
                                            12f / FIXEDCOLUMNS, 16f / FIXEDCOLUMNS });
            t.setWidthPercentage(100);
            t.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            t.getDefaultCell().setColspan(1);
            t.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            t.addCell(new Phrase(glAccountNumber, font));
            t.addCell(new Phrase(glAccountDescription, font));
            t.addCell(new Phrase(typeDescription, font));
            t.addCell(new Phrase(branchDescription, font));
            // The entry type is shown by its description, whereas Loan.put shows only the code of
            // its option.
            t.addCell(new Phrase(entryType.getDescription(), font));
            t.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            cellStr = dataFormat.convertMoneyToDisplay(amountStr);
            t.addCell(new Phrase(cellStr, font));
            PdfPCell cell = new PdfPCell(t);
            cell.setBorder(0);
            table.addCell(cell);
            for (Exception e : exceptionArrayList) {
                e.put(doc, table);
            }
            dia.putDetail(doc, table);
        }

        /**
         * Put GLAccountTotal Header
         *
         * @param doc Document
         * @throws DocumentException Document exception
         */
        public void putHeader(Document doc) throws DocumentException {

            Font font;
            PdfPTable t;
            PdfPCell cell;

            font = new Font(COURB8);
            // Uses the same six widths as put, so the labels sit above their values.
            t =
                    new PdfPTable(new float[] { 16f / FIXEDCOLUMNS, 36f / FIXEDCOLUMNS,
                                                26f / FIXEDCOLUMNS, 26f / FIXEDCOLUMNS,
                                                12f / FIXEDCOLUMNS, 16f / FIXEDCOLUMNS });
            t.setWidthPercentage(100);
            t.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            t.getDefaultCell().setBackgroundColor(SLATE);
            font.setColor(Color.WHITE);
            t.getDefaultCell().setColspan(6);
            t.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            t.addCell(new Phrase("GL ACCOUNT TOTALS", font));
            t.getDefaultCell().setColspan(1);
            t.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            t.addCell(new Phrase("GL Acct Number", font));
            t.addCell(new Phrase("Description", font));
            t.addCell(new Phrase("Type", font));
            t.addCell(new Phrase("Branch", font));
            t.addCell(new Phrase("EntryType", font));
            t.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            t.addCell(new Phrase("Amount", font));
            cell = new PdfPCell(t);
            cell.setBorder(0);
            dia.divIntAccrualTable.addCell(cell);
            dia.divIntAccrualTable.setHeaderRows(2);

        }
    }

    /**
     * Exception - read/write
     */
    public class Exception {

        DividendInterestAccrualReport dia;
        String message = "";

        public Exception(DividendInterestAccrualReport dia) {
            this.dia = dia;
        }

        /**
         * Get Exception
         *
         * @param xml XMLSerialize
         * @throws XMLStreamException XML stream exception
         */
        public void get(XMLSerialize xml) throws XMLStreamException {

            while (xml.nextSubElement()) {
                if (xml.nameEquals("message")) {
                    message = xml.getString();
                } else {
                    dia.testSkipElement(xml);
                }
            }
        }

        /**
         * Put Exception
         *
         * @param doc Document
         * @throws DocumentException Document exception
         */
        public void put(Document doc, PdfPTable table) throws DocumentException {

            Font font = new Font(COURN8);
            // A 16-unit blank indent matching the GL account number column, followed by the
            // message across the remaining 116 units.
            PdfPTable t = new PdfPTable(new float[] { 16f / FIXEDCOLUMNS,
                                                      116f / FIXEDCOLUMNS });
            t.setWidthPercentage(100);
            t.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            t.getDefaultCell().setColspan(1);
            t.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            t.addCell(new Phrase("", font));
            // The message is printed as read, after an Exception: label.
            t.addCell(new Phrase("Exception: " + message, font));
            PdfPCell cell = new PdfPCell(t);
            cell.setBorder(0);
            table.addCell(cell);
        }
    }

    /**
     * Replaces the totals with new zero Money objects instead of resetting the old ones. Total
     * rows already built keep references to the previous objects, so the reset does not change
     * their values.
     */
    public void clearSubTotals() {
        typeTotalCount = 0;
        typeTotalBalanceMoney = new Money((long) 0);
        typeTotalAccrualAmountMoney = new Money((long) 0);
        typeTotalAccruedUnpaidAmountMoney = new Money((long) 0);
    }

    /**
     * Every get method in the report sends children it does not recognise here, so unrecognised
     * input is handled in this one place by XMLSerialize.skipElement.
     */
    public void testSkipElement(XMLSerialize xml) throws XMLStreamException {
        xml.skipElement();
    }

    /**
     * Wraps a row table in a borderless cell, shades it when the running detail count is even, and
     * appends it to divIntAccrualTable. Every 20th row adds the still-incomplete table to the
     * document, so iText writes the rows gathered so far and keeps the table open for more. For
     * example, rows 2, 4 and so on up to 20 are shaded, and row 20 triggers the first write.
     */
    public void putDetail(Document document,
                          PdfPTable table) throws DocumentException {

        PdfPCell cell = new PdfPCell(table);
        cell.setBorder(0);
        ++detailCount;
        if (detailCount % 2 == 0)
            cell.setBackgroundColor(LIGHTBLUE);
        divIntAccrualTable.addCell(cell);
        if (detailCount % 20 == 0)
            document.add(divIntAccrualTable);
    }

    /**
     * Begins a section table that is one column wide, full width and marked incomplete so
     * putDetail can write it in chunks. Its first row is a blank spacer set as a header row, so
     * each page of the section starts with a blank line. The putHeader methods then add their
     * labels and raise the header count to two.
     */
    public void startDivIntAccrualTable() throws DocumentException {

        divIntAccrualTable = new PdfPTable(1);
        divIntAccrualTable.setComplete(false);
        divIntAccrualTable.setWidthPercentage(100);
        PdfPCell cell = new PdfPCell(new Phrase(" "));
        cell.setBorder(0);
        divIntAccrualTable.addCell(cell);
        divIntAccrualTable.setHeaderRows(1);
    }

    /**
     * Produces the whole PDF in one pass over the input. The output has one section per type
     * element as it is read, then the type totals, the GL account totals and finally the prologue
     * answers. Each later section starts on a new page and gets its own bookmark.
     */
    public void processDividendInterestAccrual() throws DocumentException,
                                                        XMLStreamException,
                                                        FileNotFoundException,
                                                        IOException {
        /*
         * Output initialized
         */
        document = new Document(pagesize);
        // The writer binds the document to the output stream. The art box and page events are set
        // before open so the first page already gets its header and footer.
        pdfWriter = PdfWriter.getInstance(document, os);
        HeaderFooter events = new HeaderFooter(this);
        // The art box leaves a 36-point margin on every side, from 36,36 to 756,576 on the 792 by
        // 612 page, and onEndPage positions the header and page number from it.
        pdfWriter.setBoxSize("art",
                             new Rectangle(36, 36, pageWidth - 36, pageHeight - 36));
        pdfWriter.setPageEvent(events);
        // Metadata is added before open so it goes into the PDF's document information.
        document.addTitle("Dividend Interest Accrual Report");
        document.addAuthor("Sample Author, Sample Company");
        document.addSubject("Dividend Interest Accrual Report");
        document.addKeywords("Dividend, Interest, Accrual, Batch, Report");
        document.addCreator("DividendInterestAccrualReport.java, using iText");
        document.open();
        // The root outline is fetched after open and kept for the section bookmarks.
        outlineRoot = pdfWriter.getRootOutline();
        // A table is started now so divIntAccrualTable exists before the first type; if the input
        // has no type element, the type totals section later replaces it.
        startDivIntAccrualTable();

        // Root element
        xml.getRootElement();
        // A root element with any other name stops the run with an XMLStreamException naming the
        // element found, before any report content is added.
        if (!xml.nameEquals("dividendInterestAccrualReport")) {
            throw new XMLStreamException("Invalid root element name - " +
                                         xml.getNameLocalPart());
        }
        // Report sections
        prologue = new Prologue(this);
        events.setInstitutionId(prologue.institutionId);
        events.setInstitutionName(prologue.institutionName);
        events.setProductionDate(prologue.productionDate);
        events.setProductionTime(prologue.productionTime);
        events.setReportTitle(prologue.reportTitle);
        // Top-level children are dispatched by name and unknown names are skipped, so the order of
        // children in the input decides what each type section and page header shows.
        while (xml.nextSubElement()) {
            // The header and footer take their text from the prologue, so pages ended before the
            // prologue is read show its defaults. The prologue values
            // themselves are printed only at the end.
            if (xml.nameEquals("prologue")) {
                prologue.get(xml);
                events.setInstitutionId(prologue.institutionId);
                events.setInstitutionName(prologue.institutionName);
                events.setProductionDate(prologue.productionDate);
                events.setProductionTime(prologue.productionTime);
                events.setReportTitle(prologue.reportTitle);
            } else if (xml.nameEquals("type")) {
                // A type is drawn as soon as it is read, so its header wording and category follow
                // the prologue only when the prologue element came earlier in the input.
                Type type = new Type(this);
                type.get(xml);
                type.put(document);
            } else if (xml.nameEquals("typeTotal")) {
                TypeTotal tt = new TypeTotal(this);
                tt.get(xml);
                typeTotalArrayList.add(tt);
            } else if (xml.nameEquals("glAccountTotal")) {
                GLAccountTotal gat = new GLAccountTotal(this);
                gat.get(xml);
                glAccountTotalArrayList.add(gat);
            } else {
                testSkipElement(xml);
            }
        }
        if (typeCount > 0) { // Write last division table
            // Marking the table complete adds any rows the 20-row chunks have not written yet; the
            // next section then starts on a new page.
            divIntAccrualTable.setComplete(true);
            document.add(divIntAccrualTable);
            document.newPage();
        }

        // The Type Totals bookmark points at the top of the new page, where the section table is
        // about to be added.
        PdfOutline outlineChild =
            new PdfOutline(outlineRoot,
                           new PdfDestination(PdfDestination.FITH,
                                              pdfWriter.getVerticalPosition(true)),
                           "Type Totals", true);

        startDivIntAccrualTable();
        // A blank TypeTotal is used only to draw the column header; its own fields are never
        // printed.
        TypeTotal tth = new TypeTotal(this);
        tth.putHeader(document);
        for (TypeTotal tt : typeTotalArrayList) {
            tt.put(document);
        }

        // The grand Total row takes the sums added by typeTotal elements since the last
        // clearSubTotals, which means all typeTotal elements read after the final type. Its money
        // strings come from Money.toString and then pass through the same display formatting as
        // the other rows.
        TypeTotal tot = new TypeTotal(this);
        tot.typeDescription = "Total:";
        tot.count = Integer.toString(typeTotalCount);
        tot.balanceMoney = typeTotalBalanceMoney;
        tot.balanceStr = tot.balanceMoney.toString();
        tot.accrualAmountMoney = typeTotalAccrualAmountMoney;
        tot.accrualAmountStr = tot.accrualAmountMoney.toString();
        tot.put(document);
        clearSubTotals();

        divIntAccrualTable.setComplete(true);
        document.add(divIntAccrualTable);
        document.newPage();

        // The GL Account Totals section gets its own bookmark, a fresh table with the column
        // header, and one detail row per glAccountTotal element in reading order.
        outlineChild =
                new PdfOutline(outlineRoot, new PdfDestination(PdfDestination.FITH,
                                                               pdfWriter.getVerticalPosition(true)),
                               "GL Account Totals", true);

        startDivIntAccrualTable();
        GLAccountTotal gath = new GLAccountTotal(this);
        gath.putHeader(document);
        for (GLAccountTotal gat : glAccountTotalArrayList) {
            gat.put(document);
        }

        divIntAccrualTable.setComplete(true);
        document.add(divIntAccrualTable);
        document.newPage();

        outlineChild =
                new PdfOutline(outlineRoot, new PdfDestination(PdfDestination.FITH,
                                                               pdfWriter.getVerticalPosition(true)),
                               "Batch Answers", true);

        // The prologue answers come last, after their own bookmark, and their table is added
        // directly to the document rather than through divIntAccrualTable.
        prologue.put(document);
        // Closing the document ends the last page, which fires the footer event once more, and
        // finishes writing the PDF to the output stream.
        document.close();
    }
}
