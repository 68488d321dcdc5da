package com.aldano.library.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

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
}
