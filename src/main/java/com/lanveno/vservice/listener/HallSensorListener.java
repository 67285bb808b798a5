/*
 * Lazily creates one listener tied to the app's sensor service. start looks up the sensor and
 * registers for updates, and onSensorChanged turns each reading into a call on the current
 * callbacks. LOCK guards creation, start and stop, and the started flag keeps registration from
 * happening twice. setCallbacks should come before start, because readings that arrive while
 * callbacks is null are dropped. stop also clears the callbacks, so a caller that gets a new
 * instance afterwards must set them again.
 */
package com.lanveno.vservice.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.lanveno.common.util.LogUtils;
import com.lanveno.vservice.VAppImpl;

/**
 * Reads the cover's hall sensor (control type 1). Android has no public type for it, so it is the
 * device sensor whose name holds "hall"; a reading of 0 means the cover's magnet is on the sensor
 * (positive), any other value that it is away (negative).
 */
public class HallSensorListener implements SensorEventListener {
    /**
     * An empty array serving only as the monitor shared by getInstance, start and stop.
     */
    private static final byte[] LOCK = new byte[0];
    private static HallSensorListener instance = null;

    private final SensorManager sensorManager;
    private Sensor hallSensor;
    private Callbacks callbacks;
    private boolean started = false;

    public static HallSensorListener getInstance() {
        // The second check inside the lock stops two racing threads from each building an
        // instance.
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new HallSensorListener();
                }
            }
        }
        return instance;
    }

    private HallSensorListener() {
        Context context = VAppImpl.getApp().getContext();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    private static Sensor findHallSensor(SensorManager sensorManager) {
        for (Sensor sensor : sensorManager.getSensorList(Sensor.TYPE_ALL)) {
            String name = sensor.getName();
            // Case-insensitive; the first matching sensor in the list wins.
            if (name != null && name.toLowerCase().contains("hall")) {
                return sensor;
            }
        }
        return null;
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void start() {
        synchronized (LOCK) {
            if (started) {
                return;
            }
            // The lookup runs on each start that is not already running.
            hallSensor = findHallSensor(sensorManager);
            if (hallSensor == null) {
                LogUtils.warn2("UWinCover", "No hall sensor. Not started");
                return;
            }
            // Holds the registration result, so a failed registration leaves started false and a
            // later start tries again.
            started = sensorManager.registerListener(this, hallSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Also drops the singleton, so a later start reads the sensors again.
     */
    public void stop() {
        synchronized (LOCK) {
            if (started) {
                sensorManager.unregisterListener(this);
                started = false;
            }
            callbacks = null;
            instance = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // A local copy, so a stop that clears the field mid-call cannot null it between the check
        // and the call.
        Callbacks cb = callbacks;
        if (cb == null || event.values == null || event.values.length == 0) {
            return;
        }
        LogUtils.trace2("UWinCover", "hall=" + event.values[0]);
        // Exact float comparison: only a reading of precisely 0 counts as positive.
        if (event.values[0] == 0) {
            cb.onHallPositive();
        } else {
            cb.onHallNegative();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface Callbacks {
        void onHallPositive();

        void onHallNegative();
    }
}
