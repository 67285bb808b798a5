package com.pelnerix.android.common.job;

/**
 * Receives the events a job reports, on the job's thread.
 */
public interface AsyncJobListener {
    void update(int event, AsyncJob req);
}
