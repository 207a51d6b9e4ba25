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
        assertEquals(166f, textX(run.pdf, "Loan Payments Dept"), 0.5f);
    }

    @Test
    void changeNoticeFormatPutsThreeCouponsOnAPage() throws Exception {
        ReportRun run = ReportRun.run(PaymentCouponReport::main, "batch/paymentCoupons.xml", "PaymentChangeNotice");
        assertEquals(2, run.pages.length);
        assertEquals(3, run.pages[0].split("Loan Payments Dept", -1).length - 1);
    }

    @Test
    void printsEveryAccountAndLoanOfASet() throws Exception {
        String text = ReportRun.run(PaymentCouponReport::main, "batch/paymentCouponsTwoAccounts.xml").text();
        assertTrue(text.contains("01/15/2027 $250.00 7001 L1 Auto Loan"));
        assertTrue(text.contains("01/05/2027 $900.00 7001 L3 Home Loan"));
        assertTrue(text.contains("01/20/2027 $99.99 7002 L2 Boat Loan"));
    }

    /** The x position at which text is first drawn on page 1. */
    private static float textX(byte[] pdf, String text) throws Exception {
        PdfReader reader = new PdfReader(pdf);
        float[] x = { Float.NaN };
        PdfContentStreamProcessor processor = new PdfContentStreamProcessor() {
            @Override
            public void displayText(String shown, Matrix next) {
                if (shown.equals(text) && Float.isNaN(x[0]))
                    x[0] = getCurrentTextMatrix().get(Matrix.I31);
            }
        };
        processor.processContent(reader.getPageContent(1), reader.getPageN(1).getAsDict(PdfName.RESOURCES));
        return x[0];
    }
}
