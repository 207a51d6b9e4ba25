/*
 * Runs the GL transaction register and checks for six pages, the column heading on five of them,
 * and the ending balance and total lines on page five.
 */
package com.prirezo.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class GLTranRegisterTest {

    @Test
    void repeatsHeadingsOnEveryPageAndPrintsEpilogueTotals() throws Exception {
        ReportRun run = ReportRun.run(GLTranRegister::main, "batch/glTranRegister.xml");
        assertEquals(6, run.pages.length);
        assertEquals(5, run.pagesWith("EffDate PostDate TranSerial User Category Debit Credit Balance"));
        assertTrue(run.pages[4].contains("Ending Balance: 10.00 0.00 1,010.00\nTOTAL: 480.00 0.00"));
    }
}
