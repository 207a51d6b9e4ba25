/*
 * Reads an XML batch of analysis statement data from an input stream and writes it to a
 * letter-size PDF. It then prints the page count as XML on standard output. processStatements
 * opens the iText document, checks the root element and walks its children. The prologue supplies
 * institution data for every statement header. Each envelope is parsed into a tree of inner
 * classes (Envelope, AnalysisStatement, Account, Share, Analysis with its Consolidation and
 * Service rows) and written out before the next envelope is read. The epilogue adds a results
 * table on a fresh page. The data classes each read their section with a get method that loops
 * over xml.nextSubElement and passes unrecognized children to testSkipElement. The printable
 * classes have put methods that call down the same tree. They share state through the outer
 * instance: the prologue, the page counter advanced by the HeaderFooter page event, the statement
 * counter and the DataFormat formatter.
 */
package com.prirezo.batch;

import com.prirezo.common.DataFormat;
import com.prirezo.script.Base64;
import com.prirezo.script.Money;
import com.prirezo.script.Option;
import com.prirezo.script.Rate;
import com.prirezo.script.XMLSerialize;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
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
import java.text.ParseException;
import java.util.ArrayList;

import javax.xml.stream.XMLOutputFactory;

/**
*
* <p>This class produces Analysis Statements from the information
* provided in the Input Data. Each statement comes on a new page
* and the output is a PDF file.<BR>
*
* @see    XMLSerialize
*/
public class AnalysisStatementProduction
{

 /**
  * A final false flag; no code in this class reads it, so it has no effect on the output.
  */
 private final boolean DEBUGMODE = false;
 /**
  * Namespace handed to the XML reader in the constructor; the element names matched by every
  * nameEquals call below are looked up within it.
  */
 private final String ANALYSISSTATEMENTPRODUCTIONNAMESPACE = "http://www.prirezo.com/ns/analysisStatementProduction/v1.0";

 /* Fonts used in the output. */
 private final Font HELVN8 = FontFactory.getFont("Helvetica",         8, Font.NORMAL);
 private final Font HELVB8  = FontFactory.getFont("Helvetica-Bold",    8, Font.BOLD);
 private final Font HELVN10 = FontFactory.getFont("Helvetica",        10, Font.NORMAL);
 private final Font HELVI10 = FontFactory.getFont("Helvetica",        10, Font.ITALIC);
 private final Font HELVNU10= FontFactory.getFont("Helvetica",        10, Font.UNDERLINE);
 private final Font HELVB10 = FontFactory.getFont("Helvetica-Bold",   10, Font.BOLD);
 private final Font HELVBI10= FontFactory.getFont("Helvetica-Bold",   10, Font.BOLDITALIC);
 private final Font HELVBU10= FontFactory.getFont("Helvetica-Bold",   10, Font.UNDERLINE);
 private final Font HELVN12 = FontFactory.getFont("Helvetica",        12, Font.NORMAL);
 private final Font HELVB12 = FontFactory.getFont("Helvetica",        12, Font.BOLD);

 /* Colors used in the output. */
 private final Color SLATE  = new Color(0x69, 0x7F, 0x94);
 /**
  * LIGHTBLUE fills the alternate rows drawn by AlternatingBackground, DARKBLUE colors the
  * statement titles, and SLATE is the header band of the epilogue results table.
  */
 private final Color LIGHTBLUE = new Color(0xDA, 0xEB, 0xEF);
 private final Color DARKBLUE  = new Color(0x0,  0x40, 0x80);

 /* Prologue level variable. */
 private Prologue        prologue = null;

 /* Analysis statement level variables. */
 private int     analysisStatementCount = 0;

 /* Variables to maintain data formats. */
 private int pageNumber = 0;
 /**
  * Shared formatter used by every put method to turn raw date, money and rate strings into display
  * text, and by Address.get to convert effective dates as they are read.
  */
 private DataFormat dataFormat = new DataFormat();
 /**
  * Reader over the input stream, created in the constructor; every get method in this file
  * advances this single cursor, so sections must be read strictly in document order.
  */
 private XMLSerialize xml = null;

 /* Variables used to generate the PDF output file. */
 private Document document = null;
 /**
  * Writer bound to the document and the output stream in processStatements; page events registered
  * on it drive the page counter.
  */
 private PdfWriter pdfWriter = null;
 private InputStream is = null;
 private OutputStream os = null;

 /* Variables used to control page layout. */
 private int pageWidth = 612;            /* Default for letter paper. */
 /**
  * Page size is in PDF points at 72 per inch, so 612 by 792 is 8.5 by 11 inches.
  */
 private int pageHeight = 792;

 /**
  * Built once from the two dimensions above when the instance is created, so changing pageWidth or
  * pageHeight later does not resize the document created in processStatements.
  */
 private Rectangle pagesize = new Rectangle(pageWidth, pageHeight);

 /* Set to "Savings" by the prologue terminology. */
 private String shareSavingsText = "Share";
 /**
  * When true, every optional block of the analysis statement is printed even if its amounts are
  * zero; while false, Analysis.put decides each block from the data.
  */
 private boolean includeAllVerbiage = false;

 /**
  * Entry point for a batch run: opens the two files, runs processStatements to produce the PDF,
  * then reports the page count on standard output for the calling process.
  */
 public static void main ( String [] args ) throws DocumentException, IOException, FileNotFoundException, javax.xml.stream.XMLStreamException, Exception
  {
   String inFile = null;
   String ouFile = null;

   // Exactly two arguments are expected, the input path then the output path; with any other count
   // both names stay null and opening the input stream below throws before any processing starts.
   if (args.length == 2)
    {
     inFile = args[0];
     ouFile = args[1];
    }

/* This is used to read the data that will generate the Analysis Statements. */
   BufferedInputStream is = new BufferedInputStream(new FileInputStream(inFile));

/* This is used to write the PDF file which contains the Analysis Statements. */
   BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(ouFile));

/* Now, run the application. */
   AnalysisStatementProduction pr = new AnalysisStatementProduction(is, os);
   // Reads the whole input and writes the whole PDF; the page count queried below is final only
   // once this returns, because it is advanced by page events during the run.
   pr.processStatements();


/* Pass back the page count as XML on standard output. */
   javax.xml.stream.XMLStreamWriter xmlWriter = XMLOutputFactory.newInstance().createXMLStreamWriter(new BufferedOutputStream(System.out));
   // The result is written as an unnamespaced root element holding one pageCount element, e.g. a
   // run that began 5 pages emits a count of 4 (see getPageCount).
   xmlWriter.writeStartElement("root");

   xmlWriter.writeStartElement("pageCount");
   // The count is written as decimal text; flush below is needed because the writer wraps
   // System.out in a BufferedOutputStream.
   xmlWriter.writeCharacters(new Integer(pr.getPageCount()).toString());
   xmlWriter.writeEndElement();

   xmlWriter.writeEndElement();
   
   xmlWriter.flush();
   xmlWriter.close();

   return;
  }

/** This is the constructor, used to initalize global data at start of run.
  * @param  inputStream  From this stream is read the input data for the statements.
  * @param  outputStream To this stream is written the PDF output batch file.
  * @exception XMLStreamException thrown when the XML reader cannot be set up.
  */
  AnalysisStatementProduction (InputStream inputStream, OutputStream outputStream) throws javax.xml.stream.XMLStreamException
  {
   // Construction only prepares the streams; no input is read and no PDF is created until
   // processStatements is called.
   xml = new XMLSerialize();

  /* Setup for reading the input data stream. */
   is = inputStream;
   xml.setXMLReader(is);
   // Elements are matched within the class namespace, so input whose elements are in a different
   // namespace will not match the names tested by the get methods.
   xml.setNamespaceURI(ANALYSISSTATEMENTPRODUCTIONNAMESPACE);   /* All elements in this namespace. */

  /* Setup for writing the output PDF file stream. */
   os = outputStream;
  }

/** getPageCount retrieves the total number of pages generated by this run.
  * @return  An integer containing the current page count.
  */
 public int getPageCount()
  {
   // pageNumber is bumped each time iText starts a page, so the result is one less than the pages
   // begun, e.g. three page starts give a count of 2; before any page starts it returns -1.
   return(pageNumber - 1);
  }


/**
*
* <p>The HeaderFooter class receives the page events of iText, the PDF generator,
* and counts the pages as they are started.
*/
 class HeaderFooter extends PdfPageEventHelper
  {
   /**
    * Back reference to the running production so the page event can update its pageNumber field.
    */
   AnalysisStatementProduction production;

   Phrase pageHeaderLeft = null;
   Phrase pageHeaderRight = null;
   Phrase pageHeaderSubtitle = null;

   /**
    * The four institution and production fields are filled by processStatements from the prologue
    * as soon as it has been read; none of the event methods below read them.
    */
   String institutionId;
   String institutionName;
   String productionDate;
   String productionTime;

   public HeaderFooter (AnalysisStatementProduction parent)
    {
      production = parent;
    }

   public void setInstitutionId(String id) {
    institutionId = id;
    return;
    }

   public void setInstitutionName(String name) {
    institutionName = name;
    return;
    }

   public void setProductionDate(String date) {
    productionDate = date;
    return;
    }

   public void setProductionTime(String time) {
    productionTime = time;
    return;
    }


   /**
    * iText calls this once when the document opens; left empty, so nothing is drawn at that point.
    */
   public void onOpenDocument(PdfWriter writer, Document document)
    {

    }

   /**
    * Called by iText at the start of every page, including the pages begun by each
    * document.newPage() call in the put methods; this is the only place pageNumber changes.
    */
   public void onStartPage(PdfWriter writer, Document document)
    {

/* Bump the page count to correctly reflect the page being begun. */
     production.pageNumber++;
    }

   /**
    * Called at the end of every page; left empty, so no header or footer text is drawn.
    */
   public void onEndPage(PdfWriter writer, Document document)
    {

    }

  }

/** This class holds and maintains the zebra striping of lineitems.
  *
  */
    public class AlternatingBackground implements PdfPTableEvent  {
        /**
         * iText calls this after laying out the table; widths holds the x positions of each row's
         * cell borders and heights the y positions of the row borders, one more entry than rows.
         */
        public void tableLayout(PdfPTable table, float[][] widths,
                float[] heights, int headerRows, int rowStart,
                PdfContentByte[] canvases) {
            // Number of rows that are neither footer rows; rows from this index on are not shaded.
            int row = widths.length - table.getFooterRows();
            // Starts one past the header rows and steps by two, so every second body row is
            // shaded. In the epilogue table, with 2 header rows, no footer rows and 4 rows in all,
            // k takes only the value 3, the second data row.
            for (int k = table.getHeaderRows() - table.getFooterRows() + 1; k < row; k += 2) {
                int width = widths[k].length - 1;
                // Spans the full row width from the first border to the last, between the row's
                // top (heights[k]) and bottom (heights[k + 1]).
                Rectangle rect = new Rectangle(widths[k][0], heights[k],
                        widths[k][width], heights[k + 1]);
                rect.setBackgroundColor(LIGHTBLUE);
                rect.setBorder(Rectangle.NO_BORDER);
                // canvases[0] is the base canvas of the table, drawn beneath the cell text, so the
                // fill does not cover the values.
                canvases[0].rectangle(rect);
            }
        }
    }

