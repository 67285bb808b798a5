/*
 * Holds one queued request: command name, parameter, extras, callback, sequence number and
 * expected result class, all fixed at construction, plus result and response slots that
 * ChannelProxy reads after the send returns to decide between success and failure.
 */
package com.lanveno.common.channel;

import com.lanveno.common.channel.protocol.RspMsgHead;

import java.util.List;

/** 一次请求的实体 */
public class ChannelCommand<T> {
	/**
	 * Class the result is expected to have; it also fixes the callback's type parameter.
	 */
	private final Class<T> resultClass;
	private final int seq;
	private final String cmd;
	/**
	 * 入参
	 */
	private final Object param;

	/**
	 * 额外参数
	 */
	public List<String> extras;

	/**
	 * 返回后执行的回调函数
	 */
	private final ChannelCallback<T> callback;

	/**
	 * 出参
	 */
	public T result;

	/**
	 * Response header; when present with a non-zero errorcode, its code and message are reported
	 * instead of the local error code.
	 */
	public RspMsgHead response;
	
	public ChannelCommand(String cmd, Object param, List<String> extras, ChannelCallback<T> callback, int seq,
			Class<T> clazz) {
		this.cmd = cmd;
		this.param = param;
		this.extras = extras;
		this.callback = callback;
		this.seq = seq;
		this.resultClass = clazz;
	}


	public Class<T> getResultClass() {
		return resultClass;
	}

	public int getSeq() {
		return seq;
	}


	public String getCmd() {
		return cmd;
	}

	public Object getParam() {
		return param;
	}

	public List<String> getExtras() {
		return extras;
	}

	public ChannelCallback<?> getCallback() {
		return callback;
	}


	public RspMsgHead getResponse() {
		return response;
	}


	public void setResponse(RspMsgHead response) {
		this.response = response;
	}


	public T getResult() {
		return result;
	}


	public void setResult(T result) {
		this.result = result;
	}

}
