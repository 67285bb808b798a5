/*
 * Base for the dialog fragments here: it gives subclasses a message handler, reusable toast
 * bubbles, a deferred loading spinner and click delegation to the hosting fragment or activity.
 * Messages sent through the send methods reach handleMessage, which passes each one to the
 * overridable handleMsg. The spinner is a DialogLoadingFragment kept in the child fragment manager
 * under TAG_LOADING_DLG, which is how showLoadingDialog and dismissLoadingDialog find the same
 * instance. Showing commits with state loss allowed and logs an IllegalStateException instead of
 * throwing, and dismissing only logs when no fragment manager is attached.
 */
package com.lanveno.common.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lanveno.common.AppEnvironment;
import com.lanveno.common.util.HandlerController;
import com.lanveno.common.util.LogUtils;
import com.lanveno.common.ui.toast.VToast;
import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.meizu.R;

public class BaseDialogFragment extends DialogFragment implements Handler.Callback {
	public static final String TAG = "BaseDialogFragment";
	public static final String TAG_LOADING_DLG = "fragment_loading_dlg";
	private HandlerController mHandlerHelper = new HandlerController(this);
	/**
	 * Pending show of the loading dialog, kept so a later show or dismiss can remove it from the
	 * handler before it runs.
	 */
	private Runnable mLoadingDelayRunnable;
	private VToast mToast;

	public AppEnvironment getApp() {
		return VAppImpl.getApp();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandlerHelper.release();
	}

	/**
	 * Empty hook; every message delivered to this fragment's handler arrives here.
	 */
	protected void handleMsg(Message msg) {
	}

	public Handler getHandler() {
		return mHandlerHelper.getHandler();
	}

	public void sendEmptyMessage(int what) {
		mHandlerHelper.sendEmptyMessage(what);
	}

	public void sendMessage(int what, int arg1, int arg2) {
		mHandlerHelper.sendMessage(what, arg1, arg2);
	}

	public void sendMessage(int what, Object obj) {
		mHandlerHelper.sendMessage(what, obj);
	}

	public void sendMessage(int what, int arg1, int arg2, Object obj,
			long delayMillis) {
		mHandlerHelper.sendMessageDelayed(what, arg1, arg2, obj, delayMillis);
	}

	/**
	 * Final so subclasses override handleMsg instead; returning true marks each message as
	 * handled.
	 */
	@Override
	public final boolean handleMessage(Message msg) {
		handleMsg(msg);
		return true;
	}

	public void showBubbleSuc(int resid) {
		showBubble(getString(resid), R.drawable.ico_alert_done);
	}

	public void showBubble(int resid) {
		// One toast is created lazily and reused; each variant resets placement and icon so an
		// earlier call's settings do not carry over.
		if (mToast == null) {
			mToast = new VToast(getActivity());
		}
		mToast.setShowOnTop(false);
		mToast.setIcon(0);
		mToast.setMessage(resid).show();
	}

	public void showBubble(String text) {
		if (mToast == null) {
			mToast = new VToast(getActivity());
		}
		mToast.setShowOnTop(false);
		mToast.setIcon(0);
		mToast.setMessage(text).show();
	}

	public void showBubble(String text, int resId) {
		if (mToast == null) {
			mToast = new VToast(getActivity());
		}
		mToast.setShowOnTop(false);
		mToast.setIcon(resId);
		mToast.setMessage(text).show();
	}

	public void showLoadingDialog(final String msg) {
		showLoadingDialog(true, msg, -1);
	}

