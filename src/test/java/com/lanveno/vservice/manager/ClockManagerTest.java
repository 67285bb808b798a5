/*
 * Checks ClockManager's random clock: a callback counts random-clock updates, a switch time
 * stamped as now keeps a time tick from turning the clock, and advancing the index skips the
 * random style's own id. Preferences are written with commit, so each value is stored before the
 * manager reads it.
 */
package com.lanveno.vservice.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.lanveno.common.listener.DateTimeListener;
import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.ui.widget.clock.ClockStyleFour;
import com.lanveno.vservice.utils.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClockManagerTest {

    @After
    public void tearDown() {
        ClockManager.getInstance().release();
    }

    @Test
    public void randomClockWaitsAnHourAndStepsOverItself() {
        Context context = VAppImpl.getApp().getContext();
        // A one-element array lets the anonymous callback count updates.
        final int[] updates = new int[1];
        ClockManager manager = ClockManager.getInstance();
        manager.addClockCallback(new ClockManager.ClockCallback() {
            @Override
            public void updateRandomClock() {
                updates[0]++;
            }

            @Override
            public void updateFestivalClock() {
            }
        });
        Preferences.setClockStyleId(21);
        // The index key is written directly, starting at the first entry of the show list.
        Preferences.getPrefs().edit().putInt("key.RANDOM_CLOCK_INDEX", 0).commit();
        // Stamping the switch time as now means the hour has not passed when the tick arrives.
        manager.saveRandomClockTime(System.currentTimeMillis());
        assertTrue(manager.createClockStyle(21) instanceof ClockStyleFour); // show list [0] = 11

        // the page test shows the turn after an hour; within the hour a tick changes nothing
        DateTimeListener.getInstance(context).onReceive(context, new Intent(Intent.ACTION_TIME_TICK));
        assertEquals(0, updates[0]);

        // the random style itself is stepped over
        Preferences.getPrefs().edit().putInt("key.RANDOM_CLOCK_INDEX", 20).commit();
        // From 20 the next index would be 21, the style id set above, so it moves on to 22.
        manager.advanceRandomClock();
        assertEquals(22, manager.getRandomClockIndex());
    }
}
