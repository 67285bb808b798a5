package com.lanveno.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StorageAndColorTest {

    @Test
    public void cameraImagePathIsTimestampedUnderDcimAndNeverReused() throws Exception {
        String first = StorageUtils.getCameraImagePath();
        assertTrue(first, first.matches(".*/DCIM/Camera/IMG_\\d{8}_\\d{6}\\.jpg"));
        assertTrue(new File(first).getParentFile().isDirectory());
        new File(first).createNewFile();
        String base = first.substring(0, first.length() - 4);
        new File(base + "_1.jpg").createNewFile();
        String next = StorageUtils.getCameraImagePath();
        // the same second gives the next free counter, a later second a new name
        assertTrue(next, next.equals(base + "_2.jpg") || !next.startsWith(base));
    }

    @Test
    public void colorsTakeAlphaFromTheirOwnDigitsOrTheSeparateAlpha() {
        assertEquals(0x8000FF00, ColorParser.parseColor("#00FF00", "#80"));
        assertEquals(0x1200FF00, ColorParser.parseColor("#1200FF00", "bad"));
        try {
            ColorParser.parseColor("#FFF", "#80");
            throw new AssertionError("short colour accepted");
        } catch (IllegalArgumentException expected) {
        }
    }
}
