/*
 * Runs the FIDM program and checks an account block with its balance and address on page one, and
 * the reported amount and inquiry year-month on page two.
 */
package com.prirezo.batch;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class FIDMTest {

    @Test
    void printsAccountsAndTheReportedAmount() throws Exception {
        ReportRun run = ReportRun.run(FIDM::main, "batch/fidm.xml");
        assertTrue(run.pages[0].contains("111-22-3333 Dana Debtor Y 5001\nTy: TrFnd: Payee: Bal: 1,500.00\nAddr: 1 Elm St,Dover,DE"));
        assertTrue(run.pages[0].contains("444-55-6666 Evan Owes Y 5002"));
        assertTrue(run.pages[1].contains("Reported Amount 1,750.25"));
        assertTrue(run.pages[1].contains("Inquiry Year and Month 2026-11"));
    }
}
