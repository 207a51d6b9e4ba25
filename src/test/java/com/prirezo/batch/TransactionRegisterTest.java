/*
 * Runs the transaction register on the posting journal's input with a mode and a title. With All,
 * every transaction is expected under the command-line title, and declined ones are marked Decl.
 * With Exception, only declined transactions are expected.
 */
package com.prirezo.batch;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TransactionRegisterTest {

    @Test
    void modeAllPrintsEveryTransactionUnderTheCommandLineTitle() throws Exception {
        ReportRun run = ReportRun.run(TransactionRegister::main, "batch/postingJournal.xml", "All", "Register All");
        String text = run.text();
        assertTrue(text.contains(" 9001 Usr:"));
        assertTrue(text.contains(" 9002 Decl Usr:"));
        assertTrue(text.contains(" 9003 Decl Usr:"));
        assertTrue(text.contains("Report Title Register All"));
        // The report title comes from the arguments, so the input's own title text is expected to
        // be absent.
        assertFalse(text.contains("Posting Journal Test"));
    }

    @Test
    void modeExceptionKeepsOnlyDeclinedTransactions() throws Exception {
        ReportRun run = ReportRun.run(TransactionRegister::main, "batch/postingJournal.xml", "Exception", "Register Exceptions");
        String text = run.text();
        assertFalse(text.contains("9001"));
        assertTrue(text.contains(" 9002 Decl Usr:"));
        assertTrue(text.contains("No Error Account closed"));
        // The declined item's comment line is expected to carry its count and amounts.
        assertTrue(text.contains("Comment 1 -50.00 -50.00"));
    }
}
