/*
 * A singleton Observable that paces clock redraws and supplies hand angles. Its Worker posts
 * messages to a Handler on the application's main looper, and in normal mode it notifies observers
 * once a second. doFlashIn switches to a flash mode: after a 100 ms hold it notifies every 10 ms
 * for 500 ms while nextRadian sweeps the hands from 12 o'clock to the time captured at the start,
 * then it returns to normal mode. Angles come from Radian.reset, in [0, 360) degrees and falling
 * as time advances.
 */
package com.lanveno.vservice.ui.widget.clock;

import android.os.Handler;
import android.os.Message;

import com.lanveno.vservice.VAppImpl;

import java.util.Calendar;
import java.util.Observable;

/**
 * Use to provide {@link ClockTool.Radian} for every {@link BaseClockStyle}
 * object.
 */
public class ClockTool extends Observable {

    /**
     * Returned by Worker.nextRadian outside a flash; each call overwrites it, so every caller
     * holds the same changing object.
     */
    protected Radian mRadian;

    private static ClockTool mInstance;
    /**
     * Zero-length array used only as the monitor for getInstance.
     */
    private static byte[] mLock = new byte[0];
    protected Worker mWorker;
    /**
     * Gate for the one-second chain; a TYPE_NORMAL message handled after stopNormal does nothing
     * and schedules no successor.
     */
    private boolean mUpdate;

    private ClockTool() {
        mRadian = new Radian();
        mWorker = new Worker();
        mWorker.startNormal();// ready update time
    }

    public static ClockTool getInstance() {
        if (mInstance == null) {
            synchronized (mLock) {
                if (mInstance == null) {
                    mInstance = new ClockTool();
                }
            }
        }
        return mInstance;
    }

    /**
     * Clears all pending messages and drops the singleton, so the next getInstance builds a fresh
     * tool and restarts normal ticking.
     */
    public void destroyInstance() {
        deleteObservers();
        mWorker.destroy();
        mWorker = null;
        mRadian = null;
        mInstance = null;
    }

    private void update() {
        setChanged();
        notifyObservers();
    }

    /**
     * The radian
     */
    public static class Radian {

        public static final float INIT_RADIAN = 90.0f;

        public Radian() {
            hour = INIT_RADIAN;
            minute = INIT_RADIAN;
            second = INIT_RADIAN;
        }

        public float hour;
        public float minute;
        public float second;

        public void reset(final Calendar c) {
            final float sec = c.get(Calendar.SECOND);
            final float min = c.get(Calendar.MINUTE) + sec / 60;
            // Calendar.HOUR runs 0–11; at 3:30:00, hh is 3.5 and hour = (360 - 105 + 90) % 360 =
            // 345, with minute 270 and second 90.
            final float hh = c.get(Calendar.HOUR) + min / 60;
            second = getRadian(sec / 60.f);
            minute = getRadian(min / 60.f);
            hour = getRadian(hh / 12.f);
        }

        private float getRadian(float a) {
            // result is in [0, 360)
            return ((360.f - a * 360.f) + INIT_RADIAN) % 360.f;
        }
    }

    // flash in context
    public class FlashInContext {
        public final Radian mRadian = new Radian();
        public final Radian mR = new Radian();
        public long mStartTime;
        public final long mDuration = 500;

        /**
         * The target angles are captured once, when doFlashIn runs, and are not refreshed during
         * the sweep.
         */
        public FlashInContext() {
            final Calendar c = Calendar.getInstance();
            mRadian.reset(c);
            mStartTime = 0;
        }

        public void updateStartTime() {
            if (mStartTime == 0) {
                mStartTime = System.currentTimeMillis();
            }
        }

        public Radian nextRadian() {
            if (mStartTime == 0) {
                // keep the first time is 90.f
                return mR;
            }
            final float progress = (float) (System.currentTimeMillis() - mStartTime)
                    / mDuration;
            mR.hour = nextRadin(mRadian.hour, progress);
            mR.minute = nextRadin(mRadian.minute, progress);
            mR.second = nextRadin(mRadian.second, progress);
            return mR;
        }

        public float nextRadin(float from, float progress) {
            // Targets below 90 start from 90 and the rest from 450, the same position, so the
            // angle only falls and the hands sweep forward less than one turn; target 345 at
            // progress 0.5 gives 397.5.
            if (from < Radian.INIT_RADIAN) {
                return from * progress + (1.f - progress) * Radian.INIT_RADIAN;
            } else {
                return from * progress + (1.f - progress)
                        * (Radian.INIT_RADIAN + 360.f);
            }
        }

        public boolean isFlashFinish() {
            // Called only after updateStartTime has set mStartTime.
            return System.currentTimeMillis() - mStartTime >= mDuration;
        }
    }

    public class Worker implements Handler.Callback {

        public static final int TYPE_FLASH = 2;
        public static final int TYPE_NORMAL = 3;
        private static final int FLASH_DELAY = 10;
        private static final int NORMAL_DELAY = 1000;
        private static final int SHOW_INIT_TIME = 100;

        private Handler mHandler;
        private FlashInContext mFlashContext;

        public Worker() {
            mHandler = new Handler(VAppImpl.getApp().getMainLooper(), this);
        }

        public void doFlashIn() {
            mFlashContext = new FlashInContext();
            // Normal ticking stops first, so only flash messages drive updates during the
            // animation.
            stopNormal();
            // keep showing the init time for a while before the flash starts
            mHandler.sendEmptyMessageDelayed(TYPE_FLASH, SHOW_INIT_TIME);
            // Notifies at once so observers draw the 12 o'clock start before the delayed flash
            // begins.
            ClockTool.this.update();
        }

        public Radian nextRadian() {
            if (mFlashContext != null) {
                return mFlashContext.nextRadian();
            } else {
                // calculate the radian of clock from the current time
                Calendar c = Calendar.getInstance();
                mRadian.reset(c);
                return mRadian;
            }
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case TYPE_FLASH: {
                    // update observer
                    ClockTool.this.update();
                    doFlash();
                    break;
                }
                case TYPE_NORMAL: {
                    if (mUpdate) {
                        update();// update observer
                        mHandler.sendEmptyMessageDelayed(TYPE_NORMAL,
                                NORMAL_DELAY);
                    }
                    break;
                }
            }
            return true;
        }

        private void doFlash() {
            if (mFlashContext != null) {
                // The first flash message, 100 ms after doFlashIn, starts the 500 ms timer.
                mFlashContext.updateStartTime();
                if (mFlashContext.isFlashFinish()) {
                    mFlashContext = null;
                    startNormal();
                } else {
                    mHandler.sendEmptyMessageDelayed(TYPE_FLASH, FLASH_DELAY);
                }
            } else {
                startNormal();
            }
        }

        void startNormal() {
            mUpdate = true;
            // Clearing queued messages first keeps a single one-second chain even if startNormal
            // is called twice.
            mHandler.removeMessages(TYPE_NORMAL);
            mHandler.sendEmptyMessage(TYPE_NORMAL);
        }

        void stopNormal() {
            mUpdate = false;
            mHandler.removeMessages(TYPE_NORMAL);
        }

        void destroy() {
            mHandler.removeMessages(TYPE_FLASH);
            mHandler.removeMessages(TYPE_NORMAL);
            mFlashContext = null;
            mHandler = null;
        }
    }
}
