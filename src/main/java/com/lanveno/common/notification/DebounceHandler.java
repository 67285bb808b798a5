package com.lanveno.common.notification;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Filters a two-state input. Every reported state goes straight to onPositive/onNegative; a state
 * that holds for its settle delay (positive and negative delays apart) and differs from the last
 * settled one is then reported once through onPositiveSettled/onNegativeSettled.
 */
public class DebounceHandler extends Handler {

    public static final int STATE_UNKNOWN = -1;
    public static final int STATE_NEGATIVE = 0;
    public static final int STATE_POSITIVE = 1;

    private static final int MSG_SETTLE = 1;

    private final DebounceListener listener;
    private final long positiveDelay;
    private final long negativeDelay;
    private int state = STATE_UNKNOWN;

    public DebounceHandler(Context context, Looper looper, DebounceListener listener, long positiveDelay,
            long negativeDelay) {
        super(looper);
        this.listener = listener;
        this.positiveDelay = positiveDelay;
        this.negativeDelay = negativeDelay;
    }

    /**
     * @param now   uptime of the reading, the clock the settle delay counts on
     * @param state true for positive
     */
    public void onStateChanged(long now, boolean state) {
        if (state) {
            listener.onPositive();
        } else {
            listener.onNegative();
        }
        // A newer reading replaces the one still waiting to settle.
        removeMessages(MSG_SETTLE);
        sendMessageAtTime(obtainMessage(MSG_SETTLE, state ? STATE_POSITIVE : STATE_NEGATIVE, 0),
                now + (state ? positiveDelay : negativeDelay));
    }

    /**
     * Drops a pending reading and forgets the settled state, so the next settled reading is
     * reported whatever it is.
     */
    public void reset() {
        removeMessages(MSG_SETTLE);
        state = STATE_UNKNOWN;
    }

    public int getState() {
        return state;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != MSG_SETTLE || msg.arg1 == state) {
            return;
        }
        state = msg.arg1;
        if (state == STATE_POSITIVE) {
            listener.onPositiveSettled();
        } else {
            listener.onNegativeSettled();
        }
    }

    public interface DebounceListener {
        void onPositive();

        void onNegative();

        void onPositiveSettled();

        void onNegativeSettled();
    }
}
