/*
 * Reads a notice-production XML stream and draws payment coupons into a PDF, three per page,
 * ending with a small summary table; afterwards it prints the page count as XML on standard
 * output. processNotices checks the root element and walks its children; each reads itself from
 * one shared XMLSerialize reader through a get method. The Prologue fills outer state that later
 * coupons read: the branch address lines, the logo and the impound wording. Each Envelope is
 * parsed and then drawn at once, with put calls going down through sets, accounts and loans to
 * PaymentCoupon.put. That method draws on the writer's direct content at absolute coordinates. The
 * HeaderFooter page event counts pages as they start.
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
import com.lowagie.text.PageSize;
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
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/*

	PaymentCouponReport
		- Reads XML notice data from an input file.
		- Generates a PDF file containing payment coupons.
		- Name of PDF file must be passed as input. 
		- Examples:
			
			Coupons with a new page for each account.
			java PaymentCouponReport [inputpath].xml [outputpath].pdf

			Coupons without a new page for each account.
			java PaymentCouponReport [inputpath].xml [outputpath].pdf PaymentChangeNotice

*/

//--------------------------------------------------------------------------
// Data structure

public class PaymentCouponReport 
{
	// Debug switch.
	private final boolean DEBUGMODE = false;
	
	/**
	 * Handed to the XML reader in the constructor, before any element is read.
	 */
	private final String NOTICEPRODUCTIONNAMESPACE = "http://www.prirezo.com/ns/noticeProduction/v1.0";
	
	// Default style base font.
	private final Font COURN8 = FontFactory.getFont("Courier", 8, Font.NORMAL);
	private final Font COURB8 = FontFactory.getFont("Courier", 8, Font.BOLD);
	private final Font HELVN6 = FontFactory.getFont("Helvetica", 6, Font.NORMAL);
	private final Font HELVB6 = FontFactory.getFont("Helvetica-Bold", 6, Font.BOLD);
	private final Font HELVN8 = FontFactory.getFont("Helvetica", 8, Font.NORMAL);
	private final Font HELVB8 = FontFactory.getFont("Helvetica-Bold", 8, Font.BOLD);
	private final Font HELVN10 = FontFactory.getFont("Helvetica", 10, Font.NORMAL);
	private final Font HELVI10 = FontFactory.getFont("Helvetica", 10, Font.ITALIC);
	private final Font HELVB10 = FontFactory.getFont("Helvetica-Bold", 10, Font.BOLD);
	private final Font HELVN12 = FontFactory.getFont("Helvetica", 12, Font.NORMAL);
	private final Font HELVB12 = FontFactory.getFont("Helvetica", 12, Font.BOLD);
	private final Font DINGN8 = FontFactory.getFont("ZapfDingbats", 8, Font.NORMAL);
	private final Font DINGB8 = FontFactory.getFont("ZapfDingbats", 8, Font.BOLD);

	private final String ARROW = String.valueOf((char)220);

	/**
	 * SLATE fills the summary table heading and LIGHTBLUE its striped rows. FILLCOLOR fills each
	 * coupon's heading band and stamp-box heading. The two remaining colours paint the two small
	 * letters in each coupon's lower right corner.
	 */
	private final Color SLATE = new Color(105,127,148);
	private final Color LIGHTBLUE = new Color(218,235,239);
	private final Color KEYSTONEBLUE = new Color(0,112,192);
	private final Color KEYSTONEBROWN = new Color(152,72,6);
	private final Color FILLCOLOR = new Color(184,204,228);

	// Columns used in fixed legnth fields.
	private final int FIXEDCOLUMNS = 132;

	//----------------------------------------------------------------------
	// These are the entities that correlate to the XML nodes in the prologue.
	
	Prologue prologue = null;

	// Start of top level node in XML data.
	// noticeProduction should be the root node.
	// noticeProduction = Prologue, Envelope+, Epilogue.
	
	// Optional third command line parameter.
	// "PaymentCoupon" is the default, "PaymentChangeNotice" turns off the page break per account.
	private String format = null;
	
	// Statistics
	private	int noticeCount = 0;
	/**
	 * Incremented by HeaderFooter.onStartPage each time the writer begins a page, and read back
	 * only through getPageCount.
	 */
	private	int pageNumber = 0;
	
	// Data type conversion. ToDo: Get locale setting from Notice Production data.
	private DataFormat dataFormat = new DataFormat();

	/**
	 * One reader shared by every inner class; each get consumes its own element's children, so the
	 * get calls must run in document order.
	 */
	private XMLSerialize xml = null;
	/**
	 * Both are created in processNotices; PaymentCoupon.put draws through pdfWriter, so no coupon
	 * can be drawn before processNotices has set them.
	 */
	private Document document = null;
	private PdfWriter pdfWriter = null;

	/**
	 * Supplied by the constructor; the PdfWriter built in processNotices writes the PDF to os.
	 */
	private InputStream is = null;;                    // Input XML stream.
	private OutputStream os = null;                    // Output PDF stream.

	// If true, the coupons of each account start on a new page.
	private boolean pageBreakPerLoan = true;
	
	/**
	 * 612 by 792 points is 8.5 by 11 inches at 72 points per inch.
	 */
	private int	pageWidth = 612;                       // US Letter sized portrait.
	private int	pageHeight = 792;
	
	private Rectangle pagesize = new Rectangle(pageWidth, pageHeight);
	
	/**
	 * Report-wide coupon count, incremented at the end of PaymentCoupon.put. When there is no page
	 * break per account, its remainder modulo 3 picks the coupon's slot on the page.
	 */
	private int couponsPrinted = 0;

	/**
	 * Six slots filled by BranchAddress.get and printed on every coupon. Non-empty lines are
	 * packed from slot 0, so unused slots keep "" only at the end. Slot 0 is drawn even when
	 * empty, and the other slots are skipped when empty.
	 */
	private String[] brAddrLines = { "", "", "", "", "", "" };

	/**
	 * Heading word for the impound column; Prologue.get replaces it with "Impound" when the
	 * impound terminology code is "I".
	 */
	private String impoundText = "Escrow";

/**
 * Arguments are the input XML path, the output PDF path and an optional format name; exactly two
 * or three arguments fill these values.
 */
public static void main(String[] args) throws DocumentException, IOException, FileNotFoundException, XMLStreamException, Exception
{
	String inPath = null;
	String outPath = null;
	String format = null;
	
	// With two arguments the format stays null, and the constructor turns that into
	// "PaymentCoupon".
	if (args.length == 2) {
		inPath = args[0];
		outPath = args[1];
	}
	else if (args.length == 3) {
		inPath = args[0];
		outPath = args[1];
		format = args[2];
	}
	
	InputStream is = null;
	OutputStream os = null;
	
	is = new BufferedInputStream(new FileInputStream(inPath));
	os = new BufferedOutputStream(new FileOutputStream(outPath));

	// All reading and drawing happens in processNotices, which also closes the document, so the
	// page count is read only after it returns.
	PaymentCouponReport pcr = new PaymentCouponReport(is, os, format);
	
	pcr.processNotices();

	// Create STDOUT response.
	
	XMLOutputFactory xof = XMLOutputFactory.newInstance();
	// The response is <root><pageCount>n</pageCount></root>; no XML declaration is written because
	// writeStartDocument is never called.
	XMLStreamWriter xsw = xof.createXMLStreamWriter(new BufferedOutputStream(System.out));
		
	xsw.writeStartElement("root");
	xsw.writeStartElement("pageCount");
	xsw.writeCharacters(new Integer(pcr.getPageCount()).toString());
	xsw.writeEndElement();
	xsw.writeEndElement();
		
	xsw.flush();
	xsw.close();
}

// Supply the input XML stream, the output PDF stream and the format.
PaymentCouponReport(InputStream is, OutputStream os, String format)
	throws XMLStreamException
{
	// Any format other than null or "PaymentChangeNotice" is kept as given and leaves the page
	// break per account on.
	this.is = is;
	this.os = os;
	this.format = format;
	
	if (this.format == null) {
		this.format = "PaymentCoupon";
	}
	else if (this.format.equals("PaymentChangeNotice")) {
		pageBreakPerLoan = false;
	}

	// The reader is bound to the input stream and namespace here, so processNotices can begin
	// directly with getRootElement.
	xml = new XMLSerialize();
	xml.setXMLReader(is);
	xml.setNamespaceURI(NOTICEPRODUCTIONNAMESPACE);
}

/**
 * Returns one less than the number of onStartPage calls; for example, four page starts report 3.
 */
public int getPageCount()
{
	return pageNumber - 1;
}

/*
	Page event handler; counts the pages as they are started.
*/
class HeaderFooter extends PdfPageEventHelper
{
	/**
	 * Back reference through which onStartPage increments the outer pageNumber.
	 */
	PaymentCouponReport pcr = null;

