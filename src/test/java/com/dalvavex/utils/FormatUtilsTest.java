/*
 * Checks duration, count and relative-time formatting against fixed inputs and the current clock.
 */
package com.dalvavex.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class FormatUtilsTest {

    @Test
    public void durationsCountsAndTimes() {
        // 125 s is 2 min 5 s; an hour field appears only at 3725 s, which is 1 h 2 min 5 s.
        assertEquals("02:05", FormatUtils.formatDuration(125));
        assertEquals("01:02:05", FormatUtils.formatDuration(3725));
        // 9999 stays as plain digits; 123456 fills the first pattern with 12, the whole part of
        // 123456 / 10000; 150000000 fills the second with 1.50, that is 150000000 / 100000000 to
        // two decimals.
        assertEquals("9999", FormatUtils.formatCountWithUnit(9999, "%1$d万", "%1$s亿"));
        assertEquals("12万", FormatUtils.formatCountWithUnit(123456, "%1$d万", "%1$s亿"));
        assertEquals("1.50亿", FormatUtils.formatCountWithUnit(150000000L, "%1$d万", "%1$s亿"));

        long now = System.currentTimeMillis();
        // One second past five hours, so the count is five whatever the rounding.
        assertEquals("5小时前", FormatUtils.formatRelativeTime(now - 5 * 3600 * 1000L - 1000));
        // 23:59 two dates back is the day before yesterday at any hour of today
        Calendar twoDatesBack = Calendar.getInstance();
        twoDatesBack.set(Calendar.HOUR_OF_DAY, 0);
        twoDatesBack.set(Calendar.MINUTE, 0);
        twoDatesBack.set(Calendar.SECOND, 0);
        twoDatesBack.set(Calendar.MILLISECOND, 0);
        // Midnight today minus 24 h 1 min is 23:59 on the date two days back.
        twoDatesBack.add(Calendar.MINUTE, -24 * 60 - 1);
        assertEquals("前天23:59", FormatUtils.formatRelativeTime(twoDatesBack.getTimeInMillis()));
        // Takes the time as a string of milliseconds; 60 s ago and 5 min ago give different forms.
        assertEquals("刚刚", TimeUtils.formatRelativeTime(String.valueOf(now - 60 * 1000)));
        assertEquals("5分钟前", TimeUtils.formatRelativeTime(String.valueOf(now - 5 * 60 * 1000)));
        String day = "2020-01-02 03:04:05";
        assertEquals(day, TimeUtils.formatMillis(TimeUtils.parseToMillis(day, "yyyy-MM-dd HH:mm:ss"), null));
        // The literal string null gives an empty result.
        assertEquals("", TimeUtils.formatMillis("null", null));
    }
}
