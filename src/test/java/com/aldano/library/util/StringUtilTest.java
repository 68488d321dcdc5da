/*
 * Pins StringUtil's output for number and file-size formatting, for splitting text to a measured
 * width and for phone-number filtering, on Robolectric's application and Paint.
 */
package com.aldano.library.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Paint;

import java.util.Arrays;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {
    @Test
    public void bigNumbersUseChineseUnits() {
        Application app = RuntimeEnvironment.getApplication();
        String s = StringUtil.formatNumber(app, 25000);
        assertEquals("2.5万", s);
    }

    @Test
    public void textSplitsWithinTheWidthAndMarksOnlyCutText() {
        Paint paint = new Paint();
        assertArrayEquals(new String[]{"aaaa", "aaaa", "aa"},
                StringUtil.autoSplit("aaaaaaaaaa", paint, paint.measureText("aaaa")));
        assertEquals(Arrays.asList("ab"), StringUtil.splitTextViewText("ab", paint, 3, 1000));
    }

    @Test
    public void sizesAndPhoneNumbersKeepEveryDigit() {
        // 1000L keeps the product a long: 1000 * 1024^3 is 1,073,741,824,000, which would overflow
        // an int.
        assertEquals("1000.0", StringUtil.formatFileSize(1000L * 1024 * 1024 * 1024));
        // The leading 86 is dropped and the remaining eleven digits are kept.
        assertEquals("13812345678", StringUtil.filterPhoneNumber("8613812345678"));
    }
}
