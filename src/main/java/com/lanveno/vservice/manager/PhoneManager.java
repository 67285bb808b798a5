/*
 * Wraps the telephony, telecom and audio services behind a lazily created singleton used to end
 * and answer calls, dial on a chosen SIM slot, switch the speaker, look up contact names and read
 * recent call logs. The constructor takes the context from VAppImpl and caches the
 * TelephonyManager, a reflectively obtained hidden telephony object, the AudioManager and a
 * VelrotoWrapper; destroy drops these and the singleton so the next getInstance builds a new
 * object. Hidden platform methods are reached through ReflectUtil, and SDK checks choose between
 * per-subscription and single-SIM paths. Speaker changes write the resulting state into
 * PhoneStateHandler's primary PhoneInfo under its syncLock, and audioChanged remembers such
 * changes until restore clears it.
 */
package com.lanveno.vservice.manager;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.lanveno.common.util.LogUtils;
import com.lanveno.common.util.ReflectUtil;
import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.handler.MusicUpdateHandler;
import com.lanveno.vservice.handler.PhoneStateHandler;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.model.CallLogInfo;
import com.lanveno.vservice.model.PhoneInfo;
import com.lanveno.vservice.utils.MzNetContactsUtils;
import com.lanveno.vservice.utils.PermissionUtils;
import com.lanveno.vservice.utils.PlatformUtils;
import com.lanveno.vservice.velroto.VelrotoWrapper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * PhoneManager
 */
public class PhoneManager {

    /**
     * instance
     */
    private static volatile PhoneManager sInstance = null;

    /**
     * instance lock
     */
    private static byte[] sLock = new byte[0];

    /**
     * context
     */
    private Context context = null;

    /**
     * telephonyManager
     */
    private TelephonyManager telephonyManager = null;

    /**
     * ITelephony
     */
    private Object iTelephony = null;

    /**
     * audioManager
     */
    private AudioManager audioManager = null;

    /**
     * callMonitor
     */
    private VelrotoWrapper callMonitor = null;

    /**
     * The speaker or Bluetooth SCO was switched from the cover during the call
     */
    private boolean audioChanged = false;

    /**
     * constructor
     */
    private PhoneManager() {
        // The context must be set first because every system service lookup below goes through it.
        context = VAppImpl.getApp().getContext();
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Needs telephonyManager from the line above; if reflection yields null the field stays
        // null and endCall and answerCall try again on their next call.
        iTelephony = getITelephony();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        callMonitor = VelrotoWrapper.getInstance(context);
    }

    /**
     * 获取ITelephony
     *
     * @return iTelephony
     */
    private Object getITelephony() {
        // Reflection runs only while the cached value is null, so a failed lookup is retried on
        // every call rather than remembered.
        if (iTelephony == null) {
            iTelephony = ReflectUtil.invokeNoArgs(telephonyManager, "getITelephony");
        }
        return iTelephony;
    }

