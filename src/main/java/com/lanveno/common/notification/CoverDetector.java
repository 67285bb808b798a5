/*
 * A singleton takes cover readings through notifyCovered and notifyUncovered, stamps each with
 * uptimeMillis, and passes it to a DebounceHandler on the main looper. The handler calls back
 * onPositiveSettled or onNegativeSettled. These update covered and notify a copy of the listeners.
 * LOCK guards instance creation, release and the listener list. After release, the next
 * getInstance builds a fresh detector.
 */
package com.lanveno.common.notification;

import android.content.Context;
import android.os.SystemClock;

import com.lanveno.common.util.LogUtils;
import com.lanveno.vservice.VAppImpl;

import java.util.ArrayList;

/**
 * Holds whether the cover is closed. The hall sensor and the proximity policy report readings;
 * a closed reading must hold for COVER_DELAY ms before it counts, an open one counts at once, and
 * listeners hear each change of the settled state once, on the main thread. The cover starts
 * open, so an open reading at start changes nothing.
 */
public class CoverDetector implements DebounceHandler.DebounceListener {

    /**
     * These are the settle delays. A delay of 0 makes an open reading due at its own timestamp.
     */
    public static final long COVER_DELAY = 200;
    public static final long UNCOVER_DELAY = 0;

    /**
     * Used only as a monitor.
     */
    private static final byte[] LOCK = new byte[0];
    private static CoverDetector instance = null;

    private final ArrayList<CoverListener> listeners = new ArrayList<CoverListener>();
    private final DebounceHandler filter;
    private boolean covered = false;

    public static CoverDetector getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new CoverDetector();
                }
            }
        }
        return instance;
    }

    private CoverDetector() {
        Context context = VAppImpl.getApp().getContext();
        // The handler runs on the main looper, so settled callbacks and listener calls run on the
        // main thread.
        filter = new DebounceHandler(context, context.getMainLooper(), this, COVER_DELAY, UNCOVER_DELAY);
    }

    public void release() {
        synchronized (LOCK) {
            // Removing the waiting reading means no settled callback arrives from this detector
            // after release.
            filter.reset();
            listeners.clear();
            if (instance == this) {
                instance = null;
            }
        }
    }

    public void addListener(CoverListener listener) {
        synchronized (LOCK) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(CoverListener listener) {
        synchronized (LOCK) {
            listeners.remove(listener);
        }
    }

    public boolean isCovered() {
        return covered;
    }

    public void notifyCovered() {
        filter.onStateChanged(SystemClock.uptimeMillis(), true);
    }

    public void notifyUncovered() {
        filter.onStateChanged(SystemClock.uptimeMillis(), false);
    }

    /**
     * Unsettled readings are ignored; only settled ones change covered.
     */
    @Override
    public void onPositive() {
    }

    @Override
    public void onNegative() {
    }

    @Override
    public void onPositiveSettled() {
        LogUtils.debug2("UWinCover", "CoverDetector::onCover");
        covered = true;
        for (CoverListener listener : snapshot()) {
            listener.onCover();
        }
    }

    @Override
    public void onNegativeSettled() {
        // The filter's state starts unknown, so a first open reading still settles. This guard
        // keeps it silent while the cover is already open; e.g. the first reading is far, it
        // settles negative, covered is false, and the method returns.
        if (!covered) {
            return;
        }
        LogUtils.debug2("UWinCover", "CoverDetector::onUncover");
        covered = false;
        for (CoverListener listener : snapshot()) {
            listener.onUncover();
        }
    }

    /**
     * A copy is taken under LOCK and iterated outside it, so a listener may add or remove
     * listeners while being called.
     */
    private ArrayList<CoverListener> snapshot() {
        synchronized (LOCK) {
            return new ArrayList<CoverListener>(listeners);
        }
    }

    public interface CoverListener {
        void onCover();

        void onUncover();
    }
}
