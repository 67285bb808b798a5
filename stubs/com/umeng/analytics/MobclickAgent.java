/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent (the served SDK cannot run here: its
 * "common" library is served only in versions that do not match it). It sends nothing anywhere:
 * it keeps the page and event calls it is given, in order, so they can be read back.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    private static final List<String> sEvents = Collections.synchronizedList(new ArrayList<String>());

    public static void onPageStart(String page) {
        sEvents.add("pageStart:" + page);
    }

    public static void onPageEnd(String page) {
        sEvents.add("pageEnd:" + page);
    }

    public static void onResume(Context context) {
        sEvents.add("resume");
    }

    public static void onPause(Context context) {
        sEvents.add("pause");
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        sEvents.add("event:" + eventId + params);
    }

    /** What was given so far, oldest first. */
    public static List<String> getEvents() {
        synchronized (sEvents) {
            return new ArrayList<String>(sEvents);
        }
    }
}
