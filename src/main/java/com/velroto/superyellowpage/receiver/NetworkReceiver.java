/*
 * Starts IntelligentCacheService when a connectivity-change broadcast arrives, but only if
 * NetUtils says network access is permitted and a network is currently available.
 */
package com.velroto.superyellowpage.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelnerix.android.common.http.NetUtils;
import com.pelnerix.android.common.utils.Logger;
import com.velroto.superyellowpage.service.IntelligentCacheService;

public class NetworkReceiver extends BroadcastReceiver {

    private static final String TAG = NetworkReceiver.class.getSimpleName();
    private static final String NETWORK_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    @Override
    public void onReceive(Context context, Intent intent) {
            // The access check runs first, so the action is compared only once access is allowed.
            // Broadcasts with any other action are ignored.
            if (NetUtils.getNetworkAccess(context) && intent.getAction().equals(
                    NETWORK_CHANGE_ACTION)) {
                if (NetUtils.hasNetwork(context)) {
                    Logger.i(TAG, "receiver start service: intelligentCaceServiceIntent");
                    Intent intent2 = new Intent(context, IntelligentCacheService.class);
                    // Any exception thrown by startService is printed here instead of propagating
                    // out of onReceive.
                    try {
                        context.startService(intent2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
        }
    }
}
