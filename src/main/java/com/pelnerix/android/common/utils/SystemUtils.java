package com.pelnerix.android.common.utils;

import android.os.Build;

/**
 * Device facts for the HTTP User-Agent.
 */
public class SystemUtils {
    public static String getDeviceInfo() {
        return "Android/" + Build.VERSION.RELEASE + " (" + Build.MANUFACTURER + "; " + Build.MODEL + ")";
    }
}
