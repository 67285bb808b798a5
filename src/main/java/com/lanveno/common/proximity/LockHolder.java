/*
 * Connects the shared ProximitySensorListener to CoverDetector. Near and far readings reported
 * through onPositive and onNegative become notifyCovered and notifyUncovered. The mode is a bit
 * mask checked against the current screen state. The owner must call onScreenOn and onScreenOff as
 * the screen changes so the sensor is enabled or disabled, and must call release when done.
 */
package com.lanveno.common.proximity;

import android.content.Context;
import android.os.PowerManager;

import com.lanveno.common.listener.ProximitySensorListener;
import com.lanveno.common.notification.CoverDetector;

/**
 * Cover detection by the proximity sensor (control type 2): a settled near reading closes the
 * cover, a settled far one opens it. The mode says in which screen states the sensor is on:
 * MODE_SCREEN_ON, MODE_SCREEN_OFF or both.
 */
public class LockHolder implements ProximitySensorListener.ProximityCallback {
    /**
     * Bit flags; mode 3 keeps the sensor on in both screen states.
     */
    public static final int MODE_SCREEN_ON = 1;
    public static final int MODE_SCREEN_OFF = 2;

    private final int mode;
    private ProximitySensorListener listener;

    public static LockHolder create(Context context, int mode) {
        return new LockHolder(context, mode);
    }

    private LockHolder(Context context, int mode) {
        this.mode = mode;
        listener = ProximitySensorListener.getInstance(context);
        listener.addCallback(this);
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The screen state at creation sets the sensor's first enabled state.
        apply(pm.isInteractive() ? MODE_SCREEN_ON : MODE_SCREEN_OFF);
    }

    private void apply(int screenMode) {
        // After release nulls listener, screen events do nothing.
        if (listener == null) {
            return;
        }
        // E.g. mode MODE_SCREEN_OFF (2) with the screen on (1): 2 & 1 = 0, so the sensor is
        // disabled.
        if ((mode & screenMode) != 0) {
            listener.enable();
        } else {
            listener.disable();
        }
    }

    public void onScreenOn() {
        apply(MODE_SCREEN_ON);
    }

    public void onScreenOff() {
        apply(MODE_SCREEN_OFF);
    }

    public void release() {
        if (listener != null) {
            listener.release();
            listener = null;
        }
    }

    /**
     * Raw readings are ignored; only onPositive and onNegative drive the cover.
     */
    @Override
    public void onEachPositive() {
    }

    @Override
    public void onEachNegative() {
    }

    @Override
    public void onPositive() {
        CoverDetector.getInstance().notifyCovered();
    }

    @Override
    public void onNegative() {
        CoverDetector.getInstance().notifyUncovered();
    }
}
