/*
 * Forwards messages to android.util.Log at debug, info, verbose and error level; e(String) uses a
 * fixed tag.
 */
package com.pelnerix.android.common.utils;

import android.util.Log;

/**
 * Thin wrapper on android.util.Log.
 */
public class Logger {
    private static final String TAG = "pelnerix";

    public static void d(String tag, String msg) {
        // String.valueOf passes a null message on as the text "null".
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, Throwable t) {
        // Logs the throwable's text as the message, together with its stack trace.
        Log.e(tag, String.valueOf(t), t);
    }
}
