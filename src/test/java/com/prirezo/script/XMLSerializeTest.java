package com.prirezo.script;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.stream.XMLStreamException;

import org.junit.jupiter.api.Test;

class XMLSerializeTest {

    @Test
    void writesAQueryAndReadsItBackToTheSameValues() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLSerialize writer = new XMLSerialize();
        writer.setXMLWriter(out);
        writer.putStartDocument();
        writer.putBatchQuery("2026-12-01");
        writer.putSequence();
        writer.putTransaction();
        writer.putStep();
        writer.putRecord("share");
        writer.put("accountNumber", "0001234");
        writer.put("balance", new Money("-1234.56"));
        writer.put("rate", new Rate("5.125"));
        writer.put("shareSerial", new Serial("42"));
        writer.put("category", new Option("S", "Share"));
        writer.put("count", 7L);
        writer.put("zero", new Money(0L));
        writer.put();
        writer.put();
        writer.put();
        writer.put();
        writer.put();
        writer.putEndDocument();
        String xml = out.toString(StandardCharsets.UTF_8);
        assertTrue(xml.contains("fileDate=\"2026-12-01\""));
        assertFalse(xml.contains("zero"));

        XMLSerialize reader = new XMLSerialize();
        reader.setQueryNamespaceURI();
        reader.setXMLReader(xml);
        reader.getRootElement();
        assertTrue(reader.nameEquals("query"));
        for (String container : new String[] { "sequence", "transaction", "step", "record" }) {
            assertTrue(reader.nextSubElement());
            assertTrue(reader.nameEquals(container));
        }
        assertTrue(reader.nextSubElement());
        assertEquals("0001234", reader.getString());
        assertTrue(reader.nextSubElement());
        assertEquals(-123456L, reader.getMoney().getPennies());
        assertTrue(reader.nextSubElement());
        assertTrue(reader.getRate().equals(new Rate("5.125")));
        assertTrue(reader.nextSubElement());
        assertTrue(reader.getSerial().equals(new Serial("42")));
        assertTrue(reader.nextSubElement());
        Option option = reader.getOption();
        assertEquals("S", option.getCode());
        assertEquals("Share", option.getDescription());
        assertTrue(reader.nextSubElement());
        assertEquals("7", reader.getString());
        assertFalse(reader.nextSubElement());
    }

    @Test
    void badMoneyRateOrSerialTextIsRefused() throws Exception {
        assertThrows(ScriptException.class, () -> new Money("12.3"));
        assertThrows(ScriptException.class, () -> new Rate("5.1x"));
        assertThrows(ScriptException.class, () -> new Serial("-5"));
        XMLSerialize reader = new XMLSerialize();
        reader.setXMLReader("<r><m>12</m></r>");
        reader.getRootElement();
        reader.nextSubElement();
        assertThrows(XMLStreamException.class, reader::getMoney);
    }
}
