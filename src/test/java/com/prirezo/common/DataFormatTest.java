package com.prirezo.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DataFormatTest {

    @Test
    void formatsValuesForDisplay() {
        DataFormat format = new DataFormat();
        assertEquals("-1,234,567.89", format.convertMoneyToDisplay("-1234567.89"));
        assertEquals("0.00", format.convertMoneyToDisplay("0.00"));
        assertEquals("123,456.00", format.convertMoneyToDisplay("123456.00"));
        assertEquals("-100.00Cr", format.convertMoneyToDisplay("100.00", true, false));
        assertEquals("100.00Dr", format.convertMoneyToDisplay("100.00", true, true));
        assertEquals("12.50", format.reverseMoneySign("-12.50"));
        assertEquals("12.5%", format.convertRateToDisplay("12.5000"));
        assertEquals("12%", format.convertRateToDisplay("12.000"));
        assertEquals("11/26/2007", format.convertDateToDisplay("2007-11-26"));
        assertEquals("11/26/2007 12:05:09 am", format.convertTimeToDisplayAmPm("2007-11-26 00:05:09"));
        assertEquals("11/26/2007 1:05:09 pm", format.convertTimeToDisplayAmPm("2007-11-26 13:05:09"));
        assertEquals("not a date", format.convertDateToDisplay("not a date"));
    }

    @Test
    void encodesHtmlJavaScriptAndUrlLiterals() {
        assertEquals("a&lt;b&gt; &amp; &quot;c&quot;<br>d", DataFormat.htmlLiteral("a<b> & \"c\"\nd"));
        assertEquals("it\\'s \\\\ \\n~", DataFormat.javaScriptLiteral("it's \\ \n\u00e9"));
        assertEquals("a%20b%2Fc-d.e_f~g%20", DataFormat.urlLiteral("a b/c-d.e_f~g\u00e9"));
        assertEquals("", DataFormat.urlLiteral(null));
    }
}
