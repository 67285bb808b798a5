/*
 * Puts the activity's existing content view and a menu container into one FrameLayout. The menu
 * container is added first, so the content draws over it and only shows once the content is moved
 * aside. The open or closed state is kept in mMenuShowing. showMenu and showContent act only when
 * that state changes, and they call the opened or closed listener after moving the content.
 * onInterceptTouchEvent records where a touch starts and takes over the gesture once it travels
 * far enough sideways. onTouchEvent then picks the state on release from the direction of travel.
 * attachToActivity must run first, since both show methods return while mAbove is null.
 */
package com.lanveno.vservice.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Side menu behind the activity's content: attachToActivity moves the window's content above the
 * menu; showMenu slides the content right so that the menu shows beside a strip of the content
 * (the behind offset), showContent slides it back. With touch mode 1 a swipe over the content
 * opens or closes the menu; mode 2 ignores touches.
 */
public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int SLIDING_WINDOW = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout mBehind;
    private View mAbove;
    /**
     * LEFT moves the content right with a positive translation; any other value moves it left.
     */
    private int mMode = LEFT;
    private int mTouchModeAbove = TOUCHMODE_FULLSCREEN;
    private int mShadowWidth;
    private Drawable mShadow;
    /**
     * Pixels of the content that stay on screen beside the open menu.
     */
    private int mBehindOffset;
    /**
     * Subtracted from full opacity when the menu is closed.
     */
    private float mFadeDegree;
    private boolean mMenuShowing;
    /**
     * X of the last ACTION_DOWN seen by onInterceptTouchEvent, and the point onTouchEvent measures
     * the swipe from.
     */
    private float mDownX;
    private OnOpenedListener mOpenedListener;
    private OnClosedListener mClosedListener;

    public SlidingMenu(Context context) {
        super(context);
        mBehind = new FrameLayout(context);
        // Added before the content, so it stays beneath the view that attachToActivity adds later.
        addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setTouchModeAbove(int mode) {
        mTouchModeAbove = mode;
    }

    public void setShadowWidthRes(int resId) {
        // Resolves the dimension resource to whole pixels.
        mShadowWidth = getResources().getDimensionPixelSize(resId);
    }

    public void setShadowDrawable(int resId) {
        mShadow = getResources().getDrawable(resId);
    }

    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
    }

    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        mOpenedListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        mClosedListener = listener;
    }

    public void attachToActivity(Activity activity, int slideStyle, boolean actionbarOverlay) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The decor's first child is taken as the content to slide.
        View content = decor.getChildAt(0);
        // A view can have only one parent, so it must leave the decor before addView below, which
        // would otherwise throw.
        decor.removeView(content);
        mAbove = content;
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The menu stays hidden until showMenu.
        mBehind.setVisibility(INVISIBLE);
    }

    public void setMenu(int layoutResId) {
        // Replaces any menu inflated before.
        mBehind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, mBehind, true);
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void showMenu() {
        if (mMenuShowing || mAbove == null) {
            return;
        }
        mMenuShowing = true;
        mBehind.setVisibility(VISIBLE);
        mBehind.setAlpha(1f);
        // Example: with a width of 1080 and an offset of 120, the content moves by 960 (or by -960
        // when not LEFT), leaving a 120 px strip.
        int width = getWidth() - mBehindOffset;
        mAbove.setTranslationX(mMode == LEFT ? width : -width);
        // Redraws so dispatchDraw places the shadow at the new content edge.
        invalidate();
        if (mOpenedListener != null) {
            mOpenedListener.onOpened();
        }
    }

    public void showContent() {
        if (!mMenuShowing || mAbove == null) {
            return;
        }
        mMenuShowing = false;
        mAbove.setTranslationX(0);
        // The alpha is set before hiding, and the next showMenu resets it to 1.
        mBehind.setAlpha(1f - mFadeDegree);
        mBehind.setVisibility(INVISIBLE);
        invalidate();
        if (mClosedListener != null) {
            mClosedListener.onClosed();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Outside fullscreen mode, touches pass to the children unless the menu is open.
        if (mTouchModeAbove != TOUCHMODE_FULLSCREEN && !mMenuShowing) {
            return false;
        }
        // A down is only recorded, not taken, so taps still reach the children.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            return false;
        }
        // Example: on a 1080 px wide view, a move more than 135 px from the down point takes the
        // gesture, and its later events come to onTouchEvent.
        return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > getWidth() / 8f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only release or cancel decides; move events are consumed without dragging the content.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // A positive dx means a swipe toward the opening side. For LEFT, a down at 100 and an
            // up at 400 give 300 and open the menu; 0 or less closes it.
            float dx = mMode == LEFT ? ev.getX() - mDownX : mDownX - ev.getX();
            if (dx > 0) {
                showMenu();
            } else {
                showContent();
            }
        }
        // Consuming every event keeps the rest of the gesture coming here.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the shadow lies on top of them.
        super.dispatchDraw(canvas);
        if (mMenuShowing && mShadow != null && mAbove != null) {
            int edge = (int) mAbove.getTranslationX();
            // The shadow ends at the content's moved edge; with a translation of 960 and a shadow
            // width of 20 it spans x 940 to 960.
            mShadow.setBounds(edge - mShadowWidth, 0, edge, getHeight());
            mShadow.draw(canvas);
        }
    }
}
