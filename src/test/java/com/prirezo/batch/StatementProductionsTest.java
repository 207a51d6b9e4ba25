/*
 * Runs three statement programs: regular statement run counts on one page, an escrow statement
 * with header, history and coming-year payment over four pages, and an analysis statement with
 * balances and service charges over three pages.
 */
package com.prirezo.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StatementProductionsTest {

    @Test
    void statementProductionPrintsTheRunCounts() throws Exception {
        ReportRun run = ReportRun.run(StatementProduction::main, "batch/statementProduction.xml");
        assertEquals(1, run.pages.length);
        assertTrue(run.pages[0].contains("Statement Ending Date 11/30/2026"));
        assertTrue(run.pages[0].contains("Statement Count 2\nAccount Count 3"));
        assertTrue(run.pages[0].contains("Share Count 4\nLoan Count 1"));
    }

    @Test
    void escrowStatementPrintsHistoryAndProjection() throws Exception {
        ReportRun run = ReportRun.run(ImpoundStatementProduction::main, "batch/escrowStatement.xml");
        assertEquals(4, run.pages.length);
        assertTrue(run.pages[0].contains("Escrow Account Disclosure Statement for Account 8001 Loan M1 First Mortgage"));
        assertTrue(run.pages[0].contains("Hana Homeowner \n77 Maple Court \nBend, OR 97701"));
        // Worked: of the 1,100.00 monthly payment, 900.00 went to principal and interest, which
        // leaves 200.00 a month.
        assertTrue(run.pages[1].contains("Your monthly mortgage payment for the past year was $1,100.00, of which $900.00 was for principal and interest"));
        assertTrue(run.pages[1].contains("January 0.00  -150.00  County property tax 1,250.00"));
        assertTrue(run.pages[2].contains("YOUR MONTHLY MORTGAGE PAYMENT FOR THE COMING YEAR WILL BE $1,125.00"));
        assertTrue(run.pages[3].contains("Escrow Statement count 1"));
    }

    @Test
    void analysisStatementPrintsBalancesAndServiceCharges() throws Exception {
        ReportRun run = ReportRun.run(AnalysisStatementProduction::main, "batch/analysisStatement.xml");
        assertEquals(3, run.pages.length);
        assertTrue(run.pages[0].contains("Analysis Statement for Account 9001 S B1 Business Checking"));
        // Worked: a 10% reserve of 2,400.00 implies a 24,000.00 balance, and 24,000.00 - 2,400.00
        // = 21,600.00 investable.
        assertTrue(run.pages[1].contains("Less Reserve at 10% -2,400.00\nAverage Investable Balance 21,600.00"));
        assertTrue(run.pages[1].contains("Earnings Credit this Period at Annual Rate of 1.5% 26.63"));
        // Worked: the 40.00 of charges less the 26.63 earnings credit leaves 13.37 assessed.
        assertTrue(run.pages[1].contains("Net Service Charges Assessed this Period 13.37"));
        assertTrue(run.pages[1].contains("Checks Paid    40.00"));
        assertTrue(run.pages[2].contains("Analysis Statement count 1"));
    }
}
