/*
 * Computes a camera preview size from the screen's aspect ratio and the circle width held by
 * ScreenLayout. The size is shaped by rotation, logged, and truncated to an int Point.
 */
package com.lanveno.vservice.screen;

import android.graphics.Point;
import android.view.Surface;

import com.lanveno.common.AppEnvironment;
import com.lanveno.common.util.LogUtils;
import com.lanveno.vservice.VAppImpl;

public final class CameraDisplay {

    /**
     * 根据屏幕宽高比和圆形区域宽度计算相机预览窗口的大小
     *
     * @param displayOrientation 预览框的方向
     * @return 相机拍摄窗的大小
     */
    public static Point computeDisplaySize(int displayOrientation) {
        AppEnvironment env = VAppImpl.getApp();
        double screenWidth = (double) env.getScreenWidth();
        double screenHeight = (double) env.getScreenHeight();
        double squareWidth = (double) ScreenLayout.getInstance().getCircleWidth();
        double squareHeight = squareWidth;
        double displayWidth = squareWidth;
        double displayHeight;
        // Height-to-width ratio of the screen. Every branch keeps the preview at this same ratio.
        double screenK = screenHeight / screenWidth;
        if (displayOrientation == Surface.ROTATION_90) {
            // Sizes the rectangle so its diagonal equals the circle width. For a 1080x1920 screen
            // and width 400, K is about 1.778, giving about 196 by 349.
            displayWidth = Math.sqrt((squareWidth * squareWidth) / (1 + screenK * screenK));
            displayHeight = screenK * displayWidth;
        } else if (displayOrientation == Surface.ROTATION_180) {
            displayHeight = squareHeight;
            // Height stays at the circle width and the width shrinks to keep the ratio: 400 tall
            // gives 225 wide on a 1080x1920 screen.
            displayWidth = screenWidth / screenHeight * displayHeight;
        } else if (displayOrientation == Surface.ROTATION_270) {
            // Width stays at the circle width, so height exceeds it: 400 gives about 711. The
            // default branch produces the same result.
            displayHeight = screenK * squareWidth;
        } else {
            displayHeight = squareHeight * screenK;
        }
        LogUtils.debug2("CameraConfig", "displayWith=" + displayWidth
                + "; displayHeight=" + displayHeight);
        // The casts truncate, so 348.6 becomes 348.
        return new Point((int) displayWidth, (int) displayHeight);
    }

}
