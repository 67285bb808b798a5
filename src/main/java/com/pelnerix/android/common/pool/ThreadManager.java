package com.pelnerix.android.common.pool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Three shared pools: long (downloads, uploads), short (quick online refreshes) and single
 * (jobs that must run one after another).
 */
public class ThreadManager {
    private static final ThreadManager INSTANCE = new ThreadManager();

    private final ExecutorService longPool = Executors.newFixedThreadPool(3);
    private final ExecutorService shortPool = Executors.newFixedThreadPool(3);
    private final ExecutorService singlePool = Executors.newSingleThreadExecutor();

    private ThreadManager() {
    }

    public static ThreadManager getInstance() {
        return INSTANCE;
    }

    public ExecutorService getLongPool() {
        return longPool;
    }

    public ExecutorService getShortPool() {
        return shortPool;
    }

    public ExecutorService getSinglePool() {
        return singlePool;
    }
}
