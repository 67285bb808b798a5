/*
 * Callback pair receiving either a typed result or an error code with its message for a named
 * command.
 */
package com.lanveno.common.channel;

/**
 * 请求回调
 */
public interface ChannelCallback<T> {

	void onSuccess(String cmd, T result);

	void onFailure(String cmd, int errCode, String errMsg);

}