    /**
     * get instance
     *
     * @return instance
     */
    public static PhoneManager getInstance() {
        // Double-checked locking: the volatile field lets threads skip the lock once the instance
        // exists, and the second null check inside the lock stops two threads from both
        // constructing one.
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new PhoneManager();
                    LogUtils.info2("UWinPhone", "create PhoneManager");
                }
            }
        }
        return sInstance;
    }

    /**
     * destroy
     *
     */
    public void destroy() {
        // Clears the static singleton from an instance method; callers should then get a new
        // object through getInstance, since this one keeps null telephony fields while context and
        // audioManager stay set.
        if (sInstance != null) {
            synchronized (sLock) {
                if (sInstance != null) {
                    if (callMonitor != null) {
                        callMonitor.destroy();
                        callMonitor = null;
                    }

                    telephonyManager = null;
                    iTelephony = null;
                    sInstance = null;

                    LogUtils.info2("UWinPhone", "destroy PhoneManager");
                }
            }
        }
    }

    /**
     * 硬挂
     *
     */
    public void endCall() {
        if (iTelephony == null) {
            iTelephony = getITelephony();
        }

        if (iTelephony != null) {
            // On API 22 and later each active subscription is asked for its call state through a
            // hidden method, and only subscriptions that are not idle get endCallForSubscriber.
            if (Build.VERSION.SDK_INT >= 22) {
                SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
                List<SubscriptionInfo> subscriptions = subscriptionManager.getActiveSubscriptionInfoList();
                // Holds the value from the last endCallForSubscriber that returned non-null; for
                // example, if subscription 1 returns true and subscription 2 then returns false,
                // result ends false and the plain endCall fallback runs.
                boolean result = false;
                if (subscriptions != null) {
                    for (SubscriptionInfo subscriptionInfo : subscriptions) {
                        int subId = subscriptionInfo.getSubscriptionId();
                        LogUtils.debug2("UWinPhone", "subId=" + subId);

                        Object object = ReflectUtil.invoke(iTelephony, "getCallStateForSubscriber", new Class[]{Integer.TYPE}, new Object[]{subId});
                        if (object != null) {
                            // The unboxing assumes the reflective call returned an Integer; any
                            // other type throws ClassCastException here.
                            int callState = (Integer) object;
                            LogUtils.debug2("UWinPhone", "callState=" + callState);

                            if (TelephonyManager.CALL_STATE_IDLE != callState) {
                                object = ReflectUtil.invoke(iTelephony, "endCallForSubscriber", new Class[]{Integer.TYPE}, new Object[]{subId});
                                if (object != null) {
                                    result = (Boolean) object;
                                    LogUtils.debug2("UWinPhone", "endCallResult=" + result);
                                }
                            }
                        } else {
                            LogUtils.debug2("UWinPhone", "callStateObj is null");
                        }
                    }
                }
                // The single-call fallback also runs when there are no active subscriptions or
                // every subscription is idle, since result then stays false.
                if (!result) {
                    ReflectUtil.invokeNoArgs(iTelephony, "endCall");
                }
            } else {
                // Below API 22 there is no per-subscriber call, so only the hidden endCall is
                // tried.
                ReflectUtil.invokeNoArgs(iTelephony, "endCall");
            }
        } else {
            LogUtils.error2("UWinPhone", "Can't end call, because mITelephony is null.");
        }
    }

    /**
     * 通过ITelephony接听来电
     */
    private void answerCall() {
        if (iTelephony == null) {
            iTelephony = getITelephony();
        }

        if (iTelephony != null) {
            ReflectUtil.invokeNoArgs(iTelephony, "answerRingingCall");
        } else {
            LogUtils.error2("UWinPhone", "Can't answer call, because mITelephony is null.");
        }
    }

    /**
     * 通过MediaSession接听来电
     */
    private void answerCallWithMedia() {
        // MediaController exists only from Lollipop on; below that this method does nothing at
        // all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                List<MediaController> sessions = MusicUpdateHandler.getInstance().getActiveSessions();
                if (sessions != null) {
                    for (MediaController controller : sessions) {
                        // Only the session owned by the telecom package gets the key, and the loop
                        // stops at the first such session.
                        if ("com.android.server.telecom".equals(controller.getPackageName())) {
                            // Only an ACTION_UP headset-hook event is dispatched; no matching
                            // ACTION_DOWN is sent.
                            KeyEvent key = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
                            controller.dispatchMediaButtonEvent(key);
                            LogUtils.error2("UWinPhone", "Answer ringing call with media");
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception is logged and swallowed so answerRingingCall still goes on to the
                // key-event path.
                LogUtils.error2("UWinPhone", "Answer ringing call err with media:: " + e.getMessage());
            }
        }
    }

    /**
     * 通过KeyEvent接听来电
     */
    private void answerCallWithKeyEvent() {
        MediaKeyHelper.getInstance().sendMediaKey(KeyEvent.KEYCODE_HEADSETHOOK);
    }

    /**
     * 接听来电
     */
    public void answerRingingCall() {
        // From Gingerbread on both the media-session and key-event paths run in sequence; because
        // answerCallWithMedia acts only from Lollipop, API 9 to 20 rely on the key event alone,
        // and only older devices use the hidden answerRingingCall.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            answerCallWithMedia();
            answerCallWithKeyEvent();
        } else {
            answerCall();
        }
    }

    /**
     * 支持双卡双待
     *
     * @param phoneNumber phoneNumber
     */
    @TargetApi(23)
    public void callPhone(String phoneNumber, int slotId) {
        // Builds an ACTION_CALL intent carrying the phone account for the slot; when no account
        // matches, the extra is put with a null handle. Without call permission nothing is started
        // and nothing is reported to the caller.
        LogUtils.debug2("UWinPhone", "call phone : phoneNumber=" + phoneNumber + ", slotId=" + slotId);

        PhoneAccountHandle phoneAccountHandle = getPhoneAccountHandle(slotId);
        Uri uri = Uri.parse("tel:" + phoneNumber);
        final Intent intent = new Intent(Intent.ACTION_CALL, uri);
        intent.putExtra("android.telecom.extra.PHONE_ACCOUNT_HANDLE", phoneAccountHandle);
        // Required when starting an activity from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (PermissionUtils.hasCallPhonePermission(context)) {
            context.startActivity(intent);
        }
    }

    /**
     * 通过iccId获取SlotId再拨号
     *
     * @param phoneNumber phoneNumber
     * @param iccId iccId
     */
    public void callPhoneWithIccId(String phoneNumber, String iccId) {
        // A slot of -1 from a failed lookup is passed on unchanged to callPhone.
        int slotId = getSimSlotIndex(iccId);

        callPhone(phoneNumber, slotId);
    }

    /**
     * 通过iccId获取SlotId
     *
     * @param iccId iccId
     * @return slotId
     */
    private int getSimSlotIndex(String iccId) {
        // Stays -1 below API 22, when there are no active subscriptions, or when nothing matches.
        int simSlotIndex = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            List<SubscriptionInfo> subscriptions = subscriptionManager.getActiveSubscriptionInfoList();
            if (subscriptions != null) {
                for (SubscriptionInfo subscriptionInfo : subscriptions) {
                    // From API 23 the argument is compared with the subscription's ICC ID; on API
                    // 22 it is compared with the decimal subscription id instead, so a
                    // subscription with id 3 matches the string "3".
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (TextUtils.equals(iccId, subscriptionInfo.getIccId())) {
                            simSlotIndex = subscriptionInfo.getSimSlotIndex();
                            break;
                        }
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        String subscriptionId = "" + subscriptionInfo.getSubscriptionId();
                        if (TextUtils.equals(iccId, subscriptionId)) {
                            simSlotIndex = subscriptionInfo.getSimSlotIndex();
                            break;
                        }
                    }
                }
            }
        }
        return simSlotIndex;
    }

    @TargetApi(23)
    private PhoneAccountHandle getPhoneAccountHandle(int slotId) {
        // Finds the call-capable phone account whose id equals the slot's ICC ID on API 23 and
        // later, or its subscription id string on API 22, returning null otherwise.
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        PhoneAccountHandle result = null;
        if (Build.VERSION.SDK_INT >= 22) {
            // Unchecked cast of a reflective result; a null return skips the loop and yields null.
            List<PhoneAccountHandle> phoneAccountHandleList = (List<PhoneAccountHandle>) ReflectUtil.invokeNoArgs(telecomManager,
                    "getCallCapablePhoneAccounts");
            SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
            if (phoneAccountHandleList != null) {
                for (PhoneAccountHandle phoneAccountHandle : phoneAccountHandleList) {
                    // The slot lookup does not depend on the loop variable, so the same
                    // subscription is fetched on each pass; if it is null for the slot, no handle
                    // can match and null is returned.
                    SubscriptionInfo subscriptionInfo = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(slotId);
                    if (subscriptionInfo != null) {
                        if (Build.VERSION.SDK_INT >= 23) {
                            String iccId = subscriptionInfo.getIccId();
                            String handleId = phoneAccountHandle.getId();
                            if (TextUtils.equals(iccId, handleId)) {
                                result = phoneAccountHandle;
                                LogUtils.debug2("UWinPhone", "getPhoneAccountHandle for slot" + slotId + " " + phoneAccountHandle);
                                break;
                            }
                        } else if (Build.VERSION.SDK_INT >= 22) {
                            String subscriptionId = "" + subscriptionInfo.getSubscriptionId();
                            String handleId = phoneAccountHandle.getId();
                            if (TextUtils.equals(subscriptionId, handleId)) {
                                result = phoneAccountHandle;
                                LogUtils.debug2("UWinPhone", "getPhoneAccountHandle for slot" + slotId + " " + phoneAccountHandle);
                                break;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * SIM 是否准备好
     */
    public boolean isSimReady() {
        // Only SIM_STATE_READY counts; absent, locked or unknown SIM states all give false.
        return TelephonyManager.SIM_STATE_READY == telephonyManager.getSimState();
    }

    /**
     * 是否为扬声器模式
     */
    public boolean isSpeakerOn() {
        return audioManager.isSpeakerphoneOn();
    }

    /**
     * 开启扬声器
     */
    public void openSpeaker() {
        LogUtils.debug2("UWinPhone", "openSpeaker");

        // Set before the audio change so needsRestore reports true even if the speaker does not
        // actually turn on.
        audioChanged = true;
        audioManager.setSpeakerphoneOn(true);
        // Repeats the request once if the first call did not take effect.
        if (!audioManager.isSpeakerphoneOn()) {
            audioManager.setSpeakerphoneOn(true);
        }
        // Stores the speaker state read back from AudioManager, not the requested value.
        updateSpeakerState();
    }

    /**
     * 关闭扬声器
     */
    public void closeSpeaker() {
        LogUtils.debug2("UWinPhone", "closeSpeaker");

        // When the speaker is already off no audio route changes and audioChanged is left as it
        // was; only PhoneInfo is refreshed.
        if (audioManager.isSpeakerphoneOn()) {
            audioChanged = true;
            audioManager.setSpeakerphoneOn(false);
            boolean isBluetoothConnected = false;
            // SCO is turned on when A2DP or SCO is active and turned off otherwise, so a Bluetooth
            // headset in use takes the call audio once the speaker is off.
            if (audioManager.isBluetoothA2dpOn() || audioManager.isBluetoothScoOn()) {
                isBluetoothConnected = true;
            }
            LogUtils.debug2("UWinPhone", "isBluetoothConnected = " + isBluetoothConnected);
            audioManager.setBluetoothScoOn(isBluetoothConnected);
        }
        updateSpeakerState();
    }

    /**
     * 通话中是否改变过扬声器 / 蓝牙 SCO 状态
     */
    public boolean needsRestore() {
        // True after any speaker change made through this object since the last restore.
        return audioChanged;
    }

    /**
     * 通话结束后恢复扬声器和蓝牙 SCO 的默认状态
     */
    public void restore() {
        LogUtils.debug2("UWinPhone", "restore audio state");
        // Turns speaker and SCO off unconditionally, whatever they were before the call, and
        // clears the flag.
        audioChanged = false;
        audioManager.setSpeakerphoneOn(false);
        audioManager.setBluetoothScoOn(false);
    }

    /**
     * updateSpeakerState
     *
     */
    private void updateSpeakerState() {
        // The lock is shared with PhoneStateHandler so this write does not interleave with its own
        // updates; getPrimaryPhoneInfo is assumed to return non-null.
        synchronized (PhoneStateHandler.syncLock) {
            PhoneInfo mPhoneInfo = PhoneStateHandler.getInstance().getPrimaryPhoneInfo();
            mPhoneInfo.mIsSpeakerOn = isSpeakerOn();
        }
    }

    /**
     * lookupContactName
     *
     * @param phoneNumber phoneNumber
     * @return contact name
     */
    public String lookupContactName(String phoneNumber) {
        String displayName = null;

        Cursor cur = null;
        try {
            // The number is URI-encoded into the PhoneLookup filter path. Returns "" when the
            // query throws or finds no rows; otherwise the first row's display name.
            Uri personUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            cur = context.getContentResolver().query(personUri, new String[] {
                    PhoneLookup._ID, PhoneLookup.NUMBER, PhoneLookup.DISPLAY_NAME, PhoneLookup.TYPE, PhoneLookup.LABEL },
                    null, null, null);
        } catch (Exception e) {
            LogUtils.error2("UWinPhone", e.getMessage());
            return "";
        }

        int count = 0;
        if (cur != null) {
            count = cur.getCount();
        }

        if (count == 0) {
            displayName = "";
        } else if (count > 0) {
            cur.moveToFirst();
            // Column 2 is DISPLAY_NAME only because of the order of the projection array above;
            // reordering it changes what is returned.
            displayName = cur.getString(2);
        }

        if (cur != null) {
            cur.close();
        }
        return displayName;
    }

    /**
     * getContactName
     *
     * @param phoneNumber phoneNumber
     * @return contact name
     */
    public String getContactName(String phoneNumber) {
        // Tries an exact text match on data1, the phone number column of Phone rows, and falls
        // back to lookupContactName when no row matches.
        if (TextUtils.isEmpty(phoneNumber)) {
            return "";
        }
        ContentResolver cr = context.getContentResolver();
        Cursor cur;
        try {
            cur = cr.query(Phone.CONTENT_URI, null, "data1 = ?", new String[] { phoneNumber }, null);
        } catch (Exception e) {
            LogUtils.error2("UWinPhone", e.getMessage());
            return "";
        }

        int count = 0;
        if (cur != null) {
            count = cur.getCount();
        }

        String name = "";
        if (count == 0) {
            name = lookupContactName(phoneNumber);
        } else if (count > 0) {
            cur.moveToFirst();
            // When several contacts share the number, the first returned row's display_name wins.
            name = cur.getString(cur.getColumnIndex("display_name"));
        }

        if (cur != null) {
            cur.close();
        }
        return name;
    }

    /**
     * 获取通话记录
     *
     * @param iNum iNum
     * @param aList aList
     * @return aList
     */
    public ArrayList<CallLogInfo> getCallLogs(int iNum, ArrayList<CallLogInfo> aList) {
        // A supplied list is cleared and refilled, and the same object is returned; null makes a
        // new list.
        if (aList == null) {
            aList = new ArrayList<CallLogInfo>();
        }
        aList.clear();

        // Keyed by number so each number appears once; since rows come newest first, the kept
        // entry is the most recent call from that number.
        Map<String, CallLogInfo> tempMap = new HashMap<String, CallLogInfo>();
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;
        try {
            // The sort string carries a limit, so at most the 100 newest call log rows are read.
            cursor = cr.query(CallLog.Calls.CONTENT_URI, null, null, null, "date desc limit 100");

            if (cursor.moveToFirst()) {
                int index = 0;
                do {
                    // -1 means no cap; otherwise index counts added entries, so with iNum 5 the
                    // first five distinct numbers are kept and later rows are still iterated but
                    // skipped.
                    if (iNum == -1 || index < iNum) {
                        String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                        // Repeated numbers and emergency numbers are left out.
                        if (!tempMap.containsKey(number) && !PhoneNumberUtils.isEmergencyNumber(number)) {
                            CallLogInfo info = CallLogInfo.createDefaultCallLogInfo(context);
                            info.mPhoneNumber = number;
                            String name = cursor.getString(cursor.getColumnIndex("name"));
                            info.mPhonePerson = name;
                            if (TextUtils.isEmpty(name)) {
                                // Falls back to the contacts lookup when the call log stored no
                                // name for the number.
                                info.mPhonePerson = getContactName(info.mPhoneNumber);
                            }

                            // The type column is parsed from text; a non-numeric value throws and
                            // is handled by the catch below.
                            info.mPhoneType = Integer.parseInt(cursor.getString(cursor.getColumnIndex("type")));

                            // The subscription id column is read only when PlatformUtils reports
                            // phone type 7.
                            if (7 == PlatformUtils.getPhoneType()) {
                                info.mSubscriptionId = cursor.getString(cursor.getColumnIndex("subscription_id"));
                            }

                            tempMap.put(number, info);
                            aList.add(info);
                            index++;

                            LogUtils.debug2("UWinPhone", "number=" + info.mPhoneNumber + "; person=" + info.mPhonePerson + "; index=" + index);
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // On any failure the list returns with the entries collected before the exception.
            LogUtils.error2("UWinPhone", e.getMessage());
            if (cursor != null) {
                cursor.close();
            }
            return aList;
        }
        tempMap.clear();
        if (cursor != null) {
            cursor.close();
        }

        return aList;
    }

    /**
     * fillPersonName
     *
     * @param phoneInfo phoneInfo
     */
    public void fillPersonName(PhoneInfo phoneInfo) {
        // Nothing changes for a null PhoneInfo or an empty number; otherwise the name may become
        // "" when no contact matches.
        if ((phoneInfo != null) && !TextUtils.isEmpty(phoneInfo.mPhoneNumber)) {
            phoneInfo.mPhonePerson = getContactName(phoneInfo.mPhoneNumber);
        }
    }

    /**
     * 多卡的时候是否需要语音提示
     *
     * @return 1 需要提示，0 不需要
     */
    public static int getMultiSimVoicePrompt() {
        int voicePrompt = 0;
        // Static, so the telecom service comes from VAppImpl rather than an instance's context.
        TelecomManager telecomMgr = (TelecomManager) VAppImpl.getApp().getSystemService(Context.TELECOM_SERVICE);

        try {
            // Both the tel scheme constant and the accounts query are reached reflectively; any
            // failure lands in the catch and the method returns 0.
            String schemeName = (String) ReflectUtil.getStaticField(Class.forName("android.telecom.PhoneAccount"), "SCHEME_TEL");
            Object object = ReflectUtil.invoke(telecomMgr, "getPhoneAccountsSupportingScheme",
                    new Class[] { String.class }, new Object[] { schemeName });

            if (object != null) {
                List<PhoneAccountHandle> handles = (List<PhoneAccountHandle>) object;

                // A prompt is needed only when more than one account supports the tel scheme, no
                // default outgoing account is chosen, and the primary call state is idle.
                if (handles != null && handles.size() > 1) {
                    // getDeclaredMethod throws NoSuchMethodException instead of returning null,
                    // which the catch turns into a result of 0.
                    Method m = TelecomManager.class.getDeclaredMethod("getUserSelectedOutgoingPhoneAccount");
                    if (m != null) {
                        PhoneAccountHandle userSelectedAccountHandle = (PhoneAccountHandle) m.invoke(telecomMgr);
                        if (userSelectedAccountHandle == null &&
                                TelephonyManager.CALL_STATE_IDLE == PhoneStateHandler.getInstance().getPrimaryPhoneInfo().mState) {
                            voicePrompt = 1;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtils.debug2("UWinPhone", "getMultiSimVoicePrompt :: prompt=" + voicePrompt);
        return voicePrompt;
    }

    /**
     * getCallBgColor
     *
     * @return color.int
     */
    public int getCallBgColor() {
        // The condition reduces to an empty contact name with a non-empty flag: such a call gets
        // the disturb colour if the flag is marked, else the normal colour. A known contact name,
        // or both fields empty, gets bg_call_top.
        PhoneInfo mPhoneInfo = PhoneStateHandler.getInstance().getPrimaryPhoneInfo();
        int colorResId;
        if (TextUtils.isEmpty(mPhoneInfo.mPhonePerson)
                && !(TextUtils.isEmpty(mPhoneInfo.mPhonePerson) && TextUtils.isEmpty(mPhoneInfo.mPhoneFlag))) {
            colorResId = MzNetContactsUtils.isMarkedByFlag(mPhoneInfo.mPhoneFlag) ?
                    R.color.bg_call_disturb : R.color.bg_call_normal;
        } else {
            colorResId = R.color.bg_call_top;
        }
        return context.getResources().getColor(colorResId);
    }

    /**
     * 获取SIM卡上保存的手机的号码。
     *
     * @return phone number
     */
    @SuppressLint("HardwareIds")
    public String getLine1Number() {
        String line1Number = telephonyManager.getLine1Number();
        if (TextUtils.isEmpty(line1Number)) {
            line1Number = telephonyManager.getGroupIdLevel1();
        }
        return line1Number;
    }
}
