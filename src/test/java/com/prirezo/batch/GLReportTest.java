/*
 * Runs the GL report and checks the column heading, account lines with percent of gross and
 * variance, and the option line on page two.
 */
package com.prirezo.batch;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class GLReportTest {

    @Test
    void computesPercentageOfGrossAndVariance() throws Exception {
        ReportRun run = ReportRun.run(GLReport::main, "batch/glReport.xml");
        assertTrue(run.pages[0].contains("GL Account Period Amt %Gross Compare Amt %Gross Variance Var%"));
        assertTrue(run.pages[0].contains("400-10 Loan Interest Income 1,200.00 30.00% 1,000.00 31.25% 200.00 20.00%"));
        // A negative variance, 800.00 minus 1,000.00, is expected in angle brackets as <200.00>
        // with -20.00%.
        assertTrue(run.pages[0].contains("410-20 Fee Income 800.00 20.00% 1,000.00 31.25% <200.00> -20.00%"));
        assertTrue(run.pages[1].contains("GL Report Option Income Statement"));
    }
}