	public void showLoadingDialog(final boolean useDefaultStyle,
			final String msg, final int cancelId) {
		if (mLoadingDelayRunnable != null) {
			getHandler().removeCallbacks(mLoadingDelayRunnable);
		}
		mLoadingDelayRunnable = new Runnable() {
			@Override
			public void run() {
				// A spinner already showing is dismissed before the new one is added under the
				// same tag.
				DialogLoadingFragment fragment = (DialogLoadingFragment) getChildFragmentManager()
						.findFragmentByTag(TAG_LOADING_DLG);
				if (fragment != null) {
					fragment.dismissAllowingStateLoss();
				}
				DialogLoadingFragment loading = DialogLoadingFragment
						.newInstance(useDefaultStyle);
				loading.setMessage(msg);
				loading.setCancelId(cancelId);
				loading.show(getChildFragmentManager(), TAG_LOADING_DLG);
			}
		};
		// Because of the 50 ms delay, a dismissLoadingDialog call within that window removes the
		// runnable and the dialog never appears.
		getHandler().postDelayed(mLoadingDelayRunnable, 50);
	}

	public void dismissLoadingDialog() {
		if (mLoadingDelayRunnable != null) {
			getHandler().removeCallbacks(mLoadingDelayRunnable);
			mLoadingDelayRunnable = null;
		}
		DialogLoadingFragment fragment = (DialogLoadingFragment) getChildFragmentManager()
				.findFragmentByTag(TAG_LOADING_DLG);
		if (fragment != null) {
			fragment.dismissAllowingStateLoss();
		}
	}

	/**
	 * 按钮点击事件委托给调用者
	 * 
	 * @param buttonId
	 *            按钮id
	 * 
	 * @param isAutoDimiss
	 *            .
	 */
	protected void performClick(int buttonId, boolean isAutoDimiss) {
		boolean isConsumed = false;
		// The parent fragment is asked first; if it returns true, the activity is not asked and
		// nothing is dismissed.
		Fragment parent = getParentFragment();
		if (parent != null && parent instanceof OnFragmentDialogClick) {
			isConsumed = ((OnFragmentDialogClick) parent).onDialogClick(
					buttonId, getArguments());
		}

		// Only dismissed when the activity is a listener and did not consume the click
		if (!isConsumed && getActivity() instanceof OnFragmentDialogClick
				&& !((OnFragmentDialogClick) getActivity()).onDialogClick(
						buttonId, getArguments())
				&& isAutoDimiss) {
			// The activity is still called when isAutoDimiss is false, because that flag is tested
			// last; the flag only blocks the dismissal.
			dismissAllowingStateLoss();
		}
	}

	/**
	 * 点击时间回调, 由调用者的Fragment或Activity接收.
	 * 
	 */
	public interface OnFragmentDialogClick {
		/**
		 * Returns true when the click is consumed, which skips the activity and the auto-dismiss;
		 * option is the dialog's arguments bundle.
		 */
		boolean onDialogClick(int id, Bundle option);
	}

	@Override
	public void dismiss() {
		// Without a fragment manager the fragment is not attached, so the call is logged and
		// skipped.
		if (getFragmentManager() != null) {
			super.dismiss();
		} else {
			LogUtils.warn2(TAG, "dismiss null pointer");
		}
	}

	@Override
	public void dismissAllowingStateLoss() {
		if (getFragmentManager() != null) {
			super.dismissAllowingStateLoss();
		} else {
			LogUtils.warn2(TAG, "dismiss null pointer");
		}
	}

	/**
	 * 显示Dialog
	 */
	@Override
	public void show(FragmentManager fragmentManager, String tag) {
		// commitAllowingStateLoss lets the dialog be added after state is saved; if an
		// IllegalStateException is thrown anyway, it is logged and the dialog is not added.
		try {
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			transaction.add(this, tag).commitAllowingStateLoss();
		} catch (IllegalStateException e) {
			LogUtils.logErrorWithThrowable(TAG, "show", e);
		}
	}

	/**
	 * 显示Dialog
	 */
	@Override
	public int show(FragmentTransaction transaction, String tag) {
		// Unlike the other overload, nothing is caught here; the commit's identifier is returned.
		return transaction.add(this, tag).commitAllowingStateLoss();
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		try {
			super.onDismiss(dialog);
		} catch (IllegalStateException e) {
			LogUtils.logErrorWithThrowable(TAG, "onBackPressed", e);
		}
	}

}
