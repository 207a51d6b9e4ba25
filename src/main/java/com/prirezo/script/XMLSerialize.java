/*
 * Reads and writes a nested XML query format through StAX. For reading, a caller sets an event
 * reader, calls getRootElement, then loops on nextSubElement and reads each child's name,
 * attributes and text with the getters; every read goes through nextEvent, which keeps
 * elementDepth so skipElement can drain a subtree. For writing, a caller sets either a stream
 * writer or an event writer with a factory, calls putStartDocument, then pairs each opening put
 * call with put(), and ends with putEndDocument. Each writer method branches on whether
 * streamWriter is set, and the shared namespaceURI feeds both element matching on input and QNames
 * on output.
 */
package com.prirezo.script;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.Iterator;
import java.util.LinkedList;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.Namespace;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

public class XMLSerialize
{
	/**
	 * putQuery switches the shared namespace to this URI, so every later element name and
	 * nameEquals call uses it until it is changed again.
	 */
	public static final String QUERY_NS_URI = "http://www.prirezo.com/queryLanguage/v1.0";

	// XML input
	private XMLEventReader reader = null;
	// XML output
	private XMLStreamWriter streamWriter = null;
	/**
	 * Used only when streamWriter is null, which is the test every writer method makes first.
	 */
	private XMLEventWriter eventWriter = null;
	/**
	 * Builds the events for the event-writer path; a null factory passed to setXMLWriter is
	 * replaced by XMLEventFactory.newInstance().
	 */
	private XMLEventFactory eventFactory = null;

	// Namespace associated with all elements and attributes
	private String namespaceURI = "";

	// Current element node
	private StartElement element = null;

	// Attribute list iterator
	private Iterator attributeIterator = null;

	// Current attribute
	private Attribute attribute = null;

	// Element depth
	private int elementDepth = 1;

	// Element name stack
	private LinkedList<QName> qNameList = null;

	// Output options
	private boolean formattingEnabled = true; // Add newline/spaces between elements

	// Indent depth, use indent < 0 for no tracking
	private int indentDepth = -1;

	public void setQueryNamespaceURI()
	{
		setNamespaceURI(QUERY_NS_URI);
	}

	/**
	 * Null is stored as "" so the equals calls in nameEquals and attributeNameEquals, and the
	 * QNames built for output, never see a null URI.
	 */
	public void setNamespaceURI(String namespaceURI)
	{
		if (namespaceURI == null)
			this.namespaceURI = "";
		else
			this.namespaceURI = namespaceURI;
	}

	public void clearNamespaceURI()
	{
		namespaceURI = "";
	}

	public String getNamespaceURI()
	{
		return namespaceURI;
	}

	public void setXMLReader(String xml) throws XMLStreamException
	{
		XMLInputFactory factory = XMLInputFactory.newInstance();
		// External entities are turned off before the reader is created, so entity references to
		// outside resources are not resolved.
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		setXMLReader(factory.createXMLEventReader(new StringReader(xml)));
	}

	public void setXMLReader(InputStream inputStream) throws XMLStreamException
	{
		XMLInputFactory factory = XMLInputFactory.newInstance();
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		setXMLReader(factory.createXMLEventReader(inputStream));
	}

	/**
	 * Depth starts at 1 so consuming the root start tag brings it to 2, and consuming the root end
	 * tag brings it back to 1.
	 */
	public void setXMLReader(XMLEventReader reader)
	{
		this.reader = reader;
		element = null;
		attributeIterator = null;
		attribute = null;
		elementDepth = 1;
	}

	/**
	 * Peeks rather than reads so the prolog events are dropped but the root start tag is left for
	 * nextSubElement, which then consumes it, counts its depth and makes it the current element.
	 */
	public void getRootElement() throws XMLStreamException
	{
		boolean found = false;
		elementDepth = 1;
		while (!found)
		{
			XMLEvent event = reader.peek();
			if (event.getEventType() == XMLEvent.START_ELEMENT)
				found = true;
			else
				reader.nextEvent();
		}
		if (!nextSubElement())
			throw new XMLStreamException("Root element not found");
	}

