package com.lanveno.common.threadpool;

/**
 * Told on the pool thread when a submitted job has finished.
 */
public interface FutureListener<T> {
    void onFutureDone(Future<T> future);
}