	Phrase pageHeaderLeft = null;
	Phrase pageHeaderRight = null;
	Phrase pageHeaderSubtitle = null;

	/**
	 * Filled by processNotices right after the prologue element is read.
	 */
	String institutionId = null;
	String institutionName = null;
	String productionDate = null;
	String productionTime = null;

	public HeaderFooter(PaymentCouponReport pcr) {
		this.pcr = pcr;
	}

	public void setInstitutionId(String s) {
		institutionId = s;
	}
	public void setInstitutionName(String s) {
		institutionName = s;
	}
	public void setProductionDate(String s) {
		productionDate = s;
	}
	public void setProductionTime(String s) {
		productionTime = s;
	}
	
	@Override
	public void onOpenDocument(PdfWriter writer, Document document) {
	}

	@Override
  public void onStartPage(PdfWriter writer, Document document) {
		// Because the writer fires this for every page it begins, pages started by
		// document.newPage in PaymentCoupon.put and for the epilogue are all counted.
		pcr.pageNumber++;
	}

	@Override
	public void onEndPage(PdfWriter writer, com.lowagie.text.Document document) {
	}
	
}

//--------------------------------------------------------------------------
// Class for styling PdfPTable
// Footer rows are subtracted from the total number of rows.

public class AlternatingBackground implements PdfPTableEvent
{
	/**
	 * iText calls tableLayout after a table is laid out. widths holds the x edges of each drawn
	 * row's columns, and heights holds the y edges between rows, one more entry than rows.
	 */
	@SuppressWarnings("null")
	public void tableLayout(PdfPTable table, float[][] widths, float[] heights, int headerRows, int rowStart, PdfContentByte[] cb) 
	{
		// Rows past rowEnd are footer rows and get no stripe.
		int rowEnd = widths.length - table.getFooterRows();

		// Alternate background. Skip header rows.
		for (int i = table.getHeaderRows() - table.getFooterRows() + 1; i < rowEnd; i += 2)
		{
			// Index of the last column edge.
			int columnCount = widths[i].length - 1;

			// Spans from the first to the last column edge of row i, between that row's top and
			// bottom y edges. For the epilogue table (2 heading rows, 3 data rows, no footer), i
			// starts at 3 and rowEnd is 5, so only the middle data row, "Payment coupon set
			// count", is shaded.
			Rectangle rect = new Rectangle(widths[i][0], heights[i], widths[i][columnCount], heights[i + 1]);

			rect.setBackgroundColor(LIGHTBLUE);
			rect.setBorder(Rectangle.NO_BORDER);

			// Canvas 0 is iText's base canvas, drawn beneath the cell text, so the stripe stays
			// behind the row contents.
			cb[0].rectangle(rect);
		}
	}
}

public class Prologue
{
	PaymentCouponReport pcr = null;

  /**
   * Defaults stay in place when the prologue element omits these children.
   */
  String institutionId = "0";
  String institutionName = "(No CU Name Specified)";
  
  String databaseName = "";
	
	String terminology = "";                           // Terminology option code.
	String impoundTerminology = "";

	String productionDate = "";
	String productionTime = "";
  String noticeDate = "";                            // Formatted date.
	
	String currentCutoffNoticeProductionSerial = "";
	
	String logoImageBase64 = "";
	Option logoImageFormat = new Option("none", "None");
	
	// Image object created from base64 string in prologue logoImageBase64.
	Image logoImage = null;

	/**
	 * Built only when the prologue has an address element; its get method is what fills the outer
	 * brAddrLines.
	 */
	BranchAddress address = null;
	
	// Argument is to reference any constants in the main proc.
	public Prologue(PaymentCouponReport pcr) {
		this.pcr = pcr;
	}

	/**
	 * Reads every child of the prologue; unknown children are skipped through testSkipElement so
	 * the loop stays aligned with the stream.
	 */
	public void get(XMLSerialize xml)
		throws XMLStreamException, Exception
	{
		while(xml.nextSubElement())  {
			if (xml.nameEquals("institutionId")) {
				institutionId = xml.getString();
			}
			else if (xml.nameEquals("institutionName")) {
				institutionName = xml.getString();
			}
			else if (xml.nameEquals("databaseName")) {
				databaseName = xml.getString();
			}
			else if (xml.nameEquals("terminology")) {
				terminology = xml.getOptionAsString();
			}
			else if (xml.nameEquals("impoundTerminology")) {
				impoundTerminology = xml.getOptionAsString();
				// Sets the outer impoundText as a side effect; any other code leaves "Escrow".
				if (impoundTerminology.equals("I")) {
					impoundText = "Impound";
				}
			}
			else if (xml.nameEquals("productionDate")) {
				productionDate = xml.getString();

				// The date must parse as year-month-day; it is reformatted as full month name, day
				// without a leading zero, comma, four-digit year. A value the pattern cannot parse
				// throws ParseException out of get.
				java.text.SimpleDateFormat fmtIn = new java.text.SimpleDateFormat("yyyy-MM-dd");
				Date d = fmtIn.parse(productionDate);
				java.text.SimpleDateFormat fmtOut = new java.text.SimpleDateFormat("MMMM d, yyyy");
				noticeDate = fmtOut.format(d);
			}
			else if (xml.nameEquals("productionTime")) {
				productionTime = xml.getString();
			}
			else if (xml.nameEquals("currentCutoffNoticeProductionSerial")) {
				currentCutoffNoticeProductionSerial = xml.getString();
			}
			else if (xml.nameEquals("logoImage")) {
				logoImageBase64 = xml.getString();
			}
			else if (xml.nameEquals("logoImageFormat")) {
				logoImageFormat = xml.getOption();
			}
			else if (xml.nameEquals("address")) {
				address = new BranchAddress(pcr);
				address.get(xml);
			}
			else {
				pcr.testSkipElement(xml);
			}
		}

		// The logo is decoded only when the element carried text; iText's Image.getInstance on
		// bytes detects the image format from the data itself.
		if (!logoImageBase64.isEmpty()) {
			Image i = null;
			// Convert base64 encoded string into an Image.
			i = Image.getInstance(Base64.decode(logoImageBase64, 0, logoImageBase64.length()));
			// This single Image is reused for every coupon; PaymentCoupon.put rescales and
			// repositions it each time.
			logoImage = i;
		}

	}
}

// ToDo?: Phone number should be in a structure for location or employer.
public class BranchAddress
{
	PaymentCouponReport pcr = null;

	String branchSerial = "";
	String firstAddressLine = "";                      // The advertised address.
	String poBox = "";
	String additionalAddressLine = "";                 // Suite, building
	String street = "";
	String city = "";
	String state = "";
	String postalCode = "";
	String country = "";
	String countryCode = "";
	Option addressFormat = new Option("D", "Domestic");
	String phoneNumber = "";                           // ToDo: Phone structure.

	public BranchAddress(PaymentCouponReport pcr) {
		this.pcr = pcr;
	}

