/*
 * Pins the strings DateUtil produces for clock faces, charging countdowns and durations, and its
 * same-day check. at builds a local-time timestamp from a 1-based month, and the duration tests
 * set and then restore the default time zone.
 */
package com.lanveno.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateUtilTest {

    private static long at(int year, int month, int day, int hour, int minute) {
        // GregorianCalendar counts months from 0, hence month - 1; the default time zone applies.
        return new GregorianCalendar(year, month - 1, day, hour, minute).getTimeInMillis();
    }

    @Test
    public void clockFaceFormats() {
        long t = at(2025, 2, 9, 21, 5); // a Sunday
        // ClockStyleSeven/Nine split the time on its space and draw the second part as AM/PM
        String[] time = DateUtil.formatTime12h(t).split(" ");
        assertEquals("09:05", time[0]);
        assertEquals("PM", time[1]);
        // Style 1 gives MM/dd, style 3 a short month name and day.
        assertEquals("02/09", DateUtil.formatMonthDay(t, 1));
        assertEquals("Feb 9", DateUtil.formatMonthDay(t, 3));
        assertEquals("SUN", DateUtil.formatWeekday(t, 1));
        // the small dials parse these as numbers
        assertEquals("7", DateUtil.formatWeekday(t, 3));
        assertEquals("1", DateUtil.formatWeekday(at(2025, 2, 10, 9, 0), 3));
        assertEquals("02", DateUtil.formatMonth(t, 3));
        // The day drops its leading zero with true; the hour with false reads 21 for 9 PM.
        assertEquals("9", DateUtil.formatDayOfMonth(t, true));
        assertEquals("21", DateUtil.formatHour(t, false));
        assertEquals("05", DateUtil.formatMinute(t));
    }

    @Test
    public void chargingTimeLeftFormats() {
        TimeZone saved = TimeZone.getDefault();
        // In GMT a millisecond count reads as plain hours and minutes from the epoch.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        try {
            // 2 h 1 min 1 s: the hour shows as 2, and 1 min 1 s rounds up to 02 minutes.
            long left = 2 * 3600000L + 61000L;
            assertEquals("2", DateUtil.formatHour(left, true));
            // Half an hour shows 00, with a leading zero, where two hours showed 2.
            assertEquals("00", DateUtil.formatHour(1800000L, true));
            assertEquals("02", DateUtil.formatMinuteCeil(left));
            // An exact minute stays 01 and is not rounded up.
            assertEquals("01", DateUtil.formatMinuteCeil(60000L));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void durationsIgnoreTheDeviceTimeZone() {
        TimeZone saved = TimeZone.getDefault();
        // A 5:30 offset would shift a local-time formatter; 90 minutes must still read 01:30:00
        // and 61 s round up to 02.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        try {
            assertEquals("01:30:00", DateUtil.formatDuration(90 * 60000L));
            assertEquals("02", DateUtil.formatMinuteCeil(61000L));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void sameDayComparesCalendarDates() {
        // 00:01 and 23:59 on one date are the same day; 23:59 and 00:01 the next day, two minutes
        // apart, are not.
        assertTrue(DateUtil.isSameDay(at(2025, 3, 1, 0, 1), at(2025, 3, 1, 23, 59)));
        assertTrue(!DateUtil.isSameDay(at(2025, 3, 1, 23, 59), at(2025, 3, 2, 0, 1)));
    }
}