/** This class holds the data of the <CODE>Prologue</CODE> section.
  *
  */
  public class Prologue
   {
    /**
     * Back reference used to set shareSavingsText on the outer instance and to skip unknown
     * elements.
     */
    AnalysisStatementProduction production;

    String   institutionId = "0";
    String   institutionName = "(No CU Name Specified)";
    String   databaseName = "";
    String   terminology = "";
    String impoundTerminology = "";
    String   productionDate = "";
    String   productionTime = "";
    String   reportTitle = "";
    String periodEndingDate = "";

    /**
     * The format option read from the input is stored but not consulted; the image type is taken
     * from the decoded bytes by Image.getInstance.
     */
    Option logoImageFormat = new Option("none", "None");
    Image logoImage = null;
    String logoImageHeight = "";
    /**
     * Maximum height in points for the logo in putServicerAddress; 65 unless the input supplies
     * logoImageHeight.
     */
    Float logoImageHeightFloat = new Float(65);

    /**
     * Stays null when the prologue has no address element; putServicerAddress then prints six
     * blank lines instead.
     */
    BranchAddress address = null;

    /* Constructor */
    public Prologue (AnalysisStatementProduction parent)
     {
      production = parent;
     }

    /**
     * Reads every child of the prologue into the fields, then builds the logo image once so that
     * each statement reuses the same Image object.
     */
    public void get (XMLSerialize xml) throws javax.xml.stream.XMLStreamException, Exception /* and exception for Base64 stuff */
     {
      String logoImageData = "";

      while (xml.nextSubElement()) {
       // Each branch stores one child element and continues; a repeated element simply overwrites
       // the earlier value.
       if (xml.nameEquals("institutionId"))               {institutionId = xml.getString(); continue;}
       else if (xml.nameEquals("institutionName"))        {institutionName = xml.getString(); continue;}
       else if (xml.nameEquals("databaseName"))           {databaseName = xml.getString(); continue;}
       else if (xml.nameEquals("terminology"))            { terminology = xml.getOptionAsString();
                                                            // Terminology code B or S switches the outer
                                                            // instance's shareSavingsText from Share to Savings;
                                                            // any other code leaves the default.
                                                            if (terminology.equals("B") || terminology.equals("S"))
                                                            {shareSavingsText = "Savings";}
                                                            continue;
                                                          }
       else if (xml.nameEquals("impoundTerminology"))     {impoundTerminology = xml.getOptionAsString(); continue;}
       else if (xml.nameEquals("productionDate"))         {productionDate = xml.getString(); continue;}
       else if (xml.nameEquals("productionTime"))         {productionTime = xml.getString(); continue;}
       else if (xml.nameEquals("reportTitle"))            {reportTitle = xml.getString(); continue;}
       else if (xml.nameEquals("periodEndingDate"))       {periodEndingDate = xml.getString(); continue;}
        else if (xml.nameEquals("logoImage"))             {logoImageData = xml.getString(); continue;}
        else if (xml.nameEquals("logoImageFormat"))       {logoImageFormat = xml.getOption(); continue;}
        else if (xml.nameEquals("logoImageHeight"))       {logoImageHeight = xml.getString(); logoImageHeightFloat = Float.valueOf(logoImageHeight.trim()).floatValue(); continue;}
       else if (xml.nameEquals("address"))                {address = new BranchAddress(production);
                                                           address.get(xml);
                                                           continue;
                                                          }
       else                                               production.testSkipElement(xml);
      }

      /* We MUST decode the LogoImage if it is there. */
      if (!logoImageData.isEmpty())
        {
         byte[] imageDecoded = null;
         // Base64 text is decoded and iText builds the image from the bytes; decoding or image
         // errors propagate out of get, which declares Exception for that reason.
         logoImage = Image.getInstance(Base64.decode(logoImageData, 0, logoImageData.length()));
        }


      return;
     }
   }

/** This class holds the data of the <CODE>BranchAddress</CODE> that will be output.
  *
  */
  public class BranchAddress
   {
    AnalysisStatementProduction production;
    /**
     * Raw address parts as read; get combines them into brAddrLines, which is what put prints.
     */
    String branchSerial = "";
    String firstAddressLine = "";
    String poBox = "";
    String additionalAddressLine = "";
    String street = "";
    String city = "";
    String state = "";
    String postalCode = "";
    String country = "";
    String countryCode = "";
    Option addressFormat = new Option("D", "Domestic");
    String phoneNumber = "";
    /**
     * Six printable lines filled top-down by get; unused slots stay empty strings so put can
     * always emit exactly six cells.
     */
    String [] brAddrLines = { "", "", "", "", "", "" };

    /* Constructor */
    public BranchAddress (AnalysisStatementProduction parent)
     {
      production = parent;
     }

    /**
     * Reads the address children, then packs the non-empty parts into brAddrLines with no gaps. At
     * most six lines can result (name, extra line, street, city line, country, phone), matching
     * the array length.
     */
    public void get (XMLSerialize xml) throws javax.xml.stream.XMLStreamException
     {
      while (xml.nextSubElement())
       {
        if (xml.nameEquals("branchSerial"))                   {branchSerial = xml.getString(); continue;}
        else if (xml.nameEquals("firstAddressLine"))          {firstAddressLine = xml.getString(); continue;}
        else if (xml.nameEquals("poBox"))                     {poBox = xml.getString(); continue;}
        else if (xml.nameEquals("additionalAddressLine"))     {additionalAddressLine = xml.getString(); continue;}
        else if (xml.nameEquals("street"))                    {street = xml.getString(); continue;}
        else if (xml.nameEquals("city"))                      {city = xml.getString(); continue;}
        else if (xml.nameEquals("state"))                     {state = xml.getString(); continue;}
        else if (xml.nameEquals("postalCode"))                {postalCode = xml.getString(); continue;}
        else if (xml.nameEquals("country"))                   {country = xml.getString(); continue;}
        else if (xml.nameEquals("countryCode"))               {countryCode = xml.getString(); continue;}
        else if (xml.nameEquals("addressFormat"))             {addressFormat = xml.getOption(); continue;}
        else if (xml.nameEquals("phoneNumber"))               {phoneNumber = xml.getString(); continue;}
        else                                                  {production.testSkipElement(xml);}
       }

/* Build some strings for output. */
      int i = 0;
      // The first address line always takes slot 0, even when empty, because put prints slot 0 in
      // the larger bold font.
      brAddrLines[i++] = firstAddressLine;
      // The additional line and PO box share one slot, e.g. "Suite 4" and "PO Box 9" give "Suite 4
      // PO Box 9"; if both are empty the slot is left for the next line to overwrite.
      brAddrLines[i] = (additionalAddressLine.trim() + ' ' + poBox.trim()).trim();
      if (!brAddrLines[i].isEmpty()) i++;
      // The street is stored untrimmed, unlike the city line parts below.
      if (!street.isEmpty())         brAddrLines[i++] = street;

      String s = "";                          /* We use s here and pass it to brAddrLines[i++] later. */

      // Foreign format puts the postal code before the city; domestic format appends it after the
      // state further down.
      if (addressFormat.equals("F"))
       {
        if (!postalCode.isEmpty())     s = postalCode.trim() + ' ';
       }

      if (!city.isEmpty())           {
                                      s = s + city.trim();
                                      // Domestic format separates city and state with a comma,
                                      // e.g. "Springfield", "IL", "62701" give "Springfield, IL
                                      // 62701"; foreign format with "75001" and "Paris" and no
                                      // state gives "75001 Paris " with a trailing space.
                                      if (addressFormat.equals("D")) s = s + ", "; else s = s + " ";
                                     }

      if (!state.isEmpty())          {s = s + state.trim() + " ";}

      // The postal code is appended here only when the format is not F, so it never appears twice
      // on the line.
      if (!addressFormat.equals("F"))
       {
        if (!postalCode.isEmpty())     s = s + postalCode.trim();
       }

      // The combined line is kept only if some part was present.
      if (!s.isEmpty())              brAddrLines[i++] = s;

/* For foreign addresses, we add the country. */
      if (!addressFormat.equals("D"))
       {
        // Non-domestic addresses end with the country name in upper case, falling back to the
        // country code when no name is given.
        if (!country.isEmpty())      brAddrLines[i++] = country.toUpperCase().trim();
        else if (!countryCode.isEmpty()) brAddrLines[i++] = countryCode.trim();
       }

      // The phone number, when present, takes the next free slot after the address lines.
      if (!phoneNumber.isEmpty())    brAddrLines[i++] = phoneNumber;

      return;
     }

    /**
     * Writes the six address lines into a one-column table, one cell per row; must be called after
     * get, since it prints brAddrLines as already built.
     */
    public int put(PdfPTable table) throws DocumentException
     {
/* Prepare to print the Address Info. */
      Font boldFont =  new Font(HELVB12);
      Font normalFont = new Font(HELVN10);

      // Fixed cell height is set through the default cell, so it applies to the cells added after
      // it: 16 points for the bold first line, then 12 points for the rest.
      table.getDefaultCell().setFixedHeight(16f);

/* First, the first address line is printed in 12 point bold to stand out. */
      table.addCell(new Phrase(brAddrLines[0], boldFont));

      // Later rows drop to 12 points to match the 10-point font.
      table.getDefaultCell().setFixedHeight(12f);

/* Write out the remaining five address lines. */
      for (int i = 1; i < 6; i++)
      table.addCell(new Phrase(brAddrLines[i], normalFont));

      // The constant 6 lets putServicerAddress skip its blank padding, because every slot was
      // printed even when empty.
      return (6);         /* Returns the number of address lines added to the table. */
     }

   }

