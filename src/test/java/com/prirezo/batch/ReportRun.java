/*
 * Runs a report program's main in this JVM, passing the resource's file path and a temp PDF path
 * as its first two arguments, and captures standard output while it runs. It then extracts each
 * page's text from the PDF and deletes the file. The captured output has to be exactly a pageCount
 * element matching the PDF, so every run also checks that count. Tests read pages, text() and
 * pagesWith(), and use the raw pdf bytes for position checks.
 */
package com.prirezo.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Runs a report program's main on a test resource and reads back the PDF it writes.
 */
public class ReportRun {

    public interface Main {
        void main(String[] args) throws Exception;
    }

    public final String[] pages;
    public final byte[] pdf;

    private ReportRun(String[] pages, byte[] pdf) {
        this.pages = pages;
        this.pdf = pdf;
    }

    /** Runs main(input, pdf, extra...), checks the printed page count and returns the pages' text. */
    public static ReportRun run(Main main, String resource, String... extra) throws Exception {
        Path pdf = Files.createTempFile("report", ".pdf");
        String[] args = new String[2 + extra.length];
        // The resource URL is turned into a file path, so it has to lie on the file system rather
        // than inside a jar.
        args[0] = new File(ReportRun.class.getResource("/" + resource).toURI()).getPath();
        args[1] = pdf.toString();
        System.arraycopy(extra, 0, args, 2, extra.length);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            main.main(args);
        } finally {
            // Restored in finally so a failing main does not leave System.out captured for the
            // tests that follow.
            System.setOut(out);
        }
        byte[] bytes = Files.readAllBytes(pdf);
        PdfReader reader = new PdfReader(bytes);
        PdfTextExtractor extractor = new PdfTextExtractor(reader);
        String[] pages = new String[reader.getNumberOfPages()];
        for (int i = 0; i < pages.length; i++)
            pages[i] = extractor.getTextFromPage(i + 1);
        reader.close();
        Files.delete(pdf);
        // trim removes the line break after the element; any other output from main fails the run.
        assertEquals("<root><pageCount>" + pages.length + "</pageCount></root>", printed.toString("UTF-8").trim());
        return new ReportRun(pages, bytes);
    }

    public String text() {
        return String.join("\n", pages);
    }

    /** How many pages hold the text. */
    public int pagesWith(String text) {
        int count = 0;
        for (String page : pages)
            if (page.contains(text)) count++;
        return count;
    }
}
