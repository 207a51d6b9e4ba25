/*
 * Turns an XML general-ledger transaction register, read from a stream, into a landscape PDF
 * report with iText, then prints the page count as a small XML record. processGLTranReg opens the
 * document and builds one long single-column table whose two repeating header rows are a blank
 * spacer and the column titles. It then walks the root element's children. Each gl element is
 * parsed into a GL with its Entry children and drawn as a header row, one row per entry and a
 * footer row. An epilogue becomes a totals row. The prologue fills the run details used by the
 * page header and printed on a final page. Every row goes through putDetail, which shades it and
 * writes the table out whenever a running count reaches a multiple of 20, while a HeaderFooter
 * page event counts pages and draws the title, time and page number.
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
import java.util.Iterator;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Format General Ledger Transaction Register into PDF
 *
 */

public class GLTranRegister
{
//  Do you want errors written to stderr?
    private final boolean DEBUGMODE = false;

    private final String GLTRANREGNAMESPACE = "http://ns.example/ns/glTranRegister/v1.0";

    /**
     * Shared 8-point and 12-point base fonts. The table builders copy them with new Font(...)
     * before changing a colour, so these shared instances keep their default black.
     */
    private final Font COURN8 = FontFactory.getFont(FontFactory.COURIER, 8, Font.NORMAL);
    private final Font COURB8 = FontFactory.getFont(FontFactory.COURIER, 8, Font.BOLD);
    private final Font HELVN8 = FontFactory.getFont(FontFactory.HELVETICA, 8, Font.NORMAL);
    private final Font HELVB8 = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 8, Font.BOLD);
    private final Font HELVI8 = FontFactory.getFont(FontFactory.HELVETICA_OBLIQUE, 8, Font.ITALIC);
    private final Font HELVBI8 = FontFactory.getFont(FontFactory.HELVETICA_BOLDOBLIQUE, 8, Font.BOLDITALIC);
    private final Font HELVB12 = FontFactory.getFont(FontFactory.HELVETICA, 12, Font.BOLD);
    private final Font DINGN8 = FontFactory.getFont(FontFactory.ZAPFDINGBATS, 8, Font.NORMAL);
    private final Font DINGB8 = FontFactory.getFont(FontFactory.ZAPFDINGBATS, 8, Font.BOLD);
    private final String ARROW = String.valueOf('Ü');

    /**
     * Row fills used by putDetail and the table event: SLATE behind title rows, LIGHTBLUE for the
     * totals row and alternate prologue rows, LIGHTGREEN for every other entry, CORELATIONBLUE for
     * GL footers, and BLACK for the footer's bottom rule.
     */
    private final Color BLACK      = new Color(  0,  0,  0);
    private final Color SLATE      = new Color(105,127,148);
    private final Color LIGHTBLUE  = new Color(218,235,239);
    private final Color LIGHTGREEN = new Color(153,225,153);
    private final Color CORELATIONBLUE = new Color(183,221,232);

    private final int FIXEDCOLUMNS = 132;

    /**
     * prologue is created before parsing starts, so its defaults are always available to the page
     * header and the final page; epilogue stays null unless an epilogue element appears.
     */
    Prologue  prologue  = null;
    Epilogue  epilogue  = null;
    /**
     * Position of the latest row in the current GL's run. putDetail sets it to 1 for a GL header
     * and adds 1 per entry, and uses it both for the green striping and to decide when to write
     * the main table out.
     */
    private   int detailCount = 0;
    /**
     * Incremented by HeaderFooter.onStartPage for each page begun, so during onEndPage it holds
     * the number of the page being finished.
     */
    private   int pageNumber  = 0;
    private   DataFormat dataFormat = new DataFormat();

    /**
     * Pull reader over the input stream, attached in the constructor and advanced by
     * processGLTranReg and by every get method.
     */
    private   XMLSerialize xml = null;

    private   Document document = null;
    private   PdfWriter pdfWriter = null;
    /**
     * Root of the PDF bookmark tree, set only after document.open; Prologue, Epilogue and GL hang
     * their bookmarks from it.
     */
    public    PdfOutline outlineRoot = null;

    private   InputStream is = null;
    private   OutputStream os = null;

    /**
     * 792 by 612 points is 11 by 8.5 inches at 72 points per inch, which gives a landscape letter
     * page.
     */
    private   int pageWidth = 792;
    private   int pageHeight = 612;
    private   Rectangle pagesize = new Rectangle(pageWidth, pageHeight);

    /**
     * Single-column table that holds every GL, entry and totals row. It is kept incomplete while
     * rows are appended, so it can be added to the document in batches.
     */
    private PdfPTable glTranRegTable = null;

    /**
     * Code of the category that last received a bookmark; GL.put compares each GL's category
     * against it.
     */
    private String lastCategory = "";

    /**
     * Right cell paddings in points. Amounts not shown in angle brackets get rpSpace (6.6), and
     * the padding is put back to rpNormal (2.0) afterwards so the shared default cell does not
     * pass the wider value to later cells.
     */
    private Float rpNormal = new Float(2.0);
    private Float rpSpace  = new Float(6.6);

    /**
     * Command-line entry point: renders the XML named by the first argument into the PDF named by
     * the second, then writes the page count to standard output.
     */
    public static void main(String[] args) throws DocumentException, IOException, FileNotFoundException, XMLStreamException
    {

        BufferedInputStream   bufferedInputStream   = null;
        BufferedOutputStream  bufferedOutputStream  = null;
        GLTranRegister do_gltranreg = null;
        XMLStreamWriter xmlsw =  null;

        String inputFilename  = null;
        String outputFilename = null;

//      The input and output files are given on the command line.

        if(args.length == 2)
        {
            // Only exactly two arguments are taken, input first and output second; any other count
            // leaves both names null.
            inputFilename  = args[0];
            outputFilename = args[1];
        }

        bufferedInputStream  = new BufferedInputStream (new FileInputStream(inputFilename));
        bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(outputFilename));

        do_gltranreg = new GLTranRegister(bufferedInputStream, bufferedOutputStream);

        do_gltranreg.processGLTranReg();