	/**
	 * Returns true with the current element set when the next non-whitespace event is a start tag,
	 * or false once an end tag comes first, which means the container has no more children and its
	 * end tag is now consumed. Before calling this again, a caller must consume the found child
	 * through its end tag, for example with getString, getOption, an inner nextSubElement loop run
	 * to false, or skipElement; otherwise the child's own end tag ends the loop early.
	 */
	public boolean nextSubElement() throws XMLStreamException
	{
		element = null;
		attributeIterator = null;
		attribute = null;
		boolean found = false;
		while (!found)
		{
			XMLEvent event = nextEvent();
			int eventType = event.getEventType();
			if (eventType == XMLEvent.END_ELEMENT)
				found = true;
			else if (eventType == XMLEvent.START_ELEMENT)
			{
				found = true;
				element = event.asStartElement();
			}
			else if (eventType == XMLEvent.CHARACTERS)
			{
				// Whitespace between tags is allowed, but any other text inside a container is an
				// error.
				if (!event.asCharacters().isWhiteSpace())
					throw new XMLStreamException("Container element has unexpected character data");
			}
			else if (eventType == XMLEvent.COMMENT || eventType == XMLEvent.PROCESSING_INSTRUCTION)
				continue;
			else
				throw new XMLStreamException("Container element has an unexpected XML tag");
		}
		return element != null;
	}

	public boolean nameEquals(String localName)
	{
		// Needs a current element, so it is valid only after nextSubElement or getRootElement
		// returned true and before the next event is read.
		QName qName = element.getName();
		return qName.getLocalPart().equals(localName) && qName.getNamespaceURI().equals(namespaceURI);
	}

	public boolean nameEquals(QName name)
	{
		QName qName = element.getName();
		return qName.getLocalPart().equals(name.getLocalPart()) && qName.getNamespaceURI().equals(name.getNamespaceURI());
	}

	public String getNameLocalPart()
	{
		return element.getName().getLocalPart();
	}

	public String getNameNamespaceURI()
	{
		return element.getName().getNamespaceURI();
	}

	/**
	 * The iterator is created on the first call after each new element, so successive calls walk
	 * that element's attributes in order and return false after the last one.
	 */
	public boolean nextAttribute()
	{
		attribute = null;
		if (attributeIterator == null)
			attributeIterator = element.getAttributes();
		if (attributeIterator.hasNext())
			attribute = (Attribute)attributeIterator.next();
		return attribute != null;
	}

	public boolean attributeNameEquals(String localName)
	{
		// Not strictly check namespace, if it available it should match
		QName qName = attribute.getName();
		String namespaceURI = qName.getNamespaceURI();
		// An unprefixed attribute has an empty namespace and is accepted; a namespaced one must
		// match the shared URI.
		return qName.getLocalPart().equals(localName) && (namespaceURI.equals("") || namespaceURI.equals(this.namespaceURI));
	}

	public String getAttributeString()
	{
		return attribute.getValue();
	}

	/**
	 * Text can arrive as several CHARACTERS or CDATA events, so the pieces are joined. The end tag is
	 * consumed, and a nested element throws. An element with no text yields "" rather than null.
	 */
	public String getString() throws XMLStreamException
	{
		String string = null;
		boolean done = false;
		while (!done)
		{
			XMLEvent event = nextEvent();
			int eventType = event.getEventType();
			// Any start tag would have thrown first, so an end tag met here is always the current
			// element's own, and consuming it brings the depth back to the container's level.
			if (eventType == XMLEvent.END_ELEMENT)
				done = true;
			else if (eventType == XMLEvent.CHARACTERS || eventType == XMLEvent.CDATA)
			{
				if (string == null)
					string = event.asCharacters().getData();
				else
				{
					String data = event.asCharacters().getData();
					if (data != null)
						string += data;
				}
			}
			else if (eventType == XMLEvent.COMMENT || eventType == XMLEvent.PROCESSING_INSTRUCTION)
				continue;
			else
				throw new XMLStreamException("String data contains an unexpected XML tag");
		}
		if (string == null)
			string = "";
		return string;
	}

