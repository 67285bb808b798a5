/*
 * Queues commands, sends them one per thread-pool job through CommandSender, and posts each
 * outcome to the caller's callback on the main thread. request checks queue capacity and network
 * before assigning a sequence number and enqueueing; every enqueue submits one ProcessJob, and
 * each job polls and sends at most one command. Failures found before enqueueing and failures
 * after sending both go through notifyError, which maps local codes to text via ErrorMessages. The
 * queue is a ConcurrentLinkedQueue and the sequence counter an AtomicInteger, so request may be
 * called from any thread.
 */
package com.lanveno.common.channel;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanveno.common.AppEnvironment;
import com.lanveno.common.util.LogUtils;
import com.lanveno.common.util.NetworkUtils;
import com.lanveno.common.threadpool.Future;
import com.lanveno.common.threadpool.FutureListener;
import com.lanveno.common.threadpool.ThreadPool;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

public class ChannelProxy implements FutureListener<Integer> {

	private final AppEnvironment appEnvironment;

	/**
	 * Handler on the main looper; postSuccess and postError use it so callbacks run on the UI
	 * thread rather than on the pool thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	private final CommandSender sender;
	private final AtomicInteger requestCounter;
	private final ConcurrentLinkedQueue<ChannelCommand> cmdQueue;
	private final ThreadPoolExecutor executor;
	private final ThreadPool threadPool;

	public ChannelProxy(AppEnvironment env) {
		this.appEnvironment = env;
		requestCounter = new AtomicInteger(0);
		cmdQueue = new ConcurrentLinkedQueue<ChannelCommand>();
		executor = appEnvironment.getThreadPool().getExecutor();
		threadPool = env.getThreadPool();
		sender = new CommandSender(env);
		// Submits one job up front; it sends whatever command is queued when it runs, or returns 0
		// if the queue is empty.
		this.dispatchNext();
	}

	public <T> void request(final String cmd, Object param,
			final ChannelCallback<?> callback, Class<T> clazz) {
		request(cmd, param, null, callback, clazz);
	}

	public <T> void request(final String cmd, Object param, List<String> extras,
			final ChannelCallback<?> callback, Class<T> clazz) {
		// 1.检测cmdList是否已经满
		if (cmdQueue.size() >= 16) {
			// With 16 commands already waiting, a 17th is rejected with -1006 and is never queued
			// or sent.
			LogUtils.error2("ChannelProxy", "cmdListSize is larger than max size when send cmd:" + cmd);
			notifyError(cmd, -1006, callback);
			return;
		}
		// 2.检测网络状
		if(!NetworkUtils.isConnected(appEnvironment.getContext())){
			LogUtils.error2("ChannelProxy", "no network when send cmd:" + cmd);
			notifyError(cmd, -1001, callback);
			return;
		}
		// Sequence numbers start at 1 and grow by one per accepted request; rejected requests take
		// none.
		int seq = requestCounter.incrementAndGet();
		ChannelCommand<T> command = new ChannelCommand<T>(cmd, param, extras,
				(ChannelCallback<T>) callback, seq, clazz);
		cmdQueue.add(command);
		this.dispatchNext();
	}

	private void dispatchNext() {
		// The proxy is its own FutureListener and onFutureDone ignores the returned code, so
		// outcomes reach callers only through callbacks.
		threadPool.submit(new ProcessJob(), this);
	}

	private class ProcessJob implements ThreadPool.Job<Integer> {

		@Override
		public Integer run(ThreadPool.JobContext jc) {
			return execute(jc);
		}

		public Integer execute(ThreadPool.JobContext jc) {
			int errorCode = processNext();
			return Integer.valueOf(errorCode);
		}
	}

	@Override
	public void onFutureDone(Future<Integer> future) {
	}

	private int processNext() {
		ChannelCommand command = cmdQueue.poll();
		if (command == null) {
			return 0;
		}
		// A return of 0 means success; any other value is treated as a failure code.
		int errorCode = sender.send(command);
		LogUtils.debug2("ChannelProxy", "cmd:"+command.getCmd()+"|errorCode:"+errorCode);
		if (errorCode == 0) {
			notifySuccess(command.getCmd(), command.getResult(), command.getCallback());
		} else {
			// Example: a response with errorcode 5 reports 5 and that response's errormsg; a null
			// response or errorcode 0 reports the local code, such as -1003, with its
			// ErrorMessages text.
			if(command.getResponse() != null && command.getResponse().errorcode != 0){
				notifyError(command.getCmd(), command.getResponse().errorcode, command.getResponse().errormsg, command.getCallback());
			}else {
				notifyError(command.getCmd(), errorCode, command.getCallback());
			}
		}
		return errorCode;
	}
	
	private <T> void notifyError(final String cmd, final int errorCode, ChannelCallback<T> callback) {
		notifyError(cmd, errorCode, ErrorMessages.getErrorMessage(errorCode), callback);
	}

	private <T> void notifyError(final String cmd, final int errorCode, final String errorMsg,
			ChannelCallback<T> callback) {
		// A null callback means the outcome is simply dropped.
		if (callback != null) {
			postError(cmd, errorCode, errorMsg, callback);
		}
	}
	
	private <T> void notifySuccess(final String cmd, final T result, ChannelCallback<T> callback) {
		if (callback != null) {
			postSuccess(cmd, result, callback);
		}
	}

	private <T> void postSuccess(final String cmd, final T result, final ChannelCallback<T> callback) {
		// Parameters are final so the Runnable can read them later on the main thread after this
		// pool thread has moved on.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(cmd, result);
			}
		});
	}
	
	private <T> void postError(final String cmd, final int errorCode, final String errorMsg,
			final ChannelCallback<T> callback) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onFailure(cmd, errorCode, errorMsg);
			}
		});
	}

}
