package com.lanveno.vservice.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanveno.vservice.model.Lunar;
import com.lanveno.vservice.model.Solar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LunarCalendarTest {

    @Test
    public void solarToLunar_givesLunarMonthDayAndLeapMonth() {
        Lunar newYear = LunarCalendar.solarToLunar(new Solar(2025, 1, 29));
        assertEquals(2025, newYear.year);
        assertEquals(1, newYear.month);
        assertEquals(1, newYear.day);
        assertFalse(newYear.isleap);

        Lunar eve = LunarCalendar.solarToLunar(new Solar(2025, 1, 28));
        assertEquals(2024, eve.year);
        assertEquals(12, eve.month);
        assertEquals(29, eve.day);

        // 2023-03-22 opened the leap second month
        Lunar leap = LunarCalendar.solarToLunar(new Solar(2023, 3, 22));
        assertEquals(2, leap.month);
        assertEquals(1, leap.day);
        assertTrue(leap.isleap);
    }

    @Test
    public void lastDayOfLunarYear_isTheLengthOfTheTwelfthMonthEndingThatYear() {
        assertEquals(29, LunarCalendar.getLastDayOfLunarYear(2025)); // eve on 2025-01-28
        assertEquals(30, LunarCalendar.getLastDayOfLunarYear(2023)); // eve on 2023-01-21
        assertEquals(30, LunarCalendar.solarToLunar(new Solar(2023, 1, 21)).day);
    }

    @Test
    public void qingmingDay() {
        assertEquals(4, LunarCalendar.getQingmingDay(2024));
        assertEquals(4, LunarCalendar.getQingmingDay(2025));
        assertEquals(5, LunarCalendar.getQingmingDay(2026));
        assertEquals(5, LunarCalendar.getQingmingDay(2019));
    }
}