	/**
	 * Only the option attribute counts. Any text or CDATA inside the element is read and dropped
	 * up to the end tag, and a missing attribute gives "". This must run before any other read,
	 * because nextEvent clears the element that the attributes come from.
	 */
	public String getOptionAsString() throws XMLStreamException
	{
		String string = null;
		attributeIterator = null;
		// The loop stops at the first matching attribute, so any later duplicate is ignored.
		while (string == null && nextAttribute())
		{
			if (attributeNameEquals("option"))
				string = getAttributeString();
		}
		boolean done = false;
		while (!done)
		{
			XMLEvent event = nextEvent();
			int eventType = event.getEventType();
			if (eventType == XMLEvent.END_ELEMENT)
				done = true;
			else if (eventType != XMLEvent.CHARACTERS && eventType != XMLEvent.CDATA && eventType != XMLEvent.COMMENT && eventType != XMLEvent.PROCESSING_INSTRUCTION)
				throw new XMLStreamException("Option data contains an unexpected XML tag");
		}
		if (string == null)
			string = "";
		return string;
	}

	/**
	 * Reads the option attribute first, because getString reads events and clears the current
	 * element. The code stays null when the attribute is absent, while the description becomes ""
	 * for an element with no text.
	 */
	public Option getOption() throws XMLStreamException
	{
		String code = null;
		attributeIterator = null;
		while (code == null && nextAttribute())
		{
			if (attributeNameEquals("option"))
				code = getAttributeString();
		}
		return new Option(code, getString());
	}

	/**
	 * An empty element passes "" to the conversion, and a false result from fromKeyBridgeString
	 * becomes an XMLStreamException; getMoney and getRate follow the same pattern.
	 */
	public Serial getSerial() throws XMLStreamException
	{
		String string = getString();
		Serial serial = new Serial();
		if (!serial.fromKeyBridgeString(string))
			throw new XMLStreamException("Invalid String to Serial conversion");
		return serial;
	}

	public Money getMoney() throws XMLStreamException
	{
		String string = getString();
		Money money = new Money();
		if (!money.fromKeyBridgeString(string))
			throw new XMLStreamException("Invalid String to Money conversion");
		return money;
	}

	public Rate getRate() throws XMLStreamException
	{
		String string = getString();
		Rate rate = new Rate();
		if (!rate.fromKeyBridgeString(string))
			throw new XMLStreamException("Invalid String to Rate conversion");
		return rate;
	}

	public StartElement getElement()
	{
		return element;
	}

	public int getElementDepth()
	{
		return elementDepth;
	}

	/**
	 * Drains events until depth falls below the current level. For example, with a child found at
	 * depth 3, events are read until its end tag brings the depth to 2, and nested tags raise and
	 * lower the depth along the way.
	 */
	public void skipElement() throws XMLStreamException
	{
		skipElement(elementDepth);
	}

	/**
	 * A caller can pass a depth saved earlier from getElementDepth to leave several levels at
	 * once.
	 */
	public void skipElement(int depth) throws XMLStreamException
	{
		while (elementDepth >= depth)
			nextEvent();
	}

	public XMLEvent nextEvent() throws XMLStreamException
	{
		// Reading any event invalidates the current element and attribute, so element getters are
		// only meaningful between finding an element and the next read.
		element = null;
		attributeIterator = null;
		attribute = null;
		XMLEvent event = reader.nextEvent();
		int eventType = event.getEventType();
		if (eventType == XMLEvent.START_ELEMENT)
			elementDepth += 1;
		else if (eventType == XMLEvent.END_ELEMENT)
			elementDepth -= 1;
		return event;
	}

	public void setXMLWriter(OutputStream outputStream) throws XMLStreamException
	{
		XMLOutputFactory factory = XMLOutputFactory.newInstance();
		setXMLWriter(factory.createXMLStreamWriter(outputStream));
	}

