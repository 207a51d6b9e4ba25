/*
 * Runs the letter program twice. With a template alone it prints one page with the %%...%% tags
 * left as written. With a translation file as the third argument it prints one letter page per
 * data list, with each tag replaced by a formatted value.
 */
package com.prirezo.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirezo.batch.ReportRun;

import java.io.File;

import org.junit.jupiter.api.Test;

class CorelationLetterTest {

    @Test
    void templateAlonePrintsOneLetterWithItsTagsUntouched() throws Exception {
        ReportRun run = ReportRun.run(CorelationLetter::main, "common/letterTemplate.xml");
        assertEquals(1, run.pages.length);
        assertTrue(run.pages[0].contains("Your balance of %%bal(M)%% is past due at %%rate(R)%%."));
    }

    @Test
    void translationPrintsOneLetterPerDataList() throws Exception {
        // Resolved to a file path the same way ReportRun resolves the template.
        String translation = new File(getClass().getResource("/common/letterTranslation.xml").toURI()).getPath();
        ReportRun run = ReportRun.run(CorelationLetter::main, "common/letterTemplate.xml", translation);
        assertEquals(2, run.pages.length);
        assertTrue(run.pages[0].contains("Mary Member\nYour balance of 1,234.50 is past due at 12.5%.\nCollections Department"));
        assertTrue(run.pages[1].contains("Omar Owner\nYour balance of 99.00 is past due at 7%."));
    }
}
