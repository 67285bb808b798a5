/*
 * Gathers facts about the device: an emulator verdict, a persistent device identifier, the MAC
 * address, IMEI, Android id and Build fields. The emulator verdict and IMEI are cached in static
 * fields, and the identifier and MAC are kept in the app's SharedPreferences so later calls reuse
 * them. getDeviceId2 tries, in turn, the stored id, the IMEI, the MAC and a random string.
 * getUniqueId hashes the IMEI or Android id together with the package name.
 */
package com.lanveno.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lanveno.common.AppEnvironment;

import java.lang.reflect.Method;
import java.util.UUID;

@SuppressWarnings({"unused"})
public class DeviceInfo {
    // -1 means not yet checked, 0 means real device, 1 means emulator. Set by isRooted (an emulator check) and
    // reused on later calls.
    public static int emulatorState = -1;

    public static String cachedDeviceId = null;
    public static String cachedAndroidId = null;
    public static String cachedImei = null;

    // Returns true for an emulator. A non-null ro.kernel.qemu value decides alone: '1' means
    // emulator, anything else means a real device. Only when that value is null are the model name
    // and then the IMEI checked.
    public static boolean isRooted(Context context) {
        if (emulatorState >= 0) {
            return emulatorState > 0;
        }

        String qemu = getSystemProperty("ro.kernel.qemu");
        if (qemu != null) {
            if (qemu.equals("1")) {
                LogUtils.info2("EmulatorChecker", "qemu = 1");
                emulatorState = 1;
            } else {
                emulatorState = 0;
                return false;
            }
        } else if (!isRealDeviceModel()) {
            LogUtils.info2("EmulatorChecker", "build is invalid");
            emulatorState = 1;
        } else if (!hasValidImei(context)) {
            LogUtils.info2("EmulatorChecker", "imei is invalid");
            emulatorState = 1;
        } else {
            emulatorState = 0;
            return false;
        }

        return true;
    }

    public static String getDeviceId2(AppEnvironment env) {
        SharedPreferences preference = env.getSharedPreferences();

        // The order is: stored id, an IMEI of at least five characters, the MAC address, a stored
        // temporary id, then a fresh random id. The IMEI and MAC are saved under device_id, but
        // the random id goes to device_id_temp, so every call without a saved device_id tries the
        // IMEI and MAC again first.
        String deviceID = preference.getString("device_id", null);
        if (StringUtils.isEmpty(deviceID)) {
            deviceID = getImei(env.getContext());

            if (StringUtils.isEmpty(deviceID) || deviceID.length() < 5) {
                deviceID = getDeviceMac(env, null);

                if (!StringUtils.isEmpty(deviceID)) {
                    preference.edit().putString("device_id", deviceID).apply();
                    LogUtils.info2("EmulatorChecker", "get deviceID by wifi mac address. deviceID = " + deviceID);

                } else {
                    deviceID = preference.getString("device_id_temp", null);
                    if (!StringUtils.isEmpty(deviceID)) {
                        LogUtils.info2("EmulatorChecker", "get deviceID by deviceIDTemp on sharePreference. deviceID = " + deviceID);
                    } else {
                        // Example: a 36-character UUID string already exceeds 17, so padToLength
                        // returns its first 17 characters.
                        deviceID = padToLength(UUID.randomUUID().toString(), 17);
                        preference.edit().putString("device_id_temp", deviceID).apply();

                        LogUtils.info2("EmulatorChecker", "get deviceID by random string. deviceID = " + deviceID);
                    }

                }
            } else {
                preference.edit().putString("device_id", deviceID).apply();

                LogUtils.info2("EmulatorChecker", "get deviceID by telephony imei. deviceID = " + deviceID);
            }
        }

        // Every result is cut to at most 17 characters.
        return deviceID.length() > 17 ? deviceID.substring(0, 17) : deviceID;
    }

    public static String getDeviceMac(AppEnvironment env, String defVal) {
        SharedPreferences preference = env.getSharedPreferences();
        String mac = preference.getString("device_mac", null);
        // Once a MAC is stored it is returned without asking the system again; defVal is returned
        // only when neither source has one.
        if (mac != null) {
            return mac;

        } else {
            String macAddress = NetworkUtils.getMacAddress(env.getContext());
            if (macAddress != null) {
                // commit writes synchronously, unlike the apply calls used in getDeviceId2.
                preference.edit().putString("device_mac", macAddress).commit();
                return macAddress;
            }
        }

        return defVal;
    }

    public static String getImei(Context context) {
        // A null from TelephonyManager or an exception leaves the cache null, so the lookup is
        // retried on the next call.
        if (cachedImei == null) {
            try {
                cachedImei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            } catch (Exception e) {
                LogUtils.error2("EmulatorChecker", e.getMessage());
            }
        }
        return cachedImei;
    }

    public static boolean hasValidImei(Context context) {
        String imei = getImei(context);
        String dummyImei = "000000000000000";

        // Only the all-zero IMEI counts as invalid; a null IMEI passes.
        return !dummyImei.equals(imei);
    }

    public static boolean isRealDeviceModel() {
        String build = Build.MODEL;
        return !(build.equals("sdk") || build.equals("google_sdk"));
    }

    public static String getSystemProperty(String name) {
        String value = "";
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");

            Method get = systemProperties.getMethod("get", new Class<?>[]{String.class, String.class});
            // Calls the hidden SystemProperties.get(name, def) by reflection with an empty
            // default; any reflection failure also yields an empty string.
            value = (String) get.invoke(systemProperties, name, "");

        } catch (Exception e) {
            LogUtils.warnThrowable("EmulatorChecker", e);
            value = "";
        }
        return value;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getOsName() {
        return "android";
    }

    public static String getOsVersionName() {
        return Build.VERSION.RELEASE;
    }

    public static String getOsVersionCode() {
        return Build.VERSION.SDK;
    }

    public static String getOsBuildTime() {
        return StringUtils.getSystemProperty("ro.build.date.utc", "");
    }

    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            LogUtils.error2("EmulatorChecker", e.getMessage());
            return "";
        }
    }

    public static String getUniqueId(Context context) {
        String imei = getImei(context);
        // An IMEI that is empty or the string 'null' or '0' is replaced by the Android id.
        if (TextUtils.isEmpty(imei) || "null".equals(imei) || "0".equals(imei)) {
            imei = getAndroidId(context);
        }
        // Appending the package name gives different apps on the same device different MD5 values.
        return CryptoUtils.digest(imei + context.getPackageName());
    }

    public static String padToLength(String src, int minLength) {
        String dest = src;
        // Appends UUID strings until the text is longer than minLength, then cuts it to exactly
        // minLength; a source that is already longer is simply truncated.
        while (dest.length() <= minLength) {
            dest += UUID.randomUUID().toString();
        }

        return dest.substring(0, minLength);
    }
}
