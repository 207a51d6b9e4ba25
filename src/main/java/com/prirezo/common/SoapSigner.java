package com.prirezo.common;

import com.prirezo.script.Base64;
import com.prirezo.script.ScriptException;
import com.prirezo.script.XMLSerialize;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Formatter;
import java.util.GregorianCalendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;

import org.apache.xml.security.Init;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.keys.content.X509Data;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.signature.XMLSignatureException;
import org.apache.xml.security.transforms.TransformationException;
import org.apache.xml.security.transforms.Transforms;
import org.apache.xml.security.utils.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * SOAP signer; uses standard input / standard output to perform XML SOAP digital signatures on XML documents.
 * 
 * Command line processing: The command is used to launch the SoapSigner application:
 * java com.prirezo.common.SoapSigner
 * 
 * Input: When started, SoapSigner reads requests from standard input (UTF-8). Each request is a "soapSigner" XML element containing the sub elements
 * "certificate", "privateKey", "privateKeyAlgorithm" and "document", followed immediately by a separator character of "\000" (ASCII NULL). The session ends at the end
 * of the input stream.
 * 
 * Output: For every request, SoapSigner will return the completed XML document, transformed using the SOAP signature rules, followed immediately by a separator
 * character of "\000" (ASCII NULL). On failure only the separator is written and the error is logged.
 */
public class SoapSigner {

	//Public methods
	/**
	 * Initialize the SoapSigner (optional)
	 */
	public static void init() {
		// Initialize the signing code
		if (!Init.isInitialized()) {
			// The library must be initialised before signDocument builds Transforms or an
			// XMLSignature. The guard makes repeated calls harmless.
			Init.init();
		}
	}

	/**
	 * Constructor
	 */
	public SoapSigner() throws ParserConfigurationException {
		DocumentBuilderFactory dbf;

		dbf = DocumentBuilderFactory.newInstance();
		// Namespace awareness is required so getElementsByTagNameNS can find the SOAP Header and
		// new elements keep their namespaces.
		dbf.setNamespaceAware(true);
		// Do not resolve external entities or DTDs
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		documentBuilder = dbf.newDocumentBuilder();
	}

	/**
	 * Set the certificate
	 * 
	 * @param certificatePEM
	 *            The certificate as a PEM (Base-64 encoded) string
	 * @throws ScriptException
	 *             invalid certificate
	 * @throws CertificateException
	 *             certificate error
	 */
	public void setCertificateFromPEM(String certificatePEM) throws ScriptException, CertificateException {
		byte[] certificate;
		ByteArrayInputStream instream;
		CertificateFactory certFactory;

		// The decoded certificate is cached and decoded again only when the PEM text differs from
		// the last call. If decoding or parsing throws, both the old certificate and the old PEM
		// string are kept.
		if (!certificatePEM.equals(certificatePEMString)) {
			// the certificate has changed
			certificate = Base64.decode(certificatePEM, 0, certificatePEM.length());
			instream = new ByteArrayInputStream(certificate);
			certFactory = CertificateFactory.getInstance("X.509");
			this.certificate = (X509Certificate) certFactory.generateCertificate(instream);
			this.certificatePEMString = certificatePEM;
		}
	}

	/**
	 * Set the private key
	 * 
	 * @param privateKeyAlgorithm
	 *            The private key algorithm
	 * @param privateKeyPEM
	 *            The private key as a PEM (Base-64 encoded) string
	 * @throws ScriptException
	 *             invalid key encoding
	 * @throws NoSuchAlgorithmException
	 *             missing algorithm
	 * @throws InvalidKeySpecException
	 *             invalid key
	 */
	public void setPrivateKeyFromPEM(String privateKeyAlgorithm, String privateKeyPEM) throws ScriptException, NoSuchAlgorithmException, InvalidKeySpecException {
		byte[] privateKeyBytes;
		PKCS8EncodedKeySpec privateKeySpec;
		KeyFactory keyFactory;

		// The key is rebuilt when either the algorithm name or the PEM text changes, because the
		// same PKCS#8 bytes read under another algorithm give a different key, or none.
		if (!privateKeyAlgorithm.equals(this.privateKeyAlgorithm) || !privateKeyPEM.equals(privateKeyPEMString)) {
			// the private key has changed
			privateKeyBytes = Base64.decode(privateKeyPEM, 0, privateKeyPEM.length());
			privateKeySpec = new PKCS8EncodedKeySpec(privateKeyBytes);
			keyFactory = KeyFactory.getInstance(privateKeyAlgorithm);
			this.privateKey = keyFactory.generatePrivate(privateKeySpec);
			this.privateKeyAlgorithm = privateKeyAlgorithm;
			this.privateKeyPEMString = privateKeyPEM;
		}
	}

