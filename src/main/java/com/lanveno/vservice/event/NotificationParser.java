/*
 * Filters, parses and signals status-bar notifications for the cover. NotificationCache calls
 * onNotificationPosted and onNotificationRemoved. A post while covered either wakes the screen or
 * starts the breath light, depending on the reminder type stored in preferences. mActive marks a
 * running breath-light signal, and CallStateRecorder reads and sets it through isShowing and
 * setActive. A removal ends the signal only once the cache holds no notifications. onDailyCheck
 * posts a reminder that opens the permission screen whenever notification access is off.
 */
package com.lanveno.vservice.event;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lanveno.common.notification.CoverDetector;
import com.lanveno.common.notification.NotificationCache;
import com.lanveno.common.notifyaccess.NotificationAccessHelper;
import com.lanveno.common.util.LogUtils;
import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.manager.BreathLightManager;
import com.lanveno.vservice.manager.NotificationManager;
import com.lanveno.vservice.manager.PowerStateManager;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.ui.activity.PermissionActivity;
import com.lanveno.vservice.utils.Preferences;

/**
 * 通知策略：决定哪些通知显示在封面上，解析标题与内容，并按提醒方式（亮屏 / 呼吸灯）提醒新通知。
 */
public class NotificationParser implements NotificationCache.NotificationListener {
    private static final String TAG = "UWinNotification";
    private static final String CHANNEL_ID = "vservice";
    private static final int PERMISSION_NOTIFICATION_ID = 1;

    /** 提醒方式：亮屏 */
    private static final int ATTENTION_BRIGHT_SCREEN = 1;
    /** 提醒方式：呼吸灯 */
    private static final int ATTENTION_BREATH_LIGHT = 2;

    private static NotificationParser instance = null;

    public static synchronized NotificationParser getInstance() {
        if (instance == null) {
            instance = new NotificationParser();
        }
        return instance;
    }

    /** 呼吸灯正在提示新通知 */
    private boolean mActive = false;

    private NotificationParser() {
    }

    /**
     * Only clearable, not ongoing notifications of packages allowed in the app list reach the cover.
     */
    public boolean shouldHandle(StatusBarNotification sbn) {
        // Ongoing or non-clearable notifications are dropped before the per-package lookup.
        if (sbn == null || sbn.isOngoing() || !sbn.isClearable()) {
            return false;
        }
        boolean enabled = NotificationManager.getInstance().isNotificationEnabled(sbn.getPackageName());
        LogUtils.debug2(TAG, "shouldHandle: " + sbn.getPackageName() + " enabled=" + enabled);
        return enabled;
    }

    /**
     * @return key 0 the title, key 1 the text (the ticker when there is no text); never null
     */
    public SparseArray<String> parse(Notification notification) {
        // The capacity is 2, matching the two keys always put below.
        SparseArray<String> array = new SparseArray<String>(2);
        Bundle extras = notification.extras;
        CharSequence title = extras == null ? null : extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = extras == null ? null : extras.getCharSequence(Notification.EXTRA_TEXT);
        // Example: EXTRA_TEXT is "" and tickerText is "New message", so key 1 becomes "New
        // message".
        if (TextUtils.isEmpty(text)) {
            text = notification.tickerText;
        }
        // Null values become "", so both keys are always present and non-null.
        array.put(0, title == null ? "" : title.toString());
        array.put(1, text == null ? "" : text.toString());
        return array;
    }

    public boolean isShowing() {
        return mActive;
    }

    /**
     * false stops the notification signal (cover opened, a call, the light tapped).
     */
    public void setActive(boolean active) {
        mActive = active;
    }

    public void setEnabled(boolean enabled) {
        setActive(enabled);
    }

    public void clear() {
        setActive(false);
    }

    /**
     * Reminds the user when notification access has been turned off.
     */
    public void onDailyCheck() {
        Context context = VAppImpl.getApp().getContext();
        // A reminder is posted only while notification access is off.
        if (!NotificationAccessHelper.getInstance().isNotificationAccessEnabled(context)) {
            sendPermissionNotification();
        }
    }

    /**
     * Posts a notification that opens the permission screen.
     */
    public void sendPermissionNotification() {
        Context context = VAppImpl.getApp().getContext();
        android.app.NotificationManager nm =
                (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_IMMUTABLE gives the explicit mutability flag that newer platforms require for a
        // PendingIntent.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        // Channels exist from API 26 on. Creating one again with an existing id keeps the channel.
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), android.app.NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.icon_logo_about)
                .setContentTitle(context.getString(R.string.permission_notification_title))
                .setContentText(context.getString(R.string.permission_notification_text))
                .setContentIntent(pi)
                .setAutoCancel(true);
        // The fixed id means a repeated reminder replaces the previous one rather than stacking
        // up.
        nm.notify(PERMISSION_NOTIFICATION_ID, builder.build());
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (!CoverDetector.getInstance().isCovered()) {
            return;
        }
        int type = Preferences.getNotifiAtteType();
        // Any reminder type other than the two constants gives no reminder at all.
        if (ATTENTION_BREATH_LIGHT == type) {
            int color = Preferences.getNotifiColor();
            // mActive is set before the light starts, so isShowing already reports the signal.
            mActive = true;
            StatusRegionPolicy.getInstance().showNotification(color, 0);
            BreathLightManager.getInstance().showBreathLight(true, color, 0, 0);
        } else if (ATTENTION_BRIGHT_SCREEN == type) {
            PowerStateManager.getInstance().wakeUpScreen();
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // The signal ends once nothing is left to read.
        if (mActive && NotificationCache.getInstance().all.isEmpty()) {
            mActive = false;
            StatusRegionPolicy.getInstance().clearNotification();
            BreathLightManager.getInstance().stopBreathLight();
            // updateBreathLight runs after the stop, so any refresh is made with the notification
            // signal already off.
            BreathLightManager.getInstance().updateBreathLight();
        }
    }

    @Override
    public void onBatchNotificationRemoved() {
        onNotificationRemoved(null);
    }
}
