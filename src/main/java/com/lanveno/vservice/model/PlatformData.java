/*
 * Classifies the device from its manufacturer and model strings into a Platform record that holds
 * a phone type and code plus feature flags. getPlatform lowercases the model and sends devices
 * reported as meizu or alps to a substring-matching table; any other manufacturer gets a default
 * Platform with type and code 0.
 */
package com.lanveno.vservice.model;

import com.lanveno.common.battery.PowerProfile;
import com.lanveno.common.util.LogUtils;

public class PlatformData {
    /**
     * Both arguments must be non-null, because model is lowercased and manu is compared directly;
     * the manufacturer match ignores case.
     */
    public static Platform getPlatform(String manu, String model) {
        model = model.toLowerCase();
        LogUtils.debug2("UWin", "manufacturer = " + manu + ", model = " + model);
        Platform platform = null;

        if (manu.equalsIgnoreCase("meizu") || manu.equalsIgnoreCase("alps")) {
            platform = getMeiZUPlatform(model);
        }

        // getMeiZUPlatform never returns null, so this only supplies the default for other
        // manufacturers.
        if (platform == null) {
            platform = new Platform();
        }

        return platform;
    }

    private static Platform getMeiZUPlatform(String model) {
        Platform platform = new Platform();
        // Branches are checked in order and the first match wins, so broader tests must stay below
        // narrower ones. For example "m3x" fails the first test (no "e"), fails the second (it
        // contains "m3x") and lands on 707, and "pro 6s" matches 705 before it reaches the plain
        // "pro" and "6" test for 702. A model that matches nothing keeps code 0 but type 7.
        platform.mPhoneType = 7;

        if (model.contains("a0255") || ((model.contains("m1") || model.contains("m3")) && model.contains("e"))) {
            platform.mPhoneCode = 704;
        } else if ((model.contains("m3") && !model.contains("m3x")) || model.contains("m9155")) {
            platform.mPhoneCode = 701;
        } else if ((model.contains("pro") && model.contains("6s")) || model.contains("8097")) {
            platform.mPhoneCode = 705;
        } else if (model.contains("pro") && model.contains("6")) {
            platform.mPhoneCode = 702;
        } else if (model.contains("mx6") || model.contains("9597") || model.contains("m685")) {
            platform.mPhoneCode = 703;
        } else if (model.contains("m621") || model.contains("m1621") || model.contains("m5 note")
                || model.contains("note5")) {
            platform.mPhoneCode = 706;
        } else if (model.contains("m9257") || model.contains("m3x") || model.contains("m682q")) {
            platform.mPhoneCode = 707;
        } else if (model.contains("m741") || (model.contains("m2") && model.contains("e"))) {
            platform.mPhoneCode = 708;
        } else if (model.contains("1721") || (model.contains("m6") && model.contains("note"))) {
            platform.mPhoneCode = 709;
        } else if (model.contains("m1851") || model.contains("e3")) {
            platform.mPhoneCode = 710;
        }

        return platform;
    }

    public static class Platform {
        public int mPhoneType = 0; //手机平台
        public int mPhoneCode = 0; //手机型号

        public PowerProfile mPowerInfo;

        public boolean mSupportGloveMode;
        public boolean mSupportTSMode;
        public boolean mSupportPowerSaver;
        public boolean mSupportCtlHomeKey;

        /**
         * Each instance creates its own PowerProfile, and every feature flag starts false.
         */
        public Platform() {
            mPowerInfo = PowerProfile.create();
            mSupportGloveMode = false;
            mSupportTSMode = false;
            mSupportPowerSaver = false;
            mSupportCtlHomeKey = false;
        }

    }
}
