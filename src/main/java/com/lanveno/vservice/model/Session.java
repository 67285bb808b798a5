/*
 * Holds the current session's identifiers and keys in memory. The constructor seeds product code,
 * product type, sid and vkey from Preferences; mVCode and mKey start null and change only through
 * their setters, and no setter writes back to Preferences.
 */
package com.lanveno.vservice.model;

import android.text.TextUtils;

import com.lanveno.vservice.utils.Preferences;

public class Session {
    private String mPCode;
    private int mCType;
    private String mVid;
    private String mVCode;
    private String mVKey;
    private byte[] mKey;

    public Session() {
        mPCode = Preferences.getProductCode();
        mCType = Preferences.getProductType();
        mVid = Preferences.getSid();
        mVKey = Preferences.getVkey();
    }

    public String getPCode() {
        return mPCode;
    }

    public int getCType() {
        return mCType;
    }

    public String getVid() {
        return mVid;
    }

    public String getVCode() {
        return mVCode;
    }

    public void setPCode(String pCode) {
        mPCode = pCode;
    }

    public void setCType(int cType) {
        mCType = cType;
    }

    public void setVid(String vid) {
        mVid = vid;
    }

    public void setVCode(String VCode) {
        mVCode = VCode;
    }

    public String getVKey() {
        return mVKey;
    }

    public void setVKey(String vKey) {
        mVKey = vKey;
    }

    public byte[] getKey() {
        return mKey;
    }

    public void setKey(byte[] key) {
        mKey = key;
    }

    /**
     * Verified means both the id and the vkey are non-empty; mVCode and mKey play no part.
     */
    public boolean isVerified() {
        return !TextUtils.isEmpty(mVid) && !TextUtils.isEmpty(mVKey);
    }

}
