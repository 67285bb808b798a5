/*
 * Switches the status bar between dark and light icons by turning the light-status-bar flag on or
 * off in the window's system UI visibility.
 */
package com.lanveno.vservice.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Status bar icon colour: dark icons over a light background, light icons otherwise.
 */
public class StatusBarUtil {

    public static void setStatusBarDarkIcon(Activity activity, boolean dark) {
        // Below API 23 the light-status-bar flag doesn't exist, so the call does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // Starts from the current flags so that other system UI bits set elsewhere are kept.
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
