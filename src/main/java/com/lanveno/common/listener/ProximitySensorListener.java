/*
 * Turns raw proximity readings into near/far states, passes them through a DebounceHandler, and
 * fans the handler's results out to callbacks. enable() registers for sensor events and disable()
 * stops them; both reset the filter, and both only log when the device has no proximity sensor.
 * Each reading is classed as near or far against threshold and handed to the filter with its
 * uptime. The filter's onPositive/onNegative are forwarded as onEachPositive/onEachNegative, and
 * its onPositiveSettled/onNegativeSettled as onPositive/onNegative. LockHolder.LOCK guards every
 * step and is held while callbacks run.
 */
package com.lanveno.common.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.SystemClock;

import com.lanveno.common.notification.DebounceHandler;
import com.lanveno.common.sync.LockHolder;
import com.lanveno.common.util.LogUtils;

import java.util.ArrayList;

/**
 * 距离传感器
 * <br/>
 */
public class ProximitySensorListener implements DebounceHandler.DebounceListener
{
    private static ProximitySensorListener instance = null;
    private static final byte[] LOCK = LockHolder.LOCK;

    private Context context = null;
    private Handler handler = null;
    private ArrayList<ProximityCallback> callbacks = new ArrayList<ProximityCallback>();
    private SensorManager sensorManager = null;
    /**
     * Guards sensor registration; readings that arrive while it is false are ignored.
     */
    private boolean enabled = false;
    private int sensorDelay = SensorManager.SENSOR_DELAY_UI;
    private Sensor proximitySensor = null;
    /**
     * A reading below this distance counts as near. It is 1.0 unless the sensor's maximum range is
     * smaller.
     */
    private float threshold = 1.0f;
    /**
     * Built once in the constructor; getFilteredState() reports its state.
     */
    private DebounceHandler filter = null;

