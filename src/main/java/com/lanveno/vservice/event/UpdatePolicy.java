/*
 * Wraps the BDAutoUpdateSDK calls (interactive check, silent check, download and install) in a
 * singleton that passes the Context stored at creation to every call. getInstance uses
 * double-checked locking on lock. The first caller's context is kept, and later arguments are
 * ignored. destroy clears both the static instance and the context, so an instance still
 * referenced afterwards passes a null context to the SDK.
 */
package com.lanveno.vservice.event;

import android.content.Context;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.baidu.autoupdatesdk.CPUpdateDownloadCallback;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.lanveno.common.util.LogUtils;

public class UpdatePolicy {

    private static UpdatePolicy instance = null;
    private static byte[] lock = new byte[0];

    /**
     * The context argument matters only on the call that creates the instance.
     */
    public static UpdatePolicy getInstance(Context context) {
        if (null == instance) {
            synchronized (lock) {
                if (null == instance) {
                    instance = new UpdatePolicy(context);
                    LogUtils.info2("UpdatePolicy", "create UpdatePolicy");
                }
            }
        }
        return instance;
    }

    // -----------------------------------------------------------
    // 成员变量
    // -----------------------------------------------------------
    private Context context;

    // -----------------------------------------------------------
    // 单例，构造方法
    // -----------------------------------------------------------
    private UpdatePolicy(Context context) {
        this.context = context;
    }

    public void destroy() {
        if (null != instance) {
            synchronized (lock) {
                if (null != instance) {
                    instance = null;
                    context = null;
                    LogUtils.info2("UpdatePolicy", "destroy UpdatePolicy");
                }
            }
        }
    }

    // -----------------------------------------------------------
    // business function
    // -----------------------------------------------------------
    public void checkUpdateUi(UICheckUpdateCallback callback) {
        // The SDK runs its own update dialog and reports the outcome through the callback.
        BDAutoUpdateSDK.uiUpdateAction(context, callback);
    }

    /**
     * Checks without the SDK's UI; the outcome reaches the CPCheckUpdateCallback.
     */
    public void checkUpdate(CPCheckUpdateCallback callback) {
        BDAutoUpdateSDK.cpUpdateCheck(context, callback);
    }

    /**
     * Downloads the update described by appUpdateInfo and reports progress and results through the
     * callback.
     */
    public void downloadUpdate(AppUpdateInfo appUpdateInfo, CPUpdateDownloadCallback callback) {
        BDAutoUpdateSDK.cpUpdateDownload(context, appUpdateInfo, callback);
    }

    /**
     * Installs from the file path given in saveFile.
     */
    public void installUpdate(String saveFile) {
        BDAutoUpdateSDK.cpUpdateInstall(context, saveFile);
    }

}