/** This class holds the data of the <CODE>Envelope</CODE> that will be output.
  *
  */
  public class Envelope
   {
    AnalysisStatementProduction production;

    /**
     * Every person element is kept, but only the first two contribute names to the mailing block.
     */
    ArrayList<Person> personArrayList = new ArrayList<Person>();
    Address address = null;

    ArrayList<AnalysisStatement> analysisStatementArrayList = new ArrayList<AnalysisStatement>();

/* This variable hold the address lines after processing from XML structures. */
    String [] memberAddrLines = { "", "", "", "", "", "" };
    /* Constructor */
    public Envelope (AnalysisStatementProduction parent)
     {
      production = parent;
     }

    /**
     * Reads the envelope's people, address and statements, then builds memberAddrLines for the
     * mailing block printed on each statement's cover page.
     */
    public void get( XMLSerialize xml ) throws javax.xml.stream.XMLStreamException, ParseException
     {
      while (xml.nextSubElement()) {

        // Statements are parsed completely here but not printed until put is called, after the
        // whole envelope has been read.
        if (xml.nameEquals("person"))                   {Person p1 = new Person(production); p1.get( xml ); personArrayList.add(p1); continue;}
        else if (xml.nameEquals("address"))                {address = new Address(production); address.get( xml ); continue;}
        else if (xml.nameEquals("analysisStatement"))      {AnalysisStatement bat = new AnalysisStatement(production); bat.get( xml ); analysisStatementArrayList.add(bat); continue;}
        else                                               production.testSkipElement(xml);
        }

/* Build the address strings for output. */
      int i = 0;

/* First, get the member(s) name(s) up to a maximum of two. */
      for (int j = 0; j < 2 && j < personArrayList.size(); ++j)
       {
        // A person with no name parts gives an empty personName and takes no slot.
        String s = personArrayList.get(j).personName;
        if (!s.isEmpty()) memberAddrLines[i++] = s;
       }

/* Now, if we found an address, create the output lines for it. */
      if (address != null)
       {
        // The member block follows the same layout rules as BranchAddress.get but has no PO box or
        // phone line. Two names, extra line, street, city line and country give at most six lines.
        String s = "";                            /* We use s here and pass it to memberAddrLines[i++] later. */

        // Address parts are trimmed before storing, e.g. "  12 Main St " becomes "12 Main St".
        if (!address.additionalAddressLine.isEmpty()) memberAddrLines[i++] = address.additionalAddressLine.trim();
        if (!address.street.isEmpty())                memberAddrLines[i++] = address.street.trim();

        // Foreign format leads with the postal code, e.g. "10115 Berlin "; domestic format trails
        // it, e.g. "Austin, TX 78701".
        if (address.addressFormat.equals("F"))
         {
          if (!address.postalCode.isEmpty()) s = address.postalCode.trim() + ' ';
         }

        if (!address.city.isEmpty())            {
                                                 s = s + address.city.trim();
                                                 if (address.addressFormat.equals("D")) s = s + ", "; else s = s + " ";
                                                }

        if (!address.state.isEmpty())           {s = s + address.state.trim() + " ";}

        if (!address.addressFormat.equals("F"))
         {
          if (!address.postalCode.isEmpty()) s = s + address.postalCode.trim();
         }

        // The city line is only kept when at least one of postal code, city or state was present.
        if (!s.isEmpty())                   memberAddrLines[i++] = s;

/* For foreign addresses, we add the country. */
        if (!address.addressFormat.equals("D"))
         {
          // Any format other than D adds the upper-cased country or, without one, the country code
          // as the last line.
          if (!address.country.isEmpty())     memberAddrLines[i++] = address.country.toUpperCase().trim();
          else if (!address.countryCode.isEmpty()) memberAddrLines[i++] = address.countryCode.trim();
         }
       }

       return;
     }

    /**
     * Prints each statement of this envelope in input order, passing the envelope so shares can
     * reach its member address lines.
     */
    public void put(  Document document ) throws DocumentException
     {
      for (AnalysisStatement analysisStatement : analysisStatementArrayList) analysisStatement.put(document, this);
      return;
    }
  }

  /**
   * Person records appear under envelopes, accounts and shares; only those under an envelope are
   * used for printing, via personName.
   */
  public class Person
   {
    AnalysisStatementProduction production;
    String serial = "";
    Option personLinkCategory = new Option("-", "None");
    String title = "";
    String firstName = "";
    String middleName = "";
    String lastName = "";
    String suffix = "";

    ArrayList<Contact> contactArrayList = new ArrayList<Contact>();
    /**
     * Composite display name built at the end of get from the name parts.
     */
    String personName = "";

    public Person (AnalysisStatementProduction parent)
    {
     production = parent;
    }


   /** This method reads the data of the <CODE>Person</CODE> section.

     */
    public void get( XMLSerialize xml ) throws javax.xml.stream.XMLStreamException
     {
      // Reads the name parts and nested contacts; contacts are kept in contactArrayList but
      // nothing in this file prints them.
      while (xml.nextSubElement()) {

        if (xml.nameEquals("serial"))                   {serial = xml.getString(); continue;}
        else if (xml.nameEquals("personLinkCategory"))     {personLinkCategory = xml.getOption(); continue;}
        else if (xml.nameEquals("title"))                  {title = xml.getString(); continue;}
        else if (xml.nameEquals("firstName"))              {firstName = xml.getString(); continue;}
        else if (xml.nameEquals("middleName"))             {middleName = xml.getString(); continue;}
        else if (xml.nameEquals("lastName"))               {lastName = xml.getString(); continue;}
        else if (xml.nameEquals("suffix"))                 {suffix = xml.getString(); continue;}
        else if (xml.nameEquals("contact"))                {Contact p1 = new Contact(production); p1.get( xml ); contactArrayList.add(p1); continue;}
        else                                               production.testSkipElement(xml);
      }

        /* We now construct the composite name. */
        personName = title.trim();
        // Each non-empty part is appended after a space and trimmed. Title "Dr", first "Ann" and
        // last "Lee" give "Dr Ann Lee".
        if (!firstName.isEmpty())  personName = personName + " " + firstName.trim();
        if (!middleName.isEmpty()) personName = personName + " " + middleName.trim();
        if (!lastName.isEmpty())   personName = personName + " " + lastName.trim();
        if (!suffix.isEmpty())     personName = personName + " " + suffix.trim();
        // The final trim removes the leading space left when the title is empty, e.g. " Ann Lee"
        // becomes "Ann Lee".
        personName = personName.trim();

        return;
      }
    }

    /**
     * Contact values (category, description, value) are read and stored on the owning Person.
     */
    public class Contact
     {
      AnalysisStatementProduction production;
      String serial = "";
      Option category = new Option("-", "None");
      String description = "";
      String value = "";

      public Contact (AnalysisStatementProduction parent)
       {
        production = parent;
       }

      /** This method reads the data of the <CODE>Contact</CODE> section.
        *
        *
        */

      public void get( XMLSerialize xml ) throws javax.xml.stream.XMLStreamException
       {
        while (xml.nextSubElement())
         {
          if (xml.nameEquals("serial"))             {serial = xml.getString(); continue;}
          else if (xml.nameEquals("category"))        {category = xml.getOption(); continue;}
          else if (xml.nameEquals("description"))     {description = xml.getString(); continue;}
          else if (xml.nameEquals("value"))           {value = xml.getString(); continue;}
          else                                        production.testSkipElement(xml);
        }

         return;
       }
    }


    /**
     * Member address as read from an envelope; Envelope.get reads its fields directly to build the
     * printed lines.
     */
    public class Address
    {
        AnalysisStatementProduction production;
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
        /**
         * Format code D (the default) means domestic layout; the Envelope code tests for F and D
         * as described there.
         */
        Option addressFormat = new Option("D", "Domestic");

        public Address (AnalysisStatementProduction parent) {
          production = parent;
        }


    public void get( XMLSerialize xml ) throws javax.xml.stream.XMLStreamException {

      while (xml.nextSubElement()) {

        // The effective date is converted to display form as it is read, while the expiration date
        // stays in its raw input form.
        if (xml.nameEquals("serial"))                     {serial = xml.getString(); continue;}
        else if (xml.nameEquals("addressSerial"))            {addressSerial = xml.getString(); continue;}
        else if (xml.nameEquals("category"))                 {category = xml.getOption(); continue;}
        else if (xml.nameEquals("effectiveDate"))            {effectiveDate = production.dataFormat.convertDateToDisplay(xml.getString()); continue;}
        else if (xml.nameEquals("expirationDate"))           {expirationDate = xml.getString(); continue;}
        else if (xml.nameEquals("additionalAddressLine"))    {additionalAddressLine = xml.getString(); continue;}
        else if (xml.nameEquals("street"))                   {street = xml.getString(); continue;}
        else if (xml.nameEquals("city"))                     {city = xml.getString(); continue;}
        else if (xml.nameEquals("state"))                    {state = xml.getString(); continue;}
        else if (xml.nameEquals("postalCode"))               {postalCode = xml.getString(); continue;}
        else if (xml.nameEquals("country"))                  {country = xml.getString(); continue;}
        else if (xml.nameEquals("countryCode"))              {countryCode = xml.getString(); continue;}
        else if (xml.nameEquals("carrierRoute"))             {carrierRoute = xml.getString(); continue;}
        else if (xml.nameEquals("addressFormat"))            {addressFormat = xml.getOption(); continue;}
        else                                                 production.testSkipElement(xml);
    }
    return;
    } /* That's all for Address. */
}

/** This class holds the data from an <CODE><analysisStatement></CODE> section.
  *
  */
  public class AnalysisStatement
   {
    /**
     * Holds the accounts of one statement; it has no fields of its own, so its output is entirely
     * that of its shares.
     */
    AnalysisStatementProduction production;
    ArrayList<Account> accountArrayList = new ArrayList<Account>();

    /* Constructor */
    public AnalysisStatement (AnalysisStatementProduction parent)
     {
      production = parent;
     }

    /**
     * Only account children are kept; anything else is skipped.
     */
    public void get(XMLSerialize xml) throws javax.xml.stream.XMLStreamException, ParseException
     {

      while (xml.nextSubElement())
       {
            // Accounts are kept in input order, which is the order their statements are printed.
            if (xml.nameEquals("account"))                         {Account ev = new Account(production); ev.get(xml); accountArrayList.add(ev); continue;}
            else                                                production.testSkipElement(xml);
       }

    return;
    }

    /**
     * Delegates to each account, passing itself along so lower levels receive the full parent
     * chain.
     */
    public void put(  Document document, Envelope parentEnvelope ) throws DocumentException
     {
      for (Account account : accountArrayList)
       {
        account.put(document, parentEnvelope, this);
       }

      return;
     }
   }

  /**
   * One account read from the input, with the shares taken from its subAccount children. Its
   * accountNumber prefixes every share identifier printed.
   */
  public class Account
   {
    AnalysisStatementProduction production;
    String serial = "";
    String accountNumber = "";
    String accountTitle = "";
    Option eStatementOption = new Option("M", "Mail statement only");
    Option eStatementNotification = new Option("N", "No");
    String eStatementEmailAddress = "";

    ArrayList<Person> personArrayList = new ArrayList<Person>();
    ArrayList<Share> shareArrayList = new ArrayList<Share>();

    /* Constructor */
    public Account (AnalysisStatementProduction parent)
     {
      production = parent;
     }

    /** This method reads the data from an <CODE><account></CODE> section.
      *
      *
      */
    public void get(XMLSerialize xml) throws javax.xml.stream.XMLStreamException
     {
      // Reads account fields, people and subaccounts; a subAccount is opened and its children read
      // inline here rather than through a separate class.
      while (xml.nextSubElement()) {

        if (xml.nameEquals("serial"))                         {serial = xml.getString(); continue;}
        else if (xml.nameEquals("accountNumber"))                {accountNumber = xml.getString(); continue;}
        else if (xml.nameEquals("accountTitle"))                 {accountTitle = xml.getString(); continue;}
        else if (xml.nameEquals("eStatementOption"))             {eStatementOption = xml.getOption(); continue;}
        else if (xml.nameEquals("eStatementNotification"))       {eStatementNotification = xml.getOption(); continue;}
        else if (xml.nameEquals("eStatementEmailAddress"))       {eStatementEmailAddress = xml.getString(); continue;}
        else if (xml.nameEquals("person"))                       {Person ev = new Person(production); ev.get(xml); personArrayList.add(ev); continue;}
        else if (xml.nameEquals("subAccount"))                   {Share thatShare = null;
                                                                  // This inner loop consumes the subAccount's own
                                                                  // children; when it ends, the outer loop resumes
                                                                  // with the account's next child.
                                                                  while (xml.nextSubElement())
                                                                   {
                                                                    // If a subAccount holds several share elements, each
                                                                    // replaces the previous one, so only the last is
                                                                    // kept.
                                                                    if (xml.nameEquals("share"))                      {thatShare = new Share(production); thatShare.get(xml);}
                                                                    else           production.testSkipElement( xml );
                                                                   }
                                                                  // A subAccount with no share element adds nothing.
                                                                  if (thatShare != null) shareArrayList.add(thatShare);
                                                                  continue;
                                                                 }
        else                                                  production.testSkipElement( xml );
      }

        return;
      }


    /**
     * Prints each share in input order; shares without analysis data print nothing.
     */
    public void put(  Document document, Envelope parentEnvelope, AnalysisStatement parentAnalysisStatement ) throws DocumentException
     {
      for (Share share : shareArrayList)
       {
        share.put(document, parentEnvelope, parentAnalysisStatement, this);
       }

      return;
     }
   }

