package com.prirezo.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.security.signature.XMLSignature;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class SoapSignerTest {

    private static final String ENVELOPE = "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">"
            + "%s<SOAP-ENV:Body id=\"Body\"><transfer><amount>%s</amount></transfer></SOAP-ENV:Body></SOAP-ENV:Envelope>";

    @Test
    void signsEachRequestAndAnswersAFailedOneWithTheSeparatorAlone() throws Throwable {
        String input = request("<SOAP-ENV:Header/>", "10.00") + request("", "20.00") + request("<SOAP-ENV:Header/>", "30.00");
        String[] replies = run(input).split("\0", -1);
        assertEquals(4, replies.length);
        assertEquals("", replies[1]);
        assertEquals("", replies[3]);
        X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                new ByteArrayInputStream(java.util.Base64.getMimeDecoder().decode(resource("signer-cert.b64"))));
        assertTrue(verifies(replies[0], certificate));
        assertTrue(verifies(replies[2], certificate));
        assertTrue(replies[2].contains("<amount>30.00</amount>"));
        assertFalse(verifies(replies[0].replace("10.00", "99.00"), certificate));
    }

    private String request(String header, String amount) throws Exception {
        String document = String.format(ENVELOPE, header, amount).replace("&", "&amp;").replace("<", "&lt;");
        return "<soapSigner><certificate>" + resource("signer-cert.b64") + "</certificate><privateKey>" + resource("signer-key.b64")
                + "</privateKey><privateKeyAlgorithm>RSA</privateKeyAlgorithm><document>" + document + "</document></soapSigner>\0";
    }

    private String resource(String name) throws Exception {
        return new String(getClass().getResourceAsStream("/common/" + name).readAllBytes(), StandardCharsets.US_ASCII);
    }

    private static String run(String input) throws Throwable {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        System.setIn(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)));
        System.setOut(new PrintStream(output, true));
        try {
            SoapSigner.main(new String[0]);
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    private static boolean verifies(String signed, X509Certificate certificate) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(signed.getBytes(StandardCharsets.UTF_8)));
        Element body = (Element) document.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0);
        body.setIdAttribute("id", true);
        Element signature = (Element) document.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature").item(0);
        return new XMLSignature(signature, "").checkSignatureValue(certificate);
    }
}