//      We've got the results, write out an XML record describing how many pages
//      were produced in this report.

        xmlsw = XMLOutputFactory.newInstance().
                createXMLStreamWriter(new BufferedOutputStream(System.out));

        // The record is a root element with one pageCount child holding the decimal count, for
        // example <root><pageCount>4</pageCount></root> when getPageCount returns 4.
        xmlsw.writeStartElement("root");
            xmlsw.writeStartElement("pageCount");
                xmlsw.writeCharacters(new Integer(do_gltranreg.getPageCount()).toString());
            xmlsw.writeEndElement();
        xmlsw.writeEndElement();

        xmlsw.flush();
        xmlsw.close();
    };
    
    /**
     * Keeps both streams and points a new XMLSerialize reader at the input; nothing is read until
     * processGLTranReg runs.
     */
    GLTranRegister(InputStream is, OutputStream os) throws XMLStreamException
    {
        this.is = is;
        this.os = os;

        xml = new XMLSerialize();
        xml.setXMLReader(this.is);
    };

    /**
     * Returns one less than the number of pages started as counted by HeaderFooter.onStartPage. A
     * report that began 5 pages returns 4, and a call made before processGLTranReg returns -1.
     */
    public int getPageCount()
    {
        int result = 0;

        result = pageNumber-1;

        return result;
    }

    /**
     * Page event handler registered before document.open. It counts pages as they start and, as
     * each page ends, draws the title line, the production time and the page number inside the
     * writer's art box. The text fields are read at drawing time, so a value given to a setter
     * applies to every page that ends after that call.
     */
    class HeaderFooter extends PdfPageEventHelper
    {
        GLTranRegister tr;

        Phrase pageHeaderLeft     = null;
        Phrase pageHeaderRight    = null;
        Phrase pageHeaderSubtitle = null;

        String institutionId;
        String reportTitle;
        String institutionName;
        String productionDate;
        String productionTime;

        public HeaderFooter(GLTranRegister tr) { this.tr = tr; }

        public void setInstitutionId(String institutionId)      { this.institutionId      = institutionId; }
        public void setReportTitle(String reportTitle)          { this.reportTitle        = reportTitle; }
        public void setInstitutionName(String institutionName)  { this.institutionName    = institutionName; }
        public void setProductionDate(String productionDate)    { this.productionDate     = productionDate; }
        public void setProductionTime(String productionTime)    { this.productionTime     = productionTime; }

        public void onOpenDocument(PdfWriter writer, Document document)
        {
        }

        public void onStartPage(PdfWriter writer, Document document)
        {
            // Counting at page start means pageNumber already holds the current page's number when
            // onEndPage prints it.
            tr.pageNumber ++;
        }

        public void onEndPage(PdfWriter writer, Document document)
        {
            // These values come from the setters, which processGLTranReg calls with the prologue's
            // defaults before the first gl, and again when it reads the prologue element.
            pageHeaderLeft = new Phrase(reportTitle + " - " + institutionName, tr.HELVB12);
            pageHeaderRight = new Phrase(productionTime, tr.HELVB12);

            // This is the inset rectangle set in processGLTranReg: left 36, bottom 36, right 756,
            // top 576.
            Rectangle pageSize = writer.getBoxSize("art");

            // The title and institution name are drawn flush left and the production time flush
            // right, both on the art box's top edge at y = 576.
            ColumnText.showTextAligned(writer.getDirectContent(),
                Element.ALIGN_LEFT, pageHeaderLeft,
                    pageSize.getLeft(), pageSize.getTop(), 0);
            ColumnText.showTextAligned(writer.getDirectContent(),
                Element.ALIGN_RIGHT, pageHeaderRight,
                    pageSize.getRight(), pageSize.getTop(), 0);

//          Print out the page number.

                Phrase pageNum = new Phrase(String.format("page %d", tr.pageNumber));
            // Drawn right-aligned at x = 756, 18 points below the art box bottom, so at y = 36 -
            // 18 = 18.
            ColumnText.showTextAligned(writer.getDirectContent(),
                Element.ALIGN_RIGHT, pageNum,
                    pageSize.getRight(), pageSize.getBottom()-18, 0);
        }
    }

    /**
     * Table event that paints every other body row light blue on the background canvas once the
     * table is laid out. Row k spans from height[k] to height[k+1], and width[k] holds that row's
     * column edges. The loop starts one row past the header rows and stops before the footer rows.
     * For the prologue table, with 2 header rows and no footers, k runs 3, 5, 7, 9, 11, which
     * shades Institution Name, Production Date, Report Title, Ending Date and Ending GL Account
     * Number.
     */
    public class AlternatingBackground implements PdfPTableEvent {
        public void tableLayout(PdfPTable table, float[][] width, float[] height, int headerRows, int rowStart, PdfContentByte[] canvas) {
            int	start = width.length - table.getFooterRows();
            for (int k = table.getHeaderRows() - table.getFooterRows() + 1; k < start; k += 2) {
              // The rectangle runs from the first cell's left edge to the last cell's right edge
              // and has no border, so the fill covers the whole row.
              Rectangle rect = new Rectangle(width[k][0], height[k], width[k][width[k].length - 1], height[k + 1]);
              rect.setBackgroundColor(LIGHTBLUE);
              rect.setBorder(Rectangle.NO_BORDER);
              canvas[PdfPTable.BACKGROUNDCANVAS].rectangle(rect);
            }
          }
    }

