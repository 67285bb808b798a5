/*
 * Makes this status region blink by animating its alpha from 0 to 1 with an ObjectAnimator that
 * reverses on each repeat. startAnim builds the animator once and sets only the repeat count on
 * later calls. stopAnim cancels it mid-fade.
 */
package com.lanveno.vservice.ui.widget.statusregion;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;

public class CallStatusRegionView extends StatusRegionView {
    private ObjectAnimator mAnim;

    public CallStatusRegionView(Context context) {
        this(context, null);
    }

    public CallStatusRegionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CallStatusRegionView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        setLevel(100);
    }

    @Override
    public void startAnim(int loopCount) {
        if (mAnim == null) {
            mAnim = ObjectAnimator.ofFloat(this, "alpha", new float[]{0, 1});
            mAnim.setRepeatMode(ObjectAnimator.REVERSE);
            mAnim.setDuration(1000);
            mAnim.setInterpolator(new DecelerateInterpolator());
        }
        // The repeat count is the number of extra passes after the first. For example, 1 gives 0→1
        // then 1→0 and ends faded out, while 2 ends at full alpha.
        mAnim.setRepeatCount(loopCount);
        mAnim.start();
    }

    @Override
    public void stopAnim() {
        if (mAnim != null) {
            // cancel() leaves alpha at whatever value it had reached, so the view may stay partly
            // faded. Before the first startAnim there is nothing to cancel.
            mAnim.cancel();
        }
    }
}
