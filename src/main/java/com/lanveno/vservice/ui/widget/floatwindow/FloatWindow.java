package com.lanveno.vservice.ui.widget.floatwindow;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lanveno.common.AppEnvironment;
import com.lanveno.common.util.LogUtils;
import com.lanveno.common.util.ReflectUtil;
import com.lanveno.vservice.VAppImpl;

/**
 * The Class FloatWindow.
 */
public abstract class FloatWindow extends FrameLayout {

	/** The Constant TAG. */
	private static final String TAG = "UWin";

	/** The m screen width. */
	protected int mScreenWidth;

	/** The m screen height. */
	protected int mScreenHeight;

	/**
	 * Drag limits for params.x and params.y. setRegion replaces all four values.
	 */
	private float mMinPosX = -Float.MAX_VALUE;
	private float mMaxPosX = Float.MAX_VALUE;
	private float mMinPosY = -Float.MAX_VALUE;
	private float mMaxPosY = Float.MAX_VALUE;

	/** The m touch start x. */
	private float mTouchStartX = 0;

	/** The m touch start y. */
	private float mTouchStartY = 0;

	/** The m x factor. */
	private int mOffsetFactorX = 1;

	/** The m y factor. */
	private int mOffsetFactorY = 1;

	private boolean mDebouncing = false;
	private Handler mMainHandler = null;

	// edit mode support
	/** The m edit mode. */
	private boolean mEditModeEnabled = false;

	/** The m on moved listener. */
	private OnMovedListener mOnMovedListener = null;

	/**
	 * The committed position. It is copied from the params once in init and updated only on
	 * ACTION_UP, so a params.x/y set elsewhere is overwritten by the next drag.
	 */
	private float mPosX = 0;
	private float mPosY = 0;

	/**
	 * Instantiates a new float window.
	 * 
	 * @param context
	 *            the context
	 */
	public FloatWindow(Context context) {
		this(context, null);
	}

	/**
	 * Instantiates a new float window.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public FloatWindow(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Instantiates a new float window.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 * @param defStyle
	 *            the def style
	 */
	public FloatWindow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Interface definition for a callback to be invoked when a {@link FloatWindow} has been moved.
	 */
	public interface OnMovedListener {
		/**
		 * Called when a {@link FloatWindow} has been moved
		 * 
		 * @param float_window
		 *            the FloatWindow that was moved
		 */
		public void onMoved(FloatWindow float_window);
	}