/**
 * Format the MAIN "prologue" which contains run information.
 */

    public class Prologue
    {
        GLTranRegister tr;

        /**
         * Defaults used when the prologue element lacks a child. If no prologue element is read at
         * all, the page header shows institutionName, reportTitle and productionTime from these
         * values.
         */
        String institutionId        = "0";
        String institutionName      = "(No CU Name Specified)";
        String databaseName         = "";
        String productionDate       = "";
        String productionTime       = "";
        String reportTitle          = "(No Report Title Specified)";
        String beginningDate        = "";
        String endingDate           = "";
        String beginningGLAccountNumber = "";
        String endingGLAccountNumber = "";

        public Prologue(GLTranRegister tr) { this.tr = tr; }

        /**
         * Reads the prologue element's children by name and stores each value as text. A repeated
         * child overwrites the earlier value, and an unrecognised child is skipped with its whole
         * sub-tree through testSkipElement.
         */
        public void get(XMLSerialize ct) throws XMLStreamException
        {
            while(ct.nextSubElement())
            {
                if      (ct.nameEquals("institutionId"))      { institutionId  = ct.getString(); }
                else if (ct.nameEquals("institutionName"))    { institutionName = ct.getString(); }
                else if (ct.nameEquals("databaseName"))       { databaseName   = ct.getString(); }
                else if (ct.nameEquals("productionDate"))     { productionDate = ct.getString(); }
                else if (ct.nameEquals("productionTime"))     { productionTime = ct.getString(); }
                else if (ct.nameEquals("reportTitle"))        { reportTitle    = ct.getString(); }
                else if (ct.nameEquals("beginningDate"))      { beginningDate  = ct.getString();}
                else if (ct.nameEquals("endingDate"))         { endingDate     = ct.getString(); }
                else if (ct.nameEquals("beginningGLAccountNumber")){ beginningGLAccountNumber = ct.getString(); }
                else if (ct.nameEquals("endingGLAccountNumber")){ endingGLAccountNumber = ct.getString(); }
                else    { tr.testSkipElement(ct); }
            }
        }

        /**
         * Adds a "Batch Answers" bookmark at the current writing position, then a label and value
         * table. The table goes straight into the document rather than into the main register
         * table, and processGLTranReg calls this after starting a new page at the end of the run.
         */
        public void put(Document document) throws DocumentException
        {
            new PdfOutline
                (tr.outlineRoot,
                    new PdfDestination(PdfDestination.FITH, tr.pdfWriter.getVerticalPosition(true)),
                        "Batch Answers",true);

            Font font = new Font(tr.HELVB8);
            font.setColor(Color.WHITE);

            // Widths are units out of 132, so {30,102} gives fractions of about 0.227 and 0.773 of
            // the table width.
            int columns = 132;

            int colWidthValue[] = {30,102};
            float[] colWidthPct = new float[colWidthValue.length];

            for( int colCounter = 0 ; colCounter < colWidthPct.length ; colCounter++ )
            {
                colWidthPct[colCounter] =  (float)colWidthValue[colCounter]/columns;
            }

            PdfPTable prologueTable = new PdfPTable(colWidthPct);
            prologueTable.setWidthPercentage(100.0f);
            prologueTable.getDefaultCell().setBorder(0);
            // Colspan 2 makes each of the next two cells fill a whole row: a blank spacer, then
            // the slate title bar.
            prologueTable.getDefaultCell().setColspan(2);
            prologueTable.getDefaultCell().setRowspan(1);
            prologueTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);

            prologueTable.addCell(new Phrase(" ",font));

            prologueTable.getDefaultCell().setBackgroundColor(SLATE);
            prologueTable.addCell(new Phrase("Batch Answers",font));
            // Marks the first two rows, the spacer and the title, as headers repeated on any page
            // the table spans.
            prologueTable.setHeaderRows(2);

            Font prologueFont = new Font(tr.HELVN8);

            // Clearing the fill and the colspan keeps the slate title styling off the label and
            // value pairs, which take one column each.
            prologueTable.getDefaultCell().setBackgroundColor(null);
            prologueTable.getDefaultCell().setColspan(1);
            prologueTable.addCell(new Phrase("Institution ID",prologueFont));
            prologueTable.addCell(new Phrase(institutionId,prologueFont));
            prologueTable.addCell(new Phrase("Institution Name",prologueFont));
            prologueTable.addCell(new Phrase(institutionName,prologueFont));
            prologueTable.addCell(new Phrase("Database Name",prologueFont));
            prologueTable.addCell(new Phrase(databaseName,prologueFont));
            prologueTable.addCell(new Phrase("Production Date",prologueFont));
            // Only the production date is reformatted through DataFormat; every other value prints
            // exactly as read.
            prologueTable.addCell(new Phrase(tr.dataFormat.convertDateToDisplay(productionDate),prologueFont));
            prologueTable.addCell(new Phrase("Production Time",prologueFont));
            prologueTable.addCell(new Phrase(productionTime,prologueFont));
            prologueTable.addCell(new Phrase("Report Title",prologueFont));
            prologueTable.addCell(new Phrase(reportTitle,prologueFont));
            prologueTable.addCell(new Phrase("Beginning Date",prologueFont));
            prologueTable.addCell(new Phrase(beginningDate,prologueFont));
            prologueTable.addCell(new Phrase("Ending Date",prologueFont));
            prologueTable.addCell(new Phrase(endingDate,prologueFont));
            prologueTable.addCell(new Phrase("Beginning GL Account Number",prologueFont));
            prologueTable.addCell(new Phrase(beginningGLAccountNumber,prologueFont));
            prologueTable.addCell(new Phrase("Ending GL Account Number",prologueFont));
            prologueTable.addCell(new Phrase(endingGLAccountNumber,prologueFont));

            // Alternate pairs are shaded by the table event, not by cell fills.
            prologueTable.setTableEvent(new AlternatingBackground());

            document.add(prologueTable);
        }
    }

