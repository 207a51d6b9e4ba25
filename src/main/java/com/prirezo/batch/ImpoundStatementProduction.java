/*
 * Reads an XML batch of escrow (or impound) disclosure data from an input stream, renders it as
 * one PDF, and then prints the page count on standard output. processStatements opens the iText
 * document and walks the children of the root element in order. A prologue sets the branch
 * address, logo and wording used by later pages. Each envelope is parsed into a tree of nested
 * readers (envelope, statement, account, loan, disclosure, period, transaction) and written out
 * right away, and an epilogue adds a totals table. Every reader keeps a back reference to the
 * outer instance for shared fonts, wording, the page counter, the prologue and the
 * element-skipping helper.
 */
package com.prirezo.batch;

import com.prirezo.common.DataFormat;
import com.prirezo.script.Base64;
import com.prirezo.script.Money;
import com.prirezo.script.Option;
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
import java.util.Iterator;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Shared state for one run: fonts, colors, page geometry, the wording chosen by the prologue, and
 * the XML reader and PDF objects. Each inner class reads one element through the same reader and,
 * where it renders, writes to the same document.
 */
public class ImpoundStatementProduction {
    private final boolean DEBUGMODE = false;
    private final String ESCROWSTATEMENTPRODUCTIONNAMESPACE = "http://www.prirezo.com/ns/escrowStatementProduction" +
                                                  "/v1.0";

    /**
     * Base fonts shared by all renderers. Each render method copies them with new Font(...) before
     * use, so a change to a copy, such as the white color in the epilogue, does not alter these
     * fields.
     */
    private final Font HELVN8 = FontFactory.getFont("Helvetica",  8f, Font.NORMAL);
    private final Font HELVB8 = FontFactory.getFont("Helvetica-Bold",  8f, Font.BOLD);
    private final Font HELVN10 = FontFactory.getFont("Helvetica", 10f, Font.NORMAL);
    private final Font HELVI10 = FontFactory.getFont("Helvetica", 10f, Font.ITALIC);
    private final Font HELVNU10 = FontFactory.getFont("Helvetica", 10f, Font.UNDERLINE);
    private final Font HELVB10 = FontFactory.getFont("Helvetica-Bold", 10f, Font.BOLD);
    private final Font HELVBI10 = FontFactory.getFont("Helvetica-Bold", 10f, Font.BOLDITALIC);
    private final Font HELVBU10 = FontFactory.getFont("Helvetica-Bold", 10f, Font.UNDERLINE);
    private final Font HELVN12 = FontFactory.getFont("Helvetica", 12f, Font.NORMAL);
    private final Font HELVB12 = FontFactory.getFont("Helvetica", 12f, Font.BOLD);

    /**
     * SLATE fills the title row of the epilogue table; LIGHTBLUE is painted behind alternate body
     * rows by AlternatingBackground.
     */
    private final Color SLATE = new Color(105, 127, 148);
    private final Color LIGHTBLUE = new Color(218, 235, 239);
    
    /**
     * Tells a Disclosure which of a loan's three blocks it is. Disclosure.put tests only HISTORY
     * and PROJECTIONPRIOR, so PROJECTION is the case where both tests are false.
     */
    private enum DisclosureCategory { HISTORY, PROJECTIONPRIOR, PROJECTION } 

    /**
     * Null until processStatements creates it with defaults, before any element is read.
     * Loan.putServicerAddress reads its logo and branch address for every address and disclosure
     * page, so a prologue element must come before the envelopes for its data to appear on them.
     */
    private Prologue prologue = null;
    /**
     * Raised once per loan address page in Loan.putAddressPage. The epilogue prints counts taken
     * from the input rather than this tally.
     */
    private int escrowStatementCount = 0;
    /**
     * Raised by HeaderFooter.onStartPage each time iText begins a page; getPageCount derives the
     * reported count from it.
     */
    private int pageNumber = 0;

    /**
     * One formatter shared by every reader and renderer for turning input dates and money text
     * into display text.
     */
    private DataFormat dataFormat = new DataFormat();

    /**
     * Single pull reader over the input stream. Every nested get method advances this same reader,
     * so parsing is strictly sequential and depth-first, and each get must consume its element
     * fully before returning.
     */
    private XMLSerialize xml = null;

    private Document document = null;
    private PdfWriter pdfWriter = null;
    private InputStream is = null;
    private OutputStream os = null;

    /**
     * US Letter size in points: 8.5 by 11 inches at 72 points per inch.
     */
    private int pageWidth = 612; // 612 default
    private int pageHeight = 792; // 792 default
    /**
     * Built once from the two size fields when the instance is created. The art box in
     * processStatements reads the int fields again, so the two agree only while those fields are
     * left unchanged.
     */
    private com.lowagie.text.Rectangle pagesize =
                    new com.lowagie.text.Rectangle(pageWidth, 
                                           pageHeight);

    private String shareSavingsText = "Share";
    private String impoundText = "Escrow";
    private String impoundTextUpper = "ESCROW";
    private String impoundTextLower = "escrow";
    
    // Main method
    public static void main(String args[]) throws com.lowagie.text.DocumentException, IOException, FileNotFoundException, 
                                                  XMLStreamException, Exception {
        // The filenames stay null unless exactly two arguments are given: the input XML path
        // first, then the output PDF path.
        String filenameIn = null;
        String filenameOut = null;
        if (args.length == 2) {
            filenameIn = args[0];
            filenameOut = args[1];
        }
        
        // Both buffered streams are handed to the instance; the PDF reaches os through the iText
        // writer set up in processStatements.
        BufferedInputStream is = new BufferedInputStream(new FileInputStream(filenameIn));
        BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(filenameOut));
        
        ImpoundStatementProduction escrowStatementProduction = new ImpoundStatementProduction(is, os);
        // Reads the whole input and writes the whole PDF, so the page counter is final when it is
        // read below.
        escrowStatementProduction.processStatements();
        
