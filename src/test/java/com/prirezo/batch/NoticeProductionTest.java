/*
 * Runs the notice program on two inputs. The first checks one page per printed notice, the return
 * and overdraft transfer wording, the mailing address block and the closing counts. The second
 * checks the paid-item wording for an overdraft notice that has no account.
 */
package com.prirezo.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class NoticeProductionTest {

    @Test
    void printsAPagePerNoticeAndTheEpilogueCounts() throws Exception {
        ReportRun run = ReportRun.run(NoticeProduction::main, "batch/noticeProduction.xml");
        // the category E notice prints no page
        assertEquals(3, run.pages.length);
        assertTrue(run.pages[0].contains("Return notice on 12/01/2026 for Account 6001 Share S1"));
        assertTrue(run.pages[0].contains("These items have been returned.  Your balance is now $-12.00 after fees of $25.00 were assessed."));
        // The expected street line keeps the trailing space the report prints before its line
        // break.
        assertTrue(run.pages[0].contains("Mary Member\n5 Oak Lane \nSalem, OR 97301"));
        assertTrue(run.pages[1].contains("Overdraft Transfer notice on 12/02/2026 for Account 6002 Share S9"));
        assertTrue(run.pages[1].contains("$50.00 from Account 6002 Share S1 Savings"));
        assertTrue(run.pages[2].contains("Envelope count 2\nNotice count 3"));
    }

    @Test
    void printsAnOverdraftNoticeWithoutAnAccount() throws Exception {
        ReportRun run = ReportRun.run(NoticeProduction::main, "batch/noticeProductionNoAccount.xml");
        assertTrue(run.pages[0].contains("This item has been paid.  Your balance is now $-5.00 after posting the item."));
    }
}
