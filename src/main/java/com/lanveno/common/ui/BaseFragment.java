/*
 * Base fragment that routes HandlerController messages into an overridable handleMsg, reports its
 * page to MobclickAgent analytics on resume and pause, and offers a shared toast and a delayed
 * loading dialog in the child fragment manager. The controller is resumed in onResume, paused in
 * onSaveInstanceState unless shielding is off, and released in onDestroy. Loading dialogs go
 * through one pending Runnable on the controller's Handler, so a newer show or a dismiss cancels a
 * show that has not run yet.
 */
package com.lanveno.common.ui;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lanveno.common.AppEnvironment;
import com.lanveno.common.util.HandlerController;
import com.lanveno.common.ui.dialog.DialogLoadingFragment;
import com.lanveno.common.ui.toast.VToast;
import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.meizu.R;

public class BaseFragment extends Fragment implements Handler.Callback {

    /**
     * Built with this fragment as its callback, so every message the controller dispatches reaches
     * handleMessage and then handleMsg.
     */
    private HandlerController mHandlerHelper = new HandlerController(this);

    public static final String TAG_LOADING_DLG = "fragment_loading_dlg";
    public static final String TAG = "BaseFragment";

    public AppEnvironment getApp() {
        return VAppImpl.getApp();
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }
    
    private VToast mToast;
    private DialogLoadingFragment mLoadingBar;
    private Runnable mLoadingDelayRunnable;