	// Sign an XML document according to the SOAP signing rules
	public byte[] signDocument(String packedDocument) throws SAXException, TransformationException, XMLSecurityException, XMLSignatureException, IOException {
		// Returns the canonical bytes of the whole signed document. A certificate and private key
		// must be set first, or the X509Data or sign step fails.
		Document doc;
		Element sel;
		NodeList nodeList;
		Element childNode;
		ByteArrayOutputStream outputStream;
	    Transforms transforms;

		// Parse the XML
		doc = documentBuilder.parse(new org.xml.sax.InputSource(new StringReader(packedDocument)));

		// Register the id attributes so that references can be resolved
		nodeList = doc.getElementsByTagName("*");
		// The parser loads no DTD or schema, so no attribute is known as an ID and the "#Body"
		// reference could not be resolved. On each element, the first non-empty spelling in the
		// order id, ID, Id, iD is declared as its ID. Other spellings on the same element stay
		// undeclared.
		for (int ix = 0; ix < nodeList.getLength(); ix++) {
			childNode = (Element) nodeList.item(ix);
			if (!childNode.getAttribute("id").isEmpty()) {
				childNode.setIdAttribute("id", true);
			} else if (!childNode.getAttribute("ID").isEmpty()) {
				childNode.setIdAttribute("ID", true);
			} else if (!childNode.getAttribute("Id").isEmpty()) {
				childNode.setIdAttribute("Id", true);
			} else if (!childNode.getAttribute("iD").isEmpty()) {
				childNode.setIdAttribute("iD", true);
			}
		}

		// Get the Header element which will hold the signature
		sel = (Element) doc.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Header").item(0);

		// Build the signature information
		Element signatureElement = doc.createElementNS("", "SOAP-SEC:Signature");
		signatureElement.setAttributeNS("", "mustUnderstand", "1");
		signatureElement.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:SOAP-SEC", "http://www.schemas.xmlsoap.org/soap/security/2000-12");

		// Add the transforms for the body element
		transforms = new Transforms(doc);
		// The enveloped-signature transform drops the Signature element from the digested data.
		// The with-comments canonicalization keeps comments in it, matching the with-comments
		// output at the end.
		transforms.addTransform("http://www.w3.org/2000/09/xmldsig#enveloped-signature");
		transforms.addTransform("http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments");

		// Create the XMLSignature, but don't sign it yet
		XMLSignature signature = new XMLSignature(doc, "", "http://www.w3.org/2000/09/xmldsig#rsa-sha1");

		// The signature method is RSA with SHA-1, so signing needs an RSA private key whatever
		// privateKeyAlgorithm names.
		signatureElement.appendChild(signature.getElement());
		// Only the first SOAP 1.1 envelope Header is used. If there is none, sel is null and this
		// call throws, so the request yields only the separator. "#Body" must equal a value
		// declared by the ID loop above.
		sel.appendChild(signatureElement);		// Append the signature to the header

		// Reference the body so the signature covers its content
		signature.addDocument("#Body", transforms, "http://www.w3.org/2000/09/xmldsig#sha1");

		// Add the X509Data
		X509Data x509data = new X509Data(doc);
		// KeyInfo carries only the issuer name and serial number, not the certificate itself, so
		// the receiver must already hold the certificate.
		x509data.addIssuerSerial(this.certificate.getIssuerDN().getName(), this.certificate.getSerialNumber());
		signature.getKeyInfo().add(x509data);

		// Sign
		signature.sign(this.privateKey);

		// Output
		outputStream = new ByteArrayOutputStream();
		// Canonical XML is written as UTF-8 and keeps comments, so the output is in the same
		// canonical form used for the digest.
		XMLUtils.outputDOMc14nWithComments(doc, outputStream);

		return outputStream.toByteArray();
	}

