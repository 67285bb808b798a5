/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent (the served SDK cannot run here: its
 * "common" library is served only in versions that do not match it). It takes the page and event
 * calls the app makes and does nothing with them: nothing is sent or kept.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
    }
}
