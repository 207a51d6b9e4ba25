/*
 * Reads a general-ledger report as an XML stream, renders it as a PDF with iText, and then prints
 * the page count as a small XML document on standard output. processGLReport walks the root
 * element's children in input order. The prologue settings open the document and feed the running
 * page header. grossIncome sets the totals that percentage columns divide by. Each line and
 * glAccountException element is parsed by its inner class and rendered as one row of the shared
 * streaming table glTable, and the settings summary is added last. Inner classes reach the outer
 * report through their glr field to read prologue options and to update shared state such as the
 * page counter, the one-shot heading flags and the last bookmarked account category.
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

public class GLReport {

    /**
     * Constant false, so testSkipElement skips unknown elements without printing anything.
     */
    private final boolean DEBUGMODE = false;
    private final String GLREPORTNAMESPACE = "http://www.vendor.example/ns/glReport/v1.0";

    /**
     * Shared fonts. Methods that recolour a font first wrap one in new Font(...), so the shared
     * instance keeps its black colour for later callers.
     */
    private final Font HELVN8 = FontFactory.getFont(FontFactory.HELVETICA, 8, Font.NORMAL);
    private final Font HELVB8 = FontFactory.getFont(FontFactory.HELVETICA, 8, Font.BOLD);
    private final Font HELVB12 = FontFactory.getFont(FontFactory.HELVETICA, 12, Font.BOLD);
    private final Font DINGN8 = FontFactory.getFont(FontFactory.ZAPFDINGBATS, 8, Font.NORMAL);
    private final Font DINGB8 = FontFactory.getFont(FontFactory.ZAPFDINGBATS, 8, Font.BOLD);
    /**
     * Single character that GLBranch.put draws in the ZapfDingbats font ahead of each GL Branch
     * label in the settings summary.
     */
    private final String ARROW = String.valueOf((char) 220);
    /**
     * SLATE fills the heading rows; LIGHTBLUE fills every other body row of the settings summary
     * through AlternatingBackground.
     */
    private final Color SLATE = new Color(105,127,148);
    private final Color LIGHTBLUE = new Color(218,235,239);

    /**
     * Every row table divides its grid widths by this value, and each table's grid widths add up
     * to 132, so the relative widths sum to 1 and the columns of separate rows line up under their
     * heading.
     */
    private final int FIXEDCOLUMNS = 132;    // Grid units in which table column widths are expressed

    /**
     * Created by processGLReport. Line and GLAccountException read prologue options from here
     * while rendering, so their put methods depend on the prologue element being parsed first.
     */
    GLReport.Prologue prologue = null;
    GLReport.GrossIncome grossIncome = null;

    /**
     * Read by putDetail to decide when glTable is pushed to the document.
     */
    private int detailCount = 0;
    /**
     * Incremented by HeaderFooter.onStartPage and printed in each footer; getPageCount reports one
     * less than this.
     */
    private int pageNumber = 0;
    private DataFormat dataFormat = new DataFormat();
    private XMLSerialize this_XMLSerialize = null;
    private Document document = null;
    private PdfWriter pdfWriter = null;
    /**
     * Set in openDocument once the document is open; each PdfOutline created with it as parent
     * becomes a top-level bookmark.
     */
    public PdfOutline outlineRoot = null;               // This is needed to have bookmarks

    private InputStream is = null;
    private OutputStream os = null;

    /**
     * Sizes are in PDF points at 72 per inch; openDocument picks the portrait or landscape
     * rectangle from reportOrientation.
     */
    private int pageWidthLandscape = 792;               // 11 inches
    private int pageHeightLandscape = 612;              // 8.5 inches
    private int pageWidthPortrait = 612;                // 8.5 inches
    private int pageHeightPortrait = 792;               // 11 inches

    private Rectangle pagesizeLandscape = new Rectangle(pageWidthLandscape, pageHeightLandscape);
    private Rectangle pagesizePortrait = new Rectangle(pageWidthPortrait, pageHeightPortrait);

    private HeaderFooter eventHdrFtr = null;

    /**
     * Single-column table that every rendered row is nested into. openTable replaces it at each
     * section start, and while it is incomplete it is added to the document in pieces.
     */
    private PdfPTable glTable = null;

    /**
     * Replaced by Prologue.get when the prologue supplies these options. openDocument reads
     * reportOrientation, so the orientation must be known before the document opens.
     */
    private Option glReportOption = new Option("BAL", "Balance Sheet");
    private Option reportOrientation = new Option("L", "Landscape");
    /**
     * Category description of the last bookmarked line; Line.put adds a new bookmark whenever a
     * heading, detail, N or T line has a different category.
     */
    private String lastGLAccountCategory = "";
    /**
     * One-shot flags: the first Line or GLAccountException rendered adds its section's
     * column-heading row and then sets its flag, so the heading is built once per section.
     */
    private boolean printedLine = false;
    private boolean printedException = false;
    /**
     * Gross income totals filled by GrossIncome.get. Percentage-of-gross cells divide by these and
     * print 0.00% while a total is zero.
     */
    private Money grossPeriodAmountMoney = new Money(0L);
    private Money grossComparisonAmountMoney = new Money(0L);

    /**
     * Page event handler that counts pages on the outer report and draws the running header and
     * page number at the end of each page.
     */
    class HeaderFooter extends PdfPageEventHelper {

        GLReport glr = null;

        Phrase pageHeaderLeft = null;
        Phrase pageHeaderRight = null;
        Phrase pageHeaderSubtitle = null;

        /**
         * Filled by processGLReport from the prologue right after openDocument. onEndPage draws
         * reportTitle, institutionName and productionTime.
         */
        String institutionId;
        String reportTitle;
        String institutionName;
        String productionDate;
        String productionTime;

        /**
         * Keeps the outer report so the page events can update its shared page counter.
         */
        public HeaderFooter(GLReport glReport) {
            this.glr = glReport;
        }

        /***
         * @param institutionId the institutionId to set
         */
        public void setInstitutionId(String institutionId) {
            this.institutionId = institutionId;
        }

        /***
         * @param reportTitle the reportTitle to set
         */
        public void setReportTitle(String reportTitle) {
            this.reportTitle = reportTitle;
        }

        /***
         * @param institutionName the institutionName to set
         */
        public void setInstitutionName(String institutionName) {
            this.institutionName = institutionName;
        }

        /***
         * @param productionDate the productionDate to set
         */
        public void setProductionDate(String productionDate) {
            this.productionDate = productionDate;
        }

        /***
         * @param productionTime the productionTime to set
         */
        public void setProductionTime(String productionTime) {
            this.productionTime = productionTime;
        }

        /**
         * Nothing to prepare when the document opens; counting starts in onStartPage.
         */
        @Override
        public void onOpenDocument(PdfWriter pdfWriter, Document document) {
        }

        @Override
        public void onStartPage(PdfWriter pdfWriter, Document document) {
            // Counts on the outer report, so the footer and getPageCount share one counter.
            ++this.glr.pageNumber;
        }

        @Override
        public void onEndPage(PdfWriter pdfWriter, Document document) {

            // The phrases are rebuilt at every page end, so they reflect the current field values
            // rather than values captured once.
            pageHeaderLeft = new Phrase(reportTitle + " - " + institutionName, HELVB12);
            pageHeaderRight = new Phrase(productionTime, HELVB12);

            // openDocument sets the art box to a half-inch inset of the page. The title and time
            // sit on its top edge, and the page number sits 18 points below its bottom edge.
            Rectangle artSize = pdfWriter.getBoxSize("art");

            ColumnText.showTextAligned(pdfWriter.getDirectContent(), Element.ALIGN_LEFT, pageHeaderLeft, artSize.getLeft(), artSize.getTop(), 0);
            ColumnText.showTextAligned(pdfWriter.getDirectContent(), Element.ALIGN_RIGHT, pageHeaderRight, artSize.getRight(), artSize.getTop(), 0);
            // Example: on the third landscape page the footer reads "page 3", right-aligned at x
            // 756 and y 36 - 18 = 18.
            ColumnText.showTextAligned(pdfWriter.getDirectContent(), Element.ALIGN_RIGHT, new Phrase(String.format("page %d",this.glr.pageNumber)), artSize.getRight(), artSize.getBottom() - 18, 0);

        }

    }

    /**
     * Table event that paints a borderless light-blue band behind every other body row on the
     * first of the table's canvases.
     */
    public class AlternatingBackground implements PdfPTableEvent {

        public void tableLayout(PdfPTable table, float[][] widths, float[] heights, int headerRows, int rowStart, PdfContentByte[] canvases) {

            // widths holds, for each drawn row, the x positions of the column edges, and heights
            // holds the y positions of the row edges. Row r therefore spans heights[r] to
            // heights[r+1].
            int lastRow = widths.length - table.getFooterRows();
            // Starts one past the header count minus the footer count and steps by two. For the
            // settings summary, with 2 header rows and no footer rows, rows 3, 5, 7 and so on are
            // shaded.
            for (int row=table.getHeaderRows() - table.getFooterRows() + 1; row<lastRow; row+=2) {

                // The last entry of widths[row] is the right edge of the last column, so the band
                // covers the full row width.
                int lastCol = widths[row].length - 1;
                Rectangle rect = new Rectangle(widths[row][0], heights[row], widths[row][lastCol], heights[row+1]);
                rect.setBackgroundColor(LIGHTBLUE);
                rect.setBorder(Rectangle.NO_BORDER);
                canvases[0].rectangle(rect);

            }

        }

    }

    /***
     * Constructor.
     *
     * @param inputStream
     * @param outputStream
     */
    GLReport(InputStream inputStream, OutputStream outputStream) throws XMLStreamException {

        // Keeps both streams. The input goes to the XML reader at once; the output is used later,
        // when openDocument binds the PDF writer to it.
        this.is = inputStream;
        this.os = outputStream;

        this_XMLSerialize = new XMLSerialize();
        this_XMLSerialize.setXMLReader(is);

    }

    /***
     * Returns page count.
     *
     * @return page count
     */
    public int getPageCount() {
        // One less than the number of page starts counted by HeaderFooter.
        return(pageNumber - 1);
    }

    /***
     * Main.  The command line specifies the input file name containing the glReport
     * XML data, and the output file name to contain the produced PDF.
     *
     * @param args
     * @throws DocumentException
     * @throws IOException
     * @throws FileNotFoundException
     * @throws XMLStreamException
     */
    public static void main(String[] args) throws DocumentException, IOException, FileNotFoundException, XMLStreamException {

        String inFileName = null;
        String outFileName = null;

        // File names are taken only when exactly two arguments are given: the XML input first,
        // then the PDF output.
        if(args.length == 2) {
            inFileName = args[0];
            outFileName = args[1];
        }

        // Buffered streams around the named files. The output stream becomes the PDF writer's
        // destination.
        InputStream inputStream = new BufferedInputStream(new FileInputStream(inFileName));
        OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outFileName));

        GLReport glr = new GLReport(inputStream, outputStream);
        glr.processGLReport();

        // After the PDF is written, reports the page count as a pageCount element inside a root
        // element on standard output. flush pushes the buffered text out before the writer is
        // closed.
        XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(new BufferedOutputStream(System.out));
        xml.writeStartElement("root");
        xml.writeStartElement("pageCount");
        xml.writeCharacters(new Integer(glr.getPageCount()).toString());
        xml.writeEndElement();
        xml.writeEndElement();
        xml.flush();
        xml.close();

    }

    /***
     * Prologue class.
     *
     */
    public class Prologue {

        /***
         * Variables to hold Prologue element data.
         *
         */
        GLReport glr = null;
        /**
         * Defaults remain for any setting the prologue element omits, and put prints them as they
         * stand in the summary.
         */
        String institutionId = "0";
        String institutionName = "(No CU Name Specified)";
        String databaseName = "";
        String productionDate = "";
        String productionTime = "";
        String reportTitle = "(No Report Title Specified)";

        /**
         * These two options are also copied onto the outer report as soon as they are read, so
         * openDocument and later rendering see the values from the input.
         */
        Option glReportOption = new Option("BAL", "Balance Sheet");
        Option reportOrientation = new Option("L", "Landscape");

        String glReportFormatSerial = "";
        String glReportFormatDescription = "";

        Option periodOption = new Option("MTD", "Month to date");
        String periodBeginningDate = "";
        String periodEndingDate = "";

        Option comparisonOption = new Option("-", "None");
        Option comparisonPeriodOption = new Option("MTD", "Month to date");
        String comparisonPeriodBeginningDate = "";
        String comparisonPeriodEndingDate = "";

        Option includeGLAccountNumber = new Option("N", "No");
        Option includeGLAccountWithZeroAmount = new Option("N", "No");
        Option includeNetIncomeBalancingEntry = new Option("N", "No");
        Option includePercentageOfGrossIncome = new Option("N", "No");
        Option includeUnsummarizedOriginalEntries = new Option("N", "No");

        /**
         * Kept as text and printed unchanged in the summary; nothing in this class interprets the
         * levels.
         */
        String includeTotalLevel = "0";
        String includeDetailLevel = "0";

        Option includeUnmatchedGLAccountList = new Option("Y", "Yes");

        Option displayNegativeAmountsInRed = new Option("N", "No");

        /**
         * Holds one GLBranch per glBranch child element, in document order.
         */
        Option glBranchListOption = new Option("B", "All but those listed");
        ArrayList<GLBranch> glBranchArrayList = new ArrayList<GLBranch>();

        /***
         * Constructor needed for inner class.
         * @param glr
         */
        public Prologue(GLReport glr) {
            this.glr = glr;
        }

        /***
         * Get Prologue values from XML.
         *
         * @param this_XMLSerialize
         * @throws XMLStreamException
         */
        public void get(XMLSerialize this_XMLSerialize) throws XMLStreamException {

            // Reads each child of the prologue element in turn. Unknown children are skipped with
            // their content. A repeated child overwrites the earlier value, except glBranch, which
            // appends to the list.
            while(this_XMLSerialize.nextSubElement()) {

                if(this_XMLSerialize.nameEquals("institutionId")) {
                    institutionId = this_XMLSerialize.getString();
                } else if(this_XMLSerialize.nameEquals("institutionName")) {
                    institutionName = this_XMLSerialize.getString();
                } else if(this_XMLSerialize.nameEquals("databaseName")) {
                    databaseName = this_XMLSerialize.getString();
                } else if(this_XMLSerialize.nameEquals("productionDate")) {
                    productionDate = this_XMLSerialize.getString();
                } else if(this_XMLSerialize.nameEquals("productionTime")) {
                    productionTime = this_XMLSerialize.getString();
                } else if(this_XMLSerialize.nameEquals("reportTitle")) {
                    reportTitle = this_XMLSerialize.getString();
                } else if(this_XMLSerialize.nameEquals("glReportOption")) {
                    glReportOption = this_XMLSerialize.getOption();
                    // Sharing the option with the outer report is what lets openDocument and the
                    // report rows use the input's choice instead of the defaults.
                    this.glr.glReportOption = this.glReportOption;
                } else if(this_XMLSerialize.nameEquals("reportOrientation")) {
                    reportOrientation = this_XMLSerialize.getOption();
                    this.glr.reportOrientation = this.reportOrientation;
                } else if(this_XMLSerialize.nameEquals("glReportFormatSerial")) {
                    glReportFormatSerial = this_XMLSerialize.getString();
                } else if(this_XMLSerialize.nameEquals("glReportFormatDescription")) {
                    glReportFormatDescription = this_XMLSerialize.getString();
                } else if(this_XMLSerialize.nameEquals("periodOption")) {
                    periodOption = this_XMLSerialize.getOption();
                } else if(this_XMLSerialize.nameEquals("periodBeginningDate")) {
                    periodBeginningDate = this_XMLSerialize.getString();
                } else if(this_XMLSerialize.nameEquals("periodEndingDate")) {
                    periodEndingDate = this_XMLSerialize.getString();
                } else if(this_XMLSerialize.nameEquals("comparisonOption")) {
                    comparisonOption = this_XMLSerialize.getOption();
                } else if(this_XMLSerialize.nameEquals("comparisonPeriodOption")) {
                    comparisonPeriodOption = this_XMLSerialize.getOption();
                } else if(this_XMLSerialize.nameEquals("comparisonPeriodBeginningDate")) {
                    comparisonPeriodBeginningDate = this_XMLSerialize.getString();
                } else if(this_XMLSerialize.nameEquals("comparisonPeriodEndingDate")) {
                    comparisonPeriodEndingDate = this_XMLSerialize.getString();
                } else if(this_XMLSerialize.nameEquals("includeGLAccountNumber")) {
                    includeGLAccountNumber = this_XMLSerialize.getOption();
                } else if(this_XMLSerialize.nameEquals("includeGLAccountWithZeroAmount")) {
                    includeGLAccountWithZeroAmount = this_XMLSerialize.getOption();
                } else if(this_XMLSerialize.nameEquals("includeNetIncomeBalancingEntry")) {
                    includeNetIncomeBalancingEntry = this_XMLSerialize.getOption();
                } else if(this_XMLSerialize.nameEquals("includePercentageOfGrossIncome")) {
                    includePercentageOfGrossIncome = this_XMLSerialize.getOption();
                } else if(this_XMLSerialize.nameEquals("includeUnsummarizedOriginalEntries")) {
                    includeUnsummarizedOriginalEntries = this_XMLSerialize.getOption();
                } else if(this_XMLSerialize.nameEquals("includeTotalLevel")) {
                    includeTotalLevel = this_XMLSerialize.getString();
                } else if(this_XMLSerialize.nameEquals("includeDetailLevel")) {
                    includeDetailLevel = this_XMLSerialize.getString();
                } else if(this_XMLSerialize.nameEquals("includeUnmatchedGLAccountList")) {
                    includeUnmatchedGLAccountList = this_XMLSerialize.getOption();
                } else if(this_XMLSerialize.nameEquals("displayNegativeAmountsInRed")) {
                    displayNegativeAmountsInRed = this_XMLSerialize.getOption();
                } else if(this_XMLSerialize.nameEquals("glBranchListOption")) {
                    glBranchListOption = this_XMLSerialize.getOption();
                } else if(this_XMLSerialize.nameEquals("glBranch")) {
                    GLBranch element = new GLBranch(this.glr);
                    element.get(this_XMLSerialize);
                    glBranchArrayList.add(element);
                } else {
                    this.glr.testSkipElement(this_XMLSerialize);
                } // if

            } // while

        } // get

        /***
         * Put Prologue data to the document as a single table with a
         * title header followed by one row per setting.
         *
         * @param document
         * @throws DocumentException
         */
        public void put(Document document) throws DocumentException {

            // Bookmarks the settings summary at the current vertical position. processGLReport
            // calls put right after a page break, so the bookmark points to the top of the last
            // section.
            PdfOutline outline = new PdfOutline(this.glr.outlineRoot, new PdfDestination(PdfDestination.FITH, this.glr.pdfWriter.getVerticalPosition(true)), "Batch Answers", true);

            // Top title row
            Font smallWhite = new Font(HELVB8);
            // A copy of the bold font recoloured white, so the shared HELVB8 stays black.
            smallWhite.setColor(new Color(255,255,255));

            int CN = FIXEDCOLUMNS;

            // A label column of 30 grid units and a value column of 102, out of 132.
            PdfPTable table = new PdfPTable(new float[]{30.0f/CN, 102.0f/CN});
            table.setWidthPercentage(100);
            table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            // The spacer row and the title row each span both columns; the colspan goes back to 1
            // before the label and value cells.
            table.getDefaultCell().setColspan(2);
            table.getDefaultCell().setRowspan(1);
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            // Added before the slate fill is set, so this spacer row stays unfilled while the
            // title row below is slate.
            table.addCell(new Phrase(" ", smallWhite));                                 // blank
            table.getDefaultCell().setBackgroundColor(SLATE);
            table.addCell(new Phrase("Batch Answers", smallWhite));

            // Both title rows are header rows so they repeat across page ends.
            table.setHeaderRows(2);

            // Put the rest of the data into the same table
            Font small = new Font(HELVN8);

            // Clears the slate fill so the label and value rows are plain, leaving shading to
            // AlternatingBackground.
            table.getDefaultCell().setBackgroundColor(null);
            table.getDefaultCell().setColspan(1);

            table.addCell(new Phrase("Institution ID", small));
            table.addCell(new Phrase(this.institutionId, small));
            table.addCell(new Phrase("Institution Name", small));
            table.addCell(new Phrase(this.institutionName, small));
            table.addCell(new Phrase("Database Name", small));
            table.addCell(new Phrase(this.databaseName, small));
            table.addCell(new Phrase("Production Date", small));
            // Dates pass through DataFormat for display. The period and comparison dates below get
            // the same conversion and are listed only when their text is not empty.
            table.addCell(new Phrase(this.glr.dataFormat.convertDateToDisplay(this.productionDate), small));
            table.addCell(new Phrase("Production Time", small));
            table.addCell(new Phrase(this.productionTime, small));
            table.addCell(new Phrase("Report Title", small));
            table.addCell(new Phrase(this.reportTitle, small));
            table.addCell(new Phrase("GL Report Option", small));
            table.addCell(new Phrase(this.glReportOption.getDescription(), small));
            table.addCell(new Phrase("GL Report Format Description", small));
            table.addCell(new Phrase(this.glReportFormatDescription, small));
            table.addCell(new Phrase("Period Option", small));
            table.addCell(new Phrase(this.periodOption.getDescription(), small));

            if(!this.periodBeginningDate.isEmpty()) {
                table.addCell(new Phrase("Period Beginning Date", small));
                table.addCell(new Phrase(this.glr.dataFormat.convertDateToDisplay(this.periodBeginningDate), small));
            } // if

            if(!this.periodEndingDate.isEmpty()) {
                table.addCell(new Phrase("Period Ending Date", small));
                table.addCell(new Phrase(this.glr.dataFormat.convertDateToDisplay(this.periodEndingDate), small));
            } // if

            table.addCell(new Phrase("Comparison Option", small));
            table.addCell(new Phrase(this.comparisonOption.getDescription(), small));
            table.addCell(new Phrase("Comparison Period Option", small));
            table.addCell(new Phrase(this.comparisonPeriodOption.getDescription(), small));

            if(!this.comparisonPeriodBeginningDate.isEmpty()) {
                table.addCell(new Phrase("Comparison Period Beginning Date", small));
                table.addCell(new Phrase(this.glr.dataFormat.convertDateToDisplay(this.comparisonPeriodBeginningDate), small));
            } // if

            if(!this.comparisonPeriodEndingDate.isEmpty()) {
                table.addCell(new Phrase("Comparison Period Ending Date", small));
                table.addCell(new Phrase(this.glr.dataFormat.convertDateToDisplay(this.comparisonPeriodEndingDate), small));
            } // if

            table.addCell(new Phrase("Include GL Account Number", small));
            table.addCell(new Phrase(this.includeGLAccountNumber.getDescription(), small));
            table.addCell(new Phrase("Include GL Account with Zero Amount", small));
            table.addCell(new Phrase(this.includeGLAccountWithZeroAmount.getDescription(), small));
            table.addCell(new Phrase("Include Net Income Balancing Entry", small));
            table.addCell(new Phrase(this.includeNetIncomeBalancingEntry.getDescription(), small));
            table.addCell(new Phrase("Include Percentage of Gross Income", small));
            table.addCell(new Phrase(this.includePercentageOfGrossIncome.getDescription(), small));
            table.addCell(new Phrase("Include Unsummarized Original Entries", small));
            table.addCell(new Phrase(this.includeUnsummarizedOriginalEntries.getDescription(), small));
            table.addCell(new Phrase("Include Total Level", small));
            table.addCell(new Phrase(this.includeTotalLevel, small));
            table.addCell(new Phrase("Include Detail Level", small));
            table.addCell(new Phrase(this.includeDetailLevel, small));
            table.addCell(new Phrase("Include Unmatched GL Account List", small));
            table.addCell(new Phrase(this.includeUnmatchedGLAccountList.getDescription(), small));

            // The branch section appears when the option has a description or at least one branch
            // was read. Each branch then adds one label-and-value row under the option row.
            if(!this.glBranchListOption.getDescription().isEmpty() || !glBranchArrayList.isEmpty()) {
                table.addCell(new Phrase("GL Branch List Option", small));
                table.addCell(new Phrase(this.glBranchListOption.getDescription(), small));
                for(GLBranch element : glBranchArrayList) {
                    element.put(document, table);
                } // for
            } // if

            // Attached once every row is in place, just before the table goes to the document,
            // where the event runs as the rows are laid out.
            table.setTableEvent(new AlternatingBackground());
            document.add(table);

        } // put

    } // Prologue

    /***
     * GLBranch class.
     *
     */
    public class GLBranch {

        /**
         * Holds the glBranchSuffix read from one glBranch element of the prologue.
         */
        GLReport glr = null;
        String glBranchSuffix = "";

        /***
         * Constructor requied for inner class.
         *
         * @param glr
         */
        public GLBranch(GLReport glr) {
            this.glr = glr;
        }

        /***
         * Get GL Branch information from the Prologue element.
         *
         * @param this_XMLSerialize
         * @throws XMLStreamException
         */
        public void get(XMLSerialize this_XMLSerialize) throws XMLStreamException {

            // Reads glBranchSuffix and skips any other child; a repeated suffix keeps the last
            // value.
            while(this_XMLSerialize.nextSubElement()) {

                if(this_XMLSerialize.nameEquals("glBranchSuffix")) {
                    glBranchSuffix = this_XMLSerialize.getString();
                } else {
                    this.glr.testSkipElement(this_XMLSerialize);
                } // if

            }  // while

        } // get

        /***
         * Put data to the top table.
         *
         * @param doc
         * @param table
         * @throws DocumentException
         */
        public void put(Document doc, PdfPTable table) throws DocumentException {

            // The label cell is one phrase of two chunks: the dingbat glyph, then the text in
            // Helvetica. It fills the label column of the summary table, and the suffix fills the
            // value column.
            Phrase p1 = new Phrase(new Chunk(ARROW, DINGN8));
            Font small = new Font(HELVN8);
            p1.add(new Chunk(" GL Branch", small));
            table.addCell(p1);
            table.addCell(new Phrase(this.glBranchSuffix, small));

        } // put

    } // GLBranch

    /***
     * Gross Income class.
     *
     */
    public class GrossIncome {

        /**
         * Holds the gross amounts as text. get also parses them into the outer report's Money
         * totals, which are what the percentage columns actually use.
         */
        GLReport glr = null;
        String periodAmount = "0.00";
        String comparisonAmount = "0.00";

        /***
         * Constructor required for inner class.
         *
         * @param glr
         */
        public GrossIncome(GLReport glr) {
            this.glr = glr;
        }

        /***
         * Get Gross Income information from a grossIncome element.
         *
         * @param this_XMLSerialize
         * @throws XMLStreamException
         */
        public void get(XMLSerialize this_XMLSerialize) throws XMLStreamException {

             while(this_XMLSerialize.nextSubElement()) {

                if(this_XMLSerialize.nameEquals("periodAmount")) {
                    this.periodAmount = this_XMLSerialize.getString();
                    // Writes into the outer report's total, so a later grossIncome element
                    // replaces the value used by every row rendered after it.
                    this.glr.grossPeriodAmountMoney.fromString(this.periodAmount);
                } else if(this_XMLSerialize.nameEquals("comparisonAmount")) {
                    this.comparisonAmount = this_XMLSerialize.getString();
                    this.glr.grossComparisonAmountMoney.fromString(this.comparisonAmount);
                } else {
                    this.glr.testSkipElement(this_XMLSerialize);
                } // if

             } // while

        } // get

    } // GrossIncome

    /***
     * Line class.
     *
     */
    public class Line {

        /***
         * Variables to hold Line element data.
         */
        GLReport glr = null;

        /**
         * Defaults used when the line element omits a child: a detail line in 8-point normal
         * Courier, with no indentation and zero amounts.
         */
        Option lineCategory = new Option("D", "Detail");
        Option fontFamily = new Option("COURIER", "Courier");
        Option fontStyle = new Option("NORMAL", "Normal");
        /**
         * Parsed from integer text in get, so a value such as 8.5 makes Integer.parseInt throw
         * NumberFormatException.
         */
        float fontSize = 8f;
        /**
         * Indentations are step counts. put converts descriptionIndentation into grid units at 1
         * per step. Without comparison, it widens the period amount column by 2 units per step of
         * amountIndentation.
         */
        int descriptionIndentation = 0;
        Option glAccountCategory = new Option("E", "Expense");
        String glAccountNumber = "";
        String description = "";
        int amountIndentation = 0;

        String periodAmount = "0.00";
        Money periodAmountMoney = new Money();
        /**
         * Display form of the amount: DataFormat's text, with a leading minus replaced by angle
         * brackets. For example, a display text of -12.50 becomes <12.50>.
         */
        String periodAmountFmt = "0.00";

        String comparisonAmount = "0.00";
        Money comparisonAmountMoney = new Money();
        String comparisonAmountFmt = "0.00";

        /***
         * 
         * @param glr Constructor needed for inner class.
         */
        public Line(GLReport glr) {
            this.glr = glr;
        }

        /***
         * 
         * Get Line information from the XML stream.
         *
         * @param this_XMLSerialize
         * @throws XMLStreamException
         */
        public void get(XMLSerialize this_XMLSerialize) throws XMLStreamException {

             // Each child overwrites its field. Amount children are parsed and formatted at once,
             // so put only has to choose fonts and padding.
             while(this_XMLSerialize.nextSubElement()) {

                if(this_XMLSerialize.nameEquals("lineCategory")) {
                    lineCategory = this_XMLSerialize.getOption();
                } else if(this_XMLSerialize.nameEquals("fontFamily")) {
                    fontFamily = this_XMLSerialize.getOption();
                } else if(this_XMLSerialize.nameEquals("fontStyle")) {
                    fontStyle = this_XMLSerialize.getOption();
                } else if(this_XMLSerialize.nameEquals("fontSize")) {
                    fontSize = Integer.parseInt(this_XMLSerialize.getString());
                } else if(this_XMLSerialize.nameEquals("descriptionIndentation")) {
                    descriptionIndentation = Integer.parseInt(this_XMLSerialize.getString());
                } else if(this_XMLSerialize.nameEquals("glAccountCategory")) {
                    glAccountCategory = this_XMLSerialize.getOption();
                } else if(this_XMLSerialize.nameEquals("glAccountNumber")) {
                    glAccountNumber = this_XMLSerialize.getString();
                } else if(this_XMLSerialize.nameEquals("description")) {
                    description = this_XMLSerialize.getString();
                } else if(this_XMLSerialize.nameEquals("amountIndentation")) {
                    amountIndentation = Integer.parseInt(this_XMLSerialize.getString());
                } else if(this_XMLSerialize.nameEquals("periodAmount")) {
                    periodAmount = this_XMLSerialize.getString();
                    // The Money value decides the negative styling and feeds the percentage and
                    // variance arithmetic; the string forms are only for display.
                    periodAmountMoney.fromString(periodAmount);
                    periodAmountFmt = this.glr.dataFormat.convertMoneyToDisplay(periodAmount);
                    // Only the first character is tested, so only a leading minus sign triggers
                    // the bracket form.
                    if(periodAmountFmt.substring(0,1).equals("-")) {
                        periodAmountFmt = "<" + periodAmountFmt.substring(1) + ">";
                    } // if
                } else if(this_XMLSerialize.nameEquals("comparisonAmount")) {
                    comparisonAmount = this_XMLSerialize.getString();
                    comparisonAmountMoney.fromString(comparisonAmount);
                    comparisonAmountFmt = this.glr.dataFormat.convertMoneyToDisplay(comparisonAmount);
                    if(comparisonAmountFmt.substring(0,1).equals("-")) {
                        comparisonAmountFmt = "<" + comparisonAmountFmt.substring(1) + ">";
                    } else {
                        comparisonAmountFmt = comparisonAmountFmt + " ";
                    } // if
                } else {
                    this.glr.testSkipElement(this_XMLSerialize);
                } // if

            } // while

        } // get

        /***
         * Put data to a background table.
         *
         * @param document
         * @param table
         * @throws DocumentException
         */
        public void put(Document document, PdfPTable table) throws DocumentException {

            int CN = FIXEDCOLUMNS;

            // lc selects the row shape below. H gives a description-only row; D, N, T, U1 and U2
            // give amount rows; B1 and B2 give blank rows; PB gives a page break. Any other code
            // adds nothing.
            String lc = lineCategory.getCode();
            String gl = glAccountCategory.getDescription();
            String fs = fontStyle.getCode();

            // Comparison columns are printed unless the prologue's comparison option code is a
            // dash.
            boolean printComparison = !this.glr.prologue.comparisonOption.getCode().equals("-");
            boolean printGLAccountNumber = this.glr.prologue.includeGLAccountNumber.equals("Y");
            boolean printPercentageOfGrossIncome = this.glr.prologue.includePercentageOfGrossIncome.equals("Y");
            boolean displayNegativesInRed = this.glr.prologue.displayNegativeAmountsInRed.equals("Y");

            // Right padding for amount cells. Values that start with a minus are shown in brackets
            // and get the smaller 2-point padding, while other amounts get 6.6 points.
            float paddingRight = 2f;
            float paddingRightA = 6.6f;
            float paddingRightB = 6.6f;

            // The first rendered line adds the column-heading row to glTable before its own row,
            // so the heading precedes every line row.
            if(!this.glr.printedLine) {
                this.putHeader();
                this.glr.printedLine = true;
            } // if

            // Grid-unit widths out of 132. cgl is the account number column and cds the account
            // number plus description. cam is each amount block, including its cp percentage
            // column. cvar and cvp are the variance and variance percent. caa is the period amount
            // cell without comparison. cdsInc and caaInc are the units added per indentation step.
            float cgl = 16.0f;
            float cds = 40.0f;
            float cdsInc = 1.0f;
            float cam = 26.0f;
            float cp = 12.0f;
            float cvar = 14.0f;
            float cvp = 11.0f;
            float caa = 30.0f;
            float caaInc = 2.0f;

            // With comparison on, an omitted account number or percentage shrinks to a 1-unit
            // sliver rather than vanishing. Every row therefore keeps the same cell count as its
            // column widths.
            if(printComparison) {
                if(printGLAccountNumber) {
                    cgl = 16.0f;
                } else {
                    cgl = 1.0f;
                } // if
                cds = 42.0f;
                cdsInc = 1.0f;
                cam = 26.0f;
                caa = 26.0f;
                caaInc = 0.0f;
                if(printPercentageOfGrossIncome) {
                    cp = 12.0f;
                } else {
                    cp = 1.0f;
                } // if
                cvar = 14.0f;
                cvp = 11.0f;
            } else {
                if(printGLAccountNumber) {
                    cgl = 20.0f;
                } else {
                    cgl = 1.0f;
                } // if
                cds = 50.0f;
                cdsInc = 1.0f;
                cam = 50.0f;
                caa = 30.0f;
                caaInc = 2.0f;
                if(printPercentageOfGrossIncome) {
                    cp = 20.0f;
                } else {
                    cp = 1.0f;
                } // if
                cvar = 0.0f;
                cvp = 0.0f;
            } // if

            // Offset where the description starts. With comparison, account numbers and
            // indentation 2, this is 16 + 2 x 1 = 18 units. With no account number and no
            // indentation, it is 1.
            float cds2 = cgl + descriptionIndentation * cdsInc;

            // Bookmarks the first H, D, N or T line of each new account category, titled with the
            // category description. Underline, blank and page-break lines never start a bookmark.
            if(!gl.equals(this.glr.lastGLAccountCategory) && (lc.equals("H") || lc.equals("D") || lc.equals("N") || lc.equals("T"))) {
                PdfOutline outline = new PdfOutline(this.glr.outlineRoot, new PdfDestination(PdfDestination.FITH, this.glr.pdfWriter.getVerticalPosition(true)), gl, true);
                this.glr.lastGLAccountCategory = gl;
            } // if

            // Maps the fontStyle code onto an iText style constant; an unrecognised code keeps the
            // normal style.
            int fontStyle = Font.NORMAL;

            if(fs.equals("BOLD")) {
                fontStyle = Font.BOLD;
            } else if(fs.equals("ITALIC")) {
                fontStyle = Font.ITALIC;
            } else if(fs.equals("BOLD_ITALIC")) {
                fontStyle = Font.BOLDITALIC;
            } else if(fs.equals("STRIKE_THROUGH")) {
                fontStyle = Font.STRIKETHRU;
            } else if(fs.equals("UNDERLINE")) {
                fontStyle = Font.UNDERLINE;
            } // if

            // Both fonts are looked up by the family code. fontRed turns red only when the
            // prologue asks for red negatives; otherwise negative values print in black like the
            // rest.
            Font font = FontFactory.getFont(fontFamily.getCode(), fontSize, fontStyle, Color.BLACK);
            Font fontRed = FontFactory.getFont(fontFamily.getCode(), fontSize, fontStyle, Color.BLACK);
            if(displayNegativesInRed) {
                fontRed.setColor(Color.RED);
            } // if

            // Each line becomes a one-cell wrapper table holding its own column table. putDetail
            // adds the wrapper as one row of glTable.
            PdfPTable table_1 = new PdfPTable(1);
            table_1.setWidthPercentage(100);
            PdfPTable table_2 = null;

            if(lc.equals("H")) {

                PdfPTable table_3 = null;
                // Heading rows have only an indent column and a description column; for example, a
                // cds2 of 18 gives widths of 18/132 and 114/132.
                table_2 = new PdfPTable(new float[]{cds2/CN,(CN-cds2)/CN});
                table_2.setWidthPercentage(100);
                table_2.getDefaultCell().setBorder(Rectangle.NO_BORDER);
                table_2.getDefaultCell().setColspan(1);
                table_2.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);

                // With a cds2 of 1 there is no real indent, so the description spans both columns
                // instead of leaving an empty sliver cell.
                if(cds2 > 1.0f) {
                    table_2.addCell(new Phrase("", font));
                } else {
                    table_2.getDefaultCell().setColspan(2);
                } // if

                table_2.addCell(new Phrase(this.description, font));
                table_2.getDefaultCell().setColspan(1);
                PdfPCell cell = new PdfPCell(table_2);
                cell.setBorder(Rectangle.NO_BORDER);
                table_1.addCell(cell);
                this.glr.putDetail(document, table_1);

            } else if(lc.equals("D") || lc.equals("N") || lc.equals("T") || lc.equals("U1") || lc.equals("U2")) {

                // Without comparison, the period amount column grows with amountIndentation: caa
                // 30 plus 2 per step. Three steps give 36 units, leaving 14 for the percentage
                // column.
                float cam2 = caa + amountIndentation * caaInc; 
                PdfPTable table_3 = null;
                if(printComparison) {
                    // Nine columns: indent or account number, description, period amount, period
                    // percent, comparison amount, comparison percent, variance, variance percent
                    // and filler. With account numbers, percentages and a cds2 of 18, the widths
                    // are 18, 24, 14, 12, 14, 12, 14, 11 and 13, totalling 132.
                    table_2 = new PdfPTable(new float[]{cds2/CN,(cds-cds2)/CN,(cam-cp)/CN,cp/CN,(cam-cp)/CN,cp/CN,cvar/CN,cvp/CN,(CN-cds-2.0f*cam-cvar-cvp)/CN});
                } else {
                    // Five columns: indent or account number, description, period amount,
                    // percentage and filler. A cds2 of 18 and a cam2 of 36 give 18, 32, 36, 14 and
                    // 32, totalling 132.
                    table_2 = new PdfPTable(new float[]{cds2/CN,(cds-cds2)/CN,cam2/CN,(cam-cam2)/CN,(CN-cds-cam)/CN});
                } // if
                
                table_2.setWidthPercentage(100);
                table_2.getDefaultCell().setBorder(Rectangle.NO_BORDER);
                table_2.getDefaultCell().setColspan(1);
                table_2.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);

                // A cds2 of exactly 1 (no account number and no indentation) merges the first two
                // columns for the description. Otherwise the first cell holds the account number,
                // or stays blank as indentation.
                if(cds2 == 1.0f) {
                    table_2.getDefaultCell().setColspan(2);
                } else {
                    if(printGLAccountNumber) {
                        table_2.addCell(new Phrase(glAccountNumber, font));
                        } else {
                        table_2.addCell(new Phrase("", font));
                    } // if
                } // if
                table_2.addCell(new Phrase(this.description, font));
                table_2.getDefaultCell().setColspan(1);

                table_2.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
                table_2.getDefaultCell().setPaddingRight(paddingRightA);
                // Underline rows print runs of dashes or equals signs in place of each figure, so
                // they sit under the amounts in the rows above.
                if(lc.equals("U1")) {
                    table_2.addCell(new Phrase("------------", font));
                } else if(lc.equals("U2")) {
                    table_2.addCell(new Phrase("============", font));
                } else if(periodAmountMoney.isNegative()) {
                    table_2.getDefaultCell().setPaddingRight(paddingRight);
                    table_2.addCell(new Phrase(periodAmountFmt, fontRed));
                } else {
                    table_2.getDefaultCell().setPaddingRight(paddingRightB);
                    table_2.addCell(new Phrase(periodAmountFmt, font));
                } // if
                table_2.getDefaultCell().setPaddingRight(paddingRight);
                table_2.getDefaultCell().setColspan(1);

                // Percentage cell. It is blank when percentages are off; otherwise it shows this
                // line's share of gross period income. A ratio of 0.25 prints 25.00%, and a zero
                // gross total prints 0.00%.
                if(!printPercentageOfGrossIncome) {
                    table_2.addCell(new Phrase("", font));
                } else if(lc.equals("U1")) {
                    table_2.addCell(new Phrase("--------", font));
                } else if(lc.equals("U2")) {
                    table_2.addCell(new Phrase("========", font));
                } else { 
                    double p = 0.0;
                    if(!this.glr.grossPeriodAmountMoney.isZero()) {
                        p = periodAmountMoney.getRatioDouble(this.glr.grossPeriodAmountMoney);
                    } // if
                    String pFmt = String.format("%.2f", 100.0*p) + "%";
                    table_2.addCell(new Phrase(pFmt, font));
                } // if

                table_2.getDefaultCell().setPaddingRight(paddingRight);
                // Comparison cells follow in the same order as the heading row built by putHeader.
                if(printComparison) {

                    table_2.getDefaultCell().setColspan(1);
                    table_2.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
                    // Without percentages, the comparison amount spans its own column and the
                    // 1-unit percentage sliver, keeping nine cells per row.
                    if(!printPercentageOfGrossIncome) {
                        table_2.getDefaultCell().setColspan(2);
                    } // if
                    table_2.getDefaultCell().setPaddingRight(paddingRightB);
                    if(lc.equals("U1")) {
                        table_2.addCell(new Phrase("------------", font));
                    } else if(lc.equals("U2")) {
                        table_2.addCell(new Phrase("============", font));
                    } else if(comparisonAmountMoney.isNegative()) {
                        table_2.getDefaultCell().setPaddingRight(paddingRight);
                        table_2.addCell(new Phrase(comparisonAmountFmt, fontRed));
                    } else {
                        table_2.getDefaultCell().setPaddingRight(paddingRightB);
                        table_2.addCell(new Phrase(comparisonAmountFmt, font));
                    } // if
                    table_2.getDefaultCell().setPaddingRight(paddingRight);
                    table_2.getDefaultCell().setColspan(1);

                    if(printPercentageOfGrossIncome) {

                        if(lc.equals("U1")) {
                            table_2.addCell(new Phrase("------", font));
                        } else if(lc.equals("U2")) {
                            table_2.addCell(new Phrase("======", font));
                        } else {
                            double p = 0.0;
                            if(!this.glr.grossComparisonAmountMoney.isZero()) {
                                p = comparisonAmountMoney.getRatioDouble(this.glr.grossComparisonAmountMoney); 
                            } // if
                            String pFmt = String.format("%.2f", 100.0*p) + "%";
                            table_2.addCell(new Phrase(pFmt, font));
                        } // if

                    } // if

                    table_2.getDefaultCell().setPaddingRight(paddingRightA);
                    table_2.getDefaultCell().setColspan(1);
                    if(lc.equals("U1")) {

                        table_2.addCell((new Phrase("------------", font)));
                        table_2.getDefaultCell().setPaddingRight(paddingRight);
                        table_2.addCell((new Phrase("------", font)));

                    } else if(lc.equals("U2")) {

                        table_2.addCell(new Phrase("============", font));
                        table_2.getDefaultCell().setPaddingRight(paddingRight);
                        table_2.addCell(new Phrase("======", font));

                    } else {

                        // Variance is period minus comparison; for example, 1,200.00 minus
                        // 1,000.00 gives 200.00. Its percent is variance over comparison, so a
                        // ratio of 0.2 prints 20.00%. A zero comparison amount prints 0.00%.
                        Money variance = new Money(periodAmountMoney);
                        variance.subtract(comparisonAmountMoney);
                        String variance_a = variance.toString();
                        String variance_b = this.glr.dataFormat.convertMoneyToDisplay(variance_a);
                        if(variance_b.substring(0,1).equals("-")) {
                            variance_b = "<" + variance_b.substring(1) + ">";
                            table_2.getDefaultCell().setPaddingRight(paddingRight);
                            table_2.addCell(new Phrase(variance_b, fontRed));
                        } else {
                            table_2.getDefaultCell().setPaddingRight(paddingRightA);
                            table_2.addCell(new Phrase(variance_b, font));
                        } // if
                        table_2.getDefaultCell().setPaddingRight(paddingRight);

                        double p = 0.0;
                        if(!comparisonAmountMoney.isZero()) {
                            p = variance.getRatioDouble(comparisonAmountMoney);
                        } // if
                        String pFmt = String.format("%.2f", 100.0*p) + "%";
                        table_2.addCell(new Phrase(pFmt, font));

                    } // if

                    table_2.getDefaultCell().setPaddingRight(paddingRight);

                } // if
                // Filler cell for the last column, completing the row.
                table_2.addCell(new Phrase("", font));

                PdfPCell cell = new PdfPCell(table_2);
                cell.setBorder(Rectangle.NO_BORDER);
                table_1.addCell(cell);
                this.glr.putDetail(document, table_1);

            } else if(lc.equals("B1") || lc.equals("B2")) {

                // CN/CN is integer division and gives 1, a single full-width column. The empty
                // cell with a 12-point minimum height makes the blank gap.
                table_2 = new PdfPTable(new float[]{CN/CN});
                table_2.setWidthPercentage(100);
                table_2.getDefaultCell().setBorder(Rectangle.NO_BORDER);
                table_2.getDefaultCell().setColspan(1);
                table_2.getDefaultCell().setMinimumHeight(12f);
                table_2.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
                table_2.addCell(new Phrase("", font));
                PdfPCell cell = new PdfPCell(table_2);
                cell.setBorder(Rectangle.NO_BORDER);
                table_1.addCell(cell);
                this.glr.putDetail(document, table_1);

                // B2 adds the same wrapper table a second time, giving two blank rows.
                if(lc.equals("B2")) {
                    this.glr.putDetail(document, table_1);
                } // if

            } else if(lc.equals("PB")) {
                
                // Page break. The table passed in (glTable, from processGLReport) is added first,
                // so its pending rows are written before the new page starts.
                document.add(table);
                document.newPage();

            } // if
            
        } // put

        /***
         * Put column headings to the top table.
         *
         * @throws DocumentException
         */
        public void putHeader() throws DocumentException {

            // Builds the white-on-slate heading row for the line section and adds it to glTable as
            // a repeating header.
            Font smallBold = new Font(HELVB8);
            PdfPTable table = null;

            int CN = FIXEDCOLUMNS;
            boolean printComparison = !this.glr.prologue.comparisonOption.getCode().equals("-");
            boolean printGLAccountNumber = this.glr.prologue.includeGLAccountNumber.equals("Y");
            boolean printPercentageOfGrossIncome = this.glr.prologue.includePercentageOfGrossIncome.equals("Y");

            float paddingRight = 2f;
            float paddingRightA = 6.6f;
            float paddingRightB = 6.6f;

            // Same width choices as Line.put, except that the heading uses one cds column for the
            // account number and description together.
            float cgl = 20.0f;
            float cds = 50.0f;
            float cam = 50.0f;
            float cp = 20.0f;
            float cvar = 0.0f;
            float cvp = 0.0f;

            if(printComparison) {
                if(printGLAccountNumber) {
                    cgl = 16.0f;
                } else {
                    cgl = 1.0f;
                } // if
                cds = 42.0f;
                cam = 26.0f;
                if(printPercentageOfGrossIncome) {
                    cp = 12.0f;
                } else {
                    cp = 1.0f;
                } // if
                cvar = 14.0f;
                cvp = 11.0f;
            } else {
                if(printGLAccountNumber) {
                    cgl = 20.0f;
                } else {
                    cgl = 1.0f;
                } // if
                cds = 50.0f;
                cam = 50.0f;
                if(printPercentageOfGrossIncome) {
                    cp = 20.0f;
                } else {
                    cp = 1.0f;
                } // if
                cvar = 0.0f;
                cvp = 0.0f;
            } // if

            float caa = 30.0f;
            
            if(printComparison) {
                // Eight heading columns match the nine data columns, with the first two merged.
                // With percentages on, the widths are 42, 14, 12, 14, 12, 14, 11 and 13 units.
                table = new PdfPTable(new float[]{cds/CN,(cam-cp)/CN,cp/CN,(cam-cp)/CN,cp/CN,cvar/CN,cvp/CN,(CN-cds-2.0f*cam-cvar-cvp)/CN});
            } else {
                // Without comparison, the widths are 50, 30, 20 and 32 units for the description,
                // period amount, percentage and filler.
                table = new PdfPTable(new float[]{cds/CN,caa/CN,(cam-caa)/CN,(CN-cds-cam)/CN});
            } // if

            table.setWidthPercentage(100);
            table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            table.getDefaultCell().setBackgroundColor(SLATE);
            smallBold.setColor(new Color(255,255,255));
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            table.getDefaultCell().setColspan(1);
            table.addCell(new Phrase("GL Account", smallBold));
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.getDefaultCell().setPaddingRight(paddingRightB);
            table.addCell(new Phrase("Period Amt", smallBold));
            table.getDefaultCell().setPaddingRight(paddingRight);
            // The percentage heading is left blank when percentages are off, so the cell count
            // still matches the column widths.
            if(!printPercentageOfGrossIncome) {
                table.addCell(new Phrase("", smallBold));
            } else {
                table.addCell(new Phrase("%Gross", smallBold));
            } // if
            if(printComparison) {

                if(printPercentageOfGrossIncome) {
                    table.getDefaultCell().setPaddingRight(paddingRightB);
                    table.addCell(new Phrase("Compare Amt", smallBold));
                    table.getDefaultCell().setPaddingRight(paddingRight);
                    table.addCell(new Phrase("%Gross", smallBold));
                } else {
                    // Without percentages, Compare Amt spans its column and the 1-unit sliver, as
                    // the data rows do.
                    table.getDefaultCell().setColspan(2);
                    table.getDefaultCell().setPaddingRight(paddingRightB);
                    table.addCell(new Phrase("Compare Amt", smallBold));
                    table.getDefaultCell().setPaddingRight(paddingRight);
                    table.getDefaultCell().setColspan(1);
                } // if
                table.getDefaultCell().setPaddingRight(paddingRightA);
                table.addCell(new Phrase("Variance", smallBold));
                table.getDefaultCell().setPaddingRight(paddingRight);
                table.addCell(new Phrase("Var%", smallBold));

            } // if
            table.addCell(new Phrase("", smallBold));

            PdfPCell cell = new PdfPCell(table);
            cell.setBorder(Rectangle.NO_BORDER);
            // Adding the heading as glTable's second row and raising the header count to 2 makes
            // the blank first row and this heading repeat at the top of every page the table
            // continues onto.
            this.glr.glTable.addCell(cell);
            this.glr.glTable.setHeaderRows(2);

        } // putHeader
        
    } // Line

    /***
     * GLAccountException class
     *
     */
    public class GLAccountException {

        /***
         * Data variables to hold GLAccountException data.
         */
        GLReport glr = null;

        /**
         * Same amount fields and formatting rules as Line, without the layout settings; exception
         * rows are drawn in 8-point normal Helvetica.
         */
        Option glAccountCategory = new Option("E", "Expense");
        String glAccountNumber = "";
        String description = "";

        String periodAmount = "0.00";
        Money periodAmountMoney = new Money();
        String periodAmountFmt = "0.00";

        String comparisonAmount = "0.00";
        Money comparisonAmountMoney = new Money();
        String comparisonAmountFmt = "0.00";

        /***
         * Constructor required for inner class.
         *
         * @param glr
         */
        public GLAccountException(GLReport glr) {
            this.glr = glr;
        }

        /***
         * Get information from the XML stream.
         *
         * @param this_XMLSerialize
         * @throws XMLStreamException
         */
        public void get(XMLSerialize this_XMLSerialize) throws XMLStreamException {

             while(this_XMLSerialize.nextSubElement()) {

                if(this_XMLSerialize.nameEquals("glAccountCategory")) {
                    glAccountCategory = this_XMLSerialize.getOption();
                } else if(this_XMLSerialize.nameEquals("glAccountNumber")) {
                    glAccountNumber = this_XMLSerialize.getString();
                } else if(this_XMLSerialize.nameEquals("description")) {
                    description = this_XMLSerialize.getString();
                } else if(this_XMLSerialize.nameEquals("periodAmount")) {
                    periodAmount = this_XMLSerialize.getString();
                    periodAmountMoney.fromString(periodAmount);
                    periodAmountFmt = this.glr.dataFormat.convertMoneyToDisplay(periodAmount);
                    if(periodAmountFmt.substring(0,1).equals("-")) {
                        periodAmountFmt = "<" + periodAmountFmt.substring(1) + ">";
                    } // if
                } else if(this_XMLSerialize.nameEquals("comparisonAmount")) {
                    comparisonAmount = this_XMLSerialize.getString();
                    comparisonAmountMoney.fromString(comparisonAmount);
                    comparisonAmountFmt = this.glr.dataFormat.convertMoneyToDisplay(comparisonAmount);
                    if(comparisonAmountFmt.substring(0,1).equals("-")) {
                        comparisonAmountFmt = "<" + comparisonAmountFmt.substring(1) + ">";
                    } // if
                } else {
                    this.glr.testSkipElement(this_XMLSerialize);
                } // if

            } // while

        } // get

        /***
         * Put data to a background table.
         *
         * @param document
         * @param table
         * @throws DocumentException
         */
        public void put(Document document, PdfPTable table) throws DocumentException {

            // The first exception rendered adds the exception heading row and bookmark. By then
            // processGLReport has already started a fresh glTable on a new page.
            if(!this.glr.printedException) {
                this.putHeader();
                this.glr.printedException = true;
            } // if

            int CN = FIXEDCOLUMNS;

            String gl = glAccountCategory.getDescription();
            String fs = "NORMAL";
            int fontStyle = Font.NORMAL;

            boolean printComparison = !this.glr.prologue.comparisonOption.getCode().equals("-");
            boolean printGLAccountNumber = this.glr.prologue.includeGLAccountNumber.equals("Y");
            boolean printPercentageOfGrossIncome = this.glr.prologue.includePercentageOfGrossIncome.equals("Y");
            boolean displayNegativesInRed = this.glr.prologue.displayNegativeAmountsInRed.equals("Y");

            float paddingRight = 2f;
            float paddingRightA = 6.6f;
            float paddingRightB = 6.6f;

            float cgl = 16.0f;
            float cds = 40.0f;
            float cam = 26.0f;
            float cp = 12.0f;
            float cvar = 14.0f;
            float cvp = 11.0f;
            float caa = 30.0f;

            if(printComparison) {
                if(printGLAccountNumber) {
                    cgl = 16.0f;
                } else {
                    cgl = 1.0f;
                } // if
                cds = 42.0f;
                cam = 26.0f;
                caa = 26.0f;
                if(printPercentageOfGrossIncome) {
                    cp = 12.0f;
                } else {
                    cp = 1.0f;
                } // if
                cvar = 14.0f;
                cvp = 11.0f;
            } else {
                if(printGLAccountNumber) {
                    cgl = 20.0f;
                } else {
                    cgl = 1.0f;
                } // if
                cds = 50.0f;
                cam = 50.0f;
                caa = 30.0f;
                if(printPercentageOfGrossIncome) {
                    cp = 20.0f;
                } else {
                    cp = 1.0f;
                } // if
                cvar = 0.0f;
                cvp = 0.0f;
            } // if

            Font font = FontFactory.getFont(FontFactory.HELVETICA, 8, fontStyle, Color.BLACK);
            Font fontRed = FontFactory.getFont(FontFactory.HELVETICA, 8, fontStyle, Color.BLACK);
            if(displayNegativesInRed) {
                fontRed.setColor(Color.RED);
            } // if

            PdfPTable table_1 = new PdfPTable(1);
            table_1.setWidthPercentage(100);
            PdfPTable table_2 = null;

            // The period amount cell has the fixed width caa; exception rows have no amount
            // indentation.
            float cam2 = caa;
            PdfPTable table_3 = null;
            if(printComparison) {
                // Same nine columns as an amount line in Line.put, but the first column is the
                // plain account number width cgl, with no description indentation. With account
                // numbers and percentages, the widths are 16, 26, 14, 12, 14, 12, 14, 11 and 13.
                table_2 = new PdfPTable(new float[]{cgl/CN,(cds-cgl)/CN,(cam-cp)/CN,cp/CN,(cam-cp)/CN,cp/CN,cvar/CN,cvp/CN,(CN-cds-2.0f*cam-cvar-cvp)/CN});
            } else {
                // Without comparison and with account numbers, the widths are 20, 30, 30, 20 and
                // 32 units.
                table_2 = new PdfPTable(new float[]{cgl/CN,(cds-cgl)/CN,cam2/CN,(cam-cam2)/CN,(CN-cds-cam)/CN});
            } // if

            table_2.setWidthPercentage(100);
            table_2.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            table_2.getDefaultCell().setColspan(1);
            table_2.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);

            // With no account number (a cgl of 1), the description spans both leading columns.
            if(cgl == 1.0f) {
                table_2.getDefaultCell().setColspan(2);
            } else {
                if(printGLAccountNumber) {
                    table_2.addCell(new Phrase(glAccountNumber, font));
                } else {
                    table_2.addCell(new Phrase("", font));
                } // if
            } // if
            table_2.addCell(new Phrase(this.description, font));
            table_2.getDefaultCell().setColspan(1);

            table_2.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            if(cam2 == 1.0f) {
                table_2.getDefaultCell().setColspan(2);
            } // if
            if(periodAmountMoney.isNegative()) {
                table_2.getDefaultCell().setPaddingRight(paddingRight);
                table_2.addCell(new Phrase(periodAmountFmt, fontRed));
            } else {
                table_2.getDefaultCell().setPaddingRight(paddingRightB);
                table_2.addCell(new Phrase(periodAmountFmt, font));
            } // if
            table_2.getDefaultCell().setPaddingRight(paddingRight);
            table_2.getDefaultCell().setColspan(1);

            if(cam2 > 1.0f) {

                if(!printPercentageOfGrossIncome) {
                    table_2.addCell(new Phrase("", font));
                } else {
                    double p = 0.0;
                    if(!this.glr.grossPeriodAmountMoney.isZero()) {
                        p = periodAmountMoney.getRatioDouble(this.glr.grossPeriodAmountMoney);
                    } // if
                    String pFmt = String.format("%.2f", 100.0*p) + "%";
                    table_2.addCell(new Phrase(pFmt, font));
                } // if

            } // if

            table_2.getDefaultCell().setPaddingRight(paddingRight);
            if(printComparison) {
                table_2.getDefaultCell().setColspan(1);
                table_2.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
                if(!printPercentageOfGrossIncome) {
                    table_2.getDefaultCell().setColspan(2);
                } // if
                if(comparisonAmountMoney.isNegative()) {
                    table_2.getDefaultCell().setPaddingRight(paddingRight);
                    table_2.addCell(new Phrase(comparisonAmountFmt, fontRed));
                } else {
                    table_2.getDefaultCell().setPaddingRight(paddingRightB);
                    table_2.addCell(new Phrase(comparisonAmountFmt, font));
                } // if
                table_2.getDefaultCell().setPaddingRight(paddingRight);
                table_2.getDefaultCell().setColspan(1);

                if(printPercentageOfGrossIncome) {

                    double p = 0.0;
                    if(!this.glr.grossComparisonAmountMoney.isZero()) {
                        p = comparisonAmountMoney.getRatioDouble(this.glr.grossComparisonAmountMoney);
                    } // if
                    String pFmt = String.format("%.2f", 100.0*p) + "%";
                    table_2.addCell(new Phrase(pFmt, font));

                } // if

                table_2.getDefaultCell().setPaddingRight(paddingRight);
                table_2.getDefaultCell().setColspan(1);

                // Variance and its percentage follow Line.put: period minus comparison, divided by
                // comparison, with 0.00% when the comparison amount is zero.
                Money variance = new Money(periodAmountMoney);
                variance.subtract(comparisonAmountMoney);
                String variance_a = variance.toString();
                String variance_b = this.glr.dataFormat.convertMoneyToDisplay(variance_a);
                if(variance_b.substring(0,1).equals("-")) {
                    variance_b = "<" + variance_b.substring(1) + ">";
                    table_2.getDefaultCell().setPaddingRight(paddingRight);
                    table_2.addCell(new Phrase(variance_b, fontRed));
                } else {
                    table_2.getDefaultCell().setPaddingRight(paddingRightA);
                    table_2.addCell(new Phrase(variance_b, font));
                } // if
                table_2.getDefaultCell().setPaddingRight(paddingRight);

                double p = 0.0;
                if(!comparisonAmountMoney.isZero()) {
                    p = variance.getRatioDouble(comparisonAmountMoney);
                }
                String pFmt = String.format("%.2f", 100.0*p) + "%";
                table_2.addCell(new Phrase(pFmt, font));

                table_2.getDefaultCell().setPaddingRight(paddingRight);

            } // if
            table_2.addCell(new Phrase("", font));

            PdfPCell cell = new PdfPCell(table_2);
            cell.setBorder(Rectangle.NO_BORDER);
            table_1.addCell(cell);
            this.glr.putDetail(document, table_1);

        } // put

        /***
         * Put a column header in the top table.
         *
         * @throws DocumentException
         */
        public void putHeader() throws DocumentException { 

            // Bookmarks the exception section at the point where its heading is about to be
            // written.
            PdfOutline outline = new PdfOutline(this.glr.outlineRoot, new PdfDestination(PdfDestination.FITH, this.glr.pdfWriter.getVerticalPosition(true)), "GL Account Exceptions", true);

            Font smallBold = new Font(HELVB8);
            PdfPTable table = null;

            int CN = FIXEDCOLUMNS;
            boolean printComparison = !this.glr.prologue.comparisonOption.getCode().equals("-");
            boolean printGLAccountNumber = this.glr.prologue.includeGLAccountNumber.equals("Y");
            boolean printPercentageOfGrossIncome = this.glr.prologue.includePercentageOfGrossIncome.equals("Y");

            float paddingRight = 2f;
            float paddingRightA = 6.6f;
            float paddingRightB = 6.6f;

            float cgl = 20.0f;
            float cds = 50.0f;
            float cam = 50.0f;
            float cp = 20.0f;
            float cvar = 0.0f;
            float cvp = 0.0f;

            if(printComparison) {
                if(printGLAccountNumber) {
                    cgl = 16.0f;
                } else {
                    cgl = 1.0f;
                } // if
                cds = 42.0f;
                cam = 26.0f;
                if(printPercentageOfGrossIncome) {
                    cp = 12.0f;
                } else {
                    cp = 1.0f;
                } // if
                cvar = 14.0f;
                cvp = 11.0f;
            } else {
                if(printGLAccountNumber) {
                    cgl = 20.0f;
                } else {
                    cgl = 1.0f;
                } // if
                cds = 50.0f;
                cam = 50.0f;
                if(printPercentageOfGrossIncome) {
                    cp = 20.0f;
                } else {
                    cp = 1.0f;
                } // if
                cvar = 0.0f;
                cvp = 0.0f;
            } // if

            float caa = 30.0f;

            if(printComparison) {
                table = new PdfPTable(new float[]{cds/CN,(cam-cp)/CN,cp/CN,(cam-cp)/CN,cp/CN,cvar/CN,cvp/CN,(CN-cds-2.0f*cam-cvar-cvp)/CN});
            } else {
                table = new PdfPTable(new float[]{cds/CN,caa/CN,(cam-caa)/CN,(CN-cds-cam)/CN});
            } // if

            table.setWidthPercentage(100);
            table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            table.getDefaultCell().setBackgroundColor(SLATE);
            smallBold.setColor(new Color(255,255,255));
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            table.getDefaultCell().setColspan(1);
            table.addCell(new Phrase("Exception GL Account", smallBold));
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.getDefaultCell().setPaddingRight(paddingRightB);
            table.addCell(new Phrase("Period Amt", smallBold));
            table.getDefaultCell().setPaddingRight(paddingRight);
            if(!printPercentageOfGrossIncome) {
                table.addCell(new Phrase("", smallBold));
            } else {
                table.addCell(new Phrase("%Gross", smallBold));
            } // if
            if(printComparison) {

                if(printPercentageOfGrossIncome) {
                    table.getDefaultCell().setPaddingRight(paddingRightB);
                    table.addCell(new Phrase("Compare Amt", smallBold));
                    table.getDefaultCell().setPaddingRight(paddingRight);
                    table.addCell(new Phrase("%Gross", smallBold));
                } else {
                    table.getDefaultCell().setColspan(2);
                    table.getDefaultCell().setPaddingRight(paddingRightB);
                    table.addCell(new Phrase("Compare Amt", smallBold));
                    table.getDefaultCell().setPaddingRight(paddingRight);
                    table.getDefaultCell().setColspan(1);
                } // if
                table.getDefaultCell().setPaddingRight(paddingRightA);
                table.addCell(new Phrase("Variance", smallBold));
                table.getDefaultCell().setPaddingRight(paddingRight);
                table.addCell(new Phrase("Var%", smallBold));

            } // if
            table.addCell(new Phrase("", smallBold));

            PdfPCell cell = new PdfPCell(table);
            cell.setBorder(Rectangle.NO_BORDER);
            // Becomes the second row of the fresh glTable opened for the exceptions and repeats on
            // later pages as a header row.
            this.glr.glTable.addCell(cell);
            this.glr.glTable.setHeaderRows(2);            

        } // putHeader

    } // GLAccountException

    /***
     * If debug mode, print an unrecognized element.
     *
     * @param this_XMLSerialize
     * @throws XMLStreamException
     */
    public void testSkipElement(XMLSerialize this_XMLSerialize) throws XMLStreamException {

        if(DEBUGMODE) {
            System.out.println("Skipping: " + this_XMLSerialize.getNameLocalPart());
        } // if
        // Consumes the unrecognised element together with its content, so the caller's loop can
        // move on to the next child.
        this_XMLSerialize.skipElement();

    } // testSkipElement

    /***
     * Put data to a top level table.
     *
     * @param document
     * @param table
     * @throws DocumentException
     */
    public void putDetail(Document document, PdfPTable table) throws DocumentException {
        
        // Wraps the line's table in a borderless cell so it becomes one row of glTable.
        PdfPCell cell = new PdfPCell(table);
        cell.setBorder(Rectangle.NO_BORDER);
        this.glTable.addCell(cell);

        // Adds glTable to the document when detailCount is a multiple of 20. Because glTable is
        // marked incomplete, each add writes the rows finished so far and keeps the table open for
        // later rows.
        if((detailCount % 20) == 0) {
            document.add(this.glTable);
        } // if

    } // putDetail

    /***
     * Open a table.
     */
    public void openTable() {

        // Starts a fresh glTable. setComplete(false) lets the document take its rows in pieces
        // while more are still being added.
        PdfPTable table = new PdfPTable(1);
        table.setComplete(false);
        table.setWidthPercentage(100);
        // A blank first row acts as the only header row until a section heading raises the count
        // to 2.
        PdfPCell cell = new PdfPCell(new Phrase((" ")));
        cell.setBorder(Rectangle.NO_BORDER);
        table.addCell(cell);
        table.setHeaderRows(1);
        glTable = table;

    } // openTable

    /***
     * Close a table and start a new page.
     *
     * @throws DocumentException
     */
    public void closeTableAndNewPage() throws DocumentException {

        // Marking the table complete makes this add write every remaining row; the page break then
        // starts the next section on its own page.
        glTable.setComplete(true);
        this.document.add(this.glTable);
        this.document.newPage();

    } // closeTable

    /***
     * Open a document.
     *
     * @throws DocumentException
     */
    public void openDocument() throws DocumentException {

        // Portrait when the orientation option equals P, landscape otherwise; the art box below
        // follows the same choice.
        if(this.reportOrientation.equals("P")) {
            this.document = new Document(pagesizePortrait);
        } else {
            this.document = new Document(pagesizeLandscape);
        } // if
        // Binds the PDF writer to the output stream given to the constructor.
        this.pdfWriter = PdfWriter.getInstance(this.document, this.os);

        this.eventHdrFtr = new HeaderFooter(this);
        if(this.reportOrientation.equals("P")) {
            // The art box is inset 36 points (half an inch) on every side: 36 to 576 by 36 to 756
            // in portrait, and 36 to 756 by 36 to 576 in landscape. HeaderFooter draws on its
            // edges.
            this.pdfWriter.setBoxSize("art", new Rectangle(36,36,576,756));
        } else {
            this.pdfWriter.setBoxSize("art", new Rectangle(36,36,756,576));
        } // if
        // The event handler and art box are set before the document opens, so the first page start
        // is counted and its header drawn.
        this.pdfWriter.setPageEvent(this.eventHdrFtr);

        this.document.addTitle("GL Report");
        this.document.addAuthor("Report Author, Sample Vendor");
        this.document.addSubject("GL Report");
        this.document.addKeywords("General Ledger, GL, Balance Sheet, Income Statement, Comparison, Batch, Report");
        this.document.addCreator("GLReport.java, using iText");

        // The root outline is taken from the writer once the document is open. glTable is opened
        // last, ready for the first row.
        this.document.open();
        this.outlineRoot = pdfWriter.getRootOutline();
        this.openTable();

    } // openDocument

    /***
     * Process the root element of the XML stream.
     *
     * @throws DocumentException
     * @throws XMLStreamException
     * @throws FileNotFoundException
     * @throws IOException
     */
    public void processGLReport() throws DocumentException, XMLStreamException, FileNotFoundException, IOException {

        // Positions the reader at the root element, whose name must be glReport; any other name
        // raises XMLStreamException.
        this_XMLSerialize.getRootElement();

        if(!this_XMLSerialize.nameEquals("glReport")) {
            throw new XMLStreamException("Invalid root element name - " + this_XMLSerialize.getNameLocalPart());
        } // if

        // Created before the children are read, so the put methods find defaults for settings and
        // gross totals the input leaves out.
        prologue = new Prologue(this);
        grossIncome = new GrossIncome(this);

        while(this_XMLSerialize.nextSubElement()) {

            if(this_XMLSerialize.nameEquals("prologue")) {

                // The prologue is read first so the orientation is known to openDocument, and the
                // header fields are copied to the page event afterwards. Line and exception
                // elements depend on this branch having run, because it creates the document,
                // writer and glTable.
                prologue.get(this_XMLSerialize);
                this.openDocument();
                this.eventHdrFtr.setInstitutionId(prologue.institutionId);
                this.eventHdrFtr.setInstitutionName(prologue.institutionName);
                this.eventHdrFtr.setProductionDate(prologue.productionDate);
                this.eventHdrFtr.setProductionTime(prologue.productionTime);
                this.eventHdrFtr.setReportTitle(prologue.reportTitle);

            } else if(this_XMLSerialize.nameEquals("grossIncome")) {

                // A later grossIncome element replaces the earlier object, and its values
                // overwrite the shared gross totals.
                grossIncome = new GrossIncome(this);
                grossIncome.get(this_XMLSerialize);

            } else if(this_XMLSerialize.nameEquals("line")) {

                // Each line is parsed completely and then rendered at once, so rows appear in
                // input order.
                GLReport.Line line = new GLReport.Line(this);
                line.get(this_XMLSerialize);
                line.put(this.document, this.glTable);

            } else if(this_XMLSerialize.nameEquals("glAccountException")) {

                GLReport.GLAccountException exception = new GLReport.GLAccountException(this);
                exception.get(this_XMLSerialize);
                // Before the first exception, the line section's table is closed with a page
                // break, and a new glTable is started for the exceptions.
                if(!this.printedException) {
                    this.closeTableAndNewPage();
                    this.openTable();
                } // if
                exception.put(this.document, this.glTable);

            } else {
                this.testSkipElement(this_XMLSerialize);
            } // if

        } // while

        // Closes the last table with a page break and adds the settings summary after all report
        // rows. Closing the document then finishes the PDF.
        this.closeTableAndNewPage();
        this.prologue.put(this.document);
        this.document.close();

    } // processGLReport

} // GLReport
