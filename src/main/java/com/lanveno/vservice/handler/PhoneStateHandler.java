/*
 * Tracks up to two simultaneous phone calls in two PhoneInfo slots and tells listeners about their
 * state, caller details and elapsed talk time. Telephony call-state callbacks, plus
 * handleOutgoingCall and handleCallAnswered, pick a slot and update it under syncLock. Each update
 * posts a dispatch to the main-looper handler and queues a number lookup on a worker looper. The
 * lookup fills blank fields and posts again. The main handler notifies listeners, runs a
 * one-second timer while off-hook, polls a system property after an outgoing call starts, and
 * resets both slots when a call goes idle. The instance is created lazily by getInstance and torn
 * down by release.
 */
package com.lanveno.vservice.handler;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lanveno.common.util.LogUtils;
import com.lanveno.common.util.StringUtils;
import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.manager.PhoneManager;
import com.lanveno.vservice.model.PhoneInfo;
import com.lanveno.vservice.receiver.PhoneStateReceiver;
import com.lanveno.vservice.utils.MzNetContactsUtils;
import com.lanveno.vservice.velroto.VelrotoWrapper;
import com.velroto.superyellowpage.modelbean.RecognitionTelephone;
import com.velroto.superyellowpage.modelbean.TelephoneFlag;
import com.velroto.superyellowpage.recognition.RecognitionTagApi;

import java.util.ArrayList;

/**
 * 通话状态处理器
 */
public class PhoneStateHandler extends PhoneStateListener {
    /**
     * Message codes for mainHandler; MSG_QUERY_PHONE_INFO also has the value 1, but it is only
     * sent to workHandler, so the two never meet in one queue.
     */
    private static final int MSG_DISPATCH_CALL_STATE = 1;
    private static final int MSG_TICK_TIME = 2;
    private static final int MSG_CHECK_CALL_STATE = 3;
    private static final int MSG_QUERY_PHONE_INFO = 1;

    /**
     * 实例对象
     */
    private static PhoneStateHandler instance = null;
    /**
     * A zero-length array used only as a monitor; it guards singleton creation and the slot
     * updates made from the telephony callback, the worker lookup and the main handler.
     */
    public static byte[] syncLock = new byte[0];

    private Context context = null;
    /**
     * 第一路通话的电话信息
     */
    private PhoneInfo primaryPhoneInfo = null;
    /**
     * 第二路通话的电话信息
     */
    private PhoneInfo secondaryPhoneInfo = null;
    /**
     * 状态监听器
     */
    private ArrayList<OnCallStateChangedListener> stateListeners = null;
    /**
     * 通话时间变动监听器
     */
    private OnCallTimeTickListener timeTickListener = null;

    /**
     * mainHandler runs dispatch, tick and precise-state checks on the main looper; workHandler
     * runs the blocking number lookups on VAppImpl's second looper.
     */
    private Handler mainHandler = null;
    private Handler workHandler = null;

    private TelephonyManager telephonyManager = null;
    private PhoneStateReceiver stateReceiver = null;
    /**
     * Cleared whenever onCallStateChanged receives IDLE; only setSessionActive sets it to true.
     */
    private boolean sessionActive = false;

    /**
     * Slots are numbered 1 and 2 through mSeqId; resetPhoneInfos restores these numbers after each
     * reset.
     */
    private PhoneStateHandler() {
        this.context = VAppImpl.getApp().getContext();
        this.primaryPhoneInfo = PhoneInfo.createDefaultPhoneInfo(context);
        this.primaryPhoneInfo.mSeqId = 1;
        this.secondaryPhoneInfo = PhoneInfo.createDefaultPhoneInfo(context);
        this.secondaryPhoneInfo.mSeqId = 2;

        this.mainHandler = new MainMessageHandler(Looper.getMainLooper());
        this.workHandler = new WorkerMessageHandler(VAppImpl.getApp().getSecondLooper());

        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Registers this object so that the telephony service calls onCallStateChanged on every
        // call-state change until release passes LISTEN_NONE.
        telephonyManager.listen(this, LISTEN_CALL_STATE);

        this.stateReceiver = new PhoneStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        intentFilter.addAction("com.qiku.incallui.ACTION_QIKU_QUERY_CONTACT_INFO");
        // This is the same action that checkPreciseCallState broadcasts once the property reports
        // an active call.
        intentFilter.addAction("mz_action.call.state.active");
        context.registerReceiver(stateReceiver, intentFilter);
    }

