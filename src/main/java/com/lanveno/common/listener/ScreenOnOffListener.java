/*
 * Reports screen on and off to callbacks after passing the broadcasts through a DebounceHandler. A
 * private receiver turns SCREEN_ON into true and SCREEN_OFF into false and hands each to the
 * filter with its uptime. The filter's settled results come back through onPositiveSettled and
 * onNegativeSettled, which call onScreenOn and onScreenOff on every callback; its onPositive and
 * onNegative do nothing. The constructor registers the receiver, so the singleton is live once
 * getInstance() returns. The class's own public LOCK guards registration, the list and dispatch.
 */
package com.lanveno.common.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.util.Log;

import com.lanveno.common.notification.DebounceHandler;
import com.lanveno.common.util.LogUtils;

import java.util.ArrayList;

public class ScreenOnOffListener implements DebounceHandler.DebounceListener
{
    private static ScreenOnOffListener instance = null;

    /**
     * Public, so other code can hold the same monitor as registration and dispatch; it is separate
     * from LockHolder.LOCK.
     */
    public static final byte LOCK[] = new byte[0];

    private Context context = null;
    private ArrayList<ScreenOnOffCallback> callbacks = new ArrayList<ScreenOnOffCallback>();
    private boolean registered = false;
    private DebounceHandler filter = null;
    /**
     * The object registered with the context; the outer class itself is not a BroadcastReceiver.
     */
    private ScreenReceiver receiver = null;

    private ScreenOnOffListener(Context context)
    {
        this.context = context;
        this.receiver = new ScreenReceiver();
        // Built on the main looper with this object as listener. Created before start() is
        // called, because start() resets it.
        this.filter = new DebounceHandler(this.context, this.context.getMainLooper(), this, 0, 0);
        // Every instance starts receiving screen broadcasts as soon as it is built.
        start();
    }

    /**
     * 
     * 获取单例实例
     * 
     * @param context
     * @return
     */
    public static ScreenOnOffListener getInstance(Context context)
    {
        if (instance == null)
        {
            synchronized (LOCK)
            {
                if (instance == null)
                {
                    // Only the first caller's context is kept; later arguments are ignored.
                    instance = new ScreenOnOffListener(context);
                }
            }
        }

        return instance;
    }

    /**
     * 
     * 释放
     */
    public void release()
    {
        if (instance != null)
        {
            synchronized (LOCK)
            {
                if (instance != null)
                {
                    // Unregisters before filter is nulled, because stop() calls
                    // filter.reset().
                    instance.stop();

                    callbacks.clear();
                    callbacks = null;
                    filter = null;
                    instance = null;
                }
            }
        }
    }

    /**
     * 
     * 注册监听
     */
    public void start()
    {
        synchronized (LOCK)
        {
            // The flag stops the receiver being registered twice. It also lets stop() skip
            // unregisterReceiver, which throws for a receiver that is not registered.
            if (registered == false)
            {
                Log.i("ScreenOnOffListener", "Enable ScreenOnOffListener");
                registered = true;
                // The filter is reset at each start and stop, so each registration begins from its
                // initial state.
                filter.reset();
                final IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
                intentFilter.addAction(Intent.ACTION_SCREEN_ON);
                intentFilter.addAction(Intent.ACTION_USER_PRESENT);

                // Screen on and off broadcasts are delivered only to receivers registered at run
                // time, as here.
                context.registerReceiver(receiver, intentFilter);
            }
        }
    }

    /**
     * 
     * 注销监听
     */
    public void stop()
    {
        synchronized (LOCK)
        {
            if (registered == true)
            {
                Log.i("ScreenOnOffListener", "Disable ScreenOnOffListener");
                registered = false;
                filter.reset();
                context.unregisterReceiver(receiver);
            }
        }
    }

    /**
     * 添加回调
     * 
     * 参数 callback 回调
     */
    public void addCallback(ScreenOnOffCallback callback)
    {
        if (callback == null)
        {
            throw new IllegalArgumentException("callbacks must not be null");
        }

        synchronized (LOCK)
        {
            // Logged before the duplicate check, so the line appears even when the callback is
            // already present.
            LogUtils.debug2("ScreenOnOffListener", "registerCoverListener   callbacks = "+callback.hashCode()+", this="+this.hashCode());
            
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
     *            参数 回调
     * @return 索引
     */
    private int indexOfCallback(ScreenOnOffCallback callback)
    {
        final ArrayList<ScreenOnOffCallback> callbacks = this.callbacks;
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
     * Per-change reports from the filter are ignored; callbacks hear only the settled ones.
     */
    @Override
    public void onPositive()
    {
    	
    }

    @Override
    public void onNegative()
    {
    	
    }

    /**
     * This method and onNegativeSettled are the only places that call the callbacks.
     */
    @Override
    public void onPositiveSettled()
    {
        synchronized (LOCK)
        {
            final ArrayList<ScreenOnOffCallback> callbacks = this.callbacks;
            final int N = callbacks.size();

            for (int i = 0; i < N; i++)
            {
                final ScreenOnOffCallback callback = callbacks.get(i);
                LogUtils.debug2("ScreenOnOffListener", "onPositive callbacks.hashCode = "+callback.hashCode()+", this="+this.hashCode());
                callback.onScreenOn();
            }
        }
    }

    @Override
    public void onNegativeSettled()
    {
        synchronized (LOCK)
        {
            final ArrayList<ScreenOnOffCallback> callbacks = this.callbacks;
            final int N = callbacks.size();

            for (int i = 0; i < N; i++)
            {
                final ScreenOnOffCallback callback = callbacks.get(i);
                LogUtils.debug2("ScreenOnOffListener", "onNegative callbacks.hashCode = "+callback.hashCode()+", this="+this.hashCode());
                callback.onScreenOff();
            }
        }
    }

    private void logEvent(String msg)
    {
        Log.d("ScreenOnOffListener", msg);
    }

    /**
     * ScreenOnOffCallback
     */
    public static interface ScreenOnOffCallback
    {
    	/**
         * 灭屏回调
         */
        public void onScreenOff();

        /**
         * 亮屏回调
         */
        public void onScreenOn();
    }

    private class ScreenReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();

            logEvent("onReceive:" + action);

            // USER_PRESENT is logged but changes nothing, so unlocking leaves the filter
            // untouched.
            if (action.equals(Intent.ACTION_USER_PRESENT))
            {
            	
            }

            else
            {
                // SCREEN_OFF gives false and SCREEN_ON gives true. Any other action would also
                // give false, though the intent filter passes only these three.
                final boolean state = action.equals(Intent.ACTION_SCREEN_OFF) ? false
                        : action.equals(Intent.ACTION_SCREEN_ON);
                final long now = SystemClock.uptimeMillis();
                // The receiver is registered without a handler, so this runs on the main thread,
                // the same looper the filter was built on.
                filter.onStateChanged(now, state);
            }
        }
    }
}
