package com.lanveno.vservice.model;

import android.app.ActivityManager;
import android.content.Context;

import com.lanveno.vservice.VAppImpl;

import java.util.HashMap;
import java.util.List;

/**
 * In-memory cache for values read from the app's data security store.
 */
public class DataCache2 {
    /**
     * Process-wide and never evicted. Entries stay until the process ends or are replaced via
     * putCache.
     */
    private static final HashMap<String, String> cache = new HashMap<String, String>();

    public static void putCache(String key, String data) {
        cache.put(key, data);
    }

    /**
     * Returns the cached value, loading and caching it from the data security store on a miss.
     *
     * @param key      the key of the data in the data security store
     */
    public static String getCachedData(String key) {
        String result = cache.get(key);
        // Null results are not cached, so a key absent from the store is looked up again on every
        // call.
        if (null == result) {
            result = VAppImpl.getApp().getDataSecurity().getData(key);
            if (null != result) {
                putCache(key, result);
            }
        }
        return result;
    }

    /**
     * Returns 1 if any started service belongs to a package whose name equals fullName, otherwise
     * 0. The match is on package name, not service class.
     */
    public static int isServiceRunning(String fullName) {
        ActivityManager am = (ActivityManager) VAppImpl.getApp().getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        int status = 0;
        for (int i = 0; i < services.size(); i++) {
            ActivityManager.RunningServiceInfo service = services.get(i);
            if(fullName.equals(service.service.getPackageName()) && service.started) {
                status = 1;
                break;
            }
        }
        return status;
    }
}
