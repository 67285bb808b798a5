/*
 * Checks the festival type FestivalPolicy gives a date, on both solar and lunar dates, and that
 * ClockManager adds a festival clock style only on a festival day. typeOf writes the date into the
 * shared singleton and reads the type back, so each call replaces the date before it; -1 means no
 * festival.
 */
package com.lanveno.vservice.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanveno.vservice.manager.ClockManager;
import com.lanveno.vservice.model.ClockStyleData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FestivalPolicyTest {

    @After
    public void tearDown() {
        // Releases the ClockManager so the style count changed by the last test does not carry
        // over.
        ClockManager.getInstance().release();
    }

    private static int typeOf(int year, int month, int day) {
        FestivalPolicy.getInstance().updateForDate(year, month, day);
        return FestivalPolicy.getInstance().getFestivalType();
    }

    @Test
    public void solarFestivals() {
        assertEquals(0, typeOf(2025, 1, 1));
        assertEquals(1, typeOf(2025, 2, 14));
        // Type 2 falls on April 4 in 2025 but on April 5 in 2026, so its date is worked out per
        // year rather than fixed.
        assertEquals(2, typeOf(2025, 4, 4));
        assertEquals(-1, typeOf(2025, 4, 5));
        assertEquals(2, typeOf(2026, 4, 5));
        assertEquals(-1, typeOf(2025, 3, 3));
    }

    @Test
    public void lunarFestivals() {
        assertEquals(20, typeOf(2025, 1, 29));
        assertEquals(21, typeOf(2025, 2, 12));
        // New Year's Eve is the last day of the twelfth month, 29th or 30th
        assertEquals(22, typeOf(2025, 1, 28));
        // In 2023 the first lunar day fell on January 22, so only January 21 is the eve and
        // January 20 gets -1.
        assertEquals(-1, typeOf(2023, 1, 20));
        assertEquals(22, typeOf(2023, 1, 21));
    }

    @Test
    public void festivalDaysAddTheFestivalClockToTheShowList() {
        ClockManager.getInstance().updateFestivalState(2025, 2, 12);
        // CLOCK_AMOUNT is a static count that updateFestivalState changes: 26 on the festival day,
        // back to 25 the day after.
        assertEquals(26, ClockStyleData.CLOCK_AMOUNT);
        assertTrue(ClockManager.getInstance().isValidStyle(ClockManager.getInstance().getFestivalStyleId()));
        ClockManager.getInstance().updateFestivalState(2025, 2, 13);
        assertEquals(25, ClockStyleData.CLOCK_AMOUNT);
        assertFalse(ClockManager.getInstance().isValidStyle(ClockManager.getInstance().getFestivalStyleId()));
    }
}
