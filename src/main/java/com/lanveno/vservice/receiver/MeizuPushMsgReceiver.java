/*
 * Receives callbacks from the Meizu push SDK. Registration, subscription and notification-deleted
 * callbacks only log, and the message, push-status and arrival callbacks do nothing. A
 * notification click passes its custom content string to handleCustomAction, which parses it as
 * JSON into an MZPushCustomAction. When that names an activity, it builds an Intent from the
 * string fields through applyCategories, applyFlags and applyExtras, and starts it.
 */
package com.lanveno.vservice.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;
import com.lanveno.common.util.JsonHelper;
import com.lanveno.common.util.LogUtils;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.model.MZPushCustomAction;

public class MeizuPushMsgReceiver extends MzPushMessageReceiver {

    @Override
    @Deprecated
    public void onRegister(Context context, String pushid) {
        // 调用PushManager.register(context)接口成功后，Push平台会通过此接口返回该手机的唯一id。
        LogUtils.debug2("MzPushMessageReceiver", "pushid = " + pushid);
    }

    /***
     * PushManager.unRegister(context)接口执行后的结果会通过该接口返回。
     *
     * @param context
     * @param b
     */
    @Override
    @Deprecated
    public void onUnRegister(Context context, boolean b) {
    }


    /**
     * Pass-through messages arrive here and are left unhandled.
     */
    @Override
    public void onMessage(Context context, String s) {

    }

