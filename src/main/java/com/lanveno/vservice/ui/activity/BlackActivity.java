/*
 * A full-screen activity that stays open only while CoverDetector reports the device as covered,
 * and finishes itself on any resume when it is not. A static reference to the live instance lets
 * other code call isShowing and finishSelf without holding the activity. On each resume, two
 * boolean intent extras decide whether the window shows over the lock screen and dismisses the
 * keyguard. The tips text is hidden when overlay permission exists; otherwise it is sized and
 * placed from ScreenLayout's circle values.
 */
package com.lanveno.vservice.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveno.common.notification.CoverDetector;
import com.lanveno.common.ui.BaseFragmentActivity;
import com.lanveno.common.util.LogUtils;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.screen.ScreenLayout;
import com.lanveno.vservice.utils.PlatformUtils;

public class BlackActivity extends BaseFragmentActivity {
	private static String TAG = "BlackActivity";
	/**
	 * Set in onCreate. onDestroy clears it only if it still points at the same object, so a newer
	 * instance created before an older one is destroyed keeps its reference.
	 */
	private static BlackActivity mInstance = null;

	public static final String KEY_SHOW_WHEN_LOCKED = "SHOW_WHEN_LOCKED";
	public static final String KEY_DISMISS_KEYGUARD = "DISMISS_KEYGUARD";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtils.debug2(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		mInstance = this;
		setContentViewNoTitle(R.layout.activity_black_tips);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		setupView();
	}

	private void setupView() {
		TextView tvTips = (TextView) findViewById(R.id.tv_tips);
		if (PlatformUtils.hasOverlayPermission(this)) {
			tvTips.setVisibility(View.GONE);
		} else {
			// The cast requires tv_tips to sit directly in a RelativeLayout.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tvTips.getLayoutParams();
			int diameter = ScreenLayout.getInstance().getCircleWidth();
			int marginTop = ScreenLayout.getInstance().getCircleY();
			// Width and height both take the circle diameter, so the text box is square, and its
			// top margin is the circle's Y value.
			lp.width = diameter;
			lp.height = diameter;
			lp.setMargins(0, marginTop, 0, 0);

			int padding = getResources().getDimensionPixelOffset(R.dimen.gap_10);
			tvTips.setPadding(padding, padding, padding, padding);
		}
	}

	@Override
	protected void onDestroy() {
		LogUtils.debug2(TAG, "onDestroy");
		if (mInstance == this) {
			mInstance = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		LogUtils.debug2(TAG, "onStart");
		super.onStart();
	}

	@Override
	protected void onResume() {
		LogUtils.debug2(TAG, "onResume");
		super.onResume();
		// This runs on every resume, not only on create, so coming back after the cover is gone
		// closes the activity.
		if (!CoverDetector.getInstance().isCovered()) {
			finishSelf();
		} else {
			boolean showWhenLocked = false;
			boolean dismissKeyguard = false;
			Intent intent = getIntent();
			if (intent != null) {
				showWhenLocked = intent.getBooleanExtra(KEY_SHOW_WHEN_LOCKED, false);
				dismissKeyguard = intent.getBooleanExtra(KEY_DISMISS_KEYGUARD, false);
			}

			Window window = getWindow();
			// FLAG_NOT_TOUCH_MODAL lets touches outside this window reach the windows behind it.
			window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			// Each flag is either added or cleared, because the window keeps flags set by an
			// earlier resume. A missing extra defaults to false and clears the flag.
			if (showWhenLocked) {
				window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			} else {
				window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			}

			if (dismissKeyguard) {
				window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			} else {
				window.clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			}
		}
	}

	@Override
	protected void onStop() {
		LogUtils.debug2(TAG, "onStop");
		super.onStop();
	}

	@Override
	protected void onPause() {
		LogUtils.debug2(TAG, "onPause");
		super.onPause();
	}

	public static boolean isShowing() {
		// An instance that is already finishing counts as not showing.
		return ((null != mInstance) && !mInstance.isFinishing());
	}

	public static void finishSelf() {
		if ((null != mInstance) && !mInstance.isFinishing()) {
			LogUtils.debug2(TAG, "destroy");
			// The window is hidden before finish, and the transition is set to (0, 0), so no exit
			// animation shows. Nulling the reference here makes the onDestroy check leave it
			// alone.
			mInstance.setVisible(false);
			mInstance.finish();
			mInstance.overridePendingTransition(0, 0);
			mInstance = null;
		}
	}
}
