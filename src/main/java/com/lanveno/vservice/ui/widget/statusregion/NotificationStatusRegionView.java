/*
 * Gives the status region a breathing light by pulsing its alpha between 0 and 1 forever,
 * reversing direction each pass. startBreath picks the pace, and stopAnim halts the pulse wherever
 * it is.
 */
package com.lanveno.vservice.ui.widget.statusregion;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;

/**
 * 状态栏呼吸灯动画
 *
 */
public class NotificationStatusRegionView extends StatusRegionView {
    private ObjectAnimator mAnim;
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_FAST = 2;

    public static final long DURATION_NORMAL = 3000;
    public static final long DURATION_FAST = 1500;

    public NotificationStatusRegionView(Context context) {
        this(context, null);
    }

    public NotificationStatusRegionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotificationStatusRegionView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        setLevel(100);
    }

    public void startBreath(int type) {
        if (mAnim == null) {
            mAnim = ObjectAnimator.ofFloat(this, "alpha", new float[]{0, 1});
            mAnim.setRepeatMode(ObjectAnimator.REVERSE);
        }
        // Any type other than TYPE_FAST gives the normal pace. For example, 3 behaves like
        // TYPE_NORMAL. The duration covers one direction, so a full normal breath, fade in and
        // out, takes 6000 ms.
        long duration = type==TYPE_FAST?DURATION_FAST:DURATION_NORMAL;
        mAnim.setDuration(duration);
        mAnim.setRepeatCount(ObjectAnimator.INFINITE);
        // Calling startBreath again reuses the same animator and restarts it with the new
        // duration.
        mAnim.start();
    }

    @Override
    public void stopAnim() {
        if (mAnim != null) {
            // Cancelling leaves alpha at its current value. startBreath must be called again to
            // resume.
            mAnim.cancel();
        }
    }
}