    @Override
    public void onUpdateNotificationBuilder(PushNotificationBuilder pushNotificationBuilder) {
        // Gives notifications built by the SDK this app's logo as the status bar icon.
        pushNotificationBuilder.setmStatusbarIcon(R.drawable.icon_logo_about);
    }


    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
    }

    /**
     * PushManager.register(context)接口执行后的执行状态会通过该接口返回。
     *
     * @param context
     * @param registerStatus
     */
    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        // Registration, unregistration and subscription results are logged in their toString form
        // and not acted on.
        LogUtils.info2("MzPushMessageReceiver","onRegisterStatus " + registerStatus);
    }

    /**
     * PushManager.unRegister(context)接口执行后的执行状态会通过该接口返回。
     *
     * @param context      上下文
     * @param unRegisterStatus 解注册Push服务返回的结果
     */
    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
        LogUtils.info2("MzPushMessageReceiver","onUnRegisterStatus " + unRegisterStatus);

    }

    /**
     * 调用PushManager.subTags(context，tags)接口成功后，Push平台会通过此接口返回订阅的Push标签信息。
     *
     * @param context       上下文
     * @param subTagsStatus 标签接口返回的结果
     */
    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
        LogUtils.info2("MzPushMessageReceiver","onSubTagsStatus " + subTagsStatus);
    }

    /**
     * 调用PushManager.subAlias(context，alias)接口成功后，Push平台会通过此接口返回订阅的Push别名信息。
     *
     * @param context        上下文
     * @param subAliasStatus 别名接口返回的结果
     */
    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
        LogUtils.info2("MzPushMessageReceiver","onSubAliasStatus " + subAliasStatus);
    }


    /**
     * 通知栏消息到达后的回调接口
     *
     * @param context
     * @param title
     * @param content
     * @param selfDefineContentString
     */
    @Override
    public void onNotificationArrived(Context context, String title, String content, String selfDefineContentString) {

    }

    /**
     * Null or empty content returns before parsing. Any exception from parsing or from launching
     * the activity is caught and printed, so a bad payload does not propagate out of the click
     * callback.
     */
    private void handleCustomAction(Context context, String selfDefineContentString) {
        if (TextUtils.isEmpty(selfDefineContentString))
            return;

        MZPushCustomAction pushAction = null;
        try {
            pushAction = JsonHelper.fromJson(selfDefineContentString, MZPushCustomAction.class);

            // A payload without an activity object is parsed and then ignored.
            if (pushAction.activity != null)
                startActivityFromConfig(context, pushAction.activity);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads every field from the config, and treats an empty string the same as a missing one.
     */
    private void startActivityFromConfig(Context context, MZPushCustomAction.ActivityConfig activity) {
        String packageName = activity.packageName;
        String className = activity.className;
        String action = activity.action;
        String data = activity.data;
        String category = activity.category;
        String flag = activity.flag;
        boolean isBundle = activity.isBundle;
        String extra = activity.extra;

        Intent intent = new Intent();

        // An empty package name falls back to this app's own package, which is used only when a
        // class name is given.
        if (TextUtils.isEmpty(packageName))
            packageName = context.getPackageName();

        // Without a class name the intent stays implicit and is resolved from its action, data and
        // categories.
        if (!TextUtils.isEmpty(className))
            intent.setClassName(packageName, className);

        if (!TextUtils.isEmpty(action))
            intent.setAction(action);

        if (!TextUtils.isEmpty(data))
            intent.setData(Uri.parse(data));

        applyCategories(intent, category);
        applyFlags(intent, flag);
        applyExtras(intent, extra, isBundle);

        // Starting an activity from a receiver context requires FLAG_ACTIVITY_NEW_TASK, which
        // applyFlags adds in every case.
        context.startActivity(intent);
    }



    /**
     * @param intent
     * @param extra
     * @param isBundle
     */
    private void applyExtras(Intent intent, String extra, boolean isBundle) {
        // Extra is key=value pairs separated by |, e.g. id=7|src=push puts string extras id=7 and
        // src=push. An item without exactly one =, such as a=b=c or flag, is skipped, and so is an
        // empty item.
        if (!TextUtils.isEmpty(extra)) {
            Bundle extras = null;
            // With isBundle, the pairs go into one Bundle that putExtras adds at the end;
            // otherwise each pair is put on the intent directly. Both paths store values as
            // strings.
            if (isBundle)
                extras = new Bundle();
            String pairs[] = extra.split("\\|");
            if (pairs.length > 0) {
                String entry[] = null;
                for (int i = 0; i < pairs.length; i++) {
                    String item = pairs[i];
                    if (!TextUtils.isEmpty(item)) {
                        entry = item.split("=");
                        if (entry.length == 2) {
                            if (extras != null)
                                extras.putString(entry[0], entry[1]);
                            else
                                intent.putExtra(entry[0], entry[1]);
                        }
                    }
                }
            }
            if (extras != null)
                intent.putExtras(extras);
        }
    }

    /**
     * 给intent设置Flag
     *
     * @param intent
     * @param flag
     * @return
     */
    private Intent applyFlags(Intent intent, String flag) {
        // flag 有值
        if (!TextUtils.isEmpty(flag)) {
            // Tokens are trimmed and matched against five flag names, and any other name is
            // ignored; e.g. FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_SINGLE_TOP sets both flags.
            String cats[] = flag.split("\\|");
            for (String v : cats) {
                v = v.trim();
                if ("FLAG_ACTIVITY_SINGLE_TOP".equals(v))
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                else if ("FLAG_ACTIVITY_CLEAR_TOP".equals(v))
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                else if ("FLAG_ACTIVITY_BROUGHT_TO_FRONT".equals(v))
                    intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                else if ("FLAG_ACTIVITY_NO_USER_ACTION".equals(v))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                else if ("FLAG_ACTIVITY_NO_HISTORY".equals(v))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            }
        }
        // Added whether flag is empty or not, and whether or not it names any known flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * 给intent设置Category
     *
     * @param intent
     * @param category
     * @return
     */
    private Intent applyCategories(Intent intent, String category) {
        // category 有值
        if (!TextUtils.isEmpty(category)) {
            // Categories use the same |-separated form, and each is trimmed and added as written,
            // e.g. android.intent.category.DEFAULT.
            String cats[] = category.split("\\|");
            for (String v : cats)
                intent.addCategory(v.trim());
        }
        return intent;
    }


    /**
     * 通知的回调事件
     *
     * @param context 上下文
     * @param title   标题
     * @param content 内容
     */
    @Override
    public void onNotificationClicked(Context context, String title, String content, String customContent) {
        LogUtils.info2("MzPushMessageReceiver","onNotificationClicked title " + title + "content " + content + " selfDefineContentString " + customContent);
        // This is the only caller of handleCustomAction, so the custom action runs on click and
        // not on arrival.
        handleCustomAction(context, customContent);
    }

    /**
     * 通知被删除的事件
     *
     * @param context 上下文
     * @param title
     * @param content
     * @param selfDefineContentString
     */
    @Override
    public void onNotificationDeleted(Context context, String title, String content, String selfDefineContentString) {
        LogUtils.info2("MzPushMessageReceiver","onNotificationDeleted title " + title + "content " + content + " selfDefineContentString " + selfDefineContentString);
    }
}