/**
 * Format the MAIN "epilogue" which contains run totals.
 */

    public class Epilogue
    {
        GLTranRegister tr;

        String debitsStr = "0.00";
        Money debitsMoney = new Money();

        String  creditsStr = "0.00";
        Money creditsMoney = new Money();

        public Epilogue(GLTranRegister tr) { this.tr = tr; }

        /**
         * Keeps both the raw text, which put formats for display, and a Money value parsed from
         * that text.
         */
        public void get(XMLSerialize ct) throws XMLStreamException
        {
            while(ct.nextSubElement())
            {
                if      (ct.nameEquals("debits"))  { debitsStr  = ct.getString(); debitsMoney.fromString(debitsStr); }
                else if (ct.nameEquals("credits")) { creditsStr = ct.getString(); creditsMoney.fromString(creditsStr); }
                else    { tr.testSkipElement(ct); }
            }
        }

        /**
         * Adds a "Totals" bookmark and sends one row through putDetail as a "total", which gives
         * it the light blue fill without changing detailCount.
         */
        public void put(Document document) throws DocumentException
        {
            new PdfOutline
                (tr.outlineRoot,
                    new PdfDestination(PdfDestination.FITH, tr.pdfWriter.getVerticalPosition(true)),
                        "Totals",true);

            PdfPTable prologueTable = new PdfPTable(1);
            prologueTable.setWidthPercentage(100.0f);

            Font font = new Font(tr.HELVN8);

            Font  reportFont   = new Font(tr.HELVB8);

            int columns = 132;
            // 74+18+2+18+20 = 132. The 74 equals the first ten register columns
            // (11+2+11+2+10+2+10+2+22+2), so the debit and credit totals sit under the Debit and
            // Credit columns, and the final 20 covers the gap and the Balance column.
            int colWidthValue[] = {74,18,2,18,20};

            float[] colWidthPct = new float[colWidthValue.length];

            for( int colCounter = 0 ; colCounter < colWidthPct.length ; colCounter++ )
            {
                colWidthPct[colCounter] =  (float)colWidthValue[colCounter]/columns;
            }

            PdfPTable totalsTable = new PdfPTable(colWidthPct);
            totalsTable.setWidthPercentage(100.0f);
            totalsTable.getDefaultCell().setBorder(0);
            totalsTable.getDefaultCell().setColspan(1);
            totalsTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);

            totalsTable.addCell(new Phrase("TOTAL:",reportFont));
            totalsTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);

            String formattedDebits = tr.dataFormat.convertMoneyToDisplay(debitsStr);
            totalsTable.addCell(new Phrase(formattedDebits,reportFont));
            totalsTable.addCell(new Phrase(""));

            String formattedCredits = tr.dataFormat.convertMoneyToDisplay(creditsStr);
            totalsTable.addCell(new Phrase(formattedCredits,reportFont));
            totalsTable.addCell(new Phrase(""));

            // Nesting the five-column table in a cell of a one-column table lets putDetail wrap
            // and shade it like any other register row.
            PdfPCell window = new PdfPCell(totalsTable);
            window.setBorder(0);

            prologueTable.addCell(window);

            tr.putDetail(document, prologueTable, "total");
        }
    }

/**
 * The GL for an account.
 */

    public class GL
    {
        GLTranRegister tr;

        String serial       = "";
        String glAccountNumber = "";
        String description  = "";
        /**
         * Category used when the gl element has no category child.
         */
        Option category     = new Option("E","Expense");

        String beginningDate = "";

        String beginningBalanceStr = "0.00";
        Money  beginningBalanceMoney = new Money();

        /**
         * Filled in document order by get; put renders the entries in that same order.
         */
        ArrayList<Entry> entryArrayList = null;

        String  endingDate = "";

        String  endingBalanceStr = "0.00";
        Money   endingBalanceMoney = new Money();

        String   averageBalanceStr = "0.00";
        Money   averageBalanceMoney = new Money();

        String  debitsStr = "0.00";
        Money   debitsMoney = new Money();

        String  creditsStr = "0.00";
        Money   creditsMoney = new Money();

        public GL(GLTranRegister tr)
        {
            this.tr = tr;
            this.entryArrayList = new ArrayList<Entry>();
        }

        /**
         * Each entry child is parsed at once by a new Entry, which consumes its sub-tree before
         * the next sibling is read. The debits, credits and ending balance that the footer prints
         * come from these elements and are not summed from the entries.
         */
        public void get(XMLSerialize ct) throws XMLStreamException
        {
            while(ct.nextSubElement())
            {
                if      (ct.nameEquals("serial"))               { serial        = ct.getString(); }
                else if (ct.nameEquals("glAccountNumber"))      { glAccountNumber   = ct.getString(); }
                else if (ct.nameEquals("description"))          { description  = ct.getString(); }
                else if (ct.nameEquals("category"))             { category      = ct.getOption(); }
                else if (ct.nameEquals("beginningDate"))        { beginningDate = ct.getString(); }
                else if (ct.nameEquals("beginningBalance"))     { beginningBalanceStr      = ct.getString(); beginningBalanceMoney.fromString(beginningBalanceStr);}
                else if (ct.nameEquals("entry"))                
                {
                    Entry entry = new Entry(tr);
                    entry.get(ct);
                    this.entryArrayList.add(entry);
                }
                else if (ct.nameEquals("endingDate")) { endingDate = ct.getString(); }
                else if (ct.nameEquals("endingBalance")) { endingBalanceStr  = ct.getString(); endingBalanceMoney.fromString(endingBalanceStr);}
                else if (ct.nameEquals("averageBalance")) { averageBalanceStr  = ct.getString(); averageBalanceMoney.fromString(averageBalanceStr);}
                else if (ct.nameEquals("debits"))       { debitsStr     = ct.getString(); debitsMoney.fromString(debitsStr); }
                else if (ct.nameEquals("credits"))      { creditsStr    = ct.getString(); creditsMoney.fromString(creditsStr); }
                else    { tr.testSkipElement(ct); }
            }
        }

        /**
         * Sends three kinds of rows through putDetail in order: a "header" row with the starting
         * balance, one "entry" row per Entry, then a "subTotal" footer. Before the header, a
         * bookmark named with the category description is added whenever the category does not
         * equal lastCategory.
         */
        public void put(Document document) throws DocumentException
        {
            if(!category.equals(tr.lastCategory))
            {
                new PdfOutline
                    (tr.outlineRoot,
                        new PdfDestination(PdfDestination.FITH, tr.pdfWriter.getVerticalPosition(true)),
                            category.getDescription(), true);

                // Storing the code makes it the value the next GL's category is compared against.
                tr.lastCategory = category.getCode();
            }

            Font  reportFont    = new Font(tr.HELVN8);
            Font  reportFontB   = new Font(tr.HELVB8);
            Font  reportFontI   = new Font(tr.HELVI8);

            int columns = 132;
            // The 15 register columns sum to 132: value columns of 11, 11, 10, 10, 22, 18, 18 and
            // 18 with 2-unit gaps between them. The column titles, header, entry and footer rows
            // all use this layout so their columns line up.
            int colWidthValue[] = {11,2,11,2,10,2,10,2,22,2,18,2,18,2,18};

            float[] colWidthPct = new float[colWidthValue.length];

            for( int colCounter = 0 ; colCounter < colWidthPct.length ; colCounter++ )
            {
                colWidthPct[colCounter] =  (float)colWidthValue[colCounter]/columns;
            }

            PdfPTable glTable = new PdfPTable(colWidthPct);
            glTable.setWidthPercentage(100.0f);
            glTable.getDefaultCell().setBorder(0);
            glTable.getDefaultCell().setColspan(1);
            glTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);

            glTable.addCell(new Phrase(beginningDate,reportFontB));
            glTable.addCell(new Phrase(""));
            // Header row layout: date in column 0, account number across columns 2 to 6,
            // description across 8 to 10, the label in 12 and the balance in 14, which makes 15
            // columns in all.
            glTable.getDefaultCell().setColspan(5);

            glTable.addCell(new Phrase(glAccountNumber,reportFontB));
            glTable.getDefaultCell().setColspan(1);

            glTable.addCell(new Phrase(""));
            glTable.getDefaultCell().setColspan(3);

            glTable.addCell(new Phrase(description,reportFontB));
            glTable.getDefaultCell().setColspan(1);

            glTable.addCell(new Phrase(""));
            glTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);

            glTable.addCell(new Phrase("Starting Balance: ",reportFontB));
            glTable.addCell(new Phrase(""));

            // For example, if the display string is -1250.00 the cell shows <1250.00> with normal
            // padding, while 1250.00 becomes "1250.00 " and gets the wider rpSpace padding.
            String startingBalanceStr = tr.dataFormat.convertMoneyToDisplay(beginningBalanceStr);

            String balanceStr = tr.bracketNegAmount(startingBalanceStr);

            // Amounts without brackets get 6.6 points of right padding instead of 2.0, which moves
            // them left from the cell's right edge.
            if(!balanceStr.substring(0, 1).equals("<"))
            {
                glTable.getDefaultCell().setPaddingRight(tr.rpSpace);
            }

            glTable.addCell(new Phrase(balanceStr,reportFontB));

            glTable.getDefaultCell().setPaddingRight(tr.rpNormal);

            // "header" resets detailCount to 1, so striping restarts with each GL and its first
            // entry, at count 2, is green.
            tr.putDetail(document, glTable, "header");

