/*
 * Static helpers the cover tests share to put the app in the state a finished setup leaves: stored
 * activation values, overlay, write-settings and notification-listener access, and a hall sensor.
 * The tests call activate and grantCoverPermissions and add the sensor before VService is created,
 * and send hall events after it starts, each step followed by main-looper idling. windows(),
 * breathLight() and Stats let a test look at the attached overlay windows and the statistics
 * recorded afterwards.
 */
package com.lanveno.vservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.WindowManager;

import com.lanveno.vservice.model.StatHelper;
import com.lanveno.vservice.ui.widget.floatwindow.BreathLight;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** Test setup for the cover: activation state, permissions, the hall sensor, and what shows. */
public final class CoverTestSupport {
    public static final String VID = "0c0123456789abcdef0123456789abcd";
    /**
     * VService's class name, written into the enabled-listeners setting so the app finds its
     * notification listener allowed.
     */
    public static final String SERVICE = "com.lanveno.vservice.VService";

    private CoverTestSupport() {
    }

    /** What a successful activation leaves in Preferences. */
    public static void activate(int controlType) {
        // commit() writes synchronously, so the values are in place before the service is created
        // and reads them.
        VAppImpl.getApp().getSharedPreferences().edit().putString("key_pcode", "android_204")
                .putInt("key_ctype", controlType).putString("key_sid", VID)
                .putString("key_vkey", "stored-by-verify").commit();
    }

    /** Overlay, write-settings and notification access, as the guide leaves them. */
    public static void grantCoverPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, SERVICE).flattenToString());
    }

    public static Sensor addHallSensor() {
        // A shadow sensor of the private-base type, named and registered with the shadow
        // SensorManager so it appears in that manager's sensor list.
        Sensor hall = ShadowSensor.newInstance(Sensor.TYPE_DEVICE_PRIVATE_BASE);
        shadowOf(hall).setName("Hall sensor");
        shadowOf(sensorManager()).addSensor(hall);
        return hall;
    }

    public static SensorManager sensorManager() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** 0 = the cover's magnet is on the sensor. */
    public static void hall(Sensor hall, float value) {
        // Sends one event carrying the value to each listener registered at this moment, then
        // gives the cover 500 ms of looper time to react.
        shadowOf(sensorManager()).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(hall, new float[]{value}).build());
        idle(500);
    }

    public static void idle(long ms) {
        // Advances the main looper's clock by ms, running each task that falls due in that span,
        // delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The overlay windows now attached, visible or not. */
    public static List<View> windows() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // A copy, so windows attached or removed later don't change the list the caller holds.
        return new ArrayList<View>(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews());
    }

    /** A notification of the package as the system hands it to the listener service. */
    public static StatusBarNotification sbn(String pkg, int id, String title, String text, int flags) {
        Notification n = new Notification.Builder(RuntimeEnvironment.getApplication(), "c")
                .setContentTitle(title).setContentText(text).build();
        // Flags are OR'd onto those build() set, e.g. FLAG_ONGOING_EVENT marks the notification
        // ongoing.
        n.flags |= flags;
        // Package and op package are both pkg, tag null, uid and initial pid 0, post time 1 ms,
        // for the current user.
        return new StatusBarNotification(pkg, pkg, id, null, 0, 0, n, Process.myUserHandle(), null, 1L);
    }

    /** The breath light's window (the ring round the cover window), or null before the cover closes. */
    public static BreathLight breathLight() {
        for (View w : windows()) {
            if (w instanceof BreathLight) {
                return (BreathLight) w;
            }
        }
        return null;
    }

    /** Records the statistics the app inserts (they are written on a worker thread). */
    public static final class Stats implements StatHelper.StatListener {
        /**
         * CopyOnWriteArrayList, because onChanged runs on the worker thread while await reads the
         * list on the test thread.
         */
        public final List<Integer> ids = new CopyOnWriteArrayList<Integer>();

        public Stats() {
            // Registers itself when built, so only statistics inserted after construction are
            // recorded.
            VAppImpl.getApp().getStatHelper().addListener(this);
        }

        @Override
        public void onChanged(int statId) {
            ids.add(statId);
        }

        public boolean await(int statId) throws InterruptedException {
            // Polls every 10 ms for up to 5 s of real time rather than looper time, as the insert
            // happens on a worker thread; the final contains() still counts an id that arrived at
            // the deadline.
            long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
            while (!ids.contains(statId) && System.nanoTime() < end) {
                Thread.sleep(10);
            }
            return ids.contains(statId);
        }
    }
}
