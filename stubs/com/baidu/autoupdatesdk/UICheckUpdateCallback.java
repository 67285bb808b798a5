/* Stand-in for the Baidu auto-update SDK's UI check callback. */
package com.baidu.autoupdatesdk;

public interface UICheckUpdateCallback {
    void onCheckComplete();
}
