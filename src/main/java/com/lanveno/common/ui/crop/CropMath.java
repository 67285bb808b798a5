package com.lanveno.common.ui.crop;

/**
 * Angle helpers for cropping.
 */
public class CropMath {

    /** Rounds an angle in degrees to the nearest multiple of 90 in 0..270. */
    public static int constrainedRotation(float rotation) {
        int r = (int) ((rotation % 360) / 90);
        r = (r < 0) ? (r + 4) : r;
        return r * 90;
    }
}