	/**
	 * After reading its children, packs up to six display lines into the outer brAddrLines,
	 * advancing the slot index only past lines it keeps. At most one line each comes from the
	 * first line, the suite/PO box pair, the street, the city line, the country and the phone, so
	 * six slots always suffice.
	 */
	public void get(XMLSerialize xml)
		throws XMLStreamException
	{
		while(xml.nextSubElement())  {
			if (xml.nameEquals("branchSerial")) {
				branchSerial = xml.getString();
			}
			else if (xml.nameEquals("firstAddressLine")) {
				firstAddressLine = xml.getString();
			}
			else if (xml.nameEquals("poBox")) {
				poBox = xml.getString();
			}
			else if (xml.nameEquals("additionalAddressLine")) {
				additionalAddressLine = xml.getString();
			}
			else if (xml.nameEquals("street")) {
				street = xml.getString();
			}
			else if (xml.nameEquals("city")) {
				city = xml.getString();
			}
			else if (xml.nameEquals("state")) {
				state = xml.getString();
			}
			else if (xml.nameEquals("postalCode")) {
				postalCode = xml.getString();
			}
			else if (xml.nameEquals("country")) {
				country = xml.getString();
			}
			else if (xml.nameEquals("countryCode")) {
				countryCode = xml.getString();
			}
			else if (xml.nameEquals("addressFormat")) {
				addressFormat = xml.getOption();
			}
			else if (xml.nameEquals("phoneNumber")) {
				phoneNumber = xml.getString();
			}
			else {
				pcr.testSkipElement(xml);
			}
		}

		int line = 0;
		
		// brAddrLines is global because it's needed for each coupon.
		brAddrLines[line++] = firstAddressLine;                // Advertised address.
		// The additional line and PO box share one slot joined by a space. When both are empty the
		// trimmed result is "", the index does not advance, and the next kept line overwrites this
		// slot.
		brAddrLines[line] = additionalAddressLine.trim() + " " + poBox.trim();
		brAddrLines[line] = brAddrLines[line].trim();
		if (!brAddrLines[line].isEmpty()) {
			line++;
		}
		if (!street.isEmpty()) {
			brAddrLines[line++] = street;
		}
		String s = "";
		// The city line is ordered by address format. With city C, state S and postal code P,
		// format D gives "C, S P", format F gives "P C S " (with a trailing space from the state
		// step), and any other format gives "C S P".
		if (addressFormat.equals("F") && !postalCode.isEmpty()) {
			s = postalCode.trim() + " ";
		}
		if (!city.isEmpty()) {
			s += city.trim();
			if (addressFormat.equals("D")) {
				s += ", ";
			}
			else {
				s += " ";
			}
		}
		if (!state.isEmpty()) {
			s += state.trim() + " ";
		}
		if (!addressFormat.equals("F") && !postalCode.isEmpty()) {
			s += postalCode.trim();
		}
		if (!s.isEmpty()) {
			brAddrLines[line++] = s;
		}
		// A country line is added only for non-domestic formats; the upper-cased country name wins
		// over the country code.
		if (!addressFormat.equals("D")) {
			if (!country.isEmpty()) {
				brAddrLines[line++] = country.toUpperCase().trim();
			}
			else if (!countryCode.isEmpty()) {
				brAddrLines[line++] = countryCode.trim();
			}
		}
		if (!phoneNumber.isEmpty()) {
			brAddrLines[line++] = phoneNumber;
		}
	}
}	

public class Envelope
{
	PaymentCouponReport pcr = null;

	ArrayList<Person> personArrayList = new ArrayList<Person>();
	Address address = null;                            // Must be 1.
	ArrayList<PaymentCouponSet> paymentCouponSetArrayList = new ArrayList<PaymentCouponSet>();

	/**
	 * Per-envelope recipient lines, packed from slot 0 like brAddrLines; PaymentCoupon.put prints
	 * the non-empty ones.
	 */
	String[] memberAddrLines = { "", "", "", "", "", "" };
	
	public Envelope(PaymentCouponReport pcr) {
		this.pcr = pcr;
	}
	
	/**
	 * Persons, the address and coupon sets are read in stream order. Only after the whole envelope
	 * is read are the recipient lines built from it.
	 */
	public void get(XMLSerialize xml)
		throws XMLStreamException, ParseException
	{
		while(xml.nextSubElement())  {
			if (xml.nameEquals("person")) {
				Person person = new Person(pcr);
				person.get(xml);
				personArrayList.add(person);
			}
			else if (xml.nameEquals("address")) {
				address = new Address(pcr);
				address.get(xml);
			}
			else if (xml.nameEquals("paymentCouponSet")) {
				PaymentCouponSet paymentCouponSet = new PaymentCouponSet(pcr, this);
				paymentCouponSet.get(xml);
				paymentCouponSetArrayList.add(paymentCouponSet);
			}
			else {
				pcr.testSkipElement(xml);
			}
		}

		int line = 0;
		
		// Person lines.
		for (int i = 0; i < 2 && i < personArrayList.size(); i++) {
			Person person = personArrayList.get(i);
			if (!person.personName.isEmpty()) {
				memberAddrLines[line++] = person.personName;
			}
		}

		if (address != null) {
			if (!address.additionalAddressLine.isEmpty()) {
				memberAddrLines[line++] = address.additionalAddressLine.trim();
			}
	    if (!address.street.isEmpty()) {
		    memberAddrLines[line++] = address.street.trim();
	    }
			String s = "";
			// Same city-line ordering as BranchAddress.get, but this address has no PO box and no
			// phone line.
			if (address.addressFormat.equals("F") && !address.postalCode.isEmpty()) {
				s = address.postalCode.trim() + " ";
			}
			if (!address.city.isEmpty()) {
				s += address.city.trim();
				if (address.addressFormat.equals("D")) {
					s += ", ";
				}
				else {
					s += " ";
				}
			}
			if (!address.state.isEmpty()) {
				s += address.state.trim() + " ";
			}
			if (!address.addressFormat.equals("F") && !address.postalCode.isEmpty()) {
				s += address.postalCode.trim();
			}
			if (!s.isEmpty()) {
				memberAddrLines[line++] = s;
			}
			if (!address.addressFormat.equals("D")) {
				if (!address.country.isEmpty()) {
					memberAddrLines[line++] = address.country.toUpperCase().trim();
				}
				else if (!address.countryCode.isEmpty()) {
					memberAddrLines[line++] = address.countryCode.trim();
				}
			}
		}

	}

	/**
	 * Drawing is forwarded set by set in the order the sets were read.
	 */
	public void put(Document document)
		throws DocumentException
	{
		for (PaymentCouponSet paymentCouponSet : paymentCouponSetArrayList) {
			paymentCouponSet.put(document);
		}
	}
}

public class Person
{
  PaymentCouponReport pcr = null;

	String serial = "";
	Option personLinkCategory = new Option("-", "None");
	String title = "";
	String firstName = "";
	String middleName = "";
	String lastName = "";
	String suffix = "";

	// Concatenation using virgin data.
	String personName = "";
	
	ArrayList<Contact> contactArrayList = new ArrayList<Contact>();

	public Person(PaymentCouponReport pcr) {
		this.pcr = pcr;
	}
	
	/**
	 * After reading, composes personName from title, first, middle, last and suffix, each trimmed
	 * and joined by single spaces.
	 */
	public void get(XMLSerialize xml)
		throws XMLStreamException
	{
		while(xml.nextSubElement())  {
			if (xml.nameEquals("serial")) {
				serial = xml.getString();
			}
			else if (xml.nameEquals("personLinkCategory")) {
				personLinkCategory = xml.getOption();
			}
			else if (xml.nameEquals("title")) {
				title = xml.getString();
			}
			else if (xml.nameEquals("firstName")) {
				firstName = xml.getString();
			}
			else if (xml.nameEquals("middleName")) {
				middleName = xml.getString();
			}
			else if (xml.nameEquals("lastName")) {
				lastName = xml.getString();
			}
			else if (xml.nameEquals("suffix")) {
				suffix = xml.getString();
			}
			else if (xml.nameEquals("contact")) {
				Contact contact = new Contact(pcr);
				contact.get(xml);
				contactArrayList.add(contact);
			}
			else {
				pcr.testSkipElement(xml);
			}
		}

		// Concatenate virgin strings and trim collapsed string.
		personName = title.trim();
		if (!firstName.isEmpty()) {
			personName += " " + firstName.trim();
		}
		if (!middleName.isEmpty()) {
			personName += " " + middleName.trim();
		}
		if (!lastName.isEmpty()) {
			personName += " " + lastName.trim();
		}
		if (!suffix.isEmpty()) {
			personName += " " + suffix.trim();
		}
		// The final trim removes the leading space left when the title is empty. For example,
		// title "", first "A" and last "B" give " A B", which becomes "A B".
		personName = personName.trim();
	}
}

/**
 * Fields keep their defaults when the contact element omits them; unknown children are skipped.
 */
public class Contact
{
	PaymentCouponReport pcr = null;
	String serial = "";
	Option category = new Option("-", "None");
	String description = "";
	String value = "";

