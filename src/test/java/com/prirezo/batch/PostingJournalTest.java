/*
 * Runs the posting journal with mode and title arguments, and once with none, checking which
 * transactions each mode prints, the debit and credit totals, and the header line.
 */
package com.prirezo.batch;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PostingJournalTest {

    @Test
    void modeAllPrintsEveryOriginalTransactionAndANetOfZero() throws Exception {
        // The arguments after the PDF path are the mode and the report title, and the title is
        // expected in the header beside the institution name.
        ReportRun run = ReportRun.run(PostingJournal::main, "batch/postingJournal.xml", "All", "Journal All");
        String text = run.text();
        assertTrue(text.contains("ACCT-POSTED"));
        assertTrue(text.contains("Decl ACCT-DECLMON"));
        assertTrue(text.contains("9003 Error Account closed"));
        assertFalse(text.contains("ACCT-DUPCOPY"));
        // Worked: one debit of 710.00 and one credit of -710.00 make two items netting 0.00.
        assertTrue(text.contains("Debits 1 710.00\nCredits 1 -710.00\nTotal/Net 2 0.00"));
        assertTrue(text.contains("Journal All - Test Credit Union"));
    }

    @Test
    void modeExceptionWithMonetaryPrintsDeclinedMonetaryOnly() throws Exception {
        ReportRun run = ReportRun.run(PostingJournal::main, "batch/postingJournal.xml", "ExceptionWithMonetary", "Journal Exceptions");
        String text = run.text();
        // The declined monetary item is expected with its comment, and the posted, error and
        // duplicate items are expected to be left out.
        assertTrue(text.contains("Decl ACCT-DECLMON Journal Comment Declined withdrawal"));
        assertFalse(text.contains("ACCT-POSTED"));
        assertFalse(text.contains("Account closed"));
        assertFalse(text.contains("ACCT-DUPCOPY"));
    }

    @Test
    void printsShortAchCodesDeclinedThenVoidedAndHeadersWithoutAPrologue() throws Exception {
        // With no mode or title arguments, this input is expected to print placeholder texts for
        // the title and institution name.
        String text = ReportRun.run(PostingJournal::main, "batch/postingJournalAch.xml").text();
        assertTrue(text.contains("TC: 27"));
        assertTrue(text.contains("Void/Decl ACCT-VOIDED"));
        assertTrue(text.contains("(No Report Title Specified) - (No CU Name Specified)\npage 1"));
    }
}
