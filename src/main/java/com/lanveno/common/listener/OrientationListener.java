/*
 * Reduces the rotation angle from the platform orientation sensor to one of four quadrants, and
 * tells callbacks only when the quadrant changes. The listener is built once through
 * getInstance(). As an OrientationEventListener, it produces nothing until the inherited enable()
 * is called; release() disables it and drops the singleton. Updates and reads share
 * LockHolder.LOCK, the monitor ProximitySensorListener and RunningTaskListener also use, so their
 * registration and dispatch never overlap with this class's.
 */
package com.lanveno.common.listener;

import android.content.Context;
import android.view.OrientationEventListener;

import com.lanveno.common.sync.LockHolder;
import com.lanveno.common.util.LogUtils;

import java.util.ArrayList;

/**
 * An orientation listener that reports quadrant changes. <br>
 */
public class OrientationListener extends OrientationEventListener
{
    private static OrientationListener instance = null;
    /**
     * Shared with other classes, so holding it here also blocks their registration and dispatch.
     */
    private static final byte[] LOCK = LockHolder.LOCK;
    /**
     * Last raw angle received; -1 until the first reading.
     */
    private int rawOrientation = -1;
    /**
     * Current quadrant, 0 to 3. It is -1 before the first reading and while the angle is unknown.
     */
    private int orientation = -1;
    private ArrayList<OrientationCallback> callbacks = new ArrayList<OrientationCallback>();

    /**
     * Construct an OrientationListener. <br>
     * 
     * @param context
     *            The context.
     * @param rate
     *            The rate.
     */
    private OrientationListener(Context context, int rate)
    {
        // rate is handed to the platform as the sensor delay for orientation events.
        super(context, rate);
    }

    /**
     * Get instance of this class. <br>
     * 
     * @param context
     *            The context.
     * @param rate
     *            The rate.
     * @return The instance of this class.
     */
    public static OrientationListener getInstance(Context context, int rate)
    {
        if (instance == null)
        {
            synchronized (LOCK)
            {
                if (instance == null)
                {
                    // The context and rate of the first call are used; later calls return the
                    // existing listener and ignore both.
                    instance = new OrientationListener(context, rate);
                }
            }
        }
        return instance;
    }

    /**
     * Release instance of this class. <br>
     */
    public void release()
    {
        if (instance != null)
        {
            synchronized (LOCK)
            {
                if (instance != null)
                {
                    // Disables sensor updates before the callback list and singleton are dropped.
                    instance.disable();
                    callbacks.clear();
                    callbacks = null;
                    instance = null;
                }
            }
        }
    }

    /**
     * Add callbacks. <br>
     * 
     * @param callback
     *            The callback.
     */
    public void addCallback(OrientationCallback callback)
    {
        if (callback == null)
        {
            throw new IllegalArgumentException("callbacks must not be null");
        }
        synchronized (LOCK)
        {
            // Identity check, so a given callback object is kept only once.
            if (indexOfCallback(callback) < 0)
            {
                callbacks.add(callback);
            }
        }
    }

    private int indexOfCallback(OrientationCallback callback)
    {
        final ArrayList<OrientationCallback> callbacks = this.callbacks;
        final int N = callbacks.size();
        for (int i = 0; i < N; ++i)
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
     * Get orientation. <br>
     * 
     * @return The orientation.
     */
    public int getOrientation()
    {
        synchronized (LOCK)
        {
            // Read under the lock so it matches the value last handed to callbacks.
            return orientation;
        }
    }

    /**
     * 
     * To quadrant. <br>
     * 
     * @param raw
     *            The raw.
     * @return The quadrant.
     */
    public int toQuadrant(int raw)
    {

        int quadrant;
        // Quadrants span 90 degrees centred on 0, 90, 180 and 270. For example, 45 gives 0, 46
        // gives 1, 225 gives 2, 315 gives 3 and 316 gives 0.
        if ((raw >= 0) && (raw <= 45))
        {
            quadrant = 0;
        }
        else if ((raw > 45) && (raw <= 135))
        {
            quadrant = 1;
        }
        else if ((raw > 135) && (raw <= 225))
        {
            quadrant = 2;
        }
        else if ((raw > 225) && (raw <= 315))
        {
            quadrant = 3;
        }
        else if ((raw > 315) && (raw <= 360))
        {
            quadrant = 0;
        }
        else
        {
            // Any value outside 0 to 360 lands here. This includes the platform's
            // ORIENTATION_UNKNOWN (-1), sent when the device lies flat.
            quadrant = -1;
        }
        return quadrant;
    }

    @Override
    public void onOrientationChanged(int rawOrientation)
    {
        synchronized (LOCK)
        {
            LogUtils.debug2("UWinCover", "rawOrientation: " + rawOrientation);
            this.rawOrientation = rawOrientation;
            int aoQuadrant = toQuadrant(rawOrientation);
 
            // orientation starts at -1, so the first known angle always fires a callback. A later
            // unknown angle fires one with -1.
            if (aoQuadrant != orientation)
            {
                orientation = aoQuadrant;
                final ArrayList<OrientationCallback> callbacks = this.callbacks;
                final int N = callbacks.size();
                for (int i = 0; i < N; ++i)
                {
                    OrientationCallback callback = callbacks.get(i);
                    // Called with LOCK held, so callbacks cannot be added during dispatch from
                    // another thread.
                    callback.onQuadrantChanged(orientation);
                }
            }
        }
    }

    /**
     * The orientation callback. <br>
     */
    public static interface OrientationCallback
    {
        /**
         * When quadrant changed. <br>
         * 
         * @param quadrant
         *            The quadrant.
         */
        public void onQuadrantChanged(int quadrant);
    }
}
