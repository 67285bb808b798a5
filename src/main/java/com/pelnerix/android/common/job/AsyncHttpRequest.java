/*
 * Holds the settings of one HTTP request as an AsyncJob: context, URL, timeouts, headers and form
 * fields for the subclass's run to send. It also keeps the status and body that are recorded once
 * the request ran.
 */
package com.pelnerix.android.common.job;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * An AsyncJob that holds one HTTP request for NetUtils and, after it ran, its status and body.
 */
public abstract class AsyncHttpRequest extends AsyncJob {
    protected Context context;
    protected String reqUrl;
    protected int connectionTimeout;
    protected int soTimeout;
    /**
     * Starts empty rather than null, so subclasses can add headers directly.
     */
    protected Map<String, String> headers = new HashMap<String, String>();
    /**
     * Stays null unless a subclass sets it.
     */
    protected Map<String, String> requestDataMap;
    /**
     * Zero until setStatus is called.
     */
    private int status;
    private String responseContent;

    public AsyncHttpRequest(Context context, String url) {
        this.context = context;
        this.reqUrl = url;
    }

    public Context getContext() {
        return context;
    }

    public String getReqUrl() {
        return reqUrl;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public int getSoTimeout() {
        return soTimeout;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getRequestDataMap() {
        return requestDataMap;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setResponseContent(String responseContent) {
        this.responseContent = responseContent;
    }
}
