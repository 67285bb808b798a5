/*
 * Keeps one pending finish of the given activity on a single scheduler thread; when the delay
 * passes, the finish is handed to the UI thread. Each onActivity call cancels the pending task and
 * starts the full delay again, and shutdown cancels it and stops the scheduler, after which
 * onActivity schedules nothing.
 */
package com.lanveno.common.qrcode.decoding;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Finishes the scanner when no code has been read for five minutes, so an idle camera does not
 * drain the battery.
 */
public final class InactivityTimer {

	private static final int INACTIVITY_DELAY_SECONDS = 5 * 60;

	private final ScheduledExecutorService inactivityTimer = Executors.newSingleThreadScheduledExecutor();

	private final Activity activity;

	private ScheduledFuture<?> inactivityFuture;

	private final Runnable finishTask = new Runnable() {
		@Override
		public void run() {
			activity.finish();
		}
	};

	public InactivityTimer(Activity activity) {
		this.activity = activity;
		onActivity();
	}

	public synchronized void onActivity() {
		cancel();
		// After shutdownNow the executor would reject a new schedule call with an exception, so a
		// late onActivity becomes a no-op instead.
		if (!inactivityTimer.isShutdown()) {
			inactivityFuture = inactivityTimer.schedule(new Runnable() {
				@Override
				public void run() {
					activity.runOnUiThread(finishTask);
				}
			}, INACTIVITY_DELAY_SECONDS, TimeUnit.SECONDS);
		}
	}

	private void cancel() {
		if (inactivityFuture != null) {
			inactivityFuture.cancel(true);
			inactivityFuture = null;
		}
	}

	public synchronized void shutdown() {
		cancel();
		inactivityTimer.shutdownNow();
	}
}