	public Contact(PaymentCouponReport pcr) {
		this.pcr = pcr;
	}

	public void get(XMLSerialize xml)
		throws XMLStreamException
	{
		while(xml.nextSubElement())  {
			if (xml.nameEquals("serial")) {
				serial = xml.getString();
			}
			else if (xml.nameEquals("category")) {
				category = xml.getOption();
			}
			else if (xml.nameEquals("description")) {
				description = xml.getString();
			}
			else if (xml.nameEquals("value")) {
				value = xml.getString();
			}
			else {
				pcr.testSkipElement(xml);
			}
		}
	}
}

public class Address
{
	PaymentCouponReport pcr = null;
	String serial = "";
	String addressSerial = "";
	Option category = new Option("R", "Residence"); // ToDo: Pass this option list item in from script.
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
	Option addressFormat = new Option("D", "Domestic");

	public Address(PaymentCouponReport pcr) {
		this.pcr = pcr;
	}

	/**
	 * The effective date is converted to display form while being read, while the expiration date
	 * is kept as read.
	 */
	public void get(XMLSerialize xml)
		throws XMLStreamException
	{
		while(xml.nextSubElement())  {
			if (xml.nameEquals("serial")) {
				serial = xml.getString();
			}
			else if (xml.nameEquals("addressSerial")) {
				addressSerial = xml.getString();
			}
			else if (xml.nameEquals("category")) {
				category = xml.getOption();
			}
			else if (xml.nameEquals("effectiveDate")) {
				effectiveDate = pcr.dataFormat.convertDateToDisplay(xml.getString());
			}
			else if (xml.nameEquals("expirationDate")) {
				expirationDate = xml.getString();
			}
			else if (xml.nameEquals("additionalAddressLine")) {
				additionalAddressLine = xml.getString();
			}
			else if (xml.nameEquals("street")) {
				street = xml.getString();
			}
			else if (xml.nameEquals("city")) {
				city = xml.getString();
			}
			else if (xml.nameEquals("state")) {
				state = xml.getString();
			}
			else if (xml.nameEquals("postalCode")) {
				postalCode = xml.getString();
			}
			else if (xml.nameEquals("country")) {
				country = xml.getString();
			}
			else if (xml.nameEquals("countryCode")) {
				countryCode = xml.getString();
			}
			else if (xml.nameEquals("carrierRoute")) {
				carrierRoute = xml.getString();
			}
			else if (xml.nameEquals("addressFormat")) {
				addressFormat = xml.getOption();
			}
			else {
				pcr.testSkipElement(xml);
			}
		}
	}
}

// paymentCouponSet (0|1|n) account (1|1|n) 

public class PaymentCouponSet
{
	PaymentCouponReport pcr = null;
	Envelope envelope = null;
	
	ArrayList<Account> accountArrayList = new ArrayList<Account>();

	public PaymentCouponSet(PaymentCouponReport pcr, Envelope envelope) {
		this.pcr = pcr;
		this.envelope = envelope;
	}

	/**
	 * Only account children are kept; each account is given this set's envelope so its coupons can
	 * reach the recipient lines.
	 */
	public void get(XMLSerialize xml)
		throws XMLStreamException, ParseException
	{
		while(xml.nextSubElement())  {
			// Each account element is kept in order, so every account in a set is printed.
			if (xml.nameEquals("account")) {
				Account account = new Account(pcr, envelope);
				account.get(xml);
				accountArrayList.add(account);
			}
			else {
				pcr.testSkipElement(xml);
			}
		}
	}

	public void put(Document document)
		throws DocumentException
	{
		for (Account a : accountArrayList) {
			a.put(document);
		}
	}
}

// account (1|1|n) loan (1|1|n)

public class Account
{
	PaymentCouponReport pcr = null;
	Envelope envelope = null;
	
	String serial = "";
	String accountNumber = "";
	String accountNumberMasked = "";
	String accountTitle = "";

	ArrayList<Loan> loanArrayList = new ArrayList<Loan>();

	// Statistics for this account.
	int couponsPrinted = 0;
	
	/**
	 * The envelope reference is passed on to each Loan and from there to each PaymentCoupon.
	 */
	public Account(PaymentCouponReport pcr, Envelope envelope) {
		this.pcr = pcr;
		this.envelope = envelope;
	}
	
	public void get(XMLSerialize xml)
		throws XMLStreamException
	{
		while(xml.nextSubElement())  {
			if (xml.nameEquals("serial")) {
				serial = xml.getString();
			}
			else if (xml.nameEquals("accountNumber")) {
				accountNumber = xml.getString();
			}
			else if (xml.nameEquals("accountNumberMasked")) {
				accountNumberMasked = xml.getString();
			}
			else if (xml.nameEquals("accountTitle")) {
				accountTitle = xml.getString();
			}
			else if (xml.nameEquals("loan")) {
				// Each loan element is kept in order, so every loan of an account is printed.
				Loan loan = new Loan(pcr, this);
				loan.get(xml);
				loanArrayList.add(loan);
			}
			else {
				pcr.testSkipElement(xml);
			}
		}
	}

	public void put(Document document)
		throws DocumentException
	{
		for (Loan l : loanArrayList) {
			l.put(document);
		}
	}

}

public class Loan
{
	PaymentCouponReport pcr = null;
	Envelope envelope = null;
	Account account = null;
	
	String serial = "";
	String id = "";
	String description = "";

	ArrayList<PaymentCoupon> paymentCouponArrayList = new ArrayList<PaymentCoupon>();
	
	public Loan(PaymentCouponReport pcr, Account account) {
		this.pcr = pcr;
		this.account = account;
		// Copies the envelope from the account, so an account must already hold its envelope
		// before its loans are built.
		this.envelope = this.account.envelope;
	}
	
	public void get(XMLSerialize xml)
		throws XMLStreamException
	{
		while(xml.nextSubElement())  {
			if (xml.nameEquals("serial")) {
				serial = xml.getString();
			}
			else if (xml.nameEquals("id")) {
				id = xml.getString();
			}
			else if (xml.nameEquals("description")) {
				description = xml.getString();
			}
			else if (xml.nameEquals("paymentCoupon")) {
				PaymentCoupon paymentCoupon = new PaymentCoupon(pcr, this);
				paymentCoupon.get(xml);
				paymentCouponArrayList.add(paymentCoupon);
			}
			else {
				pcr.testSkipElement(xml);
			}
		}
	}

	public void put(Document document)
		throws DocumentException
	{
		for (PaymentCoupon paymentCoupon : paymentCouponArrayList) {
			paymentCoupon.put(document);
		}
	}
}

public class PaymentCoupon
{
	PaymentCouponReport pcr = null;
	Envelope envelope = null;
	Account account = null;
	Loan loan = null;
	
	String paymentDueDate = "";

	String paymentAmountStr = "0.00";
	Money paymentAmountMoney = new Money(0L);

	String impoundAmountStr = "0.00";
	Money impoundAmountMoney = new Money(0L);

	String lateFeeDate = "";

	String lateFeeAmountStr = "0.00";
	Money lateFeeAmountMoney = new Money(0L);

	boolean breakdownFormat = false;

	boolean includeImpound = false;
	boolean includeLateFee = false;
	
	Money piAmountMoney = new Money(0L);
	String piAmountMoneyStr = "0.00";
	Money paymentAmountInclLateFeeMoney = new Money(0L);
	String paymentAmountInclLateFeeMoneyStr = "0.00";
	
	/**
	 * Walks loan to account to envelope, so put can reach the account number, per-account count
	 * and recipient lines without extra parameters.
	 */
	public PaymentCoupon(PaymentCouponReport pcr, Loan loan) {
		this.pcr = pcr;
		this.loan = loan;
		this.account = this.loan.account;
		this.envelope = this.account.envelope;
	}
	
