/*
 * Runs the 314(a) program and checks the entry, identifier and address text of a match.
 */
package com.prirezo.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class FinCEN314ATest {

    @Test
    void printsMatchesAndLabelsAnEntryAddressOnce() throws Exception {
        ReportRun run = ReportRun.run(FinCEN314A::main, "batch/finCEN314A.xml");
        String text = run.text();
        assertTrue(text.contains("ENTRY: T-1 Roe, Jane"));
        assertTrue(text.contains("123-45-6789"));
        assertTrue(text.contains("12 Harbor Road"));
        assertTrue(text.contains("Springfield,IL 62701"));
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // exact number of Address labels, which must be one.
        assertEquals(1, text.split("Address:", -1).length - 1);
    }
}