/** This class holds the data from a <CODE><share></CODE> section.
  *
  */
  public class Share
   {
    /**
     * One share as read; it also carries the line counters used while laying out its header
     * tables.
     */
    AnalysisStatementProduction production;
    String serial = "";
    String id = "";
    String description = "";
    String openDate = "";

    ArrayList<Person> personArrayList = new ArrayList<Person>();
    Analysis analysis = null;

    /**
     * Scratch counters reused by putServicerAddress and putAddressHeader to pad their tables to a
     * fixed number of rows.
     */
    int branchAddrLineCount = 0;
    int addrLineCount = 0;

    /* Constructor */
    public Share (AnalysisStatementProduction parent)
     {
      production = parent;
     }

    /** This method reads the data from a share section.
    *
    *
    *
    */
    public void get(XMLSerialize xml) throws javax.xml.stream.XMLStreamException
     {
      // Reads share identifiers, people and at most one analysis; a second analysis element
      // replaces the first.
      while (xml.nextSubElement()) {

                                        if (xml.nameEquals("serial"))         {serial = xml.getString(); continue;}
                                   else if (xml.nameEquals("id"))             {id = xml.getString(); continue;}
                                   else if (xml.nameEquals("description"))    {description = xml.getString(); continue;}
                                   else if (xml.nameEquals("openDate"))       {openDate = xml.getString(); continue;}
                                   else if (xml.nameEquals("person"))         {Person ev = new Person(production); ev.get(xml); personArrayList.add(ev); continue;}
                                   else if (xml.nameEquals("analysis"))       {analysis = new Analysis(production); analysis.get(xml); continue;}
                                   else           production.testSkipElement( xml );
     }

        return;
     }


    /**
     * Each share with analysis data yields one statement: a cover page from putAddressHeader, then
     * the statement page from Analysis.put, each ended by newPage.
     */
    public void put(  Document document, Envelope parentEnvelope, AnalysisStatement parentAnalysisStatement, Account parentAccount ) throws DocumentException
     {
      /* We only generate a statement when there are analysis data. */
      if (analysis != null)
       {
        // Order matters: the header ends with newPage, so the analysis starts on its own page
        // after the cover.
        putAddressHeader(document, parentEnvelope, parentAnalysisStatement, parentAccount);
        analysis.put(document, parentEnvelope, parentAnalysisStatement, parentAccount, this);
       }
     }

   /** This method adds the servicer address and the member address block of the statement.
    *
    *
    *
    */
    public void putAddressHeader(Document document, Envelope parentEnvelope, AnalysisStatement parentAnalysisStatement, Account parentAccount) throws DocumentException
     {
      /* Count the total number of statements actually created. */
        ++production.analysisStatementCount;

        // The servicer block is drawn first with its extra 45-point spacer row, so the member
        // address lands lower on the page.
        putServicerAddress(document, true);                         /* Do this at the top of the statement. */

        Font normalFont = new Font(HELVN10);
        Font headingFont = new Font(HELVB10);
        Font connTypeFont = new Font(HELVB10);
        connTypeFont.setColor(DARKBLUE);

        /* First print a table which lines up cleanly with the address side-of the bill mailer. */
        PdfPTable cOATable = new PdfPTable(new float [] { 80.f, 20.f });
        // Two columns in an 80:20 ratio across 90% of the page width; the right column only holds
        // blanks.
        cOATable.setWidthPercentage(90);
        cOATable.getDefaultCell().setBorder(0);
        cOATable.getDefaultCell().setFixedHeight(12f);
        cOATable.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_LEFT);

        /* Write the address lines built for this Envelope. */
        for (addrLineCount = 0; addrLineCount < 6; )
         {
          // Alignment is reset every row because the blank right-hand cell switches the default
          // cell to right alignment.
          cOATable.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_LEFT);

          // All six member lines are printed, empty ones included, so the block always occupies
          // six 12-point rows.
          cOATable.addCell(new Phrase(parentEnvelope.memberAddrLines[addrLineCount++], normalFont));
          cOATable.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
          cOATable.addCell(new Phrase(" ", normalFont));
         }

        // The two padding rows each span both columns, so each added cell fills a whole row.
        cOATable.getDefaultCell().setColspan(2);
        cOATable.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_LEFT);

/* Make sure we fill out the table to the full eight lines. */
        while (addrLineCount < 8)
         {
           // Counting continues from 6 up to 8, adding exactly two full-width blank rows below the
           // address.
           ++addrLineCount;
           cOATable.addCell(new Phrase(" ", normalFont));
         }

/* Add the table to this iText document we are building. */
        document.add(cOATable);

        Paragraph bodyParagraph;
        bodyParagraph = new Paragraph();

        // Title line names the account and share, e.g. account 1234, share id 10 and description
        // "Checking" give "Analysis Statement for Account 1234 S 10 Checking".
        String writeString = "Analysis Statement for Account " + parentAccount.accountNumber + " S " + id + " " + description;
        bodyParagraph.add(new Phrase(writeString, connTypeFont));

        bodyParagraph.setAlignment(Paragraph.ALIGN_CENTER);
        // 30 points of space separate the title from the address table above.
        bodyParagraph.setSpacingBefore(30.f);

        document.add(bodyParagraph);

/* The analysis itself starts on the next page. */
     document.newPage();
     }

   /** This method adds the servicer logo and branch address to the top of the statement.
    *
    *
    *
    */
    public void putServicerAddress(Document document, boolean spaceAdd) throws DocumentException
     {
      // Used by putAddressHeader with spaceAdd true; the Share.put path never passes false.
      Font normalFont = new Font(HELVN10);

/* Put the Logo image at the top, if it was found. */
      if (production.prologue.logoImage != null)
       {
        // scaleToFit keeps the image's proportions within 1000 points wide by the prologue height,
        // so in practice the height limit governs. The shared image is rescaled on every call
        // before being added again.
        production.prologue.logoImage.scaleToFit(1000, production.prologue.logoImageHeightFloat);
        production.prologue.logoImage.setAlignment(Image.TEXTWRAP);
        document.add(production.prologue.logoImage);
       }

/* The address information is now generated from the BranchAddress data. */
      PdfPTable addressTable = new PdfPTable(1);
      // One-column table at 75% of the page width holding the branch address.
      addressTable.setWidthPercentage(75);
      addressTable.getDefaultCell().setBorder(0);
      addressTable.getDefaultCell().setFixedHeight(16f);
      addressTable.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
      // Reset on each call because the counter is a field of this Share and may hold a value from
      // an earlier call.
      branchAddrLineCount = 0;

      if (production.prologue.address != null)
       {
        // BranchAddress.put always returns 6, so with an address present the padding loop below
        // adds nothing.
        branchAddrLineCount = production.prologue.address.put(addressTable);
       }

/* Make sure we fill out the table to the full six lines. */
        addressTable.getDefaultCell().setFixedHeight(12f);
        // Without a prologue address, six blank 12-point rows keep the block the same size.
        while (branchAddrLineCount < 6)
         {
          addressTable.addCell(new Phrase(" ", normalFont));
          ++branchAddrLineCount;
         }

/* Add an extra blank space after the address if directed to. */
      if (spaceAdd)
       {
        // The spacer row is 45 points high and holds an empty phrase.
        addressTable.getDefaultCell().setFixedHeight(45f);
        addressTable.addCell(new Phrase("", normalFont));
       }

/* Add the table to this iText document we are building. */
      document.add(addressTable);

      return;
     }     /* That's all for Share. */

   }


