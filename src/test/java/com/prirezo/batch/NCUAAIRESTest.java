/*
 * Runs the AIRES program and checks a share line on page one, a loan line on page two, and the
 * share balance and loan accrued interest totals on page three.
 */
package com.prirezo.batch;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class NCUAAIRESTest {

    @Test
    void printsSharesLoansAndEpilogueTotals() throws Exception {
        ReportRun run = ReportRun.run(NCUAAIRES::main, "batch/ncuaAIRES.xml");
        assertTrue(run.pages[0].contains("3001 Ann Saver SV 1.250 2,500.00 0.00 2.60"));
        assertTrue(run.pages[1].contains("4001 Cy Lender AU 5.500 12,000.00 15,000.00 18.08"));
        assertTrue(run.pages[2].contains("Total Share Balance 3,000.00"));
        assertTrue(run.pages[2].contains("Total Loan Accured Interest 18.08"));
    }
}
