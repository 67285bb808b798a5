package com.pelnerix.android.common.http;

import android.content.Context;

import java.util.Map;

/**
 * A request for NetUtils.post/get: URL, headers, form fields, timeouts and an optional callback.
 */
public class RequestVo {
    public Context context;
    public String requestUrl;
    public Map<String, String> headers;
    public Map<String, String> requestDataMap;
    public int connectionTimeout;
    public int soTimeout;
    public NetUtils.AsyncHttpResponseHandler callback;

    public RequestVo() {
    }
}
