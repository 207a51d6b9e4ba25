/*
 * Reads a transaction register or posting journal XML stream through XMLSerialize and renders it
 * as a landscape PDF with iText. processTransactionRegister checks the root element, then reads
 * each child element in turn. A prologue element is parsed into a Prologue. Each transaction
 * element is parsed into a Transaction whose Steps each hold one StepContent: a posting request,
 * monetary, record, GL, currency transaction or tran result. Every object is filled completely by
 * get before put draws it into nested PdfPTables, and putDetail wraps each section as one cell of
 * the single-column tranTable, striping it and flushing it to the document. The outer class holds
 * the state these nested classes share: the kind of column header printed last, category totals,
 * terminology words, and the current GL and currency values that detail lines read. After the
 * transactions come a category summary page and the prologue pages, and main prints the resulting
 * page count as XML on standard output.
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
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * TransactionRegister.java
 * 
 * Converts a transaction register or posting journal XML file to PDF.
 */

public class TransactionRegister {
    private final boolean DEBUGMODE = false;
    
    // Namespace for the XML file.
    private final String TRANREGNAMESPACE = "http://www.vendor.example/ns/transactionRegister/v1.0";

    // Fonts we use.
    private final Font COURN8 = FontFactory.getFont("Courier", 8, Font.NORMAL);
    /**
     * The fonts are built once per report object through FontFactory. The put methods construct
     * new Font objects from them and set the white colour only on those new objects, leaving these
     * shared instances as they are.
     */
    private final Font COURB8 = FontFactory.getFont("Courier", 8, Font.BOLD);
    private final Font HELVN8 = FontFactory.getFont("Helvetica", 8, Font.NORMAL);
    private final Font HELVB8 = FontFactory.getFont("Helvetica-Bold", 8, Font.BOLD);
    private final Font HELVB12 = FontFactory.getFont("Helvetica", 12, Font.BOLD);
    private final Font DINGN8 = FontFactory.getFont("ZapfDingbats", 8, Font.NORMAL);
    private final Font DINGB8 = FontFactory.getFont("ZapfDingbats", 8, Font.BOLD);
    /**
     * A one-character string drawn with DINGN8 rather than a text font. The list rows of the
     * prologue put it before their labels, and RecordField.put places it between the old and new
     * values of an updated field.
     */
    private final String ARROW = Character.toString((char) 220);

    /**
     * SLATE fills column header cells, which carry white bold text. LIGHTBLUE shades every second
     * detail section in putDetail and alternate rows through AlternatingBackground. OLIVE fills
     * the leading line of each printed transaction.
     */
    private final Color SLATE = new Color(105, 127, 148);
    private final Color LIGHTBLUE = new Color(218, 235, 239);
    private final Color OLIVE = new Color(194, 214, 154);

    // Mon Transaction Categories - Used in Monetary, and in the Summary totals.
    private final String monCatCodes = "DWPARNC";
    /**
     * Position n holds the label for category index n, which Monetary.put computes as the code's
     * position in monCatCodes plus one. D gives 1 (Deposit) and C gives 7 (Comment), while a code
     * not found gives -1 + 1 = 0 (Other). The summary page reads these labels with the same index
     * as categoryCounts and categoryTotals, so this array and monCatCodes must stay aligned
     * position for position.
     */
    private final String[] monCatDescriptions = { "Other", "Deposit",
            "Withdrawal", "Payment", "Advance", "Refinance", "New Loan",
            "Comment" };

    // Which kind of column header was printed last.
    public enum ColHdrCategory {
        /**
         * previousColHdrCat holds one of these values. Each section's put method prints its slate
         * header only when the value differs from its own kind, and putHeader then stores that
         * kind. Transaction.put stores TRANSACTION, so the first step after a transaction line
         * always gets a header.
         */
        NONE, TRANSACTION, POSTINGREQUEST, MONETARY, RECORD, GL, CURRENCYTRAN, TRANRESULT
    }        
    
    // XML reading.
    private XMLSerialize xml = null;  // Input XML.
    /**
     * Created in processTransactionRegister; the nested put methods receive it as a parameter
     * rather than reading this field.
     */
    private Document document = null; // The PDF document being produced.
    /**
     * Bound to the document and the output stream in processTransactionRegister; it also carries
     * the art box and the HeaderFooter page event.
     */
    private PdfWriter pdfWriter = null;

    /**
     * Stream handed to the constructor; the XMLSerialize reader is attached to it there, and
     * nothing else reads from it directly.
     */
    private InputStream is = null; // XML source.
    /**
     * Receives the PDF bytes through pdfWriter; closing the document at the end of
     * processTransactionRegister finishes the output.
     */
    private OutputStream os = null; // Report destination pdf.

    /**
     * The number of fixed columns a detail line is divided into.
     */
    private final int FIXEDCOLUMNS = 132;

    // Page on which we are currently printing.
    private int pageNumber = 0;

    // Landscape is 11".
    private int pageWidth = 792;
    // Landscape is 8.5".
    private int pageHeight = 612;
    /**
     * 792 by 612 points is 11 by 8.5 inches at 72 points per inch, so pages are landscape.
     * processTransactionRegister insets the art box by 36 points on each side, and the header and
     * footer are placed against that box.
     */
    private Rectangle pagesize = new Rectangle(pageWidth, pageHeight);

    // The table containing the actual rows we are printing.
    private PdfPTable tranTable = null;

    // Report modes:
    private String reportMode;
    /**
     * These three values are compared with reportMode in processTransactionRegister. A mode
     * matching none of them lets no transaction into the register, though the summary and prologue
     * pages are still produced.
     */
    private final String REPORTMODEALL = "All";
    private final String REPORTMODEPOSTING = "Posting";
    private final String REPORTMODEEXCEPTION = "Exception";
    
    // Report title provided on command line if one was specified - will
    // override a report title on the input XML.
    private String reportTitle = "(No Report Title Specified)";
    
    // Share or Savings, depending on config.
    private String shareSavingsText = "Share";
    // Impound or Escrow, depending on config.
    private String impoundText = "Escrow";

    
    /**
     * Counts the sections handed to putDetail, not transactions. Transaction.put adds its spacer
     * and leading line straight to tranTable, so those do not advance the count. The count drives
     * the even-section shading and the flush of tranTable after every twentieth section.
     */
    private int detailCount = 0;

    // Statistics:
    private Money[][] categoryTotals;
    /**
     * categoryTotals[c][a] holds, for category index c, six running sums in this order: tran
     * amount, principal, interest, impound, late fee and other charges. categoryCounts[c] counts
     * the monetary steps put. Both are updated only in Monetary.put, so monetary steps of
     * transactions that the report mode leaves out add nothing to the summary page.
     */
    private int[] categoryCounts;

    /**
     * One formatter shared by the outer and nested classes for turning raw date and money strings
     * into display text.
     */
    private DataFormat dataFormat = new DataFormat();

    
    // Column Header stuff.
    private ColHdrCategory previousColHdrCat = ColHdrCategory.NONE;

    // Records:
    private Option currentRecordOperation = new Option();

    // GL:
    private String currentGLSerial = "";
    /**
     * GL.put copies its serial, effective date and status into the currentGL fields before its
     * details are put, so each GLDetail line can show its parent's date and status. GLDetail.put
     * records currentGLSerial in lastGLSerialPrinted after each line.
     */
    private String lastGLSerialPrinted = "";
    private String currentGLEffDate = "";
    private Option currentGLStatus = new Option();

    // CurrTran:
    private String currCurrTranSerial = "";
    /**
     * CurrTran.put fills the currCurr fields before its details print. CurrDetail.put compares
     * currCurrTranSerial with lastCurrTranSerialPrinted, so the category, CTR flag and amount
     * appear only on a currency transaction's first detail line. Two currency transactions in a
     * row with the same serial therefore show those values once.
     */
    private String lastCurrTranSerialPrinted = "";
    private Option currCurrTranCategory = new Option();
    private Option currCurrCTR = new Option();
    private String currCurrAmount = "";
    
    // Root element name: transactionRegister or postingJournal.
    private String format = "transactionRegister";
    
    // codes and their descriptions.
    private HashMap<String, String> sourceDescMap = null;
    /**
     * These maps turn one-letter codes into the short words that Monetary.get joins into
     * tranCodeDescr. They are filled in the constructor. Prologue.get can overwrite sourceDescMap
     * entries, and only monetary steps parsed after that prologue see the changed words.
     */
    private HashMap<String, String> monCategoryDescMap = null;
    private HashMap<String, String> subCategoryDescMap = null;
    

    // Main.
    public static void main(String[] args) throws DocumentException, IOException, FileNotFoundException, XMLStreamException {
        
        // What are the command-line params?
        String inputPath = null;
        String outputPath = null;
        String reportMode = null;
        String reportTitle = null;
        
        // Input and output file paths, then optionally report mode and title.
        if (args.length >= 2) {
            // With two or three arguments only the paths are set and the mode defaults to All.
            // Mode and title are read only when exactly four arguments are given, so a third
            // argument on its own is ignored. With fewer than two arguments the paths stay null
            // and opening the input fails.
            inputPath = args[0];
            outputPath = args[1];
        }
        if (args.length == 4) {
            reportMode = args[2];
            reportTitle = args[3];
        }
        
        // Create the streams.
        BufferedInputStream input = new BufferedInputStream(new FileInputStream(inputPath));
        // If either file cannot be opened, the FileNotFoundException leaves main before any XML is
        // read or any PDF is started.
        BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(outputPath));

        // Create the Transaction Register object.
        TransactionRegister transactionRegister = new TransactionRegister(input, output, reportMode, reportTitle);

        // Process the input file, producing the output file.
        transactionRegister.processTransactionRegister();

        // Return the page count in the standard XML format.
        XMLOutputFactory factory = XMLOutputFactory.newInstance();
        // Writes <root><pageCount>n</pageCount></root> to standard output, where n comes from
        // getPageCount after processing has closed the document. No XML declaration is written,
        // since writeStartDocument is not called.
        XMLStreamWriter writer = factory.createXMLStreamWriter(new BufferedOutputStream(System.out));
        writer.writeStartElement("root");
        writer.writeStartElement("pageCount");
        
