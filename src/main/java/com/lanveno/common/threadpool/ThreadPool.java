/*
 * Runs jobs on at most four background-priority daemon threads fed from an unbounded queue. Each
 * submission wraps the job in a Worker, which is at once the Runnable given to the executor, the
 * Future returned to the caller and the JobContext the job polls for cancellation. When the job
 * ends, the worker stores the result, wakes callers blocked in get, then calls the listener.
 */
package com.lanveno.common.threadpool;

import android.os.Process;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's shared worker pool. A Job runs on a pool thread; its Future tells when it is done and
 * an optional FutureListener is called on that pool thread with the finished Future.
 */
public class ThreadPool {

    public interface Job<T> {
        T run(JobContext jc);
    }

    public interface JobContext {
        boolean isCancelled();
    }

    private static final int CORE_POOL_SIZE = 4;
    private static final int KEEP_ALIVE_SECONDS = 10;

    private final ThreadPoolExecutor mExecutor;

    public ThreadPool() {
        mExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, CORE_POOL_SIZE, KEEP_ALIVE_SECONDS,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    private final AtomicInteger mCount = new AtomicInteger();

                    @Override
                    public Thread newThread(final Runnable r) {
                        Thread thread = new Thread("thread-pool-" + mCount.incrementAndGet()) {
                            @Override
                            public void run() {
                                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                                r.run();
                            }
                        };
                        thread.setDaemon(true);
                        return thread;
                    }
                });
        // Core threads also end after ten idle seconds, so an idle pool holds no threads; with
        // core equal to max and an unbounded queue, there are never more than four.
        mExecutor.allowCoreThreadTimeOut(true);
    }

    public <T> Future<T> submit(Job<T> job) {
        return submit(job, null);
    }

    /**
     * With a null listener only the returned Future reports completion.
     */
    public <T> Future<T> submit(Job<T> job, FutureListener<T> listener) {
        Worker<T> worker = new Worker<T>(job, listener);
        mExecutor.execute(worker);
        return worker;
    }

    /** For callers that run plain Runnables on the same threads. */
    public ThreadPoolExecutor getExecutor() {
        return mExecutor;
    }

    private static class Worker<T> implements Runnable, Future<T>, JobContext {
        private final Job<T> mJob;
        private final FutureListener<T> mListener;
        private volatile boolean mIsCancelled;
        private boolean mIsDone;
        private T mResult;

        Worker(Job<T> job, FutureListener<T> listener) {
            mJob = job;
            mListener = listener;
        }

        @Override
        public void run() {
            T result = null;
            try {
                // A cancel before the worker starts skips the job and leaves the result null; a
                // cancel while it runs only sets the flag the job reads through isCancelled.
                if (!mIsCancelled) {
                    result = mJob.run(this);
                }
            } finally {
                synchronized (this) {
                    mResult = result;
                    mIsDone = true;
                    notifyAll();
                }
                // The listener runs outside the lock, on the pool thread, after waiters have been
                // woken.
                if (mListener != null) {
                    mListener.onFutureDone(this);
                }
            }
        }

        @Override
        public void cancel() {
            mIsCancelled = true;
        }

        @Override
        public boolean isCancelled() {
            return mIsCancelled;
        }

        @Override
        public synchronized boolean isDone() {
            return mIsDone;
        }

        @Override
        public synchronized T get() {
            while (!mIsDone) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    // An interrupted caller gets null with its interrupt flag restored, so a null
                    // from get does not always mean the job returned null.
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
            return mResult;
        }
    }
}
