/*
 * Runs the accounts payable program on its test input through ReportRun and checks the joined page
 * text for vendor names, an invoice line, a per-date totals line, the grand total and the
 * institution name.
 */
package com.prirezo.batch;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AccountsPayableTest {

    @Test
    void printsInvoicesDueDateTotalsAndGrandTotal() throws Exception {
        ReportRun run = ReportRun.run(AccountsPayable::main, "batch/accountsPayable.xml");
        // Joining every page lets each check pass wherever the page breaks fall.
        String text = run.text();
        assertTrue(text.contains("Acme Paper Supply"));
        assertTrue(text.contains("Brightway Janitorial"));
        assertTrue(text.contains("INV-1"));
        assertTrue(text.contains("Copy paper"));
        assertTrue(text.contains("1,250.00"));
        assertTrue(text.contains("12/31/2026 1 1 0 300.50"));
        assertTrue(text.contains("Invoice Due Amount 1,550.50"));
        assertTrue(text.contains("Test Credit Union"));
    }
}
