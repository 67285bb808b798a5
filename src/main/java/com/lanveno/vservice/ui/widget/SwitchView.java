/*
 * Draws a toggle switch on the canvas: a stroked pill-shaped track and a knob whose horizontal
 * position mCurrentLeft runs from an off end to an on end. initSize runs from both onMeasure and
 * onSizeChanged. It derives all geometry from the view's width, height and paddings, and parks the
 * knob at the end that matches mIsEnable. A tap flips the state through onClick, a drag moves the
 * knob directly, and on release the knob snaps to the nearer end. Both moves animate through a
 * Scroller whose x value computeScroll copies back into mCurrentLeft each frame, and changes are
 * reported through OnSwitchStateChangedListener.
 */
package com.lanveno.vservice.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.lanveno.vservice.meizu.R;

public class SwitchView extends View {
    public static final String TAG="SwitchView";
    /**
     * Knob position at which drawing switches from the stretched normal-color capsule to the
     * growing enabled-color circle; it lies one tenth of the knob radius left of mMaxLeft.
     */
    private float mJoinLeft;

    public interface OnSwitchStateChangedListener {
        void onStateChange(View view, boolean state);
    }

    private OnSwitchStateChangedListener mListener;
    private boolean mIsEnable;

    /**
     * X of ACTION_DOWN, used only to decide whether the finger has moved far enough to count as a
     * drag; mStartX instead follows the last MOVE, so each move adds only its own delta.
     */
    private float mDownX;
    private float mStartX;
    private boolean mIsDragging;

    /**
     * Knob left edge in pixels. State changes set it to 0 or to the on position, drags and the
     * Scroller move it, and drawSwitch clamps it into [mSwitchPaddingLeft, mMaxLeft].
     */
    private float mCurrentLeft;
    private float mMaxLeft;
    private Paint mPaint;
    private int mWidth;
    private int mHeight;
    private int mPaddingLeft;
    private int mPaddingTop;
    private int mPaddingRight;
    private int mPaddingBottom;

    private int mBgColor = Color.parseColor("#c9c9c9");
    private int mSwitchNormalColor = Color.parseColor("#cccccc");
    /**
     * init replaces this with the R.color.app_theme resource, so the enabled color comes from the
     * theme unless setSwitchColor changes it.
     */
    private int mSwitchEnableColor = Color.parseColor("#e6931c");

    private int mStrokWidth = 2;
    /**
     * Lowest knob position that drawSwitch allows, so the off value 0 is drawn 18 px from the left
     * edge.
     */
    private int mSwitchPaddingLeft = 18;
    private int mSwitchPaddingRight = 18;

