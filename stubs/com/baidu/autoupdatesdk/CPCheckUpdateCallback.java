/* Stand-in for the Baidu auto-update SDK's check callback: both arguments are null when there is no update. */
package com.baidu.autoupdatesdk;

public interface CPCheckUpdateCallback {
    void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall);
}
