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
import com.lowagie.text.pdf.BaseFont;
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
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Every inner class is non-static and also keeps an explicit np reference, so both get and put
 * reach the outer fonts, dataFormat, prologue and counters of the one NoticeProduction that is
 * running.
 */
public class NoticeProduction {

    // Constants
    private final boolean DEBUGMODE = false;
    private final String NOTICEPRODUCTIONNAMESPACE = "http://www.prirezo.com/ns/noticeProduction/v1.0";
    /**
     * These Font objects serve as templates. The put methods make a copy with new Font(...) before
     * using one, and Epilogue.put changes the colour only on its copy, so the shared instances
     * keep their original settings for every notice.
     */
    private final Font COURN8 = FontFactory.getFont(FontFactory.COURIER,8,Font.NORMAL);
    private final Font COURB8 = FontFactory.getFont(FontFactory.COURIER,8,Font.BOLD);
    private final Font HELVN8 = FontFactory.getFont(FontFactory.HELVETICA,8,Font.NORMAL);
    private final Font HELVB8 = FontFactory.getFont(FontFactory.HELVETICA_BOLD,8,Font.BOLD);
    private final Font HELVN10 = FontFactory.getFont(FontFactory.HELVETICA,10,Font.NORMAL);
    private final Font HELVI10 = FontFactory.getFont(FontFactory.HELVETICA,10,Font.ITALIC);
    private final Font HELVB10 = FontFactory.getFont(FontFactory.HELVETICA_BOLD,10,Font.BOLD);
    private final Font HELVBU10 = FontFactory.getFont(FontFactory.HELVETICA_BOLD,10,Font.UNDERLINE);
    private final Font HELVN12 = FontFactory.getFont(FontFactory.HELVETICA,12,Font.NORMAL);
    private final Font HELVB12 = FontFactory.getFont(FontFactory.HELVETICA,12,Font.BOLD);
    private final Font DINGN8 = FontFactory.getFont(FontFactory.ZAPFDINGBATS,8,Font.NORMAL);
    private final Font DINGB8 = FontFactory.getFont(FontFactory.ZAPFDINGBATS,8,Font.BOLD);
    private final String ARROW = String.valueOf('\u00dc');

    /**
     * SLATE fills the title row of the epilogue table. LIGHTBLUE is the colour
     * AlternatingBackground paints behind every other body row.
     */
    private final Color SLATE = new Color(105,127,148);		                  // For Epilogue background
    private final Color LIGHTBLUE = new Color(218,235,239);		                // For Epilogue background
    private final Color KEYSTONEBLUE = new Color(0,112,192);		              // Blue  00-70-C0
    private final Color KEYSTONEBROWN = new Color(152,72,6);                  // Brown 98-48-06
    private final Color RATETABLEFILLCOLOR = new Color(184,204,228);          // Rate table fill

    private final int FIXEDCOLUMNS = 132;

    // Read-write class variables, used by all functions
    Prologue prologue = null;  
    /**
     * Counts only the notices that Notice.put actually renders, so category E notices are not
     * included. It is separate from Epilogue.noticeCount, which is text read from the input and
     * printed as it stands.
     */
    private int noticeCount = 0;
    /**
     * Raised by HeaderFooter.onStartPage each time iText starts a page. getPageCount reports this
     * value minus one.
     */
    private int pageNumber = 0;

    /**
     * One formatter is shared by every get and put. Dates are converted when they are read, and
     * money strings are converted when they are printed.
     */
    private DataFormat dataFormat = new DataFormat();   // Display formatting for dates and money
    /**
     * One reader is shared by every get method. Each get consumes only the children of the element
     * the reader is on, so the calls must nest in the same order as the XML elements.
     */
    private XMLSerialize xml = null;                    // XML data exchange methods
    private Document document = null;                   // Main document for pdf printing


    private PdfWriter pdfWriter = null;                 // Additional methods for writing output
    private InputStream  is = null;                     // Input XML stream 
    private OutputStream os = null;                     // Output File stream

    /**
     * At 72 points per inch, 612 by 792 points is an 8.5 by 11 inch page. The same values size the
     * Document through pagesize.
     */
    private int pageWidth = 612;                        //  8.5 x 11 inch paper size
    private int pageHeight = 792;   
    private Rectangle pagesize = new Rectangle(pageWidth,pageHeight);

    /**
     * Stays Share unless the prologue's terminology code is B or S, which switches it to Savings.
     * Notice copies this value into its default shareCategory when it is constructed, so notices
     * built before the terminology element is read keep the Share wording.
     */
    private String shareSavingsText = "Share";

    /**
     * Takes the input XML path and the output PDF path as its two arguments. It renders the whole
     * batch and then writes a small XML result holding the page count to standard output.
     */
    public static void main(String[] args) 
    throws DocumentException, IOException,FileNotFoundException, 
    XMLStreamException, Exception 
    {

        String inputPDF = null;                    // Name of the input XML file
        String outputPDF = null;                    // Name of the output PDF file
        // With any other argument count both names stay null, and the FileInputStream constructor
        // below throws a NullPointerException before any work is done.
        if(args.length==2)
        {
            inputPDF = args[0];
            outputPDF = args[1];
        }

        BufferedInputStream  is = new BufferedInputStream(new FileInputStream(inputPDF));
        BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(outputPDF));
        // The constructor only wires the streams to the reader. processNotices does all the
        // parsing and rendering and closes the Document.
        NoticeProduction np = new NoticeProduction(is,os);
        np.processNotices();

        // The result is a root element holding a single pageCount element whose text is
        // getPageCount(). writeStartDocument is never called, so no XML declaration is written.
        XMLStreamWriter xs = XMLOutputFactory.newInstance().createXMLStreamWriter(new BufferedOutputStream(System.out));
        xs.writeStartElement("root");

        xs.writeStartElement("pageCount");
        xs.writeCharacters(new Integer(np.getPageCount()).toString());
        xs.writeEndElement();

        xs.writeEndElement();  // root

