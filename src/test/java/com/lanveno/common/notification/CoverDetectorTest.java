/*
 * Tests the cover detector's debouncing on the main looper's virtual clock. A covered reading only
 * counts once COVER_DELAY ms pass with no opposite reading, an uncovered reading counts at once,
 * and release drops a pending reading. Each test registers one listener that appends C for onCover
 * and U for onUncover, so the event string shows both the number and the order of callbacks.
 */
package com.lanveno.common.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CoverDetectorTest {
    private final StringBuilder events = new StringBuilder();
    private CoverDetector detector;

    @Before
    public void setUp() {
        // The detector comes from getInstance, and tearDown releases it after every test so
        // nothing pending carries over.
        detector = CoverDetector.getInstance();
        detector.addListener(new CoverDetector.CoverListener() {
            @Override
            public void onCover() {
                events.append("C");
            }

            @Override
            public void onUncover() {
                events.append("U");
            }
        });
    }

    @After
    public void tearDown() {
        detector.release();
    }

    private void advance(long ms) {
        // idleFor moves the paused main looper's clock forward and runs each message that falls
        // due, so delayed posts fire with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void closedReadingCountsOnlyOnceItHolds() {
        detector.notifyCovered();
        // One millisecond short of COVER_DELAY the reading has not counted yet; the last
        // millisecond makes it count.
        advance(CoverDetector.COVER_DELAY - 1);
        assertFalse(detector.isCovered());
        advance(1);
        assertTrue(detector.isCovered());
        // A second covered reading while already covered raises no second onCover.
        detector.notifyCovered();
        advance(CoverDetector.COVER_DELAY);
        assertEquals("C", events.toString());
    }

    @Test
    public void openCountsAtOnceAndABounceWhileClosingIsDropped() {
        detector.notifyUncovered();
        // An uncovered reading while already uncovered fires nothing.
        advance(0);
        assertEquals("", events.toString());
        detector.notifyCovered();
        advance(CoverDetector.COVER_DELAY);
        detector.notifyUncovered();
        advance(0);
        assertFalse(detector.isCovered());
        // A covered reading followed 50 ms later by an uncovered one is dropped: no onCover
        // follows across the full delay, leaving only CU.
        detector.notifyCovered();
        advance(50);
        detector.notifyUncovered();
        advance(CoverDetector.COVER_DELAY);
        assertEquals("CU", events.toString());
    }

    @Test
    public void releaseDropsPendingReadingAndListeners() {
        detector.notifyCovered();
        // Release right after a covered reading cancels it, so advancing past the delay fires
        // nothing.
        detector.release();
        advance(CoverDetector.COVER_DELAY);
        assertEquals("", events.toString());
    }
}
