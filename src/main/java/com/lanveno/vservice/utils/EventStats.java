/*
 * Sends analytics events through MobclickAgent: each public method picks an event id and goes
 * through logEvent, which puts one key/value pair in a map and posts it with the app context. The
 * two light methods first turn a color int into a name with colorName.
 */
package com.lanveno.vservice.utils;

import com.umeng.analytics.MobclickAgent;
import com.lanveno.vservice.VAppImpl;

import java.util.HashMap;
import java.util.Map;

public class EventStats {

    public static void logAppFunction(String functionName){
        logEvent("app_function", "app_function", functionName);
    }

    public static void logCircleFunction(String functionName){
        logEvent("circle_function", "circle_function", functionName);
    }

    public static void logQuickSetting(String functionName){
        logEvent("quick_setting", "quick_setting", functionName);
    }

    public static void logCoverLight(int coverColor){
        logEvent("cover_light", "cover_light", colorName(coverColor));
    }

    public static void logMessageLight(String type, int color){
        // Here the caller's type is the parameter key, so one event id carries a different key for
        // each light type.
        logEvent("message_light", type, colorName(color));
    }

    public static void logNotification(String functionName){
        logEvent("notification", "notification", functionName);
    }

    public static void logProximityUncoverScreen(String functionName){
        logEvent("proximity_uncover_screen", "proximity_uncover_screen", functionName);
    }

    public static void logClock(String functionName){
        logEvent("clock", "clock", functionName);
    }

    public static void logCoverCount(){
        // The value is fixed, so each call only counts one more cover event.
        logEvent("cover_count", "cover_count", "cover");
    }

    private static String colorName(int colorValue){
        // Any value other than the seven matched ints is logged as "none"; e.g. the Preferences
        // defaults -13382605 for the cover and -16724737 for messages come out as "green" and
        // "blue".
        String colorName = "none";
        if(-65536 == colorValue){
            colorName = "red";
        }else if(-39424 == colorValue){
            colorName = "orange";
        }else if(-154 == colorValue){
            colorName = "yellow";
        }else if(-13382605 == colorValue){
            colorName = "green";
        }else if(-9044026 == colorValue){
            colorName = "cyan";
        }else if(-16724737 == colorValue){
            colorName = "blue";
        }else if(-3394561 == colorValue){
            colorName = "purple";
        }
        
        return colorName;
    }

    private static void logEvent(String eventId, String key, String value){
        Map<String, String> eventParam = new HashMap<String, String>();
        eventParam.put(key, value);
        MobclickAgent.onEvent(VAppImpl.getApp().getContext(), eventId, eventParam);
    }
}
