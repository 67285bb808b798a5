/*
 * Mutable record of one call-log entry's person, number, type, module and subscription, whose
 * toString shows only number and person.
 */
package com.lanveno.vservice.model;

import android.content.Context;

public class CallLogInfo {
	public String mPhonePerson;
	
	public String mPhoneNumber;
	
	public int mPhoneType;
	
	public int mModuleType;
	
	public String mSubscriptionId;
	
	/**
	 * The context argument is not read; reset() leaves every string empty rather than null and
	 * both ints at 0.
	 */
	public static CallLogInfo createDefaultCallLogInfo(Context context) {
		CallLogInfo result = new CallLogInfo();
		result.reset();
		return result;
	}
	
	public void reset() {
		mPhoneNumber = "";
		mPhonePerson = "";
		mPhoneType = 0;
		mModuleType = 0;
		mSubscriptionId = "";
	}

	@Override
	public String toString() {
		StringBuffer mTmpData = new StringBuffer();
		mTmpData.append("mPhoneNumber=").append(mPhoneNumber).append("; ");
		mTmpData.append("mPhonePerson=").append(mPhonePerson).append("; ");

		return mTmpData.toString();
	}
}
