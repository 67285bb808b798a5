package com.lanveno.vservice.utils;

import android.content.Context;

/**
 * Stand-in for the phone maker's on-device number-tag service (network contacts and number marks),
 * which exists only on that maker's ROM: no number has a name or tag there, so queryContactInfo
 * answers null ("no tag"). The flag tests classify the tag labels that the caller-ID SDK gives.
 */
public class MzNetContactsUtils {

    /** Labels of nuisance tags (harassment, fraud, advertising/sales) */
    private static final String[] DISTURB_WORDS = {"骚扰", "诈骗", "广告", "推销", "harass", "fraud", "spam"};

    public static MzContactInfo queryContactInfo(Context context, String number, boolean incoming) {
        return null;
    }

    /**
     * @return whether the tag marks a nuisance number
     */
    public static boolean isDisturbFlag(String flag) {
        if (flag == null) {
            return false;
        }
        String lower = flag.toLowerCase();
        for (String word : DISTURB_WORDS) {
            if (lower.contains(word)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMarkedByFlag(String flag) {
        return isDisturbFlag(flag);
    }

    public static class MzContactInfo {
        private String name;
        private String flag;
        private String flagNum;

        public String getName() {
            return name;
        }

        public String getFlag() {
            return flag;
        }

        public String getFlagNum() {
            return flagNum;
        }
    }
}