    private float mSwitchRadius;
    private int mBgRadius;
    private Scroller mScroller;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSwitchEnableColor = getResources().getColor(R.color.app_theme);
        mScroller = new Scroller(getContext());
    }

    public void setOnSwitchStateChangedListener(OnSwitchStateChangedListener l) {
        mListener = l;
    }

    /**
     * set switch ui enable status
     * @param status true switch on ,false switch off
     */
    public void setEnable(boolean status) {
        setEnable(status, false);
    }

    /**
     * Sets the state and moves the knob, animated or at once, then notifies the listener even when
     * the state did not change.
     */
    public void setEnable(boolean status, boolean anim) {
        setCurrentLeft(status, anim);
        notifyListener();
    }

    public boolean isEnable() {
        return mIsEnable;
    }

    public void setSwitchColor(int outerColor, int enableColor, int normalColor) {
        mBgColor = outerColor;
        mSwitchEnableColor = enableColor;
        mSwitchNormalColor = normalColor;
        invalidate();
    }

    private void notifyListener() {
        if (mListener != null) {
            mListener.onStateChange(SwitchView.this, mIsEnable);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        initSize(widthSize, heightSize);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas);
        drawSwitch(canvas);
    }

    /**
     * Clamps mCurrentLeft in place, so drawing also corrects the stored position. Up to mJoinLeft
     * the knob is a capsule: two circles of diameter 0.28 × mSwitchRadius joined by a rectangle
     * whose length shrinks from 0.76 × mSwitchRadius toward zero as the knob nears mJoinLeft.
     */
    private void drawSwitch(Canvas canvas) {
        mPaint.setStyle(Paint.Style.FILL);
        if (mCurrentLeft <= mSwitchPaddingLeft) {
            mCurrentLeft = mSwitchPaddingLeft;
        } else if (mCurrentLeft > mMaxLeft) {
            mCurrentLeft = mMaxLeft;
        }

        if (mCurrentLeft > mJoinLeft) {
            mPaint.setColor(mSwitchEnableColor);
            // The radius grows linearly from 0 at mJoinLeft to mSwitchRadius/2 at mMaxLeft. With
            // height 100, width 200 and no padding, mSwitchRadius is 57, mMaxLeft is 121.5 and
            // mJoinLeft is 115.8, so a knob at 118.65 gives a circle of radius 14.25.
            float r = mSwitchRadius / 2 * ((mCurrentLeft - mJoinLeft) / (mMaxLeft - mJoinLeft));
            canvas.drawCircle(mMaxLeft + mSwitchRadius / 2, (mHeight - mPaddingTop - mPaddingBottom) / 2f, r, mPaint);

        } else {
            mPaint.setColor(mSwitchNormalColor);

            float min = mSwitchRadius * 0.28f;
            float rectWidth = mSwitchRadius * 0.76f;
            // With the same numbers and the knob at the 18 px minimum, per = 43.32 × (1 −
            // 18/115.8) ≈ 36.6 px of rectangle between the two end circles.
            float per = rectWidth * (1 - mCurrentLeft / mJoinLeft);
            RectF rectFLeft = new RectF();
            rectFLeft.left = mCurrentLeft;
            rectFLeft.top = mHeight / 2f - min / 2;
            rectFLeft.right = rectFLeft.left + min;
            rectFLeft.bottom = mHeight / 2f + min / 2;
            canvas.drawArc(rectFLeft, 0, 360, true, mPaint);
            RectF rectFMiddle = new RectF();
            rectFMiddle.left = rectFLeft.left + min / 2;
            rectFMiddle.top = mHeight / 2f - min / 2;
            rectFMiddle.right = rectFMiddle.left + per;
            rectFMiddle.bottom = mHeight / 2f + min / 2;
            canvas.drawRect(rectFMiddle, mPaint);
            RectF rectFRight = new RectF();
            rectFRight.left = rectFMiddle.right - min / 2;
            rectFRight.top = mHeight / 2f - min / 2;
            rectFRight.right = rectFRight.left + min;
            rectFRight.bottom = mHeight / 2f + min / 2;
            canvas.drawArc(rectFRight, 0, 360, true, mPaint);
        }
    }

    /**
     * Strokes the track as two half-circle arcs whose diameter is the padded height, joined by
     * straight lines along the top and bottom. Everything is inset by half the stroke width so the
     * stroke stays inside the bounds.
     */
    private void drawBackground(Canvas canvas) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokWidth);
        mPaint.setColor(mBgColor);
        int mRadiusContainer = mHeight - mPaddingTop - mPaddingBottom;
        RectF rectFLeft = new RectF();
        rectFLeft.left = mStrokWidth / 2f + mPaddingLeft;
        rectFLeft.top = (mHeight - mRadiusContainer) / 2 + mStrokWidth / 2f;
        rectFLeft.right = mPaddingLeft + mRadiusContainer - mStrokWidth / 2f;
        rectFLeft.bottom = (mHeight + mRadiusContainer) / 2 - mStrokWidth / 2f;
        // The left arc sweeps 180 degrees starting from the bottom (90); the right arc starts at
        // the top (−90), so together they close the two ends.
        canvas.drawArc(rectFLeft, 90, 180, false, mPaint);

        RectF rectFRight = new RectF();
        rectFRight.left = mWidth - mPaddingRight - mRadiusContainer + mStrokWidth / 2f;
        rectFRight.top = (mHeight - mRadiusContainer) / 2 + mStrokWidth / 2f;
        rectFRight.right = mWidth - mPaddingRight - mStrokWidth / 2f;
        rectFRight.bottom = (mHeight + mRadiusContainer) / 2 - mStrokWidth / 2f;
        canvas.drawArc(rectFRight, -90, 180, false, mPaint);

        RectF r = new RectF();
        r.left = mRadiusContainer / 2 + mPaddingLeft;
        r.top = (mHeight - mRadiusContainer) / 2 + mStrokWidth / 2f;
        r.right = mWidth - mRadiusContainer / 2;
        r.bottom = (mHeight + mRadiusContainer) / 2 - mStrokWidth / 2f;

        Path path = new Path();
        path.moveTo(r.left, r.top);
        path.lineTo(r.right, r.top);
        canvas.drawPath(path, mPaint);

        path.reset();
        path.moveTo(r.left, r.bottom);
        path.lineTo(r.right, r.bottom);
        canvas.drawPath(path, mPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initSize(w, h);
    }

    /**
     * Called from onMeasure with the spec sizes and again from onSizeChanged with the final ones.
     * Each call resets the knob to the end that matches mIsEnable, which discards any drag offset.
     */
    private void initSize(int w, int h) {
        mPaddingLeft = getPaddingLeft();
        mPaddingTop = getPaddingTop();
        mPaddingRight = getPaddingRight();
        mPaddingBottom = getPaddingBottom();
        mWidth = w;
        mHeight = h;
        mSwitchRadius = (mHeight - mPaddingTop - mPaddingBottom) * 0.57f;
        mBgRadius = mHeight - mPaddingTop - mPaddingBottom;
        // mMaxLeft is chosen so the enabled circle, drawn at mMaxLeft + mSwitchRadius/2, is
        // centered at mWidth − mBgRadius/2, the middle of the right track end.
        mMaxLeft = mWidth - (mBgRadius + mSwitchRadius) / 2;
        mJoinLeft = mMaxLeft - mSwitchRadius / 10f;

        if (!mIsEnable) {
            mCurrentLeft = 0;
        } else {
            // The on position is 200 − 57 = 143 in the example above. That is past mMaxLeft
            // (121.5), so drawing clamps the knob there.
            mCurrentLeft = mWidth - mSwitchRadius - mPaddingRight - mPaddingLeft;
        }
    }

    /**
     * Records the state first, so isEnable returns the new value even while the animation is still
     * moving the knob.
     */
    private void setCurrentLeft(boolean status, boolean anim) {
        mIsEnable = status;
        float left;
        if (!status) {
            left = 0;
        } else {
            left = mWidth - mSwitchRadius - mPaddingRight - mPaddingLeft;
        }

        if (anim) {
            startScroll((int) mCurrentLeft, (int) left);
        } else {
            mCurrentLeft = left;
            invalidate();
        }
    }

    /**
     * Click listeners are dropped. Taps are handled in onTouchEvent, which calls onClick, so
     * callers observe changes through OnSwitchStateChangedListener.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a running snap animation, so a new drag starts from where the knob
                // currently is.
                cancelScroll();
                mStartX = event.getX();
                mDownX = mStartX;
                break;
            case MotionEvent.ACTION_MOVE:
                onActivonMove(event);
                break;
            case MotionEvent.ACTION_UP:
            // A CANCEL ends a drag like an UP, but a cancelled gesture without a drag does not
            // toggle the switch.
            case MotionEvent.ACTION_CANCEL:
                if (mIsDragging) {
                    onActionUp();
                    mIsDragging = false;
                } else if (MotionEvent.ACTION_UP == event.getAction()) {
                    onClick();
                }
                break;
            default:
                // Any other action clears the drag flag, so a following UP is treated as a tap.
                mIsDragging = false;
                break;
        }
        return true;
    }

    /**
     * Snaps to the nearer end, with the midpoint between 0 and the on position deciding: 71.5 px
     * in the example. A knob exactly at the midpoint goes off. The listener is notified on every
     * drag release, whether or not the state changed.
     */
    private void onActionUp() {
        float endPosition;
        boolean enable;
        if (mCurrentLeft <= (mWidth - mSwitchRadius - mPaddingLeft - mPaddingRight) / 2f) {
            endPosition = 0;
            enable = false;
        } else {
            endPosition = mWidth - mSwitchRadius - mPaddingRight - mPaddingLeft;
            enable = true;
        }

        mIsEnable = enable;
        Log.d(TAG, "onActivonUp :: state change : state= " + enable);
        notifyListener();
        startScroll((int) mCurrentLeft, (int) endPosition);
    }

    private void onActivonMove(MotionEvent event) {
        // Keeps a scrolling parent from intercepting the rest of the gesture once the finger
        // moves.
        getParent().requestDisallowInterceptTouchEvent(true);
        float moveX = event.getX();
        // Movement of more than 10 px from the down point turns the gesture into a drag, so the UP
        // snaps the knob instead of toggling it.
        if (Math.abs(moveX - mDownX) > 10f) {
            mIsDragging = true;
        }
        float delt = (moveX - mStartX);
        // Past mJoinLeft only 30% of the finger movement is applied, which resists motion near the
        // on end: a 20 px move there adds 6 px.
        mCurrentLeft += mCurrentLeft > mJoinLeft ? delt * 0.3f : delt;
        Log.i(TAG, "move : mCurrentLeft = " + mCurrentLeft);
        mStartX = moveX;
        invalidate();
    }

    @SuppressLint("NewApi")
    private void startScroll(int oldVale, int newValue) {
        // Animates only x, at 8 ms per pixel: a move from 18 to 143 takes 1000 ms, and equal
        // values give a scroll of zero length and zero duration.
        mScroller.startScroll(oldVale, 0, newValue - oldVale, 0, Math.abs(newValue - oldVale) * 8);
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        // Called by the framework while drawing. Each step copies the Scroller's x into
        // mCurrentLeft and requests another frame until the scroll finishes.
        if (mScroller.computeScrollOffset()) {
            mCurrentLeft = mScroller.getCurrX();
            postInvalidate();
        }
        super.computeScroll();
    }

    @SuppressLint("NewApi")
    private void cancelScroll() {
        mScroller.abortAnimation();
    }

    /**
     * Toggles the state, starts the animated move and calls the listener directly rather than
     * through notifyListener.
     */
    public void onClick() {
        mIsEnable = !mIsEnable;
        boolean status = mIsEnable;
        setCurrentLeft(status, true);
        if (mListener != null) {
            mListener.onStateChange(this, mIsEnable);
        }
        invalidate();

        Log.d(TAG, "click :: state change : state= " + mIsEnable);
    }

}