//          Now output all the entries...

            Iterator it = this.entryArrayList.iterator();

            while (it.hasNext()) 
            {
                Entry entry = (Entry) it.next();
                entry.put(document);
            }

            PdfPTable footerTable = new PdfPTable(colWidthPct);
            footerTable.setWidthPercentage(100.0f);
            footerTable.getDefaultCell().setBorder(0);
            footerTable.getDefaultCell().setColspan(1);
            footerTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);

            // With no entries, the footer is a single italic note spanning columns 1 to 14 in
            // place of the totals.
            if(entryArrayList.isEmpty())
            {
                footerTable.getDefaultCell().setColspan(1);
                footerTable.addCell(new Phrase(""));
                footerTable.getDefaultCell().setColspan(14);
                footerTable.addCell(new Phrase("No activity "+beginningDate+" to "+endingDate, reportFontI));
                footerTable.getDefaultCell().setColspan(1);
            }
            else
            {
                // Footer layout: ending date in column 0, label across columns 2 to 8, debit total
                // in 10, credit total in 12 and ending balance in 14.
                footerTable.addCell(new Phrase(endingDate,reportFontB));
                footerTable.addCell(new Phrase(""));
                footerTable.getDefaultCell().setColspan(7);

                footerTable.addCell(new Phrase("Ending Balance: ",reportFontB));
                footerTable.getDefaultCell().setColspan(1);

                footerTable.addCell(new Phrase(""));
                footerTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);

                String debitStr = tr.dataFormat.convertMoneyToDisplay(this.debitsStr);
                footerTable.addCell(new Phrase(debitStr,reportFontB));

                footerTable.addCell(new Phrase(""));

                String creditStr = tr.dataFormat.convertMoneyToDisplay(this.creditsStr);
                footerTable.addCell(new Phrase(creditStr,reportFontB));

                footerTable.addCell(new Phrase(""));

                String endingBalanceStr = tr.dataFormat.convertMoneyToDisplay(this.endingBalanceStr);

                String endingShowBalance = tr.bracketNegAmount(endingBalanceStr);

                if(!endingShowBalance.substring(0, 1).equals("<"))
                {
                    footerTable.getDefaultCell().setPaddingRight(tr.rpSpace);
                }

                footerTable.addCell(new Phrase(endingShowBalance,reportFontB));
                footerTable.getDefaultCell().setPaddingRight(tr.rpNormal);
            }

            // "subTotal" gives the footer its blue fill and black bottom rule, and detailCount
            // keeps the last entry's value.
            tr.putDetail(document, footerTable, "subTotal");
        }

        /**
         * Builds the slate column-title row and adds it to the main table as its second row. It
         * uses the same 15-column layout as the GL rows and touches only the main table, so
         * startMainTable calls it once on a GL that holds no data.
         */
        public void putHeader(Document document) throws DocumentException
        {
            Font  detailFont    = new Font(tr.HELVB8);

            int columns = 132;
            int colWidthValue[] = {11,2,11,2,10,2,10,2,22,2,18,2,18,2,18};

            float[] colWidthPct = new float[colWidthValue.length];

            for( int colCounter = 0 ; colCounter < colWidthPct.length ; colCounter++ )
            {
                colWidthPct[colCounter] =  (float)colWidthValue[colCounter]/columns;
            }

            PdfPTable headerTable = new PdfPTable(colWidthPct);

            headerTable.setWidthPercentage(100.0f);
            headerTable.getDefaultCell().setBorder(0);
            headerTable.getDefaultCell().setBackgroundColor(SLATE);
            detailFont.setColor(Color.WHITE);
            headerTable.getDefaultCell().setColspan(1);
            headerTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);

