/*
 * A horizontal bar that shows progress by setting the width of an inner view to its share of the
 * bar's width. setProgress clamps the value and posts updateProgress, so the width is taken after
 * layout. In indeterminate mode ProgressHandler adds mStep every 100 ms through a message that
 * posts itself again, until disableIndeterminate removes it. The handler holds the bar only
 * weakly.
 */
package com.lanveno.vservice.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lanveno.vservice.meizu.R;

import java.lang.ref.WeakReference;

public class HorizontalProgressBar extends LinearLayout {
    /**
     * What-code of the self-repeating indeterminate message.
     */
    private static final int MSG_UPDATE_PROGRESS = 9090909;
    /**
     * Milliseconds between indeterminate steps.
     */
    private static final long UPDATE_DELAY = 100;
    private View mProgressTracker;
    private View mProgressView;
    private float mMax = 100.0f;
    private float mProgress = 0.0f;
    /**
     * Added on each indeterminate tick. With the defaults, 0 goes to 8 and then 13, 18 and on up
     * to 100 in about 20 ticks. After that, clamping holds it at max while the ticks go on.
     */
    private float mStep = 5.0f;
    private Handler mHandler = null;
    /**
     * Smallest positive progress stored, so a tiny value still draws a visible sliver; 0 stays 0.
     */
    private float mMiniStart = 8.0f;

    public HorizontalProgressBar(Context context) {
        super(context);
        init();
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        this.mHandler = new ProgressHandler(this);
        LayoutInflater.from(getContext()).inflate(R.layout.widget_progressbar, this);
        this.mProgressView = findViewById(R.id.progress);
        this.mProgressTracker = findViewById(R.id.progress_bg);
        // Skipped in the layout editor preview.
        if (!isInEditMode()) {
            setProgress(0.0f);
        }
    }

    public void enableIndeterminate() {
        // Removing the message first keeps repeated calls from starting a second chain that would
        // double the speed.
        this.mHandler.removeMessages(MSG_UPDATE_PROGRESS);
        this.mHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
    }

    public void disableIndeterminate() {
        this.mHandler.removeMessages(MSG_UPDATE_PROGRESS);
    }

    public void updateProgressIndeterminate() {
        setProgress(this.mProgress + this.mStep);
    }

    public float getStep() {
        return this.mStep;
    }

    public void setStep(float step) {
        this.mStep = step;
    }

    public void setMinStart(float start) {
        this.mMiniStart = start;
    }

    public void setProgress(float progress) {
        // With max 100 and min start 8: 150 becomes 100, 3 becomes 8, and 0 or a negative value is
        // stored as given.
        if (progress > this.mMax) {
            this.mProgress = this.mMax;
        } else if (progress > 0.0f && progress < this.mMiniStart) {
            this.mProgress = this.mMiniStart;
        } else {
            this.mProgress = progress;
        }
        // Posted because getWidth() is 0 until the bar has been laid out.
        post(new Runnable() {
            @Override
            public void run() {
                HorizontalProgressBar.this.updateProgress();
            }
        });
    }

    public float getProgress() {
        return this.mProgress;
    }

    public void setMax(int max) {
        this.mMax = max;
    }

    public float getMax() {
        return this.mMax;
    }

    private void updateProgress() {
        int trackerWidth = this.mProgressTracker.getPaddingLeft() + this.mProgressTracker.getPaddingRight();
        // The padding of the tracker is taken from the bar's own width. Example: width 500 with 20
        // px padding on each side and progress 50 of 100 gives (500-40)*50/100 = 230 px.
        int width = (int) ((getWidth() - trackerWidth) * this.mProgress / this.mMax);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.mProgressView.getLayoutParams();
        params.width = width;
        this.mProgressView.setLayoutParams(params);
    }

    /**
     * Static, with a weak reference, so pending messages do not keep the view alive. Once the view
     * is gone, a message returns without posting again and the chain ends.
     */
    private static class ProgressHandler extends Handler {
        private WeakReference<HorizontalProgressBar> mViewRef;

        public ProgressHandler(HorizontalProgressBar view) {
            this.mViewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            HorizontalProgressBar view = this.mViewRef.get();
            if (view == null) {
                return;
            }
            if (msg.what == HorizontalProgressBar.MSG_UPDATE_PROGRESS) {
                view.updateProgressIndeterminate();
                // Posts itself again, so the ticks continue until disableIndeterminate removes the
                // pending message.
                sendEmptyMessageDelayed(HorizontalProgressBar.MSG_UPDATE_PROGRESS, HorizontalProgressBar.UPDATE_DELAY);
            }
        }
    }
}