	/**
	 * setDefaultNamespace only binds the URI and does not write a declaration, which is why
	 * putQuery writes xmlns itself. The namespace is captured here, so a later setNamespaceURI
	 * does not rebind it. An indent of -1 makes the first format call write nothing.
	 */
	public void setXMLWriter(XMLStreamWriter streamWriter) throws XMLStreamException
	{
		this.streamWriter = streamWriter;
		this.streamWriter.setDefaultNamespace(namespaceURI);
		indentDepth = -1;
	}

	/**
	 * qNameList records open element names because the event path must supply the name again for
	 * each end tag.
	 */
	public void setXMLWriter(XMLEventWriter eventWriter, XMLEventFactory eventFactory) throws XMLStreamException
	{
		this.eventWriter = eventWriter;
		this.eventWriter.setDefaultNamespace(namespaceURI);
		this.eventFactory = eventFactory;
		if (this.eventFactory == null)
			this.eventFactory = XMLEventFactory.newInstance();
		qNameList = new LinkedList<QName>();
		indentDepth = -1;
	}

	public void setFormattingEnabled(boolean enabled)
	{
		formattingEnabled = enabled;
	}

	/**
	 * Indent 0 makes the first element start on a new line after the declaration; on the event
	 * path the name stack is reset for the new document.
	 */
	public void putStartDocument() throws XMLStreamException
	{
		if (streamWriter != null)
			streamWriter.writeStartDocument("1.0");
		else
		{
			eventWriter.add(eventFactory.createStartDocument());
			qNameList = new LinkedList<QName>();
		}
		indentDepth = 0;
	}

	public void putStartDocument(String encoding, String version, boolean standalone) throws XMLStreamException
	{
		if (streamWriter != null)
			streamWriter.writeStartDocument(encoding, version);
		else
		{
			eventWriter.add(eventFactory.createStartDocument(encoding, version, standalone));
			qNameList = new LinkedList<QName>();
		}
		indentDepth = 0;
	}

	public void putBatchQuery(String fileDate) throws XMLStreamException
	{
		putQuery(null, null, fileDate);
	}

	public void putInteractiveQuery(String sessionId) throws XMLStreamException
	{
		putQuery(sessionId, null, null);
	}

	public void putInteractiveQuery(String sessionId, String msgId) throws XMLStreamException
	{
		putQuery(sessionId, msgId, null);
	}

	/**
	 * Changes the shared namespace for the rest of the session, not only for this element. On the
	 * stream path xmlns is written as a plain attribute after the unprefixed start tag; on the
	 * event path it becomes a default namespace event.
	 */
	public void putQuery(String sessionId, String msgId, String fileDate) throws XMLStreamException
	{
		setQueryNamespaceURI();
		if (streamWriter != null)
		{
			put("query");
			streamWriter.writeAttribute("xmlns", namespaceURI);
			// msgId is written even when empty, while an empty sessionId or fileDate is omitted.
			if (msgId != null)
				streamWriter.writeAttribute("msgId", msgId);
			if (sessionId != null && !sessionId.isEmpty())
				streamWriter.writeAttribute("sessionId", sessionId);
			if (fileDate != null && !fileDate.isEmpty())
				streamWriter.writeAttribute("fileDate", fileDate);
		}
		else
		{
			LinkedList<Namespace> namespaceList = new LinkedList<Namespace>();
			namespaceList.add(eventFactory.createNamespace(namespaceURI));
			LinkedList<Attribute> attributeList = new LinkedList<Attribute>();
			if (msgId != null)
				attributeList.add(eventFactory.createAttribute("msgId", msgId));
			if (sessionId != null && !sessionId.isEmpty())
				attributeList.add(eventFactory.createAttribute("sessionId", sessionId));
			if (fileDate != null && !fileDate.isEmpty())
				attributeList.add(eventFactory.createAttribute("fileDate", fileDate));
			put("query", attributeList.iterator(), namespaceList.iterator());
		}
	}

