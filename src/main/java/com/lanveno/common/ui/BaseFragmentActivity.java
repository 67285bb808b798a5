/*
 * Base activity that adds a custom title bar with back buttons, right image or text buttons and a
 * centred title. It also routes HandlerController messages into handleMsg, shows toasts and a
 * delayed loading dialog, and reports pages to MobclickAgent analytics. Calling setContentView
 * with a layout or a titled view requests the custom title feature, sets the content, inflates the
 * title layout, styles the window and wires the title views in initTitleBar, and the title setters
 * assume that path was taken. Title changes schedule updateTitleBarLayout, which recentres the
 * title once the buttons are measured. The handler is resumed in onResume, paused in
 * onSaveInstanceState unless shielded, and released in onDestroy.
 */
package com.lanveno.common.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lanveno.common.AppEnvironment;
import com.lanveno.common.contacts.WindowStyler;
import com.lanveno.common.util.LogUtils;
import com.lanveno.common.util.HandlerController;
import com.lanveno.common.util.DensityUtil;
import com.lanveno.common.ui.dialog.DialogLoadingFragment;
import com.lanveno.common.ui.toast.VToast;
import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.meizu.R;

public class BaseFragmentActivity extends FragmentActivity implements Handler.Callback {

    /**
     * Uses this activity as the callback, so every dispatched message reaches handleMessage and
     * then handleMsg.
     */
    private HandlerController mHandlerHelper = new HandlerController(this);
    private static final String TAG = "BaseFragmentActivity";