//          Header

            headerTable.addCell(new Phrase("EffDate", detailFont));
            headerTable.addCell(new Phrase("", detailFont));

            headerTable.addCell(new Phrase("PostDate", detailFont));
            headerTable.addCell(new Phrase("", detailFont));

            headerTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            headerTable.addCell(new Phrase("TranSerial", detailFont));
            headerTable.addCell(new Phrase("", detailFont));
            headerTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);

            headerTable.addCell(new Phrase("User", detailFont));
            headerTable.addCell(new Phrase("", detailFont));

            headerTable.addCell(new Phrase("Category", detailFont));
            headerTable.addCell(new Phrase("", detailFont));

            headerTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            headerTable.addCell(new Phrase("Debit", detailFont));
            headerTable.addCell(new Phrase("", detailFont));
            headerTable.addCell(new Phrase("Credit", detailFont));
            headerTable.addCell(new Phrase("", detailFont));

            // The Balance title gets the same rpSpace padding as non-negative balances, so it
            // lines up with them.
            headerTable.getDefaultCell().setPaddingRight(tr.rpSpace);
            headerTable.addCell(new Phrase("Balance", detailFont));
            headerTable.getDefaultCell().setPaddingRight(tr.rpNormal);

            PdfPCell window = new PdfPCell(headerTable);
            window.setBorder(0);

            tr.glTranRegTable.addCell(window);
            // Two header rows, the spacer added in startMainTable and this title row, repeat at
            // the top of every page of the register.
            tr.glTranRegTable.setHeaderRows(2);
        }
    }

    public class Entry
    {
        GLTranRegister tr;

        String transactionSerial = "";
        String originalTransactionSerial = "";
        String originalUserSerial = "";
        String originalUserName   = "";
        String effectiveDate = "";
        String postingDate = "";
        String postingTime = "";
        String userSerial   = "";
        String userName     = "";
        String deviceSerial = "";
        String deviceName   = "";
        String glPostingGroupSerial     = "";
        String glPostingGroupDescription     = "";
        /**
         * Values used when an entry omits status, category or denonimation; put tests status
         * against S to mark a category as a summary.
         */
        Option status = new Option("O","Original entry");
        Option category = new Option("-","General ledger");
        Option denonimation = new Option("-","None");
        String comment = "";
        String reference = "";

        String  debitStr = "0.00";
        Money debitMoney = new Money();

        String  creditStr = "0.00";
        Money creditMoney = new Money();

        String  balanceStr = "0.00";
        Money balanceMoney = new Money();

        /**
         * Picks which amount column put fills. A debit child sets Dr and a credit child sets Cr,
         * so if both appear the later one wins; with neither, the default Cr shows the formatted
         * credit text "0.00".
         */
        String CrDr = "Cr";

        public Entry(GLTranRegister tr)
        {
            this.tr = tr;
        }

        /**
         * Besides storing each child's text, the debit and credit branches set CrDr, and the three
         * amounts are also parsed into Money values.
         */
        public void get(XMLSerialize ct) throws XMLStreamException
        {
            while(ct.nextSubElement())
            {
                if      (ct.nameEquals("transactionSerial"))    { transactionSerial = ct.getString(); }
                else if (ct.nameEquals("originalTransactionSerial"))    { originalTransactionSerial = ct.getString(); }
                else if (ct.nameEquals("originalUserSerial"))    { originalUserSerial = ct.getString(); }
                else if (ct.nameEquals("originalUserName"))    { originalUserName = ct.getString(); }
                else if (ct.nameEquals("effectiveDate"))      { effectiveDate = ct.getString(); }
                else if (ct.nameEquals("postingDate"))        { postingDate   = ct.getString(); }
                else if (ct.nameEquals("postingTime"))        { postingTime   = ct.getString(); }
                else if (ct.nameEquals("userSerial"))          { userSerial     = ct.getString(); }
                else if (ct.nameEquals("userName"))            { userName       = ct.getString(); }
                else if (ct.nameEquals("deviceSerial"))        { deviceSerial   = ct.getString(); }
                else if (ct.nameEquals("deviceName"))          { deviceName     = ct.getString(); }
                else if (ct.nameEquals("glPostingGroupSerial")){ glPostingGroupSerial = ct.getString(); }
                else if (ct.nameEquals("glPostingGroupDescription")){ glPostingGroupDescription = ct.getString(); }
                else if (ct.nameEquals("status"))               { status        = ct.getOption(); }
                else if (ct.nameEquals("category"))             { category      = ct.getOption(); }
                else if (ct.nameEquals("denonimation"))         { denonimation  = ct.getOption(); }
                else if (ct.nameEquals("comment"))              { comment       = ct.getString(); }
                else if (ct.nameEquals("reference"))            { reference     = ct.getString(); }
                else if (ct.nameEquals("debit"))  { debitStr   = ct.getString(); debitMoney.fromString(debitStr); CrDr = "Dr"; }
                else if (ct.nameEquals("credit"))  { creditStr  = ct.getString(); creditMoney.fromString(creditStr); CrDr = "Cr";}
                else if (ct.nameEquals("balance")) { balanceStr = ct.getString(); balanceMoney.fromString(balanceStr);}
                else    { tr.testSkipElement(ct); }
            }
        }

        /**
         * Builds one main line of 15 cells, then up to two extra lines: an "Original:" line when
         * an original serial or user name is present, and a reference and comment line when either
         * of those is present. All lines sit in one nested table, so putDetail shades the whole
         * block as one "entry" and counts it once.
         */
        public void put(Document document) throws DocumentException
        {
            PdfPTable window = new PdfPTable(1);
            window.setWidthPercentage(100.0f);

            Font  reportFont    = new Font(tr.HELVN8);
            Font  reportFontB   = new Font(tr.HELVB8);

            int columns = 132;
            int colWidthValue[] = {11,2,11,2,10,2,10,2,22,2,18,2,18,2,18};

            float[] colWidthPct = new float[colWidthValue.length];

            for( int colCounter = 0 ; colCounter < colWidthPct.length ; colCounter++ )
            {
                colWidthPct[colCounter] =  (float)colWidthValue[colCounter]/columns;
            }

            PdfPTable entryTable = new PdfPTable(colWidthPct);
            entryTable.setWidthPercentage(100.0f);
            entryTable.getDefaultCell().setBorder(0);
            entryTable.getDefaultCell().setColspan(1);
            entryTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);

            entryTable.addCell(new Phrase(effectiveDate,reportFont));
            entryTable.addCell(new Phrase("",reportFont));
            entryTable.addCell(new Phrase(postingDate,reportFont));
            entryTable.addCell(new Phrase("",reportFont));
            entryTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);

            entryTable.addCell(new Phrase(transactionSerial,reportFont));
            entryTable.addCell(new Phrase("",reportFont));
            entryTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);

            entryTable.addCell(new Phrase(userName,reportFont));
            entryTable.addCell(new Phrase("",reportFont));

            // When status equals S, " summary" is appended to the category description.
            if ( status.equals("S")) {
                entryTable.addCell(new Phrase(category.getDescription()+" summary",reportFont));
            }
            else {
                entryTable.addCell(new Phrase(category.getDescription(),reportFont));
            }
            entryTable.addCell(new Phrase("",reportFont));

            entryTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            // Only the column named by CrDr gets an amount; the other one gets an empty cell.
            if ( CrDr.equals("Dr")) {
                String debitStr = tr.dataFormat.convertMoneyToDisplay(this.debitStr);
                entryTable.addCell(new Phrase(debitStr,reportFont));
                }
            else {
                entryTable.addCell(new Phrase("",reportFont));
                }
            entryTable.addCell(new Phrase("",reportFont));
            if ( CrDr.equals("Cr")) {
                String creditStr = tr.dataFormat.convertMoneyToDisplay(this.creditStr);
                entryTable.addCell(new Phrase(creditStr,reportFont));
                }
            else {
                entryTable.addCell(new Phrase("",reportFont));
                }

            entryTable.addCell(new Phrase("",reportFont));

            // Uses the same bracket and padding treatment as the GL balances, so entry balances
            // line up with the starting and ending balances.
            String balanceStr = tr.dataFormat.convertMoneyToDisplay(this.balanceStr);
                       
            String showBalance = tr.bracketNegAmount(balanceStr);

            if(!showBalance.substring(0, 1).equals("<"))
            {
                entryTable.getDefaultCell().setPaddingRight(tr.rpSpace);
            }

            entryTable.addCell(new Phrase(showBalance,reportFont));
            entryTable.getDefaultCell().setPaddingRight(tr.rpNormal);

            // Original line: "Original:" in column 2, the original serial right-aligned in column
            // 4 under TranSerial, and the original user name across columns 6 to 14. The cells add
            // up to 15, so the row closes.
            if (!originalTransactionSerial.isEmpty() || !originalUserName.isEmpty() ) { 
                entryTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
                entryTable.getDefaultCell().setColspan(1);
                entryTable.addCell(new Phrase("", reportFont)); 
                entryTable.addCell(new Phrase("", reportFont)); 
                entryTable.addCell(new Phrase("Original:", reportFontB));
                entryTable.addCell(new Phrase("", reportFont));
                entryTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
                entryTable.addCell(new Phrase(originalTransactionSerial, reportFont)); 
                entryTable.addCell(new Phrase("", reportFont));
                entryTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
                entryTable.getDefaultCell().setColspan(9);
                entryTable.addCell(new Phrase(originalUserName, reportFont));
                entryTable.getDefaultCell().setColspan(1);
            }

            // Reference across columns 2 to 6 and comment across columns 8 to 14, each replaced by
            // an empty cell when absent, which again makes 15 columns.
            if (!reference.isEmpty() || !comment.isEmpty() ) { 

                entryTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
                entryTable.getDefaultCell().setColspan(2);
                entryTable.addCell(new Phrase("", reportFont)); 
                entryTable.getDefaultCell().setColspan(5);
                if (!reference.isEmpty()) { 
                    entryTable.addCell(new Phrase("Ref: " + reference, reportFont)); 
                }
                else {
                    entryTable.addCell(new Phrase("", reportFont));
                }
                entryTable.getDefaultCell().setColspan(1);
                entryTable.addCell(new Phrase("", reportFont));
                entryTable.getDefaultCell().setColspan(7);
                    if (!comment.isEmpty()) { 
                    entryTable.addCell(new Phrase("Comment: " + comment, reportFont)); 
                }
                else {
                    entryTable.addCell(new Phrase("", reportFont));
                }
                entryTable.getDefaultCell().setColspan(1);
            }

            PdfPCell outerWrapper = new PdfPCell(entryTable);
            outerWrapper.setBorder(0);

            window.addCell(outerWrapper);

            // "entry" increments detailCount. Even counts get the green fill, and a count that
            // reaches a multiple of 20 adds the main table to the document.
            tr.putDetail(document, window, "entry");
        }
    }