    /**
     * Double-checked creation: the unlocked test skips locking once the instance exists, and the
     * locked test stops two threads from both constructing it.
     */
    public static PhoneStateHandler getInstance() {
        if (instance == null) {
            synchronized (syncLock) {
                if (instance == null) {
                    instance = new PhoneStateHandler();
                }
            }
        }

        return instance;
    }

    /**
     * Pending messages are dropped before the receivers are detached, so no queued dispatch, tick
     * or lookup runs on a torn-down instance. Because the check is on the static instance, a
     * second call on the same object does nothing.
     */
    public void release() {
        if (instance != null) {
            synchronized (syncLock) {
                if (instance != null) {
                    if (stateListeners != null) {
                        stateListeners.clear();
                        stateListeners = null;
                    }
                    mainHandler.removeCallbacksAndMessages(null);
                    workHandler.removeCallbacksAndMessages(null);
                    context.unregisterReceiver(stateReceiver);
                    telephonyManager.listen(this, LISTEN_NONE);
                    telephonyManager = null;
                    primaryPhoneInfo = null;
                    instance = null;
                }
            }
        }
    }

    public void setSessionActive(boolean active) {
        sessionActive = active;
    }

    public PhoneInfo getPrimaryPhoneInfo() {
        return primaryPhoneInfo;
    }

    /**
     * Only the first slot is checked; a call held in the second slot alone does not make this
     * false.
     */
    public boolean isIdle() {
        return primaryPhoneInfo.mState == TelephonyManager.CALL_STATE_IDLE;
    }

    /**
     * True only while both slots are non-idle, e.g. primary OFFHOOK and secondary RINGING.
     */
    public boolean isDualCall() {
        return (primaryPhoneInfo.mState != TelephonyManager.CALL_STATE_IDLE) &&
                (secondaryPhoneInfo.mState != TelephonyManager.CALL_STATE_IDLE);
    }

    /**
     * Null listeners are ignored, but duplicates are not: a listener added twice is notified twice
     * per dispatch.
     */
    public void addStateListener(OnCallStateChangedListener listener) {
        if (stateListeners == null) {
            stateListeners = new ArrayList<OnCallStateChangedListener>();
        }

        if (listener != null) {
            stateListeners.add(listener);
        }
    }

    /**
     * ArrayList.remove drops only the first occurrence, so a listener added twice stays registered
     * once.
     */
    public void removeStateListener(OnCallStateChangedListener listener) {
        if (stateListeners != null && listener != null) {
            if (stateListeners.contains(listener)) {
                stateListeners.remove(listener);
            }
        }
    }

    public void setTimeTickListener(OnCallTimeTickListener listener) {
        this.timeTickListener = listener;
    }

