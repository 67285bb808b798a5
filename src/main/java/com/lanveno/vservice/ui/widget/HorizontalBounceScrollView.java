/*
 * A horizontal scroll view that lets its first child be dragged past either end and springs it
 * back when the finger lifts. Each touch goes through commOnTouchEvent before the normal
 * scrolling: a down records the x, a move shifts the child by half the finger's movement while the
 * content sits at its left or right scroll end, and an up or cancel animates it back. mPreX and
 * mNormal carry that state from one event to the next.
 */
package com.lanveno.vservice.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;

public class HorizontalBounceScrollView extends HorizontalScrollView {
    /**
     * First child, found after inflation; while it is null, touches go straight to the normal
     * scrolling.
     */
    private View mChildView;
    /**
     * NaN means there is no previous x, so a move that arrives without a down gives a delta of 0.
     */
    private float mPreX = Float.NaN;
    /**
     * Child bounds before the first shift of a drag; it is empty when no drag is in progress, and
     * isNeedAnimation relies on that.
     */
    private Rect mNormal = new Rect();

    public HorizontalBounceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        if (getChildCount() > 0) {
            this.mChildView = getChildAt(0);
        }
        System.out.println("getChildCount():" + getChildCount());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (this.mChildView == null) {
            return super.onTouchEvent(ev);
        }
        commOnTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    public void commOnTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.mPreX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float nowX = ev.getX();
                // Example: previous x 100 and now 120 give deltaX -20, so the child moves 10 px to
                // the right.
                float x = Float.isNaN(this.mPreX) ? nowX : this.mPreX;
                int deltaX = (int) (x - nowX);
                this.mPreX = nowX;
                if (isNeedMove()) {
                    if (this.mNormal.isEmpty()) {
                        // Saved only on the first shift of a drag, so the release returns the
                        // child to its real resting place rather than to a shifted one.
                        this.mNormal.set(this.mChildView.getLeft(), this.mChildView.getTop(), this.mChildView.getRight(), this.mChildView.getBottom());
                    }
                    // Halving makes the child lag the finger; integer division truncates, so a
                    // deltaX of 3 moves it by 1.
                    this.mChildView.layout(this.mChildView.getLeft() - (deltaX / 2), this.mChildView.getTop(), this.mChildView.getRight() - (deltaX / 2), this.mChildView.getBottom());
                    invalidate();
                    break;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                this.mPreX = Float.NaN;
                if (isNeedAnimation()) {
                    doAnimation();
                    break;
                }
                break;
        }
    }

    public void doAnimation() {
        // Builds a 400 ms decelerating x translation from the child's current left and saved left.
        // The child is then laid out at its saved bounds at once, and mNormal is cleared so that
        // the next drag records fresh bounds.
        TranslateAnimation ta = new TranslateAnimation(this.mChildView.getLeft(), this.mNormal.left, 0.0f, 0.0f);
        ta.setDuration(400L);
        ta.setInterpolator(new DecelerateInterpolator());
        this.mChildView.startAnimation(ta);
        this.mChildView.layout(this.mNormal.left, this.mNormal.top, this.mNormal.right, this.mNormal.bottom);
        this.mNormal.setEmpty();
    }

    public boolean isNeedAnimation() {
        return (this.mNormal.isEmpty() ? 0 : 1) != 0;
    }

    public boolean isNeedMove() {
        // offset is the largest scroll x: a 1500 px child in a 1080 px view gives 420, so scrollX
        // 0 or 420 means an end.
        int offset = this.mChildView.getMeasuredWidth() - getWidth();
        int scrollX = getScrollX();
        return scrollX == 0 || scrollX == offset;
    }
}
