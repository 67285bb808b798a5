/*
 * A ViewPager that records the down x and catches IndexOutOfBoundsException from the ViewPager's
 * own touch handling, logging it and treating the event as unhandled. It also keeps edge-bounce
 * state: on page 0 with the left edge enabled, or on the last page with the right edge enabled,
 * handleEvent shifts the whole pager by half the finger's movement through offsetForBounce. An up
 * then makes recoveryPosition animate it back to the bounds saved in mNormal. The index, page
 * count and edge flags come only from the setters.
 */
package com.lanveno.vservice.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.lanveno.common.util.LogUtils;

public class MainFrameViewPager extends ViewPager {
    private static final boolean ENABLE_SCROLL = false;
    private static final float RATIO = 0.5f;
    private static final float SCROLL_WIDTH = 30.0f;
    private static final String TAG = "MainFrameViewPager";
    /**
     * The page that the bounce logic treats as current, set by setCurrentIndex rather than read
     * from the ViewPager.
     */
    private int mCurrentItem;
    private boolean mEnableLeft;
    private boolean mEnableRight;
    /**
     * True while ViewPager's normal handling applies; it becomes false once offsetForBounce starts
     * a bounce and turns true again in recoveryPosition.
     */
    private boolean mHandleDefault;
    /**
     * X of the last down or move event.
     */
    private float mPreX;
    /**
     * The last page index is mPageCount - 1, which is 2 by default.
     */
    private int mPageCount = 3;
    /**
     * Pager bounds before a bounce; it is empty while no bounce is in progress.
     */
    private Rect mNormal = new Rect();

    public MainFrameViewPager(Context context) {
        this(context, null);
    }

    public MainFrameViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mCurrentItem = 0;
        this.mHandleDefault = true;
        this.mEnableLeft = false;
        this.mEnableRight = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The start x is recorded here for move deltas.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.mPreX = event.getX();
        }
        try {
            // A failure here returns false instead of crashing the touch dispatch.
            return super.onInterceptTouchEvent(event);
        } catch (IndexOutOfBoundsException ex) {
            LogUtils.warnThrowable(TAG, ex);
            return false;
        }
    }

    public void setPagerCount(int count) {
        this.mPageCount = count;
    }

    public void setCurrentIndex(int current) {
        this.mCurrentItem = current;
    }

    public void enableLeft(boolean enable) {
        this.mEnableLeft = enable;
    }

    public void enableRight(boolean enable) {
        this.mEnableRight = enable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // Same guard for the touch handling itself.
            return super.onTouchEvent(event);
        } catch (IndexOutOfBoundsException ex) {
            LogUtils.warnThrowable(TAG, ex);
            return false;
        }
    }

    /**
     * Returns true only while a bounce owns the gesture.
     */
    private boolean handleEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                onTouchActionUp();
                break;
            case MotionEvent.ACTION_MOVE:
                // A bounce is only possible on the first page with the left edge enabled or on the
                // last page with the right edge enabled; any other move hands the gesture back to
                // default handling.
                if ((this.mCurrentItem == 0 && this.mEnableLeft) || (this.mCurrentItem == this.mPageCount - 1 && this.mEnableRight)) {
                    float nowX = event.getX();
                    float moveX = nowX - this.mPreX;
                    this.mPreX = nowX;
                    if (this.mCurrentItem == 0) {
                        // A move of more than 30 px to the right starts or extends a bounce, so 40
                        // px shifts the pager by 20. A smaller move only adjusts a bounce already
                        // running, and only while the left edge stays at or beyond the saved left,
                        // so the pager can be pushed back but not past its rest position.
                        if (moveX > SCROLL_WIDTH) {
                            offsetForBounce(moveX);
                        } else if (!this.mHandleDefault && getLeft() + ((int) (RATIO * moveX)) >= this.mNormal.left) {
                            layout(getLeft() + ((int) (RATIO * moveX)), getTop(), ((int) (RATIO * moveX)) + getRight(), getBottom());
                        }
                    } else if (moveX < -30.0f) {
                        offsetForBounce(moveX);
                    } else if (!this.mHandleDefault && getRight() + ((int) (RATIO * moveX)) <= this.mNormal.right) {
                        layout(getLeft() + ((int) (RATIO * moveX)), getTop(), ((int) (RATIO * moveX)) + getRight(), getBottom());
                    }
                } else {
                    this.mHandleDefault = true;
                }
                if (!this.mHandleDefault) {
                    return true;
                }
                break;
        }
        return false;
    }

    private void offsetForBounce(float moveX) {
        if (this.mNormal.isEmpty()) {
            // Saved only on the first offset, so later offsets do not overwrite the rest position.
            this.mNormal.set(getLeft(), getTop(), getRight(), getBottom());
        }
        this.mHandleDefault = false;
        // RATIO halves the move, and the cast truncates: 45.7 px becomes 22.
        layout(getLeft() + ((int) (RATIO * moveX)), getTop(), ((int) (RATIO * moveX)) + getRight(), getBottom());
    }

    private void onTouchActionUp() {
        // An up with no bounce in progress changes nothing.
        if (!this.mNormal.isEmpty()) {
            recoveryPosition();
        }
    }

    private void recoveryPosition() {
        // A 400 ms decelerating animation is set up from the current and saved left. The pager is
        // then laid out at its saved bounds at once.
        TranslateAnimation ta = new TranslateAnimation(getLeft(), this.mNormal.left, 0.0f, 0.0f);
        ta.setDuration(400L);
        ta.setInterpolator(new DecelerateInterpolator());
        startAnimation(ta);
        layout(this.mNormal.left, this.mNormal.top, this.mNormal.right, this.mNormal.bottom);
        // Clearing the bounds lets the next bounce record a fresh rest position, and resetting the
        // flag returns later moves to default handling.
        this.mNormal.setEmpty();
        this.mHandleDefault = true;
    }
}
