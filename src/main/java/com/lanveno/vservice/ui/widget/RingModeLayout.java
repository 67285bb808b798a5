/*
 * Shows a pull-down panel that switches the ringer between normal and vibrate, along with the
 * date, the battery level and a black backdrop that fades in. A gesture begins with setDownY,
 * which accepts only touches near the top and refreshes the panel contents. setOffset then slides
 * the panel in, and once the pull passes 85% of the circle height it flips the ringer mode once
 * for that gesture. rollback animates the panel back out, and reset clears the gesture state when
 * that animation ends. The flags mIsValidOper, mIsChanged and mIsRollback carry the state between
 * these calls.
 */
package com.lanveno.vservice.ui.widget;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanveno.common.battery.BatteryStatus;
import com.lanveno.common.util.DateUtil;
import com.lanveno.common.util.VibrateUtils;
import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.manager.PowerStateManager;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.screen.ScreenLayout;
import com.lanveno.vservice.utils.RingerUtils;

public class RingModeLayout extends FrameLayout {
	/**
	 * Internal codes for the two shown states. getMode maps vibrate to STATE_MUTE and every other
	 * ringer mode to STATE_UNMUTE.
	 */
	private static final int STATE_MUTE = 100;// 静音
	private static final int STATE_UNMUTE = 200;// 取消静音
	private static final int DURATION = 500;
	/**
	 * Fractions of mHeight: a touch must start within the top 30% to begin a gesture, and the pull
	 * must go past 85% to switch the ringer.
	 */
	private static final float INVALID_PERCENTAGE = 0.3f;
	private static final float VALID_PERCENTAGE = 0.85f;
	private View mBackground;
	private View mRingMode;
	private ImageView mIvIcon;
	private TextView mTvState;
	private TextView mTvQuantity;
	private TextView mTvDate;
	private ChargingView mChargingView;
	
	private float mValidHeight;
	private float mInvalidHeight;
	private float mDownY;
	private float mHeight;
	/**
	 * Scale from finger travel to panel travel, set by setDownY and zeroed by reset.
	 */
	private float mEachOffsetHeight;
	private AnimatorListener mListener;
	private OnAnimCompleteCallback mOnAnimCompleteCallback;

	public RingModeLayout(Context context) {
		super(context);
		init(context);
	}