	public void putSequence() throws XMLStreamException
	{
		putSequence(false, null);
	}

	public void putSequence(boolean abort) throws XMLStreamException
	{
		putSequence(abort, null);
	}

	/**
	 * onException="abort" appears only when abort is true, and an empty time zone is omitted.
	 */
	public void putSequence(boolean abort, String defaultTimeZone) throws XMLStreamException
	{
		if (streamWriter != null)
		{
			put("sequence");
			if (abort)
				streamWriter.writeAttribute("onException", "abort");
			if (defaultTimeZone != null && !defaultTimeZone.isEmpty())
				streamWriter.writeAttribute("defaultTimeZone", defaultTimeZone);
		}
		else
		{
			LinkedList<Attribute> attributeList = new LinkedList<Attribute>();
			if (abort)
				attributeList.add(eventFactory.createAttribute("onException", "abort"));
			if (defaultTimeZone != null && !defaultTimeZone.isEmpty())
				attributeList.add(eventFactory.createAttribute("defaultTimeZone", defaultTimeZone));
			put("sequence", attributeList.iterator(), null);
		}
	}

	public void putTransaction() throws XMLStreamException
	{
		// Opens an element that stays open until a matching put() call.
		put("transaction", null, null);
	}

	public void putStep() throws XMLStreamException
	{
		put("step", null, null);
	}

	public void putRecord() throws XMLStreamException
	{
		put("record", null, null);
	}

	public void putRecord(String label) throws XMLStreamException
	{
		if (streamWriter != null)
		{
			put("record");
			if (label != null && !label.isEmpty())
				streamWriter.writeAttribute("label", label);
		}
		else
		{
			LinkedList<Attribute> attributeList = new LinkedList<Attribute>();
			if (label != null && !label.isEmpty())
				attributeList.add(eventFactory.createAttribute("label", label));
			put("record", attributeList.iterator(), null);
		}
	}

	/**
	 * The stream path writes an unprefixed start tag and relies on the default namespace bound in
	 * setXMLWriter; the event path builds a QName in the shared namespace.
	 */
	public void put(String localName) throws XMLStreamException
	{
		if (streamWriter != null)
		{
			format();
			++indentDepth;
			streamWriter.writeStartElement(localName);
		}
		else
			put(localName, null, null);
	}

	public void put(String localName, Iterator attributes) throws XMLStreamException
	{
		put(localName, attributes, null);
	}

	public void put(String localName, Iterator attributes, Iterator namespaces) throws XMLStreamException
	{
		put(new QName(namespaceURI, localName), attributes, namespaces);
	}

	/**
	 * Indentation is written at the current depth, and then the depth is raised so children indent
	 * one level deeper. The stream path writes attributes before namespace declarations; the event
	 * path pushes the QName so put() can close it.
	 */
	public void put(QName qName, Iterator attributes, Iterator namespaces) throws XMLStreamException
	{
		format();
		++indentDepth;
		if (streamWriter != null)
		{
			streamWriter.writeStartElement(qName.getPrefix(), qName.getLocalPart(), qName.getNamespaceURI());
			if (attributes != null)
			{
				while (attributes.hasNext())
				{
					Attribute attribute = (Attribute)attributes.next();
					QName attrQName = attribute.getName();
					streamWriter.writeAttribute(attrQName.getPrefix(), attrQName.getNamespaceURI(), attrQName.getLocalPart(), attribute.getValue());
				}
			}
			if (namespaces != null)
			{
				while (namespaces.hasNext())
				{
					Namespace namespace = (Namespace)namespaces.next();
					streamWriter.writeNamespace(namespace.getPrefix(), namespace.getNamespaceURI());
				}
			}
		}
		else
		{
			qNameList.addLast(qName);
			eventWriter.add(eventFactory.createStartElement(qName, attributes, namespaces));
		}
	}