/** This class holds the data from a <CODE><Analysis></CODE> section.<BR>
  *
  */
  public class Analysis
   {
    /**
     * Figures of one analysis period. Each amount is kept as the raw input string, which is what
     * gets printed, and as a Money or Rate value used for zero tests that decide which blocks
     * appear.
     */
    AnalysisStatementProduction production;
    String        beginningDate = "";
    String        endingDate = "";
    String        daysInPeriod = "0";
    String        averageConsolidatedBalanceStr = "0.00";
    Money         averageConsolidatedBalanceMoney = new Money(0);
    String        averageUncollectedBalanceStr = "0.00";
    Money         averageUncollectedBalanceMoney = new Money(0);
    String        averageCollectedBalanceStr = "0.00";
    Money         averageCollectedBalanceMoney = new Money(0);
    String        averagePositiveCollectedBalanceStr = "0.00";
    Money         averagePositiveCollectedBalanceMoney = new Money(0);
    String        averageNegativeCollectedBalanceStr = "0.00";
    Money         averageNegativeCollectedBalanceMoney = new Money(0);

    String        reserveRateStr = "0.000";
    Rate          reserveRateRate = new Rate();
    String        reserveAmountStr = "0.00";
    Money         reserveAmountMoney = new Money(0);
    String        averageInvestableBalanceStr = "0.00";
    Money         averageInvestableBalanceMoney = new Money(0);

    String        earningsEffectiveRateStr = "0.000";
    Rate          earningsEffectiveRateRate = new Rate();
    String        earningsCreditStr = "0.00";
    Money         earningsCreditMoney = new Money(0);
    String        earningsCreditBroughtForwardStr = "0.00";
    Money         earningsCreditBroughtForwardMoney = new Money(0);
    String        eligibleServiceChargesStr = "0.00";
    Money         eligibleServiceChargesMoney = new Money(0);
    String        eligibleServiceChargesBalanceEquivalentStr = "0.00";
    Money         eligibleServiceChargesBalanceEquivalentMoney = new Money(0);
    String        eligibleServiceChargesAfterCreditStr = "0.00";
    Money         eligibleServiceChargesAfterCreditMoney = new Money(0);
    Option        earningsCreditCarryForwardOption = new Option("N", "No carry forward");
    String        earningsCreditCarriedForwardStr = "0.00";
    Money         earningsCreditCarriedForwardMoney = new Money(0);
    String        ineligibleServiceChargesStr = "0.00";
    Money         ineligibleServiceChargesMoney = new Money(0);
    String        netServiceChargesStr = "0.00";
    Money         netServiceChargesMoney = new Money(0);

    /**
     * Other accounts consolidated into this analysis, listed under the header table; an empty list
     * prints no consolidation heading.
     */
    ArrayList<Consolidation> consolidationArrayList = new ArrayList<Consolidation>();
    ArrayList<Service> serviceArrayList = new ArrayList<Service>();

    /* Constructor */
    public Analysis (AnalysisStatementProduction parent)
     {
      production = parent;
     }

    /** This method reads the data from an analysis section.

      *
      *
      *
      */
    public void get( XMLSerialize xml )  throws javax.xml.stream.XMLStreamException
      {

      // Each amount element sets both its string and its parsed form; elements not present keep
      // the zero defaults above.
      while (xml.nextSubElement())
       {
        if (xml.nameEquals("beginningDate"))               {beginningDate = xml.getString(); continue;}
        else if (xml.nameEquals("endingDate"))                {endingDate = xml.getString(); continue;}
        else if (xml.nameEquals("daysInPeriod"))              {daysInPeriod = xml.getString(); continue;}
        else if (xml.nameEquals("averageConsolidatedBalance")) {averageConsolidatedBalanceStr = xml.getString();
                                                                // The parsed value only drives the isZero tests in
                                                                // put; the printed figure comes from the string.
                                                                averageConsolidatedBalanceMoney.fromString(averageConsolidatedBalanceStr);
                                                                continue;
                                                               }
        else if (xml.nameEquals("averageUncollectedBalance"))  {averageUncollectedBalanceStr = xml.getString();
                                                                averageUncollectedBalanceMoney.fromString(averageUncollectedBalanceStr);
                                                                continue;
                                                               }
        else if (xml.nameEquals("averageCollectedBalance"))    {averageCollectedBalanceStr = xml.getString();
                                                                averageCollectedBalanceMoney.fromString(averageCollectedBalanceStr);
                                                                continue;
                                                               }
        else if (xml.nameEquals("averagePositiveCollectedBalance"))  {averagePositiveCollectedBalanceStr = xml.getString();
                                                                averagePositiveCollectedBalanceMoney.fromString(averagePositiveCollectedBalanceStr);
                                                                continue;
                                                               }
        else if (xml.nameEquals("averageNegativeCollectedBalance"))  {averageNegativeCollectedBalanceStr = xml.getString();
                                                                averageNegativeCollectedBalanceMoney.fromString(averageNegativeCollectedBalanceStr);
                                                                continue;
                                                               }
        else if (xml.nameEquals("reserveRate"))                {reserveRateStr = xml.getString();
                                                                reserveRateRate.fromString(reserveRateStr);
                                                                continue;
                                                               }
        else if (xml.nameEquals("reserveAmount"))              {reserveAmountStr = xml.getString();
                                                                reserveAmountMoney.fromString(reserveAmountStr);
                                                                continue;
                                                               }
        else if (xml.nameEquals("averageInvestableBalance"))   {averageInvestableBalanceStr = xml.getString();
                                                                averageInvestableBalanceMoney.fromString(averageInvestableBalanceStr);
                                                                continue;
                                                               }
        else if (xml.nameEquals("earningsEffectiveRate"))      {earningsEffectiveRateStr = xml.getString();
                                                                earningsEffectiveRateRate.fromString(earningsEffectiveRateStr);
                                                                continue;
                                                               }
        else if (xml.nameEquals("earningsCredit"))             {earningsCreditStr = xml.getString();
                                                                earningsCreditMoney.fromString(earningsCreditStr);
                                                                continue;
                                                               }
        else if (xml.nameEquals("earningsCreditBroughtForward")) {earningsCreditBroughtForwardStr = xml.getString();
                                                                earningsCreditBroughtForwardMoney.fromString(earningsCreditBroughtForwardStr);
                                                                continue;
                                                               }
        else if (xml.nameEquals("eligibleServiceCharges"))  {eligibleServiceChargesStr = xml.getString();
                                                                eligibleServiceChargesMoney.fromString(eligibleServiceChargesStr);
                                                                continue;
                                                               }
        else if (xml.nameEquals("eligibleServiceChargesBalanceEquivalent"))   {eligibleServiceChargesBalanceEquivalentStr = xml.getString();
                                                                eligibleServiceChargesBalanceEquivalentMoney.fromString(eligibleServiceChargesBalanceEquivalentStr);
                                                                continue;
                                                               }
        else if (xml.nameEquals("eligibleServiceChargesAfterCredit"))   {eligibleServiceChargesAfterCreditStr = xml.getString();
                                                                eligibleServiceChargesAfterCreditMoney.fromString(eligibleServiceChargesAfterCreditStr);
                                                                continue;
                                                               }
        else if (xml.nameEquals("earningsCreditCarryForwardOption"))     {earningsCreditCarryForwardOption = xml.getOption(); continue;}
        else if (xml.nameEquals("earningsCreditCarriedForward")) {earningsCreditCarriedForwardStr = xml.getString();
                                                                earningsCreditCarriedForwardMoney.fromString(earningsCreditCarriedForwardStr);
                                                                continue;
                                                               }
        else if (xml.nameEquals("ineligibleServiceCharges"))   {ineligibleServiceChargesStr = xml.getString();
                                                                ineligibleServiceChargesMoney.fromString(ineligibleServiceChargesStr);
                                                                continue;
                                                               }
        else if (xml.nameEquals("netServiceCharges"))          {netServiceChargesStr = xml.getString();
                                                                netServiceChargesMoney.fromString(netServiceChargesStr);
                                                                continue;
                                                               }
        else if (xml.nameEquals("consolidation"))              {Consolidation bas = new Consolidation(production);
                                                                bas.get(xml);
                                                                consolidationArrayList.add(bas);
                                                                continue;
                                                               }
        else if (xml.nameEquals("service"))             {Service tr = new Service(production);
                                                                tr.get(xml);
                                                                serviceArrayList.add(tr);
                                                                continue;
                                                               }
        else                                                 production.testSkipElement( xml );
       }


      return;
     }

    /** This method puts the analysis of a share into the document.
    *
    * @param document - Destination Document of the PDF file being produced.
    * @param parentEnvelope - Envelope this statement belongs to.
      *
      *
      *
      */
    public void put(  Document document, Envelope parentEnvelope, AnalysisStatement parentAnalysisStatement, Account parentAccount, Share parentShare ) throws DocumentException
     {
      // Layout of one statement page: a centred title, an identification table, a balance and
      // service charge summary, then an optional per-service grid with footnote totals, followed
      // by newPage.
      Boolean consolidationsFirst = true;
      Font boldFont               = new Font(HELVB10);
      Font boldItalicFont         = new Font(HELVBI10);
      Font boldUnderLineFont      = new Font(HELVBU10);
      Font normalFont             = new Font(HELVN10);
      Font normalUnderLineFont    = new Font(HELVNU10);
      Font italicFont             = new Font(HELVI10);
      Font titleFont              = new Font(HELVB10);
      titleFont.setColor(DARKBLUE);

      String writeString = "";          /* Scratch area for creating text until output somewhere. */

/* Set when any service is ineligible for earnings credit or there are ineligible charges. */

      boolean noEcRateMask = false;
      // Any service marked N for earnings credit eligibility, or a non-zero ineligible total,
      // turns on the ineligible-charges lines in both the summary and the grid footnote.
      for (Service service : serviceArrayList) if ( service.earningsCreditEligibility.getCode().equals("N") ) noEcRateMask = true;
      if (!ineligibleServiceChargesMoney.isZero()) noEcRateMask = true;

/* Set up to print the Analysis Statement information. */
      Paragraph bodyParagraph;
      float leading;
      float spacingAfter;

/* Here, we print the Header Info. */
      bodyParagraph = new Paragraph();
      // Despite its name, leading holds the paragraph's default spacing before, saved so the
      // reused paragraph can be restored after the title is added.
      leading = bodyParagraph.getSpacingBefore();
      spacingAfter = bodyParagraph.getSpacingAfter();

      bodyParagraph.add(new Phrase("ANALYSIS STATEMENT", titleFont));
      bodyParagraph.setAlignment(Paragraph.ALIGN_CENTER);
      bodyParagraph.setSpacingBefore(8f);

      document.add(bodyParagraph);
      // The paragraph is cleared and its spacing restored after being added, so it can be reused
      // for further text; no later code here adds it again.
      bodyParagraph.clear();
      bodyParagraph.setSpacingBefore(leading);

/* We print this columnar layout as a table to keep it all together. */
      PdfPTable columnarTable = new PdfPTable( new float [] { 8.f, 15.f, 6.f, 9.f, 4.f } );
      // Five columns in ratio 8:15:6:9:4: a bold heading row, then one value row.
      columnarTable.setSpacingBefore(8f);
      columnarTable.setWidthPercentage(100);
      columnarTable.setHorizontalAlignment(Element.ALIGN_LEFT);
      columnarTable.getDefaultCell().setBorder(0);
      columnarTable.getDefaultCell().setHorizontalAlignment( PdfPCell.ALIGN_LEFT );
      columnarTable.getDefaultCell().setColspan(1);

/* First two rows of the Analysis Statement are printed here. */
      columnarTable.addCell(new Phrase("Account Number", boldFont));
      columnarTable.addCell(new Phrase("Description", boldFont));
      columnarTable.addCell(new Phrase("Date Opened", boldFont));
      columnarTable.addCell(new Phrase("Analysis Period", boldFont));
      columnarTable.getDefaultCell().setHorizontalAlignment( PdfPCell.ALIGN_RIGHT );
      columnarTable.addCell(new Phrase("Days", boldFont));

      columnarTable.getDefaultCell().setHorizontalAlignment( PdfPCell.ALIGN_LEFT );
      // Account and share combine with " S ", e.g. "1234 S 10", the same form used on the cover
      // page.
      columnarTable.addCell(new Phrase(parentAccount.accountNumber + " S " + parentShare.id, normalFont));
      columnarTable.addCell(new Phrase(parentShare.description, normalFont));
      // Open date and both period dates pass through DataFormat for display.
      columnarTable.addCell(new Phrase(production.dataFormat.convertDateToDisplay(parentShare.openDate), normalFont));

      writeString = production.dataFormat.convertDateToDisplay(beginningDate) + " - " + production.dataFormat.convertDateToDisplay(endingDate);
      columnarTable.addCell(new Phrase(writeString, normalFont));

      columnarTable.getDefaultCell().setHorizontalAlignment( PdfPCell.ALIGN_RIGHT );
      columnarTable.addCell(new Phrase(daysInPeriod, normalFont));
      columnarTable.getDefaultCell().setHorizontalAlignment( PdfPCell.ALIGN_LEFT );

      // The flag makes the consolidation heading print only before the first consolidated account.
      consolidationsFirst = true;
      for (Consolidation thatConsolidation : consolidationArrayList)
       {
        if (consolidationsFirst)           /* Let's take care of the column headers once-only. */
         {
          consolidationsFirst = false;
          // A blank full-width row, then the heading across all five columns, then back to
          // single-column cells for the entries.
          columnarTable.getDefaultCell().setColspan(5);

/* Put the column headings. */
          columnarTable.addCell(new Phrase(" ", normalFont));
          columnarTable.addCell(new Phrase("Additional Accounts Consolidated", boldFont));

          columnarTable.getDefaultCell().setColspan(1);
         }

        // Each consolidated share takes one row: its account and share id, then its description
        // spanning the remaining four columns.
        columnarTable.addCell(new Phrase(thatConsolidation.accountNumber + " S " + thatConsolidation.shareId, normalFont));
        columnarTable.getDefaultCell().setColspan(4);
        columnarTable.addCell(new Phrase(thatConsolidation.shareDescription, normalFont));
        columnarTable.getDefaultCell().setColspan(1);
       }

      document.add(columnarTable);

/* Now we have the substantive part of the Analysis Statement to display. */
      columnarTable = new PdfPTable( new float [] { 3.f, 35.f, 8.f } );
      // Three columns 3:35:8 at 80% width. Rows that begin with a blank cell in the narrow first
      // column read as indented sub-lines, while totals span the first two columns.
      columnarTable.setSpacingBefore(10f);
      columnarTable.setWidthPercentage(80);
      columnarTable.setHorizontalAlignment(Element.ALIGN_LEFT);
      columnarTable.getDefaultCell().setBorder(0);
      columnarTable.getDefaultCell().setHorizontalAlignment( PdfPCell.ALIGN_LEFT );
      columnarTable.getDefaultCell().setColspan(3);
      // Section titles span all three columns; the default colspan is then lowered to 2 so the
      // next label takes the label area.
      columnarTable.addCell(new Phrase("BALANCE INFORMATION", titleFont));
      columnarTable.getDefaultCell().setColspan(2);
      columnarTable.addCell(new Phrase("Average Consolidated Balance for Period", normalFont));
      columnarTable.getDefaultCell().setColspan(1);
      columnarTable.getDefaultCell().setHorizontalAlignment( PdfPCell.ALIGN_RIGHT );
      // Only the first figure of each block carries a dollar sign.
      columnarTable.addCell(new Phrase("$" + production.dataFormat.convertMoneyToDisplay(averageConsolidatedBalanceStr), normalFont));
      columnarTable.getDefaultCell().setHorizontalAlignment( PdfPCell.ALIGN_LEFT );

/* Print the uncollected funds only when there are some. */
      Boolean uncollectedBalanceMask = false;
      // The uncollected block appears only when the average uncollected balance is non-zero (or
      // everything is forced); its outcome also switches later labels to the "Collected" wording.
      if (includeAllVerbiage || !averageUncollectedBalanceMoney.isZero()) { uncollectedBalanceMask = true;
       columnarTable.addCell(new Phrase(" ", normalFont));
       columnarTable.addCell(new Phrase("Less Average Uncollected Funds", normalFont));
       columnarTable.getDefaultCell().setHorizontalAlignment( PdfPCell.ALIGN_RIGHT );
       columnarTable.addCell(new Phrase("-" + production.dataFormat.convertMoneyToDisplay(averageUncollectedBalanceStr), normalFont));
       columnarTable.getDefaultCell().setHorizontalAlignment( PdfPCell.ALIGN_LEFT );
       columnarTable.getDefaultCell().setColspan(2);
       columnarTable.addCell(new Phrase("Average Collected Balance", normalFont));
       columnarTable.getDefaultCell().setColspan(1);
       columnarTable.getDefaultCell().setHorizontalAlignment( PdfPCell.ALIGN_RIGHT );
       columnarTable.addCell(new Phrase(production.dataFormat.convertMoneyToDisplay(averageCollectedBalanceStr), boldFont));
       columnarTable.getDefaultCell().setHorizontalAlignment( PdfPCell.ALIGN_LEFT );
      }

/* Print the positive and negative balances only when both are present. */
      if (includeAllVerbiage || (!averagePositiveCollectedBalanceMoney.isZero() && !averageNegativeCollectedBalanceMoney.isZero()) )
       {
        columnarTable.getDefaultCell().setColspan(3);
        columnarTable.addCell(new Phrase(" ", normalFont));
        columnarTable.getDefaultCell().setColspan(2);
        // Both averages must be non-zero for this block. E.g. positive 500.00 and negative 0.00
        // print nothing here.
        columnarTable.addCell(new Phrase(uncollectedBalanceMask ? "Average Positive Collected Balance" : "Average Positive Balance", normalFont));
        columnarTable.getDefaultCell().setColspan(1);
        columnarTable.getDefaultCell().setHorizontalAlignment( PdfPCell.ALIGN_RIGHT );
        columnarTable.addCell(new Phrase(production.dataFormat.convertMoneyToDisplay(averagePositiveCollectedBalanceStr), normalFont));
        columnarTable.getDefaultCell().setHorizontalAlignment( PdfPCell.ALIGN_LEFT );
        columnarTable.getDefaultCell().setColspan(2);
        columnarTable.addCell(new Phrase(uncollectedBalanceMask ? "Average Negative Collected Balance" : "Average Negative Balance", normalFont));
        columnarTable.getDefaultCell().setColspan(1);
        columnarTable.getDefaultCell().setHorizontalAlignment( PdfPCell.ALIGN_RIGHT );
        columnarTable.addCell(new Phrase(production.dataFormat.convertMoneyToDisplay(averageNegativeCollectedBalanceStr), normalFont));
        columnarTable.getDefaultCell().setHorizontalAlignment( PdfPCell.ALIGN_LEFT );
       }

/* Print the investable balance calculation only when there is a reserve. */
      if (includeAllVerbiage || (!reserveRateRate.isZero() || !reserveAmountMoney.isZero()))
       {
        // The reserve block prints when either the reserve rate or the reserve amount is non-zero;
        // a blank full-width row and a bold sub-heading come first.
        columnarTable.getDefaultCell().setColspan(3);
        columnarTable.addCell(new Phrase(" ", normalFont));
        columnarTable.addCell(new Phrase("Investable Balance Calculation", boldFont));
        columnarTable.getDefaultCell().setColspan(2);
        columnarTable.addCell(new Phrase(uncollectedBalanceMask ? "Average Collected Balance" : "Average Balance", normalFont));
        columnarTable.getDefaultCell().setColspan(1);
        columnarTable.getDefaultCell().setHorizontalAlignment( PdfPCell.ALIGN_RIGHT );
        columnarTable.addCell(new Phrase("$" + production.dataFormat.convertMoneyToDisplay(averageCollectedBalanceStr), normalFont));
        columnarTable.getDefaultCell().setHorizontalAlignment( PdfPCell.ALIGN_LEFT );

        columnarTable.addCell(new Phrase(" ", normalFont));
        // The rate is shown through convertRateToDisplay next to the label, and the reserve amount
        // in the figure column with a leading minus.
        writeString = "Less Reserve at " + production.dataFormat.convertRateToDisplay(reserveRateStr);
        columnarTable.addCell(new Phrase(writeString, normalFont));
        columnarTable.getDefaultCell().setHorizontalAlignment( PdfPCell.ALIGN_RIGHT );
        columnarTable.addCell(new Phrase("-" + production.dataFormat.convertMoneyToDisplay(reserveAmountStr), normalFont));
        columnarTable.getDefaultCell().setHorizontalAlignment( PdfPCell.ALIGN_LEFT );
        columnarTable.getDefaultCell().setColspan(2);
        columnarTable.addCell(new Phrase("Average Investable Balance", normalFont));
        columnarTable.getDefaultCell().setColspan(1);
        columnarTable.getDefaultCell().setHorizontalAlignment( PdfPCell.ALIGN_RIGHT );
        columnarTable.addCell(new Phrase(production.dataFormat.convertMoneyToDisplay(averageInvestableBalanceStr), boldFont));
        columnarTable.getDefaultCell().setHorizontalAlignment( PdfPCell.ALIGN_LEFT );
       }

      columnarTable.getDefaultCell().setColspan(3);
      columnarTable.addCell(new Phrase(" ", normalFont));
      // The service charge summary always prints, unlike the balance sub-blocks above.
      columnarTable.addCell(new Phrase("SERVICE CHARGE SUMMARY", titleFont));
      columnarTable.getDefaultCell().setColspan(2);
      columnarTable.addCell(new Phrase("Service Charges this Period Eligible for Earnings Credit Offset", normalFont));
      columnarTable.getDefaultCell().setColspan(1);
      columnarTable.getDefaultCell().setHorizontalAlignment( PdfPCell.ALIGN_RIGHT );
      columnarTable.addCell(new Phrase("$" + production.dataFormat.convertMoneyToDisplay(eligibleServiceChargesStr), normalFont));
      columnarTable.getDefaultCell().setHorizontalAlignment( PdfPCell.ALIGN_LEFT );

/* Print these when carrying forward or when a credit was brought forward. */
      if (includeAllVerbiage || ((!(earningsCreditCarryForwardOption.getCode().equals("N"))) || (!earningsCreditBroughtForwardMoney.isZero())) )
       {
        // Brought-forward credit shows when the carry forward option code is anything other than N
        // or when a brought-forward amount exists.
        columnarTable.addCell(new Phrase(" ", normalFont));
        columnarTable.addCell(new Phrase("Earnings Credit Brought Forward", normalFont));
        columnarTable.getDefaultCell().setHorizontalAlignment( PdfPCell.ALIGN_RIGHT );
        columnarTable.addCell(new Phrase(production.dataFormat.convertMoneyToDisplay(earningsCreditBroughtForwardStr), normalFont));
        columnarTable.getDefaultCell().setHorizontalAlignment( PdfPCell.ALIGN_LEFT );
       }

      columnarTable.addCell(new Phrase(" ", normalFont));
      // The effective annual earnings rate is embedded in the label, and the credit for the period
      // is shown as the figure.
      writeString = "Earnings Credit this Period at Annual Rate of " + production.dataFormat.convertRateToDisplay(earningsEffectiveRateStr);
      columnarTable.addCell(new Phrase(writeString, normalFont));
      columnarTable.getDefaultCell().setHorizontalAlignment( PdfPCell.ALIGN_RIGHT );
      columnarTable.addCell(new Phrase(production.dataFormat.convertMoneyToDisplay(earningsCreditStr), normalFont));
      columnarTable.getDefaultCell().setHorizontalAlignment( PdfPCell.ALIGN_LEFT );

      columnarTable.getDefaultCell().setColspan(2);
      columnarTable.addCell(new Phrase("Service Charges this Period After Earnings Credit Offset", normalFont));
      columnarTable.getDefaultCell().setColspan(1);
      columnarTable.getDefaultCell().setHorizontalAlignment( PdfPCell.ALIGN_RIGHT );
      columnarTable.addCell(new Phrase(production.dataFormat.convertMoneyToDisplay(eligibleServiceChargesAfterCreditStr), normalFont));
      columnarTable.getDefaultCell().setHorizontalAlignment( PdfPCell.ALIGN_LEFT );

/* Print these when carrying forward or when a credit is carried forward. */

      if (includeAllVerbiage || ((!(earningsCreditCarryForwardOption.getCode().equals("N"))) || (!earningsCreditCarriedForwardMoney.isZero())))
       {
        // The carried-forward line uses the same option test, paired with the carried-forward
        // amount instead.
        columnarTable.addCell(new Phrase(" ", normalFont));
        columnarTable.addCell(new Phrase("Excess Earnings Credit Carried Forward", normalFont));
        columnarTable.getDefaultCell().setHorizontalAlignment( PdfPCell.ALIGN_RIGHT );
        columnarTable.addCell(new Phrase(production.dataFormat.convertMoneyToDisplay(earningsCreditCarriedForwardStr), normalFont));
        columnarTable.getDefaultCell().setHorizontalAlignment( PdfPCell.ALIGN_LEFT );
       }

/* Print the ineligible charges only when there are ineligible services or charges. */
      if (includeAllVerbiage || noEcRateMask)
       {
        // Controlled by noEcRateMask from the top of this method.
        columnarTable.getDefaultCell().setColspan(2);
        columnarTable.addCell(new Phrase("Service Charges this Period Ineligible for Earnings Credit Offset", normalFont));
        columnarTable.getDefaultCell().setColspan(1);
        columnarTable.getDefaultCell().setHorizontalAlignment( PdfPCell.ALIGN_RIGHT );
        columnarTable.addCell(new Phrase(production.dataFormat.convertMoneyToDisplay(ineligibleServiceChargesStr), normalFont));
        columnarTable.getDefaultCell().setHorizontalAlignment( PdfPCell.ALIGN_LEFT );
       }

      columnarTable.getDefaultCell().setColspan(2);
      // The net assessed charge is printed in bold as the bottom figure of the summary.
      columnarTable.addCell(new Phrase("Net Service Charges Assessed this Period", normalFont));
      columnarTable.getDefaultCell().setColspan(1);
      columnarTable.getDefaultCell().setHorizontalAlignment( PdfPCell.ALIGN_RIGHT );
      columnarTable.addCell(new Phrase(production.dataFormat.convertMoneyToDisplay(netServiceChargesStr), boldFont));
      columnarTable.getDefaultCell().setHorizontalAlignment( PdfPCell.ALIGN_LEFT );

/* Now the balance equivalent of the eligible service charges. */
      columnarTable.getDefaultCell().setColspan(3);
      // A blank full-width row sets the balance equivalent apart from the charge lines.
      columnarTable.addCell(new Phrase(" ", normalFont));
      columnarTable.getDefaultCell().setColspan(2);
      columnarTable.addCell(new Phrase("Eligible Service Charges Balance Equivalent", normalFont));
      columnarTable.getDefaultCell().setColspan(1);
      columnarTable.getDefaultCell().setHorizontalAlignment( PdfPCell.ALIGN_RIGHT );
      columnarTable.addCell(new Phrase("$" + production.dataFormat.convertMoneyToDisplay(eligibleServiceChargesBalanceEquivalentStr), normalFont));
      columnarTable.getDefaultCell().setHorizontalAlignment( PdfPCell.ALIGN_LEFT );

/* Write the columnarTable to the PDF file now. */
      document.add(columnarTable);

/* Print service items grid if the serviceList is not empty.
         */
      if (includeAllVerbiage || !serviceArrayList.isEmpty())
       {
        // The service grid prints whenever there is at least one service. Three tables with the
        // same six-column widths (15:8:2:20:8:1) share column edges: a title, the rows, then the
        // footnote totals.
        columnarTable = new PdfPTable( new float [] { 15.f, 8.f, 2.f, 20.f, 8.f, 1.f } );
        columnarTable.setSpacingBefore(15f);
        columnarTable.setWidthPercentage(100);
        columnarTable.setHorizontalAlignment(Element.ALIGN_LEFT);
        columnarTable.getDefaultCell().setBorder(0);
        columnarTable.getDefaultCell().setHorizontalAlignment( PdfPCell.ALIGN_LEFT );
        columnarTable.getDefaultCell().setColspan(6);
        columnarTable.addCell(new Phrase("SERVICE ANALYSIS", titleFont));

        document.add(columnarTable);

        // Rows go in their own table so its single header row can repeat on each page the grid
        // spans.
        columnarTable = new PdfPTable( new float [] { 15.f, 8.f, 2.f, 20.f, 8.f, 1.f } );
        columnarTable.setSpacingBefore(0f);
        columnarTable.setWidthPercentage(100);
        columnarTable.setHorizontalAlignment(Element.ALIGN_LEFT);
        columnarTable.getDefaultCell().setBorder(0);
        columnarTable.getDefaultCell().setHorizontalAlignment( PdfPCell.ALIGN_LEFT );

        columnarTable.addCell(new Phrase("Description", boldFont));
        columnarTable.getDefaultCell().setHorizontalAlignment( PdfPCell.ALIGN_RIGHT );
        columnarTable.addCell(new Phrase("Usage", boldFont));
        columnarTable.getDefaultCell().setHorizontalAlignment( PdfPCell.ALIGN_LEFT );
        columnarTable.addCell(new Phrase(" ", boldFont));
        columnarTable.addCell(new Phrase("Rate", boldFont));
        columnarTable.getDefaultCell().setHorizontalAlignment( PdfPCell.ALIGN_RIGHT );
        columnarTable.addCell(new Phrase("Charge", boldFont));
        columnarTable.addCell(new Phrase(" ", boldFont));

        // Marks the column heading row as the table header, repeated at the top of each
        // continuation page.
        columnarTable.setHeaderRows(1);

        for (Service service : serviceArrayList)
         {
          columnarTable.getDefaultCell().setHorizontalAlignment( PdfPCell.ALIGN_LEFT );
          String writeString2 = service.serviceDescription;
          // Empty descriptions become a single space, like the other placeholder cells.
          if (writeString2.isEmpty()) writeString2 = " ";
          columnarTable.addCell(new Phrase(writeString2, normalFont));
          columnarTable.getDefaultCell().setHorizontalAlignment( PdfPCell.ALIGN_RIGHT );

/* If usageCountFlag = Y print usage count,
             * otherwise if usageAmountFlag = Y print usage amount,
             * otherwise no usage print blank.
             */
          if (service.usageCountIndicator.getCode().equals("Y")) columnarTable.addCell(new Phrase(service.usageCount, normalFont));
          else if (service.usageAmountIndicator.getCode().equals("Y")) columnarTable.addCell(new Phrase(production.dataFormat.convertMoneyToDisplay(service.usageAmountStr), normalFont));
          else columnarTable.addCell(new Phrase(" ", normalFont));

          // The narrow third column is a blank spacer between the usage figure and the rate
          // description.
          columnarTable.getDefaultCell().setHorizontalAlignment( PdfPCell.ALIGN_LEFT );
          columnarTable.addCell(new Phrase(" ", normalFont));
          writeString2 = service.chargeDescription;
          if (writeString2.isEmpty()) writeString2 = " ";
          columnarTable.addCell(new Phrase(writeString2, normalFont));
          columnarTable.getDefaultCell().setHorizontalAlignment( PdfPCell.ALIGN_RIGHT );
          columnarTable.addCell(new Phrase(production.dataFormat.convertMoneyToDisplay(service.serviceChargeStr), normalFont));
          String s = " ";
          // The last narrow column marks services ineligible for earnings credit with an asterisk,
          // matching the asterisk on the ineligible total in the footnote.
          if (service.earningsCreditEligibility.getCode().equals("N"))s = "*";
          columnarTable.addCell(new Phrase(s, normalFont));
         }
        // The rows table is added before the footnote table is built, so the totals follow
        // directly beneath the last service row.
        document.add(columnarTable);      /* Write out the first part of the service grid. */

/* Now, let's do some grid footnoting using the remembered numbers.
             */
        columnarTable = new PdfPTable( new float [] { 15.f, 8.f, 2.f, 20.f, 8.f, 1.f } );
        columnarTable.setSpacingBefore(0f);
        columnarTable.setWidthPercentage(100);
        columnarTable.setHorizontalAlignment(Element.ALIGN_LEFT);
        columnarTable.getDefaultCell().setBorder(0);
        // Footnote labels span the first four columns so the totals line up under the Charge
        // column.
        columnarTable.getDefaultCell().setColspan(4);
        columnarTable.getDefaultCell().setHorizontalAlignment( PdfPCell.ALIGN_LEFT );

/* We just repeat above what was printed before.
             */
        columnarTable.addCell(new Phrase("Service Charges this Period Eligible for Earnings Credit Offset", boldFont));
        columnarTable.getDefaultCell().setColspan(1);
        columnarTable.getDefaultCell().setHorizontalAlignment( PdfPCell.ALIGN_RIGHT );
        columnarTable.addCell(new Phrase(production.dataFormat.convertMoneyToDisplay(eligibleServiceChargesStr), boldFont));
        columnarTable.addCell(new Phrase(" ", boldFont));
        columnarTable.getDefaultCell().setHorizontalAlignment( PdfPCell.ALIGN_LEFT );

        if (includeAllVerbiage || noEcRateMask)
         {
          columnarTable.getDefaultCell().setColspan(4);
          columnarTable.addCell(new Phrase("Service Charges this Period Ineligible for Earnings Credit Offset", boldFont));
          columnarTable.getDefaultCell().setColspan(1);
          columnarTable.getDefaultCell().setHorizontalAlignment( PdfPCell.ALIGN_RIGHT );
          columnarTable.addCell(new Phrase(production.dataFormat.convertMoneyToDisplay(ineligibleServiceChargesStr), boldFont));
          // The asterisk in the last column ties this total to the starred service rows above.
          columnarTable.addCell(new Phrase("*", boldFont));
         }

/* Write this (these) remaining part(s) of the service grid to the PDF.
             */
        document.add(columnarTable);
       }

/* All sections have been processed for the output statement, so let's just skip
 * to the next page.
 */

      document.newPage();                       /* Prepare for the next Analysis Statement. */
      // newPage above ends the statement page, so the next share's cover page starts fresh.
      return;
     }     /* That's all for Analysis. */
   }

