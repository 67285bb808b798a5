/*
 * Robolectric tests of the system listeners: each test sends real broadcasts or fake sensor
 * events, pumps the main looper so receivers run, and compares the callback events recorded in one
 * shared list. They cover start and stop gating for date-time ticks, re-registering the headset
 * receiver, screen off and on, the proximity debounce and the running-task poller. Each test ends
 * by releasing its listener.
 */
package com.lanveno.common.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;

import com.lanveno.vservice.VAppImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The system listeners deliver broadcasts to their callbacks once started the way VService starts them. */
@RunWith(RobolectricTestRunner.class)
public class ListenersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Broadcasts are queued on the main looper, so it is idled to deliver them before any
        // assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dateTimeListenerDeliversTicksAndZoneChangesWhileStarted() {
        DateTimeListener listener = DateTimeListener.getInstance(app);
        listener.addCallback(new DateTimeListener.DateTimeCallback() {
            public void onTimeZoneChanged(String timezone) { events.add("zone " + timezone); }
            public void onTimeTick(long tickCount) { events.add("tick " + tickCount); }
            public void onHourTimeChanged(int year, int month, int day, int week, int hour) { }
            public void onDateTimeChanged(int year, int month, int day, int week) { }
        });
        broadcast(new Intent(Intent.ACTION_TIME_TICK));
        // The callback is already added, but no tick reaches it before start.
        assertTrue(events.isEmpty());

        listener.start();
        broadcast(new Intent(Intent.ACTION_TIME_TICK));
        broadcast(new Intent(Intent.ACTION_TIME_TICK));
        broadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", "Europe/Paris"));
        listener.stop();
        broadcast(new Intent(Intent.ACTION_TIME_TICK));
        // Tick counts start at 1 after start; the ticks sent before start and after stop leave no
        // event.
        assertEquals("[tick 1, tick 2, zone Europe/Paris]", events.toString());
        listener.release();
    }

    @Test
    public void headsetListenerRegisteredAgainAfterUnregister() {
        HeadsetPlugListener listener = HeadsetPlugListener.register(app);
        listener.addCallback(plugged -> events.add("plugged " + plugged));
        broadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertTrue(listener.isHeadsetPlugged());

        listener.unregister();
        // Sent while unregistered, this broadcast must not reach the callback; after register is
        // called again the next one does, and the callback added to the first listener still gets
        // it.
        broadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 0));
        HeadsetPlugListener.register(app);
        broadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertEquals("[plugged true, plugged false]", events.toString());
        listener.release();
    }

    @Test
    public void screenListenerReportsScreenOffAndOn() {
        ScreenOnOffListener listener = ScreenOnOffListener.getInstance(app);
        listener.start();
        listener.addCallback(new ScreenOnOffListener.ScreenOnOffCallback() {
            public void onScreenOff() { events.add("off"); }
            public void onScreenOn() { events.add("on"); }
        });
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // User-present produces no event; only screen off and screen on are reported.
        broadcast(new Intent(Intent.ACTION_USER_PRESENT));
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals("[off, on]", events.toString());
        listener.release();
    }

    @Test
    public void proximityNearSettlesAfterHalfASecondAndFarAtOnce() {
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // Readings of 0 and 1 both lie within the range of 5 set here; the test expects 0 to count
        // as near and 1 as far.
        shadowOf(sensor).setMaximumRange(5f);
        shadowOf(sm).addSensor(sensor);
        ProximitySensorListener listener = ProximitySensorListener.getInstance(app);
        listener.addCallback(new ProximitySensorListener.ProximityCallback() {
            public void onEachPositive() { events.add("near"); }
            public void onEachNegative() { events.add("far"); }
            public void onPositive() { events.add("NEAR"); }
            public void onNegative() { events.add("FAR"); }
        });
        listener.enable();
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{0f}).build());
        // 400 ms after a near reading only the per-event callback has fired; the settled NEAR
        // comes once 600 ms have passed, while far settles with no delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("[near]", events.toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{1f}).build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[near, NEAR, far, FAR]", events.toString());
        listener.release();
    }

    @Test
    public void runningTaskListenerReportsTheTopTaskOnceStartedAndOnlyItsChanges() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName("com.example", "com.example.Home");
        task.topActivity = new ComponentName("com.example", "com.example.Player");
        // The fake activity manager reports this one task on every poll, so nothing changes after
        // the first.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
        RunningTaskListener listener = RunningTaskListener.getInstance(VAppImpl.getApp());
        listener.addCallback(new RunningTaskListener.RunningTaskCallback() {
            public void onBaseActivityChanged(ActivityManager.RunningTaskInfo info) { events.add("base " + info.baseActivity.getShortClassName()); }
            public void onTopActivityChanged(ActivityManager.RunningTaskInfo info) { events.add("top " + info.topActivity.getShortClassName()); }
        });
        listener.start();
        // Three 500 ms poll rounds on the app's second looper, each followed by a main-looper idle
        // for the posted callbacks; the task never changes, so top and base are each reported
        // once, top first.
        for (int i = 0; i < 3; i++) {
            shadowOf(VAppImpl.getApp().getSecondLooper()).idleFor(Duration.ofMillis(500));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[top .Player, base .Home]", events.toString());
        listener.release();
    }
}
