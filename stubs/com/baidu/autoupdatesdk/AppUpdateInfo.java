/*
 * Stand-in for the Baidu auto-update SDK's AppUpdateInfo (the SDK is not served by any registry):
 * the newer version that the update check found, read from the version descriptor.
 */
package com.baidu.autoupdatesdk;

public class AppUpdateInfo {
    final int versionCode;
    final String changeLog;
    final String url;

    AppUpdateInfo(int versionCode, String changeLog, String url) {
        this.versionCode = versionCode;
        this.changeLog = changeLog;
        this.url = url;
    }

    public String getAppChangeLog() {
        return changeLog;
    }
}
