/*
 * Checks the unit and rounding rules of NumberFormatUtils on string and numeric inputs, under a
 * plain Application so the app's own start-up does not run.
 */
package com.sellalia.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The volume and amount cells of the quote screens rest on these unit rules. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NumberFormatUtilsTest {

    @Test
    public void largeNumbersTakeWanYiAndWanYiUnits() {
        assertEquals("1234", NumberFormatUtils.formatLargeNumber("1234", 1));
        // 123456 has six digits, so it is divided by 10000: 12.3456 rounds to 12.35万.
        assertEquals("12.35万", NumberFormatUtils.formatLargeNumber("123456", 1));
        assertEquals("1.23亿", NumberFormatUtils.formatLargeNumber("123456789", 1));
        assertEquals("1.23万亿", NumberFormatUtils.formatLargeNumber("1234567890123", 1));
        // the unit is chosen after rounding: 9999995 / 1000 is 10000.00, five digits
        assertEquals("1.00万", NumberFormatUtils.formatLargeNumber("9999995", 1000));
        // the minus sign is not a digit
        assertEquals("-1234", NumberFormatUtils.formatLargeNumber("-1234", 1));
        // -12345678 counts eight digits without its sign: -1234.5678万 rounds to -1234.57万.
        assertEquals("-1234.57万", NumberFormatUtils.formatLargeNumber("-12345678", 1));
    }

    @Test
    public void roundDownAppliesToOneCallOnly() {
        // With false the fraction is dropped, so 1234.9 gives 1234; the next call has no such flag
        // and rounds to 1235, so nothing carries over between calls.
        assertEquals("1234", NumberFormatUtils.formatWithUnit("1234.9", 1, false));
        assertEquals("1235", NumberFormatUtils.formatLargeNumber("1234.9", 1));
    }

    @Test
    public void countsUseKmbForTypeThreeAndDashForZeroOrFailure() {
        assertEquals("123.5K", NumberFormatUtils.formatCount(123456, 100, 3));
        assertEquals("1234.56万", NumberFormatUtils.formatCount(12345600, 1, 1));
        // A zero second argument gives the dash here, and an empty string in formatVolume, instead
        // of a number.
        assertEquals("--", NumberFormatUtils.formatCount(5, 0, 3));
        assertEquals("--", NumberFormatUtils.formatVolumeOrDash(0, 1, false));
        assertEquals("", NumberFormatUtils.formatVolume(5, 0));
    }
}
