/* Stand-in for the Baidu auto-update SDK's download callback. */
package com.baidu.autoupdatesdk;

public interface CPUpdateDownloadCallback {
    void onStart();

    void onPercent(int percent, long done, long total);

    void onDownloadComplete(String path);

    void onStop();

    void onFail(Throwable error, String message);
}
