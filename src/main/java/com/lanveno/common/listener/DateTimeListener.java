/*
 * Turns two system broadcasts into four kinds of callback. A time zone change goes straight to
 * onTimeZoneChanged. Every minute tick is counted and passed to onTimeTick, then checked against
 * the local clock to see whether an hour or a whole day has begun. Callers get the one instance
 * from getInstance(), add callbacks and call start(); stop() and release() undo that. Registration
 * state and the callback list are guarded by the static LOCK, which is also held while callbacks
 * run.
 */
package com.lanveno.common.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lanveno.common.util.LogUtils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Singleton receiver for time zone changes and minute ticks that fans each event out to the
 * registered callbacks. The constructor does not register it; nothing arrives until start() is
 * called.
 */
public class DateTimeListener extends BroadcastReceiver
{
    /**
     * Created lazily by getInstance() and cleared by release(); after that the next getInstance()
     * builds a new listener, which starts unregistered.
     */
    private static DateTimeListener instance = null;
    /**
     * Public and static, so code outside this class can synchronize on the same monitor as
     * registration and dispatch.
     */
    public static final byte LOCK[] = new byte[0];

    /**
     * Only the context from the first getInstance() call is kept; later calls ignore their
     * argument.
     */
    private Context context = null;
    private ArrayList<DateTimeCallback> callbacks = new ArrayList<DateTimeCallback>();
    /**
     * Makes repeated start() or stop() calls no-ops. This matters because unregisterReceiver
     * throws IllegalArgumentException for a receiver that is not registered.
     */
    private boolean registered = false;
    /**
     * Minute ticks received by this object; the count is kept across stop() and start().
     */
    private long tickCount = 0L;

    private DateTimeListener()
    {

    }

    private DateTimeListener(Context context)
    {
        this.context = context;
    }

    public static DateTimeListener getInstance(Context context)
    {
        // Double-checked: the unlocked test skips the lock once the instance exists, and the
        // second test inside the lock stops two racing first callers from both constructing one.
        if (instance == null)
        {
            synchronized (LOCK)
            {
                if (instance == null)
                {
                    instance = new DateTimeListener(context);
                }
            }
        }

        return instance;
    }

    public void release()
    {
        if (instance != null)
        {
            synchronized (LOCK)
            {
                if (instance != null)
                {
                    // Stops first, so the receiver is unregistered before the callbacks and the
                    // singleton reference are dropped.
                    instance.stop();

                    callbacks.clear();
                    callbacks = null;
                    instance = null;
                }
            }
        }
    }

    public void start()
    {
        synchronized (LOCK)
        {
            if (registered == false)
            {
                LogUtils.info2("DateTimeListener", "Enable DateTimeListener");
                registered = true;

                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
                filter.addAction(Intent.ACTION_TIME_TICK);
                // Registered without a handler, so onReceive runs on the main thread of the
                // context's process.
                context.registerReceiver(this, filter);
            }
        }
    }

    public void stop()
    {
        synchronized (LOCK)
        {
            if (registered == true)
            {
                LogUtils.info2("DateTimeListener", "Disable DateTimeListener");
                registered = false;
                context.unregisterReceiver(this);
            }
        }
    }

    public void addCallback(DateTimeCallback callback)
    {
        if (callback == null)
        {
            throw new IllegalArgumentException("callbacks must not be null");
        }

        synchronized (LOCK)
        {
            if (indexOfCallback(callback) < 0)
            {
                callbacks.add(callback);
            }
        }
    }

    public void removeCallback(DateTimeCallback callback)
    {
        if (callback == null)
        {
            throw new IllegalArgumentException("callbacks must not be null");
        }

        synchronized (LOCK)
        {
            final int index = indexOfCallback(callback);

            if (index >= 0)
            {
                callbacks.remove(index);
            }
        }
    }

