package com.lanveno.common.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The system listeners deliver broadcasts to their callbacks once started the way VService starts them. */
@RunWith(RobolectricTestRunner.class)
public class ListenersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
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
        assertTrue(events.isEmpty());

        listener.start();
        broadcast(new Intent(Intent.ACTION_TIME_TICK));
        broadcast(new Intent(Intent.ACTION_TIME_TICK));
        broadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", "Europe/Paris"));
        listener.stop();
        broadcast(new Intent(Intent.ACTION_TIME_TICK));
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
        broadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 0));
        HeadsetPlugListener.register(app);
        broadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertEquals("[plugged true, plugged false]", events.toString());
        listener.release();
    }
}
