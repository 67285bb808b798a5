package com.lanveno.vservice;

/**
 * Endpoint paths relative to the server base, plus the API version string.
 */
public final class ApiConstants {

    public static String apiVersion = "2";

    // Server base the paths are appended to; null means the server_url resource.
    public static String serverUrl = null;

    //接口地址
    public static String positionPath = "site/getpos";
    public static String verifyPath = "site/verify";
    public static String indexPath = "site/index";
    public static String registerDevicePath = "site/register-device";
    public static String collectAppsPath = "site/collect-apps";
}
