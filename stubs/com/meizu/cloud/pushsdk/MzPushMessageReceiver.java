/*
 * Stand-in for the Meizu push SDK's receiver base (the SDK is not served by any registry). It turns
 * the push broadcasts into the callbacks: action com.meizu.flyme.push.intent.MESSAGE carries the
 * extra "method" (message, notification_arrived, notification_clicked, notification_deleted) with
 * "message" or "title", "content" and "selfDefineContentString"; REGISTER.FEEDBACK carries
 * "pushid"; UNREGISTER.FEEDBACK carries the boolean "success".
 */
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public abstract class MzPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE = "com.meizu.flyme.push.intent.MESSAGE";
    public static final String ACTION_REGISTER = "com.meizu.flyme.push.intent.REGISTER.FEEDBACK";
    public static final String ACTION_UNREGISTER = "com.meizu.flyme.push.intent.UNREGISTER.FEEDBACK";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_REGISTER.equals(action)) {
            onRegister(context, intent.getStringExtra("pushid"));
        } else if (ACTION_UNREGISTER.equals(action)) {
            onUnRegister(context, intent.getBooleanExtra("success", false));
        } else if (ACTION_MESSAGE.equals(action)) {
            String method = intent.getStringExtra("method");
            String title = intent.getStringExtra("title");
            String content = intent.getStringExtra("content");
            String custom = intent.getStringExtra("selfDefineContentString");
            if ("notification_arrived".equals(method)) {
                onUpdateNotificationBuilder(new PushNotificationBuilder());
                onNotificationArrived(context, title, content, custom);
            } else if ("notification_clicked".equals(method)) {
                onNotificationClicked(context, title, content, custom);
            } else if ("notification_deleted".equals(method)) {
                onNotificationDeleted(context, title, content, custom);
            } else {
                onMessage(context, intent.getStringExtra("message"));
            }
        }
    }

    public abstract void onRegister(Context context, String pushid);

    public abstract void onUnRegister(Context context, boolean success);

    public void onMessage(Context context, String message) {
    }

    public void onUpdateNotificationBuilder(PushNotificationBuilder builder) {
    }

    /**
     * onReceive in this stub never calls onPushStatus, onRegisterStatus, onUnRegisterStatus,
     * onSubTagsStatus or onSubAliasStatus, whereas the Meizu SDK reports those status results
     * through these callbacks.
     */
    public abstract void onPushStatus(Context context, PushSwitchStatus status);

    public abstract void onRegisterStatus(Context context, RegisterStatus status);

    public abstract void onUnRegisterStatus(Context context, UnRegisterStatus status);

    public abstract void onSubTagsStatus(Context context, SubTagsStatus status);

    public abstract void onSubAliasStatus(Context context, SubAliasStatus status);

    public void onNotificationArrived(Context context, String title, String content, String selfDefineContentString) {
    }

    public void onNotificationClicked(Context context, String title, String content, String selfDefineContentString) {
    }

    public void onNotificationDeleted(Context context, String title, String content, String selfDefineContentString) {
    }
}
