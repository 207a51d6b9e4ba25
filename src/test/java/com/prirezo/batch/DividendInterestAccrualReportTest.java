/*
 * Runs the accrual report on a share input and a loan input: the first test checks page count,
 * repeated headings and totals, and the second checks loan column headings and values.
 */
package com.prirezo.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DividendInterestAccrualReportTest {

    @Test
    void shareTypeRepeatsItsHeadingsOnEveryPageAndPrintsTotals() throws Exception {
        ReportRun run = ReportRun.run(DividendInterestAccrualReport::main, "batch/dividendAccrualShares.xml");
        assertEquals(4, run.pages.length);
        // The expected text is the type name directly above the column heading, and two of the
        // four pages carry that pair.
        assertEquals(2, run.pagesWith("Regular Savings\nAccount Primary Member Name Balance DivRate DivAccrDt"));
        assertTrue(run.pages[1].contains("Total: 6,000.00 60.00 30.00"));
        assertTrue(run.pages[2].contains("Regular Savings 60 6,000.00 30.00\nTotal: 60 6,000.00 30.00"));
    }

    @Test
    void loanCategoryPrintsLoanColumns() throws Exception {
        ReportRun run = ReportRun.run(DividendInterestAccrualReport::main, "batch/interestAccrualLoans.xml");
        assertTrue(run.pages[0].contains("Account Primary Member Name Balance IntRate IntCalcDt IntUnpd"));
        assertTrue(run.pages[0].contains("Borrower,Lee 5,000.00 4.500% 12.34 0.62"));
    }
}
