/*
 * Watches the state of the first phone line and works out missed calls. A call that rang and then
 * went idle without going off-hook counts as missed. If the cover is closed at that point, the
 * breath light shows the missed-call colour. It also marks NotificationParser active, so the same
 * events that end a notification signal end this one too.
 */
package com.lanveno.vservice.call;

import android.telephony.TelephonyManager;

import com.lanveno.common.notification.CoverDetector;
import com.lanveno.vservice.event.NotificationParser;
import com.lanveno.vservice.handler.PhoneStateHandler;
import com.lanveno.vservice.manager.BreathLightManager;
import com.lanveno.vservice.model.PhoneInfo;
import com.lanveno.vservice.utils.Preferences;

/**
 * 记录来电状态：来电响铃后未接听即挂断为未接来电，封面合上时以未接来电颜色亮起呼吸灯。
 */
public class CallStateRecorder implements PhoneStateHandler.OnCallStateChangedListener {
    private static CallStateRecorder instance = null;

    public static synchronized CallStateRecorder getInstance() {
        if (instance == null) {
            instance = new CallStateRecorder();
        }
        return instance;
    }

    /** 第一路来电正在响铃，尚未接听 */
    private boolean mRinging = false;
    /** 未接来电的呼吸灯仍是当前提示；同一次挂断的 IDLE 可能再次分发（号码查询结束后），届时重新亮起 */
    private boolean mMissedShown = false;
    /** 已注册的来电监听器；服务重启后换成新的实例，需重新注册 */
    private PhoneStateHandler mHandler = null;

    private CallStateRecorder() {
    }

    /**
     * Safe to call repeatedly. It registers again only when PhoneStateHandler hands out a
     * different instance.
     */
    public void start() {
        PhoneStateHandler handler = PhoneStateHandler.getInstance();
        if (mHandler != handler) {
            mHandler = handler;
            handler.addStateListener(this);
        }
    }

    @Override
    public void onCallStateChanged(PhoneInfo info) {
        // Any line other than the first (mSeqId 1) is ignored.
        if (info.mSeqId != 1) {
            return;
        }
        if (info.mState == TelephonyManager.CALL_STATE_RINGING) {
            // Only a call with mCallType 1 can later count as missed.
            mRinging = info.mCallType == 1;
            mMissedShown = false;
        } else if (info.mState == TelephonyManager.CALL_STATE_OFFHOOK) {
            mRinging = false;
            mMissedShown = false;
        } else {
            // && binds tighter than ||. Trace: RINGING (type 1) sets mRinging. IDLE then gives
            // missed = true. A repeated IDLE finds mRinging false, so it counts only if
            // mMissedShown is set and the parser is still active.
            boolean missed = mRinging || mMissedShown && NotificationParser.getInstance().isShowing();
            mRinging = false;
            // With the cover open, nothing is shown, and the flag is left false for later IDLE
            // events.
            mMissedShown = missed && CoverDetector.getInstance().isCovered();
            if (mMissedShown) {
                // 与新通知的提示相同：页面切换不改变呼吸灯颜色，开盖、来电或点击呼吸灯时结束
                NotificationParser.getInstance().setActive(true);
                BreathLightManager.getInstance().showBreathLight(true, Preferences.getMissedCallColor(), 0, 0);
            }
        }
    }
}
