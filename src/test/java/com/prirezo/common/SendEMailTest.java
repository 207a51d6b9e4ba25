package com.prirezo.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

class SendEMailTest {

    @RegisterExtension
    static GreenMailExtension smtp = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort());

    private static String[] args(String... more) {
        String[] base = { "-smtpHost=127.0.0.1", "-smtpPort=" + smtp.getSmtp().getPort(), "-smtpAuthenticationEnable=false",
                "-fromAddress=batch@cu.test" };
        String[] all = new String[base.length + more.length];
        System.arraycopy(base, 0, all, 0, base.length);
        System.arraycopy(more, 0, all, base.length, more.length);
        return all;
    }

    @Test
    void sendsAnHtmlMessageWithAnAttachmentToEveryRecipient(@TempDir Path dir) throws Exception {
        byte[] report = { 37, 80, 68, 70, 0, 1, 2, (byte) 255 };
        Path file = Files.write(dir.resolve("out.pdf"), report);
        SendEMail.main(args("-toAddresses=ann@cu.test,bob@cu.test", "-ccAddresses=cy@cu.test", "-subject=Daily report",
                "-bodyText=<b>Attached</b>", "-bodyFormat=html", "-attachmentPathName=" + file + ":Daily.pdf"));

        MimeMessage[] received = smtp.getReceivedMessages();
        assertEquals(3, received.length);
        MimeMessage message = received[0];
        assertEquals("Daily report", message.getSubject());
        assertEquals("ann@cu.test, bob@cu.test", message.getHeader("To", ", "));
        assertEquals("cy@cu.test", message.getHeader("Cc", ", "));
        Multipart parts = (Multipart) message.getContent();
        assertTrue(parts.getBodyPart(0).isMimeType("text/html"));
        assertEquals("<b>Attached</b>", parts.getBodyPart(0).getContent());
        assertEquals("Daily.pdf", parts.getBodyPart(1).getFileName());
        assertArrayEquals(report, parts.getBodyPart(1).getInputStream().readAllBytes());
    }

    @Test
    void keepsNonAsciiBodyText() throws Exception {
        SendEMail.main(args("-toAddresses=ann@cu.test", "-subject=Notice", "-bodyText=Grüße, 5 €"));
        assertEquals("Grüße, 5 €", smtp.getReceivedMessages()[0].getContent());
    }

    @Test
    void refusesAMessageWithNoRecipientNoContentOrAnUnknownOption() {
        assertEquals("To Addresses must be specified",
                assertThrows(Exception.class, () -> SendEMail.main(args("-subject=Hello"))).getMessage());
        assertEquals("Subject or Body must be specified",
                assertThrows(Exception.class, () -> SendEMail.main(args("-toAddresses=ann@cu.test"))).getMessage());
        assertEquals("Invalid argument - -bodyColor=red",
                assertThrows(Exception.class, () -> SendEMail.main(args("-toAddresses=ann@cu.test", "-bodyColor=red"))).getMessage());
        assertEquals(0, smtp.getReceivedMessages().length);
    }
}