/** bracketNegAmount - place negative amounts inside angle-brackets <>
 * @param inbal String input amount. Surrounding spaces are trimmed; a leading '-' is replaced by the brackets
 * @return String output; non-negative amounts get a trailing space instead. 
 **/

    public String bracketNegAmount(String inbal)
    {
        // The input must not be blank, because its first character is read after trimming. The
        // result is always one or two characters longer than the trimmed input, so it is never
        // empty and callers can safely take its first character. Examples: " -42.10" gives
        // "<42.10>" and "42.10" gives "42.10 ".
        String result = "";
        
        String inAmount = inbal.trim();
        
        if(inAmount.substring(0, 1).equals("-"))
            {
                result = "<"+inAmount.substring(1)+">";
            }
            else
            {
                result = inAmount + " ";
            }

        return result;    
    }

/** testSkipElement - skip an element this report does not handle.
 * If an XML tag is unknown, pass the reader object to this method.
 * @param ct the reader, positioned on the unknown element. The entire sub-tree is skipped
 * so the application can continue on to the next element tag.
 **/

    public void testSkipElement(XMLSerialize ct) throws XMLStreamException
    {
        // DEBUGMODE is a constant false, so the tag name is not printed and only the skip takes
        // effect.
        if(DEBUGMODE) { System.err.println("Unexpected element tag: "+ct.getNameLocalPart());}

        ct.skipElement();
    }

    /**
     * Wraps a finished row in a borderless cell of the main table and styles it by detailType.
     * "subTotal" and "total" get fixed fills, "header" restarts the count at 1, and any other type
     * counts as an entry and is green on even counts. Traced: header 1, entries 2 (green), 3, 4
     * (green) and so on up to 20, where the main table is added to the document.
     */
    public void putDetail(Document document, PdfPTable window, String detailType) throws DocumentException
    {
        PdfPCell outerWrapper = new PdfPCell(window);
        outerWrapper.setBorder(0);

        if      (detailType.equals("subTotal")) { outerWrapper.setBackgroundColor(CORELATIONBLUE); outerWrapper.setBorder(Rectangle.BOTTOM); outerWrapper.setBorderWidth(0.7f); outerWrapper.setBorderColorBottom(BLACK); }
        else if (detailType.equals("total"))  { outerWrapper.setBackgroundColor(LIGHTBLUE); }
        else if (detailType.equals("header")) { detailCount = 1; }
        else
        {
            detailCount ++;
            if(detailCount % 2 == 0) { outerWrapper.setBackgroundColor(LIGHTGREEN); }
        }

        glTranRegTable.addCell(outerWrapper);

        // Adding the incomplete table writes out the rows held so far. The test ignores
        // detailType, so a subTotal or total that arrives while the count is already a multiple of
        // 20, or is 0 before any GL header, also triggers an add.
        if(detailCount % 20 == 0) { document.add(glTranRegTable); }
    }

    /**
     * Must run after document.open and before any putDetail, because putDetail adds to
     * glTranRegTable. setComplete(false) lets the table be added to the document repeatedly while
     * rows are still being appended; its first row is a blank spacer.
     */
    public void startMainTable() throws DocumentException
    {
        glTranRegTable = new PdfPTable(1);
        glTranRegTable.setComplete(false);
        glTranRegTable.setWidthPercentage(100.0f);
        PdfPCell outerWrapper = new PdfPCell(new Phrase(" "));
        outerWrapper.setBorder(0);

        glTranRegTable.addCell(outerWrapper);

        // One header row for now; putHeader raises it to two after it appends the column titles.
        glTranRegTable.setHeaderRows(1);

        GL gl = new GL(this);
        gl.putHeader(document);
    }

    /**
     * Runs the whole report in a fixed order: document and writer, page event, open, bookmark
     * root, main table, the input loop, the final table add, the prologue page and close. The root
     * element must be named glTranRegister, or an XMLStreamException is thrown after the document
     * has already been opened.
     */
    public void processGLTranReg() throws DocumentException, XMLStreamException, FileNotFoundException, IOException
    {
        document = new Document(pagesize);

        // The writer, the art box and the page event are all set up before open, so the first page
        // is counted and framed like the rest.
        pdfWriter = PdfWriter.getInstance(document, os);

        HeaderFooter headerFooter = new HeaderFooter(this);

        pdfWriter.setBoxSize("art", new Rectangle(36, 36, 756, 576));
        pdfWriter.setPageEvent(headerFooter);

        document.addTitle("GL Transaction Register");
        document.addAuthor("Report Author, Example Vendor");
        document.addSubject("GL Transaction Register");
        document.addKeywords("General Ledger, GL, Transaction Register, Batch, Report");
        document.addCreator("GLTranRegister.java, using iText");

        document.open();

        // The root outline is read only after open, and the put methods use it for every bookmark.
        outlineRoot = pdfWriter.getRootOutline();

        startMainTable();

        xml.getRootElement();

        if(!xml.nameEquals("glTranRegister"))
        {
            throw new XMLStreamException("Invalid root element name - "+xml.getNameLocalPart());
        }

        // Created before the loop so prologue.put at the end and the page headers work with its
        // default values even when the input has no prologue element. An epilogue is made only
        // when its element appears.
        prologue = new Prologue(this);

        headerFooter.setInstitutionId(prologue.institutionId);
        headerFooter.setInstitutionName(prologue.institutionName);
        headerFooter.setProductionDate(prologue.productionDate);
        headerFooter.setProductionTime(prologue.productionTime);
        headerFooter.setReportTitle(prologue.reportTitle);

//      Write out all report details.

        while(xml.nextSubElement())
        {
            // The prologue values are copied into the page event again after reading. Pages that
            // end from now on show the input's title, name and time, while pages already finished
            // keep the defaults.
            if      (xml.nameEquals("prologue"))
            {
                this.prologue.get(xml);

                headerFooter.setInstitutionId(prologue.institutionId);
                headerFooter.setInstitutionName(prologue.institutionName);
                headerFooter.setProductionDate(prologue.productionDate);
                headerFooter.setProductionTime(prologue.productionTime);
                headerFooter.setReportTitle(prologue.reportTitle);
            }
            else if (xml.nameEquals("gl"))
            {
                // Each GL is parsed fully and rendered before the next sibling is read, so only
                // one GL's entries are held at a time.
                GL gl = new GL(this);
                gl.get(xml);
                gl.put(document);
            }
            else if (xml.nameEquals("epilogue"))
            {
                // Each epilogue element replaces the field and adds another totals row.
                this.epilogue = new Epilogue(this);
                this.epilogue.get(xml);
                epilogue.put(document);
            }
            else { testSkipElement(xml); }
        }

        // Marking the table complete before the last add writes out the rows left since the last
        // batch, including those whose count never reached a multiple of 20.
        glTranRegTable.setComplete(true);
        document.add(glTranRegTable);

        // As a result, the prologue table is printed on a page of its own after the register.
        document.newPage(); // extra page

        // Prints the values read from the prologue element, or the defaults if none appeared.
        this.prologue.put(document);

        document.close();
    }
}