/** This class holds the data from a <CODE><Consolidation></CODE> section.<BR>
  *
  */
  public class Consolidation
   {
    /**
     * One other account and share whose balances were consolidated into this analysis; listed by
     * Analysis.put beneath the header row.
     */
    AnalysisStatementProduction production;
    String        accountNumber = "";
    String        shareId = "";
    String        shareDescription = "";

    /* Constructor */
    public Consolidation (AnalysisStatementProduction parent)
     {
      production = parent;
     }

    /** This method reads the data from a <consolidation> section.

      *
      *
      *
      */
    public void get( XMLSerialize xml )  throws javax.xml.stream.XMLStreamException
      {

      // Reads three text fields; other children are skipped.
      while (xml.nextSubElement())
       {
        if (xml.nameEquals("accountNumber"))               {accountNumber = xml.getString(); continue;}
        else if (xml.nameEquals("shareId"))                {shareId = xml.getString(); continue;}
        else if (xml.nameEquals("shareDescription"))              {shareDescription = xml.getString(); continue;}
        else                                               {production.testSkipElement( xml );}
       }

      return;
     }
   }
   /** This class holds the data from a <CODE><Service></CODE> section.<BR>
     *

     */
    public class Service
     {
      /**
       * One service line of an analysis. Put prints only the description, usage, charge
       * description, charge and eligibility; the remaining pricing fields are read and stored but
       * not printed.
       */
      AnalysisStatementProduction production;
      String        serviceDescription = "";
      String        serviceCode = "";
      /**
       * Defaults to eligible (Y); only an explicit N code excludes the service from earnings
       * credit and adds the asterisk marker.
       */
      Option        earningsCreditEligibility = new Option("Y", "Yes");
      Option        formula = new Option("-", "None");
      String        flatChargeStr = "0.00";
      Money         flatChargeMoney = new Money(0);
      Option        flatChargeIndicator = new Option("N", "No");
      String        unitChargeStr = "0.00";
      Money         unitChargeMoney = new Money(0);
      Option        unitChargeIndicator = new Option("N", "No");
      String        chargeRateStr = "0.000";
      Rate          chargeRateRate = new Rate();
      Option        chargeRateIndicator = new Option("N", "No");
      Option        incrementRounding = new Option("U", "Up");
      String        incrementCount = "0";
      String        incrementAmountStr = "0.00";
      Money         incrementAmountMoney = new Money(0);
      String        freeCount = "0";
      String        freeAmountStr = "0.00";
      Money         freeAmountMoney = new Money(0);
      String        chargeDescription = "";
      String        usageCount = "0";
      Option        usageCountIndicator = new Option("N", "No");
      String        usageAmountStr = "0.00";
      Money         usageAmountMoney = new Money(0);
      Option        usageAmountIndicator = new Option("N", "No");
      String        serviceChargeStr = "0.00";
      Money         serviceChargeMoney = new Money(0);

      /* Constructor */
      public Service (AnalysisStatementProduction parent)
       {
        production = parent;
       }

      /** This method gets the data from a <service> section.

        *
        *
        *
        */
      public void get( XMLSerialize xml ) throws javax.xml.stream.XMLStreamException
       {
        while (xml.nextSubElement())
         {
          if (xml.nameEquals("serviceDescription"))        {serviceDescription = xml.getString(); continue;}
          else if (xml.nameEquals("serviceCode"))          {serviceCode = xml.getString(); continue;}
          else if (xml.nameEquals("earningsCreditEligibility"))  {earningsCreditEligibility = xml.getOption(); continue;}
          else if (xml.nameEquals("formula"))            {formula = xml.getOption(); continue;}
          else if (xml.nameEquals("flatCharge"))         {flatChargeStr = xml.getString(); flatChargeMoney.fromString(flatChargeStr); continue;}
          else if (xml.nameEquals("flatChargeIndicator")){flatChargeIndicator = xml.getOption(); continue;}
          else if (xml.nameEquals("unitCharge"))            {unitChargeStr = xml.getString(); unitChargeMoney.fromString(unitChargeStr); continue;}
          else if (xml.nameEquals("unitChargeIndicator"))   {unitChargeIndicator = xml.getOption(); continue;}
          else if (xml.nameEquals("chargeRate"))            {chargeRateStr = xml.getString(); chargeRateRate.fromString(chargeRateStr); continue;}
          else if (xml.nameEquals("chargeRateIndicator"))   {chargeRateIndicator = xml.getOption(); continue;}
          else if (xml.nameEquals("incrementRounding"))  {incrementRounding = xml.getOption(); continue;}
          else if (xml.nameEquals("incrementCount"))     {incrementCount = xml.getString(); continue;}
          else if (xml.nameEquals("incrementAmount"))    {incrementAmountStr = xml.getString(); incrementAmountMoney.fromString(incrementAmountStr); continue;}
          else if (xml.nameEquals("freeCount"))          {freeCount = xml.getString(); continue;}
          else if (xml.nameEquals("freeAmount"))         {freeAmountStr = xml.getString(); freeAmountMoney.fromString(freeAmountStr); continue;}
          else if (xml.nameEquals("chargeDescription"))     {chargeDescription = xml.getString(); continue;}
          else if (xml.nameEquals("usageCount"))            {usageCount = xml.getString(); continue;}
          else if (xml.nameEquals("usageCountIndicator"))   {usageCountIndicator = xml.getOption(); continue;}
          else if (xml.nameEquals("usageAmount"))           {usageAmountStr = xml.getString(); usageAmountMoney.fromString(usageAmountStr); continue;}
          else if (xml.nameEquals("usageAmountIndicator"))  {usageAmountIndicator = xml.getOption(); continue;}
          else if (xml.nameEquals("serviceCharge"))         {serviceChargeStr = xml.getString(); serviceChargeMoney.fromString(serviceChargeStr); continue;}
          else                                              production.testSkipElement( xml );
         }
         return;
        }
   }

  /**
   * Run totals from the end of the input, printed on a separate page after the last statement.
   */
  public class Epilogue
   {
    AnalysisStatementProduction production;
    /**
     * Both counts are kept as the text supplied in the input; they are printed as given rather
     * than compared with the statement count kept on the outer instance.
     */
    String  envelopeCount = "0";
    String  analysisStatementCount = "0";

    /* Constructor */
    public Epilogue (AnalysisStatementProduction parent)
     {
      production = parent;
     }

    /**
     * Reads the two totals; any other child is skipped.
     */
    public void get( XMLSerialize xml ) throws javax.xml.stream.XMLStreamException
     {
      while (xml.nextSubElement())
       {
         if (xml.nameEquals("envelopeCount"))            {envelopeCount = xml.getString(); continue;}
         else if (xml.nameEquals("analysisStatementCount"))      {analysisStatementCount = xml.getString(); continue;}
         else                                             production.testSkipElement( xml );
       }

      return;
     }


    /* Some code to put the results up into the output stream. */

    public void put(  Document document ) throws DocumentException
     {
      // Held at null so the data rows added after the title are drawn without a cell background.
      Color cellBackgroundColor = null;
      Font titleFont = new Font(HELVB8);
      titleFont.setColor(Color.WHITE);
      PdfPTable resultsTable = new PdfPTable(new float [] { 30.f, 40.f });
      resultsTable.setWidthPercentage(100);
      resultsTable.getDefaultCell().setBorder(0);
      resultsTable.getDefaultCell().setColspan(2);
      resultsTable.getDefaultCell().setRowspan(1);
      resultsTable.getDefaultCell().setHorizontalAlignment( PdfPCell.ALIGN_LEFT );
      resultsTable.addCell(new Phrase(" ", titleFont));
      // The first row is blank with no background; only the title row below gets the slate band,
      // written in white bold.
      resultsTable.getDefaultCell().setBackgroundColor(SLATE);
      resultsTable.addCell(new Phrase("Analysis Statement Production Results", titleFont));
      // Both the blank row and the title row count as header rows, so AlternatingBackground starts
      // shading from the fourth row.
      resultsTable.setHeaderRows(2);

      Font dataFont = new Font(HELVN8);
      // Clearing the background here keeps the slate band off the data rows; the stripe event adds
      // the alternate fill instead.
      resultsTable.getDefaultCell().setBackgroundColor(cellBackgroundColor);
      resultsTable.getDefaultCell().setColspan(1);

      resultsTable.addCell(new Phrase("Envelope count", dataFont));
      resultsTable.addCell(new Phrase(envelopeCount, dataFont));
      resultsTable.addCell(new Phrase("Analysis Statement count", dataFont));
      resultsTable.addCell(new Phrase(analysisStatementCount, dataFont));

      // The table event is attached before the table is added, so iText calls it when laying out
      // these rows.
      resultsTable.setTableEvent(new AlternatingBackground());

/* Let's actually put down the results. */
      document.add(resultsTable);
      return;
    }

  }