	/**
	 * Each amount is kept both as the text read and as Money. An amount element that is absent
	 * keeps "0.00" and a zero Money.
	 */
	public void get(XMLSerialize xml)
		throws XMLStreamException
	{
		while(xml.nextSubElement())  {
			if (xml.nameEquals("paymentDueDate")) {
				paymentDueDate = xml.getString();
			}
			else if (xml.nameEquals("paymentAmount")) {
				paymentAmountStr = xml.getString();
				paymentAmountMoney.fromString(paymentAmountStr);
			}
			else if (xml.nameEquals("impoundAmount")) {
				impoundAmountStr = xml.getString();
				impoundAmountMoney.fromString(impoundAmountStr);
			}
			else if (xml.nameEquals("lateFeeDate")) {
				lateFeeDate = xml.getString();
			}
			else if (xml.nameEquals("lateFeeAmount")) {
				lateFeeAmountStr = xml.getString();
				lateFeeAmountMoney.fromString(lateFeeAmountStr);
			}
			else {
				pcr.testSkipElement(xml);
			}
		}
		
		// Break out the payment when there is an impound or late fee amount.
		includeImpound = !impoundAmountStr.equals("0.00");
		includeLateFee = !lateFeeAmountStr.equals("0.00");
		breakdownFormat = includeImpound || includeLateFee;

		piAmountMoney = new Money(paymentAmountMoney);
		piAmountMoney = piAmountMoney.subtract(impoundAmountMoney);
		piAmountMoneyStr = piAmountMoney.toString();
		
		paymentAmountInclLateFeeMoney = new Money(paymentAmountMoney);
		paymentAmountInclLateFeeMoney = paymentAmountInclLateFeeMoney.add(lateFeeAmountMoney);
		paymentAmountInclLateFeeMoneyStr = paymentAmountInclLateFeeMoney.toString();
	}

