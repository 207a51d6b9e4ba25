/*
 * Runs the coupon report on coupon inputs in the default format and in the PaymentChangeNotice
 * format, checking page counts and coupon text. Two tests also read draw positions out of the PDF
 * with textAt, checking where the payment address starts after the scaled logo and how evenly the
 * member address lines are spaced.
 */
package com.prirezo.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.Matrix;
import com.lowagie.text.pdf.parser.PdfContentStreamProcessor;

import org.junit.jupiter.api.Test;

class PaymentCouponReportTest {

    @Test
    void defaultFormatStartsEachAccountOnAPage() throws Exception {
        ReportRun run = ReportRun.run(PaymentCouponReport::main, "batch/paymentCoupons.xml");
        assertEquals(3, run.pages.length);
        assertTrue(run.pages[0].contains("01/15/2027 $250.00 7001 L1 Auto Loan"));
        assertTrue(run.pages[0].contains("02/15/2027 $250.00 7001 L1 Auto Loan"));
        assertTrue(run.pages[1].contains("01/20/2027 $99.99 7002 L2 Boat Loan\nLoan Payments Dept"));
        assertTrue(run.pages[2].contains("Payment coupon count 3"));
        // the 60x30 logo is scaled to 130x65 at x 36, so the payment address starts at 166
        assertEquals(166f, textAt(run.pdf, "Loan Payments Dept", Matrix.I31), 0.5f);
    }

    @Test
    void changeNoticeFormatPutsThreeCouponsOnAPage() throws Exception {
        // The third argument selects PaymentChangeNotice, which puts all three coupons on the
        // first page, so two pages are expected.
        ReportRun run = ReportRun.run(PaymentCouponReport::main, "batch/paymentCoupons.xml", "PaymentChangeNotice");
        assertEquals(2, run.pages.length);
        // Splitting with limit -1 counts occurrences of the payment address, one per coupon.
        assertEquals(3, run.pages[0].split("Loan Payments Dept", -1).length - 1);
    }

    @Test
    void printsEveryAccountAndLoanOfASet() throws Exception {
        String text = ReportRun.run(PaymentCouponReport::main, "batch/paymentCouponsTwoAccounts.xml").text();
        assertTrue(text.contains("01/15/2027 $250.00 7001 L1 Auto Loan"));
        assertTrue(text.contains("01/05/2027 $900.00 7001 L3 Home Loan"));
        assertTrue(text.contains("01/20/2027 $99.99 7002 L2 Boat Loan"));
    }

    @Test
    void spacesSixMemberAddressLinesEvenlyInsideTheCoupon() throws Exception {
        byte[] pdf = ReportRun.run(PaymentCouponReport::main, "batch/paymentCouponsTwoAccounts.xml").pdf;
        String[] lines = { "Mary Member", "Omar Owner", "Apt 4", "12 Rue Haute", "69001 Lyon ", "FRANCE" };
        // the first coupon's top is 3 x 276 = 828, and the next coupon starts at 552
        for (int i = 0; i < lines.length; i++)
            assertEquals(828 - 215 - 12 * i, textAt(pdf, lines[i], Matrix.I32), 0.5f, lines[i]);
    }

    /** The x (Matrix.I31) or y (Matrix.I32) position at which text is first drawn on page 1. */
    private static float textAt(byte[] pdf, String text, int coordinate) throws Exception {
        // Processes page one's content stream and keeps the coordinate of the first draw whose
        // string equals the text; NaN marks not found, so a missing text fails the caller's
        // assertEquals.
        PdfReader reader = new PdfReader(pdf);
        float[] position = { Float.NaN };
        PdfContentStreamProcessor processor = new PdfContentStreamProcessor() {
            @Override
            public void displayText(String shown, Matrix next) {
                // Only whole shown strings match, so text drawn in several pieces is never found,
                // and the NaN test ignores later draws of the same text.
                if (shown.equals(text) && Float.isNaN(position[0]))
                    position[0] = getCurrentTextMatrix().get(coordinate);
            }
        };
        processor.processContent(reader.getPageContent(1), reader.getPageN(1).getAsDict(PdfName.RESOURCES));
        return position[0];
    }
}