        writer.writeCharacters(new Integer(transactionRegister.getPageCount()).toString());
        writer.writeEndElement();
        writer.writeEndElement();
        // flush pushes the written elements out to the buffered System.out stream before the
        // writer is closed.
        writer.flush();
        writer.close();
    }

    // Create a TransactionRegister object connected to the given input stream
    // With which to get the XML info.
    TransactionRegister(InputStream is, OutputStream os, String reportMode, String reportTitle) throws XMLStreamException {
        // Save what we were given.
        this.is = is;
        this.os = os;
        // A null mode becomes All. A null title leaves the placeholder default, which Prologue.get
        // treats as "no title given on the command line".
        if (reportMode != null) {
            this.reportMode = reportMode;
        } else {
            this.reportMode = REPORTMODEALL;
        }
        
        // Note that reportTitle may be null at this point.
        if (reportTitle != null) {
            this.reportTitle = reportTitle;
        }

        // Create and initialize an XMLSerialize object with the input stream
        // passed as a parameter.
        xml = new XMLSerialize();
        // The reader is only attached here; reading begins in processTransactionRegister with
        // getRootElement.
        xml.setXMLReader(this.is);

        // Dimension arrays for the tran cats and counts for the report
        // totals.
        categoryTotals = new Money[8][6];
        // The arrays have eight categories (index 0 for codes not in monCatCodes, plus one per
        // letter) by six amounts. Every cell gets its own Money object, so the six sums of each
        // category accumulate separately in Monetary.put.
        categoryCounts = new int[8];
        for (int cat = 0; cat < 8; cat++) {
            categoryCounts[cat] = 0;
            for (int amt = 0; amt < 6; amt++) {
                categoryTotals[cat][amt] = new Money();
            }
        }
        
        // Create the various description maps for use later.
        
        // Source
        sourceDescMap = new HashMap<String, String>();
        // Keys are case-sensitive, so lowercase k, s, a and o are separate codes from K, S, A and
        // O. A source code missing from this map reads as Unknown in Monetary.get.
        sourceDescMap.put("J", "Journal");
        sourceDescMap.put("S", "Cash");
        sourceDescMap.put("K", "Check");
        sourceDescMap.put("k", "Cash/Ck");
        sourceDescMap.put("D", "Draft");
        sourceDescMap.put("C", "Card");
        sourceDescMap.put("P", "Payroll");
        sourceDescMap.put("B", "BillPmt");
        sourceDescMap.put("T", "Audio");
        sourceDescMap.put("H", "IntBnk");
        sourceDescMap.put("M", "Mobile");
        sourceDescMap.put("s", "ShBr");
        sourceDescMap.put("A", "ATM");
        sourceDescMap.put("a", "ACH");
        sourceDescMap.put("o", "ACHOrig");
        sourceDescMap.put("O", "POS");
        sourceDescMap.put("I", "Ins");
        sourceDescMap.put("F", "Fee");
        sourceDescMap.put("R", "IntRefnd");
        sourceDescMap.put("V", "Div");
        sourceDescMap.put("W", "FedBckWH");
        
        // monCategory
        monCategoryDescMap = new HashMap<String, String>();
        // These codes are the same letters as monCatCodes. A code missing from this map reads as
        // Unknown in the transaction code description.
        monCategoryDescMap.put("D", "Dep");          
        monCategoryDescMap.put("W", "W/D");            
        monCategoryDescMap.put("C", "Comment");      
        monCategoryDescMap.put("N", "NewLn");            
        monCategoryDescMap.put("A", "Advance");     
        monCategoryDescMap.put("P", "Pmt");            
        monCategoryDescMap.put("R", "Refi");
        
        // subCategory
        subCategoryDescMap = new HashMap<String, String>();
        // The code "-" maps to an empty description, which Monetary.get treats as no subcategory,
        // so the category word stays. A code missing here yields Unknown, which is non-empty and
        // so does replace the category word.
        subCategoryDescMap.put("-", "");               
        subCategoryDescMap.put("P", "Purchase");     
        subCategoryDescMap.put("R", "PurRtn");         
        subCategoryDescMap.put("A", "AddlPmt");     
        subCategoryDescMap.put("O", "PrincPmt");   
        subCategoryDescMap.put("W", "WaiveFee");
        subCategoryDescMap.put("I", "IntPrepay");
    }
    
    // Allow caller to get the final page count.
    public int getPageCount() {
        // pageNumber is raised once in each onStartPage call, and the value returned is one less
        // than that count. For example, five page starts give 4.
        return this.pageNumber - 1;
    };    
    
    // Header/footer.
    class HeaderFooter extends PdfPageEventHelper {
        // A pointer to the "parent" TransactionRegister class, for reaching into its fields.
        TransactionRegister tr;
        
        /**
         * Rebuilt at every onEndPage from the current title, institution name and production time.
         * Setter calls made after some pages have ended therefore show only on pages that end
         * later.
         */
        Phrase p1Header = null;
        Phrase p2Header = null;
        Phrase p3Header = null;

        /**
         * Set by processTransactionRegister, first from the Prologue defaults and again after the
         * prologue element is parsed. Pages that end before the prologue element is read show the
         * defaults. onEndPage uses reportTitle, institutionName and productionTime from these
         * fields.
         */
        String institutionId;
        String reportTitle;
        String institutionName;
        String productionDate;
        String productionTime;

        public HeaderFooter(TransactionRegister t) {
            tr = t;
        }

        // Methods to receive the info we need:
        public void setInstitutionId(String institutionId) {
            this.institutionId = institutionId;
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
        public void onOpenDocument(PdfWriter writer, Document document) {
        }

        /**
         * Runs as each page begins, so tr.pageNumber already holds the current page's number when
         * onEndPage draws the footer for that page.
         */
        public void onStartPage(PdfWriter writer, Document document) {
            // Increment the page number.
            ++tr.pageNumber;
        }

        /**
         * Draws after each page's content. The title and institution name go at the top left of
         * the art box, the production time at the top right, and "page n" right-aligned 18 points
         * below the art box bottom. With the art box from 36 to 756 across and 36 to 576 up, the
         * header baseline sits at y = 576 and the footer at y = 18.
         */
        public void onEndPage(PdfWriter writer, Document document) {
            // Set up the header.
            p1Header = new Phrase(reportTitle + " - " + institutionName, HELVB12);
            p3Header = new Phrase(productionTime, HELVB12);

            // Get the absolute rectangle within the margins.
            Rectangle rect = writer.getBoxSize("art");

            // Write the headers in the top margin.
            ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_LEFT,
                    p1Header, rect.getLeft(), rect.getTop(), 0);
            ColumnText.showTextAligned(writer.getDirectContent(),
                    Element.ALIGN_RIGHT, p3Header, rect.getRight(),
                    rect.getTop(), 0);

            // Create a string for the footer legend
            String footerText = String.format("page %d", tr.pageNumber);

            // The footer phrase is built without a font argument, so it uses the Phrase default
            // font instead of HELVB12.
            ColumnText.showTextAligned(writer.getDirectContent(),
                    Element.ALIGN_RIGHT, new Phrase(footerText),
                    rect.getRight(), rect.getBottom() - 18, 0);
        }
    }

    // Adds color alternation to the stripes of the detail table.
    public class AlternatingBackground implements PdfPTableEvent {
        /**
         * Paints alternate row backgrounds on the prologue and summary tables once iText has laid
         * out the rows of a page. width holds the x positions of each drawn row's cell edges, and
         * height holds the y position of each row boundary, so it has one more entry than there
         * are rows.
         */
        public void tableLayout(PdfPTable table, float[][] width, float[] height, int headerRows, int rowStart, PdfContentByte[] canvas) {
            // BASECANVAS lies beneath the background, line and text canvases, so the filled
            // rectangles stay behind the cell text.
            PdfContentByte cb = canvas[PdfPTable.BASECANVAS];
            // Stops before any footer rows at the end of the drawn rows so they are never shaded.
            int i = width.length - table.getFooterRows();
            // The loop starts one past the header rows and steps by two. For the prologue table,
            // with two header rows and no footer rows, it starts at drawn row 3. Rows 0 and 1 are
            // the banner, row 2 (the first data row) stays plain, and rows 3, 5, 7 and so on are
            // shaded.
            for (int row = table.getHeaderRows() - table.getFooterRows() + 1; row < i; row += 2) {
                int fcol = width[row].length - 1;
                // The rectangle runs from the left edge of the row's first cell to the right edge
                // of its last, and from the row's top boundary height[row] to its bottom boundary
                // height[row + 1].
                Rectangle rect = new Rectangle(width[row][0], height[row], width[row][fcol], height[row + 1]);
                rect.setBackgroundColor(LIGHTBLUE);
                rect.setBorder(Rectangle.NO_BORDER);
                cb.rectangle(rect);
            }
        }
    }
    
    ////////////////////////////////////////////////////////////////////////
    // Prologue
    ////////////////////////////////////////////////////////////////////////
    public class Prologue {
        // A pointer to the "parent" TransactionRegister class, for reaching into its fields.
        TransactionRegister tr;
        
        /**
         * These defaults appear when the prologue element omits a value or when there is no
         * prologue element at all. processTransactionRegister passes them to the header before any
         * reading.
         */
        String institutionId = "";
        String institutionName = "(No CU Name Specified)";
        String databaseName = "";
        String terminology = "";
        String impoundTerminology = "";
        String productionDate = "";
        String productionTime = "";
        String reportTitle = "(No Report Title Specified)";
        
        // Document-specific fields.
        Option reportOption = new Option("ALL", "All transactions");
        /**
         * Defaults for the report's selection options, used when the XML gives none. put prints
         * their descriptions only in the transaction register layout.
         */
        Option orderOption = new Option("AT", "Account number then transaction");
        Option includeApproved = new Option("Y", "Yes");
        Option includeDeclined = new Option("Y", "Yes");
        Option includePostingRequest = new Option("Y", "Yes");
        Option includeMonetary = new Option("Y", "Yes");
        Option includeFM = new Option("Y", "Yes");
        Option includeGL = new Option("Y", "Yes");
        Option includeCurrency = new Option("Y", "Yes");
        Option includeTranResult = new Option("Y", "Yes");

        /**
         * Each list filter pairs an option with an ArrayList of listed entries, kept in document
         * order. put prints the option row followed by one arrow row per entry.
         */
        Option userListOption = new Option("B", "All but those listed");
        ArrayList<User> userArrayList = new ArrayList<User>();

        Option overrideUserListOption = new Option("B", "All but those listed");
        ArrayList<OverrideUser> overrideUserArrayList = new ArrayList<OverrideUser>();

        Option deviceListOption = new Option("B", "All but those listed");
        ArrayList<Device> deviceArrayList = new ArrayList<Device>();

        Option originBranchListOption = new Option("B",
                "All but those listed");
        ArrayList<OriginBranch> originBranchArrayList = new ArrayList<OriginBranch>();

        Option batchListOption = new Option("B", "All but those listed");
        ArrayList<Batch> batchArrayList = new ArrayList<Batch>();
        /**
         * Printed only in the posting journal layout, and only when non-empty.
         */
        String batchProgram = "";

        /**
         * Range bounds are kept as raw strings. put prints a minimum and maximum pair when either
         * bound is non-empty, and passes date bounds through convertDateToDisplay.
         */
        String securitySeverityMinimum = "";
        String securitySeverityMaximum = "";
        String postingDateMinimum = "";
        String postingDateMaximum = "";
        String postingTimeMinimum = "";
        String postingTimeMaximum = "";
        String targetAccountSerial = "";
        String targetAccountRowDescription = "";
        String targetShareSerial = "";
        String targetShareRowDescription = "";
        String targetLoanSerial = "";
        String targetLoanRowDescription = "";

        Option accountTypeListOption = new Option("B", "All but those listed");
        ArrayList<AccountType> accountTypeArrayList = new ArrayList<AccountType>();
        Option shareTypeListOption = new Option("B", "All but those listed");
        ArrayList<ShareType> shareTypeArrayList = new ArrayList<ShareType>();
        Option loanTypeListOption = new Option("B", "All but those listed");
        ArrayList<LoanType> loanTypeArrayList = new ArrayList<LoanType>();
        Option shareBranchListOption = new Option("B", "All but those listed");
        ArrayList<ShareBranch> shareBranchArrayList = new ArrayList<ShareBranch>();
        Option loanBranchListOption = new Option("B", "All but those listed");
        ArrayList<LoanBranch> loanBranchArrayList = new ArrayList<LoanBranch>();
        /**
         * Unlike the ranges, these three rows are printed in the transaction register layout even
         * when empty.
         */
        String delinquencyDays = "";
        String dormancyDays = "";
        Option timeZoneDisplay = new Option("DEFAULT", "Default");

        public Prologue(TransactionRegister t) {
            tr = t;
        }

        // Get the elements of the prologue from the current XML file.
        public void get(XMLSerialize xml) throws XMLStreamException {
            // Each child of the prologue element is dispatched by name. Single-valued elements
            // overwrite the field, so a repeated one keeps its last value. List elements append a
            // new entry, and unrecognized elements are skipped whole so reading continues with the
            // next sibling.
            while (xml.nextSubElement()) {
                if (xml.nameEquals("institutionId")) {
                    institutionId = xml.getString();
                } else if (xml.nameEquals("institutionName")) {
                    institutionName = xml.getString();
                } else if (xml.nameEquals("databaseName")) {
                    databaseName = xml.getString();
                } else if (xml.nameEquals("terminology")) {
                    // Besides storing the code, terminology changes outer state. B or S switches
                    // the share wording to Savings for later labels and Monetary defaults, and B
                    // also relabels source V as Int. Any other code leaves Share and the
                    // constructor's map entries unchanged.
                    terminology = xml.getOptionAsString();
                    if (terminology.equals("B")) {
                        shareSavingsText = "Savings";
                        sourceDescMap.put("D", "Draft");
                        sourceDescMap.put("V", "Int");
                    } else if (terminology.equals("S")) {
                        shareSavingsText = "Savings";
                        sourceDescMap.put("D", "Draft");
                    }
                } else if (xml.nameEquals("impoundTerminology")) {
                    impoundTerminology = xml.getOptionAsString();
                    if (impoundTerminology.equals("I")) {
                        impoundText = "Impound";
                    }
                } else if (xml.nameEquals("productionDate")) {
                    productionDate = xml.getString();
                } else if (xml.nameEquals("productionTime")) {
                    productionTime = xml.getString();
                } else if (xml.nameEquals("reportTitle")) {
                    reportTitle = xml.getString();
                } else if (xml.nameEquals("reportOption")) {
                    reportOption = xml.getOption();
                } else if (xml.nameEquals("orderOption")) {
                    orderOption = xml.getOption();
                } else if (xml.nameEquals("includeApproved")) {
                    includeApproved = xml.getOption();
                } else if (xml.nameEquals("includeDeclined")) {
                    includeDeclined = xml.getOption();
                } else if (xml.nameEquals("includePostingRequest")) {
                    includePostingRequest = xml.getOption();
                } else if (xml.nameEquals("includeMonetary")) {
                    includeMonetary = xml.getOption();
                } else if (xml.nameEquals("includeFM")) {
                    includeFM = xml.getOption();
                } else if (xml.nameEquals("includeGL")) {
                    includeGL = xml.getOption();
                } else if (xml.nameEquals("includeCurrency")) {
                    includeCurrency = xml.getOption();
                } else if (xml.nameEquals("includeTranResult")) {
                    includeTranResult = xml.getOption();
                } else if (xml.nameEquals("userListOption")) {
                    userListOption = xml.getOption();
                } else if (xml.nameEquals("user")) {
                    // Each list entry reads its own children from the current element before being
                    // appended, so the entry is complete when it joins the list.
                    User user = new User(tr);
                    user.get(xml);
                    userArrayList.add(user);
                } else if (xml.nameEquals("overrideUserListOption")) {
                    overrideUserListOption = xml.getOption();
                } else if (xml.nameEquals("overrideUser")) {
                    OverrideUser user = new OverrideUser(tr);
                    user.get(xml);
                    overrideUserArrayList.add(user);
                } else if (xml.nameEquals("deviceListOption")) {
                    deviceListOption = xml.getOption();
                } else if (xml.nameEquals("device")) {
                    Device device = new Device(tr);
                    device.get(xml);
                    deviceArrayList.add(device);
                } else if (xml.nameEquals("originBranchListOption")) {
                    originBranchListOption = xml.getOption();
                } else if (xml.nameEquals("originBranch")) {
                    OriginBranch originBranch = new OriginBranch(tr);
                    originBranch.get(xml);
                    originBranchArrayList.add(originBranch);
                } else if (xml.nameEquals("batchListOption")) {
                    batchListOption = xml.getOption();
                } else if (xml.nameEquals("batch")) {
                    Batch batch = new Batch(tr);
                    batch.get(xml);
                    batchArrayList.add(batch);
                } else if (xml.nameEquals("batchProgram")) {
                    batchProgram = xml.getString();
                } else if (xml.nameEquals("securitySeverityMinimum")) {
                    securitySeverityMinimum = xml.getString();
                } else if (xml.nameEquals("securitySeverityMaximum")) {
                    securitySeverityMaximum = xml.getString();
                } else if (xml.nameEquals("postingDateMinimum")) {
                    postingDateMinimum = xml.getString();
                } else if (xml.nameEquals("postingDateMaximum")) {
                    postingDateMaximum = xml.getString();
                } else if (xml.nameEquals("postingTimeMinimum")) {
                    postingTimeMinimum = xml.getString();
                } else if (xml.nameEquals("postingTimeMaximum")) {
                    postingTimeMaximum = xml.getString();
                } else if (xml.nameEquals("targetAccountSerial")) {
                    targetAccountSerial = xml.getString();
                } else if (xml.nameEquals("targetAccountRowDescription")) {
                    targetAccountRowDescription = xml
                            .getString();
                } else if (xml.nameEquals("targetShareSerial")) {
                    targetShareSerial = xml.getString();
                } else if (xml.nameEquals("targetShareRowDescription")) {
                    targetShareRowDescription = xml.getString();
                } else if (xml.nameEquals("targetLoanSerial")) {
                    targetLoanSerial = xml.getString();
                } else if (xml.nameEquals("targetLoanRowDescription")) {
                    targetLoanRowDescription = xml.getString();
                } else if (xml.nameEquals("accountTypeListOption")) {
                    accountTypeListOption = xml.getOption();
                } else if (xml.nameEquals("accountType")) {
                    AccountType accountType = new AccountType(tr);
                    accountType.get(xml);
                    accountTypeArrayList.add(accountType);
                } else if (xml.nameEquals("shareTypeListOption")) {
                    shareTypeListOption = xml.getOption();
                } else if (xml.nameEquals("shareType")) {
                    ShareType shareType = new ShareType(tr);
                    shareType.get(xml);
                    shareTypeArrayList.add(shareType);
                } else if (xml.nameEquals("loanTypeListOption")) {
                    loanTypeListOption = xml.getOption();
                } else if (xml.nameEquals("loanType")) {
                    LoanType loanType = new LoanType(tr);
                    loanType.get(xml);
                    loanTypeArrayList.add(loanType);
                } else if (xml.nameEquals("shareBranchListOption")) {
                    shareBranchListOption = xml.getOption();
                } else if (xml.nameEquals("shareBranch")) {
                    ShareBranch shareBranch = new ShareBranch(tr);
                    shareBranch.get(xml);
                    shareBranchArrayList.add(shareBranch);
                } else if (xml.nameEquals("loanBranchListOption")) {
                    loanBranchListOption = xml.getOption();
                } else if (xml.nameEquals("loanBranch")) {
                    LoanBranch loanBranch = new LoanBranch(tr);
                    loanBranch.get(xml);
                    loanBranchArrayList.add(loanBranch);
                } else if (xml.nameEquals("delinquencyDays")) {
                    delinquencyDays = xml.getString();
                } else if (xml.nameEquals("dormancyDays")) {
                    dormancyDays = xml.getString();
                } else if (xml.nameEquals("timeZoneDisplay")) {
                    timeZoneDisplay = xml.getOption();
                } else {
                    // Skip to the end of the unrecognized element.
                    tr.testSkipElement(xml);
                }
            }
            
            // Was a report title specified in the command line? If so, it overrides one in the XML.
            if (tr.reportTitle != null && !tr.reportTitle.equals("(No Report Title Specified)")) {
                // A command-line title wins unless it is exactly the placeholder text. For
                // example, "Daily" on the command line and "Monthly" in the XML print "Daily".
                reportTitle = tr.reportTitle;
            }
            else {
                // With no command-line title, the XML title, or the placeholder if the XML has
                // none, is copied back to tr.reportTitle. For example, no command-line title and
                // "Monthly" in the XML print "Monthly".
                tr.reportTitle = reportTitle;
            }
        }

        // Put the contents of the object to the given Document.
        public void put(Document document) throws DocumentException {
            // Create the header.
            Font font = new Font(tr.HELVB8);
            font.setColor(Color.WHITE);
            // Two columns sized 30 and 102 of the 132 fixed columns, holding a label and then its
            // value.
            PdfPTable table = new PdfPTable(new float[] { 30 / (float) FIXEDCOLUMNS, 102 / (float) FIXEDCOLUMNS });
            table.setWidthPercentage(100);
            table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            // The default cell spans both columns for the two banner rows: a blank one, then
            // "Batch Answers" on slate. setHeaderRows(2) repeats both rows at the top of each page
            // the table continues onto.
            table.getDefaultCell().setColspan(2);
            table.getDefaultCell().setRowspan(1);
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            table.addCell(new Phrase(" ", font));
            table.getDefaultCell().setBackgroundColor(SLATE);
            table.addCell(new Phrase("Batch Answers", font));
            // After the header rows are declared, the default cell is reset to no background and a
            // single column for the label and value pairs that follow.
            table.setHeaderRows(2);

            // From now on we're just standard font
            font = new Font(tr.HELVN8);
            table.getDefaultCell().setBackgroundColor(null);
            table.getDefaultCell().setColspan(1);

            table.addCell(new Phrase("Institution ID", font));
            table.addCell(new Phrase(institutionId, font));
            table.addCell(new Phrase("Institution Name", font));
            table.addCell(new Phrase(institutionName, font));
            table.addCell(new Phrase("Database Name", font));
            table.addCell(new Phrase(databaseName, font));
            table.addCell(new Phrase("Production Date", font));
            // The production date is formatted for display, while the production time is printed
            // as read.
            table.addCell(new Phrase(tr.dataFormat.convertDateToDisplay(productionDate), font));
            table.addCell(new Phrase("Production Time", font));
            table.addCell(new Phrase(this.productionTime, font));
            table.addCell(new Phrase("Report Title", font));
            table.addCell(new Phrase(reportTitle, font));
            
            // Posting journals show only the batch entries and the batch program after the common
            // rows. Transaction registers show every selection criterion instead.
            if (tr.format.equals("postingJournal")) {
                for (Batch object : batchArrayList) {
                    object.put(document, table);
                }
                // Without a batchProgram element the string stays empty and the row is left out.
                if (!batchProgram.isEmpty()) {
                    table.addCell(new Phrase("Batch Program", font));
                    table.addCell(new Phrase(batchProgram, font));
                }               
            } else {
                table.addCell(new Phrase("Report Option", font));
                table.addCell(new Phrase(reportOption.getDescription(), font));
                table.addCell(new Phrase("Order Option", font));
                table.addCell(new Phrase(orderOption.getDescription(), font));
                table.addCell(new Phrase("Include Approved?", font));
                table.addCell(new Phrase(includeApproved.getDescription(), font));
                table.addCell(new Phrase("Include Declined?", font));
                table.addCell(new Phrase(includeDeclined.getDescription(), font));
                table.addCell(new Phrase("Include Posting Request?", font));
                table.addCell(new Phrase(includePostingRequest.getDescription(), font));
                table.addCell(new Phrase("Include Monetary?", font));
                table.addCell(new Phrase(includeMonetary.getDescription(), font));
                table.addCell(new Phrase("Include FM?", font));
                table.addCell(new Phrase(includeFM.getDescription(), font));
                table.addCell(new Phrase("Include GL?", font));
                table.addCell(new Phrase(includeGL.getDescription(), font));
                table.addCell(new Phrase("Include Currency?", font));
                table.addCell(new Phrase(includeCurrency.getDescription(), font));
                table.addCell(new Phrase("Include Tran Result?", font));
                table.addCell(new Phrase(includeTranResult.getDescription(), font));
                
                // The block prints when the option has a description or at least one user was
                // listed. With neither, the whole block, including its label row, is left out. The
                // blocks below follow the same rule.
                if (!userListOption.getDescription().isEmpty() || !userArrayList.isEmpty()) {
                    table.addCell(new Phrase("User List Option", font));
                    table.addCell(new Phrase(userListOption.getDescription(),
                            font));
                    for (User object : userArrayList) {
                        object.put(document, table);
                    }
                }

                if (!overrideUserListOption.getDescription().isEmpty()
                        || !overrideUserArrayList.isEmpty()) {
                    table.addCell(new Phrase("Override User List Option",
                            font));
                    table.addCell(new Phrase(overrideUserListOption
                            .getDescription(), font));
                    for (OverrideUser object : overrideUserArrayList) {
                        object.put(document, table);
                    }
                }

                if (!deviceListOption.getDescription().isEmpty()
                        || !deviceArrayList.isEmpty()) {
                    table.addCell(new Phrase("Device List Option", font));
                    table.addCell(new Phrase(deviceListOption.getDescription(), font));
                    for (Device object : deviceArrayList) {
                        object.put(document, table);
                    }
                }

                if (!originBranchListOption.getDescription().isEmpty()
                        || !originBranchArrayList.isEmpty()) {
                    table.addCell(new Phrase("Origin Branch List Option", font));
                    table.addCell(new Phrase(originBranchListOption.getDescription(), font));
                    for (OriginBranch object : originBranchArrayList) {
                        object.put(document, table);
                    }
                }

                if (!batchListOption.getDescription().isEmpty()
                        || !batchArrayList.isEmpty()) {
                    table.addCell(new Phrase("Batch List Option", font));
                    table.addCell(new Phrase(batchListOption.getDescription(), font));
                    for (Batch object : batchArrayList) {
                        object.put(document, table);
                    }
                }

                // Both bounds are printed together when either one is set, so a missing bound
                // shows as an empty value.
                if (!securitySeverityMinimum.isEmpty()
                        || !securitySeverityMaximum.isEmpty()) {
                    table.addCell(new Phrase("Security Severity Minimum", font));
                    table.addCell(new Phrase(securitySeverityMinimum, font));
                    table.addCell(new Phrase("Security Severity Maximum", font));
                    table.addCell(new Phrase(securitySeverityMaximum, font));
                }

                // Same pairing as the severity bounds, with each date formatted through
                // convertDateToDisplay.
                if (!postingDateMinimum.isEmpty()
                        || !postingDateMaximum.isEmpty()) {
                    table.addCell(new Phrase("Posting Date Minimum", font));
                    table.addCell(new Phrase(tr.dataFormat
                            .convertDateToDisplay(this.postingDateMinimum), font));
                    table.addCell(new Phrase("Posting Date Maximum", font));
                    table.addCell(new Phrase(tr.dataFormat
                            .convertDateToDisplay(this.postingDateMaximum), font));
                }

                if (!postingTimeMinimum.isEmpty()
                        || !postingTimeMaximum.isEmpty()) {
                    table.addCell(new Phrase("Posting Time Minimum", font));
                    table.addCell(new Phrase(postingTimeMinimum, font));
                    table.addCell(new Phrase("Posting Time Maximum", font));
                    table.addCell(new Phrase(postingTimeMaximum, font));
                }

                // Each target serial and row description prints on its own, so a serial can appear
                // without its description and the other way round.
                if (!targetAccountSerial.isEmpty()) {
                    table.addCell(new Phrase("Target Account Serial", font));
                    table.addCell(new Phrase(targetAccountSerial, font));
                }
                if (!targetAccountRowDescription.isEmpty()) {
                    table.addCell(new Phrase(
                            "Target Account Row Description", font));
                    table.addCell(new Phrase(targetAccountRowDescription,
                            font));
                }
                if (!targetShareSerial.isEmpty()) {
                    // The label follows the terminology read from the prologue, for example
                    // "Target Savings Serial" when terminology is B or S.
                    table.addCell(new Phrase("Target " + tr.shareSavingsText + " Serial", font));
                    table.addCell(new Phrase(targetShareSerial, font));
                }
                if (!targetShareRowDescription.isEmpty()) {
                    table.addCell(new Phrase("Target " + tr.shareSavingsText + " Row Description", font));
                    table.addCell(new Phrase(
                            targetShareRowDescription, font));
                }
                if (!targetLoanSerial.isEmpty()) {
                    table.addCell(new Phrase("Target Loan Serial", font));
                    table.addCell(new Phrase(targetLoanSerial, font));
                }
                if (!targetLoanRowDescription.isEmpty()) {
                    table.addCell(new Phrase("Target Loan Row Description", font));
                    table.addCell(new Phrase(targetLoanRowDescription, font));
                }

                if (!accountTypeListOption.getDescription().isEmpty()
                        || !accountTypeArrayList.isEmpty()) {
                    table.addCell(new Phrase("Account Type List Option", font));
                    table.addCell(new Phrase(accountTypeListOption.getDescription(), font));
                    for (AccountType object : accountTypeArrayList) {
                        object.put(document, table);
                    }
                }

                if (!shareTypeListOption.getDescription().isEmpty()
                        || !shareTypeArrayList.isEmpty()) {
                    table.addCell(new Phrase(tr.shareSavingsText + " Type List Option", font));
                    table.addCell(new Phrase(
                            shareTypeListOption.getDescription(), font));
                    for (ShareType object : shareTypeArrayList) {
                        object.put(document, table);
                    }
                }

                if (!loanTypeListOption.getDescription().isEmpty()
                        || !loanTypeArrayList.isEmpty()) {
                    table.addCell(new Phrase("Loan Type List Option", font));
                    table.addCell(new Phrase(loanTypeListOption.getDescription(), font));
                    for (LoanType object : loanTypeArrayList) {
                        object.put(document, table);
                    }
                }

                if (!shareBranchListOption.getDescription().isEmpty()
                        || !shareBranchArrayList.isEmpty()) {
                    table.addCell(new Phrase(tr.shareSavingsText + " Branch List Option", font));
                    table.addCell(new Phrase(shareBranchListOption.getDescription(), font));
                    for (ShareBranch object : shareBranchArrayList) {
                        object.put(document, table);
                    }
                }

                if (!loanBranchListOption.getDescription().isEmpty()
                        || !loanBranchArrayList.isEmpty()) {
                    table.addCell(new Phrase("Loan Branch List Option", font));
                    table.addCell(new Phrase(loanBranchListOption.getDescription(), font));
                    for (LoanBranch object : loanBranchArrayList) {
                        object.put(document, table);
                    }
                }

                // These rows print even when the values are empty.
                table.addCell(new Phrase("Delinquency Days", font));
                table.addCell(new Phrase(this.delinquencyDays, font));
                table.addCell(new Phrase("Dormancy Days", font));
                table.addCell(new Phrase(this.dormancyDays, font));
                table.addCell(new Phrase("Time Zone Display", font));
                table.addCell(new Phrase(this.timeZoneDisplay.getDescription(), font));
            }

            // The striping event applies to every page of the table, and adding the table here
            // places the criteria after whatever the document already holds.
            table.setTableEvent(new AlternatingBackground());
            document.add(table);
        }
    }

    /*
     * CLASS - USER
     */
    public class User {
        // A pointer to the "parent" TransactionRegister class, for reaching into its fields.
        TransactionRegister tr;
        
        /**
         * Filled from the serial and userName child elements; put shows userName.
         */
        String serial = "";
        String userName = "";

        public User(TransactionRegister t) {
            tr = t;
        }

        // Get the elements of this object from the current XML element.
        public void get(XMLSerialize xml) throws XMLStreamException {
            // Reads children until the user element ends; unknown children are skipped so later
            // siblings are still read.
            while (xml.nextSubElement()) {
                if (xml.nameEquals("serial")) {
                    serial = xml.getString();
                } else if (xml.nameEquals("userName")) {
                    userName = xml.getString();
                } else {
                    // Skip to the end of the unrecognized element.
                    tr.testSkipElement(xml);
                }
            }
        }

        // Put the contents of the object to the given PdfPTable.
        public void put(Document document, PdfPTable table) throws DocumentException {
            // Set up the font for the label and data.
            Phrase label = new Phrase(new Chunk(ARROW, DINGN8));
            Font font = new Font(tr.HELVN8);
            // The label joins two chunks in one phrase: the dingbat character in DINGN8 and the
            // word in Helvetica. The row then reads as an item under the User List Option row
            // printed just before it.
            label.add(new Chunk(" User", font));    
            table.addCell(label);
            table.addCell(new Phrase(userName, font));
        }
    }

    /*
     * CLASS - OVERRIDEUSER
     */
    public class OverrideUser {
        // A pointer to the "parent" TransactionRegister class, for reaching into its fields.
        TransactionRegister tr;
        
        String serial = "";
        String userName = "";

        public OverrideUser(TransactionRegister t) {
            tr = t;
        }

        // Get the elements of this object from the current XML element.
        public void get(XMLSerialize xml) throws XMLStreamException {
            // Same element layout as User, with serial and userName children.
            while (xml.nextSubElement()) {
                if (xml.nameEquals("serial")) {
                    serial = xml.getString();
                } else if (xml.nameEquals("userName")) {
                    userName = xml.getString();
                } else {
                    // Skip to the end of the unrecognized element.
                    tr.testSkipElement(xml);
                }
            }
        }

        // Put the contents of the object to the given PdfPTable.
        public void put(Document document, PdfPTable table) throws DocumentException {
            // Set up the font for the label and data.
            Phrase label = new Phrase(new Chunk(ARROW, DINGN8));
            Font font = new Font(tr.HELVN8);
            // Shows the override user's name beneath the Override User List Option row.
            label.add(new Chunk(" Override User", font));    
            table.addCell(label);
            table.addCell(new Phrase(userName, font));
        }
    }    
    
    /*
     * CLASS - DEVICE
     */
    public class Device {
        // A pointer to the "parent" TransactionRegister class, for reaching into its fields.
        TransactionRegister tr;
        
        String serial = "";
        String name = "";

        public Device(TransactionRegister t) {
            tr = t;
        }

        // Get the elements of this object from the current XML element.
        public void get(XMLSerialize xml) throws XMLStreamException {
            while (xml.nextSubElement()) {
                if (xml.nameEquals("serial")) {
                    serial = xml.getString();
                } else if (xml.nameEquals("deviceName")) {
                    // The child element is deviceName, stored in name and shown by put.
                    name = xml.getString();
                } else {
                    // Skip to the end of the unrecognized element.
                    tr.testSkipElement(xml);
                }
            }
        }

        // Put the contents of the object to the given PdfPTable.
        public void put(Document document, PdfPTable table) throws DocumentException {
            // Set up the font for the label and data.
            Phrase label = new Phrase(new Chunk(ARROW, DINGN8));
            Font font = new Font(tr.HELVN8);
            label.add(new Chunk(" Device", font));    
            table.addCell(label);
            table.addCell(new Phrase(name, font));
        }
    }

    /*
     * CLASS - ORIGINBRANCH
     */
    public class OriginBranch {
        // A pointer to the "parent" TransactionRegister class, for reaching into its fields.
        TransactionRegister tr;
        
        String serial = "";
        String description = "";

        public OriginBranch(TransactionRegister t) {
            tr = t;
        }

        // Get the elements of this object from the current XML element.
        public void get(XMLSerialize xml) throws XMLStreamException {
            while (xml.nextSubElement()) {
                if (xml.nameEquals("serial")) {
                    serial = xml.getString();
                } else if (xml.nameEquals("description")) {
                    // Only the description is displayed; the serial is kept from the XML.
                    description = xml.getString();
                } else {
                    // Skip to the end of the unrecognized element.
                    tr.testSkipElement(xml);
                }
            }
        }

        // Put the contents of the object to the given PdfPTable.
        public void put(Document document, PdfPTable table) throws DocumentException {
            // Set up the font for the label and data.
            Phrase label = new Phrase(new Chunk(ARROW, DINGN8));
            Font font = new Font(tr.HELVN8);
            label.add(new Chunk(" Origin Branch", font));    
            table.addCell(label);
            table.addCell(new Phrase(description, font));
        }
    }

    /*
     * CLASS - BATCH
     */
    public class Batch {
        // A pointer to the "parent" TransactionRegister class, for reaching into its fields.
        TransactionRegister tr;
        
        String serial = "";
        String description = "";

        public Batch(TransactionRegister t) {
            tr = t;
        }

        // Get the elements of this object from the current XML element.
        public void get(XMLSerialize xml) throws XMLStreamException {
            while (xml.nextSubElement()) {
                if (xml.nameEquals("serial")) {
                    // Entries come from batch child elements of the prologue, whichever layout is
                    // printed.
                    serial = xml.getString();
                } else if (xml.nameEquals("description")) {
                    description = xml.getString();
                } else {
                    // Skip to the end of the unrecognized element.
                    tr.testSkipElement(xml);
                }
            }
        }

        // Put the contents of the object to the given PdfPTable.
        public void put(Document document, PdfPTable table) throws DocumentException {
            // Set up the font for the label and data.
            Font font = new Font(tr.HELVN8);
            
            // postingJournal uses a plain label, other formats an arrow label.
            if (tr.format.equals("postingJournal")) {
                // In the posting journal layout, batch rows follow the common rows directly with a
                // plain label, since there is no Batch List Option row above them to indent under.
                table.addCell(new Phrase("Batch", font));                
            } else { 
                Phrase label = new Phrase(new Chunk(ARROW, DINGN8));
                label.add(new Chunk(" Batch", font));    
                table.addCell(label);
            }
            table.addCell(new Phrase(description, font));
        }
    }

    /*
     * CLASS - ACCOUNTTYPE
     */
    public class AccountType {
        // A pointer to the "parent" TransactionRegister class, for reaching into its fields.
        TransactionRegister tr;
        
        String serial = "";
        String description = "";

        public AccountType(TransactionRegister t) {
            tr = t;
        }

        // Get the elements of this object from the current XML element.
        public void get(XMLSerialize xml) throws XMLStreamException {
            while (xml.nextSubElement()) {
                if (xml.nameEquals("serial")) {
                    serial = xml.getString();
                } else if (xml.nameEquals("description")) {
                    description = xml.getString();
                } else {
                    // Skip to the end of the unrecognized element.
                    tr.testSkipElement(xml);
                }
            }
        }

        // Put the contents of the object to the given PdfPTable.
        public void put(Document document, PdfPTable table) throws DocumentException {
            // Set up the font for the label and data.
            Phrase label = new Phrase(new Chunk(ARROW, DINGN8));
            Font font = new Font(tr.HELVN8);
            // Prints under the Account Type List Option row.
            label.add(new Chunk(" Account Type", font));    
            table.addCell(label);
            table.addCell(new Phrase(description, font));
        }
    }

    /*
     * CLASS - SHARETYPE
     */
    public class ShareType {
        // A pointer to the "parent" TransactionRegister class, for reaching into its fields.
        TransactionRegister tr;
        
        String serial = "";
        String description = "";

        public ShareType(TransactionRegister t) {
            tr = t;
        }

        // Get the elements of this object from the current XML element.
        public void get(XMLSerialize xml) throws XMLStreamException {
            while (xml.nextSubElement()) {
                if (xml.nameEquals("serial")) {
                    serial = xml.getString();
                } else if (xml.nameEquals("description")) {
                    description = xml.getString();
                } else {
                    // Skip to the end of the unrecognized element.
                    tr.testSkipElement(xml);
                }
            }
        }

        // Put the contents of the object to the given PdfPTable.
        public void put(Document document, PdfPTable table) throws DocumentException {
            // Set up the font for the label and data.
            Phrase label = new Phrase(new Chunk(ARROW, DINGN8));
            Font font = new Font(tr.HELVN8);
            // Prologue.put runs after all parsing, so this label uses the terminology set by the
            // prologue.
            label.add(new Chunk(" " + tr.shareSavingsText + " Type", font));    
            table.addCell(label);
            table.addCell(new Phrase(description, font));
        }
    }

    /*
     * CLASS - LOANTYPE
     */
    public class LoanType {
        // A pointer to the "parent" TransactionRegister class, for reaching into its fields.
        TransactionRegister tr;
        
        String serial = "";
        String description = "";

        public LoanType(TransactionRegister t) {
            tr = t;
        }

        // Get the elements of this object from the current XML element.
        public void get(XMLSerialize xml) throws XMLStreamException {
            while (xml.nextSubElement()) {
                if (xml.nameEquals("serial")) {
                    serial = xml.getString();
                } else if (xml.nameEquals("description")) {
                    description = xml.getString();
                } else {
                    // Skip to the end of the unrecognized element.
                    tr.testSkipElement(xml);
                }
            }
        }

        // Put the contents of the object to the given PdfPTable.
        public void put(Document document, PdfPTable table) throws DocumentException {
            // Set up the font for the label and data.
            Phrase label = new Phrase(new Chunk(ARROW, DINGN8));
            Font font = new Font(tr.HELVN8);
            // Prints under the Loan Type List Option row.
            label.add(new Chunk(" Loan Type", font));    
            table.addCell(label);
            table.addCell(new Phrase(description, font));
        }
    }

    /*
     * CLASS - SHAREBRANCH
     */
    public class ShareBranch {
        // A pointer to the "parent" TransactionRegister class, for reaching into its fields.
        TransactionRegister tr;
        
        String serial = "";
        String description = "";

        public ShareBranch(TransactionRegister t) {
            tr = t;
        }

        // Get the elements of this object from the current XML element.
        public void get(XMLSerialize xml) throws XMLStreamException {
            while (xml.nextSubElement()) {
                if (xml.nameEquals("serial")) {
                    serial = xml.getString();
                } else if (xml.nameEquals("description")) {
                    description = xml.getString();
                } else {
                    // Skip to the end of the unrecognized element.
                    tr.testSkipElement(xml);
                }
            }
        }

        // Put the contents of the object to the given PdfPTable.
        public void put(Document document, PdfPTable table) throws DocumentException {
            // Set up the font for the label and data.
            Phrase label = new Phrase(new Chunk(ARROW, DINGN8));
            Font font = new Font(tr.HELVN8);
            // The wording follows shareSavingsText, like the Share Type rows.
            label.add(new Chunk(" " + tr.shareSavingsText + " Branch", font));    
            table.addCell(label);
            table.addCell(new Phrase(description, font));
        }
    }

    /*
     * CLASS - LOANBRANCH
     */
    public class LoanBranch {
        // A pointer to the "parent" TransactionRegister class, for reaching into its fields.
        TransactionRegister tr;
        
        String serial = "";
        String description = "";

        public LoanBranch(TransactionRegister t) {
            tr = t;
        }

        // Get the elements of this object from the current XML element.
        public void get(XMLSerialize xml) throws XMLStreamException {
            while (xml.nextSubElement()) {
                if (xml.nameEquals("serial")) {
                    serial = xml.getString();
                } else if (xml.nameEquals("description")) {
                    description = xml.getString();

                } else {
                    // Skip to the end of the unrecognized element.
                    tr.testSkipElement(xml);
                }
            }
        }

        // Put the contents of the object to the given PdfPTable.
        public void put(Document document, PdfPTable table) throws DocumentException {
            // Set up the font for the label and data.
            Phrase label = new Phrase(new Chunk(ARROW, DINGN8));
            Font font = new Font(tr.HELVN8);
            // Prints under the Loan Branch List Option row.
            label.add(new Chunk(" Loan Branch", font));    
            table.addCell(label);
            table.addCell(new Phrase(description, font));
        }
    }

    /*
     * CLASS TRANSACTION
     */
    public class Transaction {
        // A pointer to the "parent" TransactionRegister class, for reaching into its fields.
        TransactionRegister tr;
        
        String serial = "";
        /**
         * A transaction without a category element keeps the default code A.
         * processTransactionRegister treats it as approved, so it prints in Posting mode.
         */
        Option status = new Option("P", "Posted");
        Option category = new Option("A", "Approved");
        String personSerial = "";
        String personRowDescription = "";
        String userSerial = "";
        String userName = "";
        String overrideUserSerial = "";
        String overrideUserName = "";
        String deviceSerial = "";
        String deviceName = "";
        String branchSerial = "";
        String branchDescription = "";
        String batchSerial = "";
        String batchJobDescription = "";
        String postingDate = "";
        String postingTime = "";
        String securitySeverity = "";
        /**
         * The duplicate fields are kept as text. Any sequence other than the exact string "0"
         * marks a duplicate: put prefixes the serial with "*", and the Posting and Exception modes
         * leave the transaction out.
         */
        String dupSequence = "0";
        String dupCount = "0";
        /**
         * Built while reading the status and category elements, and shown in the second cell of
         * the transaction line.
         */
        String voidDeclineIndicators = "";

        /**
         * Holds only steps that carried a recognized content element; they are put in document
         * order.
         */
        ArrayList<Step> stepArrayList = new ArrayList<Step>();

        public Transaction(TransactionRegister t) {
            tr = t;
        }

        // Get the elements of this object from the current XML element.
        public void get(XMLSerialize xml) throws XMLStreamException {
            while (xml.nextSubElement()) {
                if (xml.nameEquals("serial")) {
                    serial = xml.getString();
                } else if (xml.nameEquals("duplicate")){
                    // The duplicate element has its own children, sequence and count, read by this
                    // inner loop until the duplicate element ends.
                    while (xml.nextSubElement()) {
                        if (xml.nameEquals("sequence")) {
                            dupSequence = xml.getString();
                        }
                        else if (xml.nameEquals("count")) {
                            dupCount = xml.getString();
                        }
                        else {
                            // Skip to the end of the unrecognized element.
                            tr.testSkipElement(xml);
                        }
                    }
                } else if (xml.nameEquals("status")) {
                    status = xml.getOption();
                    // Status V sets "Void", or "Void/Decl" when category D was read first.
                    if (status.equals("V")) {
                        // The result does not depend on order. Status V alone gives "Void".
                        // Category D read first gives "Decl", and a later V turns it into
                        // "Void/Decl".
                        voidDeclineIndicators = voidDeclineIndicators.equals("Decl") ? "Void/Decl" : "Void";
                    }
                } else if (xml.nameEquals("category")) {
                    category = xml.getOption();
                    // The mirror case: "Void" read first becomes "Void/Decl", and otherwise
                    // category D sets "Decl".
                    if (category.equals("D")) {
                        if (voidDeclineIndicators.equals("Void")) {
                            voidDeclineIndicators += "/Decl";
                        }
                        else {
                            voidDeclineIndicators = "Decl";
                        }
                    }
                } else if (xml.nameEquals("personSerial")) {
                    personSerial = xml.getString();
                } else if (xml.nameEquals("personRowDescription")) {
                    personRowDescription = xml.getString();
                } else if (xml.nameEquals("userSerial")) {
                    userSerial = xml.getString();
                } else if (xml.nameEquals("userName")) {
                    userName = xml.getString();
                } else if (xml.nameEquals("overrideUserSerial")) {
                    overrideUserSerial = xml.getString();
                } else if (xml.nameEquals("overrideUserName")) {
                    overrideUserName = xml.getString();
                } else if (xml.nameEquals("deviceSerial")) {
                    deviceSerial = xml.getString();
                } else if (xml.nameEquals("deviceName")) {
                    deviceName = xml.getString();
                } else if (xml.nameEquals("branchSerial")) {
                    branchSerial = xml.getString();
                } else if (xml.nameEquals("branchDescription")) {
                    branchDescription = xml.getString();
                } else if (xml.nameEquals("batchSerial")) {
                    batchSerial = xml.getString();
                } else if (xml.nameEquals("batchJobDescription")) {
                    batchJobDescription = xml.getString();
                } else if (xml.nameEquals("postingDate")) {
                    postingDate = xml.getString();
                } else if (xml.nameEquals("postingTime")) {
                    postingTime = xml.getString();
                } else if (xml.nameEquals("securitySeverity")) {
                    securitySeverity = xml.getString();
                } else if (xml.nameEquals("step")) {
                    Step step = new Step(tr);
                    step.get(xml);
                    // A step without a recognized content element keeps an empty type and is
                    // dropped here, so Step.put always has content to draw.
                    if (!step.type.isEmpty()) {
                        stepArrayList.add(step);
                    }
                } else {
                    // Skip to the end of the unrecognized element.
                    tr.testSkipElement(xml);
                }
            }
        }

        // Put the contents of the object to the given PdfPTable.
        public void put(Document document, PdfPTable table) throws DocumentException {
            // Create and enter a blank area between tran groups.
            Font font = new Font(tr.HELVB8);
            // A one-cell table with a fixed 15-point row, nested as a borderless cell, puts a
            // blank gap in tranTable before each transaction line.
            PdfPTable bubbleSpace = new PdfPTable(1);
            bubbleSpace.setWidthPercentage(100);
            bubbleSpace.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            bubbleSpace.getDefaultCell().setFixedHeight(15f);
            bubbleSpace.addCell(new Phrase("", font));
            // Added straight to the passed table rather than through putDetail, so the spacer and
            // the transaction line do not count toward striping or flushing.
            PdfPCell bubbleCell = new PdfPCell(bubbleSpace);
            bubbleCell.setBorder(Rectangle.NO_BORDER);
            table.addCell(bubbleCell);

            // The transaction line goes into the passed-in table.
            PdfPTable leading = new PdfPTable(new float[] { 20 / (float) FIXEDCOLUMNS, 
                    11 / (float) FIXEDCOLUMNS, 25/(float) FIXEDCOLUMNS, 2/(float) FIXEDCOLUMNS,
                    25/(float) FIXEDCOLUMNS, 2/(float) FIXEDCOLUMNS, 25/(float) FIXEDCOLUMNS, 
                    2/(float) FIXEDCOLUMNS, 20/(float) FIXEDCOLUMNS });
            
            // Nine columns sized 20, 11, 25, 2, 25, 2, 25, 2 and 20, which add up to the 132 fixed
            // columns. The 18 cells below fill exactly two rows, and the 2-wide cells act as gaps
            // between labelled values.
            leading.setWidthPercentage(100);
            leading.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            // Every cell added through the default cell gets the olive fill, so both rows of the
            // transaction line are coloured.
            leading.getDefaultCell().setBackgroundColor(OLIVE);
            leading.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            
            // Duplicates get an asterisk in front of the serial.
            String type = " ";
            // Duplicates get "*" in the one-character prefix; others get a space, so serials line
            // up.
            if (!dupSequence.equals("0")) {
                type = "*";
            }
            
            // Serial, void/decline indicators, user, override user, device, branch,
            // posting date and time, batch and security severity.
            String bubbleText = type + serial;
            // The first row holds: prefix and serial, void/decline text, user, gap, override user,
            // gap, device, gap and branch. Empty optional values still take a blank cell so the
            // columns stay in place.
            leading.addCell(new Phrase(bubbleText, font));
            leading.addCell(new Phrase(voidDeclineIndicators, font));
            leading.addCell(new Phrase("Usr:" + userName, font));
            leading.addCell(new Phrase("", font));
            if (overrideUserName.isEmpty()) {
                leading.addCell(new Phrase("", font));
            }
            else {
                leading.addCell(new Phrase("Ovr:" + overrideUserName, font));
            }
            leading.addCell(new Phrase("", font));
            if (deviceName.isEmpty()) {
                leading.addCell(new Phrase("", font));                
            }
            else {
                leading.addCell(new Phrase("Dev:" + deviceName, font));
            }
            leading.addCell(new Phrase("", font));
            if (branchDescription.isEmpty()) {
                leading.addCell(new Phrase("", font));
            }
            else {
                leading.addCell(new Phrase("Br:" + branchDescription, font));
            }
            leading.addCell(new Phrase("", font));
            // The second row starts under the serial with the "PostDate:" label, then the
            // formatted date, gap, time, gap, batch job, gap and security severity.
            leading.addCell(new Phrase("PostDate:", font));
            leading.addCell(new Phrase(tr.dataFormat.convertDateToDisplay(postingDate), font));
            leading.addCell(new Phrase("", font));
            leading.addCell(new Phrase("Time: " + postingTime, font));
            leading.addCell(new Phrase("", font));
            if (batchJobDescription.isEmpty()) {
                leading.addCell(new Phrase("", font));
            }
            else {
                leading.addCell(new Phrase("Batch:" + batchJobDescription, font));
            }
            leading.addCell(new Phrase("", font));
            if (securitySeverity.isEmpty()) {
                leading.addCell(new Phrase("", font));
            }
            else {
                leading.addCell(new Phrase("Sec:" + securitySeverity, font));
            }
            
            // Create the cell from the table.
            PdfPCell detailCell = new PdfPCell(leading);
            detailCell.setBorder(Rectangle.NO_BORDER);
            // The nested table becomes one borderless cell, so the olive line spans the full width
            // of tranTable.
            table.addCell(detailCell);

            // Set our state variable.
            tr.previousColHdrCat = ColHdrCategory.TRANSACTION;

            // Put the STEPS out.
            for (Step object : stepArrayList) {
                // previousColHdrCat is now TRANSACTION, so the first step always prints its column
                // header, and later steps of the same kind share it. For example, steps monetary,
                // monetary, GL print headers before the first monetary and before the GL only.
                object.put(document, table);
            }
        }
    }

    /*
     * CLASS - STEP
     */
    public class Step {
        // A pointer to the "parent" TransactionRegister class, for reaching into its fields.
        TransactionRegister tr;
        
        /**
         * type names the content element that was read, and content holds the parsed object that
         * put delegates to.
         */
        String type = "";
        StepContent content = null;

        public Step(TransactionRegister t) {
            tr = t;
        }

        // Get the elements of this object from the current XML element.
        public void get(XMLSerialize xml) throws XMLStreamException {
            // If a step has more than one content element, the last one read replaces both type
            // and content.
            while (xml.nextSubElement()) {
                if (xml.nameEquals("postingRequest")) {
                    PostingRequest object = new PostingRequest(tr);
                    object.get(xml);
                    type = "postingRequest";
                    content = object;
                } else if (xml.nameEquals("monetary")) {
                    Monetary object = new Monetary(tr);
                    object.get(xml);
                    type = "monetary";
                    content = object;
                } else if (xml.nameEquals("record")) {
                    Record object = new Record(tr);
                    object.get(xml);
                    type = "record";
                    content = object;
                } else if (xml.nameEquals("gl")) {
                    GL object = new GL(tr);
                    object.get(xml);
                    type = "gl";
                    content = object;
                } else if (xml.nameEquals("currencyTransaction")) {
                    CurrTran object = new CurrTran(tr);
                    object.get(xml);
                    type = "currencyTransaction";
                    content = object;
                } else if (xml.nameEquals("tranResult")) {
                    TranResult object = new TranResult(tr);
                    object.get(xml);
                    type = "tranResult";
                    content = object;
                } else {
                    // Skip to the end of the unrecognized element.
                    tr.testSkipElement(xml);
                }
            }
        }

        // Put the contents of the object to the given PdfPTable.
        public void put(Document document, PdfPTable table) throws DocumentException {
            // Transaction.get keeps only steps with a non-empty type, so content has been set for
            // each step put here.
            this.content.put(document, table);
        }
    }

    /*
     * Base class for STEPCONTENT types.
     */
    public abstract class StepContent {
        // A pointer to the "parent" TransactionRegister class, for reaching into its fields.
        TransactionRegister tr;
        // Constructor.
        StepContent(TransactionRegister t) {
            // Subclasses reach the outer report's shared state, such as previousColHdrCat, through
            // tr, which is set by this constructor.
            tr = t;
        }
        /**
         * Each implementation builds its own section table and passes it to putDetail, so one step
         * is one striped section of tranTable.
         */
        public abstract void put(Document document, PdfPTable table) throws DocumentException;
    }

    /*
     * CLASS - POSTINGREQUEST
     */
    public class PostingRequest extends StepContent {
        /**
         * Only systemGenerated, status and reason are displayed; serial and postingItemSerial are
         * kept from the XML.
         */
        String serial = "";
        Option systemGenerated = new Option("-", "No");
        String postingItemSerial = "";
        Option status = new Option("P", "Posted");
        String reason = "";

        public PostingRequest(TransactionRegister t) {
            super(t);
        }

        // Get the elements of this object from the current XML element.
        public void get(XMLSerialize xml) throws XMLStreamException {
            // Children are dispatched by name; unrecognized ones are skipped whole.
            while (xml.nextSubElement()) {
                if (xml.nameEquals("serial")) {
                    serial = xml.getString();
                } else if (xml.nameEquals("systemGenerated")) {
                    systemGenerated = xml.getOption();
                } else if (xml.nameEquals("postingItemSerial")) {
                    postingItemSerial = xml.getString();
                } else if (xml.nameEquals("status")) {
                    status = xml.getOption();
                } else if (xml.nameEquals("reason")) {
                    reason = xml.getString();
                } else {
                    // Skip to the end of the unrecognized element.
                    tr.testSkipElement(xml);
                }
            }
        }

        // Put the contents of the object to the given PdfPTable.
        @Override
        public void put(Document document, PdfPTable table) throws DocumentException {
            // The posting request section of the detail.
            PdfPTable postingReqTable = new PdfPTable(1);
            // The section table collects the header (when needed) and the detail line, and is then
            // passed whole to putDetail.
            postingReqTable.setWidthPercentage(100);
            
            // Need for column headers?
            if (tr.previousColHdrCat != ColHdrCategory.POSTINGREQUEST) {
                // The header goes into the same section table, so it shares the section's stripe.
                putHeader(document,postingReqTable);
            }
            
            Font font = new Font(tr.HELVN8);
            // Four columns sized 20, 11, 11 and 90 of 132, the same as putHeader, so the values
            // sit under their headings. The empty first cell gives the common indent used by every
            // section.
            PdfPTable detailTable = new PdfPTable(new float[] { 20 / (float) FIXEDCOLUMNS,
                    11 / (float) FIXEDCOLUMNS, 11 / (float) FIXEDCOLUMNS, 90 / (float) FIXEDCOLUMNS });
            detailTable.setWidthPercentage(100);
            detailTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            detailTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);

            // Empty, SysGen, Status, Reason.
            detailTable.addCell(new Phrase("", font));
            detailTable.addCell(new Phrase(systemGenerated.getDescription(),
                    font));
            detailTable.addCell(new Phrase(status.getDescription(), font));
            detailTable.addCell(new Phrase(reason, font));
            
            // Nested as a borderless cell, so the section table stays one column wide.
            PdfPCell detailCell = new PdfPCell(detailTable);
            detailCell.setBorder(Rectangle.NO_BORDER);
            postingReqTable.addCell(detailCell);
            // putDetail adds the whole section to tranTable and may flush it to the document.
            putDetail(document, postingReqTable);
        }

        /**
         * The first column holds the section label, right-aligned on the plain background. The
         * remaining columns are slate cells with white bold text, using the same widths as the
         * detail line. The method records POSTINGREQUEST so consecutive posting requests share
         * this header.
         */
        public void putHeader(Document document, PdfPTable table) throws DocumentException {
            // Print the column headers (slate).
            Font bold = new Font(tr.HELVB8);
            // bold7 is a second font made from HELVB8 and recoloured white for the slate cells,
            // while bold stays as it was for the label.
            Font bold7 = new Font(tr.HELVB8);
            bold7.setColor(Color.WHITE);
            PdfPTable detailTable = new PdfPTable(new float[] { 20 / (float) FIXEDCOLUMNS,
                    11 / (float) FIXEDCOLUMNS, 11 / (float) FIXEDCOLUMNS, 90 / (float) FIXEDCOLUMNS });
            detailTable.setWidthPercentage(100);
            detailTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            detailTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            detailTable.addCell(new Phrase("PostReq", bold));

            // Left-align the rest.
            detailTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            detailTable.getDefaultCell().setBackgroundColor(SLATE);
            detailTable.addCell(new Phrase("SysGen", bold7));
            detailTable.addCell(new Phrase("Status", bold7));
            detailTable.addCell(new Phrase("Reason", bold7));

            PdfPCell detailCell = new PdfPCell(detailTable);
            detailCell.setBorder(Rectangle.NO_BORDER);
            table.addCell(detailCell);

            // Set our state variable.
            tr.previousColHdrCat = ColHdrCategory.POSTINGREQUEST;
        }
    }

    /*
     * CLASS - MONETARY
     */
    public class Monetary extends StepContent {
        String serial = "";
        Option systemGenerated = new Option("-", "No");
        Option status = new Option("P", "Posted");
        /**
         * Left null in the declaration and set in the constructor, since its default description
         * needs tr, which is set only by the superclass constructor.
         */
        Option targetCategory = null;
        String targetSerial = "";
        String targetAccessKey = "";
        String targetAccessKeyDescription = "";
        String effectiveDate = "";
        Option category = new Option("C", "Comment");
        /**
         * Without a source element the code stays J, which sourceDescMap turns into "Journal" in
         * tranCodeDescr.
         */
        Option source = new Option("J", "Journal Voucher");
        Option transferOption = new Option("-", "No");
        Option adjustmentOption = new Option("-", "No");
        Option regEOption = new Option("-", "No");
        Option regDOption = new Option("-", "No");
        Option subCategory = new Option("-", "None");
        Option taxDetailCategory = new Option("-", "None");
        String description = "";

        // Used for calculating the subtotals.
        Money tranAmountMoney = new Money();
        /**
         * Each amount is kept twice: the raw string for display and a Money for arithmetic and
         * totals. A missing element leaves the string "0.00" and the Money as constructed.
         */
        String tranAmount = "0.00";
        Money principalMoney = new Money();
        String principal = "0.00";
        Money interestMoney = new Money();
        String interest = "0.00";
        Money impoundMoney = new Money();
        String impound = "0.00";
        Money lateFeeMoney = new Money();
        String lateFee = "0.00";
        Money otherChargesMoney = new Money();
        String otherCharges = "0.00";
        Money newBalanceMoney = new Money();
        String newBalance = "0.00";
        String lastMonetaryDate = "";
        String lastActivityDate = "";
        // Code description.
        String tranCodeDescr = "";

        /**
         * Filled from the monetaryDetail children, and printed under the monetary lines in the
         * same section.
         */
        ArrayList<MonetaryDetail> monDetailArrayList = new ArrayList<MonetaryDetail>();

        // Constructor.
        public Monetary(TransactionRegister t) {
            super(t);
            // Uses shareSavingsText at construction time, so the default description follows the
            // terminology of a prologue read before this step.
            targetCategory = new Option("S", tr.shareSavingsText);
        }

        // Get the elements of this object from the current XML element.
        public void get(XMLSerialize xml) throws XMLStreamException {
            while (xml.nextSubElement()) {
                if (xml.nameEquals("serial")) {
                    serial = xml.getString();
                } else if (xml.nameEquals("systemGenerated")) {
                    systemGenerated = xml.getOption();
                } else if (xml.nameEquals("status")) {
                    status = xml.getOption();
                } else if (xml.nameEquals("targetCategory")) {
                    targetCategory = xml.getOption();
                } else if (xml.nameEquals("targetSerial")) {
                    targetSerial = xml.getString();
                } else if (xml.nameEquals("targetAccessKey")) {
                   targetAccessKey = xml.getString();
                } else if (xml.nameEquals("targetAccessKeyDescription")) {
                    targetAccessKeyDescription = xml.getString();
                } else if (xml.nameEquals("effectiveDate")) {
                    effectiveDate = xml.getString();
                } else if (xml.nameEquals("category")) {
                    category = xml.getOption();
                } else if (xml.nameEquals("source")) {
                    source = xml.getOption();
                } else if (xml.nameEquals("transferOption")) {
                    transferOption = xml.getOption();
                } else if (xml.nameEquals("adjustmentOption")) {
                    adjustmentOption = xml.getOption();
                } else if (xml.nameEquals("regEOption")) {
                    regEOption = xml.getOption();
                } else if (xml.nameEquals("regDOption")) {
                    regDOption = xml.getOption();
                } else if (xml.nameEquals("subCategory")) {
                    subCategory = xml.getOption();
                } else if (xml.nameEquals("taxDetailCategory")) {
                    taxDetailCategory = xml.getOption();
                } else if (xml.nameEquals("description")) {
                    description = xml.getString();
                } else if (xml.nameEquals("principal")) {
                    principal = xml.getString();
                    // The raw string is stored for display and also parsed into principalMoney for
                    // the tran amount and the category totals; the other amounts below work the
                    // same way.
                    principalMoney.fromString(principal);
                } else if (xml.nameEquals("interest")) {
                    interest = xml.getString();
                    interestMoney.fromString(interest);
                } else if (xml.nameEquals("impound")) {
                    impound = xml.getString();
                    impoundMoney.fromString(impound);
                } else if (xml.nameEquals("lateFee")) {
                    lateFee = xml.getString();
                    lateFeeMoney.fromString(lateFee);
                } else if (xml.nameEquals("otherCharges")) {
                    otherCharges = xml.getString();
                    otherChargesMoney.fromString(otherCharges);
                } else if (xml.nameEquals("newBalance")) {
                    newBalance = xml.getString();
                    newBalanceMoney.fromString(newBalance);
                } else if (xml.nameEquals("lastMonetaryDate")) {
                    lastMonetaryDate = xml.getString();
                } else if (xml.nameEquals("lastActivityDate")) {
                    lastActivityDate = xml.getString();
                } else if (xml.nameEquals("monetaryDetail")) {
                    MonetaryDetail monetaryDetail = new MonetaryDetail(tr);
                    monetaryDetail.get(xml);
                    monDetailArrayList.add(monetaryDetail);

                } else {
                    // Skip to the end of the unrecognized element.
                    tr.testSkipElement(xml);
                }
            }

            // For payments and refinances the tran amount is interest, impound, late fee
            // and other charges less principal; otherwise it is the principal.
            if (category.equals("P") || category.equals("R")) {
                // For payments and refinances, for example, interest 10.00, impound 5.00, late fee
                // 2.00, other 0.00 and principal 100.00 give 17.00 - 100.00 = -83.00 for a
                // payment. A refinance then subtracts that from a new Money, giving 83.00. Any
                // other category uses the principal alone.
                tranAmountMoney = new Money(interestMoney);
                tranAmountMoney.add(impoundMoney).add(lateFeeMoney).add(otherChargesMoney).subtract(principalMoney);
                // Refinances are negated.
                if (category.equals("R")) {
                    tranAmountMoney = new Money().subtract(tranAmountMoney);
                }
            }
            else {
                tranAmountMoney = new Money(principalMoney);
            }

            // Take the tran amount as the string form of that money.
            tranAmount = tranAmountMoney.toString();
            
            // The description of the source, with card sources distinguished by target category.
            String sourceDesc = tr.sourceDescMap.get(source.getCode());
            // A source code missing from the map reads as Unknown. A known code keeps its word,
            // except that card sources are refined by the target category below.
            if (sourceDesc == null) {
                sourceDesc = "Unknown";
            }
            else if (source.equals("C")) {
                // A card source on target category S becomes DebCard, and on L becomes CredCard.
                // Any other target keeps the plain "Card".
                if (targetCategory.equals("S")) {
                    sourceDesc = "DebCard";
                }
                else if (targetCategory.equals("L")) {
                    sourceDesc = "CredCard";
                }
            }
            
            // monCategory.
            String monCatDesc = tr.monCategoryDescMap.get(category.getCode());
            // A category code missing from the map reads as Unknown, as with the source.
            if (monCatDesc == null) {
                monCatDesc = "Unknown";
            }

            // subCategory. And if there is one (not empty) it overrides monCategory.
            String subCatDesc = tr.subCategoryDescMap.get(subCategory.getCode());
            // A subcategory code missing from the map reads as Unknown.
            if (subCatDesc == null) {
                subCatDesc = "Unknown";
            }
            // Only a non-empty subcategory word replaces the category word, so the default "-"
            // keeps the category word.
            if (!subCatDesc.isEmpty()) {
                monCatDesc = subCatDesc;
            }
            
            // OK, put the two descriptions together.
            tranCodeDescr = sourceDesc + " " + monCatDesc;
            // For example, source K, category W and subcategory "-" give "Check W/D". Source C on
            // target L with subcategory P gives "CredCard Purchase".
            tranCodeDescr = tranCodeDescr.trim();
            
            // Transfer and Adjustment affect it.
            if (transferOption.equals("T")) {
                // The suffixes append in a fixed order: transfer first, then adjustment. For
                // example, "Check W/D" with both flags set becomes "Check W/D Xfr Adj".
                tranCodeDescr = tranCodeDescr + " Xfr";
            }
            if (adjustmentOption.equals("A")) {
                tranCodeDescr = tranCodeDescr + " Adj";
            }
        }

        // Put the contents of the object to the given PdfPTable.
        @Override
        public void put(Document document, PdfPTable table) throws DocumentException {
            // The monetary section of the detail.
            PdfPTable monetaryTable = new PdfPTable(1);
            // The section table gathers the header (when needed), the amounts line, the
            // description line and any detail lines, and goes to putDetail as one section.
            monetaryTable.setWidthPercentage(100);
            
            // Need for column headers?
            if (tr.previousColHdrCat != ColHdrCategory.MONETARY) {
                // Consecutive monetary steps share one header, because putHeader records MONETARY.
                putHeader(document, monetaryTable);
            }
            
            // Monetary Block 1.
            Font font = new Font(tr.HELVN8);
            Font bold = new Font(tr.HELVB8);
            // Ten columns sized 20, 11, 11, 14, 14, 14, 10, 10, 10 and 18, adding up to 132. They
            // are the same widths as putHeader, so each amount sits under its heading.
            PdfPTable monTable = new PdfPTable(new float[] { 20 / (float) FIXEDCOLUMNS, 
                    11 / (float) FIXEDCOLUMNS, 11 / (float) FIXEDCOLUMNS, 
                    14 / (float) FIXEDCOLUMNS, 14 / (float) FIXEDCOLUMNS, 14 / (float) FIXEDCOLUMNS, 
                    10 / (float) FIXEDCOLUMNS, 10/ (float) FIXEDCOLUMNS, 10 / (float) FIXEDCOLUMNS,
                    18 / (float) FIXEDCOLUMNS  });
            monTable.setWidthPercentage(100);
            monTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            monTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);

            // Get the data.
            monTable.addCell(new Phrase("", font));
            // The system-generated flag and effective date are left-aligned, under the SysGen and
            // EffDate headings.
            monTable.addCell(new Phrase(systemGenerated
                            .getDescription(), font));
            monTable.addCell(new Phrase(tr.dataFormat
                    .convertDateToDisplay(effectiveDate),font));
            
            // From here on every cell is right-aligned, so the seven amount columns line up on
            // their right edges.
            monTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            String disp = tr.dataFormat
                    .convertMoneyToDisplay(tranAmount);
            // This shows the derived tran amount from get, not a value read from the XML.
            monTable.addCell(new Phrase(disp, font));
            monTable.addCell(new Phrase(tr.dataFormat
                    .convertMoneyToDisplay(principal), font));
            monTable.addCell(new Phrase(tr.dataFormat
                    .convertMoneyToDisplay(interest), font));
            monTable.addCell(new Phrase(tr.dataFormat
                    .convertMoneyToDisplay(impound), font));
            monTable.addCell(new Phrase(tr.dataFormat
                    .convertMoneyToDisplay(lateFee), font));
            monTable.addCell(new Phrase(tr.dataFormat
                    .convertMoneyToDisplay(otherCharges), font));
            monTable.addCell(new Phrase(tr.dataFormat
                    .convertMoneyToDisplay(newBalance), font));
            
            PdfPCell monCell = new PdfPCell(monTable);
            monCell.setBorder(Rectangle.NO_BORDER);
            monetaryTable.addCell(monCell);
            
            // Monetary Block 2.
            PdfPTable descrTable = new PdfPTable(new float[] { 20 / (float) FIXEDCOLUMNS, 
                    22 / (float) FIXEDCOLUMNS, 32 / (float) FIXEDCOLUMNS,
                    4 / (float) FIXEDCOLUMNS, 54 / (float) FIXEDCOLUMNS });
            // Five columns sized 20, 22, 32, 4 and 54, adding up to 132: indent, target access key
            // description, transaction code description, gap and free-text description.
            descrTable.setWidthPercentage(100);
            descrTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            descrTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);

            // Get the data.
            descrTable.addCell(new Phrase(" ", bold));
            String accessKeyDescription = (targetAccessKeyDescription);
            descrTable.addCell(new Phrase(accessKeyDescription, font));
            descrTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            // The code description is right-aligned so it ends against the gap column before the
            // description text.
            descrTable.addCell(new Phrase(tranCodeDescr, font));
            descrTable.addCell(new Phrase("", font));
            descrTable.addCell(new Phrase(description, font));
            PdfPCell descrCell = new PdfPCell(descrTable);
            descrCell.setBorder(Rectangle.NO_BORDER);
            monetaryTable.addCell(descrCell);
            
            // And all the details, if any. Nest them in the same monetary section of the hierarchy.
            for (MonetaryDetail detail:monDetailArrayList) {
                // Detail lines are added to the same section table, so they share this section's
                // stripe.
                detail.put(document, monetaryTable);
            }
            
            // Put out the table containing the monetary section.
            putDetail(document, monetaryTable); 
            
            // Get the local category index. Unknown categories map to 0 (Other).
            int monIndex = tr.monCatCodes.indexOf(category.getCode())+1;
            // Examples: code P gives "DWPARNC".indexOf("P") + 1 = 3 (Payment), and a code absent
            // from the string gives 0 (Other). The count and sums are updated after the lines are
            // put, and only for monetary steps that are printed.
            ++tr.categoryCounts[monIndex];
            
            // Then update all the sums.
            tr.categoryTotals[monIndex][0].add(tranAmountMoney);
            // The six sums use the same column order as the summary page: tran amount, principal,
            // interest, impound, late fee and other charges.
            tr.categoryTotals[monIndex][1].add(principalMoney);
            tr.categoryTotals[monIndex][2].add(interestMoney);
            tr.categoryTotals[monIndex][3].add(impoundMoney);
            tr.categoryTotals[monIndex][4].add(lateFeeMoney);
            tr.categoryTotals[monIndex][5].add(otherChargesMoney);
            
            // Note lastMonetaryDate, lastActivityDate not shown.
        }

        /**
         * The header has the same ten columns as the amounts line: the label on the plain
         * background, two left-aligned slate headings and seven right-aligned amount headings. The
         * impound heading follows impoundText, showing Escrow or Impound.
         */
        public void putHeader(Document document, PdfPTable table) throws DocumentException {
            // print the column headers (slate).
            Font bold = new Font(tr.HELVB8);
            Font bold7 = new Font(tr.HELVB8);
            bold7.setColor(Color.WHITE);
            PdfPTable monTable = new PdfPTable(new float[] { 20 / (float) FIXEDCOLUMNS, 
                                                             11 / (float) FIXEDCOLUMNS, 11 / (float) FIXEDCOLUMNS, 
                                                             14 / (float) FIXEDCOLUMNS, 14 / (float) FIXEDCOLUMNS, 14 / (float) FIXEDCOLUMNS, 
                                                             10 / (float) FIXEDCOLUMNS, 10 / (float) FIXEDCOLUMNS, 10  / (float) FIXEDCOLUMNS, 
                                                             18 / (float) FIXEDCOLUMNS });
            monTable.setWidthPercentage(100);
            monTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            monTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            monTable.addCell(new Phrase("Monetary ", bold));

            // Left-align the next columns.
            monTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            monTable.getDefaultCell().setBackgroundColor(SLATE);
            monTable.addCell(new Phrase("SysGen", bold7));
            monTable.addCell(new Phrase("EffDate", bold7));
            
            // Amounts right justified.
            monTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            monTable.addCell(new Phrase("TranAmount", bold7));
            monTable.addCell(new Phrase("Principal", bold7));
            monTable.addCell(new Phrase("Interest", bold7));
            monTable.addCell(new Phrase(tr.impoundText, bold7));
            monTable.addCell(new Phrase("LateFee", bold7));
            monTable.addCell(new Phrase("OtherChgs", bold7));
            monTable.addCell(new Phrase("NewBalance", bold7));
            PdfPCell cell = new PdfPCell(monTable);
            cell.setBorder(Rectangle.NO_BORDER);
            table.addCell(cell);

            // Set our state variable.
            tr.previousColHdrCat = ColHdrCategory.MONETARY;
        }
    }

    /*
     * CLASS - MONETARYDETAIL
     */
    public class MonetaryDetail {
        // A pointer to the "parent" TransactionRegister class, for reaching into its fields.
        TransactionRegister tr;
        String serial = "";
        Option systemGenerated = new Option("-", "No");
        /**
         * Only the detail's fields are displayed; serial, systemGenerated and category are kept
         * from the XML.
         */
        Option category = new Option("COM", "Comment");

        /**
         * Fields in document order; put shows at most the first two.
         */
        ArrayList<MonDetFld> monDetFldArrayList = new ArrayList<MonDetFld>();

        // Constructor.
        public MonetaryDetail(TransactionRegister t) {
            tr = t;
        }

        // Get the elements of this object from the current XML element.
        public void get(XMLSerialize xml) throws XMLStreamException {
            // Children are dispatched by name; each field element is parsed into its own
            // MonDetFld.
            while (xml.nextSubElement()) {
                if (xml.nameEquals("serial")) {
                    serial = xml.getString();
                } else if (xml.nameEquals("systemGenerated")) {
                    systemGenerated = xml.getOption();
                } else if (xml.nameEquals("category")) {
                    category = xml.getOption();
                } else if (xml.nameEquals("field")) {
                    MonDetFld field = new MonDetFld(tr);
                    field.get(xml);
                    monDetFldArrayList.add(field);

                } else {
                    // Skip to the end of the unrecognized element.
                    tr.testSkipElement(xml);
                }
            }
        }

        // Put the contents of the object to the given PdfPTable.
        public void put(Document document, PdfPTable table) throws DocumentException {
            // Print up to two fields of the detail on one line.
            Font font = new Font(tr.HELVN8);
            // Eight columns sized 20, 25, 3, 26, 4, 25, 3 and 26, adding up to 132. After the
            // indent come two groups of description, gap and contents, with the 4-wide column
            // separating the groups.
            PdfPTable monDetTable = new PdfPTable(new float[] { 20 / (float) FIXEDCOLUMNS, 25 / (float) FIXEDCOLUMNS, 3 / (float) FIXEDCOLUMNS, 26 / (float) FIXEDCOLUMNS, 4 / (float) FIXEDCOLUMNS, 25 / (float) FIXEDCOLUMNS, 3 / (float) FIXEDCOLUMNS, 26 / (float) FIXEDCOLUMNS });
            monDetTable.setWidthPercentage(100);
            monDetTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            monDetTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);

            // Get the data.
            monDetTable.addCell(new Phrase("", font));
            // The arrays start with empty strings, so a detail with zero or one field still fills
            // all eight cells with blanks.
            String[] dataType = {"",""};
            String[] colDesc = {"",""};
            String[] content = {"",""}; 

            // Take at most the first two fields.
            Iterator it = monDetFldArrayList.iterator();
            // Only the first two fields are printed; any further fields of the same detail are not
            // shown.
            for (int i=0;it.hasNext() && i<2;++i) {
                MonDetFld md = (MonDetFld) it.next();
                // The data type code decides below how the contents are displayed.
                dataType[i] = md.dataType.getCode();
                colDesc[i] = md.columnDescription;
                content[i] = md.contents;
            }

            // Two description/contents pairs per line.
            for (int i=0;i<2;++i) {
                // Column description - left justified.
                monDetTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
                // Each pass adds description, gap and contents, and the first pass also adds the
                // separator: 1 + 4 + 3 = 8 cells, exactly one row.
                monDetTable.addCell(new Phrase(colDesc[i], font));
                monDetTable.addCell(new Phrase("", font));
                // Contents - right justified.
                monDetTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
                // Document and binary contents are replaced by a placeholder word, and money is
                // formatted. Any other type, including a blank one, prints as read.
                if (dataType[i].equals("L")) {
                    monDetTable.addCell(new Phrase("(Document)",font));
                }
                else if (dataType[i].equals("B")) {
                    monDetTable.addCell(new Phrase("(Binary)",font));
                }
                else if (dataType[i].equals("M")) {
                    // Display money values as money, not raw.
                    String val = tr.dataFormat
                            .convertMoneyToDisplay(content[i]);
                    monDetTable.addCell(new Phrase(val, font));
                }
                else {
                    // Other values unchanged.
                    monDetTable.addCell(new Phrase(content[i], font));
                }
                // Column separator between the two pairs.
                if (i==0) {
                    // The separator falls only between the two pairs, so the row ends with the
                    // second contents cell.
                    monDetTable.addCell(new Phrase("", font));
                }
            }
                
            // Put the cell with the detail table in this, with the indent.
            PdfPCell cell = new PdfPCell(monDetTable);
            cell.setBorder(Rectangle.NO_BORDER);
            table.addCell(cell);
        }
    }

    /*
     * CLASS - MONDETFLD
     */
    public class MonDetFld {
        // A pointer to the "parent" TransactionRegister class, for reaching into its fields.
        TransactionRegister tr;
        String columnDescription = "";
        /**
         * Without a dataType element the code stays N, which MonetaryDetail.put prints unchanged.
         */
        Option dataType = new Option("N", "None");
        String contents = "";

        public MonDetFld(TransactionRegister t) {
            tr = t;
        }

        // Get the elements of this object from the current XML element.
        public void get(XMLSerialize xml) throws XMLStreamException {
            while (xml.nextSubElement()) {
                if (xml.nameEquals("columnDescription")) {
                    columnDescription = xml.getString();
                } else if (xml.nameEquals("dataType")) {
                    dataType = xml.getOption();
                } else if (xml.nameEquals("contents")) {
                    contents = xml.getString();
                } else {
                    // Skip to the end of the unrecognized element.
                    tr.testSkipElement(xml);
                }
            }
        }
    }

    /*
     * CLASS - RECORD
     */
    public class Record extends StepContent {
        String serial = "";
        Option systemGenerated = new Option("-", "No");
        /**
         * The operation defaults to an empty code. Only code U draws the arrow between old and new
         * field values.
         */
        Option operation = new Option("", "");
        String tableName = "";
        String tableDescription = "";
        String parentTableName = "";
        String defaultsTableName = "";
        String targetSerial = "";
        String targetAccessKey = "";
        String targetAccessKeyDescription = "";
        String targetParentSerial = "";
        Option newLocationOption = new Option("-", "None");
        String newLocationSerial = "";
        String oldAfterSerial = "";
        String defaultsSerial = "";
        String oldLastFMDate = "";
        String rowDescription = "";

        /**
         * Fields in document order, each printed on its own line under the record line.
         */
        ArrayList<RecordField> recordFieldArrayList = new ArrayList<RecordField>();

        // Constructor.
        public Record(TransactionRegister t) {
            super(t);
        }

        // Get the elements of this object from the current XML element.
        public void get(XMLSerialize xml) throws XMLStreamException {
            // Children are dispatched by name; unrecognized ones are skipped whole.
            while (xml.nextSubElement()) {
                if (xml.nameEquals("serial")) {
                    serial = xml.getString();
                } else if (xml.nameEquals("systemGenerated")) {
                    systemGenerated = xml.getOption();
                } else if (xml.nameEquals("operation")) {
                    operation = xml.getOption();
                } else if (xml.nameEquals("tableName")) {
                    tableName = xml.getString();
                } else if (xml.nameEquals("tableDescription")) {
                    tableDescription = xml
                            .getString();
                } else if (xml.nameEquals("parentTableName")) {
                    parentTableName = xml
                            .getString();
                } else if (xml.nameEquals("defaultsTableName")) {
                    defaultsTableName = xml
                            .getString();
                } else if (xml.nameEquals("targetSerial")) {
                    targetSerial = xml.getString();
                } else if (xml.nameEquals("targetAccessKey")) {
                   targetAccessKey = xml.getString();
                } else if (xml.nameEquals("targetAccessKeyDescription")) {
                    targetAccessKeyDescription = xml
                            .getString();
                } else if (xml.nameEquals("targetParentSerial")) {
                    targetParentSerial = xml
                            .getString();
                } else if (xml.nameEquals("newLocationOption")) {
                    newLocationOption = xml
                            .getOption();
                } else if (xml.nameEquals("newLocationSerial")) {
                    newLocationSerial = xml
                            .getString();
                } else if (xml.nameEquals("oldAfterSerial")) {
                    oldAfterSerial = xml
                            .getString();
                } else if (xml.nameEquals("defaultsSerial")) {
                    defaultsSerial = xml
                            .getString();
                } else if (xml.nameEquals("oldLastFMDate")) {
                    oldLastFMDate = xml
                            .getString();
                } else if (xml.nameEquals("rowDescription")) {
                    rowDescription = xml
                            .getString();
                } else if (xml.nameEquals("field")) {
                    RecordField recordField = new RecordField(tr);
                    recordField.get(xml);
                    recordFieldArrayList.add(recordField);

                } else {
                    // Skip to the end of the unrecognized element.
                    tr.testSkipElement(xml);
                }
            }
        }

        // Put the contents of the object to the given PdfPTable.
        @Override
        public void put(Document document, PdfPTable table) throws DocumentException {
            // Remember the operation for the field lines.
            tr.currentRecordOperation = operation;
                        
            // The record section of the detail.
            PdfPTable recordTable = new PdfPTable(1);
            // The section table collects the header (when needed), the record line and all field
            // lines, and is passed whole to putDetail. The operation was stored in tr first
            // because RecordField.put reads it.
            recordTable.setWidthPercentage(100);
            
            // Need for column headers?
            if (tr.previousColHdrCat != ColHdrCategory.RECORD) {
                // Consecutive record steps share one header, because putHeader records RECORD.
                putHeader(document,recordTable);
            }
            
            // Record Block 1.
            Font leftFont = new Font(tr.HELVN8);
            // Nine columns sized 20, 11, 25, 2, 25, 2, 25, 2 and 20, adding up to 132, the same
            // layout as the transaction line. The nine cells below fill exactly one row.
            PdfPTable detailTable = new PdfPTable(new float[] { 20 / (float) FIXEDCOLUMNS, 
                    11/ (float) FIXEDCOLUMNS, 25 / (float) FIXEDCOLUMNS, 2 / (float) FIXEDCOLUMNS,
                    25 / (float) FIXEDCOLUMNS, 2 / (float) FIXEDCOLUMNS, 25 / (float) FIXEDCOLUMNS, 2 / (float) FIXEDCOLUMNS,
                    20 / (float) FIXEDCOLUMNS
                                });
            detailTable.setWidthPercentage(100);
            detailTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            detailTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);

            // First row.
            detailTable.addCell(new Phrase("", leftFont));
            // The record line shows the system-generated flag and the operation description under
            // the SysGen and Column Description headings.
            detailTable.addCell(new Phrase(systemGenerated.getDescription(), leftFont));
            detailTable.addCell(new Phrase(operation.getDescription(), leftFont));
            detailTable.addCell(new Phrase("", leftFont));

            // Fall back to the table name and the target access key description
            // when the descriptions are empty.
            String tableDesc = this.tableDescription;
            // An empty table description falls back to the table name, so the line always names
            // the table when either value is present.
            if (tableDesc.isEmpty()) {
                tableDesc = this.tableName;
            }
            String rowDesc = this.rowDescription;
            // An empty row description falls back to the target access key description.
            if (rowDesc.isEmpty()) {
                rowDesc = this.targetAccessKeyDescription;
            }

            // Get the data.
            detailTable.addCell(new Phrase(tableDesc, leftFont));
            detailTable.addCell(new Phrase("", leftFont));
            detailTable.addCell(new Phrase(rowDesc, leftFont));
            // The last two cells are right-aligned, so the last FM date ends at the right edge.
            detailTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            detailTable.addCell(new Phrase("", leftFont));
            // When oldLastFMDate is empty the last cell stays blank; otherwise it shows the
            // formatted date with its label.
            if (this.oldLastFMDate.isEmpty()) {
                detailTable.addCell(new Phrase("", leftFont));                
            }
            else {
                detailTable.addCell(new Phrase("Last FM Date: " + tr.dataFormat.convertDateToDisplay(this.oldLastFMDate), leftFont));
            }
            PdfPCell detailCell = new PdfPCell(detailTable);
            detailCell.setBorder(Rectangle.NO_BORDER);
            recordTable.addCell(detailCell);
            
            // And all the fields, if any. Nest them in the same record section of the hierarchy.
            for (RecordField recordField : this.recordFieldArrayList) {
                // Each field line is added to the same section table, below the record line.
                recordField.put(document, recordTable);
            }
            
            // Put out the table containing the record section.
            putDetail(document, recordTable); 
        }         
 

        /**
         * The header has seven columns sized 20, 11, 25, 2, 35, 4 and 35, matching the RecordField
         * lines rather than the nine-column record line. The headings therefore describe the field
         * lines, with New Value right-aligned over the right-aligned new contents.
         */
        public void putHeader(Document document, PdfPTable table) throws DocumentException {
            // Print the column headers (slate).
            Font bold = new Font(tr.HELVB8);
            Font bold7 = new Font(tr.HELVB8);
            bold7.setColor(Color.WHITE);
            PdfPTable detailTable = new PdfPTable(new float[] { 20 / (float) FIXEDCOLUMNS, 
                    11 / (float) FIXEDCOLUMNS, 25 / (float) FIXEDCOLUMNS, 2 / (float) FIXEDCOLUMNS,
                    35 / (float) FIXEDCOLUMNS, 4 / (float) FIXEDCOLUMNS, 35 / (float) FIXEDCOLUMNS });
            
            detailTable.setWidthPercentage(100);
            detailTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            detailTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            detailTable.addCell(new Phrase("Record ", bold));

            // Left-align the next columns.
            detailTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            detailTable.getDefaultCell().setBackgroundColor(SLATE);
            detailTable.addCell(new Phrase("SysGen", bold7));
            detailTable.addCell(new Phrase("Column Description", bold7));
            detailTable.addCell(new Phrase("", bold7));
            detailTable.addCell(new Phrase("Old Value", bold7));
            detailTable.addCell(new Phrase("", bold7));
            // Right-justify new value.
            detailTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            detailTable.addCell(new Phrase("New Value", bold7));

            PdfPCell cell = new PdfPCell(detailTable);
            cell.setBorder(Rectangle.NO_BORDER);
            table.addCell(cell);

            // Set our state variable.
            tr.previousColHdrCat = ColHdrCategory.RECORD;
        }
    }

    /*
     * CLASS - RECORDFIELD
     */
    public class RecordField {
        // A pointer to the "parent" TransactionRegister class, for reaching into its fields.
        TransactionRegister tr;
        String serial = "";
        Option systemGenerated = new Option("-", "No");
        String columnName = "";
        String columnDescription = "";
        Option dataType = new Option("N", "None");
        Option privilegeToGet = new Option("N", "No");
        String referenceTableName = "";
        /**
         * Parsed but not used for the arrow; RecordField.put tests the parent record's operation
         * through tr.currentRecordOperation.
         */
        Option operation = new Option("", "");
        String oldContents = "";
        String oldContentsDescription = "";
        String newContents = "";
        String newContentsDescription = "";

        public RecordField(TransactionRegister t) {
            tr = t;
        }

        // Get the elements of this object from the current XML element.
        public void get(XMLSerialize xml) throws XMLStreamException {
            // Children are dispatched by name; unrecognized ones are skipped whole.
            while (xml.nextSubElement()) {
                if (xml.nameEquals("serial")) {
                    serial = xml.getString();
                } else if (xml.nameEquals("systemGenerated")) {
                    systemGenerated = xml.getOption();
                } else if (xml.nameEquals("columnName")) {
                    columnName = xml.getString();
                } else if (xml.nameEquals("columnDescription")) {
                    columnDescription = xml
                            .getString();
                } else if (xml.nameEquals("dataType")) {
                    dataType = xml.getOption();
                } else if (xml.nameEquals("privilegeToGet")) {
                    privilegeToGet = xml
                            .getOption();
                } else if (xml.nameEquals("referenceTableName")) {
                    referenceTableName = xml
                            .getString();
                } else if (xml.nameEquals("operation")) {
                    operation = xml.getOption();
                } else if (xml.nameEquals("oldContents")) {
                    oldContents = xml.getString();
                } else if (xml.nameEquals("oldContentsDescription")) {
                    oldContentsDescription = xml
                            .getString();
                } else if (xml.nameEquals("newContents")) {
                    newContents = xml.getString();
                } else if (xml.nameEquals("newContentsDescription")) {
                    newContentsDescription = xml
                            .getString();
                } else {
                    // Skip to the end of the unrecognized element.
                    tr.testSkipElement(xml);
                }
            }
        }

        // Put the contents of the object to the given PdfPTable.
        public void put(Document document, PdfPTable table) throws DocumentException {
            // Seven columns sized 20, 11, 25, 2, 35, 4 and 35: two blank lead cells, the column
            // description, a gap, the old value, an arrow cell and the new value.
            Font leftFont = new Font(tr.HELVN8);
            PdfPTable detailTable = new PdfPTable(new float[] { 20 / (float) FIXEDCOLUMNS, 
                    11/ (float) FIXEDCOLUMNS, 25 / (float) FIXEDCOLUMNS, 2 / (float) FIXEDCOLUMNS,
                    35 / (float) FIXEDCOLUMNS, 4 / (float) FIXEDCOLUMNS, 35 / (float) FIXEDCOLUMNS
                                });
            detailTable.setWidthPercentage(100);
            detailTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            detailTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);

            // Get the data.
            detailTable.addCell(new Phrase("", leftFont));
            detailTable.addCell(new Phrase("", leftFont));
            // The column description sits under the "Column Description" heading.
            detailTable.addCell(new Phrase(columnDescription, leftFont));
            detailTable.addCell(new Phrase("", leftFont));
            
            // Prefer descriptions to codes - if we have them. Documents and binaries use the contents.
            String oldContents = "";
            String newContents = "";
            // A non-empty description is preferred over the raw contents, except for document (L)
            // and binary (B) types, which keep the contents. For example, raw "A" with description
            // "Active" shows "Active".
            if (! this.oldContentsDescription.isEmpty() && !this.dataType.equals("L") && !this.dataType.equals("B")) {
                oldContents = this.oldContentsDescription;
            }
            else {
                oldContents = this.oldContents;
            }
            // Money formatting is applied after the choice above, so it also runs when the
            // description was chosen.
            if (this.dataType.equals("M")) {
                // Display money values as money, not raw.
                oldContents = tr.dataFormat
                        .convertMoneyToDisplay(oldContents);
            }
            // Date formatting likewise runs on whichever value was chosen.
            if (this.dataType.equals("D")) {
                // Display date values as dates, not raw.
                oldContents = tr.dataFormat.convertDateToDisplay(oldContents);
            }

            // The same preference and formatting rules apply to the new value.
            if (! this.newContentsDescription.isEmpty() && !this.dataType.equals("L") && !this.dataType.equals("B")) {
                newContents = this.newContentsDescription;
            }
            else {
                newContents = this.newContents;
            }
            if (this.dataType.equals("M")) {
                // Display money values as money, not raw.
                newContents = tr.dataFormat
                        .convertMoneyToDisplay(newContents);
            }
            if (this.dataType.equals("D")) {
                // Display date values as dates, not raw.
                newContents = tr.dataFormat.convertDateToDisplay(newContents);
            }

            // The old value is left-aligned, and the default cell then switches to right alignment
            // for the arrow and the new value.
            detailTable.addCell(new Phrase(oldContents, leftFont));
            detailTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            // Arrow between old and new values of an update.
            if (!oldContents.isEmpty() && !newContents.isEmpty() && tr.currentRecordOperation.equals("U")) {
                Phrase arrow = new Phrase(" ", leftFont);
                arrow.add(new Chunk(ARROW, DINGN8));
                detailTable.addCell(arrow);
            }
            else {
                detailTable.addCell(new Phrase(" ", leftFont));
            }
            detailTable.addCell(new Phrase(newContents, leftFont));
            
            // Put the cell with the detail table in this, with the indent.
            PdfPCell cell = new PdfPCell(detailTable);
            cell.setBorder(Rectangle.NO_BORDER);
            // Each field line becomes one borderless cell of the record's section table.
            table.addCell(cell);
        }
    }

    /*
     * CLASS - GL
     */
    public class GL extends StepContent {
        String serial = "";
        Option systemGenerated = new Option("-", "No");
        /**
         * The status defaults to an empty code and description, so a GL step without a status
         * element shows an empty status on its detail lines.
         */
        Option status = new Option("", "");
        String effectiveDate = "";
        String postingGroupSerial = "";
        String postingGroupDescription = "";

        /**
         * Detail entries in document order; each becomes one line of the GL section.
         */
        ArrayList<GLDetail> glDetailArrayList = new ArrayList<GLDetail>();

        // Constructor.
        public GL(TransactionRegister t) {
            super(t);
            
            tr.currentGLSerial = this.serial;
            tr.currentGLEffDate = this.effectiveDate;
            tr.currentGLStatus = this.status;
        }

        // Get the elements of this object from the current XML element.
        public void get(XMLSerialize xml) throws XMLStreamException {
            // The XML names glPostingGroupSerial and glPostingGroupDescription fill
            // postingGroupSerial and postingGroupDescription.
            while (xml.nextSubElement()) {
                if (xml.nameEquals("serial")) {
                    serial = xml.getString();
                } else if (xml.nameEquals("systemGenerated")) {
                    systemGenerated = xml.getOption();
                } else if (xml.nameEquals("status")) {
                    status = xml.getOption();
                } else if (xml.nameEquals("effectiveDate")) {
                    effectiveDate = xml.getString();
                } else if (xml.nameEquals("glPostingGroupSerial")) {
                    postingGroupSerial = xml.getString();
                } else if (xml.nameEquals("glPostingGroupDescription")) {
                    postingGroupDescription = xml
                            .getString();
                } else if (xml.nameEquals("glDetail")) {
                    GLDetail glDetail = new GLDetail(tr);
                    glDetail.get(xml);
                    glDetailArrayList.add(glDetail);

                } else {
                    // Skip to the end of the unrecognized element.
                    tr.testSkipElement(xml);
                }
            }
        }

        // Put the contents of the object to the given PdfPTable.
        @Override
        public void put(Document document, PdfPTable table) throws DocumentException {
            // Make the GL values available to the details.
            tr.currentGLSerial = this.serial;
            // The values are copied into tr before any detail is put, because GLDetail.put reads
            // the effective date and status from there.
            tr.currentGLEffDate = this.effectiveDate;
            tr.currentGLStatus = this.status;
            
            // The GL section of the detail.
            PdfPTable glTable = new PdfPTable(1);
            glTable.setWidthPercentage(100);

            // Need for column headers?
            if (tr.previousColHdrCat != ColHdrCategory.GL) {
                // Consecutive GL steps share one header, because putHeader records GL.
                putHeader(document, glTable);
            }

            // GL Block 1. The details.
            for (GLDetail glDetail : this.glDetailArrayList) {
                // A GL step without details produces a section with only the header (if one was
                // needed).
                glDetail.put(document, glTable);
            }

            // Put out the table containing the GL section.
            putDetail(document, glTable);            
        }

        /**
         * Seven columns sized 20, 11, 11, 34, 22, 16 and 18, the same as the GLDetail lines.
         * EffDate and Status head values that come from the parent GL through tr.
         */
        public void putHeader(Document document, PdfPTable table) throws DocumentException {
            // Print the column headers (slate).
            Font bold = new Font(tr.HELVB8);
            Font bold7 = new Font(tr.HELVB8);
            bold7.setColor(Color.WHITE);
            PdfPTable detailTable = new PdfPTable(new float[] { 20 / (float) FIXEDCOLUMNS,
                    11 / (float) FIXEDCOLUMNS, 11 / (float) FIXEDCOLUMNS,
                    34 / (float) FIXEDCOLUMNS, 22 / (float) FIXEDCOLUMNS, 16 / (float) FIXEDCOLUMNS,
                    18 / (float) FIXEDCOLUMNS });
            detailTable.setWidthPercentage(100);
            detailTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            detailTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            detailTable.addCell(new Phrase("GL", bold));

            // Left-align the next columns.
            detailTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            detailTable.getDefaultCell().setBackgroundColor(SLATE);
            detailTable.addCell(new Phrase("SysGen", bold7));
            detailTable.addCell(new Phrase("EffDate", bold7));
            detailTable.addCell(new Phrase("Status", bold7));
            detailTable.addCell(new Phrase("Category", bold7));
            detailTable.addCell(new Phrase("GL Acct", bold7));

            // Right justify the amount.
            detailTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            detailTable.addCell(new Phrase("Amount", bold7));

            PdfPCell cell = new PdfPCell(detailTable);
            cell.setBorder(Rectangle.NO_BORDER);
            table.addCell(cell);
            // Set our state variable.
            tr.previousColHdrCat = ColHdrCategory.GL;
        }
    }

    /*
     * CLASS - GLDETAIL
     */
    public class GLDetail {
        // A pointer to the "parent" TransactionRegister class, for reaching into its fields.
        TransactionRegister tr;
        String serial = "";
        Option systemGenerated = new Option("-", "No");
        Option category = new Option("", "");
        Option denomination = new Option("-", "None");
        String accountSerial = "";
        String accountNumber = "";
        /**
         * Only entry type D is treated as a debit when the amount is formatted.
         */
        Option entryType = new Option("E", "Default");
        String amount = "";
        String comment = "";
        String reference = "";

        public GLDetail(TransactionRegister t) {
            tr = t;
        }

        // Get the elements of this object from the current XML element.
        public void get(XMLSerialize xml) throws XMLStreamException {
            while (xml.nextSubElement()) {
                if (xml.nameEquals("serial")) {
                    serial = xml.getString();
                } else if (xml.nameEquals("systemGenerated")) {
                    systemGenerated = xml.getOption();
                } else if (xml.nameEquals("category")) {
                    category = xml.getOption();
                } else if (xml.nameEquals("denomination")) {
                    denomination = xml.getOption();
                } else if (xml.nameEquals("glAccountSerial")) {
                    // The XML names glAccountSerial and glAccountNumber fill accountSerial and
                    // accountNumber; only the number is displayed.
                    accountSerial = xml.getString();
                } else if (xml.nameEquals("glAccountNumber")) {
                    accountNumber = xml.getString();
                } else if (xml.nameEquals("entryType")) {
                    entryType = xml.getOption();
                } else if (xml.nameEquals("amount")) {
                    amount = xml.getString();
                } else if (xml.nameEquals("comment")) {
                    comment = xml.getString();
                } else if (xml.nameEquals("reference")) {
                    reference = xml.getString();

                } else {
                    // Skip to the end of the unrecognized element.
                    tr.testSkipElement(xml);
                }
            }
        }

        // Put the contents of the object to the given PdfPTable.
        public void put(Document document, PdfPTable table) throws DocumentException {
            // GL Block 1.
            Font font = new Font(tr.HELVN8);
            // Same seven columns as the GL header, so each value sits under its heading.
            PdfPTable glTable = new PdfPTable(
                                    new float[] { 20 / (float) FIXEDCOLUMNS, 
                                                  11 / (float) FIXEDCOLUMNS, 11 / (float) FIXEDCOLUMNS,
                                                  34 / (float) FIXEDCOLUMNS, 22 / (float) FIXEDCOLUMNS, 16 / (float) FIXEDCOLUMNS,
                                                  18 / (float) FIXEDCOLUMNS});
            glTable.setWidthPercentage(100);
            glTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            glTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);

            // Get the data.
            glTable.addCell(new Phrase("", font));
            glTable.addCell(new Phrase(systemGenerated.getDescription(), font));
            // The effective date and status come from the enclosing GL step through tr, so every
            // detail of one GL step repeats them.
            glTable.addCell(new Phrase(tr.dataFormat.convertDateToDisplay(tr.currentGLEffDate), font));
            glTable.addCell(new Phrase(tr.currentGLStatus.getDescription(), font));
            glTable.addCell(new Phrase(category.getDescription(), font));
            glTable.addCell(new Phrase(accountNumber, font));
                    
            // Amount is right justified; debit entries are flagged to the formatter.
            glTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            // Only entry type D sets the debit flag. The default E and any other code format the
            // amount as a non-debit.
            boolean debit = false;
            if (this.entryType.equals("D")) {
                debit = true;
            }
            String amount = this.amount;
            // Uses the three-argument formatter, passing true and the debit flag, unlike the
            // one-argument calls elsewhere.
            String val = tr.dataFormat.convertMoneyToDisplay(amount, true, debit);
            glTable.addCell(new Phrase(val, font));
            
            // A comment adds a second row: a blank cell spanning 4 columns, then the comment
            // spanning the last 3 (Category, GL Acct and Amount). 4 + 3 = 7 fills exactly one row.
            if (!comment.isEmpty()) {
                PdfPCell cell = new PdfPCell(new Phrase(""));
                cell.setBorder(Rectangle.NO_BORDER);
                cell.setColspan(4);
                glTable.addCell(cell);
                cell = new PdfPCell(new Phrase(comment, font));
                cell.setBorder(Rectangle.NO_BORDER);
                cell.setColspan(3);
                glTable.addCell(cell);
            }
            // A reference adds its own row with the same 4 + 3 span, prefixed "Ref: ", after any
            // comment row.
            if (!reference.isEmpty()) {
                PdfPCell cell = new PdfPCell(new Phrase(""));
                cell.setBorder(Rectangle.NO_BORDER);
                cell.setColspan(4);
                glTable.addCell(cell);
                cell = new PdfPCell(new Phrase("Ref: " + reference, font));
                cell.setBorder(Rectangle.NO_BORDER);
                cell.setColspan(3);
                glTable.addCell(cell);
            }
            // Each GL detail becomes one borderless cell of the GL section table.
            PdfPCell cell = new PdfPCell(glTable);
            cell.setBorder(Rectangle.NO_BORDER);
            table.addCell(cell);
            
            // Set the last GL serial we printed
            tr.lastGLSerialPrinted = tr.currentGLSerial;

        }
    }

    /*
     * CLASS - CURRENCYTRANSACTION
     */
    public class CurrTran extends StepContent {
        String serial = "";
        Option systemGenerated = new Option("-", "No");
        Option status = new Option("P", "Posted");
        /**
         * The category and amount default to empty, which shows blank on the first detail line
         * when the XML omits them.
         */
        Option category = new Option("", "");
        String amount = "";
        /**
         * The XML name currencyTransactionReportProduced fills ctrProduced; the CTR? column shows
         * its description.
         */
        Option ctrProduced = new Option("N", "No");
        /**
         * Detail lines in document order; the first one printed also carries this transaction's
         * category, CTR flag and amount.
         */
        ArrayList<CurrDetail> currDetailArrayList = new ArrayList<CurrDetail>();

        // Constructor.
        public CurrTran(TransactionRegister t) {
            super(t);
            
            // Make the currency transaction values available to the details.
            tr.currCurrTranSerial = this.serial;
            tr.currCurrTranCategory = this.category;
            tr.currCurrCTR = this.ctrProduced;
            tr.currCurrAmount = this.amount;
        }

        // Get the elements of this object from the current XML element.
        public void get(XMLSerialize xml) throws XMLStreamException {
            // Children are dispatched by name; unrecognized ones are skipped whole.
            while (xml.nextSubElement()) {
                if (xml.nameEquals("serial")) {
                    serial = xml.getString();
                } else if (xml.nameEquals("systemGenerated")) {
                    systemGenerated = xml.getOption();
                } else if (xml.nameEquals("status")) {
                    status = xml.getOption();
                } else if (xml.nameEquals("category")) {
                    category = xml.getOption();
                } else if (xml.nameEquals("amount")) {
                    amount = xml.getString();
                } else if (xml.nameEquals("currencyTransactionReportProduced")) {
                    ctrProduced = xml.getOption();
                } else if (xml.nameEquals("currencyDetail")) {
                    CurrDetail currDetail = new CurrDetail(tr);
                    currDetail.get(xml);
                    currDetailArrayList.add(currDetail);

                } else {
                    // Skip to the end of the unrecognized element.
                    tr.testSkipElement(xml);
                }
            }
        }

        // Put the contents of the object to the given PdfPTable.
        @Override
        public void put(Document document, PdfPTable table) throws DocumentException {
            // Make the currency transaction values available to the details.
            tr.currCurrTranSerial = this.serial;
            // The parsed values are copied into tr before any detail is put, because
            // CurrDetail.put reads them from there.
            tr.currCurrTranCategory = this.category;
            tr.currCurrCTR = this.ctrProduced;
            tr.currCurrAmount = this.amount;

            // The currency transaction section of the detail.
            PdfPTable leading = new PdfPTable(1);
            leading.setWidthPercentage(100);
            
            // Need for column headers?
            if (tr.previousColHdrCat != ColHdrCategory.CURRENCYTRAN) {
                // Consecutive currency transaction steps share one header, because putHeader
                // records CURRENCYTRAN.
                putHeader(document, leading);
            }
            
            // The details carry the lines; only the first shows the transaction values.
            for (CurrDetail detail:this.currDetailArrayList) {
                // A currency transaction without details shows neither its category nor its
                // amount, since those appear only on detail lines.
                detail.put(document, leading);
            }

            // Put out the table containing the currency transaction section.
            putDetail(document, leading); 
        }
        
        /**
         * Eight columns sized 20, 18, 5, 15, 14, 14, 28 and 18, the same as CurrDetail. The Amount
         * and Aggregate Amt headings are right-aligned over right-aligned values.
         */
        public void putHeader(Document document, PdfPTable table) throws DocumentException {
            // Print the column headers (slate).
            Font bold = new Font(tr.HELVB8);
            Font bold7 = new Font(tr.HELVB8);
            bold7.setColor(Color.WHITE);
            PdfPTable detailTable = new PdfPTable(new float[] { 20 / (float) FIXEDCOLUMNS, 
                    18 / (float) FIXEDCOLUMNS, 5 /(float) FIXEDCOLUMNS,
                    15 / (float) FIXEDCOLUMNS, 14 / (float) FIXEDCOLUMNS, 14 / (float) FIXEDCOLUMNS,
                    28 / (float) FIXEDCOLUMNS, 18 / (float) FIXEDCOLUMNS });
            
            detailTable.setWidthPercentage(100);
            detailTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            detailTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            detailTable.addCell(new Phrase("CurrTran", bold));

            // Left-align the next columns.
            detailTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            detailTable.getDefaultCell().setBackgroundColor(SLATE);
            detailTable.addCell(new Phrase("Category", bold7));
            detailTable.addCell(new Phrase("CTR?", bold7));
            // Right justify amount:
            detailTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            detailTable.addCell(new Phrase("Amount", bold7));
            
            // Other columns left justify:
            detailTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            detailTable.addCell(new Phrase("SysGen", bold7));
            detailTable.addCell(new Phrase("", bold7));
            detailTable.addCell(new Phrase("Person", bold7));
            detailTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            detailTable.addCell(new Phrase("Aggregate Amt", bold7));
            PdfPCell cell = new PdfPCell(detailTable);
            cell.setBorder(Rectangle.NO_BORDER);
            table.addCell(cell);

            // Set our state variable.
            tr.previousColHdrCat = ColHdrCategory.CURRENCYTRAN;
        }
    }

    /*
     * CLASS - CURRENCYDETAIL
     */
    public class CurrDetail {
        // A pointer to the "parent" TransactionRegister class, for reaching into its fields.
        TransactionRegister tr;
        String serial = "";
        Option systemGenerated = new Option("-", "No");
        String date = "";
        Option personOption = new Option("", "");
        String personSerial = "";
        String personRowDescription = "";
        /**
         * Filled from the aggregateAmount element and formatted as money in the last column.
         */
        String personAggregateAmount = "";

        public CurrDetail(TransactionRegister t) {
            tr = t;
        }

        // Get the elements of this object from the current XML element.
        public void get(XMLSerialize xml) throws XMLStreamException {
            // Children are dispatched by name; unrecognized ones are skipped whole.
            while (xml.nextSubElement()) {
                if (xml.nameEquals("serial")) {
                    serial = xml.getString();
                } else if (xml.nameEquals("systemGenerated")) {
                    systemGenerated = xml.getOption();
                } else if (xml.nameEquals("date")) {
                    date = xml.getString();
                } else if (xml.nameEquals("personOption")) {
                    personOption = xml.getOption();
                } else if (xml.nameEquals("personSerial")) {
                    personSerial = xml.getString();
                } else if (xml.nameEquals("personRowDescription")) {
                    personRowDescription = xml.getString();
                } else if (xml.nameEquals("aggregateAmount")) {
                    personAggregateAmount = xml.getString();

                } else {
                    // Skip to the end of the unrecognized element.
                    tr.testSkipElement(xml);
                }
            }
        }

        // Put the contents of the object to the given PdfPTable.
        public void put(Document document, PdfPTable table) throws DocumentException {
            // CurrDetail Block 1.
            Font font = new Font(tr.HELVN8);
            // Same eight columns as the header, filled as: indent, category, CTR, amount, system
            // generated, person option, person and aggregate amount.
            PdfPTable currTable = new PdfPTable(new float[] { 20 / (float) FIXEDCOLUMNS, 
                    18 / (float) FIXEDCOLUMNS, 5 /(float) FIXEDCOLUMNS,
                    15 / (float) FIXEDCOLUMNS, 14 / (float) FIXEDCOLUMNS, 14 / (float) FIXEDCOLUMNS,
                    28 / (float) FIXEDCOLUMNS, 18 / (float) FIXEDCOLUMNS });
            currTable.setWidthPercentage(100);
            currTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            currTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);

            // First column is empty.
            currTable.addCell(new Phrase(""));
            
            // Category, CTR and amount only on the first detail of a currency transaction.
            if (tr.currCurrTranSerial.equals(tr.lastCurrTranSerialPrinted)) {
                // Repeat lines of the same currency transaction get three blanks, so the row keeps
                // all eight cells.
                currTable.addCell(new Phrase(""));
                currTable.addCell(new Phrase(""));
                currTable.addCell(new Phrase(""));
            }
            else {
                // The first line shows the transaction values held in tr, with the amount
                // formatted as money.
                currTable.addCell(new Phrase(tr.currCurrTranCategory.getDescription(), font));
                currTable.addCell(new Phrase(tr.currCurrCTR.getDescription(), font));
                String currAmount = tr.currCurrAmount;
                String val = tr.dataFormat
                        .convertMoneyToDisplay(currAmount);
                // The amount cell is right-aligned, and the alignment is set back to left just
                // after.
                currTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
                currTable.addCell(new Phrase(val, font));
            }                    
            
            // Reset to left here because only the first-line branch switched to right alignment.
            currTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            currTable.addCell(new Phrase(systemGenerated.getDescription(), font));
            currTable.addCell(new Phrase(this.personOption.getDescription(), font));
            currTable.addCell(new Phrase(this.personRowDescription, font));
            // Right-justify the aggregate amount as it's a monetary value.
            currTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            
            // The aggregate amount is formatted on every line, including an empty value, and
            // right-aligned.
            String val = tr.dataFormat
                    .convertMoneyToDisplay(this.personAggregateAmount);
            currTable.addCell(new Phrase(val, font));             
                    
            // Put the cell with the detail table in this.
            PdfPCell cell = new PdfPCell(currTable);
            cell.setBorder(Rectangle.NO_BORDER);
            // After the cell is added, lastCurrTranSerialPrinted is set to this serial, so later
            // details of the same transaction take the blank branch.
            table.addCell(cell);
            
            // After the first detail, update the last field.
            tr.lastCurrTranSerialPrinted = tr.currCurrTranSerial;
        }
    }

    /*
     * CLASS - TRANRESULT
     */
    public class TranResult extends StepContent {
        String serial = "";
        Option systemGenerated = new Option("-", "No");
        String targetAccessKey = "";
        String targetAccessKeyDescription = "";
        Option category = new Option("", "");
        /**
         * A reason of "-" counts as no reason, and no "Rsn:" text is printed for it.
         */
        Option reason = new Option("-", "None");
        String securityEventSerial = "";
        String securityEventDescription = "";
        String securitySeverity = "";
        /**
         * An identifier of "-" counts as none; other codes print as "ID:" plus the description on
         * the second line.
         */
        Option identifier = new Option("-", "General");
        String description = "";
        /**
         * Data type N counts as no data, and it neither forces the second line nor shows a data
         * type description.
         */
        Option dataType = new Option("N", "None");
        String contents = "";

        // Constructor.
        public TranResult(TransactionRegister t) {
            super(t);
        }

        // Get the elements of this object from the current XML element.
        public void get(XMLSerialize xml) throws XMLStreamException {
            // Children are dispatched by name; unrecognized ones are skipped whole.
            while (xml.nextSubElement()) {
                if (xml.nameEquals("serial")) {
                    serial = xml.getString();
                } else if (xml.nameEquals("systemGenerated")) {
                    systemGenerated = xml.getOption();
                } else if (xml.nameEquals("targetAccessKey")) {
                    targetAccessKey = xml
                            .getString();
                } else if (xml.nameEquals("targetAccessKeyDescription")) {
                    targetAccessKeyDescription = xml
                            .getString();
                } else if (xml.nameEquals("category")) {
                    category = xml.getOption();
                } else if (xml.nameEquals("reason")) {
                    reason = xml.getOption();
                } else if (xml.nameEquals("securityEventSerial")) {
                    securityEventSerial = xml
                            .getString();
                } else if (xml.nameEquals("securityEventDescription")) {
                    securityEventDescription = xml
                            .getString();
                } else if (xml.nameEquals("securitySeverity")) {
                    securitySeverity = xml.getString();
                } else if (xml.nameEquals("identifier")) {
                    identifier = xml.getOption();
                } else if (xml.nameEquals("description")) {
                    description = xml.getString();
                } else if (xml.nameEquals("dataType")) {
                    dataType = xml.getOption();
                } else if (xml.nameEquals("contents")) {
                    contents = xml.getString();

                } else {
                    // Skip to the end of the unrecognized element.
                    tr.testSkipElement(xml);
                }
            }
        }

        // Put the contents of the object to the given PdfPTable.
        @Override
        public void put(Document document, PdfPTable table) throws DocumentException {
            // The tran result section of the detail.
            PdfPTable transTable = new PdfPTable(1);
            // The section table holds the header (when needed) and one detail table of one or two
            // rows, and goes to putDetail as one section.
            transTable.setWidthPercentage(100);
            
            // Need for column headers?
            if (tr.previousColHdrCat != ColHdrCategory.TRANRESULT) {
                // Consecutive tran results share one header, because putHeader records TRANRESULT.
                putHeader(document, transTable);
            }

            // Detail line 1.
            Font font = new Font(tr.HELVN8);
            // Nine columns with the same widths as the transaction line and the header. Each row
            // below adds exactly nine cells.
            PdfPTable detailTable = new PdfPTable(
                    new float[] { 
                                  20 / (float) FIXEDCOLUMNS, 
                                  11/ (float) FIXEDCOLUMNS, 25 / (float) FIXEDCOLUMNS, 2 / (float) FIXEDCOLUMNS,
                                  25 / (float) FIXEDCOLUMNS, 2 / (float) FIXEDCOLUMNS, 25 / (float) FIXEDCOLUMNS, 2 / (float) FIXEDCOLUMNS,
                                  20 / (float) FIXEDCOLUMNS
                                });
            detailTable.setWidthPercentage(100);
            detailTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            detailTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);

            // First column is empty.
            detailTable.addCell(new Phrase("", font));
            
            // SysGen and target access key description.
            detailTable.addCell(
                            new Phrase(systemGenerated
                                    .getDescription(), font));
            detailTable.addCell(
                            new Phrase(targetAccessKeyDescription,
                                    font));
            // Gap columns separate the target key, category and description, as in the header.
            detailTable.addCell(new Phrase("", font));
            
            // Category.
            detailTable.addCell(new Phrase(category.getDescription(), font));
            detailTable.addCell(new Phrase("", font));

            // Description.
            detailTable.addCell(new Phrase(description, font));

            // The last two cells of the first row are right-aligned, so the security event or
            // reason ends at the right edge.
            detailTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            detailTable.addCell(new Phrase("", font));
            
            // Security event beats reason in the last column; the reason shows here
            // only when there is no data type and no identifier.
            boolean transResultShowedReason=false;
            // For example, security event "Lockout", reason X, data type N and identifier "-" show
            // "Lockout" here. The reason is not shown yet, so the second line below will print it.
            // Reason X with data type N, identifier "-" and no security event shows "Rsn:" plus
            // X's description here instead.
            if (!securityEventDescription.isEmpty()) {
                detailTable.addCell(new Phrase(securityEventDescription, font));
            }
            else if (!reason.equals("-") && dataType.equals("N") && identifier.equals("-")) {
                // The flag keeps the second line from printing the same reason again.
                detailTable.addCell(new Phrase("Rsn:" + reason.getDescription() , font));
                transResultShowedReason=true;
            }
            else {
                detailTable.addCell(new Phrase("", font));
            }

            // Display the contents according to their data type.
            String contentsVal = this.contents;
            // The contents display is worked out even when no second line follows, so the rules
            // below apply to whatever the contents hold.
            if (dataType.equals("L")) {
                contentsVal = "(Document)";
            }
            else if (dataType.equals("B")) {
                contentsVal = "(Binary)";
            }
            // Raw monetary values in transResult. Display as money.
            else if (dataType.equals("M")) {
                // Money contents are formatted like the monetary amounts elsewhere in the report.
                contentsVal = 
                        tr.dataFormat.convertMoneyToDisplay(contentsVal);
            }
            // Display as date.
            else if (dataType.equals("D")) {
                // Date contents are converted with the same display format as the posting dates.
                contentsVal = tr.dataFormat.convertDateToDisplay(contentsVal);
            }   

            // Put out the second detail line if there is a data type, an identifier, or a reason not yet shown.
            if (!dataType.equals("N") || !identifier.equals("-") || (!reason.equals("-") && !transResultShowedReason)) {
                // First column empty horizontal alignment left.
                detailTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
                // This second line is printed when there is a data type other than N, an
                // identifier other than "-", or a reason other than "-" not yet shown. It adds
                // another nine cells to the same table.
                detailTable.addCell(new Phrase("", font));
                
                // Data type description, unless none.
                if (!dataType.equals("N")) {
                    // For example, data type M shows its description here, followed by the
                    // formatted money contents in the next cell.
                    detailTable.addCell(new Phrase(dataType.getDescription(),font));
                }
                else {
                    detailTable.addCell(new Phrase("",font));
                }  
                // The contents print even when the data type is N, so raw contents can appear when
                // the line is forced by an identifier or a reason.
                detailTable.addCell(new Phrase(contentsVal,font));
                detailTable.addCell(new Phrase("", font));
                // Identifier, unless the null identifier.
                if (!identifier.equals("-")) {
                    // The identifier cell sits under the Category heading, in the column the first
                    // row uses for the category.
                    detailTable.addCell(new Phrase("ID:" + identifier.getDescription(),font));
                }
                else {
                    detailTable.addCell(new Phrase("",font));
                }  
                detailTable.addCell(new Phrase("", font));
                // Security severity, if any.
                if (!securitySeverity.isEmpty()) {
                    // Security severity appears only on the second line; the first row's last
                    // column is reserved for the security event or reason.
                    detailTable.addCell(new Phrase("Sec:" + securitySeverity,font));
                }
                else {
                    detailTable.addCell(new Phrase("",font));
                }  
                detailTable.addCell(new Phrase("", font));
                
                // Put out the reason, if not the null reason and not shown already.
                detailTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
                // For example, reason X with data type M shows "Rsn:" plus X's description in this
                // last cell, because the first row left its last cell blank.
                if (!reason.equals("-") && !transResultShowedReason) {
                    detailTable.addCell(new Phrase("Rsn:" + reason.getDescription() , font));
                }
                else {
                    detailTable.addCell(new Phrase("", font));
                }
            }
                        
            // Put the cell with the detail table in this.
            PdfPCell cell = new PdfPCell(detailTable);
            cell.setBorder(Rectangle.NO_BORDER);
            transTable.addCell(cell);

            // Put out the table containing the tran result section.
            putDetail(document, transTable); 
        }

        /**
         * The nine heading cells match the detail rows' widths. The label is right-aligned on the
         * plain background, and the slate headings follow, with SecurityEvent right-aligned in the
         * last column.
         */
        public void putHeader(Document document, PdfPTable table) throws DocumentException {
            // Print the column headers (slate).
            Font bold = new Font(tr.HELVB8);
            Font bold7 = new Font(tr.HELVB8);
            bold7.setColor(Color.WHITE);
            PdfPTable detailTable = new PdfPTable(
                    new float[] { 
                                  20 / (float) FIXEDCOLUMNS, 
                                  11/ (float) FIXEDCOLUMNS, 25 / (float) FIXEDCOLUMNS, 2 / (float) FIXEDCOLUMNS,
                                  25 / (float) FIXEDCOLUMNS, 2 / (float) FIXEDCOLUMNS, 25 / (float) FIXEDCOLUMNS, 2 / (float) FIXEDCOLUMNS,
                                  20 / (float) FIXEDCOLUMNS
                                });
            detailTable.setWidthPercentage(100);
            detailTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            detailTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            detailTable.addCell(new Phrase("TranResult ", bold));

            // Left-align the next columns.
            detailTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            detailTable.getDefaultCell().setBackgroundColor(SLATE);
            detailTable.addCell(new Phrase("SysGen", bold7));
            detailTable.addCell(new Phrase("TargetKey", bold7));
            detailTable.addCell(new Phrase("", bold7));
            detailTable.addCell(new Phrase("Category", bold7));
            detailTable.addCell(new Phrase("", bold7));
            detailTable.addCell(new Phrase("Description", bold7));
            detailTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            detailTable.addCell(new Phrase("", bold7));
            detailTable.addCell(new Phrase("SecurityEvent", bold7));
            PdfPCell cell = new PdfPCell(detailTable);
            cell.setBorder(Rectangle.NO_BORDER);
            table.addCell(cell);

            // Set our state variable.
            tr.previousColHdrCat = ColHdrCategory.TRANRESULT;
        }
    }

    // Skip an unrecognized element.
    public void testSkipElement(XMLSerialize xml) throws XMLStreamException {
        // Every get loop calls this for unknown children, so the reader moves past the whole
        // unknown element and the loop carries on with the next sibling.
        xml.skipElement();
    }

    // Puts an entire detail section into the transaction table, striping even
    // details, and flushes the table to the document every 20 details.
    public void putDetail(Document document, PdfPTable table)
            throws DocumentException {
        // The section table becomes one borderless cell of tranTable. For example, sections 1 to 4
        // leave 1 and 3 plain and shade 2 and 4.
        PdfPCell bubbleCell = new PdfPCell(table);
        bubbleCell.setBorder(Rectangle.NO_BORDER);
        // Set the color only on all even details.
        if (++detailCount % 2 == 0)
            bubbleCell.setBackgroundColor(LIGHTBLUE);
        // tranTable was created with setComplete(false), so rows accumulate until they are added
        // to the document.
        this.tranTable.addCell(bubbleCell);
        if (detailCount % 20 == 0) {
            // After sections 20, 40, 60 and so on, the rows gathered so far are written out, while
            // the table stays open for the rows that follow. The final add in
            // processTransactionRegister writes the remainder.
            document.add(tranTable);
        }
    }

    //////////////////////////////////////////////////////////////////
    // Process the transactionRegister.
    public void processTransactionRegister() 
        throws DocumentException, XMLStreamException, FileNotFoundException, IOException {
        // The root element name will differ between transaction register and posting journal.

        // Create the document.
        document = new Document(pagesize);
        // Binds the writer to the output stream; nothing reaches the stream before document.open.
        pdfWriter = PdfWriter.getInstance(document, os);
        // Create the headers.
        HeaderFooter hf = new HeaderFooter(this);
        // Set the art box, used for placing the headers and footer.
        pdfWriter.setBoxSize("art", new Rectangle(36, 36, pageWidth - 36, pageHeight - 36));
        // The art box and the page event are registered before open, so the first page's start and
        // end events already reach HeaderFooter and find the box set.
        pdfWriter.setPageEvent(hf);

        // Set the metadata about our document.
        document.addTitle("Transaction Register");
        document.addAuthor("Jane Doe, Example Software");
        // Descriptive metadata is added before open, which is when iText writes the document
        // information.
        document.addSubject("Transaction Register");
        document.addKeywords("Transaction, Register, Batch, Report");
        document.addCreator("TransactionRegister.java, using iText");

        // Open the doc.
        document.open();

        // Create the transaction table that will be continued from page to page (i.e. completed at the end).
        tranTable = new PdfPTable(1);
        // The register is one single-column table. Its header row is a blank, borderless cell that
        // repeats at the top of each page as spacing.
        tranTable.setComplete(false);
        tranTable.setWidthPercentage(100);
        PdfPCell headerCell = new PdfPCell(new Phrase(" "));
        headerCell.setBorder(Rectangle.NO_BORDER);
        tranTable.addCell(headerCell);
        tranTable.setHeaderRows(1);

        // The root element name decides the format. Prologue.put and Batch.put later read it to
        // choose between the posting journal and register layouts.
        xml.getRootElement();
        
        // Remember which format we are reading.
        if (xml.nameEquals("transactionRegister")) {
            this.format = "transactionRegister";
        }
        else if (xml.nameEquals("postingJournal")) {
            // Any other root name stops processing with an XMLStreamException naming the element.
            this.format = "postingJournal";
        }
        else {
            // At the moment we are prepared to deal only with these formats.
            throw new XMLStreamException("Invalid root element name - " + xml.getNameLocalPart());
        }
        
        // The header gets the prologue defaults before any reading, so pages that end before a
        // prologue element is read still have a title and name to show.
        Prologue prologue = new Prologue(this);
        hf.setInstitutionId(prologue.institutionId);
        hf.setInstitutionName(prologue.institutionName);
        hf.setProductionDate(prologue.productionDate);
        hf.setProductionTime(prologue.productionTime);
        hf.setReportTitle(prologue.reportTitle);
        // Children of the root are read in document order. A prologue after some transactions
        // would change only the wording of later steps and the headers of later pages.
        while (xml.nextSubElement()) {
            if (xml.nameEquals("prologue")) {
                // Besides filling the fields, get applies the terminology changes to shared state
                // and settles the report title against the command-line value.
                prologue.get(xml);
                // Set info in the header/footer class for later use.
                hf.setInstitutionId(prologue.institutionId);
                // The header is refreshed with the parsed values, so pages ending from now on use
                // them.
                hf.setInstitutionName(prologue.institutionName);
                hf.setProductionDate(prologue.productionDate);
                hf.setProductionTime(prologue.productionTime);
                hf.setReportTitle(prologue.reportTitle);
            }
            else if (xml.nameEquals("transaction")) {
                // Each transaction is parsed completely, steps included, before the report mode
                // decides whether it is drawn.
                Transaction transaction = new Transaction(this);
                transaction.get(xml);

                // Decide from the report mode whether this transaction goes into the transaction table.
                if (this.reportMode.equals(REPORTMODEALL)) {
                    // All mode draws every transaction, duplicates and unapproved ones included.
                    transaction.put(document, tranTable);
                }
                // Non-duplicates only: approved ones in posting mode, the rest in exception mode.
                else if (transaction.dupSequence.equals("0")) {
                    // Outside All mode, only non-duplicates are considered. Approved ones
                    // (category A) appear in Posting mode, and all other categories in Exception
                    // mode. For example, a declined original prints in Exception mode, while a
                    // duplicate prints in neither mode.
                    if (transaction.category.equals("A")) {
                        // Just Posting.
                        if (this.reportMode.equals(REPORTMODEPOSTING)) {
                            transaction.put(document, tranTable);
                        }
                    }
                    // Exceptions only.
                    else if (this.reportMode.equals(REPORTMODEEXCEPTION)) {
                        // Transactions left out are still fully parsed but never put, so they add
                        // nothing to the category totals.
                        transaction.put(document, tranTable);
                    }
                }
            }
            else {
                // Skip to the end of the unrecognized element. 
                testSkipElement(xml);
            }
        }

        // Insert the completed tranTable in the document.
        tranTable.setComplete(true);
        // Marking the table complete before the last add writes the remaining rows and finishes
        // the table.
        document.add(tranTable);

        // Then a final page with a summary of transactions by category.
        document.newPage();
        // Output the category totals in columns.
        Font font = new Font(HELVB8);
        // The white font is used for the slate header row of the summary.
        font.setColor(Color.WHITE);
        // Eight columns: category, count and the six amounts, in the same order as categoryTotals.
        PdfPTable catStatsTable = new PdfPTable(new float[] { 20 / (float)FIXEDCOLUMNS,
                10 / (float)FIXEDCOLUMNS, 16 / (float)FIXEDCOLUMNS, 16 / (float)FIXEDCOLUMNS, 16 / (float)FIXEDCOLUMNS,
                16 / (float)FIXEDCOLUMNS, 16 / (float)FIXEDCOLUMNS, 12 / (float)FIXEDCOLUMNS
                });
        catStatsTable.setWidthPercentage(100);
        // The header row.
        PdfPCell cell = new PdfPCell(new Phrase(" ", font));
        // A blank banner row spanning all eight columns precedes the slate headings, like the
        // prologue table's first row.
        cell.setColspan(8);
        cell.setBorder(Rectangle.NO_BORDER);
        catStatsTable.addCell(cell);
        // From here the default cell draws the slate heading cells with no border.
        catStatsTable.getDefaultCell().setBackgroundColor(SLATE);
        catStatsTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        catStatsTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
        catStatsTable.addCell(new Phrase("TranCategory", font));
        catStatsTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
        catStatsTable.addCell(new Phrase("Count", font));
        catStatsTable.addCell(new Phrase("TranAmount", font));
        catStatsTable.addCell(new Phrase("Principal", font));
        catStatsTable.addCell(new Phrase("Interest", font));
        catStatsTable.addCell(new Phrase(impoundText, font));
        catStatsTable.addCell(new Phrase("LateFee", font));
        catStatsTable.addCell(new Phrase("OtherChgs", font));
        // Both the banner and the heading row repeat if the summary runs onto another page.
        catStatsTable.setHeaderRows(2);

        // From now on we're just standard font
        font = new Font(HELVN8);
        // The background is cleared so that data rows get only the striping from
        // AlternatingBackground.
        catStatsTable.getDefaultCell().setBackgroundColor(null);

        // Stats for each transaction category.
        for (int tranCategory = 0; tranCategory < 8; tranCategory++) {
            // Only show if we have details.
            if (categoryCounts[tranCategory] > 0) {
                catStatsTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
                // Only categories with at least one counted monetary step get a row, in index
                // order, with Other first.
                catStatsTable.addCell(new Phrase(monCatDescriptions[tranCategory], font));
                catStatsTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
                catStatsTable.addCell(new Phrase(String.valueOf(categoryCounts[tranCategory]), font));
                for (int amt = 0; amt < 6; amt++) {
                    // The Money totals go through toString and then the display formatter, like
                    // the raw amount strings in Monetary.put.
                    catStatsTable.addCell(new Phrase(dataFormat.convertMoneyToDisplay(categoryTotals[tranCategory][amt].toString()), font));
                }
            }
        }
        // The same striping event as the prologue: the first data row stays plain and every second
        // row after it is shaded.
        catStatsTable.setTableEvent(new AlternatingBackground());
        document.add(catStatsTable);
        
        // Stick the prologue on one or more pages at the end.
        document.newPage();
        // The prologue pages come last. Their layout depends on format, and labels use the
        // terminology read from the XML.
        prologue.put(document);

        // Close the document
        document.close();
    }
}
