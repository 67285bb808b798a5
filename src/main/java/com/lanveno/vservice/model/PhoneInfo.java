/*
 * Mutable record of one phone call's state and caller details, exposed as plain public fields.
 * createDefaultPhoneInfo returns an instance that has already been through reset, while the public
 * constructor leaves every field at Java defaults, including null strings.
 */
package com.lanveno.vservice.model;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneInfo {
    public int mSeqId;
    public int mState;
    public int mCallType;
    public int mPhoneType;
    public String mPhoneNumber;
    public String mPhonePerson;
    public String mPhoneLocation;
    public String mPhoneFlag;
    public long mPhoneFlagNum;
    public String mPhonePhotoPath;
    public boolean mIsSpeakerOn;
    public long mOffhookTime;
    public long mCallTimeCount;

    public static PhoneInfo createDefaultPhoneInfo(Context context) {
        PhoneInfo info = new PhoneInfo();
        info.reset();
        return info;
    }

    public PhoneInfo() {

    }

    /**
     * Returns the record to the idle, no-call state: strings become empty rather than null,
     * mPhoneFlagNum becomes -1 while the other numbers become 0, and the speaker flag is cleared.
     */
    public void reset() {
        mSeqId = 0;
        mState = TelephonyManager.CALL_STATE_IDLE;
        mCallType = 0;
        mPhoneType = 0;
        mPhoneNumber = "";
        mPhonePerson = "";
        mPhoneLocation = "";
        mPhoneFlag = "";
        mPhoneFlagNum = -1;
        mPhonePhotoPath = "";
        mIsSpeakerOn = false;
        mOffhookTime = 0;
        mCallTimeCount = 0;
    }

    /**
     * Debug dump that lists every field in declaration order as name=value pairs separated by
     * semicolons.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("mSeqId=").append(mSeqId).append("; ");
        sb.append("mState=").append(mState).append("; ");
        sb.append("mCallType=").append(mCallType).append("; ");
        sb.append("mPhoneType=").append(mPhoneType).append("; ");
        sb.append("mPhoneNumber=").append(mPhoneNumber).append("; ");
        sb.append("mPhonePerson=").append(mPhonePerson).append("; ");
        sb.append("mPhoneLocation=").append(mPhoneLocation).append("; ");
        sb.append("mPhoneFlag=").append(mPhoneFlag).append("; ");
        sb.append("mPhoneFlagNum=").append(mPhoneFlagNum).append("; ");
        sb.append("mPhonePhotoPath=").append(mPhonePhotoPath).append("; ");
        sb.append("mIsSpeakerOn=").append(mIsSpeakerOn).append("; ");
        sb.append("mOffhookTime=").append(mOffhookTime).append("; ");
        sb.append("mCallTimeCount=").append(mCallTimeCount).append("; ");
        return sb.toString();
    }
}
