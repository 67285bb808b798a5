/*
 * Shows the in-call screen: the caller name, a location or flag line or a call timer, answer and
 * hang-up controls, and a colour scheme chosen from the call's flag. On create it clears the page
 * queue, builds the handler, binds the views and fills them from the PhoneStateHandler's primary
 * PhoneInfo. When a number arrives in the arguments, that info is first rewritten as an outgoing
 * off-hook call. It then registers for call-state, time-tick and headset-plug callbacks, and each
 * state change re-runs the same text, multi-call and colour updates. While two calls exist, the
 * controls are replaced by a tip. For the first five seconds of a dialled call the info line is
 * shown, and then a delayed message swaps in the running duration.
 */
package com.lanveno.vservice.ui.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanveno.common.listener.HeadsetPlugListener;
import com.lanveno.common.ui.page.SpecificPage;
import com.lanveno.common.util.DateUtil;
import com.lanveno.common.util.LogUtils;
import com.lanveno.vservice.event.NotificationParser;
import com.lanveno.vservice.event.StatusRegionPolicy;
import com.lanveno.vservice.handler.PhoneStateHandler;
import com.lanveno.vservice.manager.BreathLightManager;
import com.lanveno.vservice.manager.PageManager;
import com.lanveno.vservice.manager.PhoneManager;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.model.PhoneInfo;
import com.lanveno.vservice.screen.ScreenLayout;
import com.lanveno.vservice.ui.widget.BackgroundView;
import com.lanveno.vservice.ui.widget.phoneview.PhoneView;
import com.lanveno.vservice.utils.MzNetContactsUtils;
import com.lanveno.vservice.utils.PermissionUtils;

/**
 * 电话界面显示对应的内容
 *
 */
