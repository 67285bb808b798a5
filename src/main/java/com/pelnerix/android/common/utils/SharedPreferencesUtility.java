/*
 * Reads and writes values in one named SharedPreferences file, which is opened once in the
 * constructor. Each write commits its own editor.
 */
package com.pelnerix.android.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wrapper on one SharedPreferences file.
 */
public class SharedPreferencesUtility {
    private final SharedPreferences sp;

    public SharedPreferencesUtility(Context context, String name, int mode) {
        sp = context.getSharedPreferences(name, mode);
    }

    public boolean getBoolean(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        // commit writes on the calling thread and blocks until the write is done; its boolean
        // result is discarded.
        sp.edit().putBoolean(key, value).commit();
    }

    /**
     * Returns def when the key is absent; a value of another type under the key makes getInt throw
     * ClassCastException.
     */
    public int getInt(String key, int def) {
        return sp.getInt(key, def);
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).commit();
    }

    public long getLong(String key, long def) {
        return sp.getLong(key, def);
    }

    public void putLong(String key, long value) {
        sp.edit().putLong(key, value).commit();
    }

    public boolean contains(String key) {
        return sp.contains(key);
    }

    public void remove(String key) {
        sp.edit().remove(key).commit();
    }
}
