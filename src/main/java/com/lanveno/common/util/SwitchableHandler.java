/*
 * Handler whose dispatchMessage drops messages while disabled; they are taken off the queue and
 * lost, not kept for when it is enabled again.
 */
package com.lanveno.common.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class SwitchableHandler extends Handler{
	protected volatile boolean enabled = false;
	
	public SwitchableHandler(boolean enabled, Looper looper, Callback callback) {
		super(looper, callback);
		this.enabled = enabled;
	}
	public void setEnabled(boolean enabled){
		this.enabled = enabled;
	}
	@Override
	public void dispatchMessage(Message msg) {
		if(enabled){
			super.dispatchMessage(msg);
		}
	}
}