        // The stream writer sits on a BufferedOutputStream over System.out. This flush is what
        // pushes the text out to standard output before main returns.
        xs.flush();
        xs.close();


    }

    // Constructors for Class NoticeProduction
    NoticeProduction(InputStream istream, OutputStream ostream) 
    throws XMLStreamException {

        // Only stores the streams and prepares the reader with the input and the notice namespace.
        // Nothing is read until processNotices calls getRootElement.
        this.is = istream;
        this.os = ostream;
        // Initialize the XML reader with the input stream
        xml = new XMLSerialize();
        xml.setXMLReader(is);  // Start with the input stream
        xml.setNamespaceURI(NOTICEPRODUCTIONNAMESPACE);
    }

    /**
     * Returns one less than the number of times onStartPage ran. The value is only meaningful
     * after processNotices has closed the Document.
     */
    public int getPageCount()
    {
        return pageNumber-1;
    }
    // Page event handler
    class HeaderFooter extends PdfPageEventHelper {

        /**
         * Kept so the page event handlers can update the outer pageNumber counter. processNotices
         * registers this handler on the PdfWriter before it opens the Document.
         */
        NoticeProduction np;  // Save class reference for use by the PageEvent handlers
        Phrase pageHeaderLeft = null;               // Left side of header line
        Phrase pageHeaderRight = null;               // Right side of header line
        Phrase pageHeaderSubtitle = null;           // Sub title

        String institutionId;
        String institutionName;
        String productionDate;
        String productionTime;

        public HeaderFooter(NoticeProduction np) 
        {
            this.np = np;  // For use in PageEvent handlers
        }
        public void setInstitutionId(String s)
        {
            this.institutionId = s;
        }
        public void setInstitutionName(String s)
        {
            this.institutionName = s;
        }
        public void setProductionDate(String s)
        {
            this.productionDate = s;
        }
        public void setProductionTime(String s)
        {
            this.productionTime = s;
        }
        @Override
        public void onOpenDocument(PdfWriter writer, Document document) 
        {
        }//onOpenDocument

        @Override
        // Page start events, called before any page body processing begins
        public void onStartPage(PdfWriter writer, Document document) 
        {
            // iText calls this once for each page it starts. The counter lives in the outer class
            // so that getPageCount can read it after rendering.
            np.pageNumber++;    // Page number incremented

        }//onStartPage

        @Override
        // Page end events, called after all page body processing is complete
        public void onEndPage(PdfWriter writer, Document document) 
        {
        }//onEndPage

    } // HeaderAndFooter

    /**
     * Table event that paints LIGHTBLUE rectangles behind alternating body rows. It draws on
     * canvases[0], the lowest table layer, so the cell text stays on top of the fill.
     */
    public class AlternatingBackground implements PdfPTableEvent
    {   
        public void tableLayout(PdfPTable table, float[][] widths, float[] heights, 
                int headerRows, int rowStart, PdfContentByte[] canvases) 
               {   
               // The index of the first row to shade. In the epilogue table there are 2 header
               // rows and 0 footer rows, so shading starts at row 3.
               int tableFirstRow = table.getHeaderRows()-table.getFooterRows()+1;
               // widths holds one entry per drawn row, so subtracting the footer rows leaves
               // footers unshaded. For the epilogue's four rows this gives 4, so the loop visits
               // only row 3, the Notice count row.
               int tableLastRowPlusOne =  widths.length-table.getFooterRows(); 
                                            
            for (int row = tableFirstRow; row < tableLastRowPlusOne; row+=2)
            {
                int lastColumn = widths[row].length-1;
                // widths[row] holds the x positions of the column borders, so its first and last
                // entries are the table's left and right edges. heights[row] and heights[row+1]
                // are the row's top and bottom; heights has one more entry than there are rows, so
                // row+1 stays in range.
                Rectangle rect = new Rectangle(widths[row][0], heights[row], widths[row][lastColumn], heights[row+1]);
                rect.setBackgroundColor(LIGHTBLUE);
                rect.setBorder(Rectangle.NO_BORDER);
                canvases[0].rectangle(rect);
            }

              
            } //LayoutByRow.tableLayout
        }  //LayoutByRow

    /**
     * Holds the header data for the whole batch. Fields that the input never supplies keep their
     * defaults, such as the placeholder institution name and a logo height of 65 points.
     */
    public class Prologue 
    {
        NoticeProduction np;    // Parent NoticeProduction

        String institutionId = "0";
        String institutionName = "(No CU Name Specified)";
        String databaseName = "";
        String terminology = "";
        String productionDate = "";
        String productionTime = "";
        String noticeDate = "";
        String currentCutoffNoticeProductionSerial = "";
        String logoImageBase64 = "";
        Option logoImageFormat = new Option("none", "None");
        Image logoImage = null;
        String logoImageHeight = "";
        
        /**
         * The maximum logo height in points. Notice.put passes it to scaleToFit, and a
         * logoImageHeight element replaces the default of 65.
         */
        Float logoImageHeightFloat = new Float(65.0);
       
        BranchAddress address = null;

        // Constructors
        public Prologue(NoticeProduction parent) 
        { 
            np = parent; 
        }

        // The get() method deposits XML data into the structure's data elements and area attributes
        public void get(XMLSerialize xml)
        throws XMLStreamException, Exception
        {
            // nextSubElement advances to the next child of the current element and returns false
            // at its end. Each branch consumes that child, and unknown children are skipped, so
            // the reader stays aligned with the siblings that follow. All the get methods use this
            // same pattern.
            while (xml.nextSubElement()) 
            {
                if (xml.nameEquals("institutionId"))
                {
                    institutionId = xml.getString();
                }
                else if (xml.nameEquals("institutionName"))
                {
                    institutionName = xml.getString();
                }
                else if (xml.nameEquals("databaseName"))
                {
                    databaseName = xml.getString();
                }
                else if (xml.nameEquals("terminology"))
                {
                    // Only the codes B and S change the wording, and they set it to Savings. Any
                    // other code leaves the current wording unchanged, and nothing switches it
                    // back to Share.
                    terminology = xml.getOptionAsString();
                    if(terminology.equals("B") || terminology.equals("S"))
                    {
                        np.shareSavingsText = "Savings";
                    }
                }
                else if (xml.nameEquals("productionDate"))
                {
                    productionDate = xml.getString();
                    // The ISO date is parsed and then reformatted with the full month name, the
                    // day without a leading zero and a four-digit year; the result becomes
                    // noticeDate, printed beside the first member address line. Text that cannot
                    // be parsed throws a ParseException out of processNotices. SimpleDateFormat is
                    // lenient by default, so out-of-range fields roll over instead of failing.
                    DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  // Arrives as ISO Date
                    Date transactionDate = sdf.parse(productionDate);
                    sdf = new SimpleDateFormat("MMMM d, yyyy");
                    noticeDate = sdf.format(transactionDate);
                }
                else if (xml.nameEquals("productionTime"))
                {
                    productionTime = xml.getString();
                }
                else if (xml.nameEquals("currentCutoffNoticeProductionSerial"))
                {
                    currentCutoffNoticeProductionSerial = xml.getString();
                }
                else if (xml.nameEquals("logoImage"))
                {
                    logoImageBase64 = xml.getString();
                }
                else if (xml.nameEquals("logoImageFormat"))
                {
                    logoImageFormat = xml.getOption();
                }
                else if(xml.nameEquals("logoImageHeight"))
                {
                    logoImageHeight = xml.getString(); 
                    // The trimmed text must be a number, or Float.valueOf throws a
                    // NumberFormatException. The parsed value replaces the 65-point default.
                    logoImageHeightFloat = Float.valueOf(logoImageHeight.trim()).floatValue();
                   
                }
                else if (xml.nameEquals("address"))
                {
                    // A new BranchAddress is built for each address element, so a second address
                    // element replaces the first.
                    address = new BranchAddress(np);
                    address.get(xml);
                }
                else
                {
                    np.testSkipElement(xml);    // Local method allows skipping of unimplemented elements
                }
            }  //while (xml.nextSubElement())

            // The logo is decoded after the loop, so the logo element can appear in any order
            // among its siblings. An empty string leaves logoImage null, and Notice.put then draws
            // no logo. Image.getInstance detects the picture format from the decoded bytes.
            if(!this.logoImageBase64.isEmpty())
            {
                com.lowagie.text.pdf.codec.Base64.InputStream b64IS = null;
                
                logoImage = Image.getInstance(Base64.decode(logoImageBase64,0,logoImageBase64.length()));

               
           }
        } // public void get(XMLSerialize xml)


    }  // class Prologue

    /**
     * The institution's return address. get flattens the fields into printable lines in
     * brAddrLines, and put writes them as the fixed six-row return address block at the top of
     * each notice.
     */
    public class BranchAddress 
    {

        NoticeProduction np;    // Parent NoticeProduction
        String branchSerial = "";
        String firstAddressLine = "";
        String poBox = "";
        String additionalAddressLine = ""; // ie care of Joan Doe for John Doe
        String street = "";
        String city = "";
        String state = "";
        String postalCode = "";
        String country = "";            // Used in preference to country code
        String countryCode = "";
        Option addressFormat = new Option("D","Domestic");
        String phoneNumber = "";
        /**
         * Six slots match the six rows that put writes. Slots that are never filled keep their
         * empty strings and print as blank rows.
         */
        String[] brAddrLines ={"","","","","",""};

        // Constructor
        public BranchAddress(NoticeProduction parent)
        {
            np = parent; // Reference parent NoticeProduction class
        }
    
        public void get(XMLSerialize xml)
        throws XMLStreamException 
        {
            while (xml.nextSubElement()) 
            {
                if (xml.nameEquals("branchSerial")) 
                {
                    branchSerial = xml.getString();  
                }
                else if (xml.nameEquals("firstAddressLine")) 
                {
                    firstAddressLine = xml.getString();  
                }
                else if (xml.nameEquals("poBox")) 
                {
                    poBox = xml.getString();   
                }
                else if (xml.nameEquals("additionalAddressLine")) 
                {
                    additionalAddressLine = xml.getString();  
                }
                else if (xml.nameEquals("street")) 
                {
                    street = xml.getString();  
                }
                else if (xml.nameEquals("city")) 
                {
                    city = xml.getString();  
                }
                else if (xml.nameEquals("state")) 
                {
                    state = xml.getString();  
                }
                else if (xml.nameEquals("postalCode")) 
                {
                    postalCode = xml.getString(); 
                }
                else if (xml.nameEquals("country")) 
                {
                    country = xml.getString();  
                }
                else if (xml.nameEquals("countryCode")) 
                {
                    countryCode = xml.getString();  
                }
                else if (xml.nameEquals("addressFormat"))
                {
                    addressFormat = xml.getOption();   
                }
                else if (xml.nameEquals("phoneNumber")) 
                {
                    phoneNumber = xml.getString();  
                }
                else 
                {
                    np.testSkipElement(xml);
                }
            }
            
            int lineCnt=0;
            // The first address line always takes slot 0, even when it is empty, so put's bold
            // 16-point first row is always this field.
            brAddrLines[lineCnt++]=firstAddressLine;
            // The additional line and the PO box are joined by a space and trimmed, so an empty
            // additional line and a PO box of X give just X. When both are empty the slot gets an
            // empty string and lineCnt does not advance, so the next line overwrites that slot.
            brAddrLines[lineCnt]=(additionalAddressLine.trim()+" "+poBox.trim()).trim();
            if(!brAddrLines[lineCnt].isEmpty()) lineCnt++;                           
            if(!street.isEmpty()) brAddrLines[lineCnt++]=street;
            
            // Builds the city, state and postal line in the order the format needs. For format D
            // with city A, state B and postal code C the line is A, B C. For format F it is C A B
            // with a trailing space. Any other format gives A B C.
            String cszLine = "";
            if(addressFormat.equals("F") && !postalCode.isEmpty()) cszLine = postalCode.trim()+" ";
            if(!city.isEmpty())
            {
                cszLine = cszLine+city.trim();
                if(addressFormat.equals("D")) 
                {
                    cszLine = cszLine+", ";
                } else {
                    cszLine = cszLine+" ";
                }
            }
            // The state is always followed by a space, so when nothing comes after it the line
            // ends with a trailing space.
            if(!state.isEmpty()) cszLine = cszLine+state.trim()+" ";
            if(!addressFormat.equals("F") && !postalCode.isEmpty()) cszLine = cszLine + postalCode.trim();
            if(!cszLine.isEmpty()) brAddrLines[lineCnt++]=cszLine;
            
            // Every format except D gets a country line. The full country name, uppercased, takes
            // precedence; the country code is used only when the name is empty.
            if(!addressFormat.equals("D"))
            {
                if(!country.isEmpty())
                {
                    brAddrLines[lineCnt++]=country.toUpperCase().trim();
                }
                else if(!countryCode.isEmpty())
                {
                    brAddrLines[lineCnt++]=countryCode.trim();
                }
            }         
            
            // The phone number is always the last line. Notice.put also reads this field for the
            // maturity and rental contact sentences.
            if(!phoneNumber.isEmpty())
            {
                brAddrLines[lineCnt++]=phoneNumber;
            }
            
            return;  // Exit BranchAddress.get

        } // public void get(XMLSerialize xml)


        /**
         * Writes all six slots as rows of the one-column table pt: the first in bold 12-point text
         * in a 16-point row, the rest in 10-point text in 12-point rows. Setting the notice's
         * branchAddrLineCount to 6 tells Notice.put that no padding rows are needed.
         */
        public void put(PdfPTable pt, Notice n) 
        
        throws DocumentException
        {
            String s;
            Font f;
            int i;

            // Works on copies, so the shared template fonts are not changed by anything done to
            // these.
            f = new Font(np.HELVB12);
            Font f2 = new Font(np.HELVN10);

            pt.getDefaultCell().setFixedHeight(16f);               // First line of the branch address
            s=brAddrLines[0];
            pt.addCell(new Phrase(s,f));
            
            pt.getDefaultCell().setFixedHeight(12f);
            for(i=1;i<6;i++)
            {
                pt.addCell(new Phrase(brAddrLines[i], f2));
            }
            n.branchAddrLineCount = 6;

            return;  // Exit BranchAddress.put

        } // public void put(PdfPTable pt, Notice n)


    } // class BranchAddress

    /**
     * One mailing, made up of the people it is addressed to, one postal address and the notices
     * inside it. get builds memberAddrLines from the persons and the address, and put renders each
     * notice with those lines.
     */
    public class Envelope {
        
        NoticeProduction np;    // Parent NoticeProduction
        ArrayList<Person> personArrayList = new ArrayList();
        Address address = null;
        ArrayList<Notice> noticeArrayList = new ArrayList();
        /**
         * The six lines of the left-hand column of the member address block in Notice.put.
         * Unfilled slots print as blank rows.
         */
        String[] memberAddrLines = {"","","","","",""};
        

        
        // Constructor
        public Envelope(NoticeProduction parent) 
        { 
            this.np = parent; 
        }
        
        /**
         * The persons, the address and the notices can arrive in any order, because the mailing
         * lines are built only after the loop has read every child.
         */
        public void get(XMLSerialize xml) 
        throws XMLStreamException, ParseException 
        {
            while (xml.nextSubElement()) 
            {
                if (xml.nameEquals("person")) 
                {
                    Person person = new Person(np);
                    person.get(xml);
                    personArrayList.add(person);
                }
                else if (xml.nameEquals("address")) 
                {
                    address = new Address(np);
                    address.get(xml);
                }
                else if (xml.nameEquals("notice")) 
                {
                    Notice notice = new Notice(np);
                    notice.get(xml);
                    noticeArrayList.add(notice);
                }
                
                 else 
                {
                    np.testSkipElement(xml);
                }
            }
            //  Mailing address fields below - filled from person and address data.                
            
            int ip, lc=0;
            // ipCount limits how many persons are examined, not how many lines are written. With
            // three persons named A, an empty name and B, only A is used: the empty name is
            // skipped and B is never reached.
            int ipCount = 2;                           // Use up to two person lines first
            
            for(ip=0;ip<ipCount; ip++)
            {
                if(ip>=personArrayList.size()) break;
                Person person = personArrayList.get(ip);
                String s = person.personName;
                if(!s.isEmpty()) memberAddrLines[lc++]=s;
            }
                                      
            // With no address element only the name lines are filled. Address has no first-line or
            // PO box field, so the possible lines are the additional line, the street, the
            // city-state-postal line and the country.
            if(address != null)
            {
                // Same formatting as BranchAddress.get
                if(!address.additionalAddressLine.isEmpty()) memberAddrLines[lc++]=address.additionalAddressLine.trim();
                if(!address.street.isEmpty()) memberAddrLines[lc++]=address.street.trim();
                String cszLine = "";
                if(address.addressFormat.equals("F") && !address.postalCode.isEmpty()) cszLine = address.postalCode.trim()+" ";
                if(!address.city.isEmpty())
                {
                    cszLine = cszLine + address.city.trim();
                    if(address.addressFormat.equals("D"))
                    {
                        cszLine = cszLine+", ";
                    } else {
                        cszLine = cszLine+" ";
                    }
                }
                if(!address.state.isEmpty()) cszLine = cszLine+address.state.trim()+" ";
                if(!address.addressFormat.equals("F") && !address.postalCode.isEmpty()) cszLine = cszLine+address.postalCode.trim();
                if(!cszLine.isEmpty()) memberAddrLines[lc++]=cszLine;
                if(!address.addressFormat.equals("D"))
                {
                    if(!address.country.isEmpty())
                    {
                        memberAddrLines[lc++]=address.country.toUpperCase().trim();
                    }
                    else if(!address.countryCode.isEmpty()) 
                    {
                        memberAddrLines[lc++]=address.countryCode.trim();
                    }
                }
            }
                    
        } // public void get(XMLSerialize xml)
        
        /**
         * Renders the notices in input order. Each notice that prints ends with a page break, so
         * every notice starts at the top of a fresh page with the logo and address blocks.
         */
        public void put(Document d)
        throws DocumentException 
        {
            Iterator it;
            Notice z;
            it = noticeArrayList.iterator();
            while(it.hasNext())
            {
                z = (Notice)it.next();
                z.put(d,this);  
            }
            return;
        }
    } // public class Envelope
    /**
     * One person named on the envelope. get assembles personName, which Envelope.get uses for the
     * first mailing lines.
     */
    public class Person 
    {
        NoticeProduction np;
    

        String serial = "";                 
        Option personLinkCategory = new Option("-","None"); 
        String title = "";                            
        String firstName = "";                             
        String middleName = "";                            
        String lastName = "";                             
        String suffix = "";                                
        ArrayList<Contact> contactArrayList = new ArrayList();             // Person Contact array
        String personName = "";
        // Constructor
        public Person(NoticeProduction parent) 
        { 
            this.np = parent; 
        }

        public void get(XMLSerialize xml) 
        throws XMLStreamException 
        {
            while (xml.nextSubElement()) 
            {
                if (xml.nameEquals("serial")) 
                {
                    serial = xml.getString();  
                }
                else if (xml.nameEquals("personLinkCategory")) 
                {
                    personLinkCategory = xml.getOption();  
                }
                else if (xml.nameEquals("title")) 
                {
                    title = xml.getString();   
                }
                else if (xml.nameEquals("firstName")) 
                {
                    firstName = xml.getString();  
                }
                else if (xml.nameEquals("middleName")) 
                {
                    middleName = xml.getString();  
                }
                else if (xml.nameEquals("lastName")) 
                {
                    lastName = xml.getString();  
                }
                else if (xml.nameEquals("suffix")) 
                {
                    suffix = xml.getString();  
                }
                else if (xml.nameEquals("contact"))
                {
                    Contact contact = new Contact(np);
                    contact.get(xml);
                    contactArrayList.add(contact);
                }
                else 
                {
                    np.testSkipElement(xml);
                }
            }
            //  Mailing address field below - filled from person data.
            personName = title.trim();
            // Each part that is present is added after a single space, and the final trim removes
            // the leading space left when the title is empty. For example an empty title with
            // first name A and last name B gives A B.
            if(!firstName.isEmpty())personName = personName+" "+firstName.trim();
            if(!middleName.isEmpty())personName = personName+" "+middleName.trim();
            if(!lastName.isEmpty())personName = personName+" "+lastName.trim();
            if(!suffix.isEmpty())personName = personName+" "+suffix.trim();
            personName = personName.trim();
            
        } // public void get(XMLSerialize xml)
    
     } // public class Person
    /**
     * One contact entry read from a contact child of a person, stored as its category option,
     * description and value.
     */
    public class Contact 
    {
        NoticeProduction np;
        
        String serial = "";                         
        Option category = new Option("-","None");    
        String description = "";                    
        String value = "";                          

        // Constructor
        public Contact(NoticeProduction parent) 
        { 
            this.np = parent; 
        }

        public void get(XMLSerialize xml) 
        throws XMLStreamException 
        {
            while (xml.nextSubElement()) 
            {
                if (xml.nameEquals("serial")) 
                {
                    serial = xml.getString();  
                }
                else if (xml.nameEquals("category")) 
                {
                    category = xml.getOption();  
                }
                else if (xml.nameEquals("description")) 
                {
                    description = xml.getString();  
                }
                else if (xml.nameEquals("value")) 
                {
                    value = xml.getString();  
                }
                else 
                {
                    np.testSkipElement(xml);
                }
            }
            return;

        } // public void get(XMLSerialize xml)


    } // class Contact

    /**
     * The member's postal address. Envelope.get formats it into mailing lines using the same city,
     * state and postal code rules as BranchAddress.
     */
    public class Address 
    {
        NoticeProduction np;

        String serial = "";              
        String addressSerial = "";       
        Option category = new Option("R","Residence");        
        String effectiveDate = "";        
        String expirationDate = "";       
        String additionalAddressLine = ""; // ie care of Joan Doe for John Doe
        String street = "";
        String city = "";
        String state = "";
        String postalCode = "";
        String country = "";            // Used in preference to country code
        String countryCode = "";
        String carrierRoute = "";
        Option addressFormat = new Option("D","Domestic");        

        // Constructor
        public Address(NoticeProduction parent) 
        { 
            this.np = parent; 
        }

        public void get(XMLSerialize xml)
        throws XMLStreamException 
        {
            while (xml.nextSubElement()) 
            {
                if (xml.nameEquals("serial")) 
                {
                    serial = xml.getString(); 
                }
                else if (xml.nameEquals("addressSerial")) 
                {
                    addressSerial = xml.getString();  
                }
                else if (xml.nameEquals("category")) 
                {
                    category = xml.getOption();   
                }
                else if (xml.nameEquals("effectiveDate")) 
                {
                    // The effective date is converted to display form as it is read. The
                    // expiration date is kept exactly as received.
                    effectiveDate = np.dataFormat.convertDateToDisplay(xml.getString());
                }
                else if (xml.nameEquals("expirationDate")) 
                {
                    expirationDate = xml.getString();  
                }
                else if (xml.nameEquals("additionalAddressLine")) 
                {
                    additionalAddressLine = xml.getString();  
                }
                else if (xml.nameEquals("street")) 
                {
                    street = xml.getString();  
                }
                else if (xml.nameEquals("city")) 
                {
                    city = xml.getString(); 
                }
                else if (xml.nameEquals("state")) 
                {
                    state = xml.getString();  
                }
                else if (xml.nameEquals("postalCode")) 
                {
                    postalCode = xml.getString();  
                }
                else if (xml.nameEquals("country")) 
                {
                    country = xml.getString();  
                }
                else if (xml.nameEquals("countryCode")) 
                {
                    countryCode = xml.getString();  
                }
                else if (xml.nameEquals("carrierRoute")) 
                {
                    carrierRoute = xml.getString();  
                }
                else if (xml.nameEquals("addressFormat")) 
                {
                    addressFormat = xml.getOption();  
                }
                else 
                {
                    np.testSkipElement(xml);
                }
            }
            return;  // Exit Address.get

        } // public void get(XMLSerialize xml)


    } // class Address   

    /**
     * One notice. get fills the fields from the XML, and put renders the notice according to its
     * category code, ending with a page break unless the category is E.
     */
    public class Notice
    {
        NoticeProduction np;  // Parent class, save for reference
        // Notice Header Information
        String serial = "";           
        Option category = new Option("R","Return item");
        Option reason = new Option("-","None");            
        Option overdraftTransferToAnotherPerson = new Option("N","No");
        Account account = null;
        String transactionSerial = "";
        String monetarySerial = "";
        String postingDate = "";
        String effectiveDate = "";
        /**
         * Each money value is kept twice. The string is what put prints, either through
         * convertMoneyToDisplay or as it stands. The Money object is what put tests with isZero
         * and isNegative. When the element is absent, both keep their zero defaults.
         */
        String effectiveBalanceStr = "0.00"; 
        Money  effectiveBalanceMoney = new Money(0);
        String effectiveBalanceResultStr = "0.00"; 
        Money  effectiveBalanceResultMoney = new Money(0);
        String availableBalanceStr = "0.00"; 
        Money  availableBalanceMoney = new Money(0);
        String availableBalanceResultStr = "0.00"; 
        Money  availableBalanceResultMoney = new Money(0);
        String feePostAmountStr = "0.00"; 
        Money  feePostAmountMoney = new Money(0);
        String feeHoldAmountStr = "0.00"; 
        Money  feeHoldAmountMoney = new Money(0);
        String feeDescription = "";
        String loanCreditLimitStr = "0.00"; 
        Money  loanCreditLimitMoney = new Money(0);
        Option loanInterestRateChangeFormat = new Option("-","None");            
        /**
         * The rate strings get a percent sign appended when they are read. put treats the exact
         * text 0.000% as meaning that no minimum, maximum, cap or deferral was given.
         */
        String loanInterestRate = "0.000%";
        String loanInterestRateResult = "0.000%";
        String loanInterestRateChangeDeferred = "0.000%";
        Option loanInterestRateChangeFrequencyOption = new Option("M","Monthly");            
        String loanInterestRateChangeNextDate = "";
        String loanInterestRateIndexSerial = "";
        String loanInterestRateIndexDescription = "";
        String loanInterestRateIndexPublishingDescription = "";
        String loanInterestRateRoundingDescription = "";
        String loanInterestRateMargin = "0.000%";
        String loanInterestRateMaximum = "0.000%";
        String loanInterestRateMinimum = "0.000%";
        Option loanInterestRateCapFrequencyOption = new Option("-","None");            
        Option loanInterestRateCapDirectionOption = new Option("I","Increase only");            
        String loanInterestRateCap = "0.000%";
        String loanRemainingTermInMonths = "0";
        String loanPaymentAmountResultStr = "0.00"; 
        Money  loanPaymentAmountResultMoney = new Money(0);
        Option loanPaymentFrequencyOption = new Option("M","Monthly");
        String loanPrepaymentPenaltyDate = "";
        String loanPrepaymentPenaltyContact = "";
        String loanPastDueDays = "";
        String loanPaymentDueDate = "";
        String loanPaymentAmountStr = "0.00"; 
        Money  loanPaymentAmountMoney = new Money(0);
        String loanPastDueAmountStr = "0.00"; 
        Money  loanPastDueAmountMoney = new Money(0);
        String loanLateFeeAmountStr = "0.00"; 
        Money  loanLateFeeAmountMoney = new Money(0);
        String loanMaintenanceFeeAmountStr = "0.00"; 
        Money  loanMaintenanceFeeAmountMoney = new Money(0);
        String collectionNoticeCount = "";
        Option collectionNoticeFACTActOption = new Option("-","None");            
        String shareNegativeSinceDays = "";
        String shareNegativeSinceDate = "";
        /**
         * Set in the constructor from the wording in force at that moment, and replaced if a
         * shareCategory element is present.
         */
        Option shareCategory = null;
        String shareCertificateNumber = "";
        Option shareMaturityPosting = new Option("R","Renew");
        Option shareMaturityFrequency = new Option("M","Months");
        String shareMaturityPeriod = "0";
        String shareMaturityDate = "";
        String shareDividendRate = "";
        String shareDividendAPY = "";
        String shareCurrentDividendRate = "";
        String shareCurrentDividendAPY = "";
        String shareOpeningBalanceStr = "0.00"; 
        Money  shareOpeningBalanceMoney = new Money(0);
        Option shareMaturityFrequencyAfterRenewal = new Option("M","Months");
        String shareMaturityPeriodAfterRenewal = "0";
        String shareMaturityDateAfterRenewal = "";
        String rentalDescription = "";
        String rentalLastFeeDate = "";
        String rentalNextFeeDate = "";
        String noticeText = "";
        ArrayList<Item> itemArrayList = new ArrayList();
        ArrayList<Hold> holdArrayList = new ArrayList();
        ArrayList<Transfer> transferArrayList = new ArrayList();
        
        /**
         * Row counters used while put builds the two address tables. Both are reset at the start
         * of each put, so each notice's blocks always get the same number of rows.
         */
        int branchAddrLineCount = 0;
        int addrLineCount = 0;

        // Constructor
        public Notice(NoticeProduction parent) 
        { 
            this.np = parent;   // For use accessing outer class data
            // shareSavingsText is read here, at construction time. A notice built after a
            // terminology of B or S defaults to the Savings description.
            this.shareCategory = new Option("S",np.shareSavingsText);
        }

        // The get() method deposits XML data into the structure's data elements and attributes.  
        public void get(XMLSerialize xml) 
        throws XMLStreamException, ParseException 
        {

            // Dates are converted to display form as they are read, rates get a percent sign and
            // money keeps both its string and its Money form. The item, hold and transfer children
            // are collected into lists in input order.
            while (xml.nextSubElement()) 
            {
                if (xml.nameEquals("serial")) 
                {
                    serial = xml.getString();     
                } 
                else if (xml.nameEquals("category")) 
                {
                    category = xml.getOption();   
                }
                else if (xml.nameEquals("reason")) 
                {
                    reason = xml.getOption();  
                }
                else if (xml.nameEquals("overdraftTransferToAnotherPerson")) 
                {
                    overdraftTransferToAnotherPerson= xml.getOption(); 
                }
                else if (xml.nameEquals("account"))
                {
                    account = new Account(np);
                    account.get(xml);
                }              
                else if (xml.nameEquals("transactionSerial")) 
                {
                    transactionSerial = xml.getString();    
                }
                else if (xml.nameEquals("monetarySerial")) 
                {
                    monetarySerial = xml.getString();     
                }
                else if (xml.nameEquals("postingDate")) 
                {
                    // Because this conversion happens at parse time, put prints all date fields
                    // exactly as they are stored.
                    postingDate = np.dataFormat.convertDateToDisplay(xml.getString()); 
                    
                }
                else if (xml.nameEquals("effectiveDate")) 
                {
                    effectiveDate = np.dataFormat.convertDateToDisplay(xml.getString());
                }
                else if (xml.nameEquals("effectiveBalance")) 
                {
                    effectiveBalanceStr = xml.getString(); 
                    // The string and the Money value are kept in step only by this pair of lines,
                    // so any new money field needs both assignments.
                    effectiveBalanceMoney.fromString(effectiveBalanceStr);
                }
                else if (xml.nameEquals("effectiveBalanceResult")) 
                {
                    effectiveBalanceResultStr = xml.getString();
                    effectiveBalanceResultMoney.fromString(effectiveBalanceResultStr);
                } 
                else if (xml.nameEquals("availableBalance")) 
                {
                    availableBalanceStr = xml.getString();  
                    availableBalanceMoney.fromString(availableBalanceStr);
                }
                else if (xml.nameEquals("availableBalanceResult")) 
                {
                    availableBalanceResultStr = xml.getString(); 
                    availableBalanceResultMoney.fromString(availableBalanceResultStr);
                }
                else if (xml.nameEquals("feePostAmount")) 
                {
                    feePostAmountStr = xml.getString(); 
                    feePostAmountMoney.fromString(feePostAmountStr);
                }
                else if (xml.nameEquals("feeHoldAmount"))
                {
                    feeHoldAmountStr = xml.getString(); 
                    feeHoldAmountMoney.fromString(feeHoldAmountStr);
                }
                else if (xml.nameEquals("feeDescription")) 
                {
                    feeDescription = xml.getString(); 
                }
                else if (xml.nameEquals("loanCreditLimit"))
                {
                    loanCreditLimitStr = xml.getString(); 
                    loanCreditLimitMoney.fromString(loanCreditLimitStr);
                }
                else if (xml.nameEquals("loanInterestRateChangeFormat"))
                {
                    loanInterestRateChangeFormat = xml.getOption();  
                }
                else if (xml.nameEquals("loanInterestRate")) 
                {
                    // An input of 5.250 is stored as 5.250%. An input of 0.000 becomes 0.000%,
                    // which equals the default, so put treats it as not given.
                    loanInterestRate = xml.getString()+"%"; 
                }
                else if (xml.nameEquals("loanInterestRateResult")) 
                {
                    loanInterestRateResult = xml.getString()+"%"; 
                }
                else if (xml.nameEquals("loanInterestRateChangeDeferred")) 
                {
                    loanInterestRateChangeDeferred = xml.getString()+"%"; 
                }
                else if (xml.nameEquals("loanInterestRateChangeFrequency")) 
                {
                    loanInterestRateChangeFrequencyOption = xml.getOption(); 
                }
                else if (xml.nameEquals("loanInterestRateChangeNextDate")) 
                {
                    loanInterestRateChangeNextDate = np.dataFormat.convertDateToDisplay(xml.getString()); 
                }
                else if (xml.nameEquals("loanInterestRateIndexSerial")) 
                {
                    loanInterestRateIndexSerial = xml.getString(); 
                }
                else if (xml.nameEquals("loanInterestRateIndexDescription")) 
                {
                    loanInterestRateIndexDescription = xml.getString(); 
                }
                else if (xml.nameEquals("loanInterestRateIndexPublishingDescription")) 
                {
                    loanInterestRateIndexPublishingDescription = xml.getString(); 
                }
                else if (xml.nameEquals("loanInterestRateRoundingDescription")) 
                {
                    loanInterestRateRoundingDescription = xml.getString(); 
                }
                else if (xml.nameEquals("loanInterestRateMargin")) 
                {
                    loanInterestRateMargin = xml.getString()+"%"; 
                }
                else if (xml.nameEquals("loanInterestRateMaximum")) 
                {
                    loanInterestRateMaximum = xml.getString()+"%"; 
                }
                else if (xml.nameEquals("loanInterestRateMinimum")) 
                {
                    loanInterestRateMinimum = xml.getString()+"%"; 
                }
                else if (xml.nameEquals("loanInterestRateCapFrequency")) 
                {
                    loanInterestRateCapFrequencyOption = xml.getOption(); 
                }
                else if (xml.nameEquals("loanInterestRateCapDirection")) 
                {
                    loanInterestRateCapDirectionOption = xml.getOption(); 
                }
                else if (xml.nameEquals("loanInterestRateCap")) 
                {
                    loanInterestRateCap = xml.getString()+"%"; 
                }
                else if (xml.nameEquals("loanRemainingTermInMonths")) 
                {
                    loanRemainingTermInMonths = xml.getString(); 
                }
                else if (xml.nameEquals("loanPaymentAmountResult")) 
                {
                    loanPaymentAmountResultStr = xml.getString(); 
                    loanPaymentAmountResultMoney.fromString(loanPaymentAmountResultStr);
                }
                else if (xml.nameEquals("loanPaymentFrequency")) 
                {
                    loanPaymentFrequencyOption = xml.getOption(); 
                }
                else if (xml.nameEquals("loanPrepaymentPenaltyDate")) 
                {
                    loanPrepaymentPenaltyDate = np.dataFormat.convertDateToDisplay(xml.getString()); 
                }
                else if (xml.nameEquals("loanPrepaymentPenaltyContact")) 
                {
                    loanPrepaymentPenaltyContact = xml.getString(); 
                }
                else if (xml.nameEquals("loanPastDueDays")) 
                {
                    loanPastDueDays = xml.getString(); 
                }
                else if (xml.nameEquals("loanPaymentDueDate")) 
                {
                    loanPaymentDueDate = np.dataFormat.convertDateToDisplay(xml.getString()); 
                }
                else if (xml.nameEquals("loanPaymentAmount")) 
                {
                    loanPaymentAmountStr = xml.getString(); 
                    loanPaymentAmountMoney.fromString(loanPaymentAmountStr);
                }
                else if (xml.nameEquals("loanPastDueAmount")) 
                {
                    loanPastDueAmountStr = xml.getString(); 
                    loanPastDueAmountMoney.fromString(loanPastDueAmountStr);
                }
                else if (xml.nameEquals("loanLateFeeAmount")) 
                {
                    loanLateFeeAmountStr = xml.getString(); 
                    loanLateFeeAmountMoney.fromString(loanLateFeeAmountStr);
                }
                else if (xml.nameEquals("loanMaintenanceFeeAmount")) 
                {
                    loanMaintenanceFeeAmountStr = xml.getString(); 
                    loanMaintenanceFeeAmountMoney.fromString(loanMaintenanceFeeAmountStr);
                }
                else if (xml.nameEquals("collectionNoticeCount")) 
                {
                    collectionNoticeCount = xml.getString(); 
                }
                else if (xml.nameEquals("collectionNoticeFACTActOption"))
                {
                    collectionNoticeFACTActOption = xml.getOption();
                }
                else if (xml.nameEquals("shareNegativeSinceDays")) 
                {
                    shareNegativeSinceDays = xml.getString(); 
                }
                else if (xml.nameEquals("shareNegativeSinceDate")) 
                {
                    shareNegativeSinceDate = np.dataFormat.convertDateToDisplay(xml.getString()); 
                }
                else if (xml.nameEquals("shareCategory")) 
                {
                    shareCategory = xml.getOption(); 
                }
                else if (xml.nameEquals("shareCertificateNumber")) 
                {
                    shareCertificateNumber = xml.getString(); 
                }
                else if (xml.nameEquals("shareMaturityPosting")) 
                {
                    shareMaturityPosting = xml.getOption(); 
                }
                else if (xml.nameEquals("shareMaturityFrequency")) 
                {
                    shareMaturityFrequency = xml.getOption(); 
                }
                else if (xml.nameEquals("shareMaturityPeriod")) 
                {
                    shareMaturityPeriod = xml.getString(); 
                }
                else if (xml.nameEquals("shareMaturityDate")) 
                {
                    shareMaturityDate = np.dataFormat.convertDateToDisplay(xml.getString()); 
                }
                else if (xml.nameEquals("shareDividendRate")) 
                {
                    shareDividendRate = xml.getString(); 
                }
                else if (xml.nameEquals("shareDividendAPY")) 
                {
                    shareDividendAPY = xml.getString(); 
                }
                else if (xml.nameEquals("shareCurrentDividendRate")) 
                {
                    shareCurrentDividendRate = xml.getString(); 
                }
                else if (xml.nameEquals("shareCurrentDividendAPY"))
                {
                    shareCurrentDividendAPY = xml.getString(); 
                }
                else if (xml.nameEquals("shareOpeningBalance")) 
                {
                    shareOpeningBalanceStr = xml.getString(); 
                    shareOpeningBalanceMoney.fromString(shareOpeningBalanceStr);
                }
                else if (xml.nameEquals("shareMaturityFrequencyAfterRenewal")) 
                {
                    shareMaturityFrequencyAfterRenewal = xml.getOption(); 
                }
                else if (xml.nameEquals("shareMaturityPeriodAfterRenewal"))
                {
                    shareMaturityPeriodAfterRenewal = xml.getString(); 
                }
                else if (xml.nameEquals("shareMaturityDateAfterRenewal"))
                {
                    shareMaturityDateAfterRenewal = np.dataFormat.convertDateToDisplay(xml.getString()); 
                }
                else if (xml.nameEquals("rentalDescription"))
                {
                    rentalDescription = xml.getString();
                }
                else if (xml.nameEquals("rentalLastFeeDate"))
                {
                    rentalLastFeeDate = np.dataFormat.convertDateToDisplay(xml.getString());
                }
                else if (xml.nameEquals("rentalNextFeeDate"))
                {
                    rentalNextFeeDate = np.dataFormat.convertDateToDisplay(xml.getString());
                }
                else if (xml.nameEquals("noticeText")) 
                {
                    noticeText = xml.getString();   // Free text message goes here
                }
                else if (xml.nameEquals("item"))
                {
                    // Items are rendered in this order, one indented line each, by the category R,
                    // O, C, W and F branches of put.
                    Item item = new Item(np);
                    item.get(xml);
                    itemArrayList.add(item);
                }
                else if (xml.nameEquals("hold"))
                {
                    Hold hold = new Hold(np);
                    hold.get(xml);
                    holdArrayList.add(hold);
                }
                else if (xml.nameEquals("transfer"))
                {
                    Transfer transfer = new Transfer(np);
                    transfer.get(xml);
                    transferArrayList.add(transfer);
                }
                
                else
                {
                    np.testSkipElement(xml);
                }
            } // while (xml.nextSubElement()

        } // public void get(XMLSerialize xml)
        
        // The put() method handles adding data to the PDF output
        public void put(Document p, Envelope e) 
        throws DocumentException 
        {
            
            // The method returns before the counter is raised and before the page break, so a
            // category E notice adds nothing to the PDF, not even an empty page.
            if(category.equals("E")) return;    // Category E notices are not printed
            // The counter is raised only after the category check, so it reflects notices that
            // actually print.
            np.noticeCount++;
            
            Font HELVN10_FONT = new Font(np.HELVN10);
            BaseFont HELVN10_BASEFONT = HELVN10_FONT.getCalculatedBaseFont(false);
            Font HELVB10_FONT = new Font(np.HELVB10);
            BaseFont HELVB10_BASEFONT = HELVB10_FONT.getCalculatedBaseFont(false);
            Font HELVBU10_FONT = new Font(np.HELVBU10);
            Font HELVB12_FONT = new Font(np.HELVB12);
            Font HELVI10_FONT = new Font(np.HELVI10);
            if(np.prologue.logoImage != null)
            {
                // scaleToFit keeps the aspect ratio. The 1000-point width limit is wider than the
                // 612-point page, so the height limit normally decides the size: a 200 by 100
                // image with a 65-point limit becomes 130 by 65. TEXTWRAP lets the content that
                // follows sit beside the logo instead of below it.
                np.prologue.logoImage.scaleToFit(1000f,np.prologue.logoImageHeightFloat);
                np.prologue.logoImage.setAlignment(Image.TEXTWRAP);
                p.add(np.prologue.logoImage);
            }
                     
            
            // Address block formatting
            
            
            PdfPTable t = new PdfPTable(1);
            // The return address is a one-column table at 75 percent of the text width. put adds
            // rows to it, and padding rows follow below.
            t.setWidthPercentage(75f);
            t.getDefaultCell().setBorder(0);                            // No box around cell
            t.getDefaultCell().setFixedHeight(16f);
            t.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            
            branchAddrLineCount = 0;
            if(np.prologue.address != null)
            {
                // np.prologue is created in processNotices before any envelope is read, so this
                // reference is never null here. Its address stays null when the prologue had no
                // address element.
                np.prologue.address.put(t,this);
            }
            
            t.getDefaultCell().setFixedHeight(12f);
            // The block keeps a fixed height whether or not there is an address. With a branch
            // address the rows take 16 plus 5 times 12, 76 points, and the 45-point spacer brings
            // the total to 121. Without one, six 12-point blank rows give 72 points, 117 in all.
            while(branchAddrLineCount<6)
            {
                t.addCell(new Phrase(" ", HELVN10_FONT));
                branchAddrLineCount++;
            }       
            
            t.getDefaultCell().setFixedHeight(45f);
            t.addCell(new Phrase("",HELVN10_FONT));                     // Make 45 points between return address and member address
            p.add(t); // Write the return address
            
            // Start of address block for postal mailing
            
            PdfPTable m = new PdfPTable(new float[]{80f,20f});          // Member address 2 columns wide
            // The member address block is two columns with relative widths 80 and 20 at 90 percent
            // of the text width. Each of the first six rows pairs a mailing line with a
            // right-aligned cell, and the first right-hand cell holds the notice date.
            m.setWidthPercentage(90f);
            m.getDefaultCell().setBorder(0);                            // No box around cell
            m.getDefaultCell().setFixedHeight(12f);
            m.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            addrLineCount = 0;
            while(addrLineCount<6)
            {
                // The alignment is set back to left on every pass because the right-hand cell
                // switches it to right, and the next left cell would otherwise inherit that.
                m.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);              
                m.addCell(new Phrase(e.memberAddrLines[addrLineCount],HELVN10_FONT));
                m.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);  
                if(addrLineCount==0)
                {
                    m.addCell(new Phrase(np.prologue.noticeDate,HELVN10_FONT));
                }
                else
                {
                    m.addCell(new Phrase(" ",HELVN10_FONT));
                }
                addrLineCount++;
            }
            // After the six address rows, two blank full-width rows follow, so the block is always
            // 8 rows of 12 points, 96 points tall.
            m.getDefaultCell().setColspan(2);
            m.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT); 
            while(addrLineCount<8)
            {
                addrLineCount++;
                m.addCell(new Phrase(" ",HELVN10_FONT));
            }
            p.add(m); // Write the address

            Paragraph s = new Paragraph();
            String cat = category.getCode();
            String rsn = reason.getCode();
            String accountNumberMasked = "";
            String accountID = "";
            String productName = "";
            String productDescription = "";
            // The masked account number is preferred, with the full number as fallback. A share is
            // checked before a loan, and that choice decides the product name, ID and description.
            // With no account all four stay empty, and the headings below leave out the account
            // phrase.
            if(account != null)
            {
                accountNumberMasked = account.accountNumberMasked;
                if(accountNumberMasked.isEmpty()) accountNumberMasked = account.accountNumber;
                if(account.share !=null)
                {
                    productName = np.shareSavingsText;
                    accountID = account.share.id;
                    productDescription = account.share.description;
                }
                else if(account.loan !=null)
                {
                    productName = "Loan";
                    accountID = account.loan.id;
                    productDescription = account.loan.description;
                }
            }                    

            // indexOf finds a one-letter code in the list. An empty code also matches, because
            // indexOf of an empty string returns 0, and then the heading falls through to the
            // plain Notice on wording.
            if("ROCWF".indexOf(cat)!=-1)    // Return, Overdraft transfers, Courtesy Pay, Excessive Withdrawal, Force Pay
            {
                s.clear();
                if(cat.equals("R"))
                {
                    s.add(new Phrase("Return notice on ",HELVB10_FONT));
                }
                else if(cat.equals("O"))
                {
                    s.add(new Phrase("Overdraft Transfer notice on ",HELVB10_FONT));
                }
                else if(cat.equals("C"))
                {
                    s.add(new Phrase("Courtesy Pay notice on ",HELVB10_FONT));
                }
                else if(cat.equals("W"))
                {
                    s.add(new Phrase("Excessive Withdrawal notice on ",HELVB10_FONT));
                }
                else if(cat.equals("F"))
                {
                    s.add(new Phrase("Force Pay notice on ",HELVB10_FONT));
                }
                else
                {
                    s.add(new Phrase("Notice on ",HELVB10_FONT));
                }
                // The heading is followed by the posting date. The account phrase is added only
                // when there is an account number, and the product name and ID only when there is
                // an ID, for example for Account N Share 01.
                s.add(new Phrase(postingDate+" ",HELVB10_FONT));
                if(!accountNumberMasked.isEmpty())
                {
                    s.add(new Phrase("for Account "+accountNumberMasked+" ",HELVB10_FONT));
                    if(!accountID.isEmpty())
                    {
                        s.add(new Phrase(productName+" "+accountID,HELVB10_FONT));
                    }
                }
                // s is one Paragraph reused for the whole notice and cleared after each add.
                // Spacing set on it stays until it is changed, so later paragraphs of this notice
                // also get these 8 points after them.
                s.setSpacingAfter(8f);
                p.add(s);
                s.clear();
                // Category W always states the fixed limit of 6 withdrawals. The four listed
                // reason codes, or category O or C, get the insufficient balance sentence. Any
                // other combination adds an empty paragraph with no introduction.
                if(cat.equals("W"))
                {
                    s.add(new Phrase("Your "+productDescription+" reached the limit of 6 qualifying withdrawals ",HELVN10_FONT));
                    s.add(new Phrase("during the current period, prior to the following: ",HELVN10_FONT));
                }
                else if(rsn.equals("NSU") || rsn.equals("NSD") || rsn.equals("NSF") || rsn.equals("OVL") || cat.equals("O") || cat.equals("C"))
                {
                    s.add(new Phrase("Your "+productDescription+" available balance ",HELVN10_FONT));
                    s.add(new Phrase("is not sufficient to cover the following: ",HELVN10_FONT));
                }
                p.add(s);
                // Each item prints its own indented line through Item.put, between the
                // introduction and the returned or paid sentence.
                Iterator it = itemArrayList.iterator();
                while(it.hasNext())
                {
                    Item m1 = (Item)it.next();
                    m1.put(p,this);
                }
                s.clear();
                // Category R says returned and every other category in this branch says paid. The
                // plural wording needs more than one item, so an empty item list gets the singular
                // sentence.
                if(cat.equals("R"))
                {
                    if(itemArrayList.size()>1)
                    {
                        s.add(new Phrase("These items have been returned.  ",HELVN10_FONT));
                    }
                    else
                    {
                        s.add(new Phrase("This item has been returned.  ",HELVN10_FONT));
                    }
                }
                else
                {
                    if(itemArrayList.size()>1)
                    {
                        s.add(new Phrase("These items have been paid.  ",HELVN10_FONT));
                    }
                    else
                    {
                        s.add(new Phrase("This item has been paid.  ",HELVN10_FONT));
                    }
                }
                // The transfer heading is added to the returned or paid sentence and printed with
                // 8 points before it. Spacing before is then reset to 0 for the transfer lines and
                // the balance sentence that follow.
                if(transferArrayList != null && transferArrayList.size()>0)
                {
                    if(transferArrayList.size()>1)
                    {
                        s.add(new Phrase("The following transfers occurred: ",HELVN10_FONT));
                    }
                    else
                    {
                        s.add(new Phrase("The following transfer occurred: ",HELVN10_FONT));
                    }
                    s.setSpacingBefore(8f);
                    p.add(s);
                    s.clear();
                    s.setSpacingBefore(0f);
                    it = transferArrayList.iterator();
                    while(it.hasNext())
                    {
                        Transfer m2 = (Transfer)it.next();
                        m2.put(p,this);
                    }                    
                    p.add(s);
                    s.clear();
                }
                // The balance shown is the result balance after posting. The fee clause depends on
                // the Money form of feePostAmount, while the amount itself is printed from the
                // string form.
                s.add(new Phrase("Your balance is now $",HELVN10_FONT));
                s.add(new Phrase(np.dataFormat.convertMoneyToDisplay(effectiveBalanceResultStr),HELVN10_FONT));
                if(cat.equals("R"))
                {
                    if(feePostAmountMoney.isZero())
                    {
                        s.add(new Phrase(".  No fee has been charged.",HELVN10_FONT));
                    }
                    else
                    {
                        s.add(new Phrase(" after fees of $",HELVN10_FONT));
                        s.add(new Phrase(np.dataFormat.convertMoneyToDisplay(feePostAmountStr),HELVN10_FONT));
                        s.add(new Phrase(" were assessed.",HELVN10_FONT));
                    }
                }
                else
                {
                    if(itemArrayList.size()>1)
                    {
                        s.add(new Phrase(" after posting the items above",HELVN10_FONT));
                    }
                    else
                    {
                        s.add(new Phrase(" after posting the item",HELVN10_FONT));
                    }
                    if(feePostAmountMoney.isZero())
                    {
                        s.add(new Phrase(".  No fee has been charged.",HELVN10_FONT));
                    }
                    else
                    {
                        s.add(new Phrase(" and after fees of $",HELVN10_FONT));
                        s.add(new Phrase(np.dataFormat.convertMoneyToDisplay(feePostAmountStr),HELVN10_FONT));
                        s.add(new Phrase(" were assessed.",HELVN10_FONT));
                    }
                    // The 30-day sentence is added only for categories O, C, W and F, only on
                    // share accounts, and only when the resulting balance is negative. Category R
                    // notices and loan accounts never get it.
                    if("OCWF".indexOf(cat)!=-1)  // Overdraft, Courtesy Pay, Excessive Withdrawal, Force Pay
                    {
                        if(account != null && account.share != null && effectiveBalanceResultMoney.isNegative())
                        {
                            s.add(new Phrase("  You have 30 days since the date your account went negative to bring your account to a positive balance to avoid collection action.",HELVN10_FONT));
                        }
                    }                   
                }
                // The balance sentence is set apart by 8 points before it, and the spacing is
                // reset so that later paragraphs start flush.
                s.setSpacingBefore(8f);
                p.add(s);
                s.clear();
                s.setSpacingBefore(0f);

            }
            else if(cat.equals("D"))  // Delinquent notices
            {

                // A collection notice. The heading follows the same rules as above, and the body
                // depends on whether the account is a loan.
                s.clear();
                s.add(new Phrase("Collection notice on ",HELVB10_FONT));
                s.add(new Phrase(postingDate+" ",HELVB10_FONT));
                if(!accountNumberMasked.isEmpty())
                {
                    s.add(new Phrase("for Account "+accountNumberMasked+" ",HELVB10_FONT));
                    if(!accountID.isEmpty())
                    {
                        s.add(new Phrase(productName+" "+accountID,HELVB10_FONT));
                    }
                }
                s.setSpacingAfter(8f);
                p.add(s); 
                s.clear();
                // productName is Loan only when the account has a loan and no share. Shares and
                // notices without an account get the negative balance wording.
                if(productName.equals("Loan"))
                {
                    s.add(new Phrase("Your "+productDescription,HELVN10_FONT));
                    s.add(new Phrase(" payment due on ",HELVN10_FONT));
                    s.add(new Phrase(loanPaymentDueDate,HELVN10_FONT));
                    // Only the exact text 1 gives the singular day. Any other text, including 0 or
                    // an empty string, gets days.
                    s.add(new Phrase(" is "+loanPastDueDays+" day",HELVN10_FONT));
                    if(!loanPastDueDays.equals("1")) s.add(new Phrase("s",HELVN10_FONT));
                    s.add(new Phrase(" past due.  Your minimum payment is $",HELVN10_FONT));
                    s.add(new Phrase(np.dataFormat.convertMoneyToDisplay(loanPaymentAmountStr),HELVN10_FONT));
                    s.add(new Phrase(" and the total amount past due is $",HELVN10_FONT));
                    s.add(new Phrase(np.dataFormat.convertMoneyToDisplay(loanPastDueAmountStr),HELVN10_FONT));
                    s.add(new Phrase(".  ",HELVN10_FONT));
                    // The test is on the text, not on the Money value, so only the exact string
                    // 0.00 suppresses the late fee sentence.
                    if(!loanLateFeeAmountStr.equals("0.00"))
                    {
                        s.add(new Phrase("A late fee of $",HELVN10_FONT));
                        s.add(new Phrase(np.dataFormat.convertMoneyToDisplay(loanLateFeeAmountStr),HELVN10_FONT));
                        s.add(new Phrase(" has been assessed.  ",HELVN10_FONT));
                    }
                    p.add(s);
                    s.clear();
                }
                else
                {
                    // The share wording prints the effective balance before posting and the date
                    // the balance went negative.
                    s.add(new Phrase("Your "+productDescription,HELVN10_FONT));
                    s.add(new Phrase(" has had a negative balance since ",HELVN10_FONT));
                    s.add(new Phrase(shareNegativeSinceDate,HELVN10_FONT));
                    s.add(new Phrase(". The current balance is $",HELVN10_FONT));
                    s.add(new Phrase(np.dataFormat.convertMoneyToDisplay(effectiveBalanceStr),HELVN10_FONT));
                    s.add(new Phrase(".  ",HELVN10_FONT));
                    p.add(s);
                    s.clear();
                }
                // FACT option 1 gives the may report sentence and option 2 the have reported
                // sentence. Any other code adds nothing.
                if(collectionNoticeFACTActOption.equals("1"))
                {
                    s.add(new Phrase("We may report information about your account to credit bureaus.",HELVN10_FONT));
                    s.add(new Phrase("  Late payments, missed payments, or other defaults on your account may be reflected in your credit report. ",HELVN10_FONT));
                    p.add(s);
                    s.clear();
                }
                else if(collectionNoticeFACTActOption.equals("2"))
                {
                    s.add(new Phrase("We have told a credit bureau about a late payment, missed payment or other default on your account.",HELVN10_FONT));
                    s.add(new Phrase("  This information may be reflected in your credit report.",HELVN10_FONT));
                    p.add(s);
                    s.clear();
                }
            }
            else if(cat.equals("M"))  // Maturity notice
            {
                // The posting code chooses between the renew, transfer and hold wordings. Both
                // period strings are parsed as integers; the default 0 parses, but empty or
                // non-numeric text throws a NumberFormatException out of processNotices.
                String postingCategory = shareMaturityPosting.getCode();
                int nom = Integer.parseInt(shareMaturityPeriod.trim());
                String maturityFrequency = shareMaturityFrequency.getDescription().toLowerCase();
                if(nom == 1 && maturityFrequency.substring(maturityFrequency.length()).equals("s")) // Check for singular of description
                {
                    maturityFrequency.substring(0, maturityFrequency.length()-1);
                }
                // A period of exactly 1 drops a trailing s, so 1 with the description Months
                // prints as 1 month. Any other count keeps the plural.
                int nop = Integer.parseInt(shareMaturityPeriodAfterRenewal.trim());
                String renewalFrequency = shareMaturityFrequencyAfterRenewal.getDescription().toLowerCase();
                if(nop == 1 && renewalFrequency.endsWith("s")) // Check for singular of description
                {
                    renewalFrequency = renewalFrequency.substring(0, renewalFrequency.length()-1);
                }
                // The lowercased category description is used in the middle of sentences, so
                // Savings becomes savings there.
                String nameLower = shareCategory.getDescription().toLowerCase();
                s.clear();
                s.add(new Phrase(shareCategory.getDescription()+" Maturity notice ",HELVB10_FONT));
                if(!accountNumberMasked.isEmpty())
                {
                    s.add(new Phrase("for Account "+accountNumberMasked+" ",HELVB10_FONT));
                    if(!accountID.isEmpty())
                    {
                        s.add(new Phrase(productName+" "+accountID,HELVB10_FONT));
                    }
                    if(!shareCertificateNumber.isEmpty())
                    {
                        s.add(new Phrase(" Certificate #"+shareCertificateNumber,HELVB10_FONT));
                    }
                }
                s.setSpacingAfter(8f);
                p.add(s);
                s.clear();

                s.add(new Phrase("Your "+productDescription,HELVN10_FONT));
                s.add(new Phrase(" with a current balance of $",HELVN10_FONT));
                s.add(new Phrase(np.dataFormat.convertMoneyToDisplay(effectiveBalanceStr),HELVN10_FONT));
                s.add(new Phrase(" is due to mature on "+shareMaturityDate+".  ",HELVN10_FONT));
                // The codes are case-sensitive, so t (transfer and renew) is different from T
                // (transfer only). Any other code prints only the contact sentence.
                if(postingCategory.equals("R")) // For Renew
                {
                    s.add(new Phrase("At that time, your certificate will renew for ",HELVN10_FONT));

                    s.add(new Phrase(shareMaturityPeriodAfterRenewal+" "+renewalFrequency,HELVN10_FONT));

                    s.add(new Phrase(" at the current rate on that date.",HELVN10_FONT));
                    s.add(new Phrase("  Your new maturity date will be ",HELVN10_FONT));

                    s.add(new Phrase(shareMaturityDateAfterRenewal,HELVN10_FONT));

                }
                else if(postingCategory.equals("T")) // For Transfer out only
                {
                    s.add(new Phrase("At that time, your "+nameLower+" will transfer the entire balance by check and/or transfer",HELVN10_FONT));
                    s.add(new Phrase(" to the account(s) you previously designated.",HELVN10_FONT));
                }
                else if(postingCategory.equals("t")) // For Transfer out and renew
                {
                    s.add(new Phrase("At that time, your "+nameLower+" will transfer the entire",HELVN10_FONT));
                    s.add(new Phrase("  balance by check and/or transfer to the account(s) you previously",HELVN10_FONT));
                    s.add(new Phrase(" designated and will renew for ",HELVN10_FONT));
                    s.add(new Phrase(shareMaturityPeriodAfterRenewal+" "+renewalFrequency,HELVN10_FONT));
                    s.add(new Phrase(" at the current rate on that date.",HELVN10_FONT));
                    s.add(new Phrase("  Your new maturity date will be ",HELVN10_FONT));
                    s.add(new Phrase(shareMaturityDateAfterRenewal,HELVN10_FONT));
                }
                else if(postingCategory.equals("H")) // Neither transfer nor renew
                {
                    s.add(new Phrase("At that time, your "+nameLower+" is currently",HELVN10_FONT));
                    s.add(new Phrase(" set to not transfer or renew.",HELVN10_FONT));
                    s.add(new Phrase("Please contact the credit union for maturity disbursement options.",HELVN10_FONT));

                }
                else    // Place holder
                {
                    s.add(new Phrase("Please contact the credit union for maturity disbursement options.",HELVN10_FONT));
                }
                p.add(s);
                s.clear();
                // The phone number comes from the branch address. With no address or no number,
                // the two contact sentences end with a plain period.
                String sPhoneNumber = "";
                if(np.prologue.address != null)
                {
                    sPhoneNumber = np.prologue.address.phoneNumber;
                }
                s.add(new Phrase("To change your current maturity options, please contact the",HELVN10_FONT));
                s.add(new Phrase(" credit union prior to the maturity date "+shareMaturityDate,HELVN10_FONT));
                if(sPhoneNumber.isEmpty())
                {
                    s.add(new Phrase(".",HELVN10_FONT));
                }
                else
                {
                    s.add(new Phrase(" at "+sPhoneNumber+".",HELVN10_FONT));
                }

                p.add(s);
                s.clear();
                s.add(new Phrase("To get current rates, please contact the credit union on or",HELVN10_FONT));
                s.add(new Phrase(" after the maturity date "+shareMaturityDate,HELVN10_FONT));
                if(sPhoneNumber.isEmpty())
                {
                    s.add(new Phrase(".",HELVN10_FONT));
                }
                else
                {
                    s.add(new Phrase(" at "+sPhoneNumber+".",HELVN10_FONT));
                }
                p.add(s);
                s.clear();
            }
            else if(cat.equals("E"))  // Maturity renewal notice
            {
                String ai = shareMaturityPosting.getCode();
                int nom = Integer.parseInt(shareMaturityPeriod.trim());
                String maturityFrequency = shareMaturityFrequency.getDescription().toLowerCase();
                if(nom == 1 && maturityFrequency.substring(maturityFrequency.length()).equals("s")) // Check for singular of description
                {
                    maturityFrequency= maturityFrequency.substring(0, maturityFrequency.length()-1);
                }
                s.clear();
                s.add(new Phrase(shareCategory.getDescription()+" "+ "renewal notice",HELVB10_FONT));
                if(!accountNumberMasked.isEmpty())
                {
                    s.add(new Phrase(" for Account "+accountNumberMasked,HELVB10_FONT));
                    if(!accountID.isEmpty())
                    {
                        s.add(new Phrase(" "+ productName + " " +accountID,HELVB10_FONT));
                    }
                    if(!shareCertificateNumber.isEmpty())
                    {
                        s.add(new Phrase(" Certificate #"+shareCertificateNumber,HELVB10_FONT));
                    }
                }
                s.setSpacingAfter(8f);
                p.add(s);
                s.clear();

                s.add(new Phrase("Your "+productDescription,HELVN10_FONT));
                s.add(new Phrase(" with a current balance of $",HELVN10_FONT));
                s.add(new Phrase(np.dataFormat.convertMoneyToDisplay(effectiveBalanceStr),HELVN10_FONT));
                s.add(new Phrase(" matured on "+shareMaturityDate+".  ",HELVN10_FONT));
                if(ai.equals("R")) // For Renew
                {
                    s.add(new Phrase("Your account renewed for ",HELVN10_FONT));
                    s.add(new Phrase(shareMaturityPeriod+" "+maturityFrequency+".",HELVN10_FONT));
                }
                else if(ai.equals("T")) // For Transfer out only
                {
                    s.add(new Phrase("The entire balance has transferred to the account(s) you previously designated.",HELVN10_FONT));
                }
                else if(ai.equals("t")) // For Transfer out and renew
                {
                    s.add(new Phrase("The entire balance has transferred to the account(s) you previously designated,",HELVN10_FONT));
                    s.add(new Phrase(" and the account renewed for ",HELVN10_FONT));
                    s.add(new Phrase(shareMaturityPeriod+" "+maturityFrequency+".",HELVN10_FONT));
                }
                else if(ai.equals("H")) // Neither transfer nor renew
                {
                    s.add(new Phrase("Your account is currently",HELVN10_FONT));
                    s.add(new Phrase(" set to not transfer or renew.",HELVN10_FONT));
                    s.add(new Phrase("Please contact the credit union for maturity disbursement options.",HELVN10_FONT));

                }
                else    // Place holder
                {
                    s.add(new Phrase("Please contact the credit union for maturity disbursement options.",HELVN10_FONT));
                }
                p.add(s);
                s.clear();

                String sPhoneNumber = "";
                if(np.prologue.address != null)
                {
                    sPhoneNumber = np.prologue.address.phoneNumber;
                }
                s.add(new Phrase("To change your current maturity options, please contact the",HELVN10_FONT));
                s.add(new Phrase(" credit union prior to the maturity date",HELVN10_FONT));
                if(sPhoneNumber.isEmpty())
                {
                    s.add(new Phrase(".",HELVN10_FONT));
                }
                else
                {
                    s.add(new Phrase(" at "+sPhoneNumber+".",HELVN10_FONT));
                }

                p.add(s);
                s.clear();
                s.add(new Phrase("To get current rates, please contact the credit union on or",HELVN10_FONT));
                s.add(new Phrase(" after the maturity date",HELVN10_FONT));
                if(sPhoneNumber.isEmpty())
                {
                    s.add(new Phrase(".",HELVN10_FONT));
                }
                else
                {
                    s.add(new Phrase(" at "+sPhoneNumber+".",HELVN10_FONT));
                }
                p.add(s);
                s.clear();
            }
            
            else if(cat.equals("b"))  // Anticipated renewal notice for lease/rentals
            {
                // Rental renewal that is coming up. rentalLastFeeDate is printed as the renewal
                // date and rentalNextFeeDate as the date the rental will be paid up to. The
                // account phrase is built even when the account fields are empty.
                s.clear();
                s.add(new Phrase("Rental Anticipated Renewal Notice ",HELVB10_FONT));
                if(!rentalDescription.isEmpty()) s.add(new Phrase("for "+rentalDescription,HELVB10_FONT));
                s.setSpacingAfter(8f);
                p.add(s);
                s.clear();
                // The description is used even when empty, which leaves Your followed directly by
                // rental.
                s.add(new Phrase("Your "+rentalDescription+" rental ",HELVN10_FONT));
                s.add(new Phrase("is set to renew on "+rentalLastFeeDate+".  On that date, ",HELVN10_FONT));
                s.add(new Phrase("we will automatically bill your Account ",HELVN10_FONT));
                s.add(new Phrase(accountNumberMasked+" "+productName+" "+accountID+" for $",HELVN10_FONT));
                s.add(new Phrase(np.dataFormat.convertMoneyToDisplay(feePostAmountStr)+", and your rental will then be paid up to ",HELVN10_FONT));
                s.add(new Phrase(rentalNextFeeDate+".",HELVN10_FONT));
                p.add(s);
                s.clear();
                String sPhoneNumber = "";
                if(np.prologue.address != null)
                {
                    sPhoneNumber = np.prologue.address.phoneNumber;
                }
                s.add(new Phrase("Please contact your credit union before that date if you need to make a change",HELVN10_FONT));
                if(sPhoneNumber.isEmpty())
                {
                    s.add(new Phrase(".",HELVN10_FONT));
                }
                else
                {
                    s.add(new Phrase(" at "+sPhoneNumber+".",HELVN10_FONT));
                }
                p.add(s);
                s.clear();
            }
            else if(cat.equals("B"))  // Renewal notice for lease/rentals
            {
                // Rental renewal that has already happened. The fee amount is printed from
                // feePostAmountStr, with the last and next fee dates on either side.
                s.clear();
                s.add(new Phrase("Rental Renewal Notice ",HELVB10_FONT));
                if(!rentalDescription.isEmpty()) s.add(new Phrase("for "+rentalDescription,HELVB10_FONT));
                s.setSpacingAfter(8f);
                p.add(s);
                s.clear();
                s.add(new Phrase("Your "+rentalDescription,HELVN10_FONT));
                s.add(new Phrase(" rental was renewed on "+rentalLastFeeDate+" for $",HELVN10_FONT));
                s.add(new Phrase(np.dataFormat.convertMoneyToDisplay(feePostAmountStr),HELVN10_FONT));
                s.add(new Phrase(" to "+rentalNextFeeDate+".",HELVN10_FONT));
                p.add(s);
                s.clear();
            }
            else if(cat.equals("I"))  // Interest rate change notice
            {
                // A change format code of CM marks a mortgage, and a non-empty payment due date
                // adds the payment part. These two flags drive the heading text, the number of
                // blank spacer lines, the extra sentences and the shape of the table.
                boolean isMortgage = false;
                if(loanInterestRateChangeFormat.getCode().equals("CM")) isMortgage=true;
                boolean includesPayment = false;
                if(!loanPaymentDueDate.isEmpty())includesPayment=true;
                s.clear();
                // Direct content draws at fixed page coordinates, separate from the flowing text.
                // saveState and restoreState keep the fill colour and line width set here from
                // affecting later drawing.
                PdfContentByte cb = np.pdfWriter.getDirectContent();
                cb.saveState();
                // A mortgage notice with a payment gives Changes to Your Mortgage Interest Rate
                // and Payments on, then the effective date and the optional account phrase.
                String line0 = "Changes to Your";
                if(isMortgage)
                {
                    line0=line0+" Mortgage";
                }
                line0=line0+" Interest Rate";
                if(includesPayment)
                {
                    line0=line0+" and Payments";
                }
                line0=line0+" on "+effectiveDate;
                if(!accountNumberMasked.isEmpty())
                {
                    line0=line0+" for Account "+accountNumberMasked;
                    if(!accountID.isEmpty())
                    {
                        line0=line0+" "+productName+" "+accountID;
                    }
                }

                // The frame runs from x 30 to 585, since w is 555. The black header block is 30
                // points tall, from 495 up to 525, and the border comes down to y 30.
                float x=30f;
                float y=30f;
                float w=585f-x; // Right margin is 585f
                float hLine=30f; // Height of the header block
                float p20=525f-hLine; // Bottom of the header block
                cb.setColorFill(Color.BLACK); 

                // draw header block
                cb.rectangle(x,p20,w,hLine);
                cb.fill();//  Black block

                // Draw border for details
                cb.setLineWidth(0.08f);
                // Three sides are stroked: the bottom edge at y 30, and the left and right edges
                // from the block's bottom at 495 down to 30. The black block forms the top.
                cb.moveTo(x,y);
                cb.lineTo(x+w,y);

                cb.moveTo(x,p20);
                cb.lineTo(x,y);

                cb.moveTo(x+w,p20);
                cb.lineTo(x+w,y);                
                cb.stroke();

                
                cb.restoreState();
                // Title for principal and interest block
                cb.beginText();
                // White text on the black block, with its baseline at 505 and 6 points in from the
                // left edge, at x 36.
                cb.setColorFill(Color.WHITE);
                cb.setFontAndSize(HELVB10_BASEFONT,10f);
                cb.showTextAligned(PdfContentByte.ALIGN_LEFT,line0,x+6f,p20+10f,0f); 
                cb.endText();


                // The drawn block, border and table take no room in the text flow. This spacer
                // paragraph and the blank lines below are all that keep the flowing text clear of
                // them, so changing the logo height, the address blocks or the fonts shifts the
                // text relative to the drawing.
                s.add(new Phrase(" ",HELVB10_FONT));
                s.setSpacingAfter(8f);
                p.add(s);
                s.clear();


                // Turns the frequency description into an adjective: Annually becomes Annual and
                // Semiannually becomes Semiannual. Others, such as Monthly, are used as they are,
                // and Monthly is also the fallback when the option is null.
                String payfreqLow="Monthly";
                if(loanPaymentFrequencyOption!=null)
                {
                    payfreqLow = loanPaymentFrequencyOption.getDescription();
                    if(payfreqLow.equals("Annually")) payfreqLow="Annual";
                    if(payfreqLow.equals("Semiannually")) payfreqLow="Semiannual";
                }
                // Code S gives once. Any other code uses its lowercased description, so Monthly
                // becomes monthly.
                String sChangeFrequency = "once";
                if(!loanInterestRateChangeFrequencyOption.equals("S"))sChangeFrequency=loanInterestRateChangeFrequencyOption.getDescription().toLowerCase();   // 'S' is described as a single change
                String line1="Under the terms of your ";
                String line2="";

                // An empty description gives adjustable rate loan. Otherwise Loan is appended
                // unless the description already ends in a space and the word loan in any case, so
                // Auto becomes Auto Loan and Home loan stays as it is.
                if(productDescription.isEmpty())
                {
                    line1=line1+"adjustable rate loan";
                }
                else
                {
                    line1=line1+productDescription;
                    if(!productDescription.toUpperCase().endsWith(" LOAN"))line1=line1+" Loan";
                }
                line1=line1+", your interest rate may change ";
                line1=line1+sChangeFrequency+".";
                // Mortgages get extra sentences. The sentence about the rest of the loan term is
                // left out when the rate changes only once.
                if(isMortgage)
                {
                    line1=line1+" Your interest rate changed on "+effectiveDate+".";
                    if(includesPayment)line1=line1+" Your payment also changed, as noted below.";
                    if(!sChangeFrequency.equals("once"))line1=line1+" Your rate and payment may change "+sChangeFrequency+" for the rest of your loan term.";
                }

                s.add(new Phrase(line1,HELVB10_FONT));
                p.add(s);
                s.clear();

                // With a payment the table is 30 plus 15 plus 30, 75 points tall, and four blank
                // lines are added. Without one it is 15 plus 15, 30 points, and three are added.
                int ib=0;
                while(ib<(includesPayment? 4:3))
                {
                    s.add(new Phrase(" ",HELVN10_FONT));
                    p.add(s); // Add blank spacers
                    s.clear();
                    ib++;
                }                

                // Details below ....

                s.add(new Phrase("Interest Rate:",HELVBU10_FONT));
                // A fixed explanation, followed by the optional rounding sentence, the index and
                // margin, and the optional publishing sentence. The index description and margin
                // are inserted even when they are empty.
                line2=" We calculated your interest rate by taking a published \"index rate\" and adding a certain number of percentage points, called the \"margin\".";
                if(!loanInterestRateRoundingDescription.isEmpty())line2=line2+" "+loanInterestRateRoundingDescription;
                line2=line2+" Under your loan agreement, your index rate is the "+loanInterestRateIndexDescription+" and your margin is "+loanInterestRateMargin+".";
                if(!loanInterestRateIndexPublishingDescription.isEmpty())line2=line2+" "+loanInterestRateIndexPublishingDescription;
                s.add(new Phrase(line2,HELVN10_FONT));
                p.add(s);
                s.clear();
                // Rate limits are shown when a minimum or maximum was given, or when there is a
                // cap with both a frequency other than - and a value other than 0.000%. All these
                // tests compare text.
                if(!loanInterestRateMinimum.equals("0.000%") ||
                !loanInterestRateMaximum.equals("0.000%") ||
                !(loanInterestRateCapFrequencyOption.equals("-") || loanInterestRateCap.equals("0.000%")))
                {
                    s.add(new Phrase("Rate Limits:",HELVBU10_FONT));
                    line2="";
                    if(!loanInterestRateMinimum.equals("0.000%") ||
                    !loanInterestRateMaximum.equals("0.000%"))
                    {
                        line2=line2+" Your rate cannot go ";
                        // The "lower than" clause appears only when a minimum was given, and the
                        // "higher than" clause only when a maximum was given.
                        if(!loanInterestRateMinimum.equals("0.000%"))line2=line2+"lower than "+loanInterestRateMinimum;
                        if(!loanInterestRateMinimum.equals("0.000%") && !loanInterestRateMaximum.equals("0.000%"))line2=line2+" or ";
                        if(!loanInterestRateMaximum.equals("0.000%"))line2=line2+"higher than "+loanInterestRateMaximum;
                        line2=line2+" over the life of the loan.";
                    }
                    if(!(loanInterestRateCapFrequencyOption.equals("-") || loanInterestRateCap.equals("0.000%")))
                    {
                        // With cap 2.000% and frequency description Annually the sentence ends
                        // more than 2.000% annually. Direction B adds or decrease.
                        line2=line2+" Your rate cannot increase ";
                        if(loanInterestRateCapDirectionOption.equals("B"))line2=line2+" or decrease ";
                        line2=line2+"more than "+loanInterestRateCap+" "+loanInterestRateCapFrequencyOption.getDescription().toLowerCase()+".";
                    }
                    // The deferred sentence appears only inside the rate-limits block. A leading
                    // minus switches the word to decrease and is removed from the field, so
                    // -0.250% prints as 0.250%. The value always has at least the appended percent
                    // sign, so substring(0, 1) has a character to read.
                    if(!loanInterestRateChangeDeferred.equals("0.000%"))
                    {
                        String adj="increase";
                        if(loanInterestRateChangeDeferred.substring(0, 1).equals("-")) // Check for negative deferral
                        {
                            adj="decrease";
                            loanInterestRateChangeDeferred = loanInterestRateChangeDeferred.substring(1);
                        }
                        line2=line2+" We did not include an additional "+loanInterestRateChangeDeferred+" interest rate "+adj+" to your new rate because a rate limit applied.  This "
                        +"additional "+adj+" may be applied to your interest rate "
                        +"when it adjusts again on "+loanInterestRateChangeNextDate+".";
                    }
                    s.add(new Phrase(line2,HELVN10_FONT));
                    p.add(s);
                    s.clear();
                }                

                // The heading and sentence name the payment frequency. The balance is printed as
                // the raw input string, and a remaining term of 0 leaves out the term clause.
                if(includesPayment)
                {
                    s.add(new Phrase("New Interest Rate and "+payfreqLow+" Payment:",HELVBU10_FONT));
                    line2=" The table above shows your new interest rate";
                    line2=line2+" and new "+payfreqLow.toLowerCase()+" payment";
                    line2=line2+". Your new payment is ";

                    line2=line2+"based on the "+loanInterestRateIndexDescription+" index, your margin, ";
                    if(loanRemainingTermInMonths.equals("0"))
                    {
                        line2=line2+"and your loan balance of $"+effectiveBalanceStr+".";
                    }
                    else
                    {
                        line2 = line2 + "your loan balance of $"+effectiveBalanceStr+", and your remaining "
                        +"loan term of "+loanRemainingTermInMonths+" months.";
                    }
                }
                else
                {
                    s.add(new Phrase("New Interest Rate:",HELVBU10_FONT));
                    line2=" The table above shows your new interest rate";
                    line2=line2+".";
                }

                s.add(new Phrase(line2,HELVN10_FONT));
                p.add(s);
                s.clear();

                // The prepayment paragraph appears only when a penalty date was given. The contact
                // text is inserted even when it is empty.
                if(!loanPrepaymentPenaltyDate.isEmpty())
                {
                    s.add(new Phrase("Prepayment Penalty:",HELVBU10_FONT));
                    line1=" Keep in mind that if you pay off your loan, refinance or sell your home before "+ loanPrepaymentPenaltyDate;
                    line2=line1+", you could be charged a penalty. Contact "+loanPrepaymentPenaltyContact+" for more information,";
                    line2=line2+" such as the maximum amount of the penalty you could be charged.";
                    s.add(new Phrase(line2,HELVN10_FONT));
                    p.add(s);
                    s.clear();
                }

                // New interest rate table

                float xr=75f;
                // Column edges: row labels from 75 to 255, the current column to 365 and the new
                // column to 475. x3 and xl are both 475, so the table has three columns.
                float x1=xr+180f;
                float x2=x1+110f;
                float x3=x2+110f;
                float xl=x3;
                // The table top is 455, or 435 for a mortgage. The header row is 30 points tall
                // with a payment and 15 without, and the payment row is 30 points or absent.
                float ytop=455f;
                if(isMortgage) ytop = ytop - 20f;
                float h1=15f;
                if(includesPayment)h1=30f;
                float h2=15f;
                float h3=0f;
                if(includesPayment)h3=30f;

                // Row positions
                float b1 = ytop-h1; 
                // With a payment and no mortgage, the row bottoms are 425, 410 and 380. Without a
                // payment they are 440, 425 and 425, so b3 equals b2 and the vertical lines stop
                // at the rate row.
                float b2 = b1-h2;
                float b3 = b2-h3;


                float dx1 = 5f;
                float dy1 = 3f;
                float rdy3 = (includesPayment?18f:3f);
                // These fixed offsets place the plain word Rate after the bold words Current and
                // New. They are not measured from the text, so changing either word or the font
                // size needs new values.
                float dx2 = 39f;
                float dx3 = 23f;

                // Draw inside lines
                cb.saveState();
                cb.setColorFill(RATETABLEFILLCOLOR); 
                // The shading covers the header row and the rate row, from b2 up through h1 plus
                // h2, and leaves the payment row white.
                cb.rectangle(xr,b2,xl-xr,h1+h2);
                cb.fill(); //  Fill colored block for between the headers
                cb.setLineWidth(0.08f);
                // Horizontal lines
                cb.moveTo(xr,ytop);
                cb.lineTo(xl,ytop);
                cb.moveTo(xr,b1);
                cb.lineTo(xl,b1);
                cb.moveTo(xr,b2);
                cb.lineTo(xl,b2);
                // The bottom rule of the payment row is drawn only when that row exists. Otherwise
                // b3 equals b2, whose line is already drawn.
                if(includesPayment)
                {
                    cb.moveTo(xr,b3);
                    cb.lineTo(xl,b3);
                }
                // Vertical lines
                cb.moveTo(xr,ytop);
                cb.lineTo(xr,b3);
                cb.moveTo(x1,ytop);
                cb.lineTo(x1,b3);
                cb.moveTo(x2,ytop);
                cb.lineTo(x2,b3);
                cb.moveTo(xl,ytop);
                cb.lineTo(xl,b3);
                cb.stroke(); // Send lines to Direct Content
                cb.restoreState();

                // Fill in text in outlined boxes.  Base helvetica.

                cb.beginText();
                // The fill colour was left white by the heading text, so it has to be set back to
                // black before the table text is drawn.
                cb.setColorFill(Color.BLACK);

                cb.setFontAndSize(HELVB10_BASEFONT,10f);

                // Column headers
                cb.showTextAligned(PdfContentByte.ALIGN_LEFT,"Current",x1+dx1,b1+rdy3,0f);
                cb.setFontAndSize(HELVN10_BASEFONT,10f);
                cb.showTextAligned(PdfContentByte.ALIGN_LEFT,"Rate",x1+dx1+dx2,b1+rdy3,0f);
                cb.setFontAndSize(HELVB10_BASEFONT,10f);
                cb.showTextAligned(PdfContentByte.ALIGN_LEFT,"New",x2+dx1,b1+rdy3,0f);
                cb.setFontAndSize(HELVN10_BASEFONT,10f);
                cb.showTextAligned(PdfContentByte.ALIGN_LEFT,"Rate",x2+dx1+dx3,b1+rdy3,0f);
                if(includesPayment)
                {
                    // The second header line under both rate columns, for example and Monthly
                    // Payment, sits 3 points above the header row's bottom.
                    cb.showTextAligned(PdfContentByte.ALIGN_LEFT,"and "+payfreqLow+" Payment",x1+dx1,b1+dy1,0f);
                    cb.showTextAligned(PdfContentByte.ALIGN_LEFT,"and "+payfreqLow+" Payment",x2+dx1,b1+dy1,0f);
                }

                // Row headers
                cb.showTextAligned(PdfContentByte.ALIGN_LEFT,"Interest Rate",xr+dx1,b2+dy1,0f);
                if(includesPayment)
                {
                    cb.setFontAndSize(HELVB10_BASEFONT,10f);
                    // The payment row label is set in bold. The font stays bold for the two
                    // payment amounts that follow.
                    cb.showTextAligned(PdfContentByte.ALIGN_LEFT,"Total "+payfreqLow+" Payment",xr+dx1,b3+rdy3,0f); 
                }

                // Data - rate, payment amounts
                cb.setFontAndSize(HELVN10_BASEFONT,10f);

                cb.showTextAligned(PdfContentByte.ALIGN_LEFT,loanInterestRate,x1+dx1,b2+dy1,0f); // current rate
                cb.showTextAligned(PdfContentByte.ALIGN_LEFT,loanInterestRateResult,x2+dx1,b2+dy1,0f); // new rate

                if(includesPayment)
                {
                    cb.setFontAndSize(HELVB10_BASEFONT,10f);
                    // The payment amounts are printed as raw strings with a dollar sign, not
                    // through convertMoneyToDisplay. The due date goes on a second line under the
                    // new payment.
                    cb.showTextAligned(PdfContentByte.ALIGN_LEFT,"$"+loanPaymentAmountStr,x1+dx1,b3+rdy3,0f);
                    cb.showTextAligned(PdfContentByte.ALIGN_LEFT,"$"+loanPaymentAmountResultStr,x2+dx1,b3+rdy3,0f);
                    cb.showTextAligned(PdfContentByte.ALIGN_LEFT,"(due "+loanPaymentDueDate+")",x2+dx1,b3+dy1,0f);
                }
                cb.endText();


            }
            s.clear();
            // The free text is set in italics, 45 points below the body. Setting spacing after to
            // 0 overrides the 8 points left on the reused paragraph by the heading.
            if(!noticeText.isEmpty())   // If notice text specified, add it
            {
                s.add(new Phrase(noticeText,HELVI10_FONT));
                s.setSpacingBefore(45f);   // Make 45 points between last notice item and notice text
                s.setSpacingAfter(0f);     // Make 0 points between last notice line and page break
                p.add(s); // Write the notice text
            }

            // Ends the notice, so the next notice or the epilogue begins on a new page.
            p.newPage();     // Notice done, add page break

        } // public void put(Document p, Envelope e)

    } // public class Notice 
    /**
     * The account a notice or transfer refers to. At most one of share and loan is used for
     * wording, and the share is checked first wherever both are examined.
     */
    public class Account 
    {
        NoticeProduction np;    // Parent NoticeProduction

        String serial = "";
        String accountNumber = "";           // Account number
        String accountNumberMasked = "";    // Account number masked
        String accountTitle = "";
        Share share = null;
        Loan loan = null;

        // Constructors
        public Account(NoticeProduction parent) 
        { 
            this.np = parent; 
        }
        public void get(XMLSerialize xml)
        throws XMLStreamException 
        {
            while (xml.nextSubElement()) 
            {
                if (xml.nameEquals("serial")) 
                {
                    serial = xml.getString();  
                }
                else if (xml.nameEquals("accountNumber")) 
                {
                    accountNumber = xml.getString();  
                }
                else if (xml.nameEquals("accountNumberMasked")) 
                {
                    accountNumberMasked = xml.getString();  
                }
                else if (xml.nameEquals("accountTitle")) 
                {
                    accountTitle = xml.getString();
                }
                else if (xml.nameEquals("share")) 
                {
                    share = new Share(np);
                    share.get(xml);
                }
                else if (xml.nameEquals("loan")) 
                {
                    loan = new Loan(np);
                    loan.get(xml);
                }
                else 
                {
                    np.testSkipElement(xml);
                }
            }

        } // public void get(XMLSerialize xml)

    } // public class Account
    /**
     * A share product on an account. Its id and description appear in headings, in notice
     * sentences and in transfer lines.
     */
    public class Share 
    { 
        NoticeProduction np;    // Parent NoticeProduction
        
        String serial = "";              
        String id = "";                  
        String description = "";         
        
        // Constructors
        public Share(NoticeProduction parent) 
        { 
            this.np = parent; 
        }

        public void get(XMLSerialize xml)
        throws XMLStreamException 
        {
            while (xml.nextSubElement()) 
            {
                if (xml.nameEquals("serial")) 
                {
                    serial = xml.getString(); 
                }
                else if (xml.nameEquals("id")) 
                {
                    id = xml.getString();  
                }
                else if (xml.nameEquals("description"))
                {
                    description = xml.getString();  
                }
                else
                {
                    np.testSkipElement(xml);
                }
            }

        } // public void get(XMLSerialize xml)

    } // public class Share
    /**
     * A loan product on an account. Its id and description appear in headings, the rate change
     * text and transfer lines.
     */
    public class Loan 
    {
        NoticeProduction np;    // Parent NoticeProduction
        
        String serial = "";                         
        String id = "";                             
        String description = "";                    

        // Constructors
        public Loan(NoticeProduction parent) 
        { 
            this.np = parent; 
        }

        // The get() method deposits XML data into the structure's data elements and area attributes
        public void get(XMLSerialize xml)
        throws XMLStreamException 
        {
            while (xml.nextSubElement()) 
            {
                if (xml.nameEquals("serial")) 
                {
                    serial = xml.getString(); 
                }
                else if (xml.nameEquals("id")) 
                {
                    id = xml.getString();
                }
                else if (xml.nameEquals("description"))
                {
                    description = xml.getString(); 
                }
                else
                {
                    np.testSkipElement(xml);
                }
            }

        } // public void get(XMLSerialize xml)

    } // public class Loan
    /**
     * One posted item listed on a notice, printed as a single indented line by put.
     */
    public class Item 
    {
        NoticeProduction np;    // Parent NoticeProduction

        String serial = "";                         
        String postingItemSerial = "";
        Option category = new Option("C","Comment");
        Option source = new Option("J","Journal Voucher");         
        String description = "";
        String draftNumber = "";
        String amountStr = "0.00"; 
        Money  amountMoney = new Money(0);
        String transactionFeeAmountStr = "0.00"; 
        Money  transactionFeeAmountMoney = new Money(0);
        String transactionFeeDescription = "";

        // Constructors
        public Item(NoticeProduction parent) 
        { 
            this.np = parent; 
        }

        public void get(XMLSerialize xml) 
        throws XMLStreamException
        {
            while (xml.nextSubElement()) 
            {
                if (xml.nameEquals("serial")) 
                {
                    serial = xml.getString();   
                }
                else if (xml.nameEquals("postingItemSerial")) 
                {
                    postingItemSerial = xml.getString(); 
                }
                else if (xml.nameEquals("category")) 
                {
                    category = xml.getOption(); 
                }
                else if (xml.nameEquals("source")) 
                {
                    source = xml.getOption(); 
                }
                else if (xml.nameEquals("description"))
                {
                    description = xml.getString(); 
                }
                else if (xml.nameEquals("draftNumber"))
                {
                    draftNumber = xml.getString(); 
                }
                else if (xml.nameEquals("amount"))
                {
                    amountStr = xml.getString(); 
                    amountMoney.fromString(amountStr);
                }
                else if (xml.nameEquals("transactionFeeAmount"))
                {
                    transactionFeeAmountStr = xml.getString(); 
                    transactionFeeAmountMoney.fromString(transactionFeeAmountStr);
                }
                else if (xml.nameEquals("transactionFeeDescription"))
                {
                    transactionFeeDescription = xml.getString(); 
                }
                else
                {
                    np.testSkipElement(xml);
                }
            }
            return; // Exit Item.get

        } // public void get(XMLSerialize xml)
        
        public void put(Document d, Notice n) 
        throws DocumentException
        {
            Font HELVN10_FONT = new Font(np.HELVN10);
            Paragraph s = new Paragraph();
            String t;
            // The line starts with seven spaces of indent and is built from the source, the
            // optional description and draft number, and the category, for example Journal Voucher
            // Comment of $ followed by the formatted amount when the defaults are left in place.
            t="       "+source.getDescription(); // Format for printing
            if(!description.isEmpty()) t=t+" "+description;
            if(!draftNumber.isEmpty()) t=t+" "+draftNumber;
            t=t+" "+category.getDescription()+" of ";
            t=t+"$"+n.np.dataFormat.convertMoneyToDisplay(amountStr);
            t.trim();
            s.add(new Phrase(t, HELVN10_FONT));
            d.add(s);
            

        } // public void put
        
    } // public class Item
    /**
     * A funds hold attached to a notice. get fills its fields and converts the expiration date to
     * display form as it is read.
     */
    public class Hold 
    {
        NoticeProduction np;    // Parent NoticeProduction

        String serial = "";
        Option category = new Option("FH","Funds hold");         
        String amountStr = "0.00"; 
        Money  amountMoney = new Money(0);
        String expirationDate = "";
        String expirationTime = "";

        // Constructors
        public Hold(NoticeProduction parent) 
        { 
            this.np = parent; 
        }

        // The get() method deposits XML data into the structure's data elements and attributes
        public void get(XMLSerialize xml) 
        throws XMLStreamException
        {
            while (xml.nextSubElement()) 
            {
                if (xml.nameEquals("serial")) 
                {
                    serial = xml.getString();  
                }
                else if (xml.nameEquals("category")) 
                {
                    category = xml.getOption();  
                }
                else if (xml.nameEquals("amount"))
                {
                    amountStr = xml.getString(); 
                    amountMoney.fromString(amountStr);
                }
                else if (xml.nameEquals("expirationDate"))
                {
                    expirationDate = np.dataFormat.convertDateToDisplay(xml.getString());
                }
                else if (xml.nameEquals("expirationTime"))
                {
                    expirationTime = xml.getString();  
                }
                else
                {
                    np.testSkipElement(xml);
                }
            }
            return; // Exit Hold.get

        } // public void get(XMLSerialize xml)


    } // public class Hold

    /**
     * A transfer made for a notice. put prints it as one indented line listing the amount, the
     * source account and any fee.
     */
    public class Transfer 
    {
        NoticeProduction np;    // Parent NoticeProduction

        String serial = "";
        Account account = null;
        String amountStr = "0.00"; 
        Money  amountMoney = new Money(0);
        String feePostAmountStr = "0.00"; 
        Money  feePostAmountMoney = new Money(0);
        String feeHoldAmountStr = "0.00"; 
        Money  feeHoldAmountMoney = new Money(0);
        String feeDescription = "";
        String effectiveBalanceResultStr = "0.00"; 
        Money  effectiveBalanceResultMoney = new Money(0);
        String availableBalanceResultStr = "0.00"; 
        Money  availableBalanceResultMoney = new Money(0);

        // Constructors
        public Transfer(NoticeProduction parent) 
        { 
            this.np = parent; 
        }

        // The get() method deposits XML data into the structure's data elements and attributes
        public void get(XMLSerialize xml)
        throws XMLStreamException 
        {
            while (xml.nextSubElement()) 
            {
                if (xml.nameEquals("serial")) 
                {
                    serial = xml.getString();  
                }
                else if (xml.nameEquals("account")) 
                {
                    account = new Account(np);
                    account.get(xml);
                }
                else if (xml.nameEquals("amount"))
                {
                    amountStr = xml.getString();  
                    amountMoney.fromString(amountStr);
                }
                else if (xml.nameEquals("feePostAmount"))
                {
                    feePostAmountStr = xml.getString(); 
                    feePostAmountMoney.fromString(feePostAmountStr);
                }
                else if (xml.nameEquals("feeHoldAmount"))
                {
                    feeHoldAmountStr = xml.getString(); 
                    feeHoldAmountMoney.fromString(feeHoldAmountStr);
                }
                else if (xml.nameEquals("feeDescription"))
                {
                    feeDescription = xml.getString(); 
                }
                else if (xml.nameEquals("effectiveBalanceResult"))
                {
                    effectiveBalanceResultStr = xml.getString(); 
                    effectiveBalanceResultMoney.fromString(effectiveBalanceResultStr);
                }
                else if (xml.nameEquals("availableBalanceResult"))
                {
                    availableBalanceResultStr = xml.getString();  
                    availableBalanceResultMoney.fromString(availableBalanceResultStr);
                }   
                else
                {
                    np.testSkipElement(xml);
                }
            }
            return; 

        } // public void get(XMLSerialize xml)

        public void put(Document d, Notice n) 
        throws DocumentException
        {
            Font HELVN10_FONT = new Font(np.HELVN10);
            Paragraph s = new Paragraph();
            String acct;            
            String t;    // build all the data from lower level, then send full text to s
            String a;
            // The amount goes through convertMoneyToDisplay. With no account element, the source
            // is shown as Unknown Account.
            a="$"+np.dataFormat.convertMoneyToDisplay(amountStr); // Format for printing
            acct="Unknown Account";
            if(account!=null)
            {
                String acctNum = account.accountNumberMasked;
                if(acctNum.isEmpty()) acctNum=account.accountNumber;
                acct="Account "+acctNum;
                if(account.share!=null)
                {
                    // Uses the wording in force when the line is rendered, while a notice's
                    // shareCategory keeps the wording from when the notice was built.
                    acct=acct+" "+np.shareSavingsText+" "+account.share.id+" "+account.share.description;
                } else if(account.loan!=null) {
                    acct=acct+" Loan "+account.loan.id+" "+account.loan.description;
                }
            }
            t="       "+a+" from "+acct;
            // The fee clause appears only when the Money fee is non-zero, and the label Fee stands
            // in for an empty description. With amount X and fee Y the line reads $X from the
            // account, then (Fee of $Y assessed).
            if(!feePostAmountMoney.isZero())
            {
                t=t+" (";
                if(feeDescription.isEmpty())
                {
                    t=t+"Fee";
                } else {
                    t=t+feeDescription;
                }
                a="$"+np.dataFormat.convertMoneyToDisplay(feePostAmountStr)+" assessed"; // Format for printing
                t=t+" of "+a+")";
            }
            s.add(new Phrase(t, HELVN10_FONT));
            d.add(s);
            

        } // public void put


    } // public class Transfer

    /**
     * The batch totals from the input's epilogue, printed as given in a small summary table. They
     * are not checked against the counts made here.
     */
    public class Epilogue 
    {
        NoticeProduction np;    // Parent NoticeProduction

        String envelopeCount = "";
        String noticeCount = "";
        
        // Constructors
        public Epilogue(NoticeProduction parent) 
        { 
            this.np = parent; 
        }
        public void get(XMLSerialize xml)
        throws XMLStreamException 
        {
            while (xml.nextSubElement()) 
            {
                if (xml.nameEquals("envelopeCount")) 
                {
                    envelopeCount = xml.getString();  
                }
                else if (xml.nameEquals("noticeCount")) 
                {
                    noticeCount = xml.getString();   
                }
                else 
                {
                    np.testSkipElement(xml);
                }
            }

        } // public void get(XMLSerialize xml)

        public void put(Document d) 
        throws DocumentException 
        {
            Font HELVB8_FONT = new Font(np.HELVB8);    // Manipulating color below, so need a separate font
            HELVB8_FONT.setColor(Color.WHITE);

            // Relative widths of 30/70 and 40/70 are a 3 to 4 ratio, so at full width the columns
            // take about 42.9 and 57.1 percent.
            int t=70;
            PdfPTable q = new PdfPTable(new float[]{30f/t,40f/t}); // Establish relative column widths
            q.setWidthPercentage(100f); // Width of table
            q.getDefaultCell().setBorder(0); // No box around cell
            // The first two rows span both columns. The first is blank and has no background,
            // because the colour is set only after it. The second is the slate title row in white
            // bold text.
            q.getDefaultCell().setColspan(2);
            q.getDefaultCell().setRowspan(1);
            q.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);

            q.addCell(new Phrase(" ", HELVB8_FONT)); // blank full width line to start it off
            q.getDefaultCell().setBackgroundColor(np.SLATE);
            q.addCell(new Phrase("Notice Production Results", HELVB8_FONT));
            // SetHeaderRows allow top row or rows to repeat if the table goes over a page break
            q.setHeaderRows(2);

            // Smaller font and single column cells next

            Font HELVN8_FONT = new Font(np.HELVN8);

            // The background and colspan are reset so that each label and value pair forms one
            // two-cell data row.
            q.getDefaultCell().setBackgroundColor(null);
            q.getDefaultCell().setColspan(1);

            // Data for stats...

            q.addCell(new Phrase("Envelope count", HELVN8_FONT));
            q.addCell(new Phrase(envelopeCount, HELVN8_FONT));

            q.addCell(new Phrase("Notice count", HELVN8_FONT));
            q.addCell(new Phrase(noticeCount, HELVN8_FONT));

            // Shading starts at row 3 and skips every other row, so in this four-row table only
            // the Notice count row is shaded.
            q.setTableEvent(new AlternatingBackground());
            d.add(q);

            return; // Exit Epilogue.put
        } // public void put(Document d)
    } // public class Epilogue
    
    // Miscellaneous private/local methods

    // Skips an element that is not handled
    public void testSkipElement(XMLSerialize xml)
    throws XMLStreamException
    {
        // Every get method sends unknown elements here, so this is the single place that decides
        // how they are skipped.
        xml.skipElement();
        return;
    }  // public void testSkipElement(XMLSerialize xml)

    // Major processing functions
    public void processNotices()
    throws DocumentException, XMLStreamException, FileNotFoundException,IOException,Exception
    {
        // The order matters: the page event handler and art box are registered and the metadata
        // added before open, and the Document is closed only after the last child of the root has
        // been rendered.
        document = new Document(pagesize); // Define the document
        pdfWriter = PdfWriter.getInstance(document, os);
        HeaderFooter event = new HeaderFooter(this);
        // The art box sits 36 points, half an inch, inside each edge of the 612 by 792 page.
        pdfWriter.setBoxSize("art", new Rectangle(36, 36, 576, 756));
        pdfWriter.setPageEvent(event); // Page events
        
        // Header fields must be added to document before opening document
        document.addTitle("Notices");
        document.addAuthor("Alex Doe, Example Company");
        document.addSubject("Notices");
        document.addKeywords("Notices, Batch, Report");
        document.addCreator("NoticeProduction.java, using iText");
        
        document.open();  // Open document, start adding info
 
        // Get the transaction data

        xml.getRootElement();   // Set Root of document (within name space)
        // Check the root element
        if(!xml.nameEquals("noticeProduction"))
        {
            throw new XMLStreamException("Invalid root element name - "+xml.getNameLocalPart());
        }

        // Prologue deals with header information
        prologue = new Prologue(this);
        // Children are handled in document order. A prologue must come before the envelopes,
        // because notices read the wording, logo, notice date and branch address from it. A second
        // prologue reads into the same object and overwrites the fields it supplies.
        while (xml.nextSubElement()) 
        {
            if (xml.nameEquals("prologue")) 
            {
                prologue.get(xml);
                
                event.setInstitutionId(prologue.institutionId);
                event.setInstitutionName(prologue.institutionName);
                event.setProductionDate(prologue.productionDate);
                event.setProductionTime(prologue.productionTime);                
            }
            else if (xml.nameEquals("envelope"))
            {
                // Each envelope is parsed completely and then rendered at once, so only one
                // envelope's data is held at a time.
                Envelope envelope = new Envelope(this);
                envelope.get(xml);
                envelope.put(document);
            }            
            else if (xml.nameEquals("epilogue"))
            {
                Epilogue epilogue = new Epilogue(this);
                epilogue.get(xml);
                // iText does not add a page when the current page is still empty, so after a
                // notice's page break this gives no blank page.
                document.newPage();             // Start a new page for the epilogue
                epilogue.put(document);
            }
            else
            {
                testSkipElement(xml);    // Skip elements that are not handled
            }
        }

        // Closing finishes the PDF. pageNumber and getPageCount are final only after this call.
        document.close();

        return; // Exit processNotices
    } // processNotices

}