	public void put(Document document)
		throws DocumentException
	{
		// Many styled fonts.
		// Fonts cloned from global constants to make the styles obvious.
		BaseFont HELVN6 = new Font(pcr.HELVN6).getCalculatedBaseFont(false);
		BaseFont HELVB6 = new Font(pcr.HELVB6).getCalculatedBaseFont(false);
		BaseFont HELVN8 = new Font(pcr.HELVN8).getCalculatedBaseFont(false);
		BaseFont HELVB8 = new Font(pcr.HELVB8).getCalculatedBaseFont(false);
		BaseFont HELVN10 = new Font(pcr.HELVN10).getCalculatedBaseFont(false);
		BaseFont HELVB10 = new Font(pcr.HELVB10).getCalculatedBaseFont(false);
		BaseFont HELVN12 = new Font(pcr.HELVN12).getCalculatedBaseFont(false);
		BaseFont HELVB12 = new Font(pcr.HELVB12).getCalculatedBaseFont(false);

		PdfContentByte pdfContentByte = null;

		int couponsPrintedMod;
		// With the per-account break, the slot follows the account's own count; otherwise it
		// follows the report-wide count. The remainder 0, 1 or 2 places the coupon top, middle or
		// bottom.
		if (pageBreakPerLoan) {
			couponsPrintedMod = account.couponsPrinted % 3;
		}
		else {
			couponsPrintedMod = pcr.couponsPrinted % 3;
		}
		// A new page starts at slot 0 unless this is the report's first coupon. Example per
		// account: after one account prints two coupons, the next account's first coupon has slot
		// 0 and a report count of 2, so it starts a new page.
		if (couponsPrintedMod == 0 && pcr.couponsPrinted != 0) {
			document.newPage();
		}

		// Every y value below is an offset downward from couponTopY, which is (3 - slot) × 276:
		// 828 for slot 0, 552 for slot 1 and 276 for slot 2. The x values are absolute points from
		// the page's left edge.
		float coupon_offset_from_top = 276;            // Height of one coupon; 3 coupons per page.
		           
		// The following X offset values assume the anchor is the outside left edge of the coupon.
		float leftOutX   =  36;

			// Payment fields for the simple PaymentCoupon format.
		float paymentDueDateLeftOutX = 46;             // 10 points of padding.

		// Simple layout columns: due date 36–98, payment 98–169, account 169–231, ID 231–263,
		// description 263 to the right edge at 408.
		float paymentDueDateDividerOutX = 98;
		float paymentLeftOutX = 108;                    
		float paymentDividerOutX = 169;
		float accountLeftOutX = 179;
		float idDividerOutX = 231;
		float idLeftOutX = 241;            
		float loanDescriptionDividerOutX = 263;            
		float loanDescriptionLeftX   = 273;

			// Payment fields for breakdown PaymentCoupon format.
		float paymentDueDateLeftOutXbreakdown = 41;    
		float paymentDueDateDividerOutXbreakdown = 98;
		float accountLeftOutXbreakdown = 103;

		float idDividerOutXbreakdown = 160;
		float idLeftOutXbreakdown = 165;            
		float loanDescriptionDividerOutXbreakdown = 192;            
		float loanDescriptionLeftXbreakdown   = 197;

		float piAmountDividerOutX = 315;
		float piAmountLeftOutX = 320;

		float impoundAmountDividerOutX = 372;
		float impoundAmountLeftOutX = 377;

		float paymentAmountDividerOutX = 429;
		float paymentLeftOutXbreakdown = 434;

		float lateFeeDueDateDividerOutX = 486;
		float lateFeeDueDateLeftOutX = 491;

		float lateFeeAmountDividerOutX = 543;
		float lateFeeAmountLeftOutX = 548;
		float lateFeeRightOutX = 600;

		// Right edge of the breakdown table depends on the late fee columns.
		float breakdownRightOutX = lateFeeDueDateDividerOutX;
		if (includeLateFee) {
			breakdownRightOutX = lateFeeRightOutX;
		}

		// Right edge of the payment table.
		float rightOutX  = 408;

		// Swapping the x positions here lets the later text calls use a single set of variables
		// for both layouts.
		if (breakdownFormat) {
			paymentDueDateLeftOutX = paymentDueDateLeftOutXbreakdown;
			paymentLeftOutX = paymentLeftOutXbreakdown;
			accountLeftOutX = accountLeftOutXbreakdown;
			idLeftOutX = idLeftOutXbreakdown;
			loanDescriptionLeftX = loanDescriptionLeftXbreakdown;
			rightOutX = breakdownRightOutX;
		}

		// Address text placement.
		float paymentAddressLeftOutX = 116;
		float memberAddressLeftOutX = 116;

			// Stamp box coordinates.
		float vertdivCOutX = 388;
		float vertdivAOutX = 540;
		float vertdivBOutX = 600;
		float stampHeadingLeftOutX = 440;
		float stampLabelLeftOutX = 390;
		float stampIdLeftOutX = 542;
		float stampAmountLeftOutX = 418;

		// Top of this coupon on the page.
		float couponTopY = (3 - couponsPrintedMod) * coupon_offset_from_top;
		// The logo is scaled to 65 points high below, so it spans from 116 to 51 points under the
		// coupon top.
		float logoY = couponTopY - 116;

		// Payment address lines.
		float[] paymentAddressTopMarginY = { couponTopY - 68, couponTopY - 80, couponTopY - 92,
			couponTopY - 104, couponTopY - 116, couponTopY - 128 };

		// Member address lines, 12 points apart like the payment address; the sixth stays above the coupon height.
		float[] pmtAccountAddressTopMarginY = { couponTopY - 215, couponTopY - 227, couponTopY - 239,
			couponTopY - 251, couponTopY - 263, couponTopY - 275 };

		// Table horizontal edges.
		float upperYedgeY = couponTopY - 136;
		// Raise the top edge for the two-line headings of the breakdown format.
		if (breakdownFormat) {
			// Raises the heading band from 15 to 23 points tall, leaving room for the second
			// heading line drawn 10 points higher.
			upperYedgeY += 8;
		}
		// The heading band runs from 136 to 151 points below the coupon top, and the data row from
		// 151 to 166.
		float lowerYedgeDivY = couponTopY - 151;      // Between headings and data.
		float lowerYedgeY = couponTopY - 166;
		
	  // Stamp delimiter locations.
		float stampDiv0OutY  = couponTopY - 178;
		// Stamp box rows run at 178, 190, 214, 238 and 262 points below the coupon top: a heading
		// band, then rows for account number, loan type and amount.
		float stampDiv1OutY  = couponTopY - 190;
		float stampDiv2OutY  = couponTopY - 214;
		float stampDiv3OutY  = couponTopY - 238;
		float stampDiv4OutY  = couponTopY - 262;

		int logoHeight = 65;
		float textPadY = 2;
		float amountPadY = 4;

		// Add logo and move the payment address right of it.
		if (pcr.prologue.logoImage != null) {
			// A width limit of 1000 is wider than the page, so the 65-point height normally sets
			// the scale. For example, a 200×100 image scales to 130×65, its right edge lands at
			// 166, and the payment address moves from 116 to 166.
			pcr.prologue.logoImage.scaleToFit(1000, logoHeight);
			pcr.prologue.logoImage.setAbsolutePosition(leftOutX, logoY);
			document.add(pcr.prologue.logoImage);
			float logoRightX = leftOutX + pcr.prologue.logoImage.getScaledWidth();
			// The payment address only ever moves right of 116, never left. This keeps it clear of
			// the logo's scaled right edge.
			if (logoRightX > paymentAddressLeftOutX) {
				paymentAddressLeftOutX = logoRightX;
			}
		}

		// Table backgrounds.
		pdfContentByte = pcr.pdfWriter.getDirectContent();
		// Saved so the fill colour and line width set for the boxes are undone by restoreState
		// before the text is drawn.
		pdfContentByte.saveState();
		pdfContentByte.setColorFill(FILLCOLOR);

		// Heading row background.
		pdfContentByte.rectangle(leftOutX, lowerYedgeDivY, rightOutX - leftOutX, upperYedgeY - lowerYedgeDivY);
		pdfContentByte.fill();
		
		// Stamp box background.
		pdfContentByte.rectangle(vertdivCOutX, stampDiv1OutY, vertdivBOutX - vertdivCOutX, stampDiv0OutY - stampDiv1OutY);
		pdfContentByte.fill();

		// This is a black line.
		pdfContentByte.setLineWidth((float)0.08);

		// Horizontal delimiters.
		// Payment fields.
		pdfContentByte.moveTo(leftOutX, upperYedgeY);
		pdfContentByte.lineTo(rightOutX, upperYedgeY);
		pdfContentByte.moveTo(leftOutX, lowerYedgeDivY);
		pdfContentByte.lineTo(rightOutX,  lowerYedgeDivY);
		pdfContentByte.moveTo(leftOutX, lowerYedgeY);
		pdfContentByte.lineTo(rightOutX,  lowerYedgeY);

		// Vertical delimiters.
		pdfContentByte.moveTo(leftOutX, upperYedgeY);
		pdfContentByte.lineTo(leftOutX, lowerYedgeY);

		if (breakdownFormat) {
			pdfContentByte.moveTo(paymentDueDateDividerOutXbreakdown, upperYedgeY);
			pdfContentByte.lineTo(paymentDueDateDividerOutXbreakdown, lowerYedgeY);
			pdfContentByte.moveTo(idDividerOutXbreakdown, upperYedgeY);
			pdfContentByte.lineTo(idDividerOutXbreakdown, lowerYedgeY);
			pdfContentByte.moveTo(loanDescriptionDividerOutXbreakdown, upperYedgeY);
			pdfContentByte.lineTo(loanDescriptionDividerOutXbreakdown, lowerYedgeY);

			if (includeImpound) {
				pdfContentByte.moveTo(piAmountDividerOutX, upperYedgeY);
				pdfContentByte.lineTo(piAmountDividerOutX, lowerYedgeY);
				pdfContentByte.moveTo(impoundAmountDividerOutX, upperYedgeY);
				pdfContentByte.lineTo(impoundAmountDividerOutX, lowerYedgeY);
			}

			pdfContentByte.moveTo(paymentAmountDividerOutX, upperYedgeY);
			pdfContentByte.lineTo(paymentAmountDividerOutX, lowerYedgeY);
			
			if (includeLateFee) {
				pdfContentByte.moveTo(lateFeeDueDateDividerOutX, upperYedgeY);
				pdfContentByte.lineTo(lateFeeDueDateDividerOutX, lowerYedgeY);
				pdfContentByte.moveTo(lateFeeAmountDividerOutX, upperYedgeY);
				pdfContentByte.lineTo(lateFeeAmountDividerOutX, lowerYedgeY);
			}
		}
		else {
			pdfContentByte.moveTo(paymentDueDateDividerOutX, upperYedgeY);
			pdfContentByte.lineTo(paymentDueDateDividerOutX, lowerYedgeY);
			pdfContentByte.moveTo(paymentDividerOutX, upperYedgeY);
			pdfContentByte.lineTo(paymentDividerOutX, lowerYedgeY);
			pdfContentByte.moveTo(idDividerOutX, upperYedgeY);
			pdfContentByte.lineTo(idDividerOutX, lowerYedgeY);
			pdfContentByte.moveTo(loanDescriptionDividerOutX, upperYedgeY);
			pdfContentByte.lineTo(loanDescriptionDividerOutX, lowerYedgeY);
		}

		// Right edge of the payment table.
		pdfContentByte.moveTo(rightOutX, upperYedgeY);
		pdfContentByte.lineTo(rightOutX, lowerYedgeY);

		// Stamp box.
		pdfContentByte.moveTo(vertdivCOutX, stampDiv0OutY);
		pdfContentByte.lineTo(vertdivBOutX, stampDiv0OutY);
		pdfContentByte.moveTo(vertdivCOutX, stampDiv1OutY);
		pdfContentByte.lineTo(vertdivBOutX, stampDiv1OutY);
		pdfContentByte.moveTo(vertdivCOutX, stampDiv2OutY);
		pdfContentByte.lineTo(vertdivBOutX, stampDiv2OutY);
		pdfContentByte.moveTo(vertdivCOutX, stampDiv3OutY);
		pdfContentByte.lineTo(vertdivBOutX, stampDiv3OutY);
		pdfContentByte.moveTo(vertdivCOutX, stampDiv4OutY);
		pdfContentByte.lineTo(vertdivBOutX, stampDiv4OutY);
		// Verticals: the left edge at 388 and right edge at 600 run the full box height, and 540
		// splits only the account-number row to leave a cell for the ID.
		pdfContentByte.moveTo(vertdivCOutX, stampDiv0OutY);
		pdfContentByte.lineTo(vertdivCOutX, stampDiv4OutY);
		pdfContentByte.moveTo(vertdivAOutX, stampDiv1OutY);
		pdfContentByte.lineTo(vertdivAOutX, stampDiv2OutY);
		pdfContentByte.moveTo(vertdivBOutX, stampDiv0OutY);
		pdfContentByte.lineTo(vertdivBOutX, stampDiv4OutY);

		int boxes = 4;               // Constant.
		float boxSize = 10.0f;       // Constant.

		// Check boxes for the deposit / payment type.
		for (int box = 0; box < boxes; box++) {
			// Boxes sit 50 points apart, at 402, 452, 502 and 552, each 10 points square and 3
			// points above the amount row's top divider; their labels start 12 points to the right
			// of each box.
			float boxX = vertdivCOutX + 50 * box + 14;
			float boxY = stampDiv3OutY + 3.0f;
			pdfContentByte.moveTo(boxX, boxY);
			pdfContentByte.lineTo(boxX, boxY + boxSize);
			pdfContentByte.lineTo(boxX + boxSize, boxY + boxSize);
			pdfContentByte.lineTo(boxX + boxSize, boxY);
			pdfContentByte.lineTo(boxX, boxY);
		}

		// Finished with colored or filled paths.
		pdfContentByte.stroke();
		pdfContentByte.restoreState();

		// Fill colour, font and size are set inside this text block; it must be closed with
		// endText before any further path drawing.
		pdfContentByte.beginText();

		// Prints in black.
		pdfContentByte.setColorFill(Color.BLACK);
		pdfContentByte.setFontAndSize(HELVB8, 8);

		// Headings sit just above the heading/data divider.
		float TOFHpxaOutY = lowerYedgeDivY + textPadY;

		pdfContentByte.showTextAligned(PdfContentByte.ALIGN_LEFT, "Due Date", paymentDueDateLeftOutX, TOFHpxaOutY, 0);
		pdfContentByte.showTextAligned(PdfContentByte.ALIGN_LEFT, "Account", accountLeftOutX, TOFHpxaOutY, 0);
		pdfContentByte.showTextAligned(PdfContentByte.ALIGN_LEFT, "ID", idLeftOutX, TOFHpxaOutY, 0);
		pdfContentByte.showTextAligned(PdfContentByte.ALIGN_LEFT, "Loan Description", loanDescriptionLeftX, TOFHpxaOutY, 0);
		
		if (!breakdownFormat) {
			pdfContentByte.showTextAligned(PdfContentByte.ALIGN_LEFT, "Payment", paymentLeftOutX, TOFHpxaOutY, 0);
		}
		else {
			if (includeImpound) {
				pdfContentByte.showTextAligned(PdfContentByte.ALIGN_LEFT, "P&I", piAmountLeftOutX, TOFHpxaOutY + 10, 0);
				pdfContentByte.showTextAligned(PdfContentByte.ALIGN_LEFT, "Payment", piAmountLeftOutX, TOFHpxaOutY, 0);
				pdfContentByte.showTextAligned(PdfContentByte.ALIGN_LEFT, impoundText, impoundAmountLeftOutX, TOFHpxaOutY + 10, 0);
				pdfContentByte.showTextAligned(PdfContentByte.ALIGN_LEFT, "Amount", impoundAmountLeftOutX, TOFHpxaOutY, 0);

				pdfContentByte.showTextAligned(PdfContentByte.ALIGN_LEFT, "Total", paymentLeftOutX, TOFHpxaOutY + 10, 0);
			}

			// In breakdown layout this "Payment" sits at 434 above the total; with an impound it
			// is topped by "Total".
			pdfContentByte.showTextAligned(PdfContentByte.ALIGN_LEFT, "Payment", paymentLeftOutX, TOFHpxaOutY, 0);
			
			if (includeLateFee) {
				pdfContentByte.showTextAligned(PdfContentByte.ALIGN_LEFT, "Late", lateFeeDueDateLeftOutX, TOFHpxaOutY + 10, 0);
				pdfContentByte.showTextAligned(PdfContentByte.ALIGN_LEFT, "Fee", lateFeeDueDateLeftOutX, TOFHpxaOutY, 0);
			
				pdfContentByte.showTextAligned(PdfContentByte.ALIGN_LEFT, "Payment with", lateFeeAmountLeftOutX, TOFHpxaOutY + 10, 0);
				pdfContentByte.showTextAligned(PdfContentByte.ALIGN_LEFT, "Late Fee", lateFeeAmountLeftOutX, TOFHpxaOutY, 0);
			}
		}
		
		pdfContentByte.setFontAndSize(HELVN8, 8);

		// ToDo: Incorporate globalDateFormat variables with the dataFormat class static methods.
		String paymentDueDateDisplay = dataFormat.convertDateToDisplay(paymentDueDate);

		String paymentAmountDisplay = "$" + dataFormat.convertMoneyToDisplay(paymentAmountStr);
		String accountNumberDisplay = account.accountNumber;

		String loanDescriptionDisplay = loan.description;

		String piAmountStrDisplay = '$' + dataFormat.convertMoneyToDisplay(piAmountMoneyStr);
		
		String impoundAmountDisplay = "$" + dataFormat.convertMoneyToDisplay(impoundAmountStr);

		String lateFeeDueDateDisplay = "";
		// The late fee date is converted only when present, and an empty result picks the due-date
		// wording of the late-fee notice below.
		if (!lateFeeDate.isEmpty()) {
			lateFeeDueDateDisplay = dataFormat.convertDateToDisplay(lateFeeDate);
		}

		String lateFeeAmountDisplay = "$" + dataFormat.convertMoneyToDisplay(lateFeeAmountStr);
		String paymentAmountInclLateFeeDisplay = '$' + dataFormat.convertMoneyToDisplay(paymentAmountInclLateFeeMoneyStr);

		// Data lines sit just above the lower table edge.
		float TOFDpxaOutY = lowerYedgeY;

		// Payment lines.
		pdfContentByte.showTextAligned(PdfContentByte.ALIGN_LEFT, paymentDueDateDisplay, paymentDueDateLeftOutX, TOFDpxaOutY + textPadY, 0);
		pdfContentByte.showTextAligned(PdfContentByte.ALIGN_LEFT, paymentAmountDisplay, paymentLeftOutX, TOFDpxaOutY + textPadY, 0);
		pdfContentByte.showTextAligned(PdfContentByte.ALIGN_LEFT, accountNumberDisplay, accountLeftOutX, TOFDpxaOutY + textPadY, 0);
		pdfContentByte.showTextAligned(PdfContentByte.ALIGN_LEFT, loan.id, idLeftOutX, TOFDpxaOutY + textPadY, 0);
		pdfContentByte.showTextAligned(PdfContentByte.ALIGN_LEFT, loanDescriptionDisplay, loanDescriptionLeftX, TOFDpxaOutY + textPadY, 0);

		if (breakdownFormat) {
			if (includeImpound) {
				pdfContentByte.showTextAligned(PdfContentByte.ALIGN_LEFT, piAmountStrDisplay, piAmountLeftOutX, TOFDpxaOutY + textPadY, 0);
				pdfContentByte.showTextAligned(PdfContentByte.ALIGN_LEFT, impoundAmountDisplay, impoundAmountLeftOutX, TOFDpxaOutY + textPadY, 0);
			}

			if (includeLateFee) {
				// The late fee amount goes under the "Late Fee" heading and the sum under "Payment
				// with Late Fee".
				pdfContentByte.showTextAligned(PdfContentByte.ALIGN_LEFT, lateFeeAmountDisplay, lateFeeDueDateLeftOutX, TOFDpxaOutY + textPadY, 0);
				pdfContentByte.showTextAligned(PdfContentByte.ALIGN_LEFT, paymentAmountInclLateFeeDisplay, lateFeeAmountLeftOutX, TOFDpxaOutY + textPadY, 0);
			}
		}
		
		// Payment address; first line in bold.
		pdfContentByte.setFontAndSize(HELVB12, 12);
		// Slot 0 is drawn bold whether or not it is empty; the later slots are 12 points apart and
		// skipped when empty.
		pdfContentByte.showTextAligned(PdfContentByte.ALIGN_LEFT, brAddrLines[0], paymentAddressLeftOutX, paymentAddressTopMarginY[0], 0);

		pdfContentByte.setFontAndSize(HELVN12, 12);
		for (int pap = 1; pap < 6; pap++) {
			if (!brAddrLines[pap].isEmpty()) {
				pdfContentByte.showTextAligned(PdfContentByte.ALIGN_LEFT, brAddrLines[pap], paymentAddressLeftOutX, paymentAddressTopMarginY[pap], 0);
			}
		}

		// The two-line late-fee notice sits above the table, starting at the 429 divider, 13 and 3
		// points above the table's top edge.
		if (includeLateFee) {
			pdfContentByte.setFontAndSize(HELVN8, 8);
			
			if (lateFeeDueDateDisplay.isEmpty()) {
				pdfContentByte.showTextAligned(PdfContentByte.ALIGN_LEFT, "Payments received after due date " + paymentDueDateDisplay, paymentAmountDividerOutX, upperYedgeY + 13, 0);
				pdfContentByte.showTextAligned(PdfContentByte.ALIGN_LEFT, "must include late fee.", paymentAmountDividerOutX, upperYedgeY + 3, 0);
			}
			else {
				pdfContentByte.showTextAligned(PdfContentByte.ALIGN_LEFT, "Payments received after " + lateFeeDueDateDisplay, paymentAmountDividerOutX, upperYedgeY + 13, 0);
				pdfContentByte.showTextAligned(PdfContentByte.ALIGN_LEFT, "must include late fee.", paymentAmountDividerOutX, upperYedgeY + 3, 0);
			}
		}
		
		// Restore font variation.
		pdfContentByte.setFontAndSize(HELVN12, 12);

		// Member address.
		for (int map = 0; map < 6; map++) {
			if (!envelope.memberAddrLines[map].isEmpty()) {
				pdfContentByte.showTextAligned(PdfContentByte.ALIGN_LEFT, envelope.memberAddrLines[map], memberAddressLeftOutX, pmtAccountAddressTopMarginY[map], 0);
			}
		}

		// Stamp box information.
		pdfContentByte.setFontAndSize(HELVB8, 8);
		pdfContentByte.showTextAligned(PdfContentByte.ALIGN_LEFT, "Additional Deposit/Payment", stampHeadingLeftOutX, stampDiv1OutY + textPadY, 0);

		pdfContentByte.setFontAndSize(HELVN6, 6);
		pdfContentByte.showTextAligned(PdfContentByte.ALIGN_LEFT, "ACCOUNT NUMBER", stampLabelLeftOutX, stampDiv1OutY - 7, 0);
		pdfContentByte.showTextAligned(PdfContentByte.ALIGN_LEFT, "ID", stampIdLeftOutX, stampDiv1OutY - 7, 0);

		pdfContentByte.showTextAligned(PdfContentByte.ALIGN_LEFT, "SHARE / LOAN TYPE", stampLabelLeftOutX, stampDiv2OutY - 7, 0);
		pdfContentByte.showTextAligned(PdfContentByte.ALIGN_LEFT, "DEPOSIT / PAYMENT AMOUNT", stampLabelLeftOutX, stampDiv3OutY - 7, 0);

		pdfContentByte.showTextAligned(PdfContentByte.ALIGN_LEFT, "Checking", vertdivCOutX + 26, stampDiv3OutY + 3, 0);
		pdfContentByte.showTextAligned(PdfContentByte.ALIGN_LEFT, "Savings", vertdivCOutX + 76, stampDiv3OutY + 3, 0); 
		pdfContentByte.showTextAligned(PdfContentByte.ALIGN_LEFT, "Loan", vertdivCOutX + 126, stampDiv3OutY + 3, 0);  
		pdfContentByte.showTextAligned(PdfContentByte.ALIGN_LEFT, "Other", vertdivCOutX + 176, stampDiv3OutY + 3, 0);

		pdfContentByte.showTextAligned(PdfContentByte.ALIGN_LEFT, "$ ___________________________________", stampAmountLeftOutX, stampDiv4OutY + amountPadY, 0);

		pdfContentByte.setFontAndSize(HELVB6, 6);
		pdfContentByte.setColorFill(KEYSTONEBLUE);
		// The two letters sit side by side, 270 points below the coupon top at the stamp box's
		// right edge, in separate colours.
		pdfContentByte.showTextAligned(PdfContentByte.ALIGN_LEFT, "K", vertdivBOutX - 4, couponTopY - 270, 0);
		pdfContentByte.setColorFill(KEYSTONEBROWN);
		pdfContentByte.showTextAligned(PdfContentByte.ALIGN_LEFT, "S", vertdivBOutX, couponTopY - 270, 0);

		pdfContentByte.endText();

		// Allow collection of number of coupons printed per account and for the report.
		account.couponsPrinted++;
		couponsPrinted++;
	}
}

public class Epilogue
{
	PaymentCouponReport pcr = null;
	String envelopeCount = "0";
	String paymentCouponSetCount = "0";
	String paymentCouponCount = "0";

