/*
 * Checks how StorageUtils names camera images, retrying when the second changes between calls, and
 * how ColorParser takes alpha from the colour itself or from a separate value.
 */
package com.lanveno.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StorageAndColorTest {

    @Test
    public void cameraImagePathIsTimestampedUnderDcimAndCountsUpWithinASecond() throws Exception {
        // a try whose second rolls over between the two names is made again
        for (int i = 0; i < 5; i++) {
            String first = StorageUtils.getCameraImagePath();
            // The path sits under DCIM/Camera as IMG_ plus an eight-digit date and six-digit time,
            // and its folder already exists.
            assertTrue(first, first.matches(".*/DCIM/Camera/IMG_\\d{8}_\\d{6}\\.jpg"));
            assertTrue(new File(first).getParentFile().isDirectory());
            String base = first.substring(0, first.length() - 4);
            // With the base name and _1 both taken, the next call in the same second must pick _2.
            new File(first).createNewFile();
            new File(base + "_1.jpg").createNewFile();
            String next = StorageUtils.getCameraImagePath();
            // The check only counts if the current second still matches the first name; otherwise
            // the loop tries again, up to 5 times.
            if (base.endsWith(DateUtils.formatDate(System.currentTimeMillis(), "yyyyMMdd_HHmmss"))) {
                assertEquals(base + "_2.jpg", next);
                return;
            }
        }
        fail("the clock's second rolled over on every try");
    }

    @Test
    public void colorsTakeAlphaFromTheirOwnDigitsOrTheSeparateAlpha() {
        // Six digits take alpha from the second argument: 80 over 00FF00 gives 0x8000FF00.
        assertEquals(0x8000FF00, ColorParser.parseColor("#00FF00", "#80"));
        // Eight digits carry their own alpha, 12, and the unparseable separate alpha is not used.
        assertEquals(0x1200FF00, ColorParser.parseColor("#1200FF00", "bad"));
        try {
            // Three digits throw IllegalArgumentException even with a valid alpha.
            ColorParser.parseColor("#FFF", "#80");
            throw new AssertionError("short colour accepted");
        } catch (IllegalArgumentException expected) {
        }
    }
}