	public RingModeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RingModeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Every threshold comes from the circle size read once here; later size changes are not
		// picked up.
		mHeight = ScreenLayout.getInstance().getCircleSize();
		mValidHeight = mHeight * VALID_PERCENTAGE;
		mInvalidHeight = mHeight * INVALID_PERCENTAGE;
		setupBackground(context);
		setupRingMode(context);
		addView(mBackground);
		addView(mRingMode);
	}
	
	private void setupBackground(Context context) {
		mBackground = new View(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mBackground.setLayoutParams(params);
		mBackground.setBackgroundColor(Color.BLACK);
		mBackground.setAlpha(0f);
	}
	
	private void setupRingMode(Context context) {
		mRingMode = LayoutInflater.from(context).inflate(R.layout.layout_ring_mode, null);
		mIvIcon = (ImageView) mRingMode.findViewById(R.id.iv_ringmode_icon);
		mTvState = (TextView) mRingMode.findViewById(R.id.tv_ringmode_state);
		mTvQuantity = (TextView) mRingMode.findViewById(R.id.tv_ringmode_quantity);
		mTvDate = (TextView) mRingMode.findViewById(R.id.tv_ringmode_date);
		mChargingView = (ChargingView) mRingMode.findViewById(R.id.ringmode_charging_view);
		mChargingView.setType(ChargingView.TYPE_ORANGE);
		// The panel starts hidden, one full mHeight above its shown position.
		mRingMode.setTranslationY(-mHeight);
	}
	
	public void setOffset(float offset) {
		// Ignores moves that arrive before a valid touch-down or while the panel is rolling back.
		if (!mIsValidOper || mIsRollback) {
			return;
		}

		// Maps the finger so that reaching mHeight fills the panel. With mHeight 400 and downY
		// 100, the scale is 400/300. An offset of 100 gives 0, and an offset of 400 gives 400.
		// The panel starts hidden at touch-down.
		final float distanceY = (offset - mDownY) * mEachOffsetHeight;
		// Above the touch-down point the panel stays hidden. Past mHeight it is clamped fully
		// shown. In between it follows distanceY and the backdrop alpha is distanceY/mHeight, so
		// 200 of 400 gives 0.5.
		if (distanceY < 0.0f) {
			mRingMode.setTranslationY(-mHeight);
			mBackground.setAlpha(0.0f);
		} else if (distanceY > mHeight) {
			mRingMode.setTranslationY(0.0f);
			mBackground.setAlpha(1.0f);
			updateState(distanceY);
		} else {
			mRingMode.setTranslationY(-mHeight + distanceY);
			mBackground.setAlpha(getBgAlpha(distanceY));
			updateState(distanceY);
		}
	}

	private void updateState(float distanceY) {
		// mIsChanged allows only one switch per gesture until reset. The text and icon change only
		// when a switch actually happens.
		if (!mIsChanged && distanceY > mValidHeight) {
			int mode = getMode(RingerUtils.getRingerMode2());
			if (STATE_MUTE == mode) {
				mode = STATE_UNMUTE;
				RingerUtils.setRingerMode2(AudioManager.RINGER_MODE_NORMAL);
				VibrateUtils.vibratePattern(VAppImpl.getApp().getContext(), new long[] { 50, 100, 50, 100 }, false);
			} else if (STATE_UNMUTE == mode) {
				mode = STATE_MUTE;
				RingerUtils.setRingerMode2(AudioManager.RINGER_MODE_VIBRATE);
				VibrateUtils.vibrate2(VAppImpl.getApp().getContext(), 100);
			}
			
			mIsChanged = true;
			updateStateMsg(mode == STATE_MUTE);
		}
	}

	private float getBgAlpha(float distanceY) {
		return distanceY / mHeight;
	}

	private void updateStateMsg(boolean isMuted) {
		if (isMuted) {
			mTvState.setText(R.string.ringer_mode_mute);
			mIvIcon.setImageResource(R.drawable.icon_ringermode_mute);
		} else {
			mTvState.setText(R.string.ringer_mode_unmute);
			mIvIcon.setImageResource(R.drawable.icon_ringermode_unmute);
		}
	}
	
	private int getMode(int mode) {
		return AudioManager.RINGER_MODE_VIBRATE == mode ? STATE_MUTE : STATE_UNMUTE;
	}
	
	public void setDownY(float y) {
		// Ignores touches below the top 30% band (for example below 120 when mHeight is 400) and
		// touches during a rollback.
		if (mIsRollback || y > mInvalidHeight) {
			return;
		}

		updateData();

		mDownY = y;
		mIsValidOper = true;
		// y is at most 30% of mHeight here, so for a positive mHeight the divisor is at least 70%
		// of it. With y 100 and mHeight 400 the scale is 400/300.
		mEachOffsetHeight = mHeight / (mHeight - y);
	}

	public void updateData() {
		String date = DateUtil.formatDate(System.currentTimeMillis());
		mTvDate.setText(date);

		int mode = getMode(RingerUtils.getRingerMode2());
		if (STATE_UNMUTE == mode) {
			updateStateMsg(false);
		} else {
			updateStateMsg(true);
		}
		
		BatteryStatus batteryStatus = PowerStateManager.getInstance().getBatteryInfo();
		// Integer percentage: level 45 on scale 50 gives 90, and any fraction is truncated.
		int percent = batteryStatus.level * 100 / batteryStatus.scale;
		String quantity = (batteryStatus.level * 100 / batteryStatus.scale) + "%";
		mTvQuantity.setText(quantity);
		mChargingView.setProgress(percent);
	}

	public void rollback() {
		if (!mIsValidOper || mIsRollback) {
			return;
		}

		// The listener is built once and reused for every later rollback.
		if (mListener == null) {
			mListener = new AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					if (null != mOnAnimCompleteCallback) {
						mOnAnimCompleteCallback.onAnimComplete();
					}
					
					// Gesture state is cleared only after the slide-out ends, so setDownY and
					// setOffset stay blocked until then.
					reset();
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			};
		}

		mIsRollback = true;
		// The duration scales with how much of the panel is showing. At translation -100 with
		// mHeight 400 it is 500*300/400 = 375 ms; a fully hidden panel gets 0.
		long duration = (long) (DURATION * Math.abs(mRingMode.getTranslationY() + mHeight) / mHeight);
		mBackground.animate().alpha(0.0f).setDuration(duration).start();
		mRingMode.animate().translationY(-mHeight).setDuration(duration).setListener(mListener).start();
	}
	
	private void reset() {
		mIsChanged = false;
		mIsValidOper = false;
		mIsRollback = false;
		mDownY = 0.0f;
		mEachOffsetHeight = 0.0f;
	}

	/**
	 * Releases the charging view once; repeat calls do nothing.
	 */
	public void destroy() {
		if (null != mChargingView) {
			mChargingView.onDestroy();
			mChargingView = null;
		}
	}
	
	/**
	 * Gesture flags: a valid touch-down was seen, the ringer was already switched in this gesture,
	 * and a rollback animation is running.
	 */
	private boolean mIsChanged = false;
	private boolean mIsValidOper = false;
	private boolean mIsRollback = false;
	
	public void setOnAnimCompleteCallback(OnAnimCompleteCallback onAnimCompleteCallback) {
		// A null argument is ignored, so an installed callback cannot be cleared through this
		// setter.
		if (null != onAnimCompleteCallback) {
			mOnAnimCompleteCallback = onAnimCompleteCallback;
		}
	}
	
	
	public interface OnAnimCompleteCallback {
		public void onAnimComplete();
	}
}
