/*
 * Base activity that builds its screen through a fixed sequence of subclass hooks in onCreate and
 * records the current lifecycle state. It also moves job events and handler messages onto the
 * handler's thread. A worker reports progress through update, which posts the event to mHandler,
 * and the subclass receives it in onEventMainThread. Each lifecycle override stores its State
 * before calling super, and isVisible and getActivityState read that stored value.
 */
package com.pelnerix.android.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pelnerix.android.common.job.AsyncJob;
import com.pelnerix.android.common.job.AsyncJobListener;
import com.pelnerix.android.common.pool.ThreadManager;
import com.pelnerix.android.common.utils.Logger;

public abstract class BaseActivity extends Activity implements AsyncJobListener {
	protected Context context;
	protected ThreadManager mThreadManager;
	@SuppressLint("HandlerLeak")
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			onMessageMainThread(msg);
		}
	};
	/**
	 * Null until onCreate runs, so isVisible and getActivityState depend on onCreate having been
	 * called.
	 */
	private State activityState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context is kept rather than the activity, and showToast uses it.
		context = this.getApplicationContext();
		mThreadManager = ThreadManager.getInstance();
		// The state is set before initView, so the subclass hooks already see CREATE.
		this.activityState = State.CREATE;
		initView(savedInstanceState);
	}

	private void initView(Bundle savedInstanceState) {
		// The layout must be set first so the findViewById hook can look up views, listeners can
		// then attach to them, and processLogic runs last.
		setContentView(loadActivityLayoutRes());
		findViewById();
		setListener();
		processLogic(savedInstanceState);
	}

	/**
	 * 获取布局layout
	 * 
	 * @return the resource ID
	 */
	protected abstract int loadActivityLayoutRes();

	/**
	 * 实例化view
	 */
	protected abstract void findViewById();

	/**
	 * 设置listener
	 */
	protected abstract void setListener();

	/**
	 * 处理数据
	 * 
	 * @param savedInstanceState
	 */
	protected abstract void processLogic(Bundle savedInstanceState);

	/**
	 * @return true if the search key is enabled
	 */
	protected boolean isSearchEnabled() {
		return false;
	}

	@Override
	public void update(final int event, final AsyncJob req) {
		// Callers may be on any thread; posting runs onEventMainThread on mHandler's thread, where
		// views can be touched.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Logger.i("BaseActivity", "dispatch event id=" + event);
				onEventMainThread(event, req);
			}
		});
	};

	/**
	 * event message handler in main thread
	 * 
	 * @param id
	 * @param req
	 */
	protected abstract void onEventMainThread(int id, AsyncJob req);

	protected void onMessageMainThread(Message msg) {
	}

	protected void startActivitySafely(Intent intent) {
		// A failing start, such as ActivityNotFoundException when no activity matches, is logged
		// instead of propagating to the caller.
		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("startActivitySafely", e);
		}
	}

	protected void showToast(String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	protected void showToast(String text, boolean duration) {
		// true selects LENGTH_SHORT and false selects LENGTH_LONG.
		Toast.makeText(context, text, duration ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onStart() {
		this.activityState = State.START;
		super.onStart();
	}

	@Override
	protected void onRestart() {
		this.activityState = State.RESTART;
		super.onRestart();
	}

	@Override
	protected void onResume() {
		this.activityState = State.RESUME;
		super.onResume();
	}

	@Override
	protected void onPause() {
		this.activityState = State.PAUSE;
		super.onPause();
	}

	@Override
	protected void onStop() {
		this.activityState = State.STOP;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		this.activityState = State.DESTROY;
		super.onDestroy();
	}

	public boolean isVisible() {
		// True only for a state whose index is strictly between 2 and 4.
		return (this.activityState.getIndex() > 2 && this.activityState.getIndex() < 4);
	}

	public State getActivityState() {
		return this.activityState;
	}
}
