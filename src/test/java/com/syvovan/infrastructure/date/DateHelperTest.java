/*
 * Checks DateHelper's conversion between Jalali and Gregorian dates, its leap-day check and its
 * relative-time texts, under Robolectric.
 */
package com.syvovan.infrastructure.date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class DateHelperTest {

    @Test
    public void convertsBetweenJalaliAndGregorian() {
        // GregorianCalendar months count from 0, so 2 is March, and 20 March 2024 is the first day
        // of 1403.
        assertEquals("1403/01/01", DateHelper.getPersianDate(new GregorianCalendar(2024, 2, 20, 12, 0).getTime()));
        assertEquals("2023/12/31", DateHelper.toReadableGregorianDate(1402, 10, 10));
    }

    @Test
    public void leapDayIsValidOnlyInLeapYears() {
        assertTrue(DateHelper.isValidDate("1403/12/30"));
        // 1402 is not a leap year, so its twelfth month has no day 30.
        assertFalse(DateHelper.isValidDate("1402/12/30"));
    }

    @Test
    public void timeAgoCountsHoursThenWeeksThenYears() {
        long minute = 60 * 1000L, now = System.currentTimeMillis();
        // 150 minutes is 2.5 hours and is expected as 2, so the hour count is truncated.
        assertEquals("2 ساعت پیش", DateHelper.toStyledDateTimeString(new Date(now - 150 * minute)));
        // Ten days give one week. This expected text starts with a space and uses other digits
        // than its neighbours.
        assertEquals(" ۱ هفته پیش", DateHelper.toStyledDateTimeString(new Date(now - 10 * 1440 * minute)));
        assertEquals("1 سال پیش", DateHelper.toStyledDateTimeString(new Date(now - 400 * 1440 * minute)));
    }
}
