/*
 * Reads a posting journal XML stream and renders it with iText as a landscape PDF report, then
 * adds totals pages and a closing prologue page. processPostingJournal opens the document and a
 * running one-column table, then reads the prologue and each transaction in document order. It
 * hands transactions whose duplicate sequence is "0" and whose category fits the report mode to
 * Transaction.put, which calls put on each step's content. The posting request, monetary, GL
 * detail and result contents each draw a column header when the detail type changes, add one
 * detail through putDetail, and add to the shared counters and Money totals that putTotals prints.
 * Transaction.put must run before its steps print, because the steps read the transaction's
 * serial, posting date and flags from fields of this outer class.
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
import java.util.HashMap;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

// Batch Posting Journal/Exception report
public class PostingJournal
{
   private final boolean DEBUGMODE = false;

   private final String POSTINGJOURNALNAMESPACE = 
      "http://ns.vendor.example/ns/postingJournal/v1.0";               // xml namespace

   /**
    * Shared base fonts. The detail and header methods wrap them in new Font(...) before calling
    * setColor, so making a header font white never changes these shared instances.
    */
   private final Font COURN8 = FontFactory.getFont( "Courier", 8, 
         com.lowagie.text.Font.NORMAL );
   private final Font COURB8 = FontFactory.getFont( "Courier", 8, 
         com.lowagie.text.Font.BOLD );
   private final Font HELVN8 = FontFactory.getFont( "Helvetica", 8, 
         com.lowagie.text.Font.NORMAL );
   private final Font HELVB8 = FontFactory.getFont( "Helvetica-Bold", 8, 
         com.lowagie.text.Font.BOLD );
   /**
    * Only the page header drawn in HeaderFooter.onEndPage uses this 12-point bold font, for both
    * the title on the left and the production time on the right.
    */
   private final Font HELVB12 = FontFactory.getFont( "Helvetica", 12, 
         com.lowagie.text.Font.BOLD );
   private final Font DINGN8 = FontFactory.getFont( "ZapfDingbats", 8, 
      com.lowagie.text.Font.NORMAL );
      private final Font DINGB8 = FontFactory.getFont( "ZapfDingbats", 8, 
      com.lowagie.text.Font.BOLD );

   private final String ARROW = String.valueOf( ( char )220 );          // char 220 (non-standard)
   /**
    * SLATE fills every column header and totals title row, which is why their fonts are turned
    * white; LIGHTBLUE shades every second detail in putDetail and the alternate body rows that
    * AlternatingBackground paints in the summary tables.
    */
   private final Color SLATE = new Color( 105, 127, 148 );             // dark blue gray
   private final Color LIGHTBLUE = new Color( 218, 235, 239 );         // light blue/cyan

   // monetary category codes; a code's index + 1 selects its description
   private final String monCatCodes = "DWPARNC";
   /**
    * Worked example: code "P" sits at index 2 of monCatCodes, so it selects entry 3, "Payment"; a
    * code not in the string gives indexOf -1 and so entry 0, "Other". The eight entries match the
    * category dimension of monCategoryTotals and monCategoryCounts.
    */
   private final String[] monCatDescriptions = { "Other", "Deposit", "Withdrawal",
                                                 "Payment", "Advance", "Refinance",
                                                 "New Loan", "Comment" };

   // posting item category codes; a code's index + 1 selects its description
   private final String piCatCodes = "-DWRNFHhCGK";
   /**
    * Worked example: "h" sits at index 7 of piCatCodes and selects entry 8, "Hold Release", while
    * "H" at index 6 selects "Hold", so the lookup is case-sensitive. "-" selects "None" and an
    * unknown code "Other"; the twelve entries match piCategoryTotals and piCategoryCounts.
    */
   private final String[] piCatDescriptions = { "Other", "None", "Deposit", 
                                                "Withdrawal", "Refinance", "New Loan", 
                                                "Fee", "Hold", "Hold Release", 
                                                "Comment", "GL", "Check Recon" };

   /**
    * The detail and header tables give their column widths as n/132 fractions of this, and within
    * each of those tables the numerators add up to 132, so the widths sum to one full row; the
    * serial column is 20/132 in the request, monetary, GL and result rows, which keeps them
    * aligned.
    */
   private final int FIXEDCOLUMNS = 132;      // number of columns making up a full report line

   /**
    * processPostingJournal compares the caller's mode to these strings with String.equals, so it
    * must match exactly, including case. A mode matching none of them prints no transaction, and
    * since counting happens while details print, no totals table follows either.
    */
   private final String REPORTMODEALL = "All";                                                // print everything
   private final String REPORTMODEPOSTING = "Posting";                                        // report on posted only
   private final String REPORTMODEEXCEPTION = "Exception";                                    // report on errors only
   private final String REPORTMODEEXCEPTIONWITHMONETARY = "ExceptionWithMonetary";            // report on errors with monetary
   /**
    * Consulted only in ExceptionWithMonetary mode: a declined transaction prints there only when
    * this is true and the transaction has at least one monetary step.
    */
   private final boolean COMBINEEXCEPTIONS = true;                                            // combine error tran detail into single pg per tran if needed

   /**
    * Drives both the row shading in putDetail, where even counts are shaded, and the hand-off of
    * tranTable to the document at every twentieth detail.
    */
   private int detailCount = 0;                                        // detail items have been printed
   /**
    * Raised by HeaderFooter.onStartPage and read by onEndPage for the footer, so the footer shows
    * the number of the page being finished; getPageCount reports one less than this counter.
    */
   private int pageNumber = 0;                                         // output pages have been created

   /**
    * Sign index 1 is the starred row in the totals table: it holds positive withdrawals and
    * payments, and negative amounts of every other category; all else goes to index 0.
    */
   private Money[][][] monCategoryTotals;                              // totals by sign [2], by category [8], by total [Tran, Prin, Int, Imp, Lat, Oth]
   private int[][] monCategoryCounts;                                  // counts by sign [2], by category [8]
   private int monTotCount = 0;                                        // total count of monetary details

   /**
    * Sign index 1 holds posting items with negative amounts; zero and positive amounts go to index
    * 0.
    */
   private Money[][] piCategoryTotals;                                 // posting item totals by sign [2], by category [12]
   private int[][] piCategoryCounts;                                   // posting item counts by sign [2], category [12]
   private int piTotCount = 0;

   /**
    * Only entries of type D and C reach these debit and credit counts and totals, while
    * glDetTotCount counts every printed GL detail, so with other entry types it can exceed the sum
    * of the two counts.
    */
   private int glDetDebitCount = 0;                                    // GL debits posted
   private Money glDetDebitTotal = null;                               // GL debit total amount
   /**
    * Credits are negated when read, so a credit of 40.00 adds -40.00 here and the net in putTotals
    * is simply this total plus the debit total.
    */
   private int glDetCreditCount = 0;                                   // GL credits posted
   private Money glDetCreditTotal = null;                              // GL detail credit total amount
   private int glDetTotCount = 0;                                      // total gl detail entries

   private DataFormat dataFormat = new DataFormat();                   // utility to get a date, timestamp or money
   /**
    * The current-transaction fields are set by Transaction.put before its steps print, and the
    * step put methods read them to fill the serial, posting date and void/decline cells.
    */
   private String currentTranSerial = "";                              // currentTranSerial
   private String currentTranDupSequence = "0";                        // currentTranDupSequence
   private String currentTranPostingDate = "";                         // currentTranPostingDate
   private String currentTranVoidDeclineIndicators = "";               // currentTranVoidDeclineIndicators  (e.g. "Void","Decl","Void/Decl")
   /**
    * putDetail copies currentTranSerial here after every detail; a step whose transaction serial
    * equals it leaves the serial and posting date blank, so only the first printed row of a
    * transaction shows them.
    */
   private String lastTranSerialPrinted = "";                          // lastTranSerialPrinted
   private Option currentRecordOperation = new Option();               // operation for this tran if a record
   private String currentGLSerial = "";                                // currentGlSerial
   private String lastGLSerialPrinted = "";                            // lastGLSerialPrinted
   private String currentGLEffDate = "";                               // currentGLEffDate
   private Option currentGLStatus = new Option();                      // currentGLStatus
   private String currCurrTranSerial = "";                             // currCurrTransSerial
   private String lastCurrTranSerialPrinted = "";                      // lastCurrTranSerialPrinted
   private Option currCurrTranCategory = new Option();                 // currCurrTranCategory
   private Option currCurrCTR = new Option();                          // currCurrCTR
   private String currCurrAmount = "";                                 // currCurrAmount
   /**
    * Copied from Transaction.monetaryCount, which counts only monetary steps read while the
    * duplicate sequence was "0"; PostingRequest.put compares it with zero in Posting mode.
    */
   private int currentTranMonetaryCount = 0;                           // currentTranMonetaryCount (for print suppression under certain conditions)

   /**
    * Created in the constructor on the input stream; every get method pulls elements from this one
    * reader, so objects are filled strictly in document order.
    */
   private XMLSerialize xml = null;                                    // xml utility
   private Document document = null;                                   // pdf output document
   private PdfWriter pdfWriter = null;                                 // pdf writer for output doc
   /**
    * Set right after document.open in processPostingJournal; putTotals and Prologue.put hang their
    * bookmarks under it, so it must exist before either runs.
    */
   public PdfOutline outlineRoot = null;                               // outline root for output doc

   private InputStream is = null;                                      // input stream passed in to main program
   private OutputStream os = null;                                     // output stream passed in to main program

   /**
    * 792 by 612 points is letter size on its side; processPostingJournal sets the art box 36
    * points inside each edge, and the page header and footer are placed against that box.
    */
   private int pageWidth = 792;                                        // landscape, letter size
   private int pageHeight = 612;

   private Rectangle pagesize = new Rectangle( pageWidth, pageHeight );// output document parameters
   /**
    * The running one-column table that every detail goes into. openTable creates it incomplete so
    * parts can be written early, and closeTableAndReopen replaces it whenever a new column header
    * is needed.
    */
   private PdfPTable tranTable = null;                                 // transaction table

   private String reportMode = REPORTMODEPOSTING;                      // optional parm passed in by caller (constructor defaults it to full report)
   /**
    * Prologue.get replaces this placeholder, or null, with the prologue's reportTitle element, but
    * keeps any other title the caller passed in.
    */
   private String reportTitle = "(No Report Title Specified)";          // defaulted here, specified in xml body
   /**
    * Holds the name of the detail type whose column header was drawn last. Because it starts
    * empty, the first printed step of any type draws its header, and every later change of type
    * draws a new one.
    */
   private String lastHeaderType = "";                                 // used in tran detail pager
   /**
    * Prologue.get changes these words when terminology or impoundTerminology is read; constructors
    * and headers that run after that see the new words, while objects built earlier keep the old
    * ones.
    */
   private String shareSavingsText = "Share";                          // terminology switches
   private String impoundText = "Escrow";
   
   // codes from institution file have to match for now, maybe get formal codes later 
   private HashMap<String,String> sourceDescMap = null;
   /**
    * These maps supply the short words that PostingRequest.get and Monetary.get join into
    * tranCodeGroup; the constructor fills them, and Prologue.get can change entries of
    * sourceDescMap for the terminology.
    */
   private HashMap<String,String> piCategoryDescMap = null;
   private HashMap<String,String> monCategoryDescMap = null;
   private HashMap<String,String> subCategoryDescMap = null;
   
   /**
    * Command-line entry. The arguments are input XML path and output PDF path, plus mode and title
    * only when exactly four are given; with three, the third is ignored. After the report is
    * written it prints the page count to standard output as an XML fragment.
    */
   public static void main( String[] args ) throws DocumentException, IOException, FileNotFoundException,
      XMLStreamException
   {
      String inputFileName = null;
      String outputFileName = null;
      String reportMode = null;
      String reportTitle = null;
      
      // input args - 2 minimum (xml file, pdf file)
      // second 2 are optional - report mode ("All", "Posting", "Exception" default is "All")
      // and report title
      if( args.length >= 2 )
      {
         inputFileName = args[0];
         outputFileName = args[1];
      }
      if( args.length == 4 )
      {
         reportMode = args[2];
         reportTitle = args[3];
      }

      // Both files are opened before the report object exists, so a missing input file throws
      // FileNotFoundException out of main before any PDF is started.
      BufferedInputStream is = new BufferedInputStream( new FileInputStream ( inputFileName ) );
      BufferedOutputStream os = new BufferedOutputStream( new FileOutputStream ( outputFileName ) );

      // A null mode becomes "All" and a null title keeps the placeholder, as the constructor
      // decides.
      PostingJournal j = new PostingJournal( is, os, reportMode, reportTitle );
      j.processPostingJournal();
      
      // report the page count on standard output
      XMLStreamWriter xmlWriter = XMLOutputFactory.newInstance().createXMLStreamWriter(
         new BufferedOutputStream( System.out ) );
      // The count is written inside pageCount inside root, e.g. a count of 7 gives the text 7
      // there; writeStartDocument is never called, so no XML declaration precedes it.
      xmlWriter.writeStartElement( "root" );
      xmlWriter.writeStartElement( "pageCount" );
      xmlWriter.writeCharacters( new Integer( j.getPageCount() ).toString() );
      xmlWriter.writeEndElement();
      xmlWriter.writeEndElement();
      xmlWriter.flush();
      xmlWriter.close();
   }

   /**
    * Stores the streams, settles mode and title, and attaches the XML reader to the input stream
    * without reading anything yet. It then puts a fresh Money object in every slot of the total
    * arrays, so the put methods can add to any sign and category slot without a null check, and
    * builds the code-to-word maps.
    */
   PostingJournal( InputStream is, OutputStream os, String reportMode, String reportTitle )
      throws XMLStreamException
   {
      this.is = is;
      this.os = os;

      if( reportMode != null )
      {
         this.reportMode = reportMode;
      }
      else
      {
         this.reportMode = REPORTMODEALL;
      }

      if( reportTitle != null )
      {
         this.reportTitle = reportTitle;
      }

      xml = new XMLSerialize();
      xml.setXMLReader( this.is );

      // Dimensions match the lookup tables: 2 signs, 8 monetary categories and 6 amount columns,
      // with 12 posting item categories further down.
      monCategoryTotals = new Money[2][8][6];
      monCategoryCounts = new int[2][8];
      for( int sign = 0; sign < 2; sign++ )
      {
         for( int category = 0; category < 8; category++ )
         {
            monCategoryCounts[sign][category] = 0;
            for( int total = 0; total < 6; total++ )
            {
               monCategoryTotals[sign][category][total] = new Money();
            }
         }
      }
      monTotCount = 0;

      piCategoryTotals = new Money[2][12];
      piCategoryCounts = new int[2][12];
      for( int sign = 0; sign < 2; sign++ )
      {
         for( int category = 0; category < 12; category++ )
         {
            piCategoryCounts[sign][category] = 0;
            piCategoryTotals[sign][category] = new Money();
         }
      }
      piTotCount = 0;

      glDetDebitCount = 0;
      glDetDebitTotal = new Money();
      glDetCreditCount = 0;
      glDetCreditTotal = new Money();
      glDetTotCount = 0;
      
      // build these lookups from institution file fields at some point
      sourceDescMap = new HashMap<String,String>();
      // Keys are single-character source codes and case matters, so "K" and "k" or "A" and "a"
      // give different words; a code missing here makes tranCodeGroup start with "Unknown".
      sourceDescMap.put( "J", "Journal" );
      sourceDescMap.put( "S", "Cash" );
      sourceDescMap.put( "K", "Check" );
      sourceDescMap.put( "k", "Cash/Ck" );
      sourceDescMap.put( "D", "Draft" );
      sourceDescMap.put( "C", "Card" );
      sourceDescMap.put( "P", "Payroll" );
      sourceDescMap.put( "B", "BillPmt" );
      sourceDescMap.put( "T", "Audio" );
      sourceDescMap.put( "H", "IntBnk" );
      sourceDescMap.put( "M", "Mobile" );
      sourceDescMap.put( "s", "ShBr" );
      sourceDescMap.put( "A", "ATM" );
      // Source "a" is also the code PostingRequest.put tests before adding its two ACH rows.
      sourceDescMap.put( "a", "ACH" );
      sourceDescMap.put( "o", "ACHOrig" );
      sourceDescMap.put( "O", "POS" );
      sourceDescMap.put( "I", "Ins" );
      sourceDescMap.put( "F", "Fee" );
      sourceDescMap.put( "R", "IntRefnd" );
      sourceDescMap.put( "V", "Div" );
      sourceDescMap.put( "W", "FedBckWH" );
      
      piCategoryDescMap = new HashMap<String,String>();
      // "-" maps to an empty word; joined with the source word and trimmed, it leaves only the
      // source word, e.g. "Check".
      piCategoryDescMap.put( "-", "" );
      piCategoryDescMap.put( "D", "Dep" );
      piCategoryDescMap.put( "W", "W/D" );
      piCategoryDescMap.put( "R", "Refi" );
      piCategoryDescMap.put( "N", "NewLn" );
      piCategoryDescMap.put( "F", "Fee" );
      piCategoryDescMap.put( "H", "Hold" );
      piCategoryDescMap.put( "h", "HoldRel" );
      piCategoryDescMap.put( "C", "Comment" );
      piCategoryDescMap.put( "G", "GL" );
      piCategoryDescMap.put( "K", "ChkRec" );

      // This map has no "-" entry, so a monetary category outside these seven codes shows as
      // "Unknown" in tranCodeGroup.
      monCategoryDescMap = new HashMap<String,String>();
      monCategoryDescMap.put( "D", "Dep" );
      monCategoryDescMap.put( "W", "W/D" );
      monCategoryDescMap.put( "C", "Comment" );
      monCategoryDescMap.put( "N", "NewLn" );
      monCategoryDescMap.put( "A", "Advance" );
      monCategoryDescMap.put( "P", "Pmt" );
      monCategoryDescMap.put( "R", "Refi" );

      subCategoryDescMap = new HashMap<String,String>();
      // An empty word for "-" lets the category word stand; any other known subcategory word
      // replaces the category word, and an unknown code replaces it with "Unknown".
      subCategoryDescMap.put( "-", "" );
      subCategoryDescMap.put( "P", "Purchase" );
      subCategoryDescMap.put( "R", "PurRtn" );
      subCategoryDescMap.put( "A", "AddlPmt" );
      subCategoryDescMap.put( "O", "PrincPmt" );
      subCategoryDescMap.put( "W", "WaiveFee" );
      subCategoryDescMap.put( "I", "IntPrepay" );

   }

   // returns total pages generated
   public int getPageCount()
   {
      // Returns the onStartPage counter less one; after five onStartPage events it returns 4.
      return this.pageNumber - 1;
   }
   
   // provides header/footer info at page level
   // called by itext for onstartpage/onendpage events
   class HeaderFooter extends PdfPageEventHelper
   {
      /**
       * Holds the outer report so the page events can update its pageNumber and use its fonts; the
       * left and right header phrases are rebuilt at every page end.
       */
      PostingJournal pj;
      Phrase pageHeaderLeft = null;
      Phrase pageHeaderRight = null;
      Phrase pageHeaderSubtitle = null;
      
      // prologue values get set from prologue element of input xml
      String institutionId;
      /**
       * These start null; processPostingJournal sets them from the prologue's defaults before
       * reading and again after the prologue element is read.
       */
      String reportTitle;
      String institutionName;
      String productionDate;
      String productionTime;
      
      public HeaderFooter( PostingJournal pj )
      {
         this.pj = pj;
      }
      
      public void setInstitutionId( String institutionId )
      {
         this.institutionId = institutionId;
      }
      
      public void setReportTitle( String reportTitle )
      {
         this.reportTitle = reportTitle;
      }

      public void setInstitutionName( String institutionName )
      {
         this.institutionName = institutionName;
      }

      public void setProductionDate( String productionDate )
      {
         this.productionDate = productionDate;
      }

      public void setProductionTime( String productionTime )
      {
         this.productionTime = productionTime;
      }
      
      public void onOpenDocument( PdfWriter writer, Document document )
      {
      }
      
      // onstartpage increments the page number
      public void onStartPage( PdfWriter writer, Document document )
      {
         // Runs as each page begins, so while a page is being filled pageNumber equals that page's
         // number, counting from 1.
         pj.pageNumber++;
      }
      
      // onendpage propagates the page header and trailer lines
      public void onEndPage( PdfWriter writer, Document document )
      {

         // The header is built when each page ends, so prologue values set at any time before a
         // page ends appear on it. Before the prologue is read, these fields hold its defaults.
         pageHeaderLeft = new Phrase( reportTitle + " - " +
            institutionName, pj.HELVB12 );
         // The right-hand header shows the production time string exactly as read from the
         // prologue, without display formatting.
         pageHeaderRight = new Phrase( productionTime, pj.HELVB12 );

         // processPostingJournal set the "art" box to 36..756 by 36..576; the header baselines sit
         // on its top edge.
         Rectangle page = writer.getBoxSize( "art" );

         ColumnText.showTextAligned( writer.getDirectContent(), Element.ALIGN_LEFT,
            pageHeaderLeft, page.getLeft(), page.getTop(), 0 );

         ColumnText.showTextAligned( writer.getDirectContent(), Element.ALIGN_RIGHT,
            pageHeaderRight, page.getRight(), page.getTop(), 0 );

         // The page number sits 18 points below the art box bottom, right-aligned to its right
         // edge, in the phrase's default font because none is given.
         ColumnText.showTextAligned( writer.getDirectContent(), Element.ALIGN_RIGHT,
            new Phrase( String.format( "page %d", pj.pageNumber ) ), page.getRight(),
            page.getBottom()-18, 0 );
      }
   }

   // paints background for the transaction table detail
   public class AlternatingBackground implements PdfPTableEvent
   {
      /**
       * iText calls this after laying out a table; it fills every second body row with LIGHTBLUE
       * on canvas[0], the bottom layer, so the text stays readable on top. width has one entry per
       * drawn row listing its column edges, and height has one more entry than rows, so
       * height[row] and height[row+1] bound a row.
       */
      public void tableLayout( PdfPTable table, float[][] width, float[] height,
         int headerRows, int rowStart, PdfContentByte[] canvas )
      {
         int columnCount = 0;
         int columnDelta = 0;
         Rectangle rect = null;
         int totalRows = width.length;
         int lastBodyRow = totalRows - table.getFooterRows();
         // Worked example: with two header rows and no footer rows the first shaded row is 3, so
         // rows 3, 5, 7 are filled while the header rows and row 2 stay plain.
         int firstBodyRow = table.getHeaderRows() - table.getFooterRows() + 1;

         for( int row = firstBodyRow; row < lastBodyRow; row += 2 )
         {
            columnCount = width[row].length;
            columnDelta = columnCount - 1;

            // The rectangle runs from the first stored edge to the last,
            // width[row][columnCount-1], so one fill covers the whole row whatever the number of
            // columns.
            rect = new Rectangle( width[row][0], height[row], width[row][columnDelta],
               height[row+1] );
            rect.setBackgroundColor( LIGHTBLUE );
            rect.setBorder( 0 );
            canvas[0].rectangle( rect );
         }
      }
   }

   /**
    * Reads the prologue element's fields, applies terminology to the outer report as it goes, and
    * later draws the values as the report's closing "Batch Answers" page.
    */
   public class Prologue
   {
      PostingJournal pj;
      
      String institutionId = "";
      String institutionName = "(No CU Name Specified)";
      String databaseName = "";
      String terminology = "";                     // e.g. "S" or "B" = uses Savings instead of Share
      String impoundTerminology = "";              // e.g. "I" = uses impound instead of escrow 
      String productionDate = "";
      String productionTime = "";
      String reportTitle = "(No Report Title Specified)";
      
      Batch batch = null;                          // batch container 
      String batchProgram = "";                    // program file name

      public Prologue( PostingJournal pj )
      {
         this.pj = pj;
      }
      
      /**
       * Reads each child of the prologue until its end, keeping the last value of any repeated
       * child. Terminology codes change the outer report's shared words and source map at once, so
       * only steps read after the prologue see them. After the loop the title is settled in one
       * direction, between the caller's and the prologue's.
       */
      public void get( XMLSerialize xml ) throws XMLStreamException
      {

         while( xml.nextSubElement() )
         {
            if( xml.nameEquals( "institutionId" ) )
            {
               institutionId = xml.getString();
            }
            else if( xml.nameEquals( "institutionName" ) )
            {
               institutionName = xml.getString();
            }
            else if( xml.nameEquals( "databaseName" ) )
            {
               databaseName = xml.getString();
            }
            else if( xml.nameEquals( "terminology" ) )
            {
               terminology = xml.getOptionAsString();
               // Codes "B" and "S" both switch the account word to "Savings" and set source "D" to
               // "Draft"; only "B" also renames source "V" from "Div" to "Int". Any other code
               // leaves the defaults.
               if( terminology.equals( "B" ) )
               {
                  pj.shareSavingsText = "Savings";
                  pj.sourceDescMap.put( "D", "Draft" );
                  pj.sourceDescMap.put( "V", "Int" );
               }
               else if( terminology.equals( "S" ) )
               {
                  pj.shareSavingsText = "Savings";
                  pj.sourceDescMap.put( "D", "Draft" );
               }
            }
            else if( xml.nameEquals( "impoundTerminology" ) )
            {
               impoundTerminology = xml.getOptionAsString();
               // Only "I" switches the word; the monetary column header and the monetary totals
               // header print it as the heading of the impound amount.
               if( impoundTerminology.equals( "I" ) )
               {
                  pj.impoundText = "Impound";
               }
            }
            else if( xml.nameEquals( "productionDate" ) )
            {
               productionDate = xml.getString();
            }
            else if( xml.nameEquals( "productionTime" ) )
            {
               productionTime = xml.getString();
            }
            else if( xml.nameEquals( "reportTitle" ) )
            {
               reportTitle = xml.getString();
            }
            else if( xml.nameEquals( "batch" ) )
            {
               // A nested batch element is read in full here, consuming its children from the same
               // reader before the prologue loop continues.
               batch = new Batch( pj );
               batch.get( xml );
            }
            else if( xml.nameEquals( "batchProgram" ) )
            {
               batchProgram = xml.getString();
            }
            else
            {
               // Every get loop hands a child name it does not handle to testSkipElement, so
               // unknown elements do not stop the reading.
               pj.testSkipElement( xml );
            }
         }
         // Example: run with title "Nightly" and a prologue title "Posting": report and prologue
         // both use "Nightly". With no caller title the prologue's "Posting" becomes the report
         // title, and processPostingJournal then passes it to the page event for later page
         // headers.
         if( pj.reportTitle == null || pj.reportTitle.equals( "(No Report Title Specified)" ) )
         {
            pj.reportTitle = reportTitle;
         }
         else
         {
            reportTitle = pj.reportTitle;
         }
      }

      /**
       * Draws the prologue values as a two-column label and value table with a bookmark;
       * processPostingJournal calls this last, after the totals, so this page ends the report.
       */
      public void put( Document document ) throws DocumentException
      {
         Font helvb8WH = null;
         Font courn8 = null;
         Phrase phrase = null;

         // put a link from the index page to this page
         new PdfOutline( pj.outlineRoot, new PdfDestination( PdfDestination.FITH, 
            pj.pdfWriter.getVerticalPosition( true ) ), "Batch Answers", true ); 

         // helvb8WH is a white copy of HELVB8 for the title row that sits on SLATE.
         helvb8WH= new Font( pj.HELVB8 );
         helvb8WH.setColor( java.awt.Color.WHITE );

         // two column table: label, value
         final int TABLECOLUMNS = 132;
         final int COLUMNS = 2;
         // Widths 30 and 102 out of 132 give the label about 23 percent of the row and the value
         // the rest.
         PdfPTable t = new PdfPTable( new float[] { (float)(30.0/TABLECOLUMNS),
            (float)(102.0/TABLECOLUMNS) } );
         t.setWidthPercentage( 100 );

         t.getDefaultCell().setBorder( 0 );
         // Colspan 2 on the default cell makes each of the next two cells fill a whole row by
         // itself.
         t.getDefaultCell().setColspan( COLUMNS );
         t.getDefaultCell().setRowspan( 1 );
         t.getDefaultCell().setHorizontalAlignment( Element.ALIGN_LEFT );

         // The first row is a blank spacer; SLATE is set only after it, so the spacer has no fill.
         phrase = new Phrase( " ", helvb8WH );
         t.addCell( phrase );

         t.getDefaultCell().setBackgroundColor( pj.SLATE );
         phrase = new Phrase( "Batch Answers", helvb8WH );
         t.addCell( phrase );

         // the blank line and the title repeat as header rows
         t.setHeaderRows( 2 );

         // The rows below use a copy of HELVN8 under the name courn8, with no fill and colspan
         // back to 1, so each label and value share a row.
         courn8 = new Font( pj.HELVN8 );
         t.getDefaultCell().setBackgroundColor( null );
         t.getDefaultCell().setColspan( 1 );

         phrase = new Phrase( "Institution ID", courn8 );
         t.addCell( phrase );
         phrase = new Phrase( institutionId, courn8 );
         t.addCell( phrase );

         phrase = new Phrase( "Institution Name", courn8 );
         t.addCell( phrase );
         phrase = new Phrase( institutionName, courn8 );
         t.addCell( phrase );

         phrase = new Phrase( "Database Name", courn8 );
         t.addCell( phrase );
         phrase = new Phrase( databaseName, courn8 );
         t.addCell( phrase );

         phrase = new Phrase( "Production Date", courn8 );
         t.addCell( phrase );
         // The production date goes through convertDateToDisplay, while the production time
         // beneath it is printed as read.
         phrase = new Phrase( pj.dataFormat.convertDateToDisplay( productionDate ), courn8 );
         t.addCell( phrase );

         phrase = new Phrase( "Production Time", courn8 );
         t.addCell( phrase );
         phrase = new Phrase( productionTime, courn8 );
         t.addCell( phrase );

         phrase = new Phrase( "Report Title", courn8 );
         t.addCell( phrase );
         phrase = new Phrase( reportTitle, courn8 );
         t.addCell( phrase );

         phrase = new Phrase( "Batch", courn8 );
         t.addCell( phrase );
         // Without a batch element an empty cell still follows the label, so every later label
         // stays in the left column.
         if( batch != null )
         {
            phrase = new Phrase( batch.description, courn8 );
            t.addCell( phrase );
         }
         else
         {
            t.addCell( new Phrase( "", courn8 ) );
         }

         phrase = new Phrase( "Batch Program", courn8 );
         t.addCell( phrase );
         phrase = new Phrase( batchProgram, courn8 );
         t.addCell( phrase );

         // With two header rows the shading starts at row 3, the Institution Name row, and then
         // every second value row.
         t.setTableEvent( new AlternatingBackground() );

         document.add( t );

      }
   }

   /**
    * Reads a batch element's serial and description; the description is what the prologue page
    * prints in its Batch row.
    */
   public class Batch
   {
      PostingJournal pj;

      String serial = "";
      String description = "";

      public Batch( PostingJournal pj )
      {
         this.pj = pj;
      }

      public void get( XMLSerialize xml ) throws XMLStreamException
      {
         while( xml.nextSubElement() )
         {
            if( xml.nameEquals( "serial" ) )
            {
               serial = xml.getString();
            }
            else if( xml.nameEquals( "description" ) )
            {
               description = xml.getString();
            }
            else
            {
               pj.testSkipElement( xml );
            }
         }
      }
   }
   
   /**
    * Holds one transaction element read in full, its steps kept in input order.
    * processPostingJournal calls get, decides from dupSequence, category and monetaryCount whether
    * to print it, and then calls put.
    */
   public class Transaction
   {
      PostingJournal pj;

      String serial = "";                    // transaction serial

      /**
       * Defaults when the elements are absent: status "P" and category "A", so a transaction
       * without a category passes the Posting mode filter as approved.
       */
      Option status = new Option( "P", "Posted" );
      Option category = new Option( "A", "Approved" );
      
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
      String dupSequence = "0";
      String dupCount = "0";
      /**
       * Built by get from status and category as "Void", "Decl" or "Void/Decl"; the monetary step
       * prints it in bold on its second row.
       */
      String voidDeclineIndicators = "";

      // steps of this transaction in input order; only steps of the
      // "duplicate sequence 0" tran are counted
      ArrayList<Step> stepArrayList = new ArrayList<Step>();
      
      PostingRequest postingRequest = null;  // posting request of this transaction, if any

      /**
       * Step counts by type, taken only while the duplicate sequence read so far is "0";
       * monetaryCount decides Posting-mode printing of posting requests and ExceptionWithMonetary
       * printing of the whole transaction.
       */
      int postingRequestCount = 0;
      int monetaryCount = 0;
      int recordCount = 0;
      int glCount = 0;
      int currencyTransactionCount = 0;
      int tranResultCount = 0;
      
      /**
       * Resets the outer report's current-transaction fields to this object's defaults, so nothing
       * from the previous transaction stays there while this one is read; put sets the real values
       * later.
       */
      public Transaction( PostingJournal pj )
      {
         this.pj = pj;
         this.pj.currentTranSerial = serial;
         this.pj.currentTranDupSequence = dupSequence;
         this.pj.currentTranPostingDate = postingDate;
         this.pj.currentTranVoidDeclineIndicators = voidDeclineIndicators;
      }

      /**
       * Reads the transaction's children in order. A duplicate element supplies sequence and
       * count, and a step element is built, read and kept only if it held a recognized content.
       */
      public void get( XMLSerialize xml ) throws XMLStreamException
      {
         while( xml.nextSubElement() )
         {
            if( xml.nameEquals( "serial" ) )
            {
               serial = xml.getString();
            }
            else if( xml.nameEquals( "duplicate" ) )
            {
               // Nested loop over the duplicate element's own children; it ends at that element's
               // end, and the outer loop then resumes with the next transaction child.
               while( xml.nextSubElement() )
               {
                  if( xml.nameEquals( "sequence" ) )
                  {
                     dupSequence = xml.getString();
                  }
                  else if( xml.nameEquals( "count" ) )
                  {
                     dupCount = xml.getString();
                  }
                  else
                  {
                     pj.testSkipElement( xml );
                  }
               }
            }
            else if( xml.nameEquals( "status" ) )
            {
               status = xml.getOption();
               // A status of "V" sets the indicator to "Void", or to "Void/Decl" when category
               // "D" was read first.
               if( status.equals( "V" ) )
               {
                  voidDeclineIndicators = voidDeclineIndicators.equals( "Decl" ) ? "Void/Decl" : "Void";
               }
            }
            else if( xml.nameEquals( "category" ) )
            {
               category = xml.getOption();
               // Category "D" after status "V" appends to give "Void/Decl"; otherwise the
               // indicator becomes "Decl", replacing any earlier value.
               if( category.equals( "D" ) )
               {
                  if( voidDeclineIndicators.equals( "Void" ) )
                  {
                     voidDeclineIndicators += "/" + "Decl";
                  }
                  else
                  {
                     voidDeclineIndicators = "Decl";
                  }
               }
            }
            else if( xml.nameEquals( "personSerial" ) )
            {
               personSerial = xml.getString();
            }
            else if( xml.nameEquals( "personRowDescription" ) )
            {
               personRowDescription = xml.getString();
            }
            else if( xml.nameEquals( "userSerial" ) )
            {
               userSerial = xml.getString();
            }
            else if( xml.nameEquals( "userName" ) )
            {
               userName = xml.getString();
            }
            else if( xml.nameEquals( "overrideUserSerial" ) )
            {
               overrideUserSerial = xml.getString();
            }
            else if( xml.nameEquals( "overrideUserName" ) )
            {
               overrideUserName = xml.getString();
            }
            else if( xml.nameEquals( "deviceSerial" ) )
            {
               deviceSerial = xml.getString();
            }
            else if( xml.nameEquals( "deviceName" ) )
            {
               deviceName = xml.getString();
            }
            else if( xml.nameEquals( "branchSerial" ) )
            {
               branchSerial = xml.getString();
            }
            else if( xml.nameEquals( "branchDescription" ) )
            {
               branchDescription = xml.getString();
            }
            else if( xml.nameEquals( "batchSerial" ) )
            {
               batchSerial = xml.getString();
            }
            else if( xml.nameEquals( "batchJobDescription" ) )
            {
               batchJobDescription = xml.getString();
            }
            else if( xml.nameEquals( "postingDate" ) )
            {
               postingDate = xml.getString();
            }
            else if( xml.nameEquals( "postingTime" ) )
            {
               postingTime = xml.getString();
            }
            else if( xml.nameEquals( "securitySeverity" ) )
            {
               securitySeverity = xml.getString();
            }
            else if( xml.nameEquals( "step" ) )
            {
               Step s = new Step( pj, this );
               s.get( xml );
               // A step whose children matched no known content keeps an empty type and is
               // dropped, so Step.put never meets a null content.
               if( !s.type.isEmpty() )
               {
                  stepArrayList.add( s );
                  // The sequence is tested as each step is read, so the counts depend on the
                  // duplicate element coming before the steps; a nonzero sequence read first
                  // leaves every count at zero.
                  if( dupSequence.equals( "0" ) )
                  {
                     if( s.type.equals( "postingRequest" ) )
                     {
                        postingRequestCount++;
                     }
                     else if( s.type.equals( "monetary" ) )
                     {
                        monetaryCount++;
                     }
                     else if( s.type.equals( "record" ) )
                     {
                        recordCount++;
                     }
                     else if( s.type.equals( "gl" ) )
                     {
                        glCount++;
                     }
                     else if( s.type.equals( "currencyTransaction" ) )
                     {
                        currencyTransactionCount++;
                     }
                     else if( s.type.equals( "tranResult" ) )
                     {
                        tranResultCount++;
                     }
                  }
               }
            }
            else
            {
               pj.testSkipElement( xml );
            }
         }
      }
      
      /**
       * Publishes this transaction's serial, sequence, indicators, posting date and monetary count
       * to the outer report, then prints every kept step in input order. Details go through
       * putDetail into the outer report's current tranTable, which a header change can replace
       * during this loop, not into the tranTable argument, which is only passed along.
       */
      public void put( Document document, PdfPTable tranTable ) throws DocumentException
      {
         // make this transaction the current one for the step output
         pj.currentTranSerial = serial;
         pj.currentTranDupSequence = dupSequence;
         pj.currentTranVoidDeclineIndicators = voidDeclineIndicators;
         pj.currentTranPostingDate = postingDate;
         pj.currentTranMonetaryCount = monetaryCount;

         // for each transaction, go through each step calling "put" method
         for( Step step : stepArrayList )
         {
            // Every step receives the transaction's posting request, or null, so a monetary step
            // can show the request's processor date, draft number, tracer and ACH company.
            step.put( document, tranTable, postingRequest );
         }
      }
      
   }
   
   // container for a discrete step within a Transaction
   public class Step
   {
      PostingJournal pj;
      Transaction tr;
      
      String type = "";
      StepContent content = null;
      
      public Step( PostingJournal pj, Transaction tr )
      {
         this.pj = pj;
         this.tr = tr;
      }
      
      public void get( XMLSerialize xml ) throws XMLStreamException
      {
         while( xml.nextSubElement() )
         {
            // When a step holds a posting request it is also stored on the transaction. Since put
            // runs only after the whole transaction is read, every step, even one read before it,
            // receives the last posting request read.
            if( xml.nameEquals( "postingRequest" ) )
            {
               PostingRequest pr = new PostingRequest( pj );
               pr.get( xml );
               type = "postingRequest";
               content = pr;
               tr.postingRequest = pr;
            }
            else if( xml.nameEquals( "monetary" ) )
            {
               Monetary m = new Monetary( pj );
               m.get( xml );
               type = "monetary";
               content = m;
            }
            else if( xml.nameEquals( "record" ) )
            {
               Record r = new Record( pj );
               r.get( xml );
               type = "record";
               content = r;
            }
            else if( xml.nameEquals( "gl" ) )
            {
               GL gl = new GL( pj );
               gl.get( xml );
               type = "gl";
               content = gl;
            }
            else if( xml.nameEquals( "currencyTransaction" ) )
            {
               CurrTran cc = new CurrTran( pj );
               cc.get( xml );
               type = "currencyTransaction";
               content = cc;
            }
            else if( xml.nameEquals( "tranResult" ) )
            {
               TranResult result = new TranResult( pj );
               result.get( xml );
               type = "tranResult";
               content = result;
            }
            else
            {
               pj.testSkipElement( xml );
            }
         }
      }
      
      public void put( Document document, PdfPTable tranTable, PostingRequest pr ) throws DocumentException
      {
         content.put( document, tranTable, pr );          // call the stepContent's put
      }
   }
   
   // base class for step contents; each one puts its own detail lines
   public abstract class StepContent
   {
      PostingJournal pj;
      
      StepContent( PostingJournal pj )
      {
         this.pj = pj;
      }
      
      /**
       * Implementations add rows through the outer report's putDetail and putHeader; the posting
       * request argument belongs to the same transaction and may be null.
       */
      abstract public void put( Document document, PdfPTable tranTable, PostingRequest pr )
         throws DocumentException;
   }

   /**
    * Holds one posting request step: the incoming item's fields as read, its detail entries, and a
    * status and reason. get derives tranCodeGroup from the source, category, subcategory and
    * option codes; put prints up to four rows and adds to the posting item totals.
    */
   public class PostingRequest extends StepContent
   {
      // put data items as member variables, in order of electronic file
      String serial = "";
      Option systemGenerated = new Option( "-", "No" );
      String postingItemSerial = "";
      String networkLogSerial = "";
      String effectiveDate = "";
      String postingPolicySerial = "";
      String targetAccountNumber = "";
      Option targetCategory = null;
      String targetId = "";
      String targetSerial = "";
      String distributionSerial = "";
      Option category = new Option( "-", "None" );
      Option source = new Option( "J", "Journal Voucher" );
      Option transferOption = new Option( "-", "No" );
      Option adjustmentOption = new Option( "-", "No" );
      Option regEOption = new Option( "-", "No" );
      Option regDOption = new Option( "-", "No" );
      Option subCategory = new Option( "-", "None" );
      Option taxDetailCategory = new Option( "-", "None" );
      Option feeClassification = new Option( "-", "None" );
      String description = "";
      String amount = "0.00";
      /**
       * amountMoney is filled from the amount string when read; the string is what put formats,
       * while amountMoney decides the sign and is added to the posting item totals.
       */
      Money amountMoney = new Money();               // above, as money
      Option specifiedInterestOption = new Option( "I", "Standard" );
      String specifiedInterestAmount = "";
      Money specifiedInterestAmountMoney = new Money();       
      Option specifiedImpoundOption = new Option();
      String specifiedImpoundAmount = "";
      Money specifiedImpoundAmountMoney = new Money();
      Option specifiedLateFeeOption = new Option();
      String specifiedLateFeeAmount = "";
      Money specifiedLateFeeAmountMoney = new Money();
      Option specifiedMaintenanceFeeOption = new Option();
      String specifiedMaintenanceFeeAmount = "";
      Money specifiedMaintenanceFeeAmountMoney = new Money();
      String cashAmount = "";
      Money cashAmountMoney = new Money();
      String checkNextDayAmount = "";
      Money checkNextDayAmountMoney = new Money();
      String checkLocalAmount = "";
      Money checkLocalAmountMoney = new Money();
      Option checkCategory = new Option( "-", "None" );
      String recipientAccountNumber = "";
      Option recipientCategory = null;
      String recipientId = "";
      String recipientSerial = "";
      Option recipientTaxDetailCategory = new Option( "-", "None" );
      Option targetGLBranchAccounting = new Option( "-", "None" );
      String targetGLAccountSerial = "";
      String targetGLAccountNumber = "";
      Option targetGLCategory = new Option( "E", "Expense" );
      String targetGLComment = "";
      String targetGLReference = "";
      String glPostingGroupSerial = "";
      Option glBranchAccounting = new Option( "-", "None" );
      String glAccountSerial = "";
      String glAccountSerialResult = "";
      String glAccountNumber = "";
      String glAccountNumberResult = "";
      Option glCategory = new Option( "E", "Expense" );
      String glComment = "";
      String glReference = "";
      Option holdCategory = new Option( "FH", "Funds hold" );
      String holdTracer = "";
      String itemRoutingNumber = "";
      String itemAccountNumber = "";
      String draftNumber = "";
      String draftTracer = "";
      String achCompanyId = "";
      String achCompanyName = "";
      String achCompanyEntryDescription = "";
      String achCompanyDescriptiveDate = "";
      String achCompanyDiscretionaryData = "";
      String achOriginatingDFIId = "";
      String achStandardEntryClassCode = "";
      String achTransactionCode = "";
      String achName = "";
      String achIdentificationNumber = "";
      String achTraceNumber = "";
      String processorDate = "";
      String terminalLocation = "";
      String terminalCity = "";
      String terminalState = "";
      String terminalCountryCode = "";
      String terminalId = "";
      String merchantName = "";
      String merchantType = "";
      String ticketNumber = "";
      String maskedCardNumber = "";
      String tranReference = "";
      String tranDate = "";
      String settlementDate = "";
      String sourceDataRecord = "";

      ArrayList<PostingRequestDetail> postingRequestDetailArrayList = new ArrayList<PostingRequestDetail>();

      /**
       * Status "U" unless the element gives one; put prints its description in the Status column
       * with the reason beside it.
       */
      Option status = new Option( "U", "Unposted" );
      String reason = "";
      String tranCodeGroup = "";

      /**
       * The default account word comes from the outer report when this object is built, so it
       * reflects only terminology read before this step.
       */
      public PostingRequest( PostingJournal pj )
      {
         super( pj );

         // set defaults for share/savings
         targetCategory = new Option( "S", pj.shareSavingsText );
         recipientCategory = new Option( "S", pj.shareSavingsText );
      }

      /**
       * Reads each child, keeping the last value of any repeated child, then builds tranCodeGroup
       * once all codes are known.
       */
      public void get( XMLSerialize xml ) throws XMLStreamException
      {
         while( xml.nextSubElement() )
         {
            if( xml.nameEquals( "serial" ) )
            {
               serial = xml.getString();
            }
            else if( xml.nameEquals( "systemGenerated" ) )
            {
               systemGenerated = xml.getOption();
            }
            else if( xml.nameEquals( "postingItemSerial" ) )
            {
               postingItemSerial = xml.getString();
            }
            else if( xml.nameEquals( "networkLogSerial" ) )
            {
               networkLogSerial = xml.getString();
            }
            else if( xml.nameEquals( "effectiveDate" ) )
            {
               effectiveDate = xml.getString();
            }
            else if( xml.nameEquals( "postingPolicySerial" ) )
            {
               postingPolicySerial = xml.getString();
            }
            else if( xml.nameEquals( "targetAccountNumber" ) )
            {
               targetAccountNumber = xml.getString();
            }
            else if( xml.nameEquals( "targetCategory" ) )
            {
               targetCategory = xml.getOption();
            }
            else if( xml.nameEquals( "targetId" ) )
            {
               targetId = xml.getString();
            }
            else if( xml.nameEquals( "targetSerial" ) )
            {
               targetSerial = xml.getString();
            }
            else if( xml.nameEquals( "distributionSerial" ) )
            {
               distributionSerial = xml.getString();
            }
            else if( xml.nameEquals( "category" ) )
            {
               category = xml.getOption();
            }
            else if( xml.nameEquals( "source" ) )
            {
               source = xml.getOption();
            }
            else if( xml.nameEquals( "transferOption" ) )
            {
               transferOption = xml.getOption();
            }
            else if( xml.nameEquals( "adjustmentOption" ) )
            {
               adjustmentOption = xml.getOption();
            }
            else if( xml.nameEquals( "regEOption" ) )
            {
               regEOption = xml.getOption();
            }
            else if( xml.nameEquals( "regDOption" ) )
            {
               regDOption = xml.getOption();
            }
            else if( xml.nameEquals( "subCategory" ) )
            {
               subCategory = xml.getOption();
            }
            else if( xml.nameEquals( "taxDetailCategory" ) )
            {
               taxDetailCategory = xml.getOption();
            }
            else if( xml.nameEquals( "feeClassification" ) )
            {
               feeClassification = xml.getOption();
            }
            else if( xml.nameEquals( "description" ) )
            {
               description = xml.getString();
            }
            else if( xml.nameEquals( "amount" ) )
            {
               amount = xml.getString();
               amountMoney.fromString( amount );
            }
            else if( xml.nameEquals( "specifiedInterestOption" ) )
            {
               specifiedInterestOption = xml.getOption();
            }
            else if( xml.nameEquals( "specifiedInterestAmount" ) )
            {
               specifiedInterestAmount = xml.getString();
               specifiedInterestAmountMoney.fromString( specifiedInterestAmount );
            }
            else if( xml.nameEquals( "specifiedImpoundOption" ) )
            {
               specifiedImpoundOption = xml.getOption();
            }
            else if( xml.nameEquals( "specifiedImpoundAmount" ) )
            {
               specifiedImpoundAmount = xml.getString();
               specifiedImpoundAmountMoney.fromString( specifiedImpoundAmount );
            }
            else if( xml.nameEquals( "specifiedLateFeeOption" ) )
            {
               specifiedLateFeeOption = xml.getOption();
            }
            else if( xml.nameEquals( "specifiedLateFeeAmount" ) )
            {
               specifiedLateFeeAmount = xml.getString();
               specifiedLateFeeAmountMoney.fromString( specifiedLateFeeAmount );
            }
            else if( xml.nameEquals( "specifiedMaintenanceFeeOption" ) )
            {
               specifiedMaintenanceFeeOption = xml.getOption();
            }
            else if( xml.nameEquals( "specifiedMaintenanceFeeAmount" ) )
            {
               specifiedMaintenanceFeeAmount = xml.getString();
               specifiedMaintenanceFeeAmountMoney.fromString( specifiedMaintenanceFeeAmount );
            }
            else if( xml.nameEquals( "cashAmount" ) )
            {
               cashAmount = xml.getString();
               cashAmountMoney.fromString( cashAmount );
            }
            else if( xml.nameEquals( "checkNextDayAmount" ) )
            {
               checkNextDayAmount = xml.getString();
               checkNextDayAmountMoney.fromString( checkNextDayAmount );
            }
            else if( xml.nameEquals( "checkLocalAmount" ) )
            {
               checkLocalAmount = xml.getString();
               checkLocalAmountMoney.fromString( checkLocalAmount );
            }
            else if( xml.nameEquals( "checkCategory" ) )
            {
               checkCategory = xml.getOption();
            }
            else if( xml.nameEquals( "recipientAccountNumber" ) )
            {
               recipientAccountNumber = xml.getString();
            }
            else if( xml.nameEquals( "recipientCategory" ) )
            {
               recipientCategory = xml.getOption();
            }
            else if( xml.nameEquals( "recipientId" ) )
            {
               recipientId = xml.getString();
            }
            else if( xml.nameEquals( "recipientSerial" ) )
            {
               recipientSerial = xml.getString();
            }
            else if( xml.nameEquals( "recipientTaxDetailCategory" ) )
            {
               recipientTaxDetailCategory = xml.getOption();
            }
            else if( xml.nameEquals( "targetGLBranchAccounting" ) )
            {
               targetGLBranchAccounting = xml.getOption();
            }
            else if( xml.nameEquals( "targetGLAccountSerial" ) )
            {
               targetGLAccountSerial = xml.getString();
            }
            else if( xml.nameEquals( "targetGLAccountNumber" ) )
            {
               targetGLAccountNumber = xml.getString();
            }
            else if( xml.nameEquals( "targetGLCategory" ) )
            {
               targetGLCategory = xml.getOption();
            }
            else if( xml.nameEquals( "targetGLComment" ) )
            {
               targetGLComment = xml.getString();
            }
            else if( xml.nameEquals( "targetGLReference" ) )
            {
               targetGLReference = xml.getString();
            }
            else if( xml.nameEquals( "glPostingGroupSerial" ) )
            {
               glPostingGroupSerial = xml.getString();
            }
            else if( xml.nameEquals( "glBranchAccounting" ) )
            {
               glBranchAccounting = xml.getOption();
            }
            else if( xml.nameEquals( "glAccountSerial" ) )
            {
               glAccountSerial = xml.getString();
            }
            else if( xml.nameEquals( "glAccountSerialResult" ) )
            {
               glAccountSerialResult = xml.getString();
            }
            else if( xml.nameEquals( "glAccountNumber" ) )
            {
               glAccountNumber = xml.getString();
            }
            else if( xml.nameEquals( "glAccountNumberResult" ) )
            {
               glAccountNumberResult = xml.getString();
            }
            else if( xml.nameEquals( "glCategory" ) )
            {
               glCategory = xml.getOption();
            }
            else if( xml.nameEquals( "glComment" ) )
            {
               glComment = xml.getString();
            }
            else if( xml.nameEquals( "glReference" ) )
            {
               glReference = xml.getString();
            }
            else if( xml.nameEquals( "holdCategory" ) )
            {
               holdCategory = xml.getOption();
            }
            else if( xml.nameEquals( "holdTracer" ) )
            {
               holdTracer = xml.getString();
            }
            else if( xml.nameEquals( "itemRoutingNumber" ) )
            {
               itemRoutingNumber = xml.getString();
            }
            else if( xml.nameEquals( "itemAccountNumber" ) )
            {
               itemAccountNumber = xml.getString();
            }
            else if( xml.nameEquals( "draftNumber" ) )
            {
               draftNumber = xml.getString();
            }
            else if( xml.nameEquals( "draftTracer" ) )
            {
               draftTracer = xml.getString();
            }
            else if( xml.nameEquals( "achCompanyId" ) )
            {
               achCompanyId = xml.getString();
            }
            else if( xml.nameEquals( "achCompanyName" ) )
            {
               achCompanyName = xml.getString();
            }
            else if( xml.nameEquals( "achCompanyEntryDescription" ) )
            {
               achCompanyEntryDescription = xml.getString();
            }
            else if( xml.nameEquals( "achCompanyDescriptiveDate" ) )
            {
               achCompanyDescriptiveDate = xml.getString();
            }
            else if( xml.nameEquals( "achCompanyDiscretionaryData" ) )
            {
               achCompanyDiscretionaryData = xml.getString();
            }
            else if( xml.nameEquals( "achOriginatingDFIId" ) )
            {
               achOriginatingDFIId = xml.getString();
            }
            else if( xml.nameEquals( "achStandardEntryClassCode" ) )
            {
               achStandardEntryClassCode = xml.getString();
            }
            else if( xml.nameEquals( "achTransactionCode" ) )
            {
               achTransactionCode = xml.getString();
            }
            else if( xml.nameEquals( "achName" ) )
            {
               achName = xml.getString();
            }
            else if( xml.nameEquals( "achIdentificationNumber" ) )
            {
               achIdentificationNumber = xml.getString();
            }
            else if( xml.nameEquals( "achTraceNumber" ) )
            {
               achTraceNumber = xml.getString();
            }
            else if( xml.nameEquals( "processorDate" ) )
            {
               processorDate = xml.getString();
            }
            else if( xml.nameEquals( "terminalLocation" ) )
            {
               terminalLocation = xml.getString();
            }
            else if( xml.nameEquals( "terminalCity" ) )
            {
               terminalCity = xml.getString();
            }
            else if( xml.nameEquals( "terminalState" ) )
            {
               terminalState = xml.getString();
            }
            else if( xml.nameEquals( "terminalCountryCode" ) )
            {
               terminalCountryCode = xml.getString();
            }
            else if( xml.nameEquals( "terminalId" ) )
            {
               terminalId = xml.getString();
            }
            else if( xml.nameEquals( "merchantName" ) )
            {
               merchantName = xml.getString();
            }
            else if( xml.nameEquals( "merchantType" ) )
            {
               merchantType = xml.getString();
            }
            else if( xml.nameEquals( "ticketNumber" ) )
            {
               ticketNumber = xml.getString();
            }
            else if( xml.nameEquals( "maskedCardNumber" ) )
            {
               maskedCardNumber = xml.getString();
            }
            else if( xml.nameEquals( "tranReference" ) )
            {
               tranReference = xml.getString();
            }
            else if( xml.nameEquals( "tranDate" ) )
            {
               tranDate = xml.getString();
            }
            else if( xml.nameEquals( "settlementDate" ) )
            {
               settlementDate = xml.getString();
            }
            else if( xml.nameEquals( "sourceDataRecord" ) )
            {
               sourceDataRecord = xml.getString();
            }
            else if( xml.nameEquals( "postingRequestDetail" ) )
            {
               PostingRequestDetail prd = new PostingRequestDetail( pj );
               prd.get( xml );
               postingRequestDetailArrayList.add( prd );
            }
            else if( xml.nameEquals( "status" ) )
            {
               status = xml.getOption();
            }
            else if( xml.nameEquals( "reason" ) )
            {
               reason = xml.getString();
            }
            else
            {
               pj.testSkipElement( xml );
            }
         }
         // create a tran code group thing for display purposes
         String sourceDesc = pj.sourceDescMap.get( source.getCode() );
         // Source codes map through sourceDescMap, unknown ones to "Unknown". A card source "C" is
         // renamed by account type: "DebCard" for target category "S", "CredCard" for "L",
         // otherwise the map's "Card".
         if( sourceDesc == null )
         {
            sourceDesc = "Unknown";
         }
         else
         {
            if( source.equals( "C" ) )
            {
               if( targetCategory.equals( "S" ) )
               {
                  sourceDesc = "DebCard";
               }
               else if( targetCategory.equals( "L" ) )
               {
                  sourceDesc = "CredCard";
               }
            }
         }
         String catDesc = pj.piCategoryDescMap.get( category.getCode() );
         if( catDesc == null )
         {
            catDesc = "Unknown";
         }
         String scatDesc = pj.subCategoryDescMap.get( subCategory.getCode() );
         if( scatDesc == null )
         {
            scatDesc = "Unknown";
         }
         
         // a subcategory description replaces the category description
         if( !scatDesc.isEmpty() )
         {
            catDesc = scatDesc;
         }
         // Worked example: source "K", category "D", subcategory "-" give "Check" + " " + "Dep" =
         // "Check Dep"; category "-" gives "Check ", which trim turns into "Check"; with
         // transferOption "T" and adjustmentOption "A" the result is "Check Dep Xfr Adj".
         tranCodeGroup = sourceDesc + " " + catDesc;
         tranCodeGroup = tranCodeGroup.trim();
         if( transferOption.equals( "T" ) )
         {
            tranCodeGroup += " Xfr";
         }
         if( adjustmentOption.equals( "A" ) )
         {
            tranCodeGroup += " Adj";
         }
      }
      
      /**
       * Builds an outer one-column table whose cells are this request's row tables, then passes it
       * to putDetail as a single detail, so all its rows share one shading.
       */
      @Override
      public void put( Document document, PdfPTable tranTable, PostingRequest pr ) throws DocumentException
      {
         // in posting mode the request is printed only when the transaction has no monetary detail
         if( !pj.reportMode.equals( REPORTMODEPOSTING ) ||
            ( pj.currentTranMonetaryCount == 0 ) )
         {
            // True when a detail of this same transaction was already printed; the serial cell
            // then holds only a space.
            boolean dup0Seq = pj.currentTranSerial.equals( pj.lastTranSerialPrinted ) ? true : false;

            PdfPTable outerTable = new PdfPTable( 1 );
            outerTable.setWidthPercentage( 100 );

            if( !pj.lastHeaderType.equals( "PostingRequest" ) )         // put a header row if table size changed 
            {
               putHeader();
            }
            pj.lastHeaderType = "PostingRequest";

            PdfPCell pdfPCell = null;
            Phrase phrase = null;
            Font courn8 = new Font( pj.COURN8 );
            Font courb8 = new Font( pj.COURB8 );

            final int TABLECOLUMNS = pj.FIXEDCOLUMNS;                   // named constant for the columns in the table

            // Same six widths as putHeader's table, 20/21/10/16/11/54 of 132, so each value sits
            // under its heading.
            PdfPTable t = new PdfPTable( new float[] { (float)(20.0/TABLECOLUMNS),
               (float)(21.0/TABLECOLUMNS), (float)(10.0/TABLECOLUMNS),
               (float)(16.0/TABLECOLUMNS), (float)(11.0/TABLECOLUMNS),
               (float)(54.0/TABLECOLUMNS) } );

            t.setWidthPercentage( 100 );

            t.getDefaultCell().setBorder( 0 );
            t.getDefaultCell().setHorizontalAlignment( Element.ALIGN_LEFT );

            // Example: serial 1234 with sequence "0" prints " 1234", with any other sequence
            // "*1234"; a later row of the same transaction prints just a space.
            String catArrow = " ";
            if( !dup0Seq )
            {
               if( !pj.currentTranDupSequence.equals( "0" ) )
               {
                  catArrow = "*";
               }
               catArrow += pj.currentTranSerial;
            }
            phrase = new Phrase( catArrow, courn8 );
            t.addCell( phrase );

            // incoming account
            phrase = new Phrase( itemAccountNumber, courn8 );
            t.addCell( phrase );

            // status
            phrase = new Phrase( status.getDescription(), courn8 );
            t.addCell( phrase );

            t.getDefaultCell().setHorizontalAlignment( Element.ALIGN_RIGHT );
            // The amount string as read is formatted for display; amountMoney is kept for the
            // totals.
            String amountString = pj.dataFormat.convertMoneyToDisplay( amount );
            phrase = new Phrase( amountString, courn8 );
            t.addCell( phrase );

            // put a spacer column without a box
            t.getDefaultCell().setHorizontalAlignment( Element.ALIGN_LEFT );
            phrase = new Phrase( "", courn8 );
            t.addCell( phrase );

            phrase = new Phrase( reason, courn8 );
            t.addCell( phrase );

            pdfPCell = new PdfPCell( t );
            pdfPCell.setBorder( 0 );
            outerTable.addCell( pdfPCell );

            // fill in table factors from posting request record
            t = new PdfPTable( new float[] { (float)(10.0/TABLECOLUMNS),
               (float)(31.0/TABLECOLUMNS), (float)(10.0/TABLECOLUMNS),
               (float)(27.0/TABLECOLUMNS), (float)(24.0/TABLECOLUMNS),
               (float)(30.0/TABLECOLUMNS) } );

            // Second row: spacer, tranCodeGroup, draft number, tracer, ACH company id and
            // processor date, six cells for the six columns of 10/31/10/27/24/30.
            t.setWidthPercentage( 100 );
            t.getDefaultCell().setBorder( 0 );
            t.getDefaultCell().setHorizontalAlignment( Element.ALIGN_LEFT );

            // put a spacer column without a box
            t.addCell( new Phrase( "", courn8 ) );

            // transaction code group
            t.addCell( new Phrase( tranCodeGroup, courn8 ) );

            // draft/check number
            if( !draftNumber.isEmpty() )
            {
               t.addCell( new Phrase( "#" + draftNumber, courn8 ) );
            }
            else
            {
               t.addCell( new Phrase( "", courn8 ) );
            }

            // draft tracer or achTrace (tracer)
            String tr = "";
            // A draft tracer is shown when present; the ACH trace number is used only when there
            // is no draft tracer.
            if( !draftTracer.isEmpty() )
            {
               tr = "Tr:" + draftTracer;
            }
            else if( !achTraceNumber.isEmpty() )
            {
               // could use 4 thru 7 for odfi, 7 for rdfi, 8 thru 14 for sequence number
               tr = "Tr:" + achTraceNumber;
            }
            t.addCell( new Phrase( tr, courn8 ) );

            // ach company id
            if( !achCompanyId.isEmpty() )
            {
               t.addCell( new Phrase( "Comp: " + achCompanyId, courn8 ) );
            }
            else
            {
               t.addCell( new Phrase( "", courn8 ) );
            }

            // processor date
            if( !processorDate.isEmpty() )
            {
               t.addCell( new Phrase( "ProcDate: " + processorDate, courn8 ) );
            }
            else
            {
               t.addCell( new Phrase( "", courn8 ) );
            }

            pdfPCell = new PdfPCell( t );
            pdfPCell.setBorder( 0 );
            outerTable.addCell( pdfPCell );

            // The two ACH rows are added only for source "a"; requests from other sources print
            // two rows.
            if( source.equals( "a" ) )
            {
               // A spacer then cells of 68 and 54 columns; the company name cell always prints its
               // label, while the name cell is blank when no name was read.
               t = new PdfPTable( new float[] { (float)(10.0/TABLECOLUMNS),
                  (float)(68.0/TABLECOLUMNS), (float)(54.0/TABLECOLUMNS) } );

               t.setWidthPercentage( 100 );
               t.getDefaultCell().setBorder( 0 );
               t.getDefaultCell().setHorizontalAlignment( Element.ALIGN_LEFT );

               // put a spacer column without a box
               t.addCell( new Phrase( "", courn8 ) );

               // put company name and name
               t.addCell( new Phrase( "CompName: " + achCompanyName, courn8 ) );
               if( !achName.isEmpty() )
               {
                  t.addCell( new Phrase( "Name: " + achName, courn8 ) );
               }
               else
               {
                  t.addCell( new Phrase( "", courn8 ) );
               }

               pdfPCell = new PdfPCell( t );
               pdfPCell.setBorder( 0 );
               outerTable.addCell( pdfPCell );
            }

            if( source.equals( "a" ) )
            {
               // This row runs only for source "a", the ACH code in sourceDescMap. When the
               // transaction code has at least 3 characters, characters 1 and 2 are shown, so "x27"
               // prints "TC: 27"; a shorter code is shown as read.
               t = new PdfPTable( new float[] { (float)(10.0/TABLECOLUMNS),
                  (float)(10.0/TABLECOLUMNS), (float)(21.0/TABLECOLUMNS),
                  (float)(10.0/TABLECOLUMNS), (float)(27.0/TABLECOLUMNS),
                  (float)(24.0/TABLECOLUMNS), (float)(30.0/TABLECOLUMNS) } );

               t.setWidthPercentage( 100 );
               t.getDefaultCell().setBorder( 0 );
               t.getDefaultCell().setHorizontalAlignment( Element.ALIGN_LEFT );

               // put a spacer column without a box
               t.addCell( new Phrase( "", courn8 ) );

               // put transaction code, settlement date, entry class, id, entry description and discretionary data
               t.addCell( new Phrase( "TC: " + ( achTransactionCode.length() >= 3 ?
                  achTransactionCode.substring( 1, 3 ) : achTransactionCode ), courn8 ) );
               t.addCell( new Phrase( "SettleDt:" + pj.dataFormat.convertDateToDisplay( settlementDate ), courn8 ) );
               // When the entry class code has at least 4 characters, characters 1 to 3 are
               // shown, so "xABC" prints "SEC: ABC"; a shorter code is shown as read.
               t.addCell( new Phrase( "SEC: " + ( achStandardEntryClassCode.length() >= 4 ?
                  achStandardEntryClassCode.substring( 1, 4 ) : achStandardEntryClassCode ), courn8 ) );
               t.addCell( new Phrase( "ID:" + achIdentificationNumber, courn8 ) );
               t.addCell( new Phrase( "Entry Desc:" + achCompanyEntryDescription, courn8 ) );
               t.addCell( new Phrase( "Disc Data:" + achCompanyDiscretionaryData, courn8 ) );

               pdfPCell = new PdfPCell( t );
               pdfPCell.setBorder( 0 );
               outerTable.addCell( pdfPCell );
            }

            // All rows go in as one detail, so shading and the twenty-detail hand-off treat the
            // request as a single item.
            pj.putDetail( document, outerTable );
         }

         // captures the posting item amount in the piCategoryCounts and piCategoryTotals,
         // whether or not the request was printed
         if( !postingItemSerial.isEmpty() )
         {
            // Example: category "W" sits at index 2 of piCatCodes, so cat is 3, "Withdrawal"; a
            // code not in the string gives 0, "Other".
            int cat = piCatCodes.indexOf( category.getCode() ) + 1;

            // Negative amounts go to sign 1, printed with a leading "*" in the totals table; zero
            // and positive amounts go to sign 0.
            int sign = 0;
            if( amountMoney.isNegative() )
            {
               sign = 1;
            }

            pj.piCategoryCounts[sign][cat]++;
            pj.piTotCount++;

            pj.piCategoryTotals[sign][cat].add( amountMoney );
         }
      }

      // puts the column header row for posting request detail
      public void putHeader() throws DocumentException
      {
         // Builds the white-on-slate heading row with the first request row's six columns and
         // passes it to the outer putHeader, which starts a new running table with it as a
         // repeated header.
         PdfPTable t = null;
         Phrase phrase = null;
         Font courb8Wh = new Font( pj.COURB8 );
         courb8Wh.setColor( java.awt.Color.WHITE );

         final int TABLECOLUMNS = pj.FIXEDCOLUMNS;                   // named constant for the columns in the table

         // fill in table factors from posting record
         t = new PdfPTable( new float[] { (float)(20.0/TABLECOLUMNS),
            (float)(21.0/TABLECOLUMNS), (float)(10.0/TABLECOLUMNS),
            (float)(16.0/TABLECOLUMNS), (float)(11.0/TABLECOLUMNS),
            (float)(54.0/TABLECOLUMNS) } );

         t.setWidthPercentage( 100 );
         t.getDefaultCell().setBorder( 0 );
         t.getDefaultCell().setHorizontalAlignment( Element.ALIGN_LEFT );
         t.getDefaultCell().setBackgroundColor( pj.SLATE );

         phrase = new Phrase( " Serial", courb8Wh );
         t.addCell( phrase );

         t.getDefaultCell().setBackgroundColor( pj.SLATE );
         phrase = new Phrase( "Incoming Acct Number", courb8Wh );
         t.addCell( phrase );

         phrase = new Phrase( "Status", courb8Wh );
         t.addCell( phrase );

         t.getDefaultCell().setHorizontalAlignment( Element.ALIGN_RIGHT );
         phrase = new Phrase( "Amount", courb8Wh );
         t.addCell( phrase );

         t.getDefaultCell().setHorizontalAlignment( Element.ALIGN_LEFT );
         phrase = new Phrase( "", courb8Wh );
         t.addCell( phrase );

         phrase = new Phrase( "Reason", courb8Wh );
         t.addCell( phrase );

         pj.putHeader( pj.document, t );

      }
   }

   /**
    * Holds one postingRequestDetail element's category and two contents strings, read from its
    * children into the request's list.
    */
   public class PostingRequestDetail
   {
      PostingJournal pj;

      Option category = new Option( "", "" );
      String contents1 = "";
      String contents2 = "";

      public PostingRequestDetail( PostingJournal pj )
      {
         this.pj = pj;
      }

      public void get( XMLSerialize xml ) throws XMLStreamException
      {
         while( xml.nextSubElement() )
         {
            if( xml.nameEquals( "category" ) )
            {
               category = xml.getOption();
            }
            else if( xml.nameEquals( "contents1" ) )
            {
               contents1 = xml.getString();
            }
            else if( xml.nameEquals( "contents2" ) )
            {
               contents2 = xml.getString();
            }
            else
            {
               pj.testSkipElement( xml );
            }
         }
      }
   }

   /**
    * Holds one monetary step. get reads its amounts and derives tranCodeGroup and the transaction
    * amount; put prints an amounts row and a descriptive row as one detail and adds the step to
    * the monetary totals.
    */
   public class Monetary extends StepContent
   {
      String serial = "";
      Option systemGenerated = new Option( "-", "No" );
      Option status = new Option( "P", "Posted" );
      Option targetCategory = null;
      String targetSerial = "";
      String targetAccessKey = "";
      String targetAccessKeyDescription = "";
      String effectiveDate = "";             // set if specified
      Option category = new Option( "C", "Comment" );
      Option source = new Option( "J", "Journal Voucher" );
      Option transferOption = new Option( "-", "No" );
      Option adjustmentOption = new Option( "-", "No" );
      Option regEOption = new Option( "-", "No" );
      Option regDOption = new Option( "-", "No" );
      Option subCategory = new Option( "-", "None" );
      Option taxDetailCategory = new Option( "-", "None" );
      String description = "";
      Money tranAmountMoney = new Money();   // computed from principal, interest, etc
      String tranAmount = "0.00";            // money, made up from component pieces (not from xml)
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
      String tranCodeGroup = "";
      ArrayList<MonetaryDetail> monDetailArrayList = new ArrayList<MonetaryDetail>();  // monetary detail

      public Monetary( PostingJournal pj )
      {
         super( pj );

         // set default based on terminology as processed by this time
         targetCategory = new Option( "S", pj.shareSavingsText );
      }

      /**
       * Reads the step's children, then builds tranCodeGroup the same way as the posting request
       * but with monCategoryDescMap, and finally computes the transaction amount.
       */
      public void get( XMLSerialize xml ) throws XMLStreamException
      {
         while( xml.nextSubElement() )
         {
            if( xml.nameEquals( "serial" ) )
            {
               serial = xml.getString();
            }
            else if( xml.nameEquals( "systemGenerated" ) )
            {
               systemGenerated = xml.getOption();
            }
            else if( xml.nameEquals( "status" ) )
            {
               status = xml.getOption();
            }
            else if( xml.nameEquals( "targetCategory" ) )
            {
               targetCategory = xml.getOption();
            }
            else if( xml.nameEquals( "targetSerial" ) )
            {
               targetSerial = xml.getString();
            }
            else if( xml.nameEquals( "targetAccessKey" ) )
            {
               targetAccessKey = xml.getString();
            }
            else if( xml.nameEquals( "targetAccessKeyDescription" ) )
            {
               targetAccessKeyDescription = xml.getString();
            }
            else if( xml.nameEquals( "effectiveDate" ) )
            {
               effectiveDate = xml.getString();
            }
            else if( xml.nameEquals( "category" ) )
            {
               category = xml.getOption();
            }
            else if( xml.nameEquals( "source" ) )
            {
               source = xml.getOption();
            }
            else if( xml.nameEquals( "transferOption" ) )
            {
               transferOption = xml.getOption();
            }
            else if( xml.nameEquals( "adjustmentOption" ) )
            {
               adjustmentOption = xml.getOption();
            }
            else if( xml.nameEquals( "regEOption" ) )
            {
               regEOption = xml.getOption();
            }
            else if( xml.nameEquals( "regDOption" ) )
            {
               regDOption = xml.getOption();
            }
            else if( xml.nameEquals( "subCategory" ) )
            {
               subCategory = xml.getOption();
            }
            else if( xml.nameEquals( "taxDetailCategory" ) )
            {
               taxDetailCategory = xml.getOption();
            }
            else if( xml.nameEquals( "description" ) )
            {
               description = xml.getString();
            }
            else if( xml.nameEquals( "principal" ) )
            {
               principal = xml.getString();
               principalMoney.fromString( principal );
            }
            else if( xml.nameEquals( "interest" ) )
            {
               interest = xml.getString();
               interestMoney.fromString( interest );
            }
            else if( xml.nameEquals( "impound" ) )
            {
               impound = xml.getString();
               impoundMoney.fromString( impound );
            }
            else if( xml.nameEquals( "lateFee" ) )
            {
               lateFee = xml.getString();
               lateFeeMoney.fromString( lateFee );
            }
            else if( xml.nameEquals( "otherCharges" ) )
            {
               otherCharges = xml.getString();
               otherChargesMoney.fromString( otherCharges );
            }
            else if( xml.nameEquals( "newBalance" ) )
            {
               newBalance = xml.getString();
               newBalanceMoney.fromString( newBalance );
            }
            else if( xml.nameEquals( "lastMonetaryDate" ) )
            {
               lastMonetaryDate = xml.getString();
            }
            else if( xml.nameEquals( "lastActivityDate" ) )
            {
               lastActivityDate = xml.getString();
            }
            else if( xml.nameEquals( "monetaryDetail" ) )
            {
               MonetaryDetail md = new MonetaryDetail( pj );
               md.get( xml );
               monDetailArrayList.add( md );
            }
            else
            {
               pj.testSkipElement( xml );
            }
         }
         
         // create a tran code group thing for display purposes
         String sourceDesc = pj.sourceDescMap.get( source.getCode() );
         if( sourceDesc == null )
         {
            sourceDesc = "Unknown";
         }
         else
         {
            if( source.equals( "C" ) )
            {
               if( targetCategory.equals( "S" ) )
               {
                  sourceDesc = "DebCard";
               }
               else if( targetCategory.equals( "L" ) )
               {
                  sourceDesc = "CredCard";
               }
            }
         }
         // Monetary categories use monCategoryDescMap, so "P" prints "Pmt" and "A" prints
         // "Advance"; codes the map lacks, "-" included, give "Unknown".
         String catDesc = pj.monCategoryDescMap.get( category.getCode() );
         if( catDesc == null )
         {
            catDesc = "Unknown";
         }
         String scatDesc = pj.subCategoryDescMap.get( subCategory.getCode() );
         if( scatDesc == null )
         {
            scatDesc = "Unknown";
         }
         
         // a subcategory description replaces the category description
         if( !scatDesc.isEmpty() )
         {
            catDesc = scatDesc;
         }
         tranCodeGroup = sourceDesc + " " + catDesc;
         tranCodeGroup = tranCodeGroup.trim();
         if( transferOption.equals( "T" ) )
         {
            tranCodeGroup += " Xfr";
         }
         if( adjustmentOption.equals( "A" ) )
         {
            tranCodeGroup += " Adj";
         }

         // payments and refinances are built from their components, everything else is the principal
         if( category.equals( "P" ) || category.equals( "R" ) )
         {
            // Worked example for payment "P": principal 100.00, interest 10.00, impound 5.00 and
            // no fees give 10.00 + 5.00 - 100.00 = -85.00. For refinance "R" the same sum is then
            // subtracted from zero, giving 85.00.
            tranAmountMoney = new Money( interestMoney );
            tranAmountMoney.add( impoundMoney ).add( lateFeeMoney ).add( otherChargesMoney ).subtract( principalMoney );
            if( category.equals( "R" ) )
            {
               tranAmountMoney = ( new Money() ).subtract( tranAmountMoney );
            }
         }
         else
         {
            // Other categories copy the principal, so a deposit with principal 50.00 has a
            // transaction amount of 50.00.
            tranAmountMoney = new Money( principalMoney );
         }
         tranAmount = tranAmountMoney.toString();
      }
      
      /**
       * Prints the step as an outer table of two inner tables, the amounts row and a descriptive
       * row with an optional ACH company row, adds it as one detail, and then adds the step to the
       * monetary counts and totals in every mode.
       */
      @Override
      public void put( Document document, PdfPTable tranTable, PostingRequest pr ) throws DocumentException
      {
         // True once a detail of this transaction has been printed; then serial and posting date
         // merge into one blank two-column cell and the indicator cell is blank.
         boolean dup0Seq = pj.currentTranSerial.equals( pj.lastTranSerialPrinted) ? true : false;

         PdfPTable outerTable = new PdfPTable( 1 );
         outerTable.setWidthPercentage( 100 );

         if( !pj.lastHeaderType.equals( "Monetary" ) )         // put a header row if table size changed 
         {
            putHeader();
         }
         pj.lastHeaderType = "Monetary";

         PdfPCell pdfPCell = null;
         Phrase phrase = null;
         Font courn8 = new Font( pj.COURN8 );
         Font courb8 = new Font( pj.COURB8 );

         final int TABLECOLUMNS = pj.FIXEDCOLUMNS;                   // named constant for the columns in the table

         // fill in table factors from posting record
         PdfPTable t = new PdfPTable( new float[] { (float)(20.0/TABLECOLUMNS),
            (float)(11.0/TABLECOLUMNS), (float)(11.0/TABLECOLUMNS),
            (float)(14.0/TABLECOLUMNS), (float)(14.0/TABLECOLUMNS),
            (float)(14.0/TABLECOLUMNS), (float)(10.0/TABLECOLUMNS),
            (float)(10.0/TABLECOLUMNS), (float)(10.0/TABLECOLUMNS),
            (float)(18.0/TABLECOLUMNS) } );

         // Ten columns, same widths as putHeader: serial, post date, effective date, transaction
         // amount, the five components and new balance.
         t.setWidthPercentage( 100 );
         t.getDefaultCell().setBorder( 0 );
         t.getDefaultCell().setHorizontalAlignment( Element.ALIGN_LEFT );

         // serial and posting date only on the first line of a transaction
         if( !dup0Seq )
         {
            String catArrow = " ";
            if( !pj.currentTranDupSequence.equals( "0" ) )
            {
               catArrow = "*";
            }
            catArrow += pj.currentTranSerial;
            phrase = new Phrase( catArrow, courn8 );
            t.addCell( phrase );

            phrase = new Phrase( pj.dataFormat.convertDateToDisplay( pj.currentTranPostingDate ), courn8 );
            t.addCell( phrase );
         }
         else
         {
            // A single blank cell spanning two columns stands in for serial and post date, so the
            // later cells stay in their columns.
            PdfPCell cell = new PdfPCell( new Phrase( "", courn8 ) );
            cell.setBorder( 0 );
            cell.setColspan( 2 );
            t.addCell( cell );
         }

         phrase = new Phrase( pj.dataFormat.convertDateToDisplay( effectiveDate ), courn8 );
         t.addCell( phrase );

         t.getDefaultCell().setHorizontalAlignment( Element.ALIGN_RIGHT );
         String amountString = "";
         amountString = pj.dataFormat.convertMoneyToDisplay( tranAmount );
         phrase = new Phrase( amountString, courn8 );
         t.addCell( phrase );

         String principalString = pj.dataFormat.convertMoneyToDisplay( principal );
         t.addCell( new Phrase( principalString, courn8 ) );

         String interestString = pj.dataFormat.convertMoneyToDisplay( interest );
         t.addCell( new Phrase( interestString, courn8 ) );

         String impoundString = pj.dataFormat.convertMoneyToDisplay( impound );
         t.addCell( new Phrase( impoundString, courn8 ) );

         String lateFeeString = pj.dataFormat.convertMoneyToDisplay( lateFee );
         t.addCell( new Phrase( lateFeeString, courn8 ) );

         String otherChargesString = pj.dataFormat.convertMoneyToDisplay( otherCharges );
         t.addCell( new Phrase( otherChargesString, courn8 ) );

         String newBalanceString = pj.dataFormat.convertMoneyToDisplay( newBalance );
         t.addCell( new Phrase( newBalanceString, courn8 ) );

         pdfPCell = new PdfPCell( t );
         pdfPCell.setBorder( 0 );
         outerTable.addCell( pdfPCell );

         // fill in table factors from composite data for 2nd line
         // 2nd line: Target, Transaction Code Group (e.g. CHK Deposit), etc
         t = new PdfPTable( new float[] { (float)(10.0/TABLECOLUMNS),
            (float)(19.0/TABLECOLUMNS), (float)(30.0/TABLECOLUMNS),
            (float)(11.0/TABLECOLUMNS), (float)(11.0/TABLECOLUMNS),
            (float)(20.0/TABLECOLUMNS), (float)(31.0/TABLECOLUMNS) } );

         // Seven columns: indicators, target description, tranCodeGroup, processor date, draft
         // number, tracer and description fill the first row in that order.
         t.setWidthPercentage( 100 );
         t.getDefaultCell().setBorder( 0 );
         t.getDefaultCell().setHorizontalAlignment( Element.ALIGN_LEFT );

         if( !dup0Seq )
         {
            // The void/decline indicator appears in bold only on the transaction's first printed
            // row.
            t.addCell( new Phrase( " " + pj.currentTranVoidDeclineIndicators, courb8 ) );
         }
         else
         {
            t.addCell( new Phrase( " ", courb8 ) );
         }
         t.addCell( new Phrase( targetAccessKeyDescription, courn8 ) );
         t.addCell( new Phrase( tranCodeGroup, courn8 ) );

         // from postingRequest for check transactions
         if( pr != null && pr.processorDate != null && !pr.processorDate.isEmpty() )
         {
            t.addCell( new Phrase( pj.dataFormat.convertDateToDisplay( pr.processorDate ), courn8 ) );
         }
         else
         {
            t.addCell( new Phrase( "", courn8 ) );
         }

         // draft/check number
         if( pr != null && pr.draftNumber != null && !pr.draftNumber.isEmpty() )
         {
            t.addCell( new Phrase( "#" + pr.draftNumber, courn8 ) );
         }
         else
         {
            t.addCell( new Phrase( "", courn8 ) );
         }

         // draft tracer or achTrace (tracer)
         String tr = "";
         if( pr != null && pr.draftTracer != null && !pr.draftTracer.isEmpty() )
         {
            tr = "Tr:" + pr.draftTracer;
         }
         else if( pr != null && pr.achTraceNumber != null && !pr.achTraceNumber.isEmpty() )
         {
            // could use 4 thru 7 for odfi, 7 for rdfi, 8 thru 14 for sequence number
            tr = "Tr:" + pr.achTraceNumber;
         }
         t.addCell( new Phrase( tr, courn8 ) );

         // monetary description        
         t.addCell( new Phrase( description, courn8 ) );

         // additional composite fields from PR
         if( pr != null && ( !pr.achCompanyId.isEmpty() || !pr.achCompanyName.isEmpty() ) )
         {
            // The ACH row adds 1+1+1+3+1 = 7 columns, exactly one more row: two blanks, the
            // company id, the company name spanning three columns after the colspan change, then a
            // blank.
            t.addCell( new Phrase( "", courn8 ) );
            t.addCell( new Phrase( "", courn8 ) );
            t.addCell( new Phrase( "Comp: " + pr.achCompanyId, courn8 ) );
            t.getDefaultCell().setColspan( 3 );
            t.addCell( new Phrase( "CompName: " + pr.achCompanyName, courn8 ) );
            t.getDefaultCell().setColspan( 1 );
            t.addCell( new Phrase( "", courn8 ) );
         }

         pdfPCell = new PdfPCell( t );
         pdfPCell.setBorder( 0 );
         outerTable.addCell( pdfPCell );

         // The detail is added before the totals, so a failure while adding it leaves the totals
         // untouched.
         pj.putDetail( document, outerTable );

         // Example: category "W" sits at index 1 of monCatCodes, so cat is 2, "Withdrawal"; an
         // unknown code gives 0, "Other".
         int cat = pj.monCatCodes.indexOf( category.getCode() ) + 1;
         int sign = 0;

         // Withdrawals and payments go to sign 1 when positive; every other category goes to sign
         // 1 when negative. So the payment of -85.00 above lands in sign 0, and a deposit of
         // -20.00 in sign 1, printed with "*".
         if( category.equals( "W" ) || category.equals( "P" ) )
         {
            if( tranAmountMoney.isPositive() )
            {
               sign = 1;
            }
         }
         else if( tranAmountMoney.isNegative() )
         {
            sign = 1;
         }
         
         pj.monCategoryCounts[sign][cat]++;

         // Column 0 takes the derived transaction amount and columns 1 to 5 the components as
         // read, all in the same sign and category slot.
         pj.monCategoryTotals[sign][cat][0].add( tranAmountMoney );
         pj.monCategoryTotals[sign][cat][1].add( principalMoney );
         pj.monCategoryTotals[sign][cat][2].add( interestMoney );
         pj.monCategoryTotals[sign][cat][3].add( impoundMoney );
         pj.monCategoryTotals[sign][cat][4].add( lateFeeMoney );
         pj.monCategoryTotals[sign][cat][5].add( otherChargesMoney );
         pj.monTotCount++;
      }

      /**
       * Heading for the ten monetary columns; the impound heading uses the terminology word in
       * effect when this runs.
       */
      public void putHeader() throws DocumentException
      {
         PdfPTable t = null;
         Phrase phrase = null;
         Font courb8Wh = new Font( pj.COURB8 );
         courb8Wh.setColor( java.awt.Color.WHITE );

         final int TABLECOLUMNS = pj.FIXEDCOLUMNS;                   // named constant for the columns in the table

         // fill in table factors from posting record
         t = new PdfPTable( new float[] { (float)(20.0/TABLECOLUMNS),
            (float)(11.0/TABLECOLUMNS), (float)(11.0/TABLECOLUMNS),
            (float)(14.0/TABLECOLUMNS), (float)(14.0/TABLECOLUMNS),
            (float)(14.0/TABLECOLUMNS), (float)(10.0/TABLECOLUMNS),
            (float)(10.0/TABLECOLUMNS), (float)(10.0/TABLECOLUMNS),
            (float)(18.0/TABLECOLUMNS) } );

         t.setWidthPercentage( 100 );
         t.getDefaultCell().setBorder( 0 );
         t.getDefaultCell().setHorizontalAlignment( Element.ALIGN_LEFT );
         t.getDefaultCell().setBackgroundColor( pj.SLATE );

         phrase = new Phrase( " Serial", courb8Wh );
         t.addCell( phrase );

         phrase = new Phrase( "PostDate", courb8Wh );
         t.addCell( phrase );

         t.getDefaultCell().setBackgroundColor( pj.SLATE );
         phrase = new Phrase( "EffDate", courb8Wh );
         t.addCell( phrase );

         t.getDefaultCell().setHorizontalAlignment( Element.ALIGN_RIGHT );
         phrase = new Phrase( "TranAmount", courb8Wh );
         t.addCell( phrase );

         phrase = new Phrase( "Principal", courb8Wh );
         t.addCell( phrase );

         phrase = new Phrase( "Interest", courb8Wh );
         t.addCell( phrase );

         phrase = new Phrase( pj.impoundText, courb8Wh );
         t.addCell( phrase );

         phrase = new Phrase( "LateFee", courb8Wh );
         t.addCell( phrase );

         phrase = new Phrase( "OtherChgs", courb8Wh );
         t.addCell( phrase );

         phrase = new Phrase( "NewBalance", courb8Wh );
         t.addCell( phrase );

         pj.putHeader( pj.document, t );

      }
   }

   /**
    * Holds a monetaryDetail element's serial, category and field list, each field read by
    * MonDetFld from the element's children.
    */
   public class MonetaryDetail
   {
      PostingJournal pj;

      String serial = "";
      Option systemGenerated = new Option( "-", "No" );

      Option category = new Option( "COM", "Comment" );

      ArrayList<MonDetFld> monDetFldArrayList = new ArrayList<MonDetFld>();
      
      public MonetaryDetail( PostingJournal pj )
      {
         this.pj = pj;
      }

      public void get( XMLSerialize xml ) throws XMLStreamException
      {
         while( xml.nextSubElement() )
         {
            if( xml.nameEquals( "serial" ) )
            {
               serial = xml.getString();
            }
            else if( xml.nameEquals( "systemGenerated" ) )
            {
               systemGenerated = xml.getOption();
            }
            else if( xml.nameEquals( "category" ) )
            {
               category = xml.getOption();
            }
            else if( xml.nameEquals( "field" ) )
            {
               MonDetFld mdf = new MonDetFld( pj );
               mdf.get( xml );
               monDetFldArrayList.add( mdf );
            }
            else
            {
               pj.testSkipElement( xml );
            }
         }
      }
      
      public void put( Document document, PdfPTable tranTable ) throws DocumentException
      {
      }
   }
   
   /**
    * Holds one field of a monetary detail: its column description, data type and contents as read.
    */
   public class MonDetFld
   {
      PostingJournal pj;
      
      String columnDescription = "";
      Option dataType = new Option( "N", "None" );
      String contents = "";

      public MonDetFld( PostingJournal pj )
      {
         this.pj = pj;
      }
      
      public void get( XMLSerialize xml ) throws XMLStreamException
      {
         while( xml.nextSubElement() )
         {
            if( xml.nameEquals( "columnDescription" ) )
            {
               columnDescription = xml.getString();
            }
            else if( xml.nameEquals( "dataType" ) )
            {
               dataType = xml.getOption();
            }
            else if( xml.nameEquals( "contents" ) )
            {
               contents = xml.getString();
            }
            else
            {
               pj.testSkipElement( xml );
            }
         }
      }
   }

   /**
    * Holds a record step: the table and row it touched, location and defaults serials, and the
    * changed fields as RecordField objects read from the step's children.
    */
   public class Record extends StepContent
   {
      String serial = "";
      Option systemGenerated = new Option( "-", "No" );
      Option operation = new Option( "", "" );
      String tableName = "";
      String tableDescription = "";
      String parentTableName = "";
      String defaultsTableName = "";
      String targetSerial = "";
      String targetAccessKey = "";
      String targetAccessKeyDescription = "";
      String targetParentSerial = "";
      Option newLocationOption = new Option( "-", "None" );
      String newLocationSerial = "";
      String oldAfterSerial = "";
      String defaultsSerial = "";
      String oldLastFMDate = "";
      String rowDescription = "";

      ArrayList<RecordField> recordFieldArrayList = new ArrayList<RecordField>();

      public Record( PostingJournal pj )
      {
         super( pj );
      }
      
      public void get( XMLSerialize xml ) throws XMLStreamException
      {
         while( xml.nextSubElement() )
         {
            if( xml.nameEquals( "serial" ) )
            {
               serial = xml.getString();
            }
            else if( xml.nameEquals( "systemGenerated" ) )
            {
               systemGenerated = xml.getOption();
            }
            else if( xml.nameEquals( "operation" ) )
            {
               operation = xml.getOption();
            }
            else if( xml.nameEquals( "tableName" ) )
            {
               tableName = xml.getString();
            }
            else if( xml.nameEquals( "tableDescription" ) )
            {
               tableDescription = xml.getString();
            }
            else if( xml.nameEquals( "parentTableName" ) )
            {
               parentTableName = xml.getString();
            }
            else if( xml.nameEquals( "defaultsTableName" ) )
            {
               defaultsTableName = xml.getString();
            }
            else if( xml.nameEquals( "targetSerial" ) )
            {
               targetSerial = xml.getString();
            }
            else if( xml.nameEquals( "targetAccessKey" ) )
            {
               targetAccessKey = xml.getString();
            }
            else if( xml.nameEquals( "targetAccessKeyDescription" ) )
            {
               targetAccessKeyDescription = xml.getString();
            }
            else if( xml.nameEquals( "targetParentSerial" ) )
            {
               targetParentSerial = xml.getString();
            }
            else if( xml.nameEquals( "newLocationOption" ) )
            {
               newLocationOption = xml.getOption();
            }
            else if( xml.nameEquals( "newLocationSerial" ) )
            {
               newLocationSerial = xml.getString();
            }
            else if( xml.nameEquals( "oldAfterSerial" ) )
            {
               oldAfterSerial = xml.getString();
            }
            else if( xml.nameEquals( "defaultsSerial" ) )
            {
               defaultsSerial = xml.getString();
            }
            else if( xml.nameEquals( "oldLastFMDate" ) )
            {
               oldLastFMDate = xml.getString();
            }
            else if( xml.nameEquals( "rowDescription" ) )
            {
               rowDescription = xml.getString();
            }
            else if( xml.nameEquals( "field" ) )
            {
               RecordField rf = new RecordField( pj );
               rf.get( xml );
               recordFieldArrayList.add( rf );
            }
            else
            {
               pj.testSkipElement( xml );
            }
         }
      }

      @Override
      public void put( Document document, PdfPTable tranTable, PostingRequest pr ) throws DocumentException
      {
      }

      public void putHeader( Document document, PdfPTable tranTable, boolean dup0Seq ) throws DocumentException
      {
      }
   }
   
   /**
    * Holds one field change of a record step: column name and description, data type, privilege,
    * and old and new contents with their descriptions.
    */
   public class RecordField
   {
      PostingJournal pj;

      String serial = "";
      Option systemGenerated = new Option( "-", "No" );
      String columnName = "";
      String columnDescription = "";
      Option dataType = new Option( "N", "None" );
      Option privilegeToGet = new Option( "N", "No" );
      String referenceTableName = "";
      Option operation = new Option( "", "" );
      String oldContents = "";
      String oldContentsDescription = "";
      String newContents = "";
      String newContentsDescription = "";
      
      public RecordField( PostingJournal pj )
      {
         this.pj = pj;
      }
      
      public void get( XMLSerialize xml ) throws XMLStreamException
      {
         while( xml.nextSubElement() )
         {
            if( xml.nameEquals( "serial" ) )
            {
               serial = xml.getString();
            }
            else if( xml.nameEquals( "systemGenerated" ) )
            {
               systemGenerated = xml.getOption();
            }
            else if( xml.nameEquals( "columnName" ) )
            {
               columnName = xml.getString();
            }
            else if( xml.nameEquals( "columnDescription" ) )
            {
               columnDescription = xml.getString();
            }
            else if( xml.nameEquals( "dataType" ) )
            {
               dataType = xml.getOption();
            }
            else if( xml.nameEquals( "privilegeToGet" ) )
            {
               privilegeToGet = xml.getOption();
            }
            else if( xml.nameEquals( "referenceTableName" ) )
            {
               referenceTableName = xml.getString();
            }
            else if( xml.nameEquals( "operation" ) )
            {
               operation = xml.getOption();
            }
            else if( xml.nameEquals( "oldContents" ) )
            {
               oldContents = xml.getString();
            }
            else if( xml.nameEquals( "oldContentsDescription" ) )
            {
               oldContentsDescription = xml.getString();
            }
            else if( xml.nameEquals( "newContents" ) )
            {
               newContents = xml.getString();
            }
            else if( xml.nameEquals( "newContentsDescription" ) )
            {
               newContentsDescription = xml.getString();
            }
            else
            {
               pj.testSkipElement( xml );
            }
         }
      }
      
   }

   /**
    * Holds a GL step and its detail entries; put prints each detail as its own row and passes this
    * object so the details can show its effective date.
    */
   public class GL extends StepContent
   {
      String serial = "";
      Option systemGenerated = new Option( "-", "No" );
      Option status = new Option( "", "" );
      String effectiveDate = "";
      String postingGroupSerial = "";
      String postingGroupDescription = "";
      
      ArrayList<GLDetail> glDetailArrayList = new ArrayList<GLDetail>();      // list of gl detail objects
      
      /**
       * Resets the outer report's current GL serial, effective date and status to this object's
       * initial values when it is created.
       */
      public GL( PostingJournal pj )
      {
         super( pj );
         pj.currentGLSerial = serial;
         pj.currentGLEffDate = effectiveDate;
         pj.currentGLStatus = status;
      }
      
      public void get( XMLSerialize xml ) throws XMLStreamException
      {
         while( xml.nextSubElement() )
         {
            if( xml.nameEquals( "serial" ) )
            {
               serial = xml.getString();
            }
            else if( xml.nameEquals( "systemGenerated" ) )
            {
               systemGenerated = xml.getOption();
            }
            else if( xml.nameEquals( "status" ) )
            {
               status = xml.getOption();
            }
            else if( xml.nameEquals( "effectiveDate" ) )
            {
               effectiveDate = xml.getString();
            }
            else if( xml.nameEquals( "glPostingGroupSerial" ) )
            {
               postingGroupSerial = xml.getString();
            }
            else if( xml.nameEquals( "glPostingGroupDescription" ) )
            {
               postingGroupDescription = xml.getString();
            }
            else if( xml.nameEquals( "glDetail" ) )
            {
               GLDetail gl = new GLDetail( pj );
               gl.get( xml );                                 // get the detail
               glDetailArrayList.add( gl );                    // and add it to the list
            }
            else
            {
               pj.testSkipElement( xml );
            }
         }
      }

      @Override
      public void put( Document document, PdfPTable tranTable, PostingRequest pr ) throws DocumentException
      {
         // Each detail checks the header type itself, so only the first detail after another type
         // of step draws the GL header.
         for( GLDetail gl : glDetailArrayList )
         {
            gl.put( document, this );
         }
      }
      
   }
   
   /**
    * Holds one GL detail entry; get negates credits and formats the amount once, and put prints
    * the row and adds it to the GL debit and credit totals.
    */
   public class GLDetail
   {
      PostingJournal pj;
      
      String serial = "";
      Option systemGenerated = new Option( "-", "No" );
      Option category = new Option( "", "" );
      Option denomination = new Option( "-", "None" );
      String glAccountSerial = "";
      String glAccountNumber = "";
      Option entryType = new Option( "E", "Default" );
      String amount = "0.00";
      Money amountMoney = new Money();
      String comment = "";
      String reference = "";

      String formattedAmount = "0.00";                  // amount formatted to display format ("," placed)

      public GLDetail( PostingJournal pj )
      {
         this.pj = pj;
      }
      
      public void get( XMLSerialize xml ) throws XMLStreamException
      {
         while( xml.nextSubElement() )
         {
            if( xml.nameEquals( "serial" ) )
            {
               serial = xml.getString();
            }
            else if( xml.nameEquals( "systemGenerated" ) )
            {
               systemGenerated = xml.getOption();
            }
            else if( xml.nameEquals( "category" ) )
            {
               category = xml.getOption();
            }
            else if( xml.nameEquals( "denomination" ) )
            {
               denomination = xml.getOption();
            }
            else if( xml.nameEquals( "glAccountSerial" ) )
            {
               glAccountSerial = xml.getString();
            }
            else if( xml.nameEquals( "glAccountNumber" ) )
            {
               glAccountNumber = xml.getString();
            }
            else if( xml.nameEquals( "entryType" ) )
            {
               entryType = xml.getOption();
            }
            else if( xml.nameEquals( "amount" ) )
            {
               amount = xml.getString();
               amountMoney.fromString( amount );
            }
            else if( xml.nameEquals( "comment" ) )
            {
               comment = xml.getString();
            }
            else if( xml.nameEquals( "reference" ) )
            {
               reference = xml.getString();
            }
            else
            {
               pj.testSkipElement( xml );
            }
         }
         
         // credits (entryType "C") are carried as negative amounts
         if( entryType.equals( "C" ) )
         {
            amountMoney = ( new Money( 0 ) ).subtract( amountMoney );
         }
         
         // convert a copy of the amount to display format
         formattedAmount = pj.dataFormat.convertMoneyToDisplay( amountMoney.toString() );
      }

      /**
       * Prints one GL detail row under the GL header, with a second row for a comment when one was
       * read, all as one detail.
       */
      public void put( Document document, GL gl ) throws DocumentException
      {
         boolean dup0Seq = pj.currentTranSerial.equals( pj.lastTranSerialPrinted ) ? true : false;

         PdfPTable outerTable = new PdfPTable( 1 );
         outerTable.setWidthPercentage( 100 );

         if( !pj.lastHeaderType.equals( "GLDetail" ) )         // put a header row if header type changed 
         {
            putHeader();
         }
         pj.lastHeaderType = "GLDetail";

         PdfPCell pdfPCell = null;
         Phrase phrase = null;
         Font courn8 = new Font( pj.COURN8 );
         Font courb8 = new Font( pj.COURB8 );

         final int TABLECOLUMNS = pj.FIXEDCOLUMNS;                   // named constant for the columns in the table

         // fill in table factors from posting record
         PdfPTable t = new PdfPTable( new float[] { (float)(20.0/TABLECOLUMNS),
            (float)(11.0/TABLECOLUMNS), (float)(11.0/TABLECOLUMNS),
            (float)(20.0/TABLECOLUMNS), (float)(11.0/TABLECOLUMNS),
            (float)(16.0/TABLECOLUMNS), (float)(2.0/TABLECOLUMNS),
            (float)(41.0/TABLECOLUMNS) } );

         // Eight columns: serial and post date, effective date from the parent GL, account number,
         // entry type description, amount, a 2-column gap and reference.
         t.setWidthPercentage( 100 );
         t.getDefaultCell().setBorder( 0 );
         t.getDefaultCell().setHorizontalAlignment( Element.ALIGN_LEFT );

         // serial and posting date only on the first line of a transaction
         if( !dup0Seq )
         {
            String catArrow = " ";
            if( !pj.currentTranDupSequence.equals( "0" ) )
            {
               catArrow = "*";
            }
            catArrow += pj.currentTranSerial;
            phrase = new Phrase( catArrow, courn8 );
            t.addCell( phrase );

            phrase = new Phrase( pj.dataFormat.convertDateToDisplay( pj.currentTranPostingDate ), courn8 );
            t.addCell( phrase );
         }
         else
         {
            PdfPCell cell = new PdfPCell( new Phrase( "", courn8 ) );
            cell.setBorder( 0 );
            cell.setColspan( 2 );
            t.addCell( cell );
         }

         // The effective date comes from the parent GL step, not from the detail entry.
         phrase = new Phrase( pj.dataFormat.convertDateToDisplay( gl.effectiveDate ), courn8 );
         t.addCell( phrase );

         t.addCell( new Phrase( glAccountNumber, courn8 ) );

         t.addCell( new Phrase( entryType.getDescription(), courn8 ) );

         t.getDefaultCell().setHorizontalAlignment( Element.ALIGN_RIGHT );
         // formattedAmount was built from the already negated value, so credits print as negative
         // amounts.
         t.addCell( new Phrase( formattedAmount, courn8 ) );

         t.getDefaultCell().setHorizontalAlignment( Element.ALIGN_LEFT );
         t.addCell( new Phrase( "", courn8 ) );

         t.addCell( new Phrase( reference, courn8 ) );

         // A comment adds a second row: a blank spanning the first two columns, then the comment
         // spanning the remaining six, 2 + 6 = 8.
         if( !comment.isEmpty() )
         {
            t.getDefaultCell().setColspan( 2 );
            t.addCell( new Phrase( "", courn8 ) );
            t.getDefaultCell().setColspan( 6 );
            t.addCell( new Phrase( "Comment: " + comment, courn8 ) );
         }
         t.getDefaultCell().setColspan( 1 );

         pdfPCell = new PdfPCell( t );
         pdfPCell.setBorder( 0 );
         outerTable.addCell( pdfPCell );

         pj.putDetail( document, outerTable );

         // captures the gl entry in the debit/credit counts and totals
         if( entryType.equals( "D" ) )
         {
            // Example: a debit of 100.00 adds 100.00 here; a credit of 40.00 was negated when read
            // and adds -40.00 to the credit total, so the net printed later is 60.00. Entries of
            // any other type count only in glDetTotCount.
            pj.glDetDebitCount++;
            pj.glDetDebitTotal.add( amountMoney );
         }
         else if( entryType.equals( "C" ) )
         {
            pj.glDetCreditCount++;
            pj.glDetCreditTotal.add( amountMoney );
         }
         pj.glDetTotCount++;
      }

      public void putHeader() throws DocumentException
      {
         // Heading row matching the eight GL columns, sent to the outer putHeader to start a new
         // running table.
         PdfPTable t = null;
         Font courb8Wh = new Font( pj.COURB8 );
         courb8Wh.setColor( java.awt.Color.WHITE );

         final int TABLECOLUMNS = pj.FIXEDCOLUMNS;                   // named constant for the columns in the table

         // fill in table factors from composite data
         t = new PdfPTable( new float[] { (float)(20.0/TABLECOLUMNS),
            (float)(11.0/TABLECOLUMNS), (float)(11.0/TABLECOLUMNS),
            (float)(20.0/TABLECOLUMNS), (float)(11.0/TABLECOLUMNS),
            (float)(16.0/TABLECOLUMNS), (float)(2.0/TABLECOLUMNS),
            (float)(41.0/TABLECOLUMNS) } );

         t.setWidthPercentage( 100 );
         t.getDefaultCell().setBorder( 0 );
         t.getDefaultCell().setHorizontalAlignment( Element.ALIGN_LEFT );
         t.getDefaultCell().setBackgroundColor( pj.SLATE );

         t.addCell( new Phrase( " Serial", courb8Wh ) );

         t.addCell( new Phrase( "PostDate", courb8Wh ) );

         t.addCell( new Phrase( "EffDate", courb8Wh ) );

         t.getDefaultCell().setBackgroundColor( pj.SLATE );
         t.addCell( new Phrase( "GL Account", courb8Wh ) );
         t.addCell( new Phrase( "EntryType", courb8Wh ) );
         t.getDefaultCell().setHorizontalAlignment( Element.ALIGN_RIGHT );
         t.addCell( new Phrase( "Amount", courb8Wh ) );

         t.getDefaultCell().setHorizontalAlignment( Element.ALIGN_LEFT );
         t.addCell( new Phrase( "", courb8Wh ) );

         t.addCell( new Phrase( "Reference", courb8Wh ) );

         pj.putHeader( pj.document, t );
      }
   }

   /**
    * Holds a currency transaction step, its CTR flag and its currency detail entries, read from
    * the step's children.
    */
   public class CurrTran extends StepContent
   {
      String serial = "";
      Option systemGenerated = new Option( "-", "No" );
      Option status = new Option( "P", "Posted" );
      Option category = new Option( "", "" );
      String amount = "0.00";
      Option ctrProduced = new Option( "N", "No" );

      ArrayList<CurrDetail> currDetailArrayList = new ArrayList<CurrDetail>();

      /**
       * Resets the outer report's current currency transaction fields to this object's initial
       * values when it is created.
       */
      public CurrTran( PostingJournal pj )
      {
         super( pj );
         pj.currCurrTranSerial = serial;
         pj.currCurrTranCategory = category;
         pj.currCurrCTR = ctrProduced;
         pj.currCurrAmount = amount;
      }

      public void get( XMLSerialize xml ) throws XMLStreamException
      {
         while( xml.nextSubElement() )
         {
            if( xml.nameEquals( "serial" ) )
            {
               serial = xml.getString();
            }
            else if( xml.nameEquals( "systemGenerated" ) )
            {
               systemGenerated = xml.getOption();
            }
            else if( xml.nameEquals( "status" ) )
            {
               status = xml.getOption();
            }
            else if( xml.nameEquals( "category" ) )
            {
               category = xml.getOption();
            }
            else if( xml.nameEquals( "amount" ) )
            {
               amount = xml.getString();
            }
            else if( xml.nameEquals( "currencyTransactionReportProduced" ) )
            {
               ctrProduced = xml.getOption();
            }
            else if( xml.nameEquals( "currencyDetail" ) )
            {
               CurrDetail cd = new CurrDetail( pj );
               cd.get( xml );
               currDetailArrayList.add( cd );
            }
            else
            {
               pj.testSkipElement( xml );
            }
         }
      }

      @Override
      public void put( Document document, PdfPTable tranTable, PostingRequest pr ) throws DocumentException
      {
      }
      
      public void putHeader( Document document, PdfPTable tranTable, boolean dup0Seq) throws DocumentException
      {
      }
   }
   
   /**
    * Holds one currency detail entry: date, person option and serial, person description and
    * aggregate amount as read.
    */
   public class CurrDetail
   {
      PostingJournal pj;

      String serial = "";
      Option systemGenerated = new Option( "-", "No" );
      String date = "";
      Option personOption = new Option( "", "" );
      String personSerial = "";
      String personRowDescription = "";
      String personAggregateAmount = "";

      public CurrDetail( PostingJournal pj )
      {
         this.pj = pj;
      }

      public void get( XMLSerialize xml ) throws XMLStreamException
      {
         while( xml.nextSubElement() )
         {
            if( xml.nameEquals( "serial" ) )
            {
               serial = xml.getString();
            }
            else if( xml.nameEquals( "systemGenerated" ) )
            {
               systemGenerated = xml.getOption();
            }
            else if( xml.nameEquals( "date" ) )
            {
               date = xml.getString();
            }
            else if( xml.nameEquals( "personOption" ) )
            {
               personOption = xml.getOption();
            }
            else if( xml.nameEquals( "personSerial" ) )
            {
               personSerial = xml.getString();
            }
            else if( xml.nameEquals( "personRowDescription" ) )
            {
               personRowDescription = xml.getString();
            }
            else if( xml.nameEquals( "aggregateAmount" ) )
            {
               personAggregateAmount = xml.getString();
            }
            else
            {
               pj.testSkipElement( xml );
            }
         }
      }
   }

   /**
    * Holds one result step: target, category, reason, security event, an identifier or
    * description, and typed contents that put formats by data type.
    */
   public class TranResult extends StepContent
   {
      String serial = "";
      Option systemGenerated = new Option( "-", "No" );
      String targetAccessKey = "";
      String targetAccessKeyDescription = "";
      Option category = new Option( "", "" );
      Option reason = new Option( "-", "None" );
      String securityEventSerial = "";
      String securityEventDescription = "";
      String securitySeverity = "";
      Option identifier = new Option( "-", "General" );
      String description = "";
      Option dataType = new Option( "N", "None" );
      String contents = "";

      public TranResult( PostingJournal pj )
      {
         super( pj );
      }

      public void get( XMLSerialize xml ) throws XMLStreamException
      {
         while( xml.nextSubElement() )
         {
            if( xml.nameEquals( "serial" ) )
            {
               serial = xml.getString();
            }
            else if( xml.nameEquals( "systemGenerated" ) )
            {
               systemGenerated = xml.getOption();
            }
            else if( xml.nameEquals( "targetAccessKey" ) )
            {
               targetAccessKey = xml.getString();
            }
            else if( xml.nameEquals( "targetAccessKeyDescription" ) )
            {
               targetAccessKeyDescription = xml.getString();
            }
            else if( xml.nameEquals( "category" ) )
            {
               category = xml.getOption();
            }
            else if( xml.nameEquals( "reason" ) )
            {
               reason = xml.getOption();
            }
            else if( xml.nameEquals( "securityEventSerial" ) )
            {
               securityEventSerial = xml.getString();
            }
            else if( xml.nameEquals( "securityEventDescription" ) )
            {
               securityEventDescription = xml.getString();
            }
            else if( xml.nameEquals( "securitySeverity" ) )
            {
               securitySeverity = xml.getString();
            }
            else if( xml.nameEquals( "identifier" ) )
            {
               identifier = xml.getOption();
            }
            else if( xml.nameEquals( "description" ) )
            {
               description = xml.getString();
            }
            else if( xml.nameEquals( "dataType" ) )
            {
               dataType = xml.getOption();
            }
            else if( xml.nameEquals( "contents" ) )
            {
               contents = xml.getString();
            }
            else
            {
               pj.testSkipElement( xml );
            }
         }
      }

      /**
       * Prints one six-column result row as a detail; results add nothing to any totals.
       */
      @Override
      public void put( Document document, PdfPTable tranTable, PostingRequest pr ) throws DocumentException
      {
         boolean dup0Seq = pj.currentTranSerial.equals( pj.lastTranSerialPrinted ) ? true : false;

         PdfPTable outerTable = new PdfPTable( 1 );
         outerTable.setWidthPercentage( 100 );

         if( !pj.lastHeaderType.equals( "TranResult" ) )         // put a header row if header type changed 
         {
            putHeader();
         }
         pj.lastHeaderType = "TranResult";

         PdfPCell pdfPCell = null;
         Phrase phrase = null;
         Font courn8 = new Font( pj.COURN8 );

         final int TABLECOLUMNS = pj.FIXEDCOLUMNS;                   // named constant for the columns in the table

         // fill in table factors from posting record
         PdfPTable t = new PdfPTable( new float[] { (float)(20.0/TABLECOLUMNS),
            (float)(11.0/TABLECOLUMNS), (float)(20.0/TABLECOLUMNS),
            (float)(12.0/TABLECOLUMNS), (float)(37.0/TABLECOLUMNS),
            (float)(32.0/TABLECOLUMNS) } );

         t.setWidthPercentage( 100 );
         t.getDefaultCell().setBorder( 0 );
         t.getDefaultCell().setHorizontalAlignment( Element.ALIGN_LEFT );

         // serial and posting date only on the first line of a transaction
         if( !dup0Seq )
         {
            String catArrow = " ";
            if( !pj.currentTranDupSequence.equals( "0" ) )
            {
               catArrow = "*";
            }
            catArrow += pj.currentTranSerial;
            phrase = new Phrase( catArrow, courn8 );
            t.addCell( phrase );

            phrase = new Phrase( pj.dataFormat.convertDateToDisplay( pj.currentTranPostingDate ), courn8 );
            t.addCell( phrase );
         }
         else
         {
            PdfPCell cell = new PdfPCell( new Phrase( "", courn8 ) );
            cell.setBorder( 0 );
            cell.setColspan( 2 );
            t.addCell( cell );
         }

         t.addCell( new Phrase( targetAccessKeyDescription, courn8 ) );

         t.addCell( new Phrase( category.getDescription(), courn8 ) );

         // identifier or description goes here
         if( ( description != null ) && !description.isEmpty() )
         {
            // A non-empty description is shown; otherwise the identifier's description, "General"
            // by default, fills the cell.
            t.addCell( new Phrase( description, courn8 ) );
         }
         else
         {
            t.addCell( new Phrase( identifier.getDescription(), courn8 ) );
         }
          
         // set contents string
         String displayContents = contents;
         // Data types "L" and "B" replace the contents with a placeholder word, "M" formats them
         // as money and "D" as a date; any other type, the default "N" included, prints the
         // contents as read.
         if( dataType.equals( "L" ) )
         {
            displayContents = "(Document)";
         }
         else if( dataType.equals( "B" ) )
         {
            displayContents = "(Binary)";
         }
         else if( dataType.equals( "M" ) )
         {
            displayContents = pj.dataFormat.convertMoneyToDisplay( displayContents );
         }
         else if( dataType.equals( "D" ) )
         {
            displayContents = pj.dataFormat.convertDateToDisplay( displayContents );
         }
         t.getDefaultCell().setHorizontalAlignment( Element.ALIGN_RIGHT );
         t.addCell( new Phrase( displayContents, courn8 ) );

         pdfPCell = new PdfPCell( t );
         pdfPCell.setBorder( 0 );
         outerTable.addCell( pdfPCell );

         pj.putDetail( document, outerTable );

      }

      public void putHeader() throws DocumentException
      {
         // Heading row matching the six result columns, sent to the outer putHeader to start a new
         // running table.
         PdfPTable t = null;
         Font courb8Wh = new Font( pj.COURB8 );
         courb8Wh.setColor( java.awt.Color.WHITE );

         final int TABLECOLUMNS = pj.FIXEDCOLUMNS;                   // named constant for the columns in the table

         // fill in table factors from composite data
         t = new PdfPTable( new float[] { (float)(20.0/TABLECOLUMNS),
            (float)(11.0/TABLECOLUMNS), (float)(20.0/TABLECOLUMNS),
            (float)(12.0/TABLECOLUMNS), (float)(37.0/TABLECOLUMNS),
            (float)(32.0/TABLECOLUMNS) } );

         t.setWidthPercentage( 100 );
         t.getDefaultCell().setBorder( 0 );
         t.getDefaultCell().setHorizontalAlignment( Element.ALIGN_LEFT );

         t.getDefaultCell().setBackgroundColor( pj.SLATE );
         t.addCell( new Phrase( " Serial", courb8Wh ) );

         t.addCell( new Phrase( "PostDate", courb8Wh ) );
         t.getDefaultCell().setBackgroundColor( pj.SLATE );
         t.addCell( new Phrase( "Target", courb8Wh ) );
         t.addCell( new Phrase( "Category", courb8Wh ) );
         t.addCell( new Phrase( "Description/Identifier", courb8Wh ) );
         t.getDefaultCell().setHorizontalAlignment( Element.ALIGN_RIGHT );
         t.addCell( new Phrase( "Contents", courb8Wh ) );

         pj.putHeader( pj.document, t );

      }
   }

   // writes grand totals at end of report
   public void putTotals( Document document ) throws DocumentException
   {
      // Writes up to three totals tables, monetary, GL detail and posting item, each only when its
      // count is above zero, each with its own bookmark at the current position and followed by a
      // new page.
      Phrase phrase = null;
      PdfPCell pdfPCell = null;
      Font courb8Wh = new Font( COURB8 );
      courb8Wh.setColor( Color.WHITE );

      PdfPTable t = null;
      final int TABLECOLUMNS = FIXEDCOLUMNS;                      // named constant for the columns in the table
      final int COLUMNS = 8;                                      // set number of columns for inner table
      
      // monetary totals
      if( monTotCount > 0 )
      {
         // this outlines the document for the print page number in the toc
         new PdfOutline( outlineRoot, new PdfDestination( PdfDestination.FITH, 
            pdfWriter.getVerticalPosition( true ) ), "Monetary Totals", true );

         // Eight columns: category, count and the six amount totals in monCategoryTotals order.
         t = new PdfPTable( new float[] { (float)( 20.0/TABLECOLUMNS ),
                  (float)( 10.0/TABLECOLUMNS ), (float)( 16.0/TABLECOLUMNS ),
                  (float)( 16.0/TABLECOLUMNS ), (float)( 16.0/TABLECOLUMNS ),
                  (float)( 16.0/TABLECOLUMNS ), (float)( 16.0/TABLECOLUMNS ),
                  (float)( 12.0/TABLECOLUMNS ) } );

         t.setWidthPercentage( 100 );

         // blank spacer row across the table
         pdfPCell = new PdfPCell( new Phrase( "", courb8Wh ) );
         pdfPCell.setColspan( COLUMNS );
         pdfPCell.setBorder( 0 );
         t.addCell( pdfPCell );

         // switch to color slate for totals header row
         t.getDefaultCell().setBackgroundColor( SLATE );
         t.getDefaultCell().setBorder( 0 );

         // set column span to expand other fields
         t.getDefaultCell().setHorizontalAlignment( Element.ALIGN_LEFT );
         t.getDefaultCell().setColspan( COLUMNS );
         t.addCell( new Phrase( "Monetary Totals", courb8Wh ) );
         t.getDefaultCell().setColspan( 1 );

         // column titles
         t.addCell( new Phrase( "TranCategory", courb8Wh ) );
         t.getDefaultCell().setHorizontalAlignment( Element.ALIGN_RIGHT );
         t.addCell( new Phrase( "Count", courb8Wh ) );
         t.addCell( new Phrase( "TranAmount", courb8Wh ) );
         t.addCell( new Phrase( "Principal", courb8Wh ) );
         t.addCell( new Phrase( "Interest", courb8Wh ) );
         t.addCell( new Phrase( impoundText, courb8Wh ) );
         t.addCell( new Phrase( "LateFee", courb8Wh ) );
         t.addCell( new Phrase( "OtherChgs", courb8Wh ) );

         // Only the spacer and the title row repeat as header rows; the column titles row is the
         // first body row, so AlternatingBackground shades from the first data row on.
         t.setHeaderRows( 2 );

         Font numsn8 = new Font( COURN8 );
         Font numsb8 = new Font( COURB8 );
         t.getDefaultCell().setBackgroundColor( null );          // get out of color for header row

         // Rows come out category by category in table order, each category's sign 0 row before
         // its starred sign 1 row; a slot with a zero count prints nothing.
         for( int categoryIdx = 0; categoryIdx < 8; categoryIdx++ )
         {
            for( int debCred = 0; debCred < 2; debCred++ )
            {
               if( monCategoryCounts[debCred][categoryIdx] > 0 )
               {
                  t.getDefaultCell().setHorizontalAlignment( Element.ALIGN_LEFT );

                  if( debCred == 1 )
                  {
                     phrase = new Phrase( "*" + monCatDescriptions[categoryIdx], numsn8 );
                  }
                  else
                  {
                     phrase = new Phrase( monCatDescriptions[categoryIdx], numsn8 );
                  }
                  t.addCell( phrase );
                  
                  t.getDefaultCell().setHorizontalAlignment( Element.ALIGN_RIGHT );
                  t.addCell( new Phrase( String.valueOf( monCategoryCounts[debCred][categoryIdx] ),
                     numsn8 ) );

                  for( int total = 0; total < 6; total++ )
                  {
                     t.addCell( new Phrase( dataFormat.convertMoneyToDisplay(
                        monCategoryTotals[debCred][categoryIdx][total].toString() ), numsn8 ) );
                  }

               }
            }
         }
         t.setTableEvent( new AlternatingBackground() );
         this.document.add( t );
         this.document.newPage();
      }

      // Three rows follow: debits, credits and a bold total whose count is glDetTotCount, so
      // entries of other types appear in that count but in neither amount.
      if( glDetTotCount > 0 )
      {
         // this outlines the document for the print page number in the toc
         new PdfOutline( outlineRoot, new PdfDestination( PdfDestination.FITH,
            pdfWriter.getVerticalPosition( true ) ), "GL Detail Totals", true );

         Font helvb8WH = null;
         helvb8WH= new Font( COURB8 );
         helvb8WH.setColor( java.awt.Color.WHITE );

         // first drop a table with cols with a box
         t = new PdfPTable( new float[] { (float)( 20.0/TABLECOLUMNS ),
            (float)( 12.0/TABLECOLUMNS ), (float)( 18.0/TABLECOLUMNS ),
            (float)( 72.0/TABLECOLUMNS ) } );
         t.setWidthPercentage( 100 );

         // blank spacer row across the table
         pdfPCell = new PdfPCell( new Phrase( "", helvb8WH ) );
         pdfPCell.setColspan( COLUMNS - 4 );
         pdfPCell.setBorder( 0 );
         t.addCell( pdfPCell );

         // switch to color slate for totals header row
         t.getDefaultCell().setBackgroundColor( SLATE );
         t.getDefaultCell().setBorder( 0 );

         // set column span to expand other fields
         t.getDefaultCell().setHorizontalAlignment( Element.ALIGN_LEFT );
         t.getDefaultCell().setColspan( COLUMNS - 1 );
         t.addCell( new Phrase( "GL Detail Totals", helvb8WH ) );
         t.getDefaultCell().setColspan( 1 );

         // column titles
         t.addCell( new Phrase( "TranCategory", helvb8WH ) );
         t.getDefaultCell().setHorizontalAlignment( Element.ALIGN_RIGHT );
         t.addCell( new Phrase( "Count", helvb8WH ) );
         t.addCell( new Phrase( "TranAmount", helvb8WH ) );
         t.addCell( new Phrase( "", helvb8WH ) );

         t.setHeaderRows( 2 );

         Font numsn8 = new Font( COURN8 );
         Font numsb8 = new Font( COURB8 );
         t.getDefaultCell().setBackgroundColor( null );          // get out of color for header row

         final String debitsTitle = "Debits";
         final String creditsTitle = "Credits";
         final String totalsTitle = "Total/Net";

         t.getDefaultCell().setHorizontalAlignment( Element.ALIGN_LEFT );
         t.addCell( new Phrase( debitsTitle, numsn8 ) );

         t.getDefaultCell().setHorizontalAlignment( Element.ALIGN_RIGHT );
         t.addCell( new Phrase( String.valueOf( glDetDebitCount ), numsn8 ) );

         t.addCell( new Phrase( dataFormat.convertMoneyToDisplay(
            glDetDebitTotal.toString() ), numsn8 ) );

         t.addCell( new Phrase( "", numsn8 ) );

         t.getDefaultCell().setHorizontalAlignment( Element.ALIGN_LEFT );
         t.addCell( new Phrase( creditsTitle, numsn8 ) );

         t.getDefaultCell().setHorizontalAlignment( Element.ALIGN_RIGHT );
         t.addCell( new Phrase( String.valueOf( glDetCreditCount ), numsn8 ) );

         t.addCell( new Phrase( dataFormat.convertMoneyToDisplay(
            glDetCreditTotal.toString() ), numsn8 ) );

         t.addCell( new Phrase( "", numsn8 ) );

         t.getDefaultCell().setHorizontalAlignment( Element.ALIGN_LEFT );
         t.addCell( new Phrase( totalsTitle, numsb8 ) );

         t.getDefaultCell().setHorizontalAlignment( Element.ALIGN_RIGHT );
         t.addCell( new Phrase( String.valueOf( glDetTotCount ), numsb8 ) );

         // Credits were turned negative when read, so the net is the credit total plus the debit
         // total.
         Money tot = new Money( glDetCreditTotal );
         tot.add( glDetDebitTotal );

         t.addCell( new Phrase( dataFormat.convertMoneyToDisplay( 
            tot.toString() ), numsb8 ) );

         t.addCell( new Phrase( "", numsb8 ) );

         t.setTableEvent( new AlternatingBackground() );
         this.document.add( t );
         this.document.newPage();
      }

      // Four columns: category, count, amount and a blank filler; rows follow the same order and
      // starring as the monetary table.
      if( piTotCount > 0 )
      {
         // this outlines the document for the print page number in the toc
         new PdfOutline( outlineRoot, new PdfDestination( PdfDestination.FITH, 
            pdfWriter.getVerticalPosition( true ) ), "Posting Item Totals", true );

         Font helvb8WH = null;
         helvb8WH= new Font( COURB8 );
         helvb8WH.setColor( java.awt.Color.WHITE );

         // first drop a table with cols with a box
         t = new PdfPTable( new float[] { (float)( 20.0/TABLECOLUMNS ),
            (float)( 12.0/TABLECOLUMNS ), (float)( 18.0/TABLECOLUMNS ),
            (float)( 72.0/TABLECOLUMNS ) } );
         t.setWidthPercentage( 100 );

         // blank spacer row across the table
         pdfPCell = new PdfPCell( new Phrase( "", helvb8WH ) );
         pdfPCell.setColspan( COLUMNS - 4 );
         pdfPCell.setBorder( 0 );
         t.addCell( pdfPCell );

         // switch to color slate for totals header row
         t.getDefaultCell().setBackgroundColor( SLATE );
         t.getDefaultCell().setBorder( 0 );

         // set column span to expand other fields
         t.getDefaultCell().setHorizontalAlignment( Element.ALIGN_LEFT );
         t.getDefaultCell().setColspan( COLUMNS - 1 );
         t.addCell( new Phrase( "Posting Item Totals", helvb8WH ) );
         t.getDefaultCell().setColspan( 1 );

         // column titles
         t.addCell( new Phrase( "TranCategory", helvb8WH ) );
         t.getDefaultCell().setHorizontalAlignment( Element.ALIGN_RIGHT );
         t.addCell( new Phrase( "Count", helvb8WH ) );
         t.addCell( new Phrase( "TranAmount", helvb8WH ) );
         t.addCell( new Phrase( "", helvb8WH ) );

         t.setHeaderRows( 2 );

         Font numsn8 = new Font( COURN8 );
         t.getDefaultCell().setBackgroundColor( null );          // get out of color for header row

         // Rows use piCatDescriptions, so index 1 prints "None" for code "-" and index 0 prints
         // "Other" for codes not in piCatCodes.
         for( int category = 0; category < 12; category++ )
         {
            for( int debCred = 0; debCred < 2; debCred++ )
            {
               if( piCategoryCounts[debCred][category] > 0 )
               {
                  t.getDefaultCell().setHorizontalAlignment( Element.ALIGN_LEFT );
                  if( debCred == 1 )
                  {
                     phrase = new Phrase( "*" + piCatDescriptions[category],
                        numsn8 );
                  }
                  else
                  {
                     phrase = new Phrase( piCatDescriptions[category],
                        numsn8 );
                  }
                  t.addCell( phrase );

                  t.getDefaultCell().setHorizontalAlignment( Element.ALIGN_RIGHT );
                  t.addCell( new Phrase( String.valueOf(piCategoryCounts[debCred][category]),
                     numsn8 ) );

                  t.addCell( new Phrase( dataFormat.convertMoneyToDisplay(
                     piCategoryTotals[debCred][category].toString() ), numsn8 ) );

                  t.addCell( new Phrase( "", numsn8 ) );
               }
            }
         }
         t.setTableEvent( new AlternatingBackground() );
         this.document.add( t );
         this.document.newPage();
      }

   }
   
   // skips an element this report does not use
   public void testSkipElement( XMLSerialize xml ) throws XMLStreamException
   {
      // Called from every get loop for a child name it does not handle; both branches call
      // skipElement on the reader.
      if( DEBUGMODE )
      {
         xml.skipElement();
      }
      else
      {
         xml.skipElement();
      }
   }

   /**
    * Wraps the given outer table in a borderless cell and appends it to the running tranTable
    * field, shading even-numbered details and sending the table to the document every twentieth
    * detail. It also records the current transaction serial, which the step put methods compare to
    * decide whether to repeat serial and posting date.
    */
   public void putDetail( Document document, PdfPTable outerTable ) throws DocumentException
   {
      PdfPCell pdfPcell = new PdfPCell( outerTable );
      pdfPcell.setBorder( 0 );

      // shade adjacent detail items to provide visual alignment guide
      detailCount++;
      // Example: details 1, 3, 5 stay white and 2, 4, 6 get LIGHTBLUE; the count runs across the
      // whole report, not per transaction or per header.
      if ( detailCount % 2 == 0 )
      {
         pdfPcell.setBackgroundColor( LIGHTBLUE );
      }
      tranTable.addCell( pdfPcell );
      
      // set the lastTranSerialPrinted to the last tran written
      lastTranSerialPrinted = currentTranSerial;

      // flush the partial table to the document every 20 details
      if( detailCount % 20 == 0 )
      {
         // openTable made tranTable incomplete, so iText writes the finished rows now and keeps
         // the table open for more, rather than holding every detail until the end.
         document.add( tranTable );
      }

   }
   
   /**
    * Starts a new running table for a change of detail type: closes and adds the current table,
    * opens a new one whose blank row is a header, adds the column heading, and raises the header
    * count to 2 so both repeat on each new page.
    */
   public void putHeader( Document document, PdfPTable outerTable ) throws DocumentException
   {
      PdfPCell pdfPcell = new PdfPCell( outerTable );
      pdfPcell.setBorder( 0 );
      closeTableAndReopen();                   // close last table and reopen for a tran header type change
      tranTable.addCell( pdfPcell );
      tranTable.setHeaderRows( 2 );
   }
   
   /**
    * Creates the one-column running table marked incomplete with a single blank header row;
    * putHeader later adds the column heading as a second header row.
    */
   public void openTable()
   {
      tranTable = new PdfPTable( 1 );
      tranTable.setComplete( false );
      tranTable.setWidthPercentage( 100 );
      PdfPCell cell = new PdfPCell( new Phrase( " " ) );
      cell.setBorder( 0 );
      tranTable.addCell( cell );
      tranTable.setHeaderRows( 1 );
   }
   
   public void closeTableAndReopen() throws DocumentException
   {
      // Marking the table complete before adding it lets iText write its last rows; the field is
      // then replaced, so a caller still holding the old table no longer feeds the document.
      tranTable.setComplete( true );
      document.add( tranTable );
      openTable();                             // reopen a table with 1 row for a new tran header type                      
   }
   
   // main entry for posting report
   public void processPostingJournal() throws DocumentException, XMLStreamException,
      FileNotFoundException, IOException
   {
      // create a document with landscape default
      document = new Document( pagesize );
      // The writer and page event are attached before document.open, so the first page's start and
      // end events already count and draw it.
      pdfWriter = PdfWriter.getInstance( document, os );
      HeaderFooter event = new HeaderFooter( this );
      // The art box lies 36 points inside each edge of the 792 by 612 page; HeaderFooter draws the
      // title along its top and the page number below its bottom.
      pdfWriter.setBoxSize( "art", new Rectangle( 36, 36, 756, 576 ) );
      pdfWriter.setPageEvent( event );

      document.addTitle( "Posting Journal" );
      document.addAuthor( "Report Author, Example Co." );
      document.addSubject( "Posting Journal" );
      document.addKeywords( "Posting Journal, Exceptions, Batch, Report" );
      document.addCreator( "PostingJournal.java, using iText" );

      document.open();

      // this initializes an outer root outline in the document object
      outlineRoot = pdfWriter.getRootOutline();

      // open the init file detail table
      openTable();

      // The root element must be postingJournal; any other name stops the run with an
      // XMLStreamException naming it, after the PDF has already been opened.
      xml.getRootElement();
      if( !xml.nameEquals( "postingJournal" ) )
      {
         throw new XMLStreamException( "Invalid root element name - " + xml.getNameLocalPart() );
      }

      // The page header starts with the prologue's defaults. Its values reach the header once its
      // element has been read.
      Prologue p = new Prologue( this );
      event.setInstitutionId( p.institutionId );
      event.setInstitutionName( p.institutionName );
      event.setProductionDate( p.productionDate );
      event.setProductionTime( p.productionTime );
      event.setReportTitle( p.reportTitle );
      
      // each transaction is read in full, then printed according to the report mode
      while( xml.nextSubElement() )
      {
         // A prologue may come anywhere among the transactions: its values reach the page header
         // from then on, and its terminology affects only steps read after it.
         if( xml.nameEquals( "prologue" ) )
         {
            p.get( xml );
            event.setInstitutionId( p.institutionId );
            event.setInstitutionName( p.institutionName );
            event.setProductionDate( p.productionDate );
            event.setProductionTime( p.productionTime );
            event.setReportTitle( p.reportTitle );
         }
         else if( xml.nameEquals( "transaction" ) )
         {
            Transaction tr = new Transaction( this );
            tr.get( xml );
            if( tr.dupSequence.equals( "0" ) )             // only print out the 0-sequence, original transaction material
            {
               // Mode filter: All prints every transaction, Posting prints category "A", Exception
               // prints category "D", and ExceptionWithMonetary prints category "D" only with
               // monetary steps. A transaction not printed adds nothing to the totals, because
               // counting happens in the step put methods.
               if( reportMode.equals( REPORTMODEALL ) )
               {
                  tr.put( document, tranTable );
               }
               else if( tr.category.equals( "A" ) &&
                  reportMode.equals( REPORTMODEPOSTING ) )
               {
                  tr.put( document, tranTable );
               }
               else if( tr.category.equals( "D" ) && 
                  reportMode.equals( REPORTMODEEXCEPTION ) )
               {
                  tr.put( document, tranTable );
               }
               else if( tr.category.equals( "D" ) && 
                  reportMode.equals( REPORTMODEEXCEPTIONWITHMONETARY ) )
               {
                  if( COMBINEEXCEPTIONS && ( tr.monetaryCount > 0 ) )
                  {
                     tr.put( document, tranTable );
                  }
               }
            }
         }
         else
         {
            testSkipElement( xml );
         }
      }
      // The last running table is closed and added before the totals, so every detail comes before
      // them.
      tranTable.setComplete( true );
      document.add( tranTable );
      document.newPage();

      // The totals come next, then the prologue's Batch Answers page; closing the document last
      // finishes the PDF output.
      putTotals( document );

      p.put( document );

      document.close();
   }
}
