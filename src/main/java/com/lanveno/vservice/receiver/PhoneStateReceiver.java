/*
 * Handles outgoing-call, contact-info and call-active broadcasts by passing them to the
 * PhoneStateHandler singleton while holding PhoneStateHandler.syncLock, so the primary PhoneInfo
 * is read and changed under that lock.
 */
package com.lanveno.vservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanveno.common.util.LogUtils;
import com.lanveno.vservice.handler.PhoneStateHandler;
import com.lanveno.vservice.model.PhoneInfo;

public class PhoneStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtils.debug2("UWinPhone", "action:" + action);
        // Any exception is printed and swallowed, and fields already written stay in place.
        try {
            synchronized (PhoneStateHandler.syncLock) {
                PhoneStateHandler ph = PhoneStateHandler.getInstance();
                PhoneInfo pi = ph.getPrimaryPhoneInfo();
                if(action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                    String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                    ph.handleOutgoingCall(number);
                } else if (action.equals("com.qiku.incallui.ACTION_QIKU_QUERY_CONTACT_INFO")){
                    pi.mPhoneType = intent.getIntExtra("qiku_type", -1);
                    pi.mPhonePerson = intent.getStringExtra("qiku_name");
                    pi.mPhoneFlag = intent.getStringExtra("qiku_markName");
                    String cs = intent.getStringExtra("qiku_markCount");
                    // A null count becomes 0. A non-numeric count throws NumberFormatException, so
                    // postPhoneInfo is skipped while type, name and mark stay updated.
                    pi.mPhoneFlagNum = cs == null ?  0 : Long.valueOf(cs).longValue();
                    pi.mPhoneLocation = intent.getStringExtra("qiku_location");

                    ph.postPhoneInfo(pi);
                } else if(action.equals("mz_action.call.state.active")){

                    // Uses the number already held in the primary PhoneInfo, since no number is
                    // read from this broadcast.
                    ph.handleCallAnswered(pi.mPhoneNumber);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
