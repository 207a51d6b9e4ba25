/*
 * Runs the message server in a separate JVM whose working folder is a temp directory with cfg,
 * queue and log subfolders. A GreenMail SMTP server on a dynamic port catches what it sends. The
 * first test drops three message files into the queue and waits until they are handled. It then
 * stops the server through MessageServerService by writing a line to that process's standard
 * input, and checks the one delivered mail and the exception log. The second test checks that a
 * -shutdown run before the server starts does not stop it, while one run during its life does.
 */
package com.prirezo.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

class MessageServerTest {

    /**
     * The port is chosen at run time, so each test writes smtp.getSmtp().getPort() into its
     * message files rather than a fixed number.
     */
    @RegisterExtension
    static GreenMailExtension smtp = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort());

    /**
     * Polls up to 100 times, 100 ms apart (about ten seconds), then asserts once more, so a
     * condition never met fails the test instead of hanging it.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
            Thread.sleep(100);
        assertTrue(condition.getAsBoolean());
    }

    @Test
    void sendsTheQueueRetriesFailuresAndStopsOnShutdown(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("cfg"));
        Files.createDirectories(dir.resolve("queue"));
        Files.createDirectories(dir.resolve("log"));
        // Short check and retry intervals keep the run within the wait; the log checks below
        // expect the failing message to be retried once as .retry_1 and then abandoned.
        Files.writeString(dir.resolve("cfg/test.xml"), "<messageServerConfiguration><checkMilliseconds>200</checkMilliseconds>"
                + "<retryMilliseconds>200</retryMilliseconds><maxRetryCount>1</maxRetryCount></messageServerConfiguration>");
        String smtpLines = "smtpHost=127.0.0.1\nsmtpPort=" + smtp.getSmtp().getPort() + "\nsmtpAuthenticationEnable=false\nfromAddress=batch@cu.test\n";
        Path queue = dir.resolve("queue");
        // The HTML body lies between --body-- lines and the Base64 attachment is split over two
        // lines between --att-- lines; the checks below expect the body's line break kept and the
        // attachment content to be hello world.
        Files.writeString(queue.resolve("good.msg"), smtpLines + "toAddresses=ann@cu.test\nsubject=Statement ready\nbodyFormat=html\n"
                + "bodyTextBoundary=--body--\n<p>Your statement</p>\n<p>is ready.</p>\n--body--\n"
                + "attachmentName=note.txt\nattachmentMimeType=text/plain\nattachmentBoundary=--att--\naGVsbG8g\nd29ybGQ=\n--att--\n");
        // With no toAddresses line this message fails; the log is expected to show the first
        // failure, the abandoned retry_1 and the To Addresses error, and the file to end as
        // noto.msg.failed.
        Files.writeString(queue.resolve("noto.msg"), smtpLines + "subject=Nobody\n");
        // The body boundary is opened but never closed, which the log is expected to report as an
        // unexpected EOF.
        Files.writeString(queue.resolve("short.msg"), smtpLines + "toAddresses=ann@cu.test\nbodyTextBoundary=--body--\ncut off\n");

        // Runs through MessageServerService so that the -shutdown call happens in the same JVM as
        // the running server.
        Process service = java(dir, MessageServerService.class, "-cfg=test.xml");
        try {
            // Done when noto.msg has become .failed and both other files have left the queue.
            waitFor(() -> Files.exists(queue.resolve("noto.msg.failed")) && !Files.exists(queue.resolve("good.msg"))
                    && !Files.exists(queue.resolve("short.msg")));
            // Any line on standard input makes MessageServerService call -shutdown; it exits 0
            // only if the server thread ends within five seconds.
            service.getOutputStream().write('\n');
            service.getOutputStream().flush();
            assertTrue(service.waitFor(10, TimeUnit.SECONDS));
            // On failure the message shows the process output, which includes standard error
            // because java() merges the two streams.
            assertEquals(0, service.exitValue(), new String(service.getInputStream().readAllBytes()));
        } finally {
            // In finally so a server that does not stop never outlives the test.
            service.destroyForcibly();
        }

        MimeMessage[] received = smtp.getReceivedMessages();
        // Only good.msg is delivered; the other two files fail before sending.
        assertEquals(1, received.length);
        assertEquals("Statement ready", received[0].getSubject());
        Multipart parts = (Multipart) received[0].getContent();
        assertTrue(parts.getBodyPart(0).isMimeType("text/html"));
        // Mail transport ends lines with CRLF, so they are turned back into \n before comparing
        // with the body as written.
        assertEquals("<p>Your statement</p>\n<p>is ready.</p>", parts.getBodyPart(0).getContent().toString().replace("\r\n", "\n"));
        assertEquals("note.txt", parts.getBodyPart(1).getFileName());
        assertEquals("hello world", parts.getBodyPart(1).getContent());

        String log = Files.readString(dir.resolve("log/exception_log.txt"));
        assertTrue(log.contains("Send failure - queue" + File.separator + "noto.msg\n"));
        assertTrue(log.contains("Send failure - queue" + File.separator + "noto.msg.retry_1 - abandoned"));
        assertTrue(log.contains("To Addresses must be specified"));
        assertTrue(log.contains("Message file unexpected EOF - queue" + File.separator + "short.msg"));
        assertFalse(Files.exists(queue.resolve("noto.msg.retry_1")));
    }

    @Test
    void stopsOnAShutdownRunInAnotherJvmButNotOnOneLeftFromBefore(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("cfg"));
        Files.createDirectories(dir.resolve("queue"));
        Files.createDirectories(dir.resolve("log"));
        Files.writeString(dir.resolve("cfg/test.xml"), "<messageServerConfiguration><checkMilliseconds>200</checkMilliseconds></messageServerConfiguration>");
        // This shutdown runs before any server exists; it must exit 0 and must not stop the server
        // started next.
        assertEquals(0, java(dir, MessageServer.class, "-shutdown", "-cfg=test.xml").waitFor());
        Process server = java(dir, MessageServer.class, "-cfg=test.xml");
        try {
            // Written as .tmp and moved to .msg only when complete, since the server is already
            // polling the queue.
            Path message = Files.writeString(dir.resolve("queue/late.tmp"), "smtpHost=127.0.0.1\nsmtpPort=" + smtp.getSmtp().getPort()
                    + "\nsmtpAuthenticationEnable=false\nfromAddress=batch@cu.test\ntoAddresses=ann@cu.test\nsubject=Late\n");
            Files.move(message, dir.resolve("queue/late.msg"));
            waitFor(() -> smtp.getReceivedMessages().length == 1);
            // A shutdown from another JVM while the server runs must stop it, with exit code 0,
            // within ten seconds.
            assertEquals(0, java(dir, MessageServer.class, "-shutdown", "-cfg=test.xml").waitFor());
            assertTrue(server.waitFor(10, TimeUnit.SECONDS));
            assertEquals(0, server.exitValue(), new String(server.getInputStream().readAllBytes()));
        } finally {
            server.destroyForcibly();
        }
    }

    /** Starts main of the class in a JVM of its own, in the folder. */
    private static Process java(Path dir, Class<?> main, String... args) throws Exception {
        // Uses the current JVM's java binary and class path, so the child process sees the test
        // classes and their dependencies.
        List<String> command = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                System.getProperty("java.class.path"), main.getName()));
        command.addAll(List.of(args));
        // The temp folder is the working directory, so the relative cfg, queue and log paths
        // resolve inside it.
        return new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
    }
}