	/**
	 * Initializes screen size, start position and offset direction.
	 * 
	 * @param context
	 *            the context
	 */
	private void init(Context context) {
		// get screen size
		AppEnvironment app = VAppImpl.getApp();
		mMainHandler = app.getMainHandler();

		// Screen size has to be read before getLayoutParams(), because subclass params such as
		// CloseButton's use mScreenWidth.
		mScreenWidth = app.getScreenWidth();
		mScreenHeight = app.getScreenHeight();
		
		// This runs a subclass override from inside this constructor, before the subclass's field
		// initializers and constructor body have run.
		WindowManager.LayoutParams params = getLayoutParams();
		mPosX = params.x;
		mPosY = params.y;
		// if the gravity is END for x; multiply -1 to offset correctly
		if ((params.gravity & Gravity.END) == Gravity.END) {
			mOffsetFactorX = -1;
		}
		// if the gravity is BOTTOM for y; multiply -1 to offset correctly
		if ((params.gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
			mOffsetFactorY = -1;
		}

		setFocusableInTouchMode(true);
	}

	/**
	 * Creates the default layout params.
	 * 
	 * @return the window manager. layout params
	 */
	protected WindowManager.LayoutParams createDefaultLayoutParams() {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// specify the screen turn off time for this window
		ReflectUtil.setField(params, "userActivityTimeout", Integer.valueOf(10000));
		return params;
	}

	/**
	 * Sets the on moved listener.
	 * 
	 * @param onMovedListener
	 *            the new on moved listener
	 */
	public void setOnMovedListener(OnMovedListener onMovedListener) {
		mOnMovedListener = onMovedListener;
	}

	public void setRegion(float minX, float minY, float maxX, float maxY) {
		mMinPosX = minX;
		mMinPosY = minY;
		mMaxPosX = maxX;
		mMaxPosY = maxY;
	}

	/**
	 * Dispatch move event.
	 */
	public void dispatchMoveEvent() {
		if (mOnMovedListener != null) {
			mOnMovedListener.onMoved(this);
		}
	}

	/**
	 * Sets the edit mode.
	 * 
	 * @param enabled
	 *            the new edit mode
	 */
	public void setEditModeEnabled(boolean enabled) {
		mEditModeEnabled = enabled;
	}

	/**
	 * Checks if the edit mode is enabled.
	 * 
	 * @return true, if the edit mode is enabled
	 */
	public boolean isEditModeEnabled() {
		return mEditModeEnabled;
	}

	/* (non-Javadoc)
	 * @see android.view.ViewGroup#dispatchTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean rs = false;
		try {
			// Edit-mode drag sees the event before the children do, and its return value is
			// ignored.
			if (mEditModeEnabled) {
				handleTouchEvent(ev);
			}
			rs = super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			LogUtils.error2(TAG,
					"FloatWindow::dispatchTouchEvent Exception:" + e.getMessage());
		}
		return rs;
	}

	private float getNormalizePosX(float posX) {
		float rs = posX;
		// Both bounds are inclusive. If min is greater than max, min wins.
		if (posX <= mMinPosX) {
			rs = mMinPosX;
		} else if (posX >= mMaxPosX) {
			rs = mMaxPosX;
		}
		return rs;
	}

	private float getNormalizePosY(float posY) {
		float rs = posY;
		if (posY <= mMinPosY) {
			rs = mMinPosY;
		} else if (posY >= mMaxPosY) {
			rs = mMaxPosY;
		}
		return rs;
	}

	/**
	 * Handle touch event.
	 * 
	 * @param ev
	 *            the ev
	 * @return true, if successful
	 */
	public boolean handleTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		float rawX = ev.getRawX();
		float rawY = ev.getRawY();

		WindowManager.LayoutParams params = getLayoutParams();

		LogUtils.trace2(TAG, "handleTouchEvent, action=" + action + "; rawX="
				+ rawX + "; rawY=" + rawY);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mTouchStartX = rawX;
			mTouchStartY = rawY;
			mDebouncing = false;
			mMainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mDebouncing = false;
				}
			}, 100);
			break;

		case MotionEvent.ACTION_UP:
			if (!mDebouncing) {
				// This uses the total displacement since ACTION_DOWN, not since the last MOVE.
				// With mPosX 100, down at 500 and up at 560, the result is 160, or 40 with END
				// gravity.
				mPosX = getNormalizePosX(mPosX + (rawX - mTouchStartX) * mOffsetFactorX);
				mPosY = getNormalizePosY(mPosY + (rawY - mTouchStartY) * mOffsetFactorY);

				// The casts truncate toward zero. Only the params object changes here;
				// dispatchMoveEvent is the only notice given.
				params.x = (int) mPosX;
				params.y = (int) mPosY;
				dispatchMoveEvent();

			}
			mTouchStartX = mTouchStartY = 0;
			mDebouncing = false;
			break;

		case MotionEvent.ACTION_MOVE:
			// MOVE previews the position from mPosX without storing it, so rounding never
			// accumulates across moves. Only UP commits the position.
			if (!mDebouncing) {
				params.x = (int) getNormalizePosX(mPosX + (rawX - mTouchStartX)
						* mOffsetFactorX);
				params.y = (int) getNormalizePosY(mPosY + (rawY - mTouchStartY)
						* mOffsetFactorY);

				dispatchMoveEvent();
			}

		// MOVE falls through to this case, and the break makes that harmless.
		default:
			break;
		}

		return true;
	}

	/**
	 * This is called from the constructor, so implementations must work before their own fields
	 * are initialised.
	 */
	@Override
	public abstract WindowManager.LayoutParams getLayoutParams();
}
