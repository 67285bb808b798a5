/*
 * Static shortcuts to the ScreenLayout singleton. Both methods return the same circle width.
 */
package com.lanveno.vservice.screen;

public final class ScreenSizes {

    public static int getCircleWidth() {
        return ScreenLayout.getInstance().getCircleWidth();
    }

    public static int getCircleSize() {
        return ScreenLayout.getInstance().getCircleSize();
    }

}