    /**
     * Linear search by reference (==), not equals(); returns -1 when absent. Because of this,
     * addCallback keeps one entry per object, while two distinct but equal() callbacks are both
     * kept.
     */
    private int indexOfCallback(DateTimeCallback callback)
    {
        final ArrayList<DateTimeCallback> callbacks = this.callbacks;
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

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();

        if (Intent.ACTION_TIMEZONE_CHANGED.equals(action))
        {
            // The platform puts the new zone ID in the "time-zone" extra. getStringExtra gives
            // null if it is absent, and the value is passed on as is.
            final String timezone = intent.getStringExtra("time-zone");

            LogUtils.info2("DateTimeListener", "action=" + action + "; time-zone=" + timezone);

            synchronized (LOCK)
            {
                final ArrayList<DateTimeCallback> callbacks = this.callbacks;
                final int N = callbacks.size();

                for (int i = 0; i < N; i++)
                {
                    callbacks.get(i).onTimeZoneChanged(timezone);
                }
            }
        }

        else if (Intent.ACTION_TIME_TICK.equals(action))
        {
            // Incremented before dispatch, so the first tick after creation is reported as 1.
            tickCount++;

            synchronized (LOCK)
            {
                final ArrayList<DateTimeCallback> callbacks = this.callbacks;
                final int N = callbacks.size();

                for (int i = 0; i < N; i++)
                {
                    callbacks.get(i).onTimeTick(tickCount);
                }
            }

            // ACTION_TIME_TICK is sent once a minute, so every 60th tick marks about an hour of
            // ticks. The logged value is the raw count, e.g. 120 after about two hours.
            if (tickCount % 60 == 0)
            {
                LogUtils.info2("DateTimeListener", "com.lanveno.vservice has been started " + tickCount + " hours.");
            }

            // Hour and date boundaries come from the wall clock in the default time zone, not from
            // tickCount.
            final Calendar c = Calendar.getInstance();
            final boolean hourChanged = isMinuteZero(c);

            if (hourChanged)
            {
                final int year = c.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, so January (0) is reported as 1 and December (11)
                // as 12.
                final int month = c.get(Calendar.MONTH) + 1;
                final int day = c.get(Calendar.DAY_OF_MONTH);
                // Maps DAY_OF_WEEK (Sunday 1 to Saturday 7) to Monday 1 to Sunday 7. Sunday gives
                // 1 - 1 = 0 and becomes 7; Wednesday gives 4 - 1 = 3.
                final int week = (c.get(Calendar.DAY_OF_WEEK) - 1 == 0) ? 7
                        : (c.get(Calendar.DAY_OF_WEEK) - 1);
                final int hour = (c.get(Calendar.HOUR_OF_DAY));
                
                LogUtils.info2(
                        "DateTimeListener",
                        "onHourTimeChanged:" + year + "." + month + "." + day + " 00:00; DAY_OF_WEEK=" + week
                                + " HOUR_OF_DAY="+hour);

                synchronized (LOCK)
                {
                    final ArrayList<DateTimeCallback> callbacks = this.callbacks;
                    final int N = callbacks.size();

                    for (int i = 0; i < N; i++)
                    {
                        callbacks.get(i).onHourTimeChanged(year, month, day, week, hour);
                    }
                }

                // Checked only inside the minute-zero branch. So on a midnight tick
                // onHourTimeChanged (hour 0) runs first, then onDateTimeChanged with the same
                // year, month, day and week.
                final boolean dateChanged = isMidnight(c);

                if (dateChanged)
                {
                    LogUtils.info2(
                            "DateTimeListener",
                            "onDateTimeChanged:" + year + "." + month + "." + day + " 00:00; DAY_OF_WEEK=" + week);

                    synchronized (LOCK)
                    {
                        final ArrayList<DateTimeCallback> callbacks = this.callbacks;
                        final int N = callbacks.size();

                        for (int i = 0; i < N; i++)
                        {
                            callbacks.get(i).onDateTimeChanged(year, month, day, week);
                        }
                    }
                }
            }
        }
    }

    private boolean isMinuteZero(Calendar c)
    {
        return (c.get(Calendar.MINUTE) == 0);
    }

    /**
     * True only at exactly 00:00; 00:01 or 12:00 give false.
     */
    private boolean isMidnight(Calendar c)
    {
        final int hour = c.get(Calendar.HOUR_OF_DAY);
        final int minute = c.get(Calendar.MINUTE);

        return ((hour == 0) && (minute == 0));
    }

    /**
     * Each method is called on the receiving thread while LOCK is held.
     */
    public static interface DateTimeCallback
    {
        public void onTimeZoneChanged(String timezone);

        public void onTimeTick(long tickCount);

        public void onHourTimeChanged(int year, int month, int day, int week,int hour);

        public void onDateTimeChanged(int year, int month, int day, int week);
    }
}