@SuppressLint("InflateParams")
public class CallPage extends SpecificPage implements PhoneStateHandler.OnCallStateChangedListener,
        PhoneStateHandler.OnCallTimeTickListener {
    /**
     * Bundle key for the dialled number; a non-empty value makes setupData treat the page as an
     * outgoing call.
     */
    public static final String KEY_NUMBER = "key.CALL_NUMBER";
    /**
     * Bundle key for the contact name of an outgoing number; it is read only when KEY_NUMBER is
     * non-empty.
     */
    public static final String KEY_PERSON = "key.CALL_PERSON";

    private static final String 		TAG = "UWin";
    /**
     * The only message code used on mHandler. It triggers updateCallInfoTime and is removed when
     * the multi-call tip appears or the view is destroyed.
     */
    private static final int 			MSG = 0;
    /**
     * Milliseconds a call must run before the duration replaces the location or flag line.
     */
    private static final long 			DELAY_TIME = 5 * 1000;

    /**
     * Modes chosen by updateBgColor; each one selects a set of speaker, headset, middle and arrow
     * drawables in updateResSpeakerOffByHeadset.
     */
    private static final int            MODE_KNOWN     = 0x006E; // 已知号码
    private static final int            MODE_NORMAL    = 0x006F; // 普通
    private static final int            MODE_DISTURB   = 0x0070; // 骚扰

    private BackgroundView 				mBackground;
    private PhoneView 					mPhoneView;
    private ImageView                   mIvSeparator;
    private TextView 					mTxPhone;
    private TextView 					mTxTime;
    private TextView 					mTxInfo;
    private TextView    				mTxCallTips;

    private PhoneStateHandler 			mPhoneStateHandler;
    private HeadsetPlugListener         mHeadsetPlugListener;
    private HeadsetPlugListener.HeadsetPlugCallback mHeadsetPlugCallback;

    private Handler 					mHandler;
    /**
     * Set by the first hangup, so a repeated hangup callback does not end the call or remove the
     * page a second time.
     */
    private boolean 					mIsHangup = false;

    /**
     * Last mode picked by updateBgColor; the headset callback reapplies its drawables when a
     * headset is plugged or unplugged.
     */
    private int                         mCallMode;
    /**
     * Decides whether a later off-hook update shows the timer at once or first shows the info line
     * for five seconds.
     */
    private boolean                     mIsRingCall = false;    // 以响铃状态进入


    public CallPage(Context context, Bundle bundle) {
        super(context, bundle);
    }

    @Override
    protected void updateStatusRegion() {
    }

    @Override
    public void onCreate() {
        setContentView(R.layout.page_call);

        PageManager.getInstance().clearPageQueue();

        // Order matters here. setupParams creates mHandler before any view update can schedule on
        // it. setupData obtains mPhoneStateHandler, which setupListener and the handler's messages
        // both use.
        setupParams();
        setupView();
        setupData(getArguments());
        setupListener();
    }

    @SuppressLint("HandlerLeak")
    private void setupParams() {
        mCallMode = MODE_KNOWN;

        // Each message re-reads the primary PhoneInfo and re-runs updateCallInfoTime, which either
        // shows the timer or schedules itself again for the remaining time.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                PhoneInfo info = mPhoneStateHandler.getPrimaryPhoneInfo();
                updateCallInfoTime(info);
            }
        };
    }

    private void setupView() {
        mBackground = (BackgroundView) findViewById(R.id.bg_call);
        mPhoneView = (PhoneView) findViewById(R.id.widget_phoneview);

        mIvSeparator = (ImageView) findViewById(R.id.iv_call_separator);

        mTxPhone = (TextView) findViewById(R.id.tx_call_name);
        mTxPhone.requestFocus();
        mTxTime = (TextView) findViewById(R.id.tx_call_time);
        mTxInfo = (TextView) findViewById(R.id.tx_call_info);
        mTxCallTips = (TextView) findViewById(R.id.tv_call_tips);

        mBackground.setTopHeight(48);
        mBackground.setTopColor(getContext().getResources().getColor(R.color.bg_call_top));
        mBackground.setBottomColor(getContext().getResources().getColor(R.color.bg_call_bottom));
        mBackground.refresh();
        FrameLayout layout = (FrameLayout) findViewById(R.id.layout_bottom);

        // The bottom area is 52% of the circle size; for example, a circle size of 400 gives a
        // height of 208 after truncation.
        layout.getLayoutParams().height = (int) (ScreenLayout.getInstance().getCircleSize() * 0.52f);
        layout.requestLayout();

        mPhoneView.setOnPhoneCallback( new PhoneView.PhoneCallback() {
            @Override
            public void answer() {
                // Answering only tells PhoneManager; the page changes when the new state arrives
                // through onCallStateChanged.
                PhoneManager.getInstance().answerRingingCall();
            }

            @Override
            public void hangup() {
                CallPage.this.hangup();
            }
        });

        // update phone tips
        updateViewForMultiCall(false, "");
    }

    /**
     * Ends the call, resets the primary PhoneInfo if no talk time was counted, and removes this
     * page. The mIsHangup flag lets this run once per page.
     */
    private void hangup() {
        if (!mIsHangup) {
            mIsHangup = true;
            PhoneManager.getInstance().endCall();
            handleInvalidCall();
            PageManager.getInstance().removePage(CallPage.this);
        }
    }

    private void setupData(Bundle arguments) {
        mHeadsetPlugListener = HeadsetPlugListener.getInstance(getContext());

        mPhoneView.updateSpeakerResId(R.drawable.icon_call_speaker_on,
                R.drawable.icon_call_speaker_off,
                R.drawable.icon_call_headset);

        String phoneNumber = null;
        if (arguments != null) {
            phoneNumber = arguments.getString(KEY_NUMBER);
        }
        mPhoneStateHandler = PhoneStateHandler.getInstance();
        PhoneInfo info = mPhoneStateHandler.getPrimaryPhoneInfo();
        // A non-empty number means the page was opened to dial. The primary PhoneInfo is then
        // overwritten in place as an outgoing (type 2) off-hook call whose off-hook time is now.
        if (!TextUtils.isEmpty(phoneNumber)) {
            // 拨打电话
            info.mCallType = 2;
            info.mPhoneNumber = arguments.getString(KEY_NUMBER);
            info.mPhonePerson = arguments.getString(KEY_PERSON);
            info.mState = TelephonyManager.CALL_STATE_OFFHOOK;
            info.mOffhookTime = System.currentTimeMillis();
        }

        setContactText(info);

        // state = 1, RINGING, type == 1 incoming ; type == 2 outgoing
        if (info.mState == TelephonyManager.CALL_STATE_RINGING) {
            // Remembered so that later off-hook updates show the timer immediately.
            mIsRingCall = true;
            // With two calls only the multi-call tip is shown, and the method returns before the
            // speaker view and background colour are updated.
            if(hasMultiCall()) {
                updateViewForMultiCall(true, String.format(getString(R.string.multiple_calls_ringing), getPhoneNumOrPerson(info)));
                return;
            }
            updateViewForMultiCall(false, null);
            // STATE_INCOMING_CALL is used for incoming ringing calls. STATE_CALLING is used for
            // outgoing calls and for calls in progress.
            if (info.mCallType == 1) {
                mPhoneView.setCurrentState(PhoneView.STATE_INCOMING_CALL);
            } else if (info.mCallType == 2){
                mPhoneView.setCurrentState(PhoneView.STATE_CALLING);
            }
            setInfoText(info);
        }
        else if (info.mState == TelephonyManager.CALL_STATE_OFFHOOK){
            // Same early return as the ringing branch; a single off-hook call goes to
            // updateCallInfoTime, which picks the info line or the timer by elapsed time.
            if(hasMultiCall()) {
                updateViewForMultiCall(true, getString(R.string.multiple_calls_info));
                return;
            }
            updateViewForMultiCall(false, null);
            updateCallInfoTime(info);
            mPhoneView.setCurrentState(PhoneView.STATE_CALLING);
        }

        mPhoneView.updateSpeakerView(false);
        updateBgColor(info);
    }

    /**
     * Picks the colour scheme. With an empty contact name, the middle test reduces to whether
     * mPhoneFlag is non-empty, so the flagged branch runs only for unnamed calls that carry a
     * flag. A disturb flag gives MODE_DISTURB, any other flag gives MODE_NORMAL, and all other
     * calls get MODE_KNOWN. Afterwards the background, speaker, breath light and status colour are
     * refreshed.
     */
    private void updateBgColor(PhoneInfo info) {
        int speakerOnId = R.drawable.icon_call_speaker_on;
        if (TextUtils.isEmpty(info.mPhonePerson) &&
                (!TextUtils.isEmpty(info.mPhonePerson) || !TextUtils.isEmpty(info.mPhoneFlag))) {    // 识别电话类型
            if (MzNetContactsUtils.isDisturbFlag(info.mPhoneFlag)) {
                mBackground.setTopColor(getContext().getResources().getColor(R.color.bg_call_disturb));
                speakerOnId = R.drawable.icon_call_speaker_disturb_on;

                updateResSpeakerOffByHeadset(MODE_DISTURB);
                mCallMode = MODE_DISTURB;
            } else {
                mBackground.setTopColor(getContext().getResources().getColor(R.color.bg_call_normal));
                speakerOnId = R.drawable.icon_call_speaker_normal_on;

                updateResSpeakerOffByHeadset(MODE_NORMAL);
                mCallMode = MODE_NORMAL;
            }
            // Flagged calls get a white separator; known calls use call_separator_color.
            mIvSeparator.setBackgroundColor(0xFFFFFFFF);
        } else {
            mBackground.setTopColor(getContext().getResources().getColor(R.color.bg_call_top));

            mIvSeparator.setBackgroundColor(getContext().getResources().getColor(R.color.call_separator_color));
            speakerOnId = R.drawable.icon_call_speaker_on;

            updateResSpeakerOffByHeadset(MODE_KNOWN);
            mCallMode = MODE_KNOWN;
        }

        mBackground.refresh();
        mPhoneView.updateSpeakerOnId(speakerOnId);
        mPhoneView.updateSpeakerView(false);

        BreathLightManager.getInstance().updateBreathLight();
        StatusRegionPolicy.getInstance().refreshStatusColor();
    }

    /**
     * Sends the mode's speaker-off, headset, middle and arrow drawables to PhoneView; MODE_KNOWN,
     * or any value that is not one of the three modes, keeps the defaults.
     */
    private void updateResSpeakerOffByHeadset(int mode) {
        int speakerOffId = R.drawable.icon_call_speaker_off;
        int headsetId = R.drawable.icon_call_headset;

        int middleId = R.drawable.icon_call_middle;
        int arrorLeftId = R.drawable.icon_arrow_left;
        int arrorRightId = R.drawable.icon_arrow_right;

        if (MODE_KNOWN == mode) {
            // 使用默认资源
        }
        else if(MODE_NORMAL == mode) {
            speakerOffId = R.drawable.icon_call_speaker_normal_off;
            headsetId = R.drawable.icon_call_headset_normal;
            middleId = R.drawable.icon_call_middle_normal;

            arrorLeftId = R.drawable.icon_arrow_left_normal;
            arrorRightId = R.drawable.icon_arrow_right_normal;
        }
        else if(MODE_DISTURB == mode) {

            speakerOffId = R.drawable.icon_call_speaker_disturb_off;
            headsetId = R.drawable.icon_call_headset_disturb;
            middleId = R.drawable.icon_call_middle_distrub;
            arrorLeftId = R.drawable.icon_arrow_left_disturb;
            arrorRightId = R.drawable.icon_arrow_right_disturb;
        }
        mPhoneView.updateArrowResId(arrorLeftId, arrorRightId);
        mPhoneView.updateMiddleResId(middleId);
        mPhoneView.updateSpeakerOffId(speakerOffId, headsetId);
    }

    /**
     * Treats mCallTimeCount as milliseconds. Above 5000 the timer is shown; otherwise the info
     * line stays and a message fires for the remainder. For example, 1800 elapsed schedules a
     * recheck in 3200, and exactly 5000 schedules one with no delay.
     */
    private void updateCallInfoTime(PhoneInfo info) {
        long time = info.mCallTimeCount;

        if (time > DELAY_TIME) {
            showCallTime(time);
        }
        else {
            setInfoText(info);
            mHandler.sendEmptyMessageDelayed(MSG, DELAY_TIME - time);
        }
    }

    /**
     * Flag text wins over location. It is built from the flag, a space, the flag count and the
     * phone_flag suffix. With neither flag nor location, the info line is set to null and shows
     * empty.
     */
    private void setInfoText(PhoneInfo info) {
        // 显示号码标记或归属地
        String phoneInfo = null;
        if (!TextUtils.isEmpty(info.mPhoneFlag)) { // 服务号 or 和其他号
            phoneInfo = info.mPhoneFlag + " "
                    + info.mPhoneFlagNum
                    + getContext().getResources().getString(R.string.phone_flag);
        }
        else {
            if (!TextUtils.isEmpty(info.mPhoneLocation)) {
                phoneInfo = info.mPhoneLocation;
            }
        }
        // Hides the timer; this method and showCallTime toggle the same two views in opposite
        // directions.
        mTxTime.setVisibility(View.GONE);
        mTxInfo.setVisibility(View.VISIBLE);
        mTxInfo.setText(phoneInfo);
    }

    /**
     * The name falls back from the contact, to the number, to the phone_unknown string.
     */
    private void setContactText(PhoneInfo info) {
        String person = null;
        if (!TextUtils.isEmpty(info.mPhonePerson)) { // 联系人
            person = info.mPhonePerson;
        }
        else {
            if (!TextUtils.isEmpty(info.mPhoneNumber)) { // 号码
                person = info.mPhoneNumber;
            }
            else {  // 未知
                person = getContext().getResources().getString(R.string.phone_unknown);
            }
        }
        mTxPhone.setText(person);
    }

    private void setupListener() {
        // The tick listener is a single slot on the handler, while state listeners are added to a
        // collection; onDestroyView clears both.
        mPhoneStateHandler.setTimeTickListener(this);
        mPhoneStateHandler.addStateListener(this);

        // Every plug change reapplies the current mode's drawables and then refreshes the speaker
        // view with true.
        mHeadsetPlugCallback = new HeadsetPlugListener.HeadsetPlugCallback() {
            @Override
            public void onHeadsetPlugChanged(boolean isPluged) {
                LogUtils.debug2(TAG, "onHeadsetPlugChanged :: isPluged = " + isPluged);

                updateResSpeakerOffByHeadset(mCallMode);
                mPhoneView.updateSpeakerView(true);
            }
        };
        mHeadsetPlugListener.addCallback(mHeadsetPlugCallback);
    }

    @Override
    public void onCallTimeTick(long time) {
        // Sets the timer text on every tick even while the timer is hidden, so it is current when
        // showCallTime reveals it.
        mTxTime.setText(DateUtil.formatDuration(time));
    }

    @Override
    public void onCallStateChanged(PhoneInfo info) {
        if (info.mState == TelephonyManager.CALL_STATE_RINGING) {   // 来电，就唯一
            if (info.mCallType == 1) {
                if (hasMultiCall()) {
                    updateViewForMultiCall(true, String.format(getString(R.string.multiple_calls_ringing), getPhoneNumOrPerson(info)));
                    return;
                }
                else {
                    updateViewForMultiCall(false, null);
                    setContactText(info);
                    setInfoText(info);
                }
            }
            // 在收到来电状态下，试图拨打电话，state = 1, type = 2，唯一
            else {
                if (hasMultiCall()) {
                    updateViewForMultiCall(true, getString(R.string.multiple_calls_info));
                    return;
                }
                else {
                    updateViewForMultiCall(false, null);
                    setContactText(info);
                    setInfoText(info);
                    // A ringing state whose call type is not 1 is displayed as an ongoing call.
                    mPhoneView.setCurrentState(PhoneView.STATE_CALLING);
                }
            }
        }
        else if (info.mState == TelephonyManager.CALL_STATE_OFFHOOK) {      // 通话中
            // The multi-call return also skips updateBgColor for this update.
            if (hasMultiCall()) {
                updateViewForMultiCall(true, getString(R.string.multiple_calls_info));
                return;
            }
            else {
                updateViewForMultiCall(false, null);
                setContactText(info);

                // 已接听的电话，显示时间
                if (mIsRingCall) {
                    showCallTime(info.mCallTimeCount);
                }
                else {
                    // A dialled call shows the info line until five seconds have passed; for
                    // example, 1200 elapsed schedules the message in 3800.
                    setInfoText(info);
                    if (info.mCallTimeCount < DELAY_TIME) {
                        mHandler.sendEmptyMessageDelayed(MSG, DELAY_TIME - info.mCallTimeCount);
                    } else {
                        showCallTime(info.mCallTimeCount);
                    }
                }

                mPhoneView.setCurrentState(PhoneView.STATE_CALLING);
            }
        }

        // Reached for every state not cut short by the multi-call tip, including idle, which
        // changes nothing else.
        updateBgColor(info);
    }

    // 同时存在两路电话
    private boolean hasMultiCall() {
    	return mPhoneStateHandler.isDualCall();
    }

    // 双路通话-提示时
    private String getPhoneNumOrPerson(PhoneInfo info) {
        // Falls back to the number when the contact name is empty.
        String content = info.mPhonePerson;
        if (TextUtils.isEmpty(content)) {
            content = info.mPhoneNumber;
        }
        return content;
    }

    private String getString(int resid) {
        return getContext().getString(resid);
    }

    // 根据权限和双路通话状态更新界面
    private void updateViewForMultiCall(boolean show, String tips) {

        // Missing phone-state or call-phone permission overrides show and tips. The controls are
        // hidden, a permission tip is shown, and a permission notification is sent each time this
        // runs.
        if(!PermissionUtils.hasPhoneStatePermission(getContext()) || !PermissionUtils.hasCallPhonePermission(getContext())){
            mPhoneView.setVisibility(View.GONE);
            mTxCallTips.setVisibility(View.VISIBLE);
            mTxCallTips.setText(getString(R.string.permission_lack_call));
            NotificationParser.getInstance().sendPermissionNotification(); // 走到来电界面需要发送通知打开权限设置
        } else {
            if(show) {
                mPhoneView.setVisibility(View.GONE);
                mTxCallTips.setVisibility(View.VISIBLE);
                mTxCallTips.setText(tips);
                // Cancels the pending timer message, so the hidden time view is not shown again
                // while two calls exist.
                mHandler.removeMessages(MSG);
                mTxTime.setVisibility(View.GONE);
                // The name line becomes a generic multiple_calls label.
                mTxPhone.setText(getString(R.string.multiple_calls));
            } else {
                mPhoneView.setVisibility(View.VISIBLE);
                mTxCallTips.setVisibility(View.GONE);
            }
        }
    }

    private void showCallTime(long time) {
        mTxInfo.setVisibility(View.GONE);
        mTxTime.setVisibility(View.VISIBLE);
        mTxTime.setText(DateUtil.formatDuration(time));
    }

    /**
     * 有些通话有时候会有异常情况，需要把挂断的通话重置掉
     */
    private void handleInvalidCall() {
        PhoneInfo info = PhoneStateHandler.getInstance().getPrimaryPhoneInfo();
        // A count of zero or less means the call never accumulated talk time, so its primary
        // PhoneInfo is reset.
        if (info.mCallTimeCount <= 0) {
            info.reset();
        }
    }

    @Override
    public void onDestroyView() {
        LogUtils.debug2(TAG, "CallPage::onDestroyView");

        // Tear-down releases PhoneView and cancels the pending message before dropping the
        // handler. It also undoes the state, tick and headset registrations made in setupListener.
        if (mPhoneView != null) {
            mPhoneView.destroy();
            mPhoneView = null;
        }
        if (mHandler != null) {
            mHandler.removeMessages(MSG);
            mHandler = null;
        }
        if (mPhoneStateHandler != null) {
            mPhoneStateHandler.removeStateListener(this);
            mPhoneStateHandler.setTimeTickListener(null);
        }
        if (mHeadsetPlugCallback != null) {
            mHeadsetPlugListener.removeCallback(mHeadsetPlugCallback);
            mHeadsetPlugCallback = null;
        }

        super.onDestroyView();
    }
}
