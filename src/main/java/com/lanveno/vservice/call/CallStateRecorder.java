package com.lanveno.vservice.call;

import android.telephony.TelephonyManager;

import com.lanveno.common.notification.CoverDetector;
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
    private boolean mStarted = false;

    private CallStateRecorder() {
    }

    public void start() {
        if (!mStarted) {
            mStarted = true;
            PhoneStateHandler.getInstance().addStateListener(this);
        }
    }

    @Override
    public void onCallStateChanged(PhoneInfo info) {
        if (info.mSeqId != 1) {
            return;
        }
        if (info.mState == TelephonyManager.CALL_STATE_RINGING) {
            mRinging = info.mCallType == 1;
        } else if (info.mState == TelephonyManager.CALL_STATE_OFFHOOK) {
            mRinging = false;
        } else if (mRinging) {
            mRinging = false;
            if (CoverDetector.getInstance().isCovered()) {
                BreathLightManager.getInstance().showBreathLight(true, Preferences.getMissedCallColor(), 0, 0);
            }
        }
    }
}
