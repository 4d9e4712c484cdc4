/*
 * Checks DateUtil's date and time arithmetic at month ends, year ends, leap days and midnight, in
 * both the forward and backward directions. It also checks the between-count helpers, which give
 * signed results, and rejects invalid dates.
 */
package com.engine.jucailinkq.common.util;

import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class DateUtilTest {

    /** 跨月末、年末、闰年的天数加减 */
    @Test
    public void dayArithmeticAcrossMonthEnds() {
        assertEquals("2024-02-29", DateUtil.AfterDay("2024-02-28", 1));
        assertEquals("2023-03-01", DateUtil.AfterDay("2023-02-28", 1L));
        assertEquals("2024-02-29", DateUtil.beforeDay("2024-03-01", 1));
        assertEquals("2023-12-31", DateUtil.beforeDay("2024-01-01", 1L));
        // 2024 has 29 days in February, so Jan 31 to Mar 1 is 30 days. Swapping the arguments
        // gives -30.
        assertEquals(30, DateUtil.getBetWeenDays("2024-01-31", "2024-03-01"));
        assertEquals(-30, DateUtil.getBetWeenDays("2024-03-01", "2024-01-31"));
        assertEquals(29, DateUtil.getDays("2024-02", 5));
        assertEquals(28, DateUtil.getDays("2023-02", 5));
        assertEquals(Arrays.asList("2024-02-28", "2024-02-29", "2024-03-01"), DateUtil.getDatesBetween("2024-02-28", "2024-03-01"));
        // Two months after Dec 31 lands on Feb 28, 2025, because there is no Feb 31.
        assertEquals("2025-02-28", DateUtil.nextMonth("2024-12-31", 2, DateUtil.yyyyMMdd));
        assertEquals(2, DateUtil.getBetWeenMonths("2024-12-31", "2025-02-28"));
        assertFalse(DateUtil.dateIsValid("2023-02-29"));
        // An impossible date and a non-date string are both rejected.
        assertFalse(DateUtil.dateIsValid("workcode"));
    }

    /** 跨零点的分钟加减与相差分钟 */
    @Test
    public void minuteArithmeticAcrossMidnight() {
        assertEquals("2024-02-01 00:10", DateUtil.AfterMinutes("2024-01-31 23:50", 20));
        // The input has seconds but the result is formatted to minutes only.
        assertEquals("2024-02-29 23:50", DateUtil.beforeMinutes("2024-03-01 00:10:00", 20));
        assertEquals("2024-01-01 00:00:00", DateUtil.AfterSeconds("2023-12-31 23:59:59", 1L));
        assertEquals(45, DateUtil.getBetWeenMinutes("2023-12-31 23:30", "2024-01-01 00:15:00"));
        assertEquals(-45, DateUtil.getBetWeenMinutes("2024-01-01 00:15", "2023-12-31 23:30"));
        // "24:00" on Feb 29 gives the same instant as midnight on Mar 1.
        assertEquals(DateUtil.getTime("2024-03-01"), DateUtil.getTime("2024-02-29 24:00"));
        // The explicit minute pattern parses a value with seconds: 18:00:00 to 18:01 is 1 minute.
        assertEquals(1, DateUtil.getBetWeenMinutes("2024-05-31 18:00:00", "2024-05-31 18:01", DateUtil.yyyyMMddHHmm));
    }
}