/* Skips an element this program does not use. */
public void testSkipElement (XMLSerialize xml) throws javax.xml.stream.XMLStreamException
 {
  // Every get loop in this file routes the children it does not recognize here, which delegates to
  // xml.skipElement.
  xml.skipElement();
  return;
 }


/**
 * Drives the whole run: sets up the PDF and page events, validates the root element, then reads
 * and writes each top-level section in input order before closing the document.
 */
public void processStatements() throws DocumentException, javax.xml.stream.XMLStreamException, FileNotFoundException, IOException, Exception
 {
/* Create a document object of letter size. */
  document = new Document(pagesize);

/* We output direct to the PDF stream. */
    pdfWriter = PdfWriter.getInstance(document, os);
    // The page event is registered before document.open, so the counter sees the first page and
    // every later one.
    HeaderFooter headFoot = new HeaderFooter(this);
    // Art box inset 36 points (half an inch) on every side: 612 - 36 = 576 and 792 - 36 = 756.
    pdfWriter.setBoxSize("art", new Rectangle(36, 36, 576, 756));
    // Registers the HeaderFooter handler on the writer; its onStartPage counts every page begun.
    pdfWriter.setPageEvent(headFoot);

/* Fill the meta information.
       */
    document.addTitle("Analysis Statements");
    document.addAuthor("Report Author, Example Systems");
    document.addSubject("Analysis Statements");
    document.addKeywords("Analysis, Statements, Batch, Report");
    document.addCreator("AnalysisStatementProduction.java, using iText");

/* Finally its time to really 'open' the document for writing. */
    document.open();

/* Here we do top-level processing of the input. */
    xml.getRootElement();
    // A root element with any other name ends the run with an XMLStreamException naming the
    // element found.
    if ( !xml.nameEquals("analysisStatementProduction") ) throw new javax.xml.stream.XMLStreamException("Invalid root element name - " + xml.getNameLocalPart());

     /* We just have one prologue and one epilogue.  */
    prologue = new Prologue(this);

  /* Now we loop through the input and process all the data input. */
    while (xml.nextSubElement() )
     {
      // The prologue exists before the loop, so statements still get default institution data if
      // no prologue element comes first; values it sets apply only to envelopes read after it.
      if (xml.nameEquals("prologue"))                                /* Pretty straightforward stuff. */
       {
        prologue.get( xml );
        headFoot.setInstitutionId(prologue.institutionId);
        headFoot.setInstitutionName(prologue.institutionName);
        headFoot.setProductionDate(prologue.productionDate);
        headFoot.setProductionTime(prologue.productionTime);
       }

      else if (xml.nameEquals("envelope"))                             /* Starting a new report in this <Envelope></Envelope> area. */
       {
        // Each envelope is read and printed before the next is read, so only one envelope's data
        // is held at a time.
        Envelope envelope = new Envelope(this);        /* Begin it now. */
        envelope.get(xml);                             /* Read all the details for the <envelope></envelope> area. */
        // Writes every statement of the envelope; shares without analysis data add no pages.
        envelope.put(document);                        /* Send out the output as needed. */
       }
      else if (xml.nameEquals("epilogue"))              /* This section provides the totals of the run. */
       {
        // The results are placed on a new page so they never share a page with a statement.
        Epilogue epilog = new Epilogue(this);
        epilog.get( xml );

/* Finish up the batch file creation by putting out the results. */

        document.newPage();
        epilog.put(document);
       }

      else
       {
        // Top-level elements other than prologue, envelope and epilogue are skipped.
        testSkipElement( xml );
       }

     }     /* End of the processing of the input. */

/* We are done, just close the document and return to the calling function. */
    document.close();
    return;
   }

}  /* That's all for AnalysisStatementProduction. */
