package com.lanveno.common.threadpool;

/**
 * The pending result of a job submitted to the ThreadPool.
 */
public interface Future<T> {
    void cancel();

    boolean isCancelled();

    boolean isDone();

    /** Waits until the job has run and returns its result (null when cancelled first). */
    T get();
}
