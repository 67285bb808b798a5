/*
 * Floating overlay window with layout parameters built once, on demand. The window is portrait,
 * full width and as tall as its content, never takes key focus and lets touches outside it reach
 * the windows behind. It is placed so that an area of setting_float_height is vertically centered
 * on the screen.
 */
package com.lanveno.vservice.ui.widget;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.ui.widget.floatwindow.FloatWindow;

public class GuideWindow extends FloatWindow {

    /**
     * Built on the first getLayoutParams call; later calls return the same object, so changes made
     * by callers persist.
     */
    protected WindowManager.LayoutParams mLayoutParams;

    public GuideWindow(Context context) {
        this(context, null);
    }

    public GuideWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setEditModeEnabled(true);
    }

    @Override
    public WindowManager.LayoutParams getLayoutParams() {
        if (mLayoutParams == null) {
            mLayoutParams = new WindowManager.LayoutParams();
            mLayoutParams.format = PixelFormat.RGBA_8888;
            // LAYOUT_IN_SCREEN positions the window relative to the whole screen; NOT_TOUCH_MODAL
            // passes outside touches on; NOT_FOCUSABLE keeps key input away.
            mLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            mLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            mLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            // A system overlay type; adding such a window requires the overlay permission.
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            mLayoutParams.x = 0;
            int screenHeight = VAppImpl.getApp().getScreenHeight();
            final int setHeight = getContext().getResources().getDimensionPixelSize(R.dimen.setting_float_height);
            // With TOP gravity, y is measured from the top edge: a 1920 px screen and a 600 px
            // float height give y = 660.
            mLayoutParams.y = (screenHeight - setHeight) / 2;
            mLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        }
        return mLayoutParams;
    }

}
