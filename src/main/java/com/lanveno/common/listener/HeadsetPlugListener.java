/*
 * Tracks whether a wired headset is plugged in and tells callbacks each time the headset-plug
 * broadcast arrives. The constructor seeds the state from AudioManager and registers the receiver
 * at once, so a listener from getInstance() is already live. unregister() and register() toggle
 * the receiver without losing callbacks. onReceive stores the broadcast's "state" extra and passes
 * plugged-or-not to every callback while holding LOCK. The same lock guards registration and the
 * callback list.
 */
package com.lanveno.common.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.lanveno.common.util.LogUtils;

import java.util.ArrayList;

public class HeadsetPlugListener extends BroadcastReceiver
{
    private static final byte[] LOCK = new byte[0];
    private static HeadsetPlugListener instance = null;

    private Context context = null;
    private ArrayList<HeadsetPlugCallback> callbacks = new ArrayList<HeadsetPlugCallback>();
    private boolean registered = false;
    private AudioManager audioManager = null;
    /**
     * 0 means unplugged and any other value plugged. It is seeded by the constructor and
     * overwritten by each broadcast.
     */
    private int headsetState = 0;

    private HeadsetPlugListener(Context context)
    {
        this.context = context;
        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        // Seeds the state so isHeadsetPlugged() has an answer before any broadcast arrives.
        this.headsetState = this.audioManager.isWiredHeadsetOn() ? 1 : 0;
        // Registering here means the instance gets events without a separate call. The
        // headset-plug broadcast is sticky, so the current state is normally delivered soon after.
        register();
    }

    public static HeadsetPlugListener getInstance(Context context)
    {
        if (instance == null)
        {
            synchronized (LOCK)
            {
                if (instance == null)
                {
                    instance = new HeadsetPlugListener(context);
                }
            }
        }

        return instance;
    }

    /** The instance, registered again if an earlier unregister() dropped its receiver. */
    public static HeadsetPlugListener register(Context context)
    {
        HeadsetPlugListener listener = getInstance(context);
        listener.register();
        return listener;
    }

    public void release()
    {
        if (instance != null)
        {
            synchronized (LOCK)
            {
                if (instance != null)
                {
                    // Unregisters before the callback list is dropped; the next getInstance()
                    // builds and registers a fresh listener.
                    instance.unregister();

                    callbacks.clear();
                    callbacks = null;
                    instance = null;
                }
            }
        }
    }

    public void register()
    {
        synchronized (LOCK)
        {
            // The flag stops the receiver being registered twice. It also lets unregister() skip
            // unregisterReceiver, which throws for a receiver that is not registered.
            if (registered == false)
            {
                LogUtils.info2("HeadsetPlugListener", "Enable HeadsetPlugListener");
                registered = true;

                IntentFilter filter = new IntentFilter();
                filter.addAction(AudioManager.ACTION_HEADSET_PLUG);

                context.registerReceiver(this, filter);
            }
        }
    }

    public void unregister()
    {
        synchronized (LOCK)
        {
            if (registered == true)
            {
                LogUtils.info2("HeadsetPlugListener", "Disable HeadsetPlugListener");
                registered = false;
                context.unregisterReceiver(this);
            }
        }
    }

    public boolean isHeadsetPlugged()
    {
        // Reflects the last broadcast or the constructor's reading; while unregistered it is no
        // longer updated.
        return (headsetState != 0);
    }

    public void addCallback(HeadsetPlugCallback callback)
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

    public void removeCallback(HeadsetPlugCallback callback)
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
     * Match by reference, so addCallback keeps one entry per object; -1 means absent.
     */
    private int indexOfCallback(HeadsetPlugCallback callback)
    {
        final ArrayList<HeadsetPlugCallback> callbacks = this.callbacks;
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

        LogUtils.debug2("HeadsetPlugListener", "action=" + action);

        if (AudioManager.ACTION_HEADSET_PLUG.equals(action))
        {
            synchronized (LOCK)
            {
                // Defaults to 0, treated as unplugged, when the intent has no "state" extra.
                headsetState = intent.getIntExtra("state", 0);

                final ArrayList<HeadsetPlugCallback> callbacks = this.callbacks;
                final int N = callbacks.size();

                for (int i = 0; i < N; i++)
                {
                    // The state is stored before dispatch, so isHeadsetPlugged() called inside a
                    // callback already returns the new value.
                    callbacks.get(i).onHeadsetPlugChanged(headsetState != 0);
                }
            }
        }
    }

    public static interface HeadsetPlugCallback
    {
        public void onHeadsetPlugChanged(boolean plugged);
    }
}