	//Static methods
	/**
	 * The main method that receives the certificate, private key, and document to sign on the standard input stream (formatted as described above)
	 * 
	 * @param args
	 *            Command line parameters (not used)
	 */
	public static void main(String[] args) throws Throwable {

		// Log errors
		try {
			boolean endFlag;
			StringBuilder inputStringbuilder;
			int fromChar;
			boolean characterFlag;
			XMLSerialize xmlSerialize;
			String certificatePEM;
			String privateKeyPEM;
			String privateKeyAlgorithm;
			String packedDocument;
			byte[] output;
			Exception exception;

			// Init and the document builder are set up once for the session. A failure here is
			// logged and rethrown, ending the program before any request is read.
			init();
			SoapSigner soapSigner = new SoapSigner();
			BufferedReader inputReader = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
			PrintStream outputStream = System.out;

			// Requests are split on NUL characters. Text after the last NUL with no NUL following
			// it is dropped at end of input. Every complete request, even an empty one, yields
			// exactly one NUL on output.
			endFlag = false;
			while (!endFlag) {
				inputStringbuilder = new StringBuilder();
				characterFlag = false;
				while (!endFlag && !characterFlag) {
					fromChar = inputReader.read();
					if (fromChar == -1) {
						// end of the stream reached
						endFlag = true;
					} else if (fromChar == 0) {
						// end of the document string
						characterFlag = true;
					} else {
						// append the character
						inputStringbuilder.append((char) fromChar);
					}
				}

				// Process the input, if any
				if (!endFlag) {
					// log all errors for this document
					certificatePEM = "";
					// Values are reset for each request so an element missing from this request
					// does not reuse the previous request's text.
					privateKeyPEM = "";
					privateKeyAlgorithm = "";
					packedDocument = "";
					try {
						String inputString = inputStringbuilder.toString();

						// Input string found, process it
						xmlSerialize = new XMLSerialize();
						xmlSerialize.setXMLReader(inputString);
						xmlSerialize.getRootElement();
						if (!xmlSerialize.nameEquals("soapSigner")) {
							throw new javax.xml.stream.XMLStreamException("Invalid root element name - " + xmlSerialize.getNameLocalPart());
						}

						// Unknown sub elements are ignored, and a repeated element keeps its last
						// value.
						while (xmlSerialize.nextSubElement()) {
							if (xmlSerialize.nameEquals("certificate")) {
								certificatePEM = xmlSerialize.getString();
							} else if (xmlSerialize.nameEquals("privateKey")) {
								privateKeyPEM = xmlSerialize.getString();
							} else if (xmlSerialize.nameEquals("privateKeyAlgorithm")) {
								privateKeyAlgorithm = xmlSerialize.getString();
							} else if (xmlSerialize.nameEquals("document")) {
								packedDocument = xmlSerialize.getString();
							}
						}

						soapSigner.setCertificateFromPEM(certificatePEM);
						soapSigner.setPrivateKeyFromPEM(privateKeyAlgorithm, privateKeyPEM);
						output = soapSigner.signDocument(packedDocument);
						// Output is written only after signing succeeds, so a failed request never
						// emits partial XML.
						outputStream.write(output);
					} catch (Exception e) {
						// Only Exceptions are caught here. An Error escapes to the outer handler
						// and ends the session.
						exception = e;
						writeLog("SoapSigner.signDocument failure", exception);
					}

					// end of the document string, write null character and flush the buffer to output
					outputStream.write((byte) 0);
					// The NUL is written on success and failure alike, so the caller can always
					// pair one reply with each request.
					outputStream.flush();
				}
			}
		} catch (Throwable t) {
			writeLog("SoapSigner.main abort", t);
			throw t;
		}
	}

	// Write the text and exception to the log file
	static void writeLog(String logMsg, Throwable exception) {
		// The log path is relative to the working directory and the file is opened for append. If
		// the directory is missing or a write fails, the entry is lost and no exception reaches
		// the caller.
		String logDirectory = "log";
		String logFileName = "exception_log.txt";
		FileWriter output = null;						// the opened connection for output
		PrintWriter writer = null;						// the opened writer

		try {
			String logFile = logDirectory + File.separator + logFileName;

			// Open the file
			output = new FileWriter(logFile, true);
			writer = new PrintWriter(new BufferedWriter(output));
			writer.println();
			writer.println("*** Warning ***");

			// Add time, program name, and log message
			GregorianCalendar gc = new GregorianCalendar();
			java.util.Formatter formatter = new java.util.Formatter();
			// Each %t conversion consumes its own argument, hence the calendar passed five times:
			// year-month-day, 24-hour time, time zone.
			formatter.format("%tY-%tm-%td %tT %tZ", gc, gc, gc, gc, gc);
			writer.println("Time:           " + formatter);

			writer.println("Program:        com.prirezo.common.SoapSigner");
			if (logMsg != null && !logMsg.isEmpty()) {
				writer.println("Message:        " + logMsg);
			}
			if (exception != null) {
				writer.println();
				exception.printStackTrace(writer);
			}
			writer.println();
			writer.println("***************");
			writer.flush();
		} catch (Exception e) {
			// Ignore errors
		} finally {
			// Close the resources
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (Exception e) {
			}
			try {
				if (output != null) {
					output.close();
				}
			} catch (Exception e) {
			}
		}
	}

	// Private instance variables
	private DocumentBuilder documentBuilder = null;		// document builder

	// The working certificate and key
	private String certificatePEMString = "";		// certificate input PEM string (empty string == not set)
	private X509Certificate certificate = null;		// the working certificate
	private String privateKeyAlgorithm = "";		// private key algorithm
	private String privateKeyPEMString = "";		// private key PEM input string (empty string == not set)
	private PrivateKey privateKey = null;			// the working private key

}
