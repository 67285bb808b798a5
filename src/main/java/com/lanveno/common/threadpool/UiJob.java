package com.lanveno.common.threadpool;

import android.os.Handler;
import android.os.Looper;

/**
 * A pool job in two halves: doInBackground runs on the pool thread, onPostExecute gets its result
 * through the given handler, by default one on the main looper.
 */
public abstract class UiJob<T> implements ThreadPool.Job<T> {

    private final Handler mHandler;

    public UiJob() {
        this(new Handler(Looper.getMainLooper()));
    }

    public UiJob(Handler handler) {
        mHandler = handler;
    }

    protected abstract T doInBackground();

    protected void onPostExecute(T result) {
    }

    @Override
    public final T run(ThreadPool.JobContext jc) {
        final T result = doInBackground();
        if (!jc.isCancelled()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onPostExecute(result);
                }
            });
        }
        return result;
    }
}