    /**
     * mCallType 2 is the value used for calls placed from this device. With a call already in
     * progress, the new number goes to the second slot, and a RINGING event is raised so that
     * onCallStateChanged routes it there. Otherwise only the number and type are primed, and the
     * state comes later from telephony.
     */
    public void handleOutgoingCall(String phoneNumber) {
        if (this.primaryPhoneInfo.mState != TelephonyManager.CALL_STATE_IDLE) {
            this.secondaryPhoneInfo.mPhoneNumber = phoneNumber;
            this.secondaryPhoneInfo.mCallType = 2;
            onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, phoneNumber);
        } else {
            this.primaryPhoneInfo.mPhoneNumber = phoneNumber;
            this.primaryPhoneInfo.mCallType = 2;
        }
    }

    /**
     * Acts only while the primary slot is RINGING. The OFFHOOK then goes through the normal path,
     * which records mOffhookTime and starts timing.
     */
    public void handleCallAnswered(String answeredNumber) {
        if (TelephonyManager.CALL_STATE_RINGING == primaryPhoneInfo.mState) {
            onCallStateChanged(TelephonyManager.CALL_STATE_OFFHOOK, answeredNumber);
        }
    }

    /**
     * Routing example: primary OFFHOOK with "100" and a RINGING "200" arrive; "200" goes to the
     * secondary slot. A later OFFHOOK "200" matches the secondary number and updates that slot. An
     * IDLE with an empty number updates the primary slot.
     */
    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        LogUtils.info2("UWinPhone", "onCallStateChanged:state=" + state + "; phoneNumber=" + phoneNumber);

        synchronized (syncLock) {
            PhoneInfo affectPhoneInfo;

            if (primaryPhoneInfo.mState != TelephonyManager.CALL_STATE_IDLE) {
                if (TelephonyManager.CALL_STATE_RINGING == state) {
                    LogUtils.info2("UWinPhone", "It's already in call, and there is another call:" + phoneNumber);
                    updateCallState(state, phoneNumber, secondaryPhoneInfo);
                    return;
                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    setSessionActive(false);
                }
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                setSessionActive(false);
            }

            affectPhoneInfo = primaryPhoneInfo;
            if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.equals(secondaryPhoneInfo.mPhoneNumber)) {
                affectPhoneInfo = secondaryPhoneInfo;
            }
            updateCallState(state, phoneNumber, affectPhoneInfo);
        }
    }

    /**
     * A slot that jumps from IDLE straight to OFFHOOK is stored as RINGING, because it is an
     * outgoing call that is not yet connected. Polling checkPreciseCallState then starts, and the
     * slot stays RINGING until another OFFHOOK arrives while it is non-idle.
     */
    private void updateCallState(int state, String phoneNumber, PhoneInfo updatePhoneInfo) {
        if (updatePhoneInfo.mState == TelephonyManager.CALL_STATE_IDLE && state == TelephonyManager.CALL_STATE_OFFHOOK) {
            updatePhoneInfo.mState = TelephonyManager.CALL_STATE_RINGING;
            mainHandler.sendEmptyMessage(MSG_CHECK_CALL_STATE);
            LogUtils.debug2("UWinPhone", "Outgoing call, adjust phone state to CALL_STATE_RINGING.");
        } else {
            updatePhoneInfo.mState = state;
        }

        // Every OFFHOOK update restamps the start time, so a repeated OFFHOOK restarts the elapsed
        // count from zero.
        if (TelephonyManager.CALL_STATE_OFFHOOK == updatePhoneInfo.mState) {
            updatePhoneInfo.mOffhookTime = System.currentTimeMillis();
        } else if (updatePhoneInfo.mState == TelephonyManager.CALL_STATE_IDLE) {
            // The tick and the polling are cleared for the whole handler, not per slot.
            mainHandler.removeMessages(MSG_TICK_TIME);
            mainHandler.removeMessages(MSG_CHECK_CALL_STATE);
        }
        // The type is chosen from the raw state, before any adjustment, and only when still unset
        // (0). Example: IDLE then OFFHOOK gives type 2 while the stored state is RINGING; a first
        // RINGING gives 1.
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            if (updatePhoneInfo.mCallType == 0) {
                updatePhoneInfo.mCallType = 1;
            }
        } else {
            if (updatePhoneInfo.mCallType == 0) {
                updatePhoneInfo.mCallType = 2;
            }
        }
        // An empty number leaves the stored one intact, so an IDLE without a number keeps the
        // identity that listeners and lookups match on.
        if (!TextUtils.isEmpty(phoneNumber)) {
            updatePhoneInfo.mPhoneNumber = phoneNumber;
        }
        //每次状态更新都获取一下当前的Speaker状态
        updatePhoneInfo.mIsSpeakerOn = PhoneManager.getInstance().isSpeakerOn();
        // Listeners see the new state at once; the lookup results follow in a second dispatch.
        postPhoneInfo(updatePhoneInfo);

        Message message = Message.obtain();
        message.what = MSG_QUERY_PHONE_INFO;
        message.obj = updatePhoneInfo;
        // Only one lookup stays queued; a pending lookup for either slot is replaced by this one,
        // which goes to the front.
        workHandler.removeMessages(MSG_QUERY_PHONE_INFO);
        workHandler.sendMessageAtFrontOfQueue(message);
    }


    /**
     * Fills only blank fields, so data from earlier sources is kept. mPhoneFlagNum uses -1 for
     * unset: "12" becomes 12, while a null or non-numeric value throws NumberFormatException and
     * leaves -1.
     */
    private void applyMzContactInfo(final PhoneInfo updatePhoneInfo, MzNetContactsUtils.MzContactInfo mzContactInfo) {
        synchronized (syncLock) {
            if (mzContactInfo != null && updatePhoneInfo != null) {
                LogUtils.debug2("UWinPhone", "updatePhoneInfoByMz:" + mzContactInfo);
                // 分别检查 person 是否有数据需要补充
                String personName = updatePhoneInfo.mPhonePerson;
                if (TextUtils.isEmpty(personName)) {
                    updatePhoneInfo.mPhonePerson = mzContactInfo.getName();
                }
                // 分别检查 flag 是否有数据需要补充
                String flag = mzContactInfo.getFlag();
                if (!TextUtils.isEmpty(flag)) {
                    if (TextUtils.isEmpty(updatePhoneInfo.mPhoneFlag)) {
                        updatePhoneInfo.mPhoneFlag = flag;
                    }
                    // 分别检查 flag 是否有数据需要补充
                    if (updatePhoneInfo.mPhoneFlagNum == -1L) {
                        try {
                            updatePhoneInfo.mPhoneFlagNum = Long.parseLong(mzContactInfo.getFlagNum());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Name and flag fields are filled only when blank, with -1 again meaning unset. The location
     * is always overwritten, even with a null value.
     */
    private void applyRecognitionResult(PhoneInfo updatePhoneInfo, RecognitionTelephone recognitionTelephone) {
        synchronized (syncLock) {
            if (recognitionTelephone != null && updatePhoneInfo != null) {
                LogUtils.debug2("UWinPhone", "RecognitionTelephone:" + recognitionTelephone);
                // 分别检查 person 是否有数据需要补充
                String personName = updatePhoneInfo.mPhonePerson;
                if (TextUtils.isEmpty(personName)) {
                    updatePhoneInfo.mPhonePerson = recognitionTelephone.getName();
                }
                updatePhoneInfo.mPhoneLocation = recognitionTelephone.getLocation();
                TelephoneFlag telephoneFlag = recognitionTelephone.getFlag();
                if(telephoneFlag != null) {
                    if (TextUtils.isEmpty(updatePhoneInfo.mPhoneFlag)) {
                        updatePhoneInfo.mPhoneFlag = telephoneFlag.getType();
                    }

                    if (updatePhoneInfo.mPhoneFlagNum == -1L) {
                        updatePhoneInfo.mPhoneFlagNum = telephoneFlag.getNum();
                    }
                }
            }
        }
    }

    /**
     * Called from the main, worker and callback paths. Removing pending dispatches means only the
     * newest one survives, and it runs ahead of other queued messages.
     */
    public void postPhoneInfo(PhoneInfo phoneInfo) {
        Message message = Message.obtain();
        message.what = MSG_DISPATCH_CALL_STATE;
        message.obj = phoneInfo;
        mainHandler.removeMessages(MSG_DISPATCH_CALL_STATE);
        mainHandler.sendMessageAtFrontOfQueue(message);
    }

    /**
     * 在子线程中查询号码信息
     */
    private void queryPhoneInfo(PhoneInfo updatePhoneInfo) { // from worker thread
        // Sources run in a fixed order: local contacts, then the network contact lookup, then
        // recognition. Because later sources only fill blanks, earlier ones take priority. Only
        // the field updates take syncLock, so the main handler and onCallStateChanged do not wait
        // on the network lookups. A result is dropped once the slot no longer holds the number it
        // was looked up for, i.e. after the call ended and the slot was reset or reused.
        String number = updatePhoneInfo.mPhoneNumber;
        // An empty number skips every lookup, but the slot is still posted, so each update is
        // followed by a dispatch.
        if (!TextUtils.isEmpty(number)) {
            LogUtils.debug2("UWinPhone", "start queryPhoneInfo");
            synchronized (syncLock) {
                PhoneManager.getInstance().fillPersonName(updatePhoneInfo);
            }
            // 通过魅族通讯录
            MzNetContactsUtils.MzContactInfo contactInfo = MzNetContactsUtils.queryContactInfo(context, number,
                    updatePhoneInfo.mCallType == 1);
            synchronized (syncLock) {
                if (TextUtils.equals(number, updatePhoneInfo.mPhoneNumber)) {
                    applyMzContactInfo(updatePhoneInfo, contactInfo);
                }
            }
            // 通过号码识别
            RecognitionTelephone rt = VelrotoWrapper.getInstance(context).recognizePhone(updatePhoneInfo,
                    new RecognitionResultCallback(updatePhoneInfo));
            synchronized (syncLock) {
                if (TextUtils.equals(number, updatePhoneInfo.mPhoneNumber)) {
                    applyRecognitionResult(updatePhoneInfo, rt);
                }
            }
        }
        // Posted whether or not any source found data, so listeners always get the post-lookup
        // view.
        postPhoneInfo(updatePhoneInfo);
    }

    /**
     * Clears both slots together, even when only one call ended.
     */
    private void resetPhoneInfos() {
        primaryPhoneInfo.reset();
        primaryPhoneInfo.mSeqId = 1;
        secondaryPhoneInfo.reset();
        secondaryPhoneInfo.mSeqId = 2;
    }

    /**
     * Captures the number at creation, so a late result is matched against the call it was
     * requested for.
     */
    private class RecognitionResultCallback implements RecognitionTagApi.RecognitionCallback {
        private PhoneInfo phoneInfo;
        private String phoneNumber;

        RecognitionResultCallback(PhoneInfo phoneInfo) {
            this.phoneInfo = phoneInfo;
            this.phoneNumber = phoneInfo.mPhoneNumber;
        }

        @Override
        public void recognitionFailed() {
            // A failure only logs; the slot keeps whatever the other sources already filled.
            LogUtils.debug2("UWinPhone", "recognitionFailed");
        }

        @Override
        public void recognitionSuccess(RecognitionTelephone recognitionTelephone) {
            LogUtils.debug2("UWinPhone", "recognitionSuccess: recognitionTelephone=" + recognitionTelephone);
            synchronized (syncLock) {
                // Drops the result once the slot is idle or holds another number, e.g. after the
                // call ended and a new one reused the slot.
                if (phoneInfo.mState == TelephonyManager.CALL_STATE_IDLE
                        || !TextUtils.equals(phoneNumber, phoneInfo.mPhoneNumber)) {
                    return;
                }
                applyRecognitionResult(phoneInfo, recognitionTelephone);
                postPhoneInfo(phoneInfo);
            }
        }
    }

    /**
     * 状态变动通知 from main thread
     */
    private void dispatchCallState(PhoneInfo phoneInfo) {
        // With no listeners registered, no tick is scheduled, but an IDLE slot is still reset.
        if (stateListeners != null && !stateListeners.isEmpty()) {
            if (TelephonyManager.CALL_STATE_OFFHOOK == phoneInfo.mState) {
                // Elapsed time is now minus the OFFHOOK stamp; a negative value, such as after the
                // clock moved back, is clamped to 0 and the stamp is restarted.
                phoneInfo.mCallTimeCount = (System.currentTimeMillis() - phoneInfo.mOffhookTime);
                if (phoneInfo.mCallTimeCount < 0) {
                    phoneInfo.mCallTimeCount = 0;
                    phoneInfo.mOffhookTime = System.currentTimeMillis();
                }
                Message message = Message.obtain();
                message.what = MSG_TICK_TIME;
                message.obj = phoneInfo;
                mainHandler.removeMessages(MSG_TICK_TIME);
                // This starts the one-second tick chain, and removing any pending tick first keeps
                // a single chain alive.
                mainHandler.sendMessageDelayed(message, 1000);
            }

            LogUtils.info2("UWinPhone", phoneInfo.toString());

            if (stateListeners != null && !stateListeners.isEmpty()) {
                // Listeners run on the main thread under syncLock and receive the live slot
                // object, not a copy.
                for (int i = 0; i < stateListeners.size(); i++) {
                    OnCallStateChangedListener listener = stateListeners.get(i);
                    if (listener != null)
                        listener.onCallStateChanged(phoneInfo);
                }
            }
        }

        // The reset comes after notification, so listeners still see the number and details of the
        // call that just ended.
        if (phoneInfo.mState == TelephonyManager.CALL_STATE_IDLE) {
            resetPhoneInfos();
        }
    }

    /**
     * 通话时间变动通知 from main thread
     */
    private void dispatchCallTimeTick(PhoneInfo phoneInfo) {
        // Each tick reschedules itself only while the slot is OFFHOOK. Example: OFFHOOK at T gives
        // about 1000 at T+1s and 2000 at T+2s; once the state changes, the chain stops after one
        // last report.
        if (TelephonyManager.CALL_STATE_OFFHOOK == phoneInfo.mState) {
            phoneInfo.mCallTimeCount = (System.currentTimeMillis() - phoneInfo.mOffhookTime);
            if (phoneInfo.mCallTimeCount < 0) {
                phoneInfo.mCallTimeCount = 0;
                phoneInfo.mOffhookTime = System.currentTimeMillis();
            }
            Message message = Message.obtain();
            message.what = MSG_TICK_TIME;
            message.obj = phoneInfo;
            mainHandler.removeMessages(MSG_TICK_TIME);
            mainHandler.sendMessageDelayed(message, 1000);
        }

        LogUtils.trace2("UWinPhone", phoneInfo.toString());

        if (timeTickListener != null) {
            // When the slot is not OFFHOOK, the last computed count is reported unchanged.
            timeTickListener.onCallTimeTick(phoneInfo.mCallTimeCount);
        }
    }

    private void checkPreciseCallState() {
        // The second comma-separated field of the property is read; "1" means the call is active.
        // The default "0,0,0" keeps polling.
        String sysTemp = StringUtils.getSystemProperty("sys.precise.call.state", "0,0,0");
        LogUtils.info2("UWinPhone", "call.state = " + sysTemp);
        String temp[] = sysTemp.split(",");
        try {
            if ("1".equals(temp[1])) {
                Intent intent = new Intent("mz_action.call.state.active");
                context.sendBroadcast(intent);
            } else {
                //再发个延时消息过去，直到1
                mainHandler.sendEmptyMessageDelayed(MSG_CHECK_CALL_STATE, 1000);
            }
        } catch (Exception e) {
            // A property with fewer than two fields throws ArrayIndexOutOfBoundsException here; it
            // is logged and polling stops.
            LogUtils.error2("UWinPhone", e.getMessage());
        }

    }

    private class MainMessageHandler extends Handler {
        public MainMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Every main-thread message is handled under syncLock, like the worker's field updates
            // and the binder callback.
            synchronized (syncLock) {
                switch (msg.what) {
                    case MSG_DISPATCH_CALL_STATE:
                        dispatchCallState((PhoneInfo) msg.obj);
                        break;

                    case MSG_TICK_TIME:
                        dispatchCallTimeTick((PhoneInfo) msg.obj);
                        break;
                    case MSG_CHECK_CALL_STATE:
                        checkPreciseCallState();
                        break;
                }
            }
        }
    }


    /**
     * No lock is held at this level; queryPhoneInfo locks only around its field updates.
     */
    private class WorkerMessageHandler extends Handler {
        public WorkerMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_QUERY_PHONE_INFO:
                    queryPhoneInfo((PhoneInfo) msg.obj);
                    break;
            }
        }
    }

    /**
     * Called on the main thread for each dispatch, with the slot whose state or details changed.
     */
    public interface OnCallStateChangedListener {
        void onCallStateChanged(PhoneInfo phoneInfo);
    }

    /**
     * Receives the milliseconds since the slot went OFFHOOK, once per second while the call stays
     * off-hook.
     */
    public interface OnCallTimeTickListener {
        void onCallTimeTick(long elapsedMillis);
    }

}
