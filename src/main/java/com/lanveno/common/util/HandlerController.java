/*
 * Wraps a lazily created main-looper handler whose delivery to a Handler.Callback can be paused,
 * resumed or released. getHandler builds a SwitchableHandler on first use, carrying over the
 * current enabled flag. pause, resume and release set that flag on both the controller and the
 * handler under one lock. release also clears pending messages and drops the handler and callback.
 * Every send helper goes through getHandler, so each one creates the handler if it does not exist
 * yet.
 */
package com.lanveno.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lanveno.vservice.VAppImpl;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class HandlerController{
	private SwitchableHandler handler = null;
	private Handler.Callback callback = null;
	private volatile boolean enabled = true;
	private final Lock lock = new ReentrantLock();
	/**
	 * The context only supplies the main looper, so the callback always runs on the main thread.
	 */
	private final Context context = VAppImpl.getApp().getContext();
	
	public HandlerController(Handler.Callback callback){
		this.callback = callback;
	}
	
	public void release(){
		lock.lock();
		try{
			if(handler != null){
				handler.setEnabled(false);
				handler.removeCallbacksAndMessages(null);
			}
			// After release, a later getHandler builds a new disabled handler with a null
			// callback, so messages are discarded until resume is called.
			enabled = false;
			handler = null;
			callback = null;
		}finally{
			lock.unlock();
		}
	}
	public void resume(){
		lock.lock();
		try{
			enabled = true;
			if(handler != null){
				handler.setEnabled(true);
			}
		}finally{
			lock.unlock();
		}
	}
	public void pause(){
		lock.lock();
		try{
			enabled = false;
			if(handler != null){
				handler.setEnabled(false);
			}
		}finally{
			lock.unlock();
		}
	}
	public Handler getHandler(){
		SwitchableHandler current = handler;
		if(current == null){
			lock.lock();
			try{
				if(handler == null){
					if(!enabled){
						handler = new SwitchableHandler(false, context.getMainLooper(), callback);
					}else{
						handler = new SwitchableHandler(true, context.getMainLooper(), callback);
					}
				}
				current = handler;
			}finally{
				lock.unlock();
			}
		}
		return current;
	}
	public void sendEmptyMessage(int what) {
		getHandler().sendEmptyMessage(what);
	}
	public void sendMessage(int what, int arg1, int arg2){
		Message.obtain(getHandler(), what, arg1, arg2).sendToTarget();
	}
	public void sendMessage(int what, Object obj){
		Message.obtain(getHandler(), what, obj).sendToTarget();
	}
	public void sendMessageDelayed(int what, int arg1, int arg2, Object obj, long delayMillis){
		Handler handler = getHandler();
		handler.sendMessageDelayed(Message.obtain(handler, what, arg1, arg2, obj), delayMillis);
	}
}