	/**
	 * The depth is lowered before formatting so the end tag lines up with its start tag. For
	 * example, a start tag written at depth 1 gets a newline and one space, its children get two
	 * spaces, and here the depth returns to 1 for the end tag. On the event path, a put() without
	 * a matching open element makes removeLast throw NoSuchElementException.
	 */
	public void put() throws XMLStreamException
	{
		--indentDepth;
		format();
		if (streamWriter != null)
			streamWriter.writeEndElement();
		else
			eventWriter.add(eventFactory.createEndElement(qNameList.removeLast(), null));
	}

	/**
	 * Writes a complete leaf element, so the indent depth is left unchanged. A null or empty value
	 * writes nothing at all.
	 */
	public void put(String localName, String string) throws XMLStreamException
	{
		if (string == null || string.isEmpty())
			return;
		format();
		if (streamWriter != null)
		{
			streamWriter.writeStartElement(localName);
			streamWriter.writeCharacters(string);
			streamWriter.writeEndElement();
		}
		else
		{
			QName qName = new QName(namespaceURI, localName);
			eventWriter.add(eventFactory.createStartElement(qName, null, null));
			eventWriter.add(eventFactory.createCharacters(string));
			eventWriter.add(eventFactory.createEndElement(qName, null));
		}
	}

	/**
	 * Unlike put(localName, string), an empty value still produces the element: a self-closing tag
	 * on the stream path, or a start and end pair on the event path.
	 */
	public void putForce(String localName, String string) throws XMLStreamException
	{
		format();
		if (streamWriter != null)
		{
			if (string == null || string.isEmpty())
				streamWriter.writeEmptyElement(localName);
			else
			{
				streamWriter.writeStartElement(localName);
				streamWriter.writeCharacters(string);
				streamWriter.writeEndElement();
			}
		}
		else
		{
			QName qName = new QName(namespaceURI, localName);
			eventWriter.add(eventFactory.createStartElement(qName, null, null));
			if (!(string == null || string.isEmpty()))
				eventWriter.add(eventFactory.createCharacters(string));
			eventWriter.add(eventFactory.createEndElement(qName, null));
		}
	}

	/**
	 * Same as putForce, except the text is written as a CDATA section.
	 */
	public void putCData(String localName, String string) throws XMLStreamException
	{
		format();
		if (streamWriter != null)
		{
			if (string == null || string.isEmpty())
				streamWriter.writeEmptyElement(localName);
			else
			{
				streamWriter.writeStartElement(localName);
				streamWriter.writeCData(string);
				streamWriter.writeEndElement();
			}
		}
		else
		{
			QName qName = new QName(namespaceURI, localName);
			eventWriter.add(eventFactory.createStartElement(qName, null, null));
			if (!(string == null || string.isEmpty()))
				eventWriter.add(eventFactory.createCData(string));
			eventWriter.add(eventFactory.createEndElement(qName, null));
		}
	}

	/**
	 * The text is checked and rewritten through a Money round trip, so output is in
	 * toKeyBridgeString form. Invalid text throws, while null or a zero amount writes nothing.
	 */
	public void putMoney(String localName, String string) throws XMLStreamException
	{
		if (string == null)
			return;
		Money money = new Money();
		if (!money.fromKeyBridgeString(string))
			throw new XMLStreamException("Invalid String to Money conversion");
		if (!money.isZero())
			put(localName, money.toKeyBridgeString());
	}

	public void put(String localName, Money money) throws XMLStreamException
	{
		if (money != null && !money.isZero())
			put(localName, money.toKeyBridgeString());
	}

	public void putRate(String localName, String string) throws XMLStreamException
	{
		if (string == null)
			return;
		Rate rate = new Rate();
		if (!rate.fromKeyBridgeString(string))
			throw new XMLStreamException("Invalid String to Rate conversion");
		if (!rate.isZero())
			put(localName, rate.toKeyBridgeString());
	}

	public void put(String localName, Rate rate) throws XMLStreamException
	{
		if (rate != null && !rate.isZero())
			put(localName, rate.toKeyBridgeString());
	}

