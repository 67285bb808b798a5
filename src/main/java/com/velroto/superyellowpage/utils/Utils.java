package com.velroto.superyellowpage.utils;

import android.content.Context;
import android.os.Environment;

/**
 * Number rules of the SDK (trimming, mobile and fixed-line numbers, operators) and small helpers.
 */
public class Utils {
    /** A cached look-up is refreshed online once it is older than this. */
    public static final long UPDATE_INTERVAL_MILLIS = 7L * 24 * 60 * 60 * 1000;

    /** IP long-distance dialling prefixes put before the real number. */
    private static final String[] IP_PREFIXES = {"17951", "17911", "12593", "17909", "10193"};

    /**
     * Keeps the digits of a number and drops the country code (+86, 0086, 86 before a mobile
     * number) and an IP dialling prefix. Null stays null.
     */
    public static String trimTelNum(String number) {
        if (number == null) {
            return null;
        }
        String tel = number.replaceAll("[^0-9+]", "");
        if (tel.startsWith("+86")) {
            tel = tel.substring(3);
        } else if (tel.startsWith("0086")) {
            tel = tel.substring(4);
        } else if (tel.startsWith("86") && tel.length() == 13 && tel.charAt(2) == '1') {
            tel = tel.substring(2);
        }
        for (String prefix : IP_PREFIXES) {
            if (tel.startsWith(prefix) && tel.length() > prefix.length() + 6) {
                tel = tel.substring(prefix.length());
                break;
            }
        }
        return tel.replace("+", "");
    }

    /** 11 digits starting with 13 to 19. */
    public static boolean isMobiPhoneNum(String number) {
        return number != null && number.matches("1[3-9]\\d{9}");
    }

    /** A local fixed-line number dialled without its area code: 7 or 8 digits, not 0 or 1 first. */
    public static boolean isFixedPhoneNumber(String number) {
        return number != null && number.matches("[2-9]\\d{6,7}");
    }

    /** The operator's name that follows the city in a mobile number's location. */
    public static String getMobileOperatorType(int type) {
        switch (type) {
            case 1:
                return "移动";
            case 2:
                return "联通";
            case 3:
                return "电信";
            default:
                return "";
        }
    }

    public static boolean isExceedUpdateTime(long dateTime) {
        return System.currentTimeMillis() - dateTime > UPDATE_INTERVAL_MILLIS;
    }

    public static boolean isExternalStorageAvailable(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The Cookie header of signed-in requests: the cookie the activation reply set, or empty. */
    public static String setCookie(Context context) {
        return Constant.SET_COOKIE_VAL;
    }
}
