/*
 * On any received broadcast, kills the app's own process if the session is not verified.
 * Otherwise, five seconds later on the main handler, it resets the static boot-state timestamp and
 * starts the service.
 */
package com.lanveno.vservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.lanveno.common.AppEnvironment;
import com.lanveno.common.util.LogUtils;
import com.lanveno.vservice.VAppImpl;

public class BootBroadcastReceiver extends BroadcastReceiver {
    /**
     * Static, so it is shared by all instances; in this class it is only ever set back to 0.
     */
    private static long bootingStateReadTime = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.info2("BootBroadcastReceiver",
                "action=" + intent.getAction());
        verifyAndStart(context, intent);
    }

    private void verifyAndStart(Context context, Intent intent) {
        final AppEnvironment app = VAppImpl.getApp();

        // verify, then start
        if(!app.getSession().isVerified()){
            LogUtils.info2("BootBroadcastReceiver", "App is not verify!");
            Process.killProcess(Process.myPid());
        } else {
            // The delay is 5000 ms, and the Runnable captures app, so it runs after onReceive has
            // already returned.
            app.getMainHandler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    resetBootingStateReadTime();
                    app.startVService();
                }
            }, 5000);
        }
    }

    private void resetBootingStateReadTime() {
        LogUtils.info2("BootBroadcastReceiver", "resetBootingStateReadTime");
        bootingStateReadTime = 0;
    }
}