    /**
     * Tag under which the show and dismiss methods add and find the loading dialog in the support
     * fragment manager.
     */
    public static final String TAG_LOADING_DLG = "base_loading";
    public static final String ACTIVITY_START_TIME = "activity_start_time";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initTitleBar reads mApp for the status bar height, so setContentView must be called only
        // after super.onCreate has run here.
        mApp = VAppImpl.getApp();
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
    }
    
    /**
     * Defaults to true. Set it to false to keep the handler unpaused after the state is saved.
     */
    private boolean mShieldMessageWhenPaused = true;
    
    public void setShieldMessageWhenPaused(boolean shield) {
        mShieldMessageWhenPaused = shield;
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // hold back handler messages once the state has been saved
        if (mShieldMessageWhenPaused) {
            mHandlerHelper.pause();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandlerHelper.release();
    }

    protected ViewGroup mCenterContentContainer;
    protected ImageView mLeftBtn;
    protected TextView mLeftBtnText;
    protected ImageView mRightBtnMore;
    protected TextView mRightBtnText;
    protected TextView mCenterTitleView;
    private VToast mToast;
    
    private DialogLoadingFragment mLoadingBar = null;

    protected AppEnvironment mApp;

    /**
     * requestWindowFeature must come before content is set, because Android rejects feature
     * requests afterwards. The title layout is applied with setFeatureInt once content exists, and
     * initTitleBar needs that layout inflated to find its views.
     */
    @Override
    public void setContentView(int layoutResID) {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.setContentView(layoutResID);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.widget_default_title_bar);
        WindowStyler.getInstance().applyWindowStyle(getWindow(), true);
        initTitleBar(getIntent());
    }

    /**
     * When isHasTitle is false, no title layout is inflated and the title fields stay null. On
     * such a screen the title setters and setSubTitleBar must not be called.
     */
    public void setContentView(View view, boolean isHasTitle) {
    	if(isHasTitle){
    		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    		super.setContentView(view);
    		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.widget_default_title_bar);
    		initTitleBar(getIntent());
    	}else{
    		requestWindowFeature(Window.FEATURE_NO_TITLE);
    		super.setContentView(view);
    	}
        WindowStyler.getInstance().applyWindowStyle(getWindow(), isHasTitle);
	}
    
    /**
     * Appends to the container found in initTitleBar, so it works only after titled content has
     * been set.
     */
    public void setSubTitleBar(View view) {
        mTitleContainer.addView(view);
    }
    
    /**
     * A plain view always gets the title bar. Use setContentView(view, false) or
     * setContentViewNoTitle to go without one.
     */
    @Override
    public void setContentView(View view) {
    	setContentView(view, true);
	}
    
    /**
     * Skips window styling and initTitleBar, so all title fields stay null.
     */
    public void setContentViewNoTitle(int layoutResID) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(layoutResID);
    }

    private ViewGroup mTitleContainer;
    /**
     * Finds the title views in the inflated title layout and pads the container by the status bar
     * height so the bar sits below it. It also routes both back views to onBackBtnClick, hides
     * both right buttons, fills the centre and schedules a layout pass.
     */
    private void initTitleBar(Intent intent) {
        mTitleContainer = (ViewGroup)findViewById(R.id.title_container);
    	int statusBarH = DensityUtil.getStatusBarHeight(mApp.getContext());
        mTitleContainer.setPadding(0, statusBarH, 0, 0);  
        mLeftBtnText = (TextView) findViewById(R.id.title_txt_back);
        mLeftBtnText.setOnClickListener(onBackListener);
        mLeftBtn = (ImageView) findViewById(R.id.title_btn_back);
        mLeftBtn.setOnClickListener(onBackListener);
        mCenterContentContainer = (ViewGroup) findViewById(R.id.fw_title_text_container);
        mRightBtnMore = (ImageView) findViewById(R.id.title_btn_more);
        mRightBtnMore.setVisibility(View.GONE);
        mRightBtnText = (TextView) findViewById(R.id.title_btn_right);
        mRightBtnText.setVisibility(View.GONE);
        getTitleCenterView(mCenterContentContainer);
        updateTitleBarLayout();
    }

    /**
     * Subclasses may override this to inflate another centre view into the container. setTitleText
     * uses mCenterTitleView, so an override must set that field or not call those setters.
     */
    protected void getTitleCenterView(ViewGroup container) {
        LayoutInflater layoutInflater = getLayoutInflater();
        layoutInflater.inflate(R.layout.widget_default_title_text, container);
        mCenterTitleView = (TextView) findViewById(R.id.title_text);
    }

    /**
     * Makes the title visible on every call.
     */
    public void setTitleText(int id) {
        mCenterTitleView.setText(id);
        mCenterTitleView.setVisibility(View.VISIBLE);
    }

    public void setTitleText(String text) {
        mCenterTitleView.setText(text);
        mCenterTitleView.setVisibility(View.VISIBLE);
    }
    
    public void setLeftBtnRes(int resId) {
        mLeftBtn.setImageResource(resId);
        updateTitleBarLayout();
    }
    
    public void setLeftBtnBg(int resId) {
        mLeftBtnText.setBackgroundResource(resId);
        updateTitleBarLayout();
    }
    
    public void hideLeftAndRightBtn() {
        mLeftBtnText.setVisibility(View.GONE);
        mLeftBtn.setVisibility(View.GONE);

        mRightBtnText.setVisibility(View.GONE);
        mRightBtnMore.setVisibility(View.GONE);
        updateTitleBarLayout();
    }

    /**
     * Unlike hideLeftAndRightBtn, this does not schedule updateTitleBarLayout. The centre margins
     * keep the old width until another title change.
     */
    public void hideLeftBtn() {
        mLeftBtnText.setVisibility(View.GONE);
        mLeftBtn.setVisibility(View.GONE);
    }
    
    /**
     * Shows only the text back view; the image back view keeps its current visibility.
     */
    public void showLeftBtn() {
        mLeftBtnText.setVisibility(View.VISIBLE);
    }
    
    public void hideRightBtn() {
        mRightBtnText.setVisibility(View.GONE);
        mRightBtnMore.setVisibility(View.GONE);
    }

    public void setRightTextBtnEnable(boolean enable) {
        mRightBtnText.setEnabled(enable);
    }
    
    /**
     * The right image and the right text are exclusive: showing one hides the other.
     */
    public void setRightBtnAsMore(View.OnClickListener onRightButtonClickListener) {
        mRightBtnMore.setOnClickListener(onRightButtonClickListener);
        mRightBtnMore.setVisibility(View.VISIBLE);
        mRightBtnText.setVisibility(View.GONE);
    }
    
    public void setRightImageBtn(int id, View.OnClickListener onRightButtonClickListener) {
        mRightBtnMore.setOnClickListener(onRightButtonClickListener);
        mRightBtnMore.setImageResource(id);
        mRightBtnMore.setVisibility(View.VISIBLE);
        mRightBtnText.setVisibility(View.GONE);
        updateTitleBarLayout();
    }

    public void setRightTextBtn(int id, View.OnClickListener onRightButtonClickListener) {
        mRightBtnText.setOnClickListener(onRightButtonClickListener);
        mRightBtnMore.setVisibility(View.GONE);
        mRightBtnText.setVisibility(View.VISIBLE);
        mRightBtnText.setText(id);
        updateTitleBarLayout();
    }
    
    /**
     * Sets the background and a white text colour, then delegates to setRightTextBtn(id, listener)
     * for the text, listener and visibility.
     */
    public void setRightTextBtn(int btnBgId, int id, View.OnClickListener onRightButtonClickListener) {
        mRightBtnText.setBackgroundResource(btnBgId);
        mRightBtnText.setTextColor(getResources().getColor(R.color.white));
        setRightTextBtn(id, onRightButtonClickListener);
        updateTitleBarLayout();
    }
    
    public void setRightTextBtn(String text, View.OnClickListener onRightButtonClickListener) {
        mRightBtnText.setText(text);
        mRightBtnText.setOnClickListener(onRightButtonClickListener);
        mRightBtnText.setVisibility(View.VISIBLE);
        mRightBtnMore.setVisibility(View.GONE);
        updateTitleBarLayout();
    }
    
    /**
     * Posted to the view so the widths are read after the pending layout pass measures the
     * buttons. Example: a back text 120 px wide and a right text 80 px wide give left and right
     * margins of 120 each, keeping the title centred in the bar.
     */
    private void updateTitleBarLayout() {
        mLeftBtnText.post(new Runnable() {
            @Override
            public void run() {
                // keep the title centred by reserving the wider side button's width on both sides
                int sideLen = Math.max(mLeftBtnText.getWidth(), mRightBtnText.getWidth());
                RelativeLayout.LayoutParams filledLayoutParams = (RelativeLayout.LayoutParams) mCenterContentContainer.getLayoutParams();
                filledLayoutParams.leftMargin = sideLen;
                filledLayoutParams.rightMargin = sideLen;
                mCenterContentContainer.setLayoutParams(filledLayoutParams);
                // Runs after the margins are set, so overrides see the updated layout params of
                // the centre container.
                onContentViewLayoutUpdate();
            }
        });
    }
    
    /**
     * Empty hook that runs after each recentring of the title.
     */
    protected void onContentViewLayoutUpdate() {
        
    }
    
    protected View.OnClickListener onBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackBtnClick();
        }
    };
    
    /**
     * Finishes the activity by default, and overrides can replace that. onBackListener ignores the
     * return value.
     */
    protected boolean onBackBtnClick() {
        finish();
        return true;
    }

    protected void handleMsg(Message msg) {
        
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
     * Final so that subclasses override handleMsg. Every message is reported as handled.
     */
    @Override
    public final boolean handleMessage(Message msg) {
        handleMsg(msg);
        return true;
    }
    
    /**
     * Public with a single View argument, the signature Android needs for a layout onClick
     * handler. It only logs.
     */
    public void onClickDoNothing(View view) {
        LogUtils.debug2(TAG, "onClickDoNothing be called");
    }
    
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
     * Uses the same scheduling as in the fragment, but with the support fragment manager. After
     * delay milliseconds the Runnable dismisses the tracked dialog and any dialog under
     * TAG_LOADING_DLG, then shows a new one. Example: delay 300 followed by dismissLoadingDialog
     * at 100 ms removes the Runnable, so nothing shows.
     */
    public void showLoadingDialog(final boolean useDefaultStyle, final String itemText, final boolean cancelable, final int cancelId, long delay, final DialogInterface dialog) {
        // Drops a show still pending from an earlier call, so only the latest request runs.
        if (mLoadingDelayRunnable != null) {
            getHandler().removeCallbacks(mLoadingDelayRunnable);
        }
        mLoadingDelayRunnable = new Runnable() {

            @Override
            public void run() {
                if (mLoadingBar != null) {
                    mLoadingBar.dismissAllowingStateLoss();
                }
                DialogLoadingFragment dialogFragment = (DialogLoadingFragment) getSupportFragmentManager().findFragmentByTag(TAG_LOADING_DLG);
                if (dialogFragment != null) {
                    dialogFragment.dismissAllowingStateLoss();
                }
                DialogLoadingFragment loadingDialog = DialogLoadingFragment.newInstance(useDefaultStyle);
                loadingDialog.setMessage(itemText);
                loadingDialog.setCancelId(cancelId);
                loadingDialog.setCancelable(cancelable);
                loadingDialog.show(getSupportFragmentManager(), TAG_LOADING_DLG);
                mLoadingBar = loadingDialog;
            }
        };
        getHandler().postDelayed(mLoadingDelayRunnable, delay);
    }

    /**
     * Does nothing while a show is still pending, because mLoadingBar is set only when the
     * Runnable runs.
     */
    public void updateLoadingDialogMessage(final String itemText) {
        if (mLoadingBar != null) {
            mLoadingBar.updateMessage(itemText);
        }
    }

    /**
     * Cancels any pending show, then dismisses either the held dialog or one found by tag, and
     * clears the reference.
     */
    public void dismissLoadingDialog() {
        if (mLoadingDelayRunnable != null) {
            getHandler().removeCallbacks(mLoadingDelayRunnable);
            mLoadingDelayRunnable = null;
        }
        if (mLoadingBar == null) {
            mLoadingBar = (DialogLoadingFragment) getSupportFragmentManager().findFragmentByTag(TAG_LOADING_DLG);
        }
        if (null != mLoadingBar) {
            mLoadingBar.dismissAllowingStateLoss();
            mLoadingBar = null;
        }
    }
    
    /**
     * Holds the one pending show. It is replaced by each showLoadingDialog call and cleared by
     * dismissLoadingDialog.
     */
    private Runnable mLoadingDelayRunnable = null;
    
    /**
     * Dismisses whatever DialogFragment is under the tag. A missing tag or a fragment of another
     * type is ignored.
     */
    protected void dismissDialog(String tag) {
        Fragment dialog = getSupportFragmentManager().findFragmentByTag(tag);
        if (dialog != null) {
            if (dialog instanceof DialogFragment) {
                ((DialogFragment)dialog).dismiss();
            }
        }
    }
    
    public AppEnvironment getApp() {
        return VAppImpl.getApp();
    }
    
    /**
     * Defaults to false, which lets multi-pointer events through to the views.
     */
    private boolean mDisableMultipleTouch = false;
    
    public void setDisableMultipleTouch(boolean disableMultipleTouch) {
        mDisableMultipleTouch = disableMultipleTouch;
    }
    
    /**
     * With the flag on, any event with two or more pointers is consumed without dispatch, so the
     * views see only single-touch input.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mDisableMultipleTouch && ev.getPointerCount() >= 2) {
            return true;
        }
        // An exception thrown during dispatch is logged, and the event is reported as unhandled by
        // returning false.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
			LogUtils.warnThrowable(TAG, e);
		}
        return false;
    }
    
    /**
     * An IllegalStateException from the fragment manager, such as a pop after the state was saved,
     * is logged instead of ending the app.
     */
    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
            LogUtils.logErrorWithThrowable(TAG, "onBackPressed", e);
        }
    }
    
    /**
     * Cancels the shared toast only if one was ever created.
     */
    public void hideBubble() {
        if(mToast != null) {
            mToast.cancel();    
        }
    }
    
    /**
     * The toast is created once with this activity and then reused. Each call resets placement,
     * icon and the HTML flag, so no setting leaks from the previous bubble.
     */
    public void showBubble(int resId) {
        if (mToast == null) {
            mToast = new VToast(this);
        }
        mToast.setShowOnTop(true);
        mToast.setIcon(0);
        mToast.setMessageIsHtmlFormat(false);
        mToast.setMessage(resId).show();
    }

    public void showBubbleSucc(int resId) {
        showBubble(getString(resId), R.drawable.ico_alert_done);
    }

    public void showBubble(String msg, int icon) {
        if (mToast == null) {
            mToast = new VToast(this);
        }
        mToast.setShowOnTop(true);
        mToast.setIcon(icon);
        mToast.setMessageIsHtmlFormat(false);
        mToast.setMessage(msg).show();
    }
    
    public void showBubble(String msg) {
        if (mToast == null) {
            mToast = new VToast(this);
        }
        mToast.setShowOnTop(true);
        mToast.setIcon(0);
        mToast.setMessageIsHtmlFormat(false);
        mToast.setMessage(msg).show();
    }
    
    public void showBubble(String msg, boolean isHtml) {
        if (mToast == null) {
            mToast = new VToast(this);
        }
        mToast.setShowOnTop(true);
        mToast.setIcon(0);
        mToast.setMessageIsHtmlFormat(isHtml);
        mToast.setMessage(msg).show();
    }
    
    /**
     * Passes gravity and yOffset to the toast's three-argument show, with 0 as the first argument.
     */
    public void showBubble(String msg, int gravity, int yOffset) {
        if (mToast == null) {
            mToast = new VToast(this);
        }
        mToast.setShowOnTop(true);
        mToast.setIcon(0);
        mToast.setMessageIsHtmlFormat(false);
        mToast.setMessage(msg).show(0, gravity, yOffset);
    }
    
    public void showBubble(String msg, int gravity, int yOffset, boolean isHtml) {
        if (mToast == null) {
            mToast = new VToast(this);
        }
        mToast.setShowOnTop(true);
        mToast.setIcon(0);
        mToast.setMessageIsHtmlFormat(isHtml);
        mToast.setMessage(msg).show(0, gravity, yOffset);
    }
    
    public void showBubbleTop(String msg) {
        if (mToast == null) {
            mToast = new VToast(this);
        }
        mToast.setIcon(0);
        mToast.setMessageIsHtmlFormat(false);
        mToast.setMessage(msg).setShowOnTop(true).show();
    }
    
    /**
     * Places the toast away from the top, unlike the other bubble methods, which all set top
     * placement.
     */
    public void showBubbleBottom(String msg) {
        if (mToast == null) {
            mToast = new VToast(this);
        }
        mToast.setIcon(0);
        mToast.setMessageIsHtmlFormat(false);
        mToast.setMessage(msg).setShowOnTop(false).show();
    }
    
    public void setTextViewFont(TextView textView, String fontFileName) {
        Typeface tf = Typeface.createFromAsset(getAssets(), fontFileName);
        if(tf != null){
            textView.setTypeface(tf);
        }
    }
    
    
    
    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the pause in onSaveInstanceState, as in BaseFragment.
        mHandlerHelper.resume();
        // The page name is the subclass's simple name, and onPause ends the same name.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }
}
