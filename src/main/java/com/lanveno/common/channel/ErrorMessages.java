/*
 * Maps the channel's negative error codes to user-facing text, choosing English or Chinese once,
 * when the class loads. The choice rests on whether the default locale's display name contains
 * "English", so later locale changes have no effect on the table.
 */
package com.lanveno.common.channel;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Locale;

@SuppressLint("UseSparseArrays")
public class ErrorMessages {

    private static final HashMap<Integer, String> messages = new HashMap<Integer, String>();
    
    static {
        // Example: a default locale displayed as "English (United States)" selects the English
        // messages; any display name without that word selects Chinese.
        if(Locale.getDefault().getDisplayName().contains("English")) {
            // English
            messages.put(-1000, "Error! Please try again.");
            messages.put(-1001, "Please check if your network is available.");
            messages.put(-1002, "Connection failed, please try again.");
            messages.put(-1003, "Read data timeout.");
            messages.put(-1004, "Connection failed,Please check if your network is available.");
            messages.put(-1005, "The network is abnormal, please check your network.");
            messages.put(-1006, "Your operation is too fast, please wait for a moment.");
            messages.put(-1040, "Temporarily not support the simulator，Please use a mobile phone !");
        } else {
            // Chinese
            messages.put(-1000, "出现错误，请重试");
            messages.put(-1001, "请检查您的网络是否可用");
            messages.put(-1002, "连接失败，请重试");
            messages.put(-1003, "读取数据超时");
            messages.put(-1004, "连接失败，请检查您的网络设置");
            messages.put(-1005, "出现网络异常，请检查您的网络");
            messages.put(-1006, "操作太快，请稍等");
            messages.put(-1040, "暂不支持模拟器，请使用真机！");
        }
    }
    
    public static String getErrorMessage(int code) {
        String msg = messages.get(Integer.valueOf(code));
        // Codes absent from the table fall back to the Chinese generic message, even when the
        // English table was chosen.
        if (msg == null) {
            msg = "出现错误，请重试";
        }
        return msg;
    }
}
