package com.pelnerix.android.common.job;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A unit of work run on a ThreadManager pool; it reports its result to its listeners as an event id.
 */
public abstract class AsyncJob implements Runnable {
    private final List<AsyncJobListener> listeners = new CopyOnWriteArrayList<AsyncJobListener>();

    public AsyncJob() {
    }

    /** A null listener is ignored. */
    public void addListener(AsyncJobListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AsyncJobListener listener) {
        listeners.remove(listener);
    }

    protected void notifyObserver(int event, AsyncJob job) {
        for (AsyncJobListener listener : listeners) {
            listener.update(event, job);
        }
    }

    @Override
    public abstract void run();
}