    @Override
    public void onResume() {
        super.onResume();
        // Undoes the pause taken in onSaveInstanceState, and runs on every resume whether or not a
        // pause happened.
        mHandlerHelper.resume();
        // The page name is the runtime subclass's simple name, so each subclass counts as its own
        // page, and onPause ends the same name.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(getApp().getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(getApp().getContext());
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    /**
     * Defaults to true. Set it to false before the state is saved to keep the handler unpaused.
     */
    private boolean mShieldMessageWhenPaused = true;
    
    public void setShieldMessageWhenPaused(boolean shield) {
        mShieldMessageWhenPaused = shield;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // hold back handler messages once the state has been saved
        if (mShieldMessageWhenPaused) {
            mHandlerHelper.pause();
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandlerHelper.release();
        
    }
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Empty hook for subclasses. It receives every message sent through the sendMessage overloads,
     * whatever its what value.
     */
    protected void handleMsg(Message msg) {
        
    }
    
    public void setTextViewFont(TextView textView, String fontFileName) {
        Typeface tf = Typeface.createFromAsset(getApp().getContext().getAssets(), fontFileName);
        if (tf != null) {
            textView.setTypeface(tf);
        }
    }
    
    public Handler getHandler() {
        return mHandlerHelper.getHandler();
    }
    
    public void sendMessage(int what, int arg1, int arg2) {
        mHandlerHelper.sendMessage(what, arg1, arg2);
    }
    public void sendMessage(int what, Object obj) {
        mHandlerHelper.sendMessage(what, obj);
    }
    public void sendMessage(int what, int arg1, int arg2, Object obj, long delay) {
        mHandlerHelper.sendMessageDelayed(what, arg1, arg2, obj, delay);
    }

    /**
     * Final so that subclasses override handleMsg instead. Returning true marks every message as
     * handled.
     */
    @Override
    public final boolean handleMessage(Message msg) {
        handleMsg(msg);
        return true;
    }
    
    public void showBubbleSucc(int resId) {
        showBubble(getString(resId), R.drawable.ico_alert_done);
    }
    
    /**
     * The toast is created on first use with the current activity and then reused by every bubble
     * method. Each call resets the icon and the placement, so nothing carries over from the
     * previous call. getActivity must be non-null when this runs.
     */
    public void showBubble(int resId) {
        if (mToast == null) {
            mToast = new VToast(getActivity());
        }
        mToast.setIcon(0);
        mToast.setShowOnTop(true);
        mToast.setMessage(resId).show();
    }
    
    public void showBubble(String msg) {
        if (mToast == null) {
            mToast = new VToast(getActivity());
        }
        mToast.setIcon(0);
        mToast.setShowOnTop(true);
        mToast.setMessage(msg).show();
    }
    
    public void showBubble(String msg, int icon) {
        if (mToast == null) {
            mToast = new VToast(getActivity());
        }
        mToast.setShowOnTop(true);
        mToast.setIcon(icon);
        mToast.setMessage(msg).show();
    }

    public void showBubbleTop(String msg) {
        if (mToast == null) {
            mToast = new VToast(getActivity());
        }
        mToast.setIcon(0);
        mToast.setMessage(msg).setShowOnTop(true).show();
    }
    
    /**
     * The short overloads funnel into the six-argument version with these defaults unless passed:
     * default style, cancelable true, cancelId -1 and no delay.
     */
    public void showLoadingDialog(String message) {
        showLoadingDialog(message, -1);
    }
    
    public void showLoadingDialog(boolean useDefaultStyle, String message) {
        showLoadingDialog(useDefaultStyle, message, true, -1, 0, null);
    }
    
    public void showLoadingDialog(String message, int cancelId) {
        showLoadingDialog(message, true, cancelId, 0);
    }
    
    public void showLoadingDialog(String message, boolean cancelable) {
        showLoadingDialog(message, cancelable, -1, 0);
    }
    
    public void showLoadingDialog(String itemText, boolean cancelable, int cancelId, long delay) {
        showLoadingDialog(true, itemText, cancelable, cancelId, delay, null);
    }
    
    /**
     * Schedules the dialog rather than showing it: the Runnable runs on the handler after delay
     * milliseconds, and even a delay of 0 waits its turn in the queue. Example: delay 500 followed
     * by dismissLoadingDialog at 200 ms removes the Runnable, so no dialog appears.
     */
    public void showLoadingDialog(final boolean useDefaultStyle, final String itemText, final boolean cancelable, final int cancelId, long delay, final DialogInterface dialog) {
        if (mLoadingDelayRunnable != null) {
            getHandler().removeCallbacks(mLoadingDelayRunnable);
        }
        
        mLoadingDelayRunnable = new Runnable() {
            
            @Override
            public void run() {
                // Both the tracked dialog and any dialog found under the tag are dismissed, so
                // only the new one stays. Dismissing with allowed state loss lets this run even
                // after the state was saved.
                if (mLoadingBar != null) {
                    mLoadingBar.dismissAllowingStateLoss();
                }
                DialogLoadingFragment dialogFragment = (DialogLoadingFragment) getChildFragmentManager().findFragmentByTag(TAG_LOADING_DLG);
                if (dialogFragment != null) {
                    dialogFragment.dismissAllowingStateLoss();
                }
                DialogLoadingFragment loadingDialog = DialogLoadingFragment.newInstance(useDefaultStyle);
                loadingDialog.setMessage(itemText);
                loadingDialog.setCancelable(cancelable);
                loadingDialog.setCancelId(cancelId);
                loadingDialog.show(getChildFragmentManager(), TAG_LOADING_DLG);
                mLoadingBar = loadingDialog;
            }
        };
        getHandler().postDelayed(mLoadingDelayRunnable, delay);
    }
    
    /**
     * Cancels a pending show first. When no reference is held, it falls back to the tag lookup, so
     * a dialog that is still attached is closed anyway.
     */
    public void dismissLoadingDialog() {
        if (mLoadingDelayRunnable != null) {
            getHandler().removeCallbacks(mLoadingDelayRunnable);
            mLoadingDelayRunnable = null;
        }
        if (mLoadingBar == null) {
            mLoadingBar = (DialogLoadingFragment) getChildFragmentManager().findFragmentByTag(TAG_LOADING_DLG);
        }
        if (null != mLoadingBar) {
            mLoadingBar.dismissAllowingStateLoss();
            mLoadingBar = null;
        }
    }
}
