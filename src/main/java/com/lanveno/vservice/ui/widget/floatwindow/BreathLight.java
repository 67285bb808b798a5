/*
 * Shows a ring around the clock window that pulses with one of two endlessly repeating animations,
 * and clears the status-region notification when tapped. start adds the ring child and runs the
 * chosen animation; stop cancels both animations, hides the window and removes the ring.
 * mIsBreathing guards start, showRingColor and stop, so each start pairs with one stop. The window
 * params are rebuilt on every getLayoutParams call: they copy the geometry of the FloatWindow
 * passed to setBelongedWindow and, unless the ring sits inside, grow to make room for it. Lifting
 * a finger stops the light through BreathLightManager, clears the notification, disables
 * NotificationParser and then refreshes the light.
 */
package com.lanveno.vservice.ui.widget.floatwindow;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.lanveno.common.util.LogUtils;
import com.lanveno.vservice.event.NotificationParser;
import com.lanveno.vservice.event.StatusRegionPolicy;
import com.lanveno.vservice.manager.BreathLightManager;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.ui.widget.RingView;

/**
 * 呼吸灯
 */
public class BreathLight extends ClockWindow {

	public static final String TAG = "UWin";

	/**
	 * Values for start(); any other value falls back to the normal animation.
	 */
	public static final int TYPE_NORMAL = 1;
	public static final int TYPE_FAST = 2;

	private int mBgColor = Color.WHITE;
	private RingView mRingView = null;
	private Animation mNormalAnimation;
	private Animation mFastAnimation;
	/**
	 * True from a start or showRingColor until the next stop. It keeps the ring from being added
	 * twice, since addView throws for a child that already has a parent.
	 */
	private boolean mIsBreathing;
	/**
	 * When false, updateLayoutParams enlarges the window so the ring is drawn around the owning
	 * window instead of inside it.
	 */
	private boolean mIsBreathInside;

	private FloatWindow mBelongedWindow;

	public BreathLight(Context context) {
		this(context, null);
	}

	public BreathLight(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BreathLight(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Field initializers run after the superclass constructors, so the colour stored while
		// ClockWindow's constructor ran is overwritten. This call leaves mBgColor as BLACK.
		setBackgroundColor(Color.BLACK);
		mIsBreathing = false;
		mIsBreathInside = false;

		mNormalAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.snap_anim);
		mNormalAnimation.setInterpolator(new AccelerateInterpolator());
		// REVERSE with INFINITE runs the animation forward, then backward, with no end until stop
		// cancels it.
		mNormalAnimation.setRepeatMode(Animation.REVERSE);
		mNormalAnimation.setRepeatCount(Animation.INFINITE);

		mFastAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.cover_light);
		mFastAnimation.setInterpolator(new LinearInterpolator());
		mFastAnimation.setRepeatMode(Animation.REVERSE);
		mFastAnimation.setRepeatCount(Animation.INFINITE);

		mRingView = new RingView(getContext());
	}

	public boolean isBreathInside() {
		return mIsBreathInside;
	}

	public void setBreathInside(boolean isBreathInside) {
		this.mIsBreathInside = isBreathInside;
	}

	public boolean isBreathing() {
		return mIsBreathing;
	}

	@Override
	public void setBackgroundColor(int bgColor) {
		// Kept so updateLayoutParams can choose the window flags from the current background.
		mBgColor = bgColor;
		super.setBackgroundColor(bgColor);
	}

	/**
	 * 
	 * 设置圈圈颜色.
	 * 
	 * @param color
	 *          the color
	 */
	public void setRingColor(int color) {
		if (mRingView != null) {
			mRingView.setColor(color);
			mRingView.invalidate();
		}
	}

	/**
	 * 
	 * 添加圈圈.
	 * 
	 * @param type
	 *          the type
	 */
	public void showRingColor(int type) {
		// Attaches the ring without any animation; a second call while breathing does nothing.
		if (false == mIsBreathing) {
			mIsBreathing = true;

			if (mRingView != null)
				addView(mRingView);

			setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 开始动画.
	 * 
	 * @param type
	 *          the type
	 */
	public void start(int type) {
		// A call made before stop is ignored, so switching between the normal and fast animation
		// needs a stop first.
		if (false == mIsBreathing) {
			mIsBreathing = true;

			if (mRingView != null) {
				addView(mRingView);
				Animation animation = mNormalAnimation;
				if (type == TYPE_NORMAL)
					animation = mNormalAnimation;
				else if (type == TYPE_FAST)
					animation = mFastAnimation;
				mRingView.startAnimation(animation);
			}

			setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 停止动画.
	 */
	public void stop() {
		if (mIsBreathing) {
			mIsBreathing = false;

			if (mRingView != null) {
				// Both animations are cancelled because either one may be running; clearAnimation
				// then detaches it from the ring.
				mFastAnimation.cancel();
				mNormalAnimation.cancel();
				mRingView.clearAnimation();
			}

			setVisibility(View.GONE);
			// Detaching the ring lets a later start or showRingColor add it again.
			removeAllViews();
		}
	}

	public void setBelongedWindow(FloatWindow belongedWindow) {
		mBelongedWindow = belongedWindow;
	}

	@Override
	public WindowManager.LayoutParams getLayoutParams() {
		// Rebuilt on every read instead of returned from cache, so changes to the owning window,
		// the background or mIsBreathInside take effect the next time the params are read.
		updateLayoutParams();
		return mLayoutParams;
	}

	public void updateLayoutParams() {
		// ClockWindow returns its cached object, so the changes below are made to that same
		// object.
		mLayoutParams = super.getLayoutParams();
		if (mBelongedWindow != null) {
			// copyFrom gives it the owning window's position, size and other attributes.
			mLayoutParams.copyFrom(mBelongedWindow.getLayoutParams());
		}
		// 透明背景时不接收触摸
		if (mBgColor == Color.TRANSPARENT) {
			mLayoutParams.flags = 312;
		} else {
			mLayoutParams.flags = 288;
		}

		if (false == mIsBreathInside) {
			// Example with a RING_WIDTH of 10: y moves up by 4 (10/2 - 1), and width and height
			// each grow by 8, which leaves room for the ring outside the owning window's edge.
			mLayoutParams.y = mLayoutParams.y - RingView.RING_WIDTH / 2 + 1;
			mLayoutParams.width = mLayoutParams.width + RingView.RING_WIDTH - 2;
			mLayoutParams.height = mLayoutParams.height + RingView.RING_WIDTH - 2;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		LogUtils.debug2(TAG, "onTouchEvent");

		final boolean isUp = evt.getAction() == MotionEvent.ACTION_UP;
		if (isUp) {

			// Stopping comes first and updateBreathLight comes last, so the refresh sees the state
			// after the notification is cleared.
			BreathLightManager.getInstance().stopBreathLight();

			StatusRegionPolicy.getInstance().clearNotification();
			NotificationParser.getInstance().setEnabled(false);

			BreathLightManager.getInstance().updateBreathLight();

		}
		// Returning true for every action, ACTION_DOWN included, keeps the gesture in this view so
		// its ACTION_UP is delivered.
		return true;
	}

}
