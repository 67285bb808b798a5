/*
 * Base fragment that builds its view through subclass hooks in onCreateView and relays job events
 * to the handler's thread. The thread manager is fetched in onCreate. onCreateView calls initView,
 * findViewById and processLogic in that order. update posts each event to mHandler, which then
 * calls onEventMainThread.
 */
package com.pelnerix.android.common.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnerix.android.common.job.AsyncJob;
import com.pelnerix.android.common.job.AsyncJobListener;
import com.pelnerix.android.common.pool.ThreadManager;
import com.pelnerix.android.common.utils.Logger;

public abstract class BaseFragment extends Fragment implements AsyncJobListener {
    protected ThreadManager mThreadManager;
    @SuppressLint("HandlerLeak")
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            onMessageMainThread(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so it is already set if the superclass call leads back
        // into subclass code.
        mThreadManager = ThreadManager.getInstance();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view must exist before findViewById searches it; processLogic runs after the
        // views are found.
        View rootView = initView(inflater, container);
        findViewById(rootView);
        processLogic(savedInstanceState);
        return rootView;
    }

    /**
     * init view
     */
    protected abstract View initView(LayoutInflater inflater, ViewGroup container);

    /**
     * find view
     */
    protected abstract void findViewById(View rootView);

    /**
     * process data
     *
     * @param savedInstanceState
     */
    protected abstract void processLogic(Bundle savedInstanceState);

    /**
     * event message handler in main thread
     *
     * @param id
     * @param req
     */
    protected abstract void onEventMainThread(int id, AsyncJob req);

    @Override
    public void update(final int event, final AsyncJob req) {
        // update may be called from a worker thread; the posted Runnable runs onEventMainThread on
        // the handler's thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.i("BaseFragment", "dispatch event id=" + event);
                onEventMainThread(event, req);
            }
        });
    }

    /**
     * Does nothing by default; subclasses override it to handle messages sent to mHandler.
     */
    protected void onMessageMainThread(Message msg) {
    }
}
