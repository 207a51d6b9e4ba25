/*
 * Builds a PDF of letters from an XML letter template and an optional XML translation file that
 * supplies per-letter data. processCorelationLetter reads the template (prologue, paper size,
 * logo, text snippets, signature) into a Template, either from XML or from setter calls made after
 * the public constructor. It opens an iText Document on the output stream, and calls Template.put
 * once per letter: once with no data, or once for each dataList element in the translation file.
 * Snippet text is HTML with %%name%% markers that are filled from the current DataList before
 * iText's HTMLWorker parses it. HeaderFooter counts page starts into pageNumber, which
 * getPageCount reports.
 */
package com.prirezo.common;

import com.prirezo.script.Base64;
import com.prirezo.script.Option;
import com.prirezo.script.XMLSerialize;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.html.simpleparser.HTMLWorker;
import com.lowagie.text.html.simpleparser.StyleSheet;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class CorelationLetter {
	private final boolean DEBUGMODE = false;
	
	Prologue prologue = null;

	/**
	 * Incremented by HeaderFooter.onStartPage on every page start; read back through getPageCount.
	 */
	private int detailCount = 0;
	
	private int pageNumber = 0;
	
	private Document document = null;
	private PdfWriter pdfWriter = null;
	
	private InputStream isLtr = null;
	private InputStream isTrn = null;
	private XMLSerialize xmlLtr = null;
	private XMLSerialize xmlTrn = null;
	private OutputStream os = null;
	
	private Rectangle pagesize = new Rectangle(PageSize.LETTER);
	
	private DataFormat dataFormat = new DataFormat();
	
	private boolean translationFlag = false;
	
	/**
	 * Holds the data of the letter currently being rendered; it is replaced for each dataList
	 * element, and it stays null when there is no translation file, which leaves %% markers
	 * unreplaced.
	 */
	private DataList dataList = null;
	
	private String templateName = "standard";
	
	public Template template = null;
	
	// for LetterImage class
	private int imageInternalSerial = 0;
	/**
	 * Combined with imageInternalSerial by generateHashKey to name images that arrive without an
	 * imageId.
	 */
	private String imageInternalPrefix = "imageInternal";
	
	private StyleSheet styles = null;
	private HashMap<String, Object> providers = null;
	
	// Font defined here
	private final com.lowagie.text.Font HELVN12
		= FontFactory.getFont("Helvetica", 12, com.lowagie.text.Font.NORMAL);
	private final com.lowagie.text.Font HELVB12
		= FontFactory.getFont("Helvetica", 12, com.lowagie.text.Font.BOLD);
	private final com.lowagie.text.Font HELVI12
		= FontFactory.getFont("Helvetica", 12, com.lowagie.text.Font.ITALIC);
	private final com.lowagie.text.Font HELVU12
		= FontFactory.getFont("Helvetica", 12, com.lowagie.text.Font.UNDERLINE);
	private final com.lowagie.text.Font HELVBI12
		= FontFactory.getFont("Helvetica", 12, com.lowagie.text.Font.BOLDITALIC);
	
	private final String TEMPLATESTANDARD = "standard";
	
	/**
	 * Takes the letter template path, the PDF output path and an optional translation path,
	 * renders the PDF, then writes <root><pageCount>n</pageCount></root> to standard output.
	 */
	public static void main(String[] args)
		throws DocumentException, IOException, FileNotFoundException,
			XMLStreamException, Exception {
		
		String letter = null;
		String pdf = null;
		String translation = null;
		boolean translationFlag = false;
		
		// With two arguments a single letter is rendered from the template alone; a third argument
		// switches to one letter per dataList in the translation file.
		if (args.length == 2 || args.length == 3) {
			letter = args[0];
			pdf = args[1];
			if (args.length == 3) {
				translation = args[2];
				translationFlag = true;
			}
		}
		
		BufferedInputStream bisLetter = new BufferedInputStream
			(new FileInputStream(letter));
		BufferedOutputStream bosPdf = new BufferedOutputStream
			(new FileOutputStream(pdf));
		BufferedInputStream bisTranslation = null;
		if (translationFlag) {
			bisTranslation  = new BufferedInputStream
				(new FileInputStream(translation));
		}
		
		CorelationLetter corelationLetter = new CorelationLetter
			(bisLetter, bosPdf, translationFlag, bisTranslation);
			
		corelationLetter.processCorelationLetter();
			
		XMLStreamWriter xmlWriter =
	 		XMLOutputFactory.newInstance().createXMLStreamWriter(
	 				new BufferedOutputStream(System.out));
	 		

	   xmlWriter.writeStartElement("root");
	   	xmlWriter.writeStartElement("pageCount");
	   		xmlWriter.writeCharacters(new Integer(corelationLetter.getPageCount()).toString());
	   	xmlWriter.writeEndElement();
	   xmlWriter.writeEndElement();
		
		xmlWriter.flush();
		xmlWriter.close();
	}  // end of main
	
	/**
	 * Reads the template from isLetter; the Template itself is built later, when
	 * processCorelationLetter finds a template element.
	 */
	CorelationLetter(InputStream isLetter, OutputStream os,
			boolean translationFlag, InputStream isTranslation)
			throws XMLStreamException {
		this.isLtr = isLetter;
		this.os = os;
		this.translationFlag = translationFlag;
		this.isTrn = null;
		
		xmlLtr = new XMLSerialize();
		xmlLtr.setXMLReader(isLtr);
		
		xmlTrn = null;
		if (translationFlag) {
			this.isTrn = isTranslation;
			
			xmlTrn = new XMLSerialize();
			xmlTrn.setXMLReader(isTrn);
		}
	}

	/**
	 * Has no template reader, so xmlLtr stays null and processCorelationLetter skips XML template
	 * parsing; the caller must fill the Template created here through its setters before
	 * processing.
	 */
	public CorelationLetter(OutputStream os,
			boolean translationFlag, InputStream isTranslation)
			throws XMLStreamException {
		this.os = os;
		this.translationFlag = translationFlag;
		this.isTrn = null;
		
		xmlTrn = null;
		template = new Template(this);
		
		if (translationFlag) {
			this.isTrn = isTranslation;
			
			xmlTrn = new XMLSerialize();
			xmlTrn.setXMLReader(isTrn);
		}
	}

	/**
	 * Returns one less than the number of page-start events HeaderFooter has counted.
	 */
	public int getPageCount() {
		return pageNumber - 1;
	}
	
	/**
	 * Page event handler registered in beginDocument; its only effect is counting pages on the
	 * enclosing CorelationLetter.
	 */
	class HeaderFooter extends PdfPageEventHelper {

		CorelationLetter cl;
		Phrase pageHeaderLeft = null;
		Phrase pageHeaderRight = null;
		Phrase pageHeaderSubtitle = null;

		String institutionId;
		String reportTitle;
		String institutionName;
		String productionDate;
		String productionTime;

	    public HeaderFooter(CorelationLetter cl) {
	    	this.cl = cl;
	    }
	    
        @Override
	    public void onOpenDocument(PdfWriter writer, Document document) {
	    }

	    @Override
	    public void onStartPage(PdfWriter writer, Document document) {
	    	cl.pageNumber++;
	    }

	    @Override
	    public void onEndPage(PdfWriter writer, Document document) {
	    }

	}
	
	/**
	 * Reads the prologue element; only templateName is copied back to the letter, and the other
	 * values are kept here.
	 */
	public class Prologue {
		
		CorelationLetter cl;
		
		String templateName = "";
		
		String institutionId = "0";
		String institutionName = "(No CU Name Specified)";
		String databaseName = "";
		String productionDate = "";
		String productionTime = "";
		
		public Prologue(CorelationLetter cl) {
			this.cl = cl;
			templateName = TEMPLATESTANDARD;
		}
		
		public void get(XMLSerialize xml)
			throws XMLStreamException {
			
			// Visits each child element in turn; names not listed are passed to testSkipElement so
			// the reader stays positioned on the next sibling.
			while (xml.nextSubElement()) {
				if (xml.nameEquals("templateName")) {
					templateName = xml.getString();
					cl.templateName = templateName;
				} else if (xml.nameEquals("institutionId")) {
					institutionId = xml.getString();
				} else if (xml.nameEquals("institutionName")) {
					institutionName = xml.getString();
				} else if (xml.nameEquals("databaseName")) {
					databaseName = xml.getString();
				} else if (xml.nameEquals("productionDate")) {
					productionDate = xml.getString();
				} else if (xml.nameEquals("productionTime")) {
					productionTime = xml.getString();
				} else {
					cl.testSkipElement(xml);
				}
			}
		}
	}
	
	/**
	 * Holds the letter layout, in rendering order: logo, top snippet, body snippets, signature
	 * image and signature snippet. put renders one complete letter from it.
	 */
	public class Template {
		
		CorelationLetter cl;
		
		LetterImage logoImage = null;
		
		Snippet topSnippet = null;
		
		ArrayList<Snippet> bodySnippetArrayList = new ArrayList<Snippet>();
		
		/**
		 * The option code decides signature handling in put: "-" drops the template image, "F"
		 * prefers the template image, "U" prefers the per-letter image.
		 */
		Option signatureImageOption = new Option("-", "None");
		LetterImage signatureImage = null;
		
		Snippet signatureSnippet = null;

		public Template(CorelationLetter cl) {
			this.cl = cl;
		}
		
		/**
		 * Only affects documents created later, because beginDocument reads cl.pagesize when it
		 * builds the Document.
		 */
		public void setPageSize(String pageSize) throws Exception {
			
			if (pageSize.equals("LTR")) {
				cl.pagesize = new Rectangle(PageSize.LETTER);
			} else if (pageSize.equals("LGL")) {
				cl.pagesize = new Rectangle(PageSize.LEGAL);
			} else {
				// Any other code leaves the current page size in place and only prints a message.
				System.err.println("Unknown paper size '" + pageSize + "'");
				}
		}
		
		/**
		 * Uses the same string as both code and description; null keeps the current option.
		 */
		public void setSignatureImageOption(String signatureImageOption)
				throws Exception {
			if (signatureImageOption != null) {
				this.signatureImageOption =
					new Option(signatureImageOption, signatureImageOption);
			}
		}
		
		public void setLogoImage(String logoImageBase64, String logoImageHeight,
				String logoImagePdfXPosition, String logoImagePdfYPosition)
				throws Exception {
			this.logoImage = setImage(logoImageBase64, logoImageHeight,
					logoImagePdfXPosition, logoImagePdfYPosition);
		}
		
		/**
		 * Must be called after setSignatureImageOption: with the default "-" code the freshly
		 * built image is discarded here.
		 */
		public void setSignatureImage(String signatureImageBase64, String signatureImageHeight,
				String signatureImagePdfXPosition, String signatureImagePdfYPosition)
				throws Exception {
			this.signatureImage = setImage(signatureImageBase64, signatureImageHeight,
					signatureImagePdfXPosition, signatureImagePdfYPosition);
			if (this.signatureImageOption.getCode().equals("-")) {
				this.signatureImage = null;
			}
		}
		
		/**
		 * Builds a LetterImage from string values, the setter-side equivalent of LetterImage.get.
		 * Numeric strings are trimmed and parsed as floats, so a non-numeric value throws
		 * NumberFormatException.
		 */
		private LetterImage setImage(String imageBase64, String imageHeight,
				String imagePdfXPosition, String imagePdfYPosition) throws Exception {
			
			LetterImage image = new LetterImage(cl);
			
			if (imageBase64 != null && !imageBase64.isEmpty()) {
				image.imageBase64 = imageBase64;
				byte[] imageBytes = null;
			    image.image = Image.getInstance(
					Base64.decode(image.imageBase64, 0, image.imageBase64.length()));
			}
			if (imageHeight != null) {
				image.imageHeight = new Float(imageHeight.trim()).floatValue();
			}
			if (imagePdfXPosition != null) {
				image.imagePdfXPosition = 
						new Float(imagePdfXPosition.trim()).floatValue();
			}
			if (imagePdfYPosition != null) {
				image.imagePdfYPosition = 
						new Float(imagePdfYPosition.trim()).floatValue();
			}
			
			if (image.imageId == null) {
				// Images without an id get a generated one such as "imageInternal1",
				// "imageInternal2", from the shared counter.
				image.imageId = cl.generateHashKey();
			}
			
			// The 1000-point width bound is wider than the page, so the height usually decides the
			// scale: a 400 by 200 image with height 50 becomes 100 by 50. A height of 0 leaves the
			// image at its natural size.
			if (image.image != null && image.imageHeight != null && image.imageHeight != 0.0f) {
				image.image.scaleToFit(1000, image.imageHeight);
			}
			if (image.image != null && image.imagePdfXPosition != null
					&& image.imagePdfYPosition != null) {
				image.image.setAbsolutePosition(image.imagePdfXPosition, image.imagePdfYPosition);
			}
			
			return image;
		}
		
		public void setTopSnippet(String text, String leftIndent) {
			topSnippet = setSnippet(text, leftIndent);
		}
		
		/**
		 * Body snippets accumulate in call order and are rendered in that order.
		 */
		public void setBodySnippet(String text, String leftIndent) {
			Snippet snippet = setSnippet(text, leftIndent);
			bodySnippetArrayList.add(snippet);
		}
		
		public void setSignatureSnippet(String text, String leftIndent) {
			signatureSnippet = setSnippet(text, leftIndent);
		}
		
		/**
		 * Null arguments keep the Snippet defaults of empty text and zero indent.
		 */
		private Snippet setSnippet(String text, String leftIndent) {
			
			Snippet snippet = new Snippet(cl);
			
			if (text != null) {
				snippet.text = text;
			}
			if (leftIndent != null) {
				snippet.leftIndent = new Float(leftIndent.trim()).floatValue();
			}
			
			return snippet;
		}
		
		public void get(XMLSerialize xml)
			throws XMLStreamException, Exception {
			
			while (xml.nextSubElement()) {
				// paperSize must come before every other template child: the first other child
				// opens the document, and the page size is fixed when the document is created.
				if (xml.nameEquals("paperSize")) {
						if (cl.document != null) {
							System.err.println("Cannot change paper size after document has been opened");
						}
						Option defOption = new Option("LTR", "Letter 8.5\" x 11\"");
						setPageSize(xml.getOption().getCode());
				} else {

					// Opening lazily here means the document exists before any image or snippet is
					// read.
					if (cl.document == null) {
						cl.beginDocument();
					}
 						
					if (xml.nameEquals("logoImage")) {
						this.logoImage = new LetterImage(cl);
						this.logoImage.get(xml);
					} else if (xml.nameEquals("topSnippet")) {
						this.topSnippet = new Snippet(cl);
						this.topSnippet.get(xml);
					} else if (xml.nameEquals("bodySnippet")) {
						Snippet snippet = new Snippet(cl);
						snippet.get(xml);
						this.bodySnippetArrayList.add(snippet);
					} else if (xml.nameEquals("signatureImageOption")) {
						this.signatureImageOption = xml.getOption();
					} else if (xml.nameEquals("signatureImage")) {
						this.signatureImage = new LetterImage(cl);
						this.signatureImage.get(xml);
					} else if (xml.nameEquals("signatureSnippet")) {
						this.signatureSnippet = new Snippet(cl);
						this.signatureSnippet.get(xml);
					} else {
						cl.testSkipElement(xml);
					}
				}
			}
		}

		/**
		 * Renders one letter and starts a new page, so each call puts the next letter on a fresh
		 * page.
		 */
		public void put(Document document) throws
			DocumentException, IOException {
			
			// A logo in the current DataList replaces the template logo; the template logo is used
			// only when the data supplies no decoded image.
			if (cl.dataList == null ||
					cl.dataList.logoImage == null ||
					cl.dataList.logoImage.image == null) {
				if (logoImage != null && logoImage.image != null) {
					document.add(logoImage.image);
				}
			} else {
				document.add(cl.dataList.logoImage.image);
			}
			
			if (topSnippet != null) {
				topSnippet.put(document);
			}
			
			Iterator<Snippet> iterator = this.bodySnippetArrayList.iterator();
			while (iterator.hasNext()) {
				Snippet snippet = iterator.next();
				snippet.put(document);
			}
			
			// if dataList override image is specified then
			// override image takes place of last signature image
			if (cl.dataList == null ||
					cl.dataList.signatureImage == null ||
					cl.dataList.signatureImage.image == null ||
					cl.dataList.signatureImage.imageHeight == 0.0 ||
					!(signatureImageOption.getCode().equals("U") ||
							(signatureImageOption.getCode().equals("F") && signatureImage == null))) {
				// Fallback: the template signature prints for "F", or for "U" when there is no
				// per-letter signature; a "-" option or a zero height prints no signature image.
				if (signatureImage != null && signatureImage.image != null &&
						signatureImage.imageHeight != 0.0 &&
						(signatureImageOption.getCode().equals("F") ||
								(signatureImageOption.getCode().equals("U") &&
										(cl.dataList == null || cl.dataList.signatureImage == null)))) {
					document.add(signatureImage.image);
				}
			} else {
				document.add(cl.dataList.signatureImage.image);
			}
			
			if (signatureSnippet != null) {
				signatureSnippet.put(document);
			}
			
			document.newPage();
		}
	}
	
	/**
	 * One image with its sizing and optional absolute placement; used for logos and signatures in
	 * both the template and the data list.
	 */
	public class LetterImage {
		
		CorelationLetter cl;

		String imageId = null;
		Option imageFormat = new Option("none", "None");
		/**
		 * Zero means no scaling; positions stay null unless both are given.
		 */
		Float imageHeight = 0.0f;
		Float imagePdfXPosition = null;
		Float imagePdfYPosition = null;
		String imageBase64 = "";
		Image image = null;
		
		public LetterImage(CorelationLetter cl) {
			this.cl = cl;
		}
		
		public void get(XMLSerialize xml)
			throws XMLStreamException, Exception {
			
			String optionCode = "";
			
			while (xml.nextSubElement()) {
				if (xml.nameEquals("imageId")) {
					this.imageId = xml.getString();
				} else if (xml.nameEquals("imageFormat")) {
					this.imageFormat = xml.getOption();
				} else if (xml.nameEquals("imageHeight")) {
					this.imageHeight = new Float(xml.getString().trim()).floatValue();
				} else if (xml.nameEquals("imagePdfXPosition")) {
					this.imagePdfXPosition = new Float(xml.getString().trim()).floatValue();
				} else if (xml.nameEquals("imagePdfYPosition")) {
					this.imagePdfYPosition = new Float(xml.getString().trim()).floatValue();
				} else if (xml.nameEquals("imageBase64")) {
					this.imageBase64 = xml.getString();
					byte[] imageBytes = null;
				    // Decoding happens as soon as imageBase64 is read, but scaling and positioning
				    // wait until after the loop, so child order inside the element does not
				    // matter.
				    this.image = Image.getInstance(
						Base64.decode(imageBase64, 0, imageBase64.length()));
				} else {
					cl.testSkipElement(xml);
				}
			}
			if (imageId == null) {
				imageId = cl.generateHashKey();
			}
			if (image != null && imageHeight != null && imageHeight != 0.0f) {
				image.scaleToFit(new Float(1000), imageHeight);
			}
			// Absolute positioning needs both coordinates; with only one, the image flows with the
			// text instead.
			if (image != null && imagePdfXPosition != null && imagePdfYPosition != null) {
				image.setAbsolutePosition(imagePdfXPosition, imagePdfYPosition);
			}
		}
	}
	
	/**
	 * A block of HTML text with a left indent, rendered through performReplacement and HTMLWorker.
	 */
	public class Snippet {
		
		CorelationLetter cl;
		
		Float leftIndent = 0.0f;
		String text = "";
		
		public Snippet(CorelationLetter cl) {
			this.cl = cl;
		}

		public void get(XMLSerialize xml)
			throws XMLStreamException, Exception {
			
			String optionCode = "";
			
			while (xml.nextSubElement()) {
				if (xml.nameEquals("leftIndent")) {
					this.leftIndent = new Float(xml.getString().trim()).floatValue();
				} else if (xml.nameEquals("text")) {
					this.text = xml.getString();
				} else {
					cl.testSkipElement(xml);
				}
			}
		}
		
		public void put(Document document) throws
			DocumentException, IOException {
			
			String text = performReplacement();
			
			ArrayList<Element> elements = (ArrayList<Element>)
				HTMLWorker.parseToList(new StringReader(text),
			            cl.styles, cl.providers);
			
			// Only paragraph elements take the indent; other element types are added unchanged.
			for (Element element : elements) {
				
				if (element.type() == Element.PARAGRAPH) {
					Paragraph p = (Paragraph) element;
					p.setIndentationLeft(leftIndent);
				}
				document.add(element);
			}
		}
		
		/**
		 * Replaces each %%tag%% marker with the matching value from the current DataList. For
		 * example, "Dear %%name%%," with name=Ann becomes "Dear Ann,", and "%%bal (M)%%" looks up
		 * "bal" and formats the value as money. Without a DataList the text is returned untouched.
		 */
		String performReplacement() {
			
			String performReplacementText = this.text;
			String tag = "";
			String dataListValue = "";
			
			if (cl.dataList != null && cl.dataList.dataHashMap != null) {
		
				// Each pass removes at least the opening %%, so the loop ends even when a closing
				// marker is missing; an unmatched %% is simply deleted.
				while (performReplacementText.indexOf("%%") > -1) {
			
					int start = performReplacementText.indexOf("%%");
			
					performReplacementText = performReplacementText.substring(0, start) +
						performReplacementText.substring(start + 2);
			
					// The opening %% has already been cut out, so this finds the closing marker
					// and start..end is exactly the tag text.
					int end = performReplacementText.indexOf("%%");
			
					if (end > -1) {
			
						tag = performReplacementText.substring(start, end).trim();
						
						int openParm = tag.indexOf("(");
						int closeParm = tag.indexOf(")");
						String formatCode = "";
						// A parenthesised code is removed from the tag; the text before and after
						// it is joined to form the lookup key.
						if (openParm >= 0 && closeParm > openParm) {
							formatCode = tag.substring(openParm + 1, closeParm).trim();
							tag = tag.substring(0, openParm).trim() + tag.substring(closeParm + 1).trim();
						}
						dataListValue = cl.dataList.dataHashMap.get(tag);
						// Unknown tags become empty text rather than staying in the letter.
						if (dataListValue == null) {
							dataListValue = "";
						}

						// "M" and "R" select money and rate display, matched without regard to
						// case; any other code inserts the raw value.
						if (formatCode.equalsIgnoreCase("M")) {
							dataListValue = cl.dataFormat.convertMoneyToDisplay(dataListValue);
						} else if (formatCode.equalsIgnoreCase("R")) {
							dataListValue = cl.dataFormat.convertRateToDisplay(dataListValue);
						}
				
						performReplacementText = performReplacementText.substring(0, start) +
							dataListValue +
							performReplacementText.substring(end + 2);
					}
				}
			}
			return performReplacementText;
		}
	}
	
	/**
	 * Each call advances one counter shared by all images of this letter, so generated ids do not
	 * repeat within a run.
	 */
	String generateHashKey() {
		imageInternalSerial++;
		String hashKey = imageInternalPrefix + Integer.toString(imageInternalSerial);
		return hashKey; 
	}
	
	/**
	 * Data for one letter: optional logo and signature overrides, plus tag values keyed by name
	 * for performReplacement.
	 */
	public class DataList {
		
		CorelationLetter cl;
		
		LetterImage logoImage = null;
		
		LetterImage signatureImage = null;
		
		HashMap<String, String> dataHashMap = null;
		
		public DataList(CorelationLetter cl) {
			this.cl = cl;
			this.dataHashMap = new HashMap<String, String>();
		}
		
		public void get(XMLSerialize xml)
			throws XMLStreamException, Exception {
			
			while (xml.nextSubElement()) {

				if (xml.nameEquals("logoImage")) {
					this.logoImage = new LetterImage(cl);
					this.logoImage.get(xml);
				} else if (xml.nameEquals("signatureImage")) {
					this.signatureImage = new LetterImage(cl);
					this.signatureImage.get(xml);
				} else if (xml.nameEquals("d")) {
					DataItem item = new DataItem(cl);
					item.get(xml);
					// A repeated name overwrites the earlier value.
					this.dataHashMap.put(item.n, item.v);
				} else {
					cl.testSkipElement(xml);
				}
			}
		}
	}

	/**
	 * One name/value pair from a "d" element.
	 */
	public class DataItem {
		
		CorelationLetter cl;
		
		String n = "";
		String v = "";
		
		public DataItem(CorelationLetter cl) {
			this.cl = cl;
		}
		
		public void get(XMLSerialize xml)
			throws XMLStreamException {
			
			while (xml.nextSubElement()) {
				if (xml.nameEquals("n")) {
					this.n = xml.getString();
				} else if (xml.nameEquals("v")) {
					this.v = xml.getString();
					// The value is escaped because snippet text is parsed as HTML after
					// substitution. Escaping & first keeps the entities added by the later
					// replacements from being escaped a second time.
					v = this.v.replaceAll("&", "&amp;");
					v = v.replaceAll("<", "&lt;");
					v = v.replaceAll(">", "&gt;");
					v = v.replaceAll("'", "&apos;");
					v = v.replaceAll("\"", "&quot;");
				} else {
					cl.testSkipElement(xml);
				}
			}
		}
	}
	
	public void testSkipElement(XMLSerialize xml) throws
		XMLStreamException {
		xml.skipElement();
	}
	
	
	/**
	 * Creates the Document with the current pagesize, attaches the PdfWriter and page counter,
	 * sets metadata and opens the document. Anything that must affect page size has to happen
	 * before this call.
	 */
	public void beginDocument() throws DocumentException {
		

		if (this.document != null) {
			System.err.println("Document already begun");
		}
		
		this.document = new Document(pagesize);
		this.pdfWriter = PdfWriter.getInstance(document, os);
		
		HeaderFooter event = new HeaderFooter(this);
		
		// Insets the art box 36 points from each edge of a 612 by 792 letter page; the box does
		// not change with the paper size.
		pdfWriter.setBoxSize("art", new Rectangle(36, 36, 576, 756));

		// The page event must be registered before open so that the first page start is counted.
		pdfWriter.setPageEvent(event);
		
		document.addTitle("Corelation Letter");
		document.addAuthor("Sample Author, Example Inc.");
		document.addSubject("Corelation Letter");
		document.addKeywords("Corelation, Batch, Demand, Letter");
		document.addCreator("CorelationLetter.java, using iText");

		document.open();
	}
	
	/**
	 * Drives the whole run: parse the template when a reader was given, make sure the document is
	 * open, render the letters, then close the document.
	 */
	public void processCorelationLetter() 
			throws DocumentException, XMLStreamException,
			FileNotFoundException, IOException,
			Exception {
		
		
		if (xmlLtr != null) {
			
			xmlLtr.getRootElement();
			// Anything other than corelationLetterTemplate as the root element aborts processing.
			if (!xmlLtr.nameEquals("corelationLetterTemplate")) {
				throw new XMLStreamException("Invalid root element name - " +
						xmlLtr.getNameLocalPart());
			}
			
			prologue = new Prologue(this);
			
			while (xmlLtr.nextSubElement()) {
				if (xmlLtr.nameEquals("prologue")) {
					prologue.get(xmlLtr);
				} else if (xmlLtr.nameEquals("template")) {
					template = new Template(this);
					template.get(xmlLtr);
				} else {
					testSkipElement(xmlLtr);
				}
			}
		}
		
		// Covers templates with no element that would have opened the document, such as a template
		// filled only by setters or holding only paperSize.
		if (document == null) {
			beginDocument();
		}
		
		// Without translation data one letter is rendered and dataList stays null.
		if (!translationFlag) {
			template.put(document);
			}
		else {
			xmlTrn.getRootElement();
			if (!xmlTrn.nameEquals("letterTranslation")) {
				throw new XMLStreamException("Invalid root element name - " +
						xmlTrn.getNameLocalPart());
			}

			while (xmlTrn.nextSubElement()) {
				if (xmlTrn.nameEquals("dataList")) {
					// Each dataList replaces the previous one before put, so the letter just
					// rendered sees only its own data.
					dataList = new DataList(this);
					dataList.get(xmlTrn);
					template.put(document);
				} else {
					testSkipElement(xmlTrn);
				}
			}
		}
		
		// Closing finishes the last page and writes the PDF to the output stream.
		document.close();
	}
}
