package com.lanveno.common.ui.crop;

public class CropMath {

    /** The rotation snapped down to a multiple of 90 in 0..270, e.g. -90 gives 270 and 100 gives 90. */
    public static int constrainedRotation(float rotation) {
        int quarters = (int) Math.floor((rotation % 360) / 90);
        if (quarters < 0) {
            quarters += 4;
        }
        return quarters * 90;
    }
}
