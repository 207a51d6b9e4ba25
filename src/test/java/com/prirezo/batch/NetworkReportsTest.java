/*
 * Runs four network reports through ReportRun, each on its own input, and checks text on given
 * pages. The checks cover grouped transaction activity and its totals, matching totals with
 * headings repeated over pages, international fee lines and fee totals, and card file headings
 * repeated over pages.
 */
package com.prirezo.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class NetworkReportsTest {

    @Test
    void transactionActivityPrintsGroupsAndTotals() throws Exception {
        ReportRun run = ReportRun.run(NetworkTransactionActivityReport::main, "batch/networkTransactionActivity.xml");
        assertTrue(run.pages[0].contains("Posted Withdrawals\n4000999988887777 - - 60.00"));
        assertTrue(run.pages[0].contains("Mrch: Gas Stop"));
        // Deposits print as negative amounts in their group line, while the totals line shows
        // 200.00 unsigned in its own column.
        assertTrue(run.pages[1].contains("Posted Deposits\n4000999988885555 - - -200.00"));
        // Worked: 200.00 deposits less 60.00 withdrawals nets 140.00 marked C, and the suspense
        // line's 25.00 with nothing against it nets 25.00 marked D.
        assertTrue(run.pages[2].contains("Posting Date 60.00 200.00 0.00 140.00 C"));
        assertTrue(run.pages[2].contains("Suspense 25.00 0.00 0.00 25.00 D"));
    }

    @Test
    void matchingRepeatsHeadingsAndComputesNetTotals() throws Exception {
        ReportRun run = ReportRun.run(NetworkMatchingReport::main, "batch/networkMatching.xml");
        assertEquals(5, run.pages.length);
        // the 45 items run over three pages, each headed by the columns
        assertEquals(3, run.pagesWith("Card Number/Accounts Amount Origin"));
        assertTrue(run.pages[2].contains("4000123412340044"));
        // Counts add (3 + 1 = 4) and amounts net: 150.00 - 40.00 = 110.00 marked D, 20.00 - 75.50
        // gives 55.50 marked C, and equal sums give 0.00 with no mark.
        assertTrue(run.pages[3].contains("Network Unmatched Totals 3 150.00 1 40.00 0 0.00 4 110.00 D"));
        assertTrue(run.pages[3].contains("Institution Unmatched Totals 1 20.00 2 75.50 0 0.00 3 55.50 C"));
        assertTrue(run.pages[3].contains("Network Grand Totals 10 1,000.00 4 250.00 0 0.00 14 750.00 D"));
        assertTrue(run.pages[3].contains("Institution Grand Totals 8 300.00 8 300.00 0 0.00 16 0.00"));
    }

    @Test
    void internationalActivityPrintsFees() throws Exception {
        ReportRun run = ReportRun.run(NetworkInternationalActivityReport::main, "batch/networkInternational.xml");
        assertTrue(run.pages[0].contains("4000111122223333 - - 120.00 Trans: Acq Country: VISA ISA Fee: 1.20"));
        assertTrue(run.pages[0].contains("Mrch: Berlin Books  Berlin  DE"));
        assertTrue(run.pages[1].contains("VISA International Service Assessment (ISA) Fees 1.20"));
        assertTrue(run.pages[1].contains("MasterCard Currency Conversion Assessment (CCA) Fees 0.80"));
        assertTrue(run.pages[1].contains("MasterCard Cross-Border (CB) Fees 0.40"));
    }

    @Test
    void cardFileActivityRepeatsHeadings() throws Exception {
        ReportRun run = ReportRun.run(NetworkCardFileActivityReport::main, "batch/networkCardFile.xml");
        // Three pages in all, with the column heading on two and none on the last page.
        assertEquals(3, run.pages.length);
        assertEquals(2, run.pagesWith("Card Number Transmission Time Action Reason Response"));
        assertTrue(run.pages[1].contains("5500000000000059"));
    }
}
