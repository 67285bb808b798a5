/*
 * Loads a list page by page on one background thread and hands each page to a listener on the
 * Handler's thread. The list view calls onScroll; when fewer than MIN_BUFFER_SIZE items remain
 * below the visible ones, the loader starts its LoadDataThread or marks it dirty. Each pass reads
 * the shared order mark, asks the DataSource for the next mark and the data between the two marks,
 * moves the mark by compareAndSet and posts the page. pause and replaceDataSource terminate the
 * thread; reset puts the mark back to its maximum and loads again.
 */
package com.lanveno.vservice.model;

import android.os.Handler;

import com.lanveno.common.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DataLoader<Data, Order> {
	private static final String TAG = "DataLoader";

	/**
	 * 最小预加载数量
	 */
	public static final int MIN_BUFFER_SIZE = 20;
	
	/**
	 * 每页加载数量
	 */
	public static final int MIN_LOAD_SIZE = 100;
	
	/**
	 * Volatile because the loader thread reads it before each post; while it is null, callbacks
	 * are dropped rather than queued.
	 */
	protected volatile DataLoaderListener<Data> mListener;
	protected final Handler mHandler;
	
	protected final AtomicInteger mVersion;
	/**
	 * Position of the last page committed, shared with the caller; in this class only the loader
	 * thread advances it, and reset puts it back to its maximum.
	 */
	protected final AtomicOrder.Atomic<Order> mOrderMark;
	protected DataSource<Data, Order> mDataSource;
	protected LoadDataThread mThread;
	
	public static interface DataLoaderListener<Data> {
		void onLoadStart();
		void onLoadEnd();
		void onLoadData(boolean isFinish, List<Data> listData);
		void onDeleteData(List<Long> ids);
		void onClearData();
	}

	public DataLoader(DataSource<Data, Order> dataSource,
			AtomicOrder.Atomic<Order> orderMark, DataLoaderListener<Data> listener) {
		// new Handler() binds to the calling thread's Looper, so this constructor must run on a
		// thread that has one, and listener callbacks then run there.
		this(dataSource, orderMark, listener, new Handler());
	}

	public DataLoader(DataSource<Data, Order> dataSource,
			AtomicOrder.Atomic<Order> orderMark, DataLoaderListener<Data> listener, Handler handler) {
		mDataSource = dataSource;
		mListener = listener;
		mHandler = handler;
		mVersion = new AtomicInteger(-1);
		mOrderMark = orderMark;
		mThread = null;
	}

	public void removeListeners() {
		mListener = null;
	}

	public void registerListener(DataLoaderListener<Data> listener) {
		mListener = listener;
	}

	public void onScroll(int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Example: 100 items with first visible 70 and 15 visible leaves 15 below, under 20, so a
		// load is requested; a finished or busy thread is left alone.
		if (totalItemCount - (firstVisibleItem + visibleItemCount) < MIN_BUFFER_SIZE) {
			if (mThread == null) {
				startLoadData();
			} else if (!mThread.isFinish()
					&& !mThread.isLoading()) {
				LogUtils.info2(TAG, "notify dirty.");
				mThread.notifyDirty();
			}
		}
	}

	public void replaceDataSource(DataSource<Data, Order> dataSource) {
		stopLoadData();
		mDataSource = dataSource;
		// stopLoadData clears mThread, so reset builds a new thread that starts dirty and loads
		// from the maximum mark.
		reset();
	}

	public void reset() {
		mOrderMark.setMax();
		startLoadData();
	}

	public void resume() {
	}

	public void pause() {
		// Terminating leaves the order mark as it is, so the next onScroll starts a new thread
		// that continues from the last committed mark.
		stopLoadData();
	}
	
	private void startLoadData() {
		if (mThread == null) {
			mThread = new LoadDataThread();
			mThread.start();
		} else {
			mThread.notifyDirty();
		}
	}
	
	private void stopLoadData() {
		if (mThread != null) {
			mThread.terminate();
			mThread = null;
		}
	}
	
	/**
	 * Carries one listener callback to the Handler's thread; the listener is captured when the
	 * runnable is posted, so removing it later does not cancel callbacks already queued.
	 */
	private static class PostRunnable<Data> implements Runnable {
		public static final int LOAD_START = 0x01;
		public static final int LOAD_END = 0x02;
		public static final int LOAD_DATA = 0x03;
		public static final int LOAD_REFRESH = 0x04;
		
        private final int mType;
		private final boolean mIsFinish;
		private final List<Data> mData;
		private final DataLoaderListener<Data> mListener;
		
		/**
		 * 加载状态
		 */
		public PostRunnable(int type, DataLoaderListener<Data> listener) {
			mType = type;
			mIsFinish = false;
			mData = new ArrayList<Data>();
			mListener = listener;
		}
		/**
		 * 返回加载的数据
		 */
		public PostRunnable(boolean isFinish, List<Data> data,
				DataLoaderListener<Data> listener) {
			mType = LOAD_DATA;
			mIsFinish = isFinish;
			mData = data;
			mListener = listener;
		}
		
		@Override
		public void run() {
			if (mType == LOAD_START) {
				mListener.onLoadStart();
			} else if (mType == LOAD_END) {
				mListener.onLoadEnd();
			} else if (mType == LOAD_DATA) {
				mListener.onLoadData(mIsFinish, mData);
			} else if (mType == LOAD_REFRESH) {
				mListener.onClearData();
			}
		}
	}
	
	private class LoadDataThread extends Thread {
		private volatile boolean mActive;
		private volatile boolean mDirty;
		private volatile boolean mIsLoading;
		private volatile boolean mIsFinish;
        
        public LoadDataThread() {
            super("LoadDataThread");
            mActive = true;
            mDirty = true;
            mIsLoading = false;
            mIsFinish = false;
        }

        /**
         * Posts LOAD_START or LOAD_END only when the state flips, so repeated calls with the same
         * value post nothing; the flag still changes when no listener is set.
         */
        private void updateLoading(boolean loading) {
            if (mIsLoading == loading)
                return;
            mIsLoading = loading;
            final DataLoaderListener<Data> listener = mListener;
            if (listener == null) {
            	LogUtils.debug2(TAG, "listeners been removed.");
            	return;
            }
            if (loading) {
            	mHandler.post(new PostRunnable<Data>(PostRunnable.LOAD_START, listener));
            } else {
            	mHandler.post(new PostRunnable<Data>(PostRunnable.LOAD_END, listener));
            }
        }
        
		private void postData(boolean isFinish, List<Data> data) {
			final DataLoaderListener<Data> listener = mListener;
			if (listener != null) {
				mHandler.post(new PostRunnable<Data>(isFinish, data, listener));
			} else {
				LogUtils.debug2(TAG, "listeners been removed.");
			}
		}
		
		public synchronized boolean isLoading() {
			return mIsLoading;
		}
		
		public synchronized boolean isFinish() {
			return mIsFinish;
		}
 
        @Override
        public void run() {
            while (mActive) {
                synchronized (this) {
					// Checked under the same lock that notifyDirty and terminate hold, so a
					// wake-up that arrives between this check and the wait is not lost.
					if (mActive && !mDirty) {
						updateLoading(false);
						waitWithoutInterrupt(this);
						continue;
					}
				}
				
				// Cleared outside the lock: a notifyDirty that arrives during this load sets it
				// again and causes one more pass.
				mDirty = false;
				mIsFinish = false;
				updateLoading(true);

				final DataSource<Data, Order> dataSource = mDataSource;
				if (dataSource == null) {
					LogUtils.warn2(TAG, "data source is null!");
					continue;
				}
				
				if (!mActive) {
					break;
				}
				
				/**
				 * 计算下一次加载的标记点
				 */
				final Order mark = mOrderMark.get();
				final Order orderMark = dataSource.getNextOrder(mark, MIN_LOAD_SIZE);
				
				if (!mActive) {
					break;
				}
				
				/**
				 * 加载数据
				 */
				List<Data> data = dataSource.loadData(orderMark, mark);
				
				boolean isFinish = false;
				boolean marked = false;
				if (mActive) {
					// The mark moves only if nothing changed it during the load, such as a reset;
					// if the swap fails, the page is still posted but never counts as the last.
					marked = mOrderMark.compareAndSet(mark, orderMark);
				}
				
				// A page of MIN_LOAD_SIZE / 2 = 50 items or fewer ends the list: 37 items sets
				// isFinish and 80 does not, after which onScroll stops notifying until a reset.
				if (marked && data.size() <= MIN_LOAD_SIZE / 2) {
					LogUtils.debug2(TAG, "has no more data!");
					mIsFinish = isFinish = true;
				}

				if (mActive) {
					postData(isFinish, data);
				}
            }
            updateLoading(false);
        }
        
        public synchronized void notifyDirty() {
            mDirty = true;
            notifyAll();
        }
 
        public synchronized void terminate() {
            mActive = false;
            notifyAll();
        }

		public void waitWithoutInterrupt(Object object) {
			try {
				// An interrupt ends the wait just as a notify does; the run loop re-checks mActive
				// and mDirty either way.
				object.wait();
			} catch (InterruptedException e) {
				LogUtils.warn2(TAG, "unexpected interrupt: " + object);
			}
		}
	}
}