	public void putSerial(String localName, String string) throws XMLStreamException
	{
		if (string == null)
			return;
		Serial serial = new Serial();
		if (!serial.fromKeyBridgeString(string))
			throw new XMLStreamException("Invalid String to Serial conversion");
		// Serial is left out when isNull is true, where Money and Rate are left out when zero.
		if (!serial.isNull())
			put(localName, serial.toKeyBridgeString());
	}

	public void put(String localName, Serial serial) throws XMLStreamException
	{
		if (serial != null && !serial.isNull())
			put(localName, serial.toKeyBridgeString());
	}

	public void put(String localName, Option option) throws XMLStreamException
	{
		if (option == null)
			return;
		putOption(localName, option.getCode(), option.getDescription());
	}

	public void putOption(String localName, String code) throws XMLStreamException
	{
		putOption(localName, code, null);
	}

	/**
	 * A null code writes nothing. With no description, the stream path writes a self-closing
	 * element carrying only the option attribute, which attaches to that tag because it is the
	 * most recent start.
	 */
	public void putOption(String localName, String code, String description) throws XMLStreamException
	{
		if (code == null)
			return;
		format();
		if (streamWriter != null)
		{
			if (description == null || description.isEmpty())
			{
				streamWriter.writeEmptyElement(localName);
				streamWriter.writeAttribute("option", code);
			}
			else
			{
				streamWriter.writeStartElement(localName);
				streamWriter.writeAttribute("option", code);
				streamWriter.writeCharacters(description);
				streamWriter.writeEndElement();
			}
		}
		else
		{
			LinkedList<Attribute> attributeList = new LinkedList<Attribute>();
			attributeList.add(eventFactory.createAttribute("option", code));
			QName qName = new QName(namespaceURI, localName);
			eventWriter.add(eventFactory.createStartElement(qName, attributeList.iterator(), null));
			if (!(description == null || description.isEmpty()))
				eventWriter.add(eventFactory.createCharacters(description));
			eventWriter.add(eventFactory.createEndElement(qName, null));
		}
	}

	/**
	 * Zero is omitted; for example 42 is written as the text "42", and a negative value keeps its
	 * minus sign.
	 */
	public void put(String localName, long value) throws XMLStreamException
	{
		if (value != 0)
			put(localName, String.valueOf(value));
	}

	public void put(XMLEvent event) throws XMLStreamException
	{
		// Raw events can only be passed through the event writer.
		if (streamWriter != null)
			throw new XMLStreamException("XML Stream Writer not supported");
		eventWriter.add(event);
	}

	/**
	 * Both paths flush, close and clear their writer, so another setXMLWriter call is needed
	 * before writing again. The event path first requires every opened element to have been closed
	 * by put().
	 */
	public void putEndDocument() throws XMLStreamException
	{
		if (streamWriter != null)
		{
			streamWriter.writeEndDocument();
			streamWriter.flush();
			streamWriter.close();
			streamWriter = null;
		}
		else
		{
			if (qNameList.size() != 0)
				throw new XMLStreamException("XML end tag is missing");
			eventWriter.add(eventFactory.createEndDocument());
			eventWriter.flush();
			eventWriter.close();
			eventWriter = null;
		}
	}

	/**
	 * A negative depth means no document start has been written; the depth is set to 0 and no
	 * whitespace is emitted. Otherwise a newline plus one space per level is written, for example
	 * "\n" and two spaces at depth 2. When formatting is off, nothing is written, but callers
	 * still track the depth.
	 */
	private void format() throws XMLStreamException
	{
		if (indentDepth < 0)
			indentDepth = 0;// Not tracking indent
		else if (formattingEnabled)
		{
			// Pretty print: newline followed by one space per indent level
			StringBuilder builder = new StringBuilder();

			builder.append("\n");
			for (int i = 0; i < indentDepth; i++)
				builder.append(" ");
			if (streamWriter != null)
				streamWriter.writeCharacters(builder.toString());
			else
				eventWriter.add(eventFactory.createSpace(builder.toString()));
		}
	}
}