	public Epilogue(PaymentCouponReport pcr) {
		this.pcr = pcr;
	}

	/**
	 * The counts are kept as the text read from the epilogue and printed unchanged; they are not
	 * compared with the coupons drawn.
	 */
	public void get(XMLSerialize xml)
		throws XMLStreamException
	{
		while(xml.nextSubElement())  {
			if (xml.nameEquals("envelopeCount")) {
				envelopeCount = xml.getString();
			}
			else if (xml.nameEquals("paymentCouponSetCount")) {
				paymentCouponSetCount = xml.getString();
			}
			else if (xml.nameEquals("paymentCouponCount")) {
				paymentCouponCount = xml.getString();
			}
			else {
				pcr.testSkipElement(xml);
			}
		}
	}

	public void put(Document document)
		throws DocumentException
	{
		Font tableHeading = new Font(pcr.HELVB8);
		tableHeading.setColor(Color.WHITE);

		float[] widths = new float[2];

	  // The two column shares, 30 and 102 out of 132, sum to 1, giving about 22.7% and 77.3% of
	  // the table width.
	  widths[0] = 30 / (float)FIXEDCOLUMNS;
		widths[1] = 102 / (float)FIXEDCOLUMNS;
		
		PdfPTable t = new PdfPTable(widths);           // Table object bound to widths.
		t.setWidthPercentage(100);
		t.getDefaultCell().setBorder(Rectangle.NO_BORDER);

		// The first row is one full-width blank cell with no background; the second is the
		// slate-coloured title spanning both columns.
		t.getDefaultCell().setColspan(2);
		t.getDefaultCell().setRowspan(1);
		t.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
		t.addCell(new Phrase(" ", tableHeading));
		t.getDefaultCell().setBackgroundColor(pcr.SLATE);
		t.addCell(new Phrase("Payment Coupon Results", tableHeading));
		// Both opening rows count as header rows, which iText repeats if the table breaks across
		// pages, and the stripe event starts after them.
		t.setHeaderRows(2);

		Font tableText = new Font(pcr.HELVN8);

		// Un-do merged cell background color.
		t.getDefaultCell().setBackgroundColor(null);
		t.getDefaultCell().setColspan(1);
		t.addCell(new Phrase("Envelope count", tableText));
		t.addCell(new Phrase(envelopeCount, tableText));
		t.addCell(new Phrase("Payment coupon set count", tableText));
		t.addCell(new Phrase(paymentCouponSetCount, tableText));
		t.addCell(new Phrase("Payment coupon count", tableText));
		t.addCell(new Phrase(paymentCouponCount, tableText));

		t.setTableEvent(new AlternatingBackground());             // For striped rows.
		
		document.add(t);
	}

}

/**
 * Each get method sends unknown children here, so skipElement moves the reader past the whole
 * element and the caller's loop goes on with the next sibling.
 */
public void testSkipElement(XMLSerialize xml)
	throws XMLStreamException
{
	xml.skipElement();
}

// Function that creates the pdf.
public void processNotices()
	throws DocumentException, XMLStreamException, FileNotFoundException, IOException, Exception
{
	// Letter page with 36-point left and right margins and none at top or bottom. Coupons use
	// absolute coordinates, so the margins shape only the epilogue table, which spans 100% of the
	// width between them.
	document = new Document(PageSize.LETTER, 36, 36, 0, 0);
	pdfWriter = PdfWriter.getInstance(document, os);
	HeaderFooter event = new HeaderFooter(this);
	// Registered before open, so every page, including the first, passes through onStartPage.
	pdfWriter.setPageEvent(event);

	// The metadata is added before document.open, because iText takes document information only at
	// that point.
	document.addTitle("Payment Coupon Report");
	document.addAuthor("Jane Doe, Example Corp.");
	document.addSubject("Payment Coupons");
	document.addKeywords("Loan, Payment, Coupon, Batch, Report");
	document.addCreator("PaymentCouponReport.java, using iText");

	document.open();

	// Get the root element name.
	xml.getRootElement();
	// Any other root element ends the run with an exception naming the local name found, before
	// any child is read.
	if (!xml.nameEquals("noticeProduction")) {
		throw(new XMLStreamException("Invalid root element name - " + xml.getNameLocalPart()));
	}

	prologue = new Prologue(this);

	// Read subset data elements.
	while(xml.nextSubElement()) {
		// The header setters run after get because they copy the prologue's values as read.
		if (xml.nameEquals("prologue")) {
			prologue.get(xml);

			// These are for the report header or footer.
			event.setInstitutionId(prologue.institutionId);
			event.setInstitutionName(prologue.institutionName);
			event.setProductionDate(prologue.productionDate);
			event.setProductionTime(prologue.productionTime);
		}
		else if (xml.nameEquals("envelope")) {
			// Each envelope is drawn as soon as it is read, so only one envelope's tree is held at
			// a time.
			Envelope envelope = new Envelope(this);
			envelope.get(xml);
			envelope.put(document);
		}
		else if (xml.nameEquals("epilogue")) {
			Epilogue epilogue = new Epilogue(this);
			epilogue.get(xml);
			// The summary always begins on a fresh page, after the last coupon.
			document.newPage();
			epilogue.put(document);
		} 
		else {
			// Skip unknown element.
			testSkipElement(xml);
		}
	}

	// Closing the document ends the last page and writes the finished PDF to the output stream.
	document.close();
}
}