    private final SensorEventListener sensorListener = new SensorEventListener()
    {
        @Override
        public void onSensorChanged(SensorEvent event)
        {
            synchronized(ProximitySensorListener.LOCK)
            {
                // Readings are dropped unless enabled, so nothing reaches the filter after
                // disable().
                if (enabled == true)
                {
                    final long now = SystemClock.uptimeMillis();
                    // For the proximity sensor, the platform puts the measured distance in
                    // centimetres in values[0].
                    final float distance = event.values[0];
                    
                    // Near needs 0 <= distance < threshold. With threshold 1.0, a reading of 0.0
                    // is near, while 1.0, 5.0 or any negative value is far.
                    final boolean state = (0 <= distance && distance < threshold); // near
                    
                    LogUtils.trace2("UWinCover", "distance="+distance+"; mProximityThreshold="+threshold);
    
                    // uptimeMillis excludes deep sleep, so the filter measures time in awake
                    // milliseconds.
                    filter.onStateChanged(now, state);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy)
        {
        }
    };
    
    private ProximitySensorListener(Context context)
    {
        this.context = context;
        this.sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
        this.proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if (this.proximitySensor != null)
        {
            // Caps the threshold at the sensor's range. A sensor with maximum 5.0 gets 1.0. One
            // with maximum 0.5 gets 0.5, so its far reading of 0.5 is not counted as near.
            this.threshold = Math.min(this.proximitySensor.getMaximumRange(), 1.0f);
        }
        // Created before any enable() call, since enable() resets it. It is bound to the main
        // looper with this object as its listener.
        this.filter = new DebounceHandler(this.context, this.context.getMainLooper(), this, 500, 0);
    }

    /**
     * 
     * 获取单例实例
     *
     * @param context
     * @return
     */
    public static ProximitySensorListener getInstance(Context context)
    {
        if (instance == null)
        {
            synchronized (LOCK)
            {
                if (instance == null)
                {
                    instance = new ProximitySensorListener(context);
                }
            }
        }
        return instance;
    }
    
    /**
     * 
     * 释放
     *
     */
    public void release()
    {
        if (instance != null)
        {
            synchronized (LOCK)
            {
                if (instance != null)
                {
                    // Disables while the sensor, manager and filter are still set, since disable()
                    // uses all three.
                    instance.disable();

                    callbacks.clear();
                    callbacks = null;
                    filter = null;
                    proximitySensor = null;
                    sensorManager = null;
                    instance = null;
                }
            }
        }
    }
    
    /**
     * 
     * 使能
     *
     */
    public void enable()
    {
        synchronized(LOCK)
        {
            // Without a proximity sensor the listener still exists and accepts callbacks, but
            // never registers and so never reports.
            if (proximitySensor == null)
            {
                LogUtils.warn2("UWinCover", "Do not support proximity. Not enabled");
                return;
            }
                
            if (enabled == false)
            {
                LogUtils.info2("UWinCover", "Enable ProximitySensorListener");
                enabled = true;
                // The filter is reset here and again in disable(), so each enabled session begins
                // from the filter's initial state.
                filter.reset();
                sensorManager.registerListener(sensorListener, proximitySensor, sensorDelay, handler);
            }
        }
    }
    
    /**
     * 
     * 关闭
     *
     */
    public void disable()
    {
        synchronized(LOCK)
        {
            if (proximitySensor == null)
            {
                LogUtils.warn2("UWinCover", "Do not support proximity. Invalid disable");
                return;
            }
            
            if (enabled == true)
            {
                LogUtils.info2("UWinCover", "Disable ProximitySensorListener");
                enabled = false;
                filter.reset();
                sensorManager.unregisterListener(sensorListener);
            }
        }
    }
    
    /**
     * 添加回调
     *
     * @param callback
     */
    public void addCallback(ProximityCallback callback)
    {
        if (callback == null)
        {
            throw new IllegalArgumentException("callbacks must not be null");
        }
        
        synchronized (LOCK)
        {
            // Identity check, so one entry per callback object.
            if (indexOfCallback(callback) < 0)
            {
                callbacks.add(callback);
            }
        }
    }
    
    /**
     * 获取回调的索引
     *
     * @param callback
     * @return
     */
    private int indexOfCallback(ProximityCallback callback)
    {
        final ArrayList<ProximityCallback> callbacks = this.callbacks;
        final int N = callbacks.size();
        
        for (int i = 0; i < N; i++)
        {
            if (callbacks.get(i) == callback)
            {
                return i;
            }
        }
        
        return -1;
    }
    
    /**
     * 
     * 获取传感器过滤状态
     *
     * @return
     */
    public int getFilteredState()
    {
        synchronized (LOCK)
        {
            // Returns whatever state value DebounceHandler keeps, read under LOCK like every other
            // use of the filter.
            return filter.getState();
        }
    }
    
    @Override
    public void onPositive()
    {
        // The logged text names the callback being forwarded, not this method.
        logEvent("onEachPositive");
        
        synchronized (LOCK)
        {
            final ArrayList<ProximityCallback> callbacks = this.callbacks;
            final int N = callbacks.size();

            for (int i = 0; i < N; i++)
            {
                callbacks.get(i).onEachPositive();
            }
        }
    }

    @Override
    public void onNegative()
    {
        logEvent("onEachNegative");
        
        synchronized (LOCK)
        {
            final ArrayList<ProximityCallback> callbacks = this.callbacks;
            final int N = callbacks.size();

            for (int i = 0; i < N; i++)
            {
                callbacks.get(i).onEachNegative();
            }
        }
    }

    @Override
    public void onPositiveSettled()
    {
        // Settled results become the plain onPositive/onNegative calls on each callback.
        logEvent("onPositive");
        
        synchronized (LOCK)
        {
            final ArrayList<ProximityCallback> callbacks = this.callbacks;
            final int N = callbacks.size();

            for (int i = 0; i < N; i++)
            {
                callbacks.get(i).onPositive();
            }
        }
    }

    @Override
    public void onNegativeSettled()
    {
        logEvent("onNegative");
        
        synchronized (LOCK)
        {
            final ArrayList<ProximityCallback> callbacks = this.callbacks;
            final int N = callbacks.size();

            for (int i = 0; i < N; i++)
            {
                callbacks.get(i).onNegative();
            }
        }
    }

    private void logEvent(String msg)
    {
        LogUtils.debug2("UWinCover", msg);
    }

    /**
     * 
     * 距离回调
     */
    public static interface ProximityCallback
    {
        public void onEachPositive();
        public void onEachNegative();
        public void onPositive();
        public void onNegative();
    }
}
