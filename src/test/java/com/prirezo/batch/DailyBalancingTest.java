/*
 * Runs the daily balancing program and checks the first section title, a per-type count line, a GL
 * line flagged as out of balance, and the exact page count.
 */
package com.prirezo.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DailyBalancingTest {

    @Test
    void titlesTheAccountTypeSectionAndMarksAnOutOfBalanceGL() throws Exception {
        ReportRun run = ReportRun.run(DailyBalancing::main, "batch/dailyBalancing.xml");
        // Trimming drops leading blank text, so the section title has to be the first line of page
        // one.
        assertTrue(run.pages[0].trim().startsWith("By Account Type\n"));
        assertTrue(run.pages[0].contains("Individual Accounts 1 12"));
        // the out-of-balance GL balance is followed by the X mark, which reads back as "7"
        assertTrue(run.pages[1].contains("Regular Shares 700-10 Liability 0.00 0 12 3,300.00 7\n"));
        assertEquals(3, run.pages.length);
    }
}
