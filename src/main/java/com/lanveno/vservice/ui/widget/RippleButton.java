/*
 * An image toggle button that swaps between its checked and unchecked drawables on click and plays
 * a circle over itself that grows and then fades. The click handler flips mChecked, starts the
 * animation through the message handler and reports the new state to the OnRippleClickListener.
 * Clicks that arrive while mUpdate is set are ignored. The handler grows the radius, then lowers
 * the paint alpha, one message at a time, and MSG_DELAY resets everything so the next click can
 * run. destroy() removes pending messages and drops the handler, after which state changes no
 * longer animate.
 */
package com.lanveno.vservice.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.lanveno.vservice.attrs.StyleableIds;

public class RippleButton extends ImageView {
    private static final int MSG_SCALE = 1;
    private static final int MSG_ALPHA = 2;
    private static final int MSG_DELAY = 3;
    private static final int DEFAULT_RIPPLE_COLOR = Color.WHITE;
    /**
     * The ripple starts at alpha 20 of 255 and loses one per step; its radius grows 10 px per
     * step.
     */
    private static final int INIT_ALPHA = 20;
    private static final int EACH_INCREASE = 10;

    private int mResChecked;
    private int mResUnchecked;
    private int mRippleColor;
    private float mRippleRadius;
    private float mCenterX;
    private float mCenterY;
    /**
     * True while a ripple is running: it blocks new clicks and makes onDraw paint the circle.
     */
    private boolean mUpdate;
    private int mAlpha;
    private boolean mChecked;
    private Paint mRipplePaint;
    private Handler mHandler;
    private OnRippleClickListener mOnRippleClickListener;

    public RippleButton(Context context) {
        this(context, null);
    }
    
    public RippleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public RippleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.Styleable.RippleButton, defStyle, 0);
        // The index constants must match the order of entries in
        // StyleableIds.Styleable.RippleButton.
        mResChecked = a.getResourceId(StyleableIds.Styleable.RippleButton_checked_drawable, android.R.drawable.checkbox_on_background);
        mResUnchecked = a.getResourceId(StyleableIds.Styleable.RippleButton_unchecked_drawable, android.R.drawable.checkbox_off_background);
        mRippleColor = a.getColor(StyleableIds.Styleable.RippleButton_ripple_color, DEFAULT_RIPPLE_COLOR);
        a.recycle();
        
        setupParams();
        setupListener();
    }
    
    @Override
    public void setOnClickListener(OnClickListener l) {
        // Clicks are handled internally; use setOnRippleClickListener instead.
    }
    
    public void setOnRippleClickListener(OnRippleClickListener onRippleClickListener) {
        mOnRippleClickListener = onRippleClickListener;
    }
    
    public void setChecked(boolean checked) {
        setChecked(checked, false);
    }

    public boolean isChecked() {
        return mChecked;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        if (mUpdate) {
            // Both circle coordinates use mCenterX, so the ripple sits in a square at the top. The
            // image is shifted by mCenterX - mCenterY so it is centered in that square; a 100x140
            // view puts both at y 50.
            canvas.drawCircle(mCenterX, mCenterX, mRippleRadius, mRipplePaint);
        }

        canvas.save();
        canvas.translate(0, mCenterX - mCenterY);
        super.onDraw(canvas);
        canvas.restore();
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mCenterX = w / 2.0f;
        mCenterY = h / 2.0f;
    }
    
    /**
     * Please call this method if this View is no longer needed.
     */
    public void destroy() {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_ALPHA);
            mHandler.removeMessages(MSG_SCALE);
            mHandler.removeMessages(MSG_DELAY);
            mHandler = null;
        }
    }
    
    /**
     * Must run after the styled attributes are read, since the paint color and the first drawable
     * come from them.
     */
    @SuppressLint("HandlerLeak")
    private void setupParams() {
        mChecked = false;
        mAlpha = INIT_ALPHA;
        mUpdate = false;
        mRippleRadius = 0.0f;

        mRipplePaint = new Paint();
        mRipplePaint.setAntiAlias(true); // 设置画笔的锯齿效果
        mRipplePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mRipplePaint.setColor(mRippleColor);
        mRipplePaint.setAlpha(mAlpha);
        
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (MSG_SCALE == msg.what) {
                    mRippleRadius += EACH_INCREASE;
                    // The radius grows by 10 per message until it reaches half the width. For 50
                    // px that takes 5 messages; the radius is then clamped and fading begins.
                    if (mRippleRadius < mCenterX) {
                        invalidate();
                        mHandler.sendEmptyMessageDelayed(MSG_SCALE, 1);
                    } else {
                        mRippleRadius = mCenterX;
                        mHandler.sendEmptyMessageDelayed(MSG_ALPHA, 1);
                    }
                } else if (MSG_ALPHA == msg.what) {
                    // Alpha drops by one per message, each posted 1 ms apart. Reaching zero posts
                    // MSG_DELAY instead of drawing again.
                    --mAlpha;
                    if (mAlpha > 0) {
                        mRipplePaint.setAlpha(mAlpha);
                        invalidate();
                        mHandler.sendEmptyMessageDelayed(MSG_ALPHA, 1);
                    } else {
                    	mHandler.sendEmptyMessage(MSG_DELAY);
                    }
                } else if (MSG_DELAY == msg.what) {
                    // Restores the starting alpha and radius and clears mUpdate, which ends the
                    // ripple and accepts clicks again.
                    mAlpha = INIT_ALPHA;
                    mRipplePaint.setAlpha(mAlpha);
                    mUpdate = false;
                    mRippleRadius = 0.0f;
                    invalidate();
                }
            }
        };
        
        setScaleType(ScaleType.CENTER);
        setImageResource(mResUnchecked);
        invalidate();
    }
    
    private void setupListener() {
        // Registers on the superclass directly, because this class's setOnClickListener override
        // discards listeners.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks during a ripple are dropped entirely: the state does not change and the
                // listener is not told.
                if (!mUpdate) {
                    setChecked(!mChecked, true);
                    if (mOnRippleClickListener != null) {
                    	mOnRippleClickListener.onRippleClick(mChecked);
                    }
                }
            }
        });
    }

    private void setChecked(boolean checked, boolean update) {
        mChecked = checked;
        // The OR keeps mUpdate set if a ripple is already running. setChecked(boolean) passes
        // false, so changes made in code swap the image without a ripple.
        mUpdate = mUpdate || update;
        if (mChecked) {
            setImageResource(mResChecked);
        } else {
            setImageResource(mResUnchecked);
        }
        
        // After destroy() the handler is null and no message is sent.
        if (update && mHandler != null) {
        	mHandler.sendEmptyMessage(MSG_SCALE);
        }
    }
    
    /**
     * Receives clicks on the button together with its new checked state.
     */
    public interface OnRippleClickListener {
        void onRippleClick(boolean checked);
    }
}