        // Report page count on System.out as XML
        XMLOutputFactory factory = XMLOutputFactory.newInstance();
        // Writes a bare root/pageCount pair with no XML declaration, since writeStartDocument is
        // never called. For a count of 12 the output is <root><pageCount>12</pageCount></root>.
        XMLStreamWriter xmlStreamWriter = factory.createXMLStreamWriter(new BufferedOutputStream(System.out));
        xmlStreamWriter.writeStartElement("root");
        xmlStreamWriter.writeStartElement("pageCount");
        xmlStreamWriter.writeCharacters(new Integer(escrowStatementProduction.getPageCount()).toString());
        xmlStreamWriter.writeEndElement();
        xmlStreamWriter.writeEndElement();
        // Flush pushes the buffered bytes to System.out before the writer is closed.
        xmlStreamWriter.flush();
        xmlStreamWriter.close();
    }

    /**
     * Only attaches the reader to the input stream and sets its namespace; nothing is read until
     * processStatements asks for the root element.
     */
    ImpoundStatementProduction(InputStream is, OutputStream os)
                               throws XMLStreamException {
        this.is = is;
        this.os = os;
        
        this.xml = new XMLSerialize();
        this.xml.setXMLReader(this.is);
        this.xml.setNamespaceURI(ESCROWSTATEMENTPRODUCTIONNAMESPACE); 
    }

    // getPageCount - Return the 1 base page count
    public int getPageCount() {
        // pageNumber counts onStartPage calls, and one is subtracted, so after 5 page starts this
        // returns 4.
        return this.pageNumber - 1;
    }

    // Inner class to add a header and footer to the document
    class HeaderFooter extends PdfPageEventHelper {
        ImpoundStatementProduction sp;
        Phrase pageHeaderLeft = null;
        Phrase pageHeaderRight = null;
        Phrase pageHeaderSubtitle = null;

        String institutionId;
        String institutionName;
        String productionDate;
        String productionTime;

        /**
         * Keeps the outer instance so the page callback can update its counter.
         */
        public HeaderFooter(ImpoundStatementProduction sp) {
            super();
            this.sp = sp;
        } 

        /**
         * The four setters are called from processStatements once the prologue element has been
         * read.
         */
        public void setInstitutionId(String value) {
            this.institutionId = value;
        }

        public void setInstitutionName(String value) {
            this.institutionName = value;
        }

        public void setProductionDate(String value) {
            this.productionDate = value;
        }

        public void setProductionTime(String value) {
            this.productionTime = value;
        }

        public void onOpenDocument(PdfWriter writer, Document document) {
        } 

        public void onStartPage(PdfWriter writer, Document document) {
            // Runs at the start of every page iText begins, including the page that holds the
            // epilogue table.
            this.sp.pageNumber++;
        } 

        public void onEndPage(PdfWriter writer, Document document) {
        } 
    }

    /**
     * Table event that paints a light blue band behind every other body row, after the header
     * rows. It draws on the base canvas, which lies under the cell text, so the text stays
     * visible.
     */
    public class AlternatingBackground implements PdfPTableEvent {
        public AlternatingBackground() {
        }

        public void tableLayout(PdfPTable table, float[][] widths, float[] heights, int headerRows, 
                                int rowStart, PdfContentByte[] canvases) {
            // startRow is header rows minus footer rows plus one. For the epilogue table, with 2
            // header rows and no footer rows, it is 3, so the body row at index 2 stays plain and
            // banding starts at index 3.
            int startRow = table.getHeaderRows() - table.getFooterRows() + 1; 
            int footerRowCount = table.getFooterRows();
            // Footer rows are left unbanded. If widths holds one entry per laid-out row, the
            // epilogue's 4 rows give rowCount 4, and only index 3 is filled before the step of two
            // passes the end.
            int rowCount = widths.length - footerRowCount;
            int cols;
            for (int row = startRow; row < rowCount; row = row + 2) {
                // widths[row] holds the column edge x positions of that row, so its first and last
                // entries span the whole row; heights[row] and heights[row + 1] are the row's top
                // and bottom y.
                cols = widths[row].length - 1;
                Rectangle rect =
                    new Rectangle(widths[row][0],
                                  heights[row],
                                  widths[row][cols],
                                  heights[row + 1]);
                rect.setBackgroundColor(LIGHTBLUE);
                // With a zero border the rectangle is only a fill, with no outline.
                rect.setBorder(0);
                canvases[PdfPTable.BASECANVAS].rectangle(rect);
            }
        }
    }
    
    /**
     * Batch-level settings read once from the prologue element: institution, dates, report title,
     * an optional logo and the branch address. Its get also switches the wording fields of the
     * outer instance.
     */
    public class Prologue {
        ImpoundStatementProduction sp;

        String institutionId;
        String institutionName;
        String databaseName;
        String terminology;
        String impoundTerminology;
        String productionDate;
        String productionTime;
        String reportTitle;
        String periodEndingDate;
        Option logoImageFormat;
        Image logoImage;
        String logoImageHeight;
        Float logoImageHeightFloat;

        BranchAddress address;


        /**
         * Defaults used when the prologue or one of its children is missing. The 65 point logo
         * height is the bound that putServicerAddress passes to scaleToFit.
         */
        public Prologue(ImpoundStatementProduction sp) {
            this.sp = sp;

            this.institutionId = "0";
            this.institutionName = "(No CU Name Specified)";
            this.databaseName = "";
            this.terminology = "";
            this.impoundTerminology = "";
            this.productionDate = "";
            this.productionTime = "";
            this.reportTitle = "";
            this.periodEndingDate = "";

            this.logoImageFormat = new Option("none", "None");
            this.logoImage = null;
            this.logoImageHeight = "";
            this.logoImageHeightFloat = new Float(65f);

            this.address = null;
        }

        /**
         * Reads child elements in any order until the prologue ends and hands unknown names to
         * testSkipElement. A repeated element overwrites the earlier value.
         */
        public void get(XMLSerialize xml)
                            throws XMLStreamException, Exception {
            // Holds the base64 logo text until every child is read, so the image is decoded once
            // after the loop, whatever the order of the logo elements.
            String temp = "";

            while (xml.nextSubElement()) {
                // Test for tag name
                if (xml.nameEquals("institutionId"))
                    this.institutionId = xml.getString();
                else if (xml.nameEquals("institutionName"))
                    this.institutionName = xml.getString();
                else if (xml.nameEquals("databaseName"))
                    this.databaseName = xml.getString();
                else if (xml.nameEquals("terminology")) {
                    // Terminology B or S changes the shared savings wording; any other code leaves
                    // it as Share.
                    this.terminology = xml.getOptionAsString();
                    if (this.terminology.equals("B") || 
                        this.terminology.equals("S")) {
                        this.sp.shareSavingsText = "Savings";
                    }
                } else if (xml.nameEquals("impoundTerminology")) {
                    this.impoundTerminology = xml.getOptionAsString();
                    if (this.impoundTerminology.equals("I")) {
                        this.sp.impoundText = "Impound";
                        this.sp.impoundTextUpper = "IMPOUND";
                        this.sp.impoundTextLower = "impound";
                    }
                } else if (xml.nameEquals("productionDate"))
                    this.productionDate = xml.getString();
                else if (xml.nameEquals("productionTime"))
                    this.productionTime = xml.getString();
                else if (xml.nameEquals("reportTitle"))
                    this.reportTitle = xml.getString();    
                else if (xml.nameEquals("periodEndingDate"))
                    this.periodEndingDate = xml.getString();    
                else if (xml.nameEquals("logoImage"))
                    temp = xml.getString();
                else if (xml.nameEquals("logoImageFormat"))
                    this.logoImageFormat = xml.getOption();
                else if (xml.nameEquals("logoImageHeight")) {
                    // Keeps both the raw text and the parsed value. Text that is not a number,
                    // after trimming, makes Float.valueOf throw NumberFormatException, which
                    // propagates out of get.
                    this.logoImageHeight = xml.getString();
                    this.logoImageHeightFloat =
                        Float.valueOf(this.logoImageHeight.trim()).floatValue();
                } else if (xml.nameEquals("address")) {
                    // Branch address lines are built while reading, so BranchAddress.put only
                    // copies them into a table.
                    this.address = new BranchAddress(this.sp);
                    this.address.get(xml);
                } else {
                    this.sp.testSkipElement(xml);
                }
            }

            // Handle the base 64 logo image

            if (!temp.isEmpty()) {
                // An empty logo element leaves logoImage null, and no logo is drawn. Otherwise the
                // decoded bytes go to Image.getInstance, which throws if it does not recognise
                // them as an image.
                byte[] bytes = null;
                bytes =
                Base64.decode(temp, 0, temp.length());
                this.logoImage = Image.getInstance(bytes);
            }

        }
    }
    
    /**
     * Branch address from the prologue. get condenses it into up to six display lines in
     * brAddrLines, and put copies those lines into a one-column table.
     */
    public class BranchAddress {
        ImpoundStatementProduction sp;

        String branchSerial;
        String firstAddressLine;
        String poBox;
        String additionalAddressLine;
        String street;
        String city;
        String state;
        String postalCode;
        String country;
        String countryCode;
        Option addressFormat;
        String phoneNumber;

        /**
         * Six slots, matching the most lines get can fill: first line, additional line, street,
         * locality, country and phone. Unused slots stay empty strings and are still emitted by
         * put.
         */
        String[] brAddrLines;


        public BranchAddress(ImpoundStatementProduction sp) {
            this.sp = sp;

            this.branchSerial = "";
            this.firstAddressLine = "";
            this.poBox = "";
            this.additionalAddressLine = "";
            this.street = "";
            this.city = "";
            this.state = "";
            this.postalCode = "";
            this.country = "";
            this.countryCode = "";
            this.addressFormat = new Option("D", "Domestic");
            this.phoneNumber = "";

            this.brAddrLines = new String[] { "", "", "", "", "", "" };
        }

        /**
         * Reads the address fields in any order, then builds the display lines. x is the next free
         * slot; each line added advances it, so missing parts leave no gaps.
         */
        public void get(XMLSerialize xml)
                            throws XMLStreamException {

            while (xml.nextSubElement()) {
                // Test for tag name
                if (xml.nameEquals("branchSerial"))
                    this.branchSerial = xml.getString();
                else if (xml.nameEquals("firstAddressLine"))
                    this.firstAddressLine = xml.getString();
                else if (xml.nameEquals("poBox"))
                    this.poBox = xml.getString();
                else if (xml.nameEquals("additionalAddressLine"))
                    this.additionalAddressLine = xml.getString();
                else if (xml.nameEquals("street"))
                    this.street = xml.getString();
                else if (xml.nameEquals("city"))
                    this.city = xml.getString();
                else if (xml.nameEquals("state"))
                    this.state = xml.getString();
                else if (xml.nameEquals("postalCode"))
                    this.postalCode = xml.getString();
                else if (xml.nameEquals("country"))
                    this.country = xml.getString();
                else if (xml.nameEquals("countryCode"))
                    this.countryCode = xml.getString();
                else if (xml.nameEquals("addressFormat"))
                    this.addressFormat = xml.getOption();
                else if (xml.nameEquals("phoneNumber"))
                    this.phoneNumber = xml.getString();
                else {
                    this.sp.testSkipElement(xml);
                }

            }

            // Process address data
            
            int x = 0; 

            // Add first address line
            this.brAddrLines[x++] = this.firstAddressLine;


            // Add additional address line
            this.brAddrLines[x] = (this.additionalAddressLine.trim() + " " + this.poBox.trim()).trim();
            // The additional line and PO box share one line: additional 'Suite 2' and poBox 'PO
            // Box 9' give 'Suite 2 PO Box 9'. When both are blank the slot holds an empty string,
            // x stays put, and the next line overwrites it.
            if (!this.brAddrLines[x].isEmpty()) {
                x++;
            }

            // Add street
            if (!this.street.isEmpty()) {
                // The street is tested without trimming, so a value made only of spaces still
                // takes a line.
                this.brAddrLines[x++] = this.street;
            }

            // Construct "locality" line: city, state postalCode (Example is Domestic format)
            String locality = "";

            // If applicable, put out postalCode first followed by a space
            if (addressFormat.equals("F") && !this.postalCode.isEmpty()) {
                // A foreign-format postal code leads the locality: postalCode '75001' and city
                // 'Paris' build '75001 Paris ' with a trailing space.
                locality =  postalCode.trim() + " ";
            }

            // City
            if (!this.city.isEmpty())
                if (addressFormat.equals("D"))
                    locality = locality + this.city.trim() + ", ";
                else 
                    // Default: Use a space
                    locality = locality + this.city.trim() + " ";

            // State
            if (!this.state.isEmpty())
                locality = locality + this.state.trim() + " ";

            // Unless Foreign format
            if (!addressFormat.equals("F") && !this.postalCode.isEmpty()) {
                // Non-foreign formats end with the postal code. Domestic city 'Springfield', state
                // 'IL' and postalCode '62701' build 'Springfield, IL 62701'; formats other than
                // Domestic use a space instead of the comma after the city.
                locality =  locality + postalCode.trim();
            }

            //  If approprite, add our locality line
            if (!locality.isEmpty()) {
                // The locality line is added only when at least one of city, state or postal code
                // is present.
                this.brAddrLines[x++] = locality;
            }

            // Add country, but only if the format is anything other then Domestic
            if (!addressFormat.equals("D")) {
                // The country name, upper-cased, is preferred over the country code; Domestic
                // addresses show neither.
                if (!this.country.isEmpty()) {
                    this.brAddrLines[x++] = this.country.toUpperCase().trim();
                } else if (!this.countryCode.isEmpty()) {
                    this.brAddrLines[x++] = this.countryCode.trim();
                }
            }

            // The phone number always comes last, after any country line.
            if (!this.phoneNumber.isEmpty()) {
                this.brAddrLines[x++] = this.phoneNumber;
            }
        }

        /**
         * Appends the six stored lines as six single-column rows: the first in 12 point bold at a
         * fixed 16 point height, the rest in 10 point at 12 points, so the block is 16 + 5 × 12 =
         * 76 points tall. The returned 6 tells putServicerAddress that no padding rows are needed.
         */
        public int put(PdfPTable pdfPTable) throws DocumentException {
            // Local copies of the shared fonts, used for this table only.
            Font HELVB12 = new Font(this.sp.HELVB12);
            Font HELVN10 = new Font(this.sp.HELVN10);

            pdfPTable.getDefaultCell().setFixedHeight(16f);
            pdfPTable.addCell(new Phrase(this.brAddrLines[0], HELVB12));

            pdfPTable.getDefaultCell().setFixedHeight(12f);
            for (int x = 1; x < 6; x++) {
                pdfPTable.addCell(new Phrase(this.brAddrLines[x], HELVN10));
            }

            return 6; // Number of lines
        }
    }

    // Inner classes for the logical parts of the output document

    public class Envelope {
        /**
         * Back reference used for shared wording, fonts and the skip helper. An envelope holds the
         * recipients and the mailing address, plus the statements printed for them: get builds the
         * mailing lines and put renders every statement.
         */
        ImpoundStatementProduction sp;

        ArrayList<Person> personArrayList = new ArrayList<Person>();
        Address address;
        ArrayList<EscrowStatement> escrowStatementArrayList = new ArrayList<EscrowStatement>();
        
        /**
         * Six mailing lines built in get: up to two person names, then additional line, street,
         * locality and country, which adds up to six at most.
         */
        String[] memberAddrLines;

        public Envelope(ImpoundStatementProduction sp) {
            this.sp = sp;

            this.personArrayList = new ArrayList<Person>();
            this.address = null;
            this.escrowStatementArrayList = new ArrayList<EscrowStatement>();

            this.memberAddrLines = new String[] { "", "", "", "", "", "" };
        }

        /**
         * Reads persons, the mailing address and statements in any order, then builds the mailing
         * lines. Because that step runs after the loop, the address element may come before or
         * after the persons.
         */
        public void get(XMLSerialize xml)
                            throws XMLStreamException, ParseException {

            while (xml.nextSubElement()) {
                // Test for tag name
                if (xml.nameEquals("person")) {
                    Person person = new Person(this.sp);
                    person.get(xml);
                    this.personArrayList.add(person);
                } else if (xml.nameEquals("address")) {
                    this.address = new Address(this.sp);
                    this.address.get(xml);
                } else if (xml.nameEquals("escrowStatement")) {
                    EscrowStatement escrowStatement =
                        new EscrowStatement(this.sp);
                    escrowStatement.get(xml);
                    this.escrowStatementArrayList.add(escrowStatement);
                } else {

                    this.sp.testSkipElement(xml);
                }

            }

            // Process envelope address
            
            Person person;
            String name;

            int x = 0; 
            // Only the first two persons are looked at, and blank names take no line. Persons 'Ann
            // Lee', '' and 'Bo Lee' produce only 'Ann Lee', because the third is never reached.
            for (int y = 0; y < 2 && y < this.personArrayList.size(); y++) {
                person = this.personArrayList.get(y); 
                name = person.personName;
                if (!name.isEmpty()) {
                    this.memberAddrLines[x++] = name;
                }
            }

            // Without an address element only the names are filled, and the remaining slots stay
            // empty strings.
            if (this.address != null) {
    
                // Add additional address line
                if (!this.address.additionalAddressLine.isEmpty()) {
                    // The mailing address has no first address line or PO box, unlike the branch
                    // address. Values are tested untrimmed but stored trimmed.
                    this.memberAddrLines[x++] =
                            this.address.additionalAddressLine.trim();
                }
    
                // Add street
                if (!this.address.street.isEmpty()) {
                    this.memberAddrLines[x++] =
                            this.address.street.trim();
                }
    
                // Construct "locality" line: city, state postalCode (Example is Domestic format)
                String locality = "";
    
                // If applicable, put out postalCode first followed by a space
                if (this.address.addressFormat.equals("F") &&
                    !this.address.postalCode.isEmpty()) {
                    // Same locality rules as the branch address: the foreign format puts the
                    // postal code first, and Domestic adds a comma after the city.
                    locality =
                            address.postalCode.trim() + " ";
                }
    
                // City
                if (!this.address.city.isEmpty())
                    if (this.address.addressFormat.equals("D"))
                        locality =
                                locality + this.address.city.trim() + ", ";
                    else
                        // Default: Use a space
                        locality =
                                locality + this.address.city.trim() + " ";
    
                // State
                if (!this.address.state.isEmpty())
                    locality = locality + this.address.state.trim() + " ";
    
                // Unless Foreign format
                if (!this.address.addressFormat.equals("F") &&
                    !this.address.postalCode.isEmpty()) {
                    locality =
                            locality + this.address.postalCode.trim();
                }
    
                //  If approprite, add our locality line
                if (!locality.isEmpty()) {
                    // The locality line is added only when city, state or postal code produced
                    // some text.
                    this.memberAddrLines[x++] = locality;
                }
    
                // Add country, but only if the format is anything other then Domestic
                if (!this.address.addressFormat.equals("D")) {
                    // Non-Domestic addresses end with the upper-cased country name, or the country
                    // code when the name is empty.
                    if (!this.address.country.isEmpty()) {
                        this.memberAddrLines[x++] =
                                this.address.country.toUpperCase().trim();
                    } else if (!this.address.countryCode.isEmpty()) {
                        this.memberAddrLines[x++] =
                                this.address.countryCode.trim();
                    }
                }
            }
        }

        /**
         * Renders each statement in input order; all pages for this envelope are written before
         * processStatements reads the next element.
         */
        public void put(Document document) throws DocumentException {
                for (EscrowStatement escrowStatement: escrowStatementArrayList) {
                    escrowStatement.put(document, this);
                }
        }
    }

    /**
     * A named party of an envelope, account or loan. get joins the name parts into personName,
     * which Envelope.get uses for the mailing lines.
     */
    public class Person {
        ImpoundStatementProduction sp;

        String serial;
        Option personLinkCategory;
        String title;
        String firstName;
        String middleName;
        String lastName;
        String suffix;

        ArrayList<Contact> contactArrayList = new ArrayList<Contact>();

        String personName;

        public Person(ImpoundStatementProduction sp) {
            this.sp = sp;

            this.serial = "";
            this.personLinkCategory = new Option("-","None");
            this.title = "";
            this.firstName = "";
            this.middleName = "";
            this.lastName = "";
            this.suffix = "";

            this.contactArrayList = new ArrayList<Contact>();

            this.personName = "";
        }

        /**
         * Reads name parts and contacts in any order and skips unknown elements; the display name
         * is built only after the element ends.
         */
        public void get(XMLSerialize xml)
                            throws XMLStreamException {

            while (xml.nextSubElement()) {
                // Test for tag name
                if (xml.nameEquals("serial"))
                    this.serial = xml.getString();
                else if (xml.nameEquals("personLinkCategory"))
                    this.personLinkCategory = xml.getOption();
                else if (xml.nameEquals("title"))
                    this.title = xml.getString();
                else if (xml.nameEquals("firstName"))
                    this.firstName = xml.getString();
                else if (xml.nameEquals("middleName"))
                    this.middleName = xml.getString();
                else if (xml.nameEquals("lastName"))
                    this.lastName = xml.getString();
                else if (xml.nameEquals("suffix"))
                    this.suffix = xml.getString();
                else if (xml.nameEquals("contact")) {
                    Contact contact = new Contact(this.sp);
                    contact.get(xml);
                    this.contactArrayList.add(contact);
                } else {
                    this.sp.testSkipElement(xml);
                }

            }

            // Construct a human readable name
            this.personName = this.title.trim();
            // Each non-empty part is appended after one space, starting from the trimmed title.
            // The final trim removes the leading space when there is no title, so first 'Ann',
            // middle '', last 'Lee' and suffix 'Jr' give 'Ann Lee Jr'.
            if (!this.firstName.isEmpty()) {
                this.personName =
                        this.personName + " " + this.firstName.trim();
            }
            if (!this.middleName.isEmpty()) {
                this.personName =
                        this.personName + " " + this.middleName.trim();
            }
            if (!this.lastName.isEmpty()) {
                this.personName = this.personName + " " + lastName.trim();
            }
            if (!this.suffix.isEmpty()) {
                this.personName = this.personName + " " + suffix.trim();
            }
            this.personName = this.personName.trim();
        }
    }

    /**
     * One contact entry of a person: category option, description and value, read in any order.
     */
    public class Contact {
        ImpoundStatementProduction sp;

        String serial;
        Option category;
        String description;
        String value;

        public Contact(ImpoundStatementProduction sp) {
            this.sp = sp;

            this.serial = "";
            this.category = new Option("-","None");
            this.description = "";
            this.value = "";
        }

        public void get(XMLSerialize xml)
                            throws XMLStreamException {

            while (xml.nextSubElement()) {
                // Test for tag name
                if (xml.nameEquals("serial"))
                    this.serial = xml.getString();
                else if (xml.nameEquals("category"))
                    this.category = xml.getOption();
                else if (xml.nameEquals("description"))
                    this.description = xml.getString();
                else if (xml.nameEquals("value"))
                    this.value = xml.getString();
                else {
                    this.sp.testSkipElement(xml);
                }

            }
        }
    }

    /**
     * Mailing address of an envelope. Envelope.get reads these fields directly to build the
     * mailing lines.
     */
    public class Address {
        ImpoundStatementProduction sp;

        String serial;
        String addressSerial;
        Option category;
        String effectiveDate;
        String expirationDate;
        String additionalAddressLine;
        String street;
        String city;
        String state;
        String postalCode;
        String country;
        String countryCode;
        String carrierRoute;
        Option addressFormat;

        /**
         * Defaults of Residence category and Domestic format apply when the elements are missing,
         * so a missing addressFormat gives the comma style and no country line.
         */
        public Address(ImpoundStatementProduction sp) {
            this.sp = sp;

            this.serial = "";
            this.addressSerial = "";
            this.category = new Option("R", "Residence");
            this.effectiveDate = "";
            this.expirationDate = "";
            this.additionalAddressLine = "";
            this.street = "";
            this.city = "";
            this.state = "";
            this.postalCode = "";
            this.country = "";
            this.countryCode = "";
            this.carrierRoute = "";
            this.addressFormat = new Option("D", "Domestic");
        }

        /**
         * Only effectiveDate is converted to display form as it is read; expirationDate and every
         * other field are kept as given.
         */
        public void get(XMLSerialize xml)
                            throws XMLStreamException {

            while (xml.nextSubElement()) {
                // Test for tag name
                if (xml.nameEquals("serial"))
                    this.serial = xml.getString();
                else if (xml.nameEquals("addressSerial"))
                    this.addressSerial = xml.getString();
                else if (xml.nameEquals("category"))
                    this.category = xml.getOption();
                else if (xml.nameEquals("effectiveDate"))
                    this.effectiveDate =
                            dataFormat.convertDateToDisplay(xml.getString());
                else if (xml.nameEquals("expirationDate"))
                    this.expirationDate = xml.getString();
                else if (xml.nameEquals("additionalAddressLine"))
                    this.additionalAddressLine = xml.getString();
                else if (xml.nameEquals("street"))
                    this.street = xml.getString();
                else if (xml.nameEquals("city"))
                    this.city = xml.getString();
                else if (xml.nameEquals("state"))
                    this.state = xml.getString();
                else if (xml.nameEquals("postalCode"))
                    this.postalCode = xml.getString();
                else if (xml.nameEquals("country"))
                    this.country = xml.getString();
                else if (xml.nameEquals("countryCode"))
                    this.countryCode = xml.getString();
                else if (xml.nameEquals("carrierRoute"))
                    this.carrierRoute = xml.getString();
                else if (xml.nameEquals("addressFormat"))
                    this.addressFormat = xml.getOption();
                else {
                    this.sp.testSkipElement(xml);
                }

            }
        }
    }

    /**
     * Groups the accounts printed under one statement; put renders them in input order.
     */
    public class EscrowStatement {
        ImpoundStatementProduction sp;

        ArrayList<Account> accountArrayList = new ArrayList<Account>();

        public EscrowStatement(ImpoundStatementProduction sp) {
            this.sp = sp;

            this.accountArrayList = new ArrayList<Account>();
        }

        /**
         * Only account children are kept; any other element is skipped.
         */
        public void get(XMLSerialize xml)
                            throws XMLStreamException, ParseException {

            while (xml.nextSubElement()) {
                // Test for tag name
                if (xml.nameEquals("account")) {
                    Account account = new Account(this.sp);
                    account.get(xml);
                    this.accountArrayList.add(account);
                } else {
                    this.sp.testSkipElement(xml);
                }

            }
        }

        public void put(Document document, Envelope envelope) throws DocumentException {
                for (Account account: accountArrayList) {
                    account.put(document, envelope, this);
                }
        }
    }

    /**
     * One account within a statement. Only its loans produce pages, through put; its persons and
     * e-statement settings are read and stored.
     */
    public class Account {
        ImpoundStatementProduction sp;

        String serial;
        String accountNumber;
        String accountTitle;
        Option eStatementOption;
        Option eStatementNotification;
        String eStatementEmailAddress;

        ArrayList<Person> personArrayList = new ArrayList<Person>();

        ArrayList<Loan> loanArrayList = new ArrayList<Loan>();

        public Account(ImpoundStatementProduction sp) {
            this.sp = sp;

            this.serial = "";
            this.accountNumber = "";
            this.accountTitle = "";
            this.eStatementOption = new Option("M", "Mail statement only");
            this.eStatementNotification = new Option("N", "No");
            this.eStatementEmailAddress = "";

            this.personArrayList = new ArrayList<Person>();

            this.loanArrayList = new ArrayList<Loan>();
        }

        /**
         * Reads account fields in any order. Persons are collected directly, and loans come from
         * nested subAccount elements.
         */
        public void get(XMLSerialize xml)
                            throws XMLStreamException {

            while (xml.nextSubElement()) {
                // Test for tag name
                if (xml.nameEquals("serial"))
                    this.serial = xml.getString();
                else if (xml.nameEquals("accountNumber"))
                    this.accountNumber = xml.getString();
                else if (xml.nameEquals("accountTitle"))
                    this.accountTitle = xml.getString();
                else if (xml.nameEquals("eStatementOption"))
                    this.eStatementOption = xml.getOption();
                else if (xml.nameEquals("eStatementNotification"))
                    this.eStatementNotification = xml.getOption();
                else if (xml.nameEquals("eStatementEmailAddress"))
                    this.eStatementEmailAddress = xml.getString();
                else if (xml.nameEquals("person")) {
                    Person person = new Person(this.sp);
                    person.get(xml);
                    this.personArrayList.add(person);
                } else if (xml.nameEquals("subAccount")) {
                    // Each subAccount is walked by its own inner loop. A new Loan is made for
                    // every loan child, so when a subAccount holds several loans only the last is
                    // kept, and a subAccount with none adds nothing.
                    Loan loan = null;
                    while (xml.nextSubElement())
                        if (xml.nameEquals("loan")) {
                            loan = new Loan(this.sp);
                            loan.get(xml);
                        } else {
                            sp.testSkipElement(xml);
                        }

                    // Only keep the sub-account when it held a loan
                    if (loan != null)
                        this.loanArrayList.add(loan);
                } else {
                    this.sp.testSkipElement(xml);
                }

            }
        }

        /**
         * Renders every loan of the account in input order, passing along the envelope and
         * statement for addresses and headings.
         */
        public void put(Document document, Envelope envelope, EscrowStatement escrowStatement) throws DocumentException {
                for (Loan loan: loanArrayList) {
                    loan.put(document, envelope, escrowStatement, this);
                }
        }
    }

    /**
     * One loan with up to three disclosures. put writes an address page and then each disclosure
     * that was present in the input.
     */
    public class Loan {
        ImpoundStatementProduction sp;

        String serial;
        String id;
        String description;

        ArrayList<Person> personArrayList = new ArrayList<Person>();

        Option status;

        Disclosure history;
        Disclosure projectionPrior;
        Disclosure projection;
        
        /**
         * Row counters for the branch and member address tables; each is reset before its table is
         * filled.
         */
        int branchAddrLineCount;
        int addrLineCount;

        public Loan(ImpoundStatementProduction sp) {
            this.sp = sp;

            this.serial = "";
            this.id = "";
            this.description = "";

            this.personArrayList = new ArrayList<Person>();

            this.status = new Option("I","Initial");

            this.history = null;
            this.projectionPrior = null;
            this.projection = null;
        }

        /**
         * A repeated history, projectionPrior or projection element replaces the earlier one; each
         * is read with its category set here.
         */
        public void get(XMLSerialize xml)
                            throws XMLStreamException {

            while (xml.nextSubElement()) {
                // Test for tag name
                if (xml.nameEquals("serial"))
                    this.serial = xml.getString();
                else if (xml.nameEquals("id"))
                    this.id = xml.getString();
                else if (xml.nameEquals("description"))
                    this.description = xml.getString();
                else if (xml.nameEquals("person")) {
                    Person person = new Person(this.sp);
                    person.get(xml);
                    this.personArrayList.add(person);
                } else if (xml.nameEquals("status"))
                    this.status = xml.getOption();
                else if (xml.nameEquals("history")) {
                    this.history =
                            new Disclosure(this.sp, DisclosureCategory.HISTORY);
                    this.history.get(xml);
                } else if (xml.nameEquals("projectionPrior")) {
                    this.projectionPrior = 
                            new Disclosure(this.sp, DisclosureCategory.PROJECTIONPRIOR);
                    this.projectionPrior.get(xml);
                } else if (xml.nameEquals("projection")) {
                    this.projection = new Disclosure(this.sp, DisclosureCategory.PROJECTION);
                    this.projection.get(xml);
                } else {
                    this.sp.testSkipElement(xml);
                }
            }
        }

        public void put(Document document, Envelope envelope, EscrowStatement escrowStatement, 
                Account account) throws DocumentException {
            
            // The address page comes first and ends with a page break. Each disclosure also ends
            // with a page break, so every block starts on a fresh page.
            putAddressPage(document, envelope, escrowStatement, account);
                
            // Fixed order: history, then the copy of the prior projection, then the new
            // projection.
            if (this.history != null)
                this.history.put(document, envelope, escrowStatement, account, this);
            if (this.projectionPrior != null)
                this.projectionPrior.put(document, envelope, escrowStatement, account, this);
            if (this.projection != null)
                this.projection.put(document, envelope, escrowStatement, account, this);

        }
        
        // put Address Page
        public void putAddressPage(Document document, Envelope envelope, EscrowStatement escrowStatement, 
                Account account) throws DocumentException {

            // Maintain $escrowStatementCount
            sp.escrowStatementCount++;
            
            // Logo and branch block with a 45 point signature gap, followed by the member mailing
            // block.
            putServicerAddress(document, true);

            String temp;
            
            // Local copies of the shared fonts for this page.
            Font HELVN10 = new Font(sp.HELVN10);
            Font HELVB10 = new Font(sp.HELVB10);

            // Member address
            PdfPTable memberAddrTable = new PdfPTable(new float[] { 80f, 20f });
            // The member table has two columns in an 80:20 width ratio at 90% of the text width;
            // the right cell of each row holds only a blank.
            memberAddrTable.setWidthPercentage(90f);
            memberAddrTable.getDefaultCell().setBorder(0);
            memberAddrTable.getDefaultCell().setFixedHeight(12f);

            memberAddrTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            this.addrLineCount = 0;
            // All six mailing lines are emitted, blank or not, each at a fixed 12 points, so the
            // position of the heading below does not depend on how many lines are filled.
            while (this.addrLineCount < 6) {
                memberAddrTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
                memberAddrTable.addCell(new Phrase(envelope.memberAddrLines[this.addrLineCount],
                    HELVN10));
                memberAddrTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
                memberAddrTable.addCell(
                    new Phrase(
                            " ",
                        HELVN10));

                this.addrLineCount++;
            }
            
            // Residual member address lines (up to 2)
            memberAddrTable.getDefaultCell().setColspan(2);
            memberAddrTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            // Two more full-width blank rows bring the block to eight rows, or 8 × 12 = 96 points.
            while (this.addrLineCount < 8) {
                memberAddrTable.addCell(new Phrase(" ", HELVN10));
                this.addrLineCount++;
            }
            document.add(memberAddrTable);
            
            Paragraph para = new Paragraph();
            
            String initalAnnual;
            if (status.equals("I")) {
                initalAnnual = "Initial ";
            } else {
                initalAnnual = "Annual ";
            }
            
            temp = initalAnnual + sp.impoundText + 
                   " Account Disclosure Statement for Account " + account.accountNumber + " Loan" + " " + this.id + " " +
                   this.description;
            para.add(new Phrase(temp, HELVB10));
            para.setAlignment(Element.ALIGN_CENTER);
            para.setSpacingBefore(30f);
            document.add(para);
            
            // The page break ends the address page, so the first disclosure starts on its own
            // page.
            document.newPage();
            
        }

        /**
         * Draws the logo and the branch block; used for both address pages and disclosure pages.
         * It reads sp.prologue, which processStatements creates before any envelope is read.
         */
        public void putServicerAddress(Document document, boolean signatureSpace) throws DocumentException {

            Font HELVN10 = new Font(sp.HELVN10);

            if (sp.prologue.logoImage != null) {
                // scaleToFit keeps the aspect ratio within a 1000 point wide box, wider than the
                // page, so the height setting normally decides the size: a 400 × 200 logo with the
                // default 65 point height becomes 130 × 65.
                sp.prologue.logoImage.scaleToFit(1000f, sp.prologue.logoImageHeightFloat);
                // TEXTWRAP lets the content added next flow beside the image instead of starting
                // below it.
                sp.prologue.logoImage.setAlignment(Image.TEXTWRAP);
                document.add(sp.prologue.logoImage);
            }

            // Branch address

            PdfPTable brAddrTable = new PdfPTable(1);
            // A single-column table at 75% width, so each address line is one row.
            brAddrTable.setWidthPercentage(75f);
            brAddrTable.getDefaultCell().setBorder(0);
            brAddrTable.getDefaultCell().setFixedHeight(16f);
            brAddrTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);

            // With a branch address, put returns 6 and the padding loop below does not run.
            // Without one, six blank 12 point rows take its place, so the block keeps six rows.
            this.branchAddrLineCount = 0;
            if (sp.prologue.address != null) {
                this.branchAddrLineCount = sp.prologue.address.put(brAddrTable);            
            }

            // Residual branch address lines
            // Use a height of 12f for these
            brAddrTable.getDefaultCell().setFixedHeight(12f);
            while (this.branchAddrLineCount < 6) {
                brAddrTable.addCell(new Phrase(" ", HELVN10));
                this.branchAddrLineCount++;
            }
            
            // Address pages add an empty 45 point row below the branch block; disclosure pages
            // pass false and skip it.
            if (signatureSpace) {
                brAddrTable.getDefaultCell().setFixedHeight(45f);
                brAddrTable.addCell(new Phrase("", HELVN10));
            }
            document.add(brAddrTable);
        } 
    }
    
    /**
     * One disclosure section of a loan. get fills the fields, keeping each amount both as input
     * text and as a parsed Money. put renders the section from the text forms, choosing its
     * messages by category and by the status and option codes.
     */
    public class Disclosure {
        ImpoundStatementProduction sp;

        DisclosureCategory category;
        Option status;
        Option shortOption;
        String beginningDate;
        String endingDate;
        String productionDate;
        /**
         * Status of the earlier statement that a history section is compared against, with the
         * production date of that earlier statement.
         */
        Option projectionPriorStatus;
        String projectionPriorProductionDate;
        String beginningBalanceStr;
        Money beginningBalanceMoney;
        Option periodFrequency;

        ArrayList<Period> periodArrayList = new ArrayList<Period>();

        String endingBalanceStr;
        Money endingBalanceMoney;
        Option paymentFrequency;
        Option paymentVariableOption;
        String paymentDueDate;
        String paymentCount;
        String paymentAmountStr;
        Money paymentAmountMoney;
        String principalAndInterestAmountStr;
        Money principalAndInterestAmountMoney;
        String escrowAmountStr;
        Money escrowAmountMoney;
        String discretionaryAmountStr;
        Money discretionaryAmountMoney;
        String subsequentPaymentDueDate;
        String subsequentPaymentCount;
        String subsequentPaymentAmountStr;
        Money subsequentPaymentAmountMoney;
        String subsequentPrincipalAndInterestAmountStr;
        Money subsequentPrincipalAndInterestAmountMoney;
        String subsequentEscrowAmountStr;
        Money subsequentEscrowAmountMoney;
        String subsequentDiscretionaryAmountStr;
        Money subsequentDiscretionaryAmountMoney;
        String projectionPriorWithdrawalAmountStr;
        Money projectionPriorWithdrawalAmountMoney;
        String projectionPriorPeriodCount;
        /**
         * Limits shown in the history limit message: the federal limit, the contract and state law
         * limit, and the silent option that replaces the latter.
         */
        String federalLimitAmountStr;
        Money federalLimitAmountMoney;
        Option contractAndStateLawSilentOption;
        String contractAndStateLawLimitAmountStr;
        Money contractAndStateLawLimitAmountMoney;
        String limitAmountStr;
        Money limitAmountMoney;
        Option limitExceededOption;
        /**
         * The cushion is printed only on initial statements; historyEndingBalance is printed only
         * in the annual projection message.
         */
        String cushionAmountStr;
        Money cushionAmountMoney;
        String historyEndingBalanceStr;
        Money historyEndingBalanceMoney;
        Option surplusOption;
        String surplusAmountStr;
        Money surplusAmountMoney;
        Option surplusHandling;
        String surplusMonthCount;
        Option deficiencyOption;
        String deficiencyAmountStr;
        Money deficiencyAmountMoney;
        Option deficiencyHandling;
        String deficiencyMonthCount;
        Option shortageOption;
        String shortageAmountStr;
        Money shortageAmountMoney;
        Option shortageHandling;
        String shortageMonthCount;


        /**
         * Defaults mean that a missing amount prints as 0.00, a missing count as 0, and every Y/N
         * option is off, so optional clauses stay hidden unless the input supplies them.
         */
        public Disclosure(ImpoundStatementProduction sp, DisclosureCategory category) {
            this.sp = sp;

            this.category = category;

            status = new Option("I", "Initial");
            shortOption = new Option("N", "No");
            beginningDate = "";
            endingDate = "";
            productionDate = "";
            projectionPriorStatus = new Option("I", "Initial");
            projectionPriorProductionDate = "";
            beginningBalanceStr = "0.00";
            beginningBalanceMoney = new Money(0L);
            periodFrequency = new Option("M", "Monthly");

            this.periodArrayList = new ArrayList<Period>();

            endingBalanceStr = "0.00";
            endingBalanceMoney = new Money(0L);
            paymentFrequency = new Option("M", "Monthly");
            paymentVariableOption = new Option("N", "No");
            paymentDueDate = "";
            paymentCount = "0";
            paymentAmountStr = "0.00";
            paymentAmountMoney = new Money(0L);
            principalAndInterestAmountStr = "0.00";
            principalAndInterestAmountMoney = new Money(0L);
            escrowAmountStr = "0.00";
            escrowAmountMoney = new Money(0L);
            discretionaryAmountStr = "0.00";
            discretionaryAmountMoney = new Money(0L);
            subsequentPaymentDueDate = "";
            subsequentPaymentCount = "0";
            subsequentPaymentAmountStr = "0.00";
            subsequentPaymentAmountMoney = new Money(0L);
            subsequentPrincipalAndInterestAmountStr = "0.00";
            subsequentPrincipalAndInterestAmountMoney = new Money(0L);
            subsequentEscrowAmountStr = "0.00";
            subsequentEscrowAmountMoney = new Money(0L);
            subsequentDiscretionaryAmountStr = "0.00";
            subsequentDiscretionaryAmountMoney = new Money(0L);
            projectionPriorWithdrawalAmountStr = "0.00";
            projectionPriorWithdrawalAmountMoney = new Money(0L);
            projectionPriorPeriodCount = "0";
            federalLimitAmountStr = "0.00";
            federalLimitAmountMoney = new Money(0L);
            contractAndStateLawSilentOption = new Option("N", "No");
            contractAndStateLawLimitAmountStr = "0.00";
            contractAndStateLawLimitAmountMoney = new Money(0L);
            limitAmountStr = "0.00";
            limitAmountMoney = new Money(0L);
            limitExceededOption = new Option("N", "No");
            cushionAmountStr = "0.00";
            cushionAmountMoney = new Money(0L);
            historyEndingBalanceStr = "0.00";
            historyEndingBalanceMoney = new Money(0L);
            surplusOption = new Option("N", "No");
            surplusAmountStr = "0.00";
            surplusAmountMoney = new Money(0L);
            surplusHandling = new Option("R", "Refund");
            surplusMonthCount = "0";
            deficiencyOption = new Option("N", "No");
            deficiencyAmountStr = "0.00";
            deficiencyAmountMoney = new Money(0L);
            deficiencyHandling = new Option("R", "Refund");
            deficiencyMonthCount = "0";
            shortageOption = new Option("N", "No");
            shortageAmountStr = "0.00";
            shortageAmountMoney = new Money(0L);
            shortageHandling = new Option("R", "Refund");
            shortageMonthCount = "0";
        }

        /**
         * Money elements update the Money object made in the constructor through fromString. The
         * text form is what put displays and tests, so the two should stay in step.
         */
        public void get(XMLSerialize xml)
                            throws XMLStreamException {

            while (xml.nextSubElement()) {
                // Test for tag name
                if (xml.nameEquals("status"))
                    this.status = xml.getOption();
                else if (xml.nameEquals("shortOption"))
                    this.shortOption = xml.getOption();
                else if (xml.nameEquals("beginningDate"))
                    this.beginningDate = xml.getString();
                else if (xml.nameEquals("endingDate"))
                    this.endingDate = xml.getString();
                else if (xml.nameEquals("productionDate"))
                    this.productionDate = xml.getString();
                else if (xml.nameEquals("projectionPriorStatus"))
                    this.projectionPriorStatus = xml.getOption();
                else if (xml.nameEquals("projectionPriorProductionDate"))
                    this.projectionPriorProductionDate = xml.getString();
                else if (xml.nameEquals("beginningBalance")) {
                    this.beginningBalanceStr = xml.getString();
                    this.beginningBalanceMoney.fromString(beginningBalanceStr);
                } else if (xml.nameEquals("periodFrequency"))
                    this.periodFrequency = xml.getOption();
                else if (xml.nameEquals("period")) {
                    // Periods keep their input order and become the table rows in that order.
                    Period period = new Period(this.sp);
                    period.get(xml);
                    this.periodArrayList.add(period);
                } else if (xml.nameEquals("endingBalance")) {
                    this.endingBalanceStr = xml.getString();
                    this.endingBalanceMoney.fromString(endingBalanceStr);
                } else if (xml.nameEquals("paymentFrequency"))
                    this.paymentFrequency = xml.getOption();
                else if (xml.nameEquals("paymentVariableOption"))
                    this.paymentVariableOption = xml.getOption();
                else if (xml.nameEquals("paymentDueDate"))
                    this.paymentDueDate = xml.getString();
                else if (xml.nameEquals("paymentCount"))
                    this.paymentCount = xml.getString();
                else if (xml.nameEquals("paymentAmount")) {
                    this.paymentAmountStr = xml.getString();
                    this.paymentAmountMoney.fromString(paymentAmountStr);
                } else if (xml.nameEquals("principalAndInterestAmount")) {
                    this.principalAndInterestAmountStr =
                            xml.getString();
                    this.principalAndInterestAmountMoney.fromString(principalAndInterestAmountStr);
                } else if (xml.nameEquals("escrowAmount")) {
                    this.escrowAmountStr = xml.getString();
                    this.escrowAmountMoney.fromString(escrowAmountStr);
                } else if (xml.nameEquals("discretionaryAmount")) {
                    this.discretionaryAmountStr = xml.getString();
                    this.discretionaryAmountMoney.fromString(discretionaryAmountStr);
                } else if (xml.nameEquals("subsequentPaymentDueDate"))
                    this.subsequentPaymentDueDate = xml.getString();
                else if (xml.nameEquals("subsequentPaymentCount"))
                    this.subsequentPaymentCount = xml.getString();
                else if (xml.nameEquals("subsequentPaymentAmount")) {
                    this.subsequentPaymentAmountStr =
                            xml.getString();
                    this.subsequentPaymentAmountMoney.fromString(subsequentPaymentAmountStr);
                } else if (xml.nameEquals("subsequentPrincipalAndInterestAmount")) {
                    this.subsequentPrincipalAndInterestAmountStr =
                            xml.getString();
                    this.subsequentPrincipalAndInterestAmountMoney.fromString(subsequentPrincipalAndInterestAmountStr);
                } else if (xml.nameEquals("subsequentEscrowAmount")) {
                    this.subsequentEscrowAmountStr = xml.getString();
                    this.subsequentEscrowAmountMoney.fromString(subsequentEscrowAmountStr);
                } else if (xml.nameEquals("subsequentDiscretionaryAmount")) {
                    this.subsequentDiscretionaryAmountStr =
                            xml.getString();
                    this.subsequentDiscretionaryAmountMoney.fromString(subsequentDiscretionaryAmountStr);
                } else if (xml.nameEquals("projectionPriorWithdrawalAmount")) {
                    this.projectionPriorWithdrawalAmountStr = xml.getString();
                    this.projectionPriorWithdrawalAmountMoney.fromString(projectionPriorWithdrawalAmountStr);
                } else if (xml.nameEquals("projectionPriorPeriodCount"))
                    this.projectionPriorPeriodCount =
                            xml.getString();
                else if (xml.nameEquals("federalLimitAmount")) {
                    this.federalLimitAmountStr = xml.getString();
                    this.federalLimitAmountMoney.fromString(federalLimitAmountStr);
                } else if (xml.nameEquals("contractAndStateLawSilentOption"))
                    this.contractAndStateLawSilentOption =
                            xml.getOption();
                else if (xml.nameEquals("contractAndStateLawLimitAmount")) {
                    this.contractAndStateLawLimitAmountStr =
                            xml.getString();
                    this.contractAndStateLawLimitAmountMoney.fromString(contractAndStateLawLimitAmountStr);
                } else if (xml.nameEquals("limitAmount")) {
                    this.limitAmountStr = xml.getString();
                    this.limitAmountMoney.fromString(limitAmountStr);
                } else if (xml.nameEquals("limitExceededOption"))
                    this.limitExceededOption = xml.getOption();
                else if (xml.nameEquals("cushionAmount")) {
                    this.cushionAmountStr = xml.getString();
                    this.cushionAmountMoney.fromString(cushionAmountStr);
                } else if (xml.nameEquals("historyEndingBalance")) {
                    this.historyEndingBalanceStr = xml.getString();
                    this.historyEndingBalanceMoney.fromString(historyEndingBalanceStr);
                } else if (xml.nameEquals("surplusOption"))
                    this.surplusOption = xml.getOption();
                else if (xml.nameEquals("surplusAmount")) {
                    this.surplusAmountStr = xml.getString();
                    this.surplusAmountMoney.fromString(surplusAmountStr);
                } else if (xml.nameEquals("surplusHandling"))
                    this.surplusHandling = xml.getOption();
                else if (xml.nameEquals("surplusMonthCount"))
                    this.surplusMonthCount = xml.getString();
                else if (xml.nameEquals("deficiencyOption"))
                    this.deficiencyOption = xml.getOption();
                else if (xml.nameEquals("deficiencyAmount")) {
                    this.deficiencyAmountStr = xml.getString();
                    this.deficiencyAmountMoney.fromString(deficiencyAmountStr);
                } else if (xml.nameEquals("deficiencyHandling"))
                    this.deficiencyHandling = xml.getOption();
                else if (xml.nameEquals("deficiencyMonthCount"))
                    this.deficiencyMonthCount = xml.getString();
                else if (xml.nameEquals("shortageOption"))
                    this.shortageOption = xml.getOption();
                else if (xml.nameEquals("shortageAmount")) {
                    this.shortageAmountStr = xml.getString();
                    this.shortageAmountMoney.fromString(shortageAmountStr);
                } else if (xml.nameEquals("shortageHandling"))
                    this.shortageHandling = xml.getOption();
                else if (xml.nameEquals("shortageMonthCount"))
                    this.shortageMonthCount = xml.getString();
                else {
                    this.sp.testSkipElement(xml);
                }
            }
        }

        /**
         * Renders one disclosure page: servicer address, headings, explanatory messages and the
         * period table, ending with a page break. Fonts are copied per call so the shared ones are
         * never changed.
         */
        public void put(Document document, Envelope envelope, EscrowStatement escrowStatement, 
                Account account, Loan loan) throws DocumentException {

            String temp;
            
            Font HELVB10 = new Font(sp.HELVB10);
            Font HELVBI10 = new Font(sp.HELVBI10);
            Font HELVBU10 = new Font(sp.HELVBU10);
            Font HELVN10 = new Font(sp.HELVN10);
            Font HELVNU10 = new Font(sp.HELVNU10);
            Font HELVI10 = new Font(sp.HELVI10);

            String paymentFrequencyStr;
            String paymentFrequencyStrUpper;

            boolean initial;
            boolean renewal;
            boolean history;
            boolean projectionPrior;
            boolean shortReport = false;
            boolean paymentVariable;
            boolean discretionary;
            boolean subsequent;
            boolean surplus;
            boolean shortage;
            boolean deficiency;

            // initial means a status matching I. history and projectionPrior come from the
            // category set by Loan.get; a projection is the case where both are false.
            initial = this.status.equals("I");
            renewal = this.status.equals("F");
            history = this.category.equals(DisclosureCategory.HISTORY);
            projectionPrior = 
                    this.category.equals(DisclosureCategory.PROJECTIONPRIOR);
            
            // A short report (shortOption Y) drops 'for the past year' and replaces the long limit
            // text with a single call line.
            shortReport = this.shortOption.getCode().equals("Y");

            // The frequency wording comes from the option description: the default Monthly gives
            // 'monthly' and 'MONTHLY'.
            paymentFrequencyStr = this.paymentFrequency.getDescription().toLowerCase(); 
            paymentFrequencyStrUpper = paymentFrequencyStr.toUpperCase();
            paymentVariable = this.paymentVariableOption.getCode().equals("Y");

            // These are text comparisons: only the exact text 0.00 means no discretionary amount,
            // and only 0 means no subsequent payments. An input of 0 for the amount or 00 for the
            // count turns those clauses on.
            discretionary = !this.discretionaryAmountStr.equals("0.00");
            subsequent = !this.subsequentPaymentCount.equals("0");

            // One Paragraph is reused and cleared after each add. Its alignment and spacing carry
            // over between uses, which is why the starting spacing values are saved here and put
            // back below.
            Paragraph para = new Paragraph();
            
            float spacingBefore = para.getSpacingBefore();
            float spacingAfter = para.getSpacingAfter();

            // Servicer address
            loan.putServicerAddress(document, false);
            
            // A prior projection gets a copy banner above the usual layout; spacingAfter is
            // restored so only the banner gets the 8 point gap.
            if (projectionPrior) {
                para.add(new Phrase("(COPY OF PRIOR PERIOD PROJECTION)", HELVBU10));
                para.setAlignment(Element.ALIGN_CENTER);
                para.setSpacingAfter(8f);
                document.add(para);
                para.clear();
                para.setSpacingAfter(spacingAfter);
            }
            
            // Account and loan line

            temp = 
                   "Account " + account.accountNumber + " Loan" + " " + loan.id + " " + loan.description;
            // The account and loan line is centered with no gap after it, so the analysis line
            // sits directly below.
            para.add(new Phrase(temp, HELVN10));
            para.setAlignment(Element.ALIGN_CENTER);
            para.setSpacingAfter(0f);
            document.add(para);
            para.clear();
            
            // Uses this disclosure's own production date and period dates, each passed through
            // convertDateToDisplay.
            temp =
                "Analysis performed on " +
                    dataFormat.convertDateToDisplay(productionDate)
                + " for the period of " + 
                    dataFormat.convertDateToDisplay(this.beginningDate)
                + " through " + 
                    dataFormat.convertDateToDisplay(this.endingDate);
            para.add(new Phrase(temp, HELVN10));
            para.setSpacingBefore(0f);
            para.setSpacingAfter(12f);
            document.add(para);
            para.clear();

            // Restore spacingBefore
            para.setSpacingBefore(spacingBefore);
            
            // Initial statements get a one-line title with INITIAL in bold italic. Annual ones get
            // a two-line title whose second line names either the account history or the
            // coming-year projections.
            if (initial) {
                para.add(new Phrase("INITIAL ", HELVBI10));
                para.add(new Phrase(impoundTextUpper + " ACCOUNT DISCLOSURE STATEMENT", HELVB10));
                para.setAlignment(Element.ALIGN_CENTER);
                para.setSpacingAfter(8f);
                document.add(para);
                para.clear();
            } else {
                para.add(new Phrase("ANNUAL " + impoundTextUpper + " ACCOUNT DISCLOSURE STATEMENT -", HELVB10));
                para.setAlignment(Element.ALIGN_CENTER);
                para.setSpacingAfter(1f);

                document.add(para);
                para.clear();

                // A prior projection is not history, so it is titled as projections for the coming
                // year.
                if (history)
                    para.add(new Phrase("ACCOUNT HISTORY", HELVBI10));
                else
                    para.add(new Phrase("PROJECTIONS FOR COMING YEAR", HELVBI10));

                para.setAlignment(Element.ALIGN_CENTER);
                para.setSpacingAfter(8f);
                document.add(para);
                para.clear();
            }
            
            // Initial-History, message 1
            para.setSpacingAfter(4f);
            // A 4 point gap after and left alignment now hold for every later message paragraph,
            // since nothing below changes them.
            para.setAlignment(Element.ALIGN_LEFT);
            // History text names the period and points to the earlier statement; the else branch
            // covers both kinds of projection.
            if (history) {
                temp = "THIS IS A STATEMENT OF ACTUAL ACTIVITY IN YOUR " + impoundTextUpper +
                            " ACCOUNT FROM ";

                temp =
                    temp + dataFormat.convertDateToDisplay(this.beginningDate)
                        + " THROUGH " + 
                            dataFormat.convertDateToDisplay(this.endingDate);

                temp = temp + ". {COMPARE IT TO THE ";
                para.add(new Phrase(temp, HELVN10));

                // Determine which kind of statement to compare to:
                // Initial or Annual
                    
                boolean priorStatementInitial;

                priorStatementInitial =
                    this.projectionPriorStatus.equals("I"); 

                if (priorStatementInitial) {
                    para.add(new Phrase("INITIAL", HELVI10));
                } else {
                    para.add(new Phrase("ANNUAL", HELVN10));
                }
                
                para.add(new Phrase(" " + impoundTextUpper +
                                    " ACCOUNT DISCLOSURE STATEMENT", HELVN10));

                if (!priorStatementInitial) {
                    temp = " - PROJECTIONS FOR COMING YEAR -";
                    para.add(new Phrase(temp, HELVI10));
                }
            
                temp = " WHICH WAS SENT TO YOU ON " + 
                        dataFormat.convertDateToDisplay(this.projectionPriorProductionDate) +
                       " (ANOTHER COPY IS ENCLOSED).}";
            
                para.add(new Phrase(temp, HELVN10));
                document.add(para);
                para.clear();
            } else {                       
                temp = 
                    "THIS IS AN ESTIMATE OF ACTIVITY IN YOUR " + impoundTextUpper +
                    " ACCOUNT DURING THE COMING YEAR BASED ON PAYMENTS ANTICIPATED TO BE MADE FROM YOUR ACCOUNT.";
                para.add(new Phrase(temp, HELVN10));            
                document.add(para);
                para.clear();
            }
            
            // History, message 2
            if (history) {
                // Amounts are underlined phrases set between plain ones. With no discretionary
                // amount the sentence ends '... was for principal and interest, and $X went into
                // your escrow account.'; with one, the 'and' moves before the discretionary
                // amount.
                temp = "Your " + paymentFrequencyStr + " mortgage payment";
                if (!shortReport) 
                    temp = temp + " for the past year";
                temp = temp + " was ";
                para.add(new Phrase(temp, HELVN10));

                temp =
                        "$" + dataFormat.convertMoneyToDisplay(this.paymentAmountStr);
                para.add(new Phrase(temp, HELVNU10));

                temp = ", of which ";
                para.add(new Phrase(temp, HELVN10));

                temp =
                        "$" + dataFormat.convertMoneyToDisplay(this.principalAndInterestAmountStr);
                para.add(new Phrase(temp, HELVNU10));

                temp = " was for principal and interest";

                if (!discretionary) {
                    temp = temp + ", and ";
                } else {
                    temp = temp + ", ";
                }
                para.add(new Phrase(temp, HELVN10));

                temp =
                    "$" + dataFormat.convertMoneyToDisplay(this.escrowAmountStr);
                para.add(new Phrase(temp, HELVNU10));

                temp = " went into your " + impoundTextLower + " account";


                if (!discretionary) {
                    temp = temp + ".";
                } else {
                    temp = temp + ", and ";                    
                    para.add(new Phrase(temp, HELVN10));

                    temp =
                          "$" + dataFormat.convertMoneyToDisplay(this.discretionaryAmountStr);
                    para.add(new Phrase(temp, HELVNU10));
                    
                    temp = 
                        " was for discretionary items (such as life insurance, disability insurance) that you chose to have included with your " +
                        paymentFrequencyStr + " mortgage payment.";
                        
                }
                para.add(new Phrase(temp, HELVN10));
                document.add(para);
                para.clear();
            }

        
            // History and/or Projection, beginning account status table
            int col;

            // Seven columns: month, payments to, a flag column, payments from, a flag column,
            // description and balance, in a 10:12:4:12:4:20:12 width ratio. col follows the
            // position of the next cell so that rows can be padded with col % 7.
            PdfPTable table =
                new PdfPTable(new float[] { 10f, 12f, 4f, 12f, 4f, 20f,
                                            12f });
            // col is 7 here so the full-width spacer rows below can use it as their span.
            col = 7;
            table.setSpacingBefore(8f);
            table.setWidthPercentage(100f);
            table.setHorizontalAlignment(Element.ALIGN_LEFT);
            table.getDefaultCell().setBorder(0);

            // Column head, Month
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            table.addCell(new Phrase("Month", HELVB10));

            // Column head, Payments to <ImpoundText> Account
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(new Phrase("Payments to " + impoundText + " Account", HELVB10));
            table.addCell(new Phrase(" ", HELVB10));

            // Column head, Payments from <ImpoundText> Account
            table.addCell(new Phrase("Payments from " + impoundText + " Account", HELVB10));
            table.addCell(new Phrase(" ", HELVB10));

            // Column head, Description
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            table.addCell(new Phrase("Description", HELVB10));

            // Column head, <ImpoundText> Account Balance
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(new Phrase(impoundText + " Account Balance", HELVB10));

            table.getDefaultCell().setColspan(col);
            // The blank full-width row is the second header row, so both the column heads and the
            // gap repeat if the table breaks across pages.
            table.addCell(new Phrase(" ", HELVB10));
            table.setHeaderRows(2);

            // Add beginning balance row 
            table.getDefaultCell().setColspan(6);
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            // Initial statements call the opening amount an initial deposit; all others call it a
            // starting balance.
            if (initial) {
                temp = "Initial deposit:  ";
            } else {
                temp = "Starting balance:  ";
            }

            // Add fill lines to align the value below
            temp = temp + "...................................................";
            temp = temp + "...................................................";
            temp = temp + "..............................";
            table.addCell(new Phrase(temp, HELVN10));
    
            table.getDefaultCell().setColspan(1);
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(new Phrase("$" + dataFormat.convertMoneyToDisplay(this.beginningBalanceStr),
                                     HELVNU10));
            // A blank full-width row separates the opening balance from the period rows.
            table.getDefaultCell().setColspan(col);
            table.addCell(new Phrase(" ", HELVN10));

            // History and/or Projection, deposit/withdrawal rows
            table.getDefaultCell().setColspan(1);
            Period period;
            Transaction transaction;
            String periodDescription;

            boolean depositDifference;
            boolean withdrawalDifference;
            boolean periodDifference;
            // Footnote flags collected across all periods; estimateFootnote decides whether the
            // (e) sentence is added under a history table.
            boolean estimateFootnote = false;
            boolean differenceFootnote = false;
            int depositCount;
            int withdrawalCount;
            int depositDifferenceCount;
            int withdrawalDifferenceCount;
            
            Iterator<Period> periodIterator =
                this.periodArrayList.iterator(); 
            // Each period gives one or more table rows: the description first, deposits in columns
            // 1 and 2, withdrawals in columns 3 to 5, and the period balance in column 6 of the
            // last row.
            while (periodIterator.hasNext()) {
                periodDescription = "";
                depositCount = 0;
                depositDifferenceCount = 0;
                withdrawalCount = 0;
                withdrawalDifferenceCount = 0;
                
                // Determine deposit and withdrawal counts and difference 
                // counts
                period =
                    periodIterator.next();
                Iterator<Transaction> transactionIterator =
                    period.transactionArrayList.iterator(); 
                // The first pass only counts deposits (category D) and withdrawals (anything
                // else), and how many of each carry their own difference flag.
                while (transactionIterator.hasNext()) {
                    transaction =
                            transactionIterator.next();
                    if (transaction.category.equals("D")) {
                        // Deposit
                        depositCount++;
                        if (transaction.differenceOption.getCode().equals("Y"))
                            depositDifferenceCount++;
                    } else {
                        // Withdrawal
                        withdrawalCount++;
                        if (transaction.differenceOption.getCode().equals("Y"))
                            withdrawalDifferenceCount++;
                    }
                }

                // Determine if the period is different from previous estiimtes.
                depositDifference =
                        period.depositDifferenceOption.getCode().equals("Y");
                withdrawalDifference =
                        period.withdrawalDifferenceOption.getCode().equals("Y");

                // Flag the period itself when it is marked different but none
                // of its deposits (or withdrawals) carries the difference.
                periodDifference = false;
                // For example, depositDifferenceOption Y with two deposits, neither flagged, sets
                // periodDifference. With no deposits at all the star goes on the zero placeholder
                // instead.
                if (depositDifference && depositDifferenceCount == 0 &&  
                    depositCount != 0) 
                    periodDifference = true;
                if (withdrawalDifference && withdrawalDifferenceCount == 0 &&  
                    withdrawalCount != 0) 
                    periodDifference = true;
               
                // Column one, Period Description
                col = 0;
                
                table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
                periodDescription = period.periodDescription;
                if (periodDifference) {
                    differenceFootnote = true;
                    periodDescription = 
                        periodDescription + " " + "*";
                }
                // An empty description is replaced by one space so the cell still holds a phrase.
                if (periodDescription.isEmpty()) {
                    periodDescription = " ";
                }
                table.addCell(new Phrase(periodDescription, HELVN10));
                col++;
                
                // Deposit amount and flags
                Iterator<Transaction> depositIterator =
                    period.transactionArrayList.iterator(); 
                // The second pass places deposits. Padding moves col to the next position where
                // col % 7 is 1, starting a new row when needed: a second deposit after a first one
                // without description pads from 3 to 8, leaving the rest of the first row blank.
                while (depositIterator.hasNext()) {
                    transaction = depositIterator.next();
                    if (transaction.category.equals("D")) {

                        // Pad to the deposit amount column
                        while (col % 7 != 1) {
                            table.addCell(new Phrase(" ", HELVN10));
                            col++;
                        }
                        table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
                        table.addCell(new Phrase(dataFormat.convertMoneyToDisplay(
                        transaction.amountStr),
                            HELVN10));
                        col++;
                        temp = "";
                        if (transaction.differenceOption.getCode().equals("Y"))
                        {
                            temp = temp + "*";
                            differenceFootnote = true;
                            // Once a deposit carries its own star, the period-level deposit flag
                            // is cleared.
                            depositDifference = false;
                        }
                        // Estimates are marked (e) after any star, so a flagged estimate shows
                        // '*(e)'.
                        if (transaction.estimateOption.getCode().equals("Y"))
                        {
                            temp = temp + "(e)";
                            estimateFootnote = true;
                        }
                        if (temp.isEmpty()) {
                            temp = " ";
                        }
                        table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
                        table.addCell(new Phrase(temp, HELVN10));
                        col++;

                        // Add description below too
                        if (!transaction.description.isEmpty()) {
                            table.addCell(new Phrase(" ", HELVN10));
                            col++;
                            table.addCell(new Phrase(" ", HELVN10));
                            col++;
                            table.addCell(new Phrase(transaction.description, HELVN10));
                            col++;
                        }
                    }   
                }

                // Add one zero deposit if non exist
                if (depositCount == 0) {
                    // Pad to the deposit amount column
                    while (col % 7 != 1) {
                        table.addCell(new Phrase(" ", HELVN10));
                        col++;
                    }
                    // A period without deposits shows 0.00 in the deposit column, starred when the
                    // period is marked different for deposits.
                    table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
                    table.addCell(new Phrase(dataFormat.convertMoneyToDisplay("0.00"),
                        HELVN10));
                    col++;
                    temp = "";
                    if (depositDifference)
                    {
                        temp = temp + "*";
                        differenceFootnote = true;
                    }
                    if (temp.isEmpty()) {
                        temp = " ";
                        }
                    table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
                    table.addCell(new Phrase(temp, HELVN10));
                    col++;
                }
                
                // Withdrawal amount, flags and description
                Iterator<Transaction> withdrawalIterator =
                    period.transactionArrayList.iterator(); 
                // The third pass places withdrawals at col % 7 == 3. Each amount passes through
                // reverseMoneySign before it is formatted.
                while (withdrawalIterator.hasNext()) {
                    transaction = withdrawalIterator.next();
                    if (!transaction.category.equals("D")) {
                 
                        // Add withdrawal

                        // Pad to the withdrawal amount column
                        while (col % 7 != 3) {
                            table.addCell(new Phrase(" ", HELVN10));
                            col++;
                        }
                        table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
                        table.addCell(new Phrase(dataFormat.convertMoneyToDisplay(
                        dataFormat.reverseMoneySign(transaction.amountStr)),
                            HELVN10));
                        col++;
                        temp = "";
                        if (transaction.differenceOption.getCode().equals("Y"))
                        {
                            temp = temp + "*";
                            differenceFootnote = true;
                            withdrawalDifference = false;
                        }
                        if (transaction.estimateOption.getCode().equals("Y"))
                        {
                            temp = temp + "(e)";
                            estimateFootnote = true;
                        }
                        if (temp.isEmpty()) {
                            temp = " ";
                        }
                        table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
                        table.addCell(new Phrase(temp, HELVN10));
                        col++;

                        // A withdrawal description always fills the description column, blank when
                        // empty, so each withdrawal takes columns 3 to 5.
                        temp = transaction.description;
                        if (temp.isEmpty()) {
                            temp = " ";
                        }
                        table.addCell(new Phrase(temp, HELVN10));
                        col++;
                    }   
                }
                

                // Add one zero withdrawal if non exist
                if (withdrawalCount == 0) {
                    // Pad to the withdrawal amount column
                    while (col % 7 != 3) {
                        table.addCell(new Phrase(" ", HELVN10));
                        col++;
                    }
                    table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
                    // A period without withdrawals shows 0.00 in the withdrawal column, starred
                    // when the period is marked different for withdrawals.
                    table.addCell(new Phrase(dataFormat.convertMoneyToDisplay("0.00"),
                        HELVN10));
                    col++;
                    temp = "";
                    if (withdrawalDifference)
                    {
                        temp = temp + "*";
                        differenceFootnote = true;
                    }
                    if (temp.isEmpty()) {
                        temp = " ";
                        }
                    table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
                    table.addCell(new Phrase(temp, HELVN10));
                    col++;
                }

                // Pad to the balance column
                while (col % 7 != 6) {
                    // Padding to col % 7 == 6 fills the rest of the row, and the balance closes
                    // it. Traced: one deposit without description plus one withdrawal fill columns
                    // 0 to 6 in a single row.
                    table.addCell(new Phrase(" ", HELVN10));
                    col++;
                }
                table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
                table.addCell(new Phrase(dataFormat.convertMoneyToDisplay(
                                 period.balanceStr), HELVN10));
            }

            table.setSpacingAfter(8f);
            document.add(table);

            // History-only message 3
            if (history) {
                // The asterisk sentence is printed under every history table; the estimate
                // sentence is added only when some row showed (e).
                temp = "An asterisk (*) indicates a difference " + 
                       "from a previous estimate either in the date or the amount.";

                if (estimateFootnote) {
                    temp =
                            temp + 
                            " An (e) indicates an estimate for an anticipated transaction.";
                }
                para.add(new Phrase(temp, HELVN10));
                document.add(para);
                para.clear();
            }

            // History-only message 4
            if (history && !shortReport) {
                // The long limit text for full history reports: last year's anticipated
                // withdrawals and the federal limit, then either the silent sentence or the
                // contract and state law limit.
                temp =
                        "Last year, we anticipated that payments from your account would be made during this period equaling ";
                para.add(new Phrase(temp, HELVN10));

                temp =
                        "$" + dataFormat.convertMoneyToDisplay(this.projectionPriorWithdrawalAmountStr);
                para.add(new Phrase(temp, HELVNU10));

                // Part 2, message 4, emphasize federal limit
                temp =
                        ". Under Federal law, your lowest monthly balance should not have exceeded ";
                para.add(new Phrase(temp, HELVN10));

                temp =
                        "$" + dataFormat.convertMoneyToDisplay(this.federalLimitAmountStr);
                para.add(new Phrase(temp, HELVNU10));

                temp =
                        ", or 1/6 of anticipated payments from the account, unless your mortgage contract or State law specifies a lower amount.";

                // Code Y adds the silent sentence; any other code shows the contract and state law
                // limit amount.
                if (this.contractAndStateLawSilentOption.getCode().equals("Y")) {
                    temp =
                            temp + " Your mortgage contract and State law are silent on this issue.";
                } else {
                    // Part 3, message 4, emphasize lower limit
                    temp =
                            temp + 
                            " Under your mortgage contract and State law, your lowest monthly balance should not have exceeded ";
                    para.add(new Phrase(temp, HELVN10));
                
                    temp =
                            "$" + dataFormat.convertMoneyToDisplay(this.contractAndStateLawLimitAmountStr);
                    para.add(new Phrase(temp, HELVNU10));

                    temp =
                            ".";
                }
                para.add(new Phrase(temp, HELVN10));
                document.add(para);
                para.clear();

                // Printed only when limitExceededOption is Y, giving limitAmount as the threshold.
                if (this.limitExceededOption.getCode().equals("Y")) {
                    // Message 5, shown only if the lower limit was exceeded

                    // Part 1, message 5
                    temp =
                            "Your actual lowest monthly balance was greater than ";
                    para.add(new Phrase(temp, HELVN10));
                    
                    // Part 2, message 5
                    temp =
                            "$" + dataFormat.convertMoneyToDisplay(this.limitAmountStr);
                    para.add(new Phrase(temp, HELVNU10));

                    // Part 3, message 5
                    temp =
                            ". The items with an asterisk on your Account History may explain this. " +
                            "If you want a further explanation, please call our toll-free number.";
                    para.add(new Phrase(temp, HELVN10));
                    document.add(para);
                    para.clear();
                }
            }

            // History-only message 4 (Part 2)
            if (history && shortReport) {
                // Short history reports print only this call line instead of the limit text.
                temp =
                    "If you want a further explanation, please call our toll-free number.";
                para.add(new Phrase(temp, HELVN10));
                document.add(para);
                para.clear();
            }

            // Renewal-only message 5
            if (!history && !initial) {
                // Shown for annual projections and annual prior-projection copies, that is when
                // the category is not history and the status is not I.
                temp =
                       "Your ending balance from the last month of the account history is ";
                para.add(new Phrase(temp, HELVN10));

                temp =
                        "$" + dataFormat.convertMoneyToDisplay(this.historyEndingBalanceStr);
                para.add(new Phrase(temp, HELVNU10));
                

                // Part 2, message 5
                temp =
                        ". Your starting balance according to this analysis should be ";
                para.add(new Phrase(temp, HELVN10));
                
                // Part 3, message 5
                temp =
                        "$" + dataFormat.convertMoneyToDisplay(this.beginningBalanceStr);
                para.add(new Phrase(temp, HELVNU10));

                // Part 4, message 5
                temp =
                        ".";
                para.add(new Phrase(temp, HELVN10));
                document.add(para);
                para.clear();
                
                // Surplus, deficiency and shortage each print on their own when their option code
                // is Y, so two or three can appear together.
                surplus = this.surplusOption.getCode().equals("Y"); 
                shortage = this.shortageOption.getCode().equals("Y"); 
                deficiency = this.deficiencyOption.getCode().equals("Y"); 
                
                if (surplus) {
                    // Renewal-only message 6, shown only if the projection resulted in a suplus
                    // Part 1, message 6
                    temp =
                            "This means you have a surplus of ";
                    para.add(new Phrase(temp, HELVN10));
                
                    // Part 2, message 6
                    temp =
                            "$" + dataFormat.convertMoneyToDisplay(this.surplusAmountStr);
                    para.add(new Phrase(temp, HELVNU10));
            
                    // Part 3, message 6
                    temp =
                        ". This surplus must be returned to you unless it " +
                        "is less than $50, in which case we have the additional option of keeping it and lowering your " + 
                        paymentFrequencyStr + " payments accordingly." ;
                    para.add(new Phrase(temp, HELVN10));

                    // Part 4, message 6
                    if (this.surplusHandling.equals("R"))
                        temp = 
                            " We are sending you a check for the surplus.";
                    else
                        temp = 
                            " We are keeping the surplus and lowering your monthly payments.";
                    
                    // The closing sentence was chosen above: handling matching R says a check is
                    // sent, and any other value says the surplus is kept.
                    para.add(new Phrase(temp, HELVN10));
                    document.add(para);
                    para.clear();
                }
                
                if (deficiency) {
                    // Renewal-only message 7a, shown only if the projection resulted in a deficiency
                    // Part 1, message 7a
                    temp =
                            "This means you have a deficiency of ";
                    para.add(new Phrase(temp, HELVN10));
                
                    // Part 2, message 7a
                    temp =
                            "$" + dataFormat.convertMoneyToDisplay(this.deficiencyAmountStr);
                    para.add(new Phrase(temp, HELVNU10));
                    
                    temp = ". This deficiency may be collected from you over a period of 2 months or more " +
                           "unless the deficiency is less than 1 month's deposit, in which case we have " +
                           "the additional option of requesting payment within 30 days.";
                    
                    // Handling N says nothing will be done, D says collection within 30 days, and
                    // anything else states the month count, for example '... collect it over 6
                    // months.'.
                    if (this.deficiencyHandling.equals("N"))
                        temp = temp + " We have decided to do nothing.";
                    else if (this.deficiencyHandling.equals("D"))
                        temp = temp + " We have decided to collect it within 30 days.";
                    else
                        temp = temp + " We have decided to collect it over " + 
                               this.deficiencyMonthCount + " months.";
                    para.add(new Phrase(temp, HELVN10));

                    document.add(para);
                    para.clear();
                }

                if (shortage) {
                    // Renewal-only message 7b, shown only if the projection resulted in a shortage
                    // Part 1, message 7b
                    if (deficiency)
                        temp =
                            "After considering the deficiency, you still have a remaining shortage of ";
                    else
                        temp =
                            "This means you have a shortage of ";

                    // When a deficiency paragraph came first, the shortage is worded as the
                    // shortage that remains.
                    para.add(new Phrase(temp, HELVN10));
                
                    // Part 2, message 7b
                    temp =
                            "$" + dataFormat.convertMoneyToDisplay(this.shortageAmountStr);
                    para.add(new Phrase(temp, HELVNU10));
                    
                    temp = ". This shortage may be collected from you over a period of 12 months or more " +
                           "unless the shortage is less than 1 month's deposit, in which case we have " +
                           "the additional option of requesting payment within 30 days.";
                    
                    // Same handling codes as the deficiency, using shortageMonthCount for the
                    // spread.
                    if (this.shortageHandling.equals("N"))
                        temp = temp + " We have decided to do nothing.";
                    else if (this.shortageHandling.equals("D"))
                        temp = temp + " We have decided to collect it within 30 days.";
                    else
                        temp = temp + " We have decided to collect it over " + 
                               this.shortageMonthCount + " months.";
                    para.add(new Phrase(temp, HELVN10));

                    document.add(para);
                    para.clear();
                }
            }

            // Renewal-only and Projection (Coming Year), message 8
            if (!history) {
                // Every non-history disclosure ends its messages by asking the reader to keep the
                // statement.
                temp =
                       "(PLEASE KEEP THIS STATEMENT FOR COMPARISON WITH THE ACTUAL ACTIVITY IN YOUR ACCOUNT AT THE END OF THE " + 
                       impoundTextUpper +
                       " ACCOUNTING COMPUTATION YEAR.)";
                para.add(new Phrase(temp, HELVN10));
                document.add(para);
                para.clear();
            }

            // Initial-only message 9
            if (initial) {
                // Initial statements also show the cushion amount.
                temp =
                     "Cushion selected by servicer: ";
                para.add(new Phrase(temp, HELVN10));
                
                temp = 
                        "$" + dataFormat.convertMoneyToDisplay(this.cushionAmountStr);
                para.add(new Phrase(temp, HELVNU10));
                document.add(para);
                para.clear();
            }
            
            // Projection (Coming Year), message 10
            if (!history) {
                // Part 1, message 10
                temp = "YOUR ";
                // Worked cases: variable payments with no subsequent payments give 'YOUR FIRST
                // MONTHLY MORTGAGE PAYMENT FOR THE COMING YEAR WILL BE'; with paymentCount 3 and
                // subsequent payments the text reads 'YOUR MONTHLY MORTGAGE PAYMENT FOR THE FIRST
                // 3 PAYMENTS OF THE COMING YEAR WILL BE'.
                if (paymentVariable && !subsequent)
                    temp = temp + "FIRST ";
                temp =
                        temp + paymentFrequencyStrUpper + " MORTGAGE PAYMENT FOR THE";
                if (subsequent)
                    temp = temp + " FIRST " + this.paymentCount + " PAYMENTS OF THE";
                temp = temp + " COMING YEAR WILL BE ";
                para.add(new Phrase(temp, HELVN10));
            
                // Part 2, message 10
                temp =
                    "$" + dataFormat.convertMoneyToDisplay(this.paymentAmountStr);
                para.add(new Phrase(temp, HELVNU10));

                // Part 3, message 10
                temp = ", OF WHICH ";
                para.add(new Phrase(temp, HELVN10));

                // Part 4, message 10
                temp =
                    "$" + dataFormat.convertMoneyToDisplay(this.principalAndInterestAmountStr);
                para.add(new Phrase(temp, HELVNU10));

                // Part 5, message 10
                temp = " WILL BE FOR PRINCIPAL AND INTEREST";

                // The same comma and 'and' rules as the history sentence, in capitals.
                if (!discretionary) {
                    temp = temp + ", AND ";
                } else {
                    temp = temp + ", ";
                }
                para.add(new Phrase(temp, HELVN10));
                
                // Part 6, message 10
                temp =
                    "$" + dataFormat.convertMoneyToDisplay(this.escrowAmountStr);
                para.add(new Phrase(temp, HELVNU10));
                
                // Part 7, message 10
                temp = " WILL GO INTO YOUR " + impoundTextUpper + " ACCOUNT";
                
                if (!discretionary) {
                    temp = temp + ".";
                } else {
                    temp = temp + ", AND ";                    
                    para.add(new Phrase(temp, HELVN10));
                    
                    // Part 8, message 10
                    temp =
                          "$" + dataFormat.convertMoneyToDisplay(this.discretionaryAmountStr);
                    para.add(new Phrase(temp, HELVNU10));
                    
                    // Part 9, message 10
                    temp = " WILL BE FOR DISCRETIONARY ITEMS (SUCH AS LIFE INSURANCE, DISABILITY INSURANCE) " +
                           "THAT YOU CHOSE TO BE INCLUDED WITH YOUR " + paymentFrequencyStrUpper+ " PAYMENT.";
                        
                }
                    
                // The variable-payment note goes here only when there are no subsequent payments;
                // otherwise the second payment paragraph carries it.
                if (paymentVariable && !subsequent)
                    temp = temp + " THE TERMS OF YOUR LOAN MAY RESULT IN CHANGES TO THE " + 
                        paymentFrequencyStrUpper + " PRINCIPAL AND INTEREST PAYMENTS DURING THE YEAR.";
                        
                para.add(new Phrase(temp, HELVN10));
                document.add(para);
                para.clear();
            
                // Subsequent payments, message 11
                if (subsequent) {
                    // discretionary is recomputed from the subsequent amount, so the second
                    // sentence can differ from the first. With subsequentPaymentCount 9 it speaks
                    // of the remaining 9 payments.
                    discretionary =
                            !this.subsequentDiscretionaryAmountStr.equals("0.00");
                    // Part 1, message 11
                    temp =
                            "YOUR " + paymentFrequencyStrUpper + " MORTGAGE PAYMENT FOR THE REMAINING " +
                            this.subsequentPaymentCount + " PAYMENTS OF THE";
                    temp = temp + " COMING YEAR WILL BE ";
                    para.add(new Phrase(temp, HELVN10));
            
                    // Part 2, message 11
                    temp =
                        "$" + dataFormat.convertMoneyToDisplay(this.subsequentPaymentAmountStr);
                    para.add(new Phrase(temp, HELVNU10));

                    // Part 3, message 11
                    temp = ", OF WHICH ";
                    para.add(new Phrase(temp, HELVN10));

                    // Part 4, message 11
                    temp =
                        "$" + dataFormat.convertMoneyToDisplay(this.subsequentPrincipalAndInterestAmountStr);
                    para.add(new Phrase(temp, HELVNU10));

                    // Part 5, message 11
                    temp = " WILL BE FOR PRINCIPAL AND INTEREST";

                    if (!discretionary) {
                        temp = temp + ", AND ";
                    } else {
                        temp = temp + ", ";
                    }
                    para.add(new Phrase(temp, HELVN10));
                
                    // Part 6, message 11
                    temp =
                        "$" + dataFormat.convertMoneyToDisplay(this.subsequentEscrowAmountStr);
                    para.add(new Phrase(temp, HELVNU10));
                
                    // Part 7, message 11
                    temp = " WILL GO INTO YOUR " + impoundTextUpper + " ACCOUNT";
                
                    if (!discretionary) {
                        temp = temp + ".";
                    } else {
                        temp = temp + ", AND ";                    
                        para.add(new Phrase(temp, HELVN10));
                    
                        // Part 8, message 11
                        temp =
                            "$" + dataFormat.convertMoneyToDisplay(this.subsequentDiscretionaryAmountStr);
                        para.add(new Phrase(temp, HELVNU10));
                    
                        // Part 9, message 11
                        temp = " WILL BE FOR DISCRETIONARY ITEMS (SUCH AS LIFE INSURANCE, DISABILITY INSURANCE) " +
                            "THAT YOU CHOSE TO BE INCLUDED WITH YOUR " + paymentFrequencyStrUpper+ " PAYMENT.";
                        
                    }
                    
                    // Here the variable note depends only on paymentVariable.
                    if (paymentVariable)
                        temp = temp + " THE TERMS OF YOUR LOAN MAY RESULT IN CHANGES TO THE " + 
                            paymentFrequencyStrUpper + " PRINCIPAL AND INTEREST PAYMENTS DURING THE YEAR.";
                        
                    para.add(new Phrase(temp, HELVN10));
                    document.add(para);
                    para.clear();
                }
            }
            
            // Add a new page
            document.newPage();
        }
    }

    /**
     * One period of a disclosure table: its description, transactions, the deposit and withdrawal
     * difference flags, and the closing balance.
     */
    public class Period {
        ImpoundStatementProduction sp;

        String beginningDate;
        String endingDate;
        String periodNumber;
        String periodDescription;

        ArrayList<Transaction> transactionArrayList = new ArrayList<Transaction>();

        /**
         * A Y code marks the whole period as different from the estimate for deposits or for
         * withdrawals; Disclosure.put shows a star on the period or on its zero placeholder.
         */
        Option depositDifferenceOption;
        Option withdrawalDifferenceOption;
        /**
         * balanceStr is printed as given in the balance column; balanceMoney is parsed from it.
         */
        String balanceStr;
        Money balanceMoney;

        public Period(ImpoundStatementProduction sp) {
            this.sp = sp;

            this.beginningDate = "";
            this.endingDate = "";
            this.periodNumber = "0";
            this.periodDescription = "";

            this.transactionArrayList = new ArrayList<Transaction>();

            this.depositDifferenceOption = new Option("N", "No");
            this.withdrawalDifferenceOption = new Option("N", "No");
            this.balanceStr = "0.00";
            this.balanceMoney = new Money(0L);
        }

        /**
         * Reads period fields and transactions in any order; transactions keep input order, which
         * is the order they appear in the table.
         */
        public void get(XMLSerialize xml)
                            throws XMLStreamException {
            while (xml.nextSubElement()) {
                // Test for tag name
                if (xml.nameEquals("beginningDate"))
                    this.beginningDate = xml.getString();
                else if (xml.nameEquals("endingDate"))
                    this.endingDate = xml.getString();
                else if (xml.nameEquals("periodNumber"))
                    this.periodNumber = xml.getString();
                else if (xml.nameEquals("periodDescription"))
                    this.periodDescription = xml.getString();
                else if (xml.nameEquals("transaction")) {
                    Transaction transaction =
                        new Transaction(this.sp);
                    transaction.get(xml);
                    this.transactionArrayList.add(transaction);
                } else if (xml.nameEquals("depositDifferenceOption"))
                    this.depositDifferenceOption = xml.getOption();
                else if (xml.nameEquals("withdrawalDifferenceOption"))
                    this.withdrawalDifferenceOption = xml.getOption();
                else if (xml.nameEquals("balance")) {
                    this.balanceStr = xml.getString();
                    this.balanceMoney.fromString(balanceStr);
                } else {
                    this.sp.testSkipElement(xml);
                }
            }
        }
    }

    /**
     * A deposit or withdrawal within a period. Disclosure.put treats category D as a deposit and
     * any other category as a withdrawal.
     */
    public class Transaction {
        ImpoundStatementProduction sp;

        Option category;
        String description;
        String amountStr;
        Money amountMoney;
        Option estimateOption;
        Option differenceOption;

        public Transaction(ImpoundStatementProduction sp) {
            this.sp = sp;

            // Defaults: a deposit of 0.00 that is neither an estimate nor marked as different.
            this.category = new Option("D", "Deposit");
            this.description = "";
            this.amountStr = "0.00";
            this.amountMoney = new Money(0L);
            this.estimateOption = new Option("N", "No");
            this.differenceOption = new Option("N", "No");

        }

        /**
         * Reads the transaction fields in any order, parsing the amount into amountMoney as it is
         * stored.
         */
        public void get(XMLSerialize xml)
                            throws XMLStreamException {

            while (xml.nextSubElement()) {
                // Test for tag name
                if (xml.nameEquals("category"))
                    this.category = xml.getOption();
                else if (xml.nameEquals("description"))
                    this.description = xml.getString();
                else if (xml.nameEquals("amount")) {
                    this.amountStr = xml.getString();
                    this.amountMoney.fromString(amountStr);
                } else if (xml.nameEquals("estimateOption"))
                    this.estimateOption = xml.getOption();
                else if (xml.nameEquals("differenceOption"))
                    this.differenceOption = xml.getOption();
                else {
                    this.sp.testSkipElement(xml);
                }

            }
        }
    }

    /**
     * Batch totals from the epilogue element, printed as a small table after the last statement.
     */
    public class Epilogue {
        ImpoundStatementProduction sp;

        /**
         * Counts are kept as the input text and printed unchanged; they are not compared with the
         * escrowStatementCount tally.
         */
        String envelopeCount;
        String escrowStatementCount;
        
        public Epilogue(ImpoundStatementProduction sp) {
            this.sp = sp;

            this.envelopeCount = "0";
            this.escrowStatementCount = "0";
        }

        public void get(XMLSerialize xml)
                            throws XMLStreamException {

            while (xml.nextSubElement()) {
                // Test for tag name
                if (xml.nameEquals("envelopeCount"))
                    this.envelopeCount = xml.getString();
                else if (xml.nameEquals("escrowStatementCount"))
                    this.escrowStatementCount = xml.getString();
                else {
                    this.sp.testSkipElement(xml);
                }

            }
        }
        
        /**
         * Builds a two-row header (a blank row, then a slate title row) and two label/value rows,
         * with alternating shading handled by the table event.
         */
        public void put(Document document) throws DocumentException {

            Font HELVB8 = new Font(sp.HELVB8);
            // White text is set on the copy only; the shared HELVB8 keeps its color.
            HELVB8.setColor(java.awt.Color.WHITE);


            // Create epilogue table containing all of the key numbers
            String temp;
            // Two columns in a 30:40 ratio spanning the full text width.
            PdfPTable epilogueTable = new PdfPTable(
                new float[] { 30f, 40f });

            epilogueTable.setWidthPercentage(100f);
            epilogueTable.getDefaultCell().setBorder(0);

            // Table Header
            epilogueTable.getDefaultCell().setColspan(2);
            epilogueTable.getDefaultCell().setRowspan(1);
            epilogueTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
                epilogueTable.addCell(new Phrase(" ", HELVB8));
            // The slate background set on the default cell applies to the title cell; it is reset
            // to null before the body rows, so only the title is shaded.
            epilogueTable.getDefaultCell().setBackgroundColor(sp.SLATE);
            epilogueTable.addCell(new Phrase(impoundText + " Statement Production Results", 
                                HELVB8));
            // Both the blank row and the title count as header rows, which AlternatingBackground
            // uses to find the first banded row.
            epilogueTable.setHeaderRows(2);

            Font HELVN8 = new Font(sp.HELVN8);

            // End of table header row
                
            // 1st row
            
            epilogueTable.getDefaultCell().setBackgroundColor(null);
            epilogueTable.getDefaultCell().setColspan(1);
            epilogueTable.addCell(new Phrase("Envelope count", HELVN8));
            epilogueTable.addCell(new Phrase(this.envelopeCount, HELVN8));

            // 2nd row
            
            temp = impoundText + " Statement count"; 
            epilogueTable.addCell(new Phrase(temp, HELVN8));
            temp = this.escrowStatementCount;
            epilogueTable.addCell(new Phrase(temp, HELVN8));

            // The event runs when iText lays out the table and paints the bands under its rows.
            epilogueTable.setTableEvent(new AlternatingBackground()); // Add background alternation
            document.add(epilogueTable);

        }
    }
    
    /**
     * The one place where unknown elements are skipped. Every get method sends unmatched names
     * here, so a new element is ignored until its reader gets a matching branch.
     */
    public void testSkipElement(XMLSerialize xml) throws XMLStreamException {
        xml.skipElement();
    }

    // Main process
    public void processStatements()
                              throws com.lowagie.text.DocumentException, XMLStreamException,
                                     FileNotFoundException, IOException, Exception {
        // The document uses the Letter page size, and the writer is attached to the output stream
        // before open.
        this.document = new Document(this.pagesize);

        // Initialize the writer and all related document items
        this.pdfWriter =
                PdfWriter.getInstance(this.document, this.os);
        // Page events for header and footer
        HeaderFooter headerFooter = null;

        headerFooter = new HeaderFooter(this); 
        // Art box inset 36 points on every side: from (36, 36) to (576, 756) on the 612 × 792
        // page.
        this.pdfWriter.setBoxSize("art", 
                                  new com.lowagie.text.Rectangle(36f, 36f, 
                                                          (float)(this.pageWidth - 
                                                                  36), 
                                                          (float)(this.pageHeight - 
                                                                  36)));
        // Registering the page event before open means the first page start is counted too.
        this.pdfWriter.setPageEvent(headerFooter);

        // Add descriptive information
        this.document.addTitle(impoundText + " Statements");
        // Metadata is set before the prologue is read, so it uses the default Escrow wording.
        this.document.addAuthor("Report Author, Sample Works");
        this.document.addSubject(impoundText + " Statements");
        this.document.addKeywords(impoundText + ", Statements, Batch, Report");
        this.document.addCreator("ImpoundStatementProduction.java, using iText");
        
        // Opened after metadata and the page event are set, since iText expects both before pages
        // are written.
        this.document.open();

        // Get first element (the input document root)
        this.xml.getRootElement();
        
        // Check document root element
        if (!xml.nameEquals("escrowStatementProduction")) {
        	// Any other root name stops the run before any statement page is written.
        	throw new XMLStreamException("Invalid root element name - " + xml.getNameLocalPart());
        }
 
        Envelope envelope = null;
        Epilogue epilogue = null;

        // Created with defaults before the loop, so the servicer address code finds a prologue
        // even when the element is missing or comes late.
        this.prologue = new Prologue(this);

        // Read file and generate statements
        while (xml.nextSubElement())
            // Test for tag name
            if (xml.nameEquals("prologue")) {
                // Prologue values are passed to the page event here. The wording switches inside
                // get affect only pages drawn afterwards.
                this.prologue.get(xml);
                // Set header and footer production and reference data
                headerFooter.setInstitutionId(this.prologue.institutionId); 
                headerFooter.setInstitutionName(this.prologue.institutionName); 
                headerFooter.setProductionDate(this.prologue.productionDate); 
                headerFooter.setProductionTime(this.prologue.productionTime);
             } else if (xml.nameEquals("envelope")) {
                // Each envelope is read and rendered at once, so only one envelope's data is held
                // at a time.
                envelope = new Envelope(this);
                envelope.get(xml);
                envelope.put(this.document);
            } else if (xml.nameEquals("epilogue")) {
                epilogue = new Epilogue(this);
                epilogue.get(xml);
                // newPage is called before the epilogue table so it does not share a page with the
                // last statement.
                document.newPage();
                epilogue.put(this.document);
            } else {
                testSkipElement(xml);
            }

        // Finish up (close also saves the document)
        this.document.close();
    }

}
