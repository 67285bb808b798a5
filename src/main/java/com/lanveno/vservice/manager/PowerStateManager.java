/*
 * Tracks power and battery state for the app. The singleton registers a BatteryInfoReceiver for
 * battery and plug broadcasts, keeps one BatteryStatus object, and gives it to registered
 * Callbacks when notifyBatteryChanged is called. It can briefly turn the screen on with a short
 * wake lock. It also estimates charge time left, using BatteryManager on newer platforms and a
 * reflective call to the battery stats service before that. Creation, release, listener edits and
 * most batteryInfo reads share one public lock.
 */
package com.lanveno.vservice.manager;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;

import com.lanveno.common.battery.BatteryStatus;
import com.lanveno.common.util.LogUtils;
import com.lanveno.common.util.ReflectUtil;
import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.receiver.BatteryInfoReceiver;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class PowerStateManager {
    private static volatile PowerStateManager instance = null;
    private Context context = null;
    /**
     * Public, so code elsewhere can synchronise on the same monitor as this manager.
     */
    public static byte[] lock = new byte[0];

    /**
     * Double-checked lazy creation; the constructor registers the battery receiver.
     */
    public static PowerStateManager getInstance() {

        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new PowerStateManager();
                    LogUtils.info2("UWinPower", "create PowerStateManager");
                }
            }
        }
        return instance;
    }

    private PowerManager powerManager = null;

    /**
     * Unregisters the receiver and clears listeners before dropping the singleton. The next
     * getInstance registers a new receiver.
     */
    public void release() {
        if (instance != null) {
            synchronized (lock) {
                if (instance != null) {
                    context.unregisterReceiver(batteryReceiver);
                    callbacks.clear();
                    batteryReceiver = null;

                    instance = null;
                    LogUtils.info2("UWinPower", "destroy PowerStateManager");
                }
            }
        }
    }

    private BatteryInfoReceiver batteryReceiver = null;

    private BatteryStatus batteryInfo = null;

    private PowerManager.WakeLock wakeLock = null;

    /**
     * Holds each listener at most once, compared by identity.
     */
    private ArrayList<Callbacks> callbacks = new ArrayList<Callbacks>();

    private PowerStateManager() {
        context = VAppImpl.getApp().getContext();
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The BatteryStatus object is built once and passed to listeners on each notification.
        batteryInfo = BatteryStatus.create(context);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_BATTERY_LOW);
        intentFilter.addAction(Intent.ACTION_BATTERY_OKAY);
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);

        batteryReceiver = new BatteryInfoReceiver();
        // Registering for the sticky ACTION_BATTERY_CHANGED lets the receiver get the current
        // battery state straight away.
        context.registerReceiver(batteryReceiver, intentFilter);
    }

    public interface Callbacks {
        void onBatteryChanged(BatteryStatus batteryInfo);
    }

    /**
     * A null argument throws; a listener already present is not added again.
     */
    public void addCallbacks(Callbacks callbacks) {
        if (callbacks == null) {
            throw new IllegalArgumentException("callbacks must not be null");
        }

        synchronized (lock) {
            if (indexOfCallbacks(callbacks) < 0) {
                this.callbacks.add(callbacks);
            }
        }
    }

    public void removeCallbacks(Callbacks callbacks) {
        if (callbacks == null) {
            throw new IllegalArgumentException("callbacks must not be null");
        }

        synchronized (lock) {
            int i = indexOfCallbacks(callbacks);
            if (i >= 0) {
                this.callbacks.remove(i);
            }
        }
    }

    private int indexOfCallbacks(Callbacks callbacks) {
        for (int i = 0, size = this.callbacks.size(); i < size; i++) {
            if (this.callbacks.get(i) == callbacks) {
                return i;
            }
        }

        return -1;
    }

    public void notifyBatteryChanged() {
        synchronized (lock) {
            // Iterates over a copy, so a listener that adds or removes itself during the callback
            // does not disturb the loop. The lock is reentrant, so the same thread can do that.
            ArrayList<Callbacks> snapshot = new ArrayList<Callbacks>(callbacks);
            for (int i = 0; i < snapshot.size(); i++) {
                snapshot.get(i).onBatteryChanged(batteryInfo);
            }
        }
    }

    public void wakeUpScreen() {
        wakeScreenFor("turnOnScreen");
    }

    /**
     * An empty or null tag falls back to "turnOnScreen".
     */
    public void wakeScreenFor(String tag) {
        if (TextUtils.isEmpty(tag)) {
            tag = "turnOnScreen";
        }

        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken, and ON_AFTER_RELEASE
        // keeps it on a little after release.
        wakeLock = powerManager.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE), tag);
        // Acquired with a 10 ms timeout, so the lock releases itself and is never released by
        // hand.
        wakeLock.acquire(10);

        LogUtils.debug2("UWinPower", "turnOnScreen");
    }

    public BatteryStatus getBatteryInfo() {
        synchronized (lock) {
            return batteryInfo;
        }
    }

    public boolean isCharging() {
        // Any plug type counts as charging; 0 means running on battery and -1 that no battery
        // broadcast has come yet.
        return batteryInfo.plugged > 0;
    }

    public int getBatteryPercent() {
        // Integer maths with multiplication first: level 150 with scale 200 gives 15000 / 200 =
        // 75.
        return batteryInfo.level * 100 / batteryInfo.scale;
    }

    /**
     * Returns 0 when the battery reports full. Below API 20 it returns -1. Otherwise it returns
     * the platform's estimate in milliseconds, which may be -1 when unknown.
     */
    public long getEstimatedFullPowerLeftTime() {
        synchronized (lock) {
            if (batteryInfo.status == BatteryManager.BATTERY_STATUS_FULL) {
                return 0;
            } else {
                if (Build.VERSION.SDK_INT > 19) {
                    long chargeTimeRemaining = readChargeTimeRemaining();
                    LogUtils.debug2("UWinPower", "getEstimatedFullPowerLeftTimeFromL()=" + chargeTimeRemaining);
                    return chargeTimeRemaining;
                } else {
                    return -1;
                }
            }
        }
    }

    private long readChargeTimeRemaining() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // IBatteryStats is closed to apps from API 28; BatteryManager gives its estimate.
            BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            // computeChargeTimeRemaining returns milliseconds, or -1 when no estimate exists.
            return batteryManager.computeChargeTimeRemaining();
        }
        // Stays -1 unless the reflective call returns a Long.
        long chargeTimeRemaining = -1;
        try {
            Class cls = Class.forName("android.os.ServiceManager");
            Method get_service = cls.getMethod("getService", String.class);
            // Fetches the raw binder registered under "batterystats" through the ServiceManager
            // lookup.
            Object oBinder = get_service.invoke(cls, "batterystats");
            ClassLoader classLoader = ClassLoader.getSystemClassLoader();
            Class cstub = classLoader.loadClass("com.android.internal.app.IBatteryStats");
            Class[] allSubCls = cstub.getClasses();
            // 取 IBatteryStats 的第一个内部类作为 Stub
            Method asInterface = allSubCls[0].getMethod("asInterface", IBinder.class);
            Object oStats = asInterface.invoke(allSubCls[0], oBinder);
            // Invoked by name, so only a Long result is taken as an answer.
            Object result = ReflectUtil.invokeMethod(oStats, "computeChargeTimeRemaining");
            if (result instanceof Long) {
                chargeTimeRemaining = (Long) result;
                return chargeTimeRemaining;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure along the reflective chain gives -1.
            chargeTimeRemaining = -1;
        }
        return chargeTimeRemaining;
    }
}
