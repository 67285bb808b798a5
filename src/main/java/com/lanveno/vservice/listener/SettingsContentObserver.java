/*
 * Keeps one observer built on the app's main handler, so the resolver delivers onChange there. The
 * first registered callback registers the observer with the content resolver, and removing the
 * last one unregisters it, so it observes only while listened to. onChange copies the list under
 * the monitor and calls out after releasing it. A callback may therefore register or unregister
 * during delivery without disturbing the loop.
 */
package com.lanveno.vservice.listener;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.utils.PlatformUtils;

import java.util.ArrayList;

/**
 * Watches the secure setting that lists the granted notification listeners and hands each change
 * to its callbacks. It observes only while it has a callback.
 */
public class SettingsContentObserver extends ContentObserver {
    private static SettingsContentObserver instance = null;

    private final ArrayList<Callbacks> callbacks = new ArrayList<Callbacks>();

    public static synchronized SettingsContentObserver getInstance() {
        if (instance == null) {
            instance = new SettingsContentObserver(VAppImpl.getApp().getMainHandler());
        }
        return instance;
    }

    private SettingsContentObserver(Handler handler) {
        super(handler);
    }

    public synchronized void registerCallback(Callbacks callback) {
        // Duplicates are ignored, so each callback is called once per change and one unregister
        // removes it.
        if (callbacks.contains(callback)) {
            return;
        }
        if (callbacks.isEmpty()) {
            VAppImpl.getApp().getContentResolver().registerContentObserver(
                    Settings.Secure.getUriFor(PlatformUtils.notificationListenersKey), false, this);
        }
        callbacks.add(callback);
    }

    public synchronized void unregisterCallback(Callbacks callback) {
        // Unregisters only when a removal actually happened and emptied the list.
        if (callbacks.remove(callback) && callbacks.isEmpty()) {
            VAppImpl.getApp().getContentResolver().unregisterContentObserver(this);
        }
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        ArrayList<Callbacks> list;
        synchronized (this) {
            list = new ArrayList<Callbacks>(callbacks);
        }
        for (Callbacks callback : list) {
            callback.onChange(selfChange, uri);
        }
    }

    public interface Callbacks {
        void onChange(boolean selfChange, Uri uri);
    }
}
