/*
 * Runs the main clock-face screen: picks a clock style, builds that clock view and its dial image,
 * hosts a notification subpage, and turns touches into ring-mode drags and a long press that opens
 * clock settings. The style id starts from the saved preference. A festival day replaces it with
 * the festival style, and a saved random id is replaced by the current random style. The first
 * clock is built on a worker thread and later ones on the calling thread; mClockBuildId and
 * mHandler decide whether a finished build is attached or destroyed. Notification callbacks lead
 * to updateNotification, and clock-manager callbacks lead to updateClock.
 */
package com.lanveno.vservice.ui.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanveno.common.notification.NotificationCache;
import com.lanveno.common.ui.page.Page;
import com.lanveno.common.util.LogUtils;
import com.lanveno.common.util.VibrateUtils;
import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.event.StatusRegionPolicy;
import com.lanveno.vservice.manager.BreathLightManager;
import com.lanveno.vservice.manager.ClockManager;
import com.lanveno.vservice.manager.PageManager;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.model.ClockInfo;
import com.lanveno.vservice.model.ClockStyleData;
import com.lanveno.vservice.ui.widget.RingModeLayout;
import com.lanveno.vservice.ui.widget.clock.BaseClockStyle;
import com.lanveno.vservice.ui.widget.clock.ClockStyleCustom;
import com.lanveno.vservice.utils.Preferences;

/**
 * 表盘主页面
 */
@SuppressLint("InflateParams")
public class ClockPage extends Page implements
		View.OnTouchListener,
		NotificationCache.NotificationListener,
		ClockNotificationPage.ClockNotificationPageChangeListener{

    private static final String TAG = "UWin";
    private static final String TAG_NOTIFICATION = "UWinNotification";
    
    /** 表盘图片 */
    private ImageView mDial;

    /** 当前表盘试图 */
    private BaseClockStyle mClock;

    /** 手势识别类 */
    private GestureDetector mDetector;

    /** 铃声模式视图 */
    private RingModeLayout mRingMode;

    /** 上下文对象 */
    private Context mContext;

    /** 数据锁 */
    private final byte[] mLock = new byte[0];
    
    /** Counts clock builds, so only the latest one is attached. */
    private int mClockBuildId;
    
    /** 表盘样式数量 */
    private int mStyleAmount;
    
    /**
     * Holds the notification subpage's view; mNotificationView is that view, kept so its
     * attachment can be tested.
     */
    private FrameLayout mNotificationContainer;
    private ClockNotificationPage mNotificationPage;
    private View mNotificationView;
    /**
     * Festival state seen at the last check, compared in updateClock to notice a festival day
     * ending.
     */
    private boolean mIsFestivalEnable;
    
    /** 表盘样式id */
    private int mStyleId = -1;
    
    private LinearLayout mClockContainer;
    
    /**
     * Bound to the creating thread's looper; worker builds post their result here, and
     * onDestroyView nulls it so late results are destroyed.
     */
    private Handler mHandler = new Handler(Looper.myLooper());
    
    /** 表盘更新回调 */
    private ClockManager.ClockCallback mClockCallback;

    public ClockPage(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    public void onCreate() {
        setContentView(R.layout.page_clock);

        // Runs first because updateNotification, reached from setupData, builds the subpage with
        // mContext.
        initParams();

        setupView();
        setupData();
        setupListener();
    }

    @Override
    public void onResume() {
        // Skipped after destruction; otherwise restores the touch listener removed in onPause and
        // resolves the style again, since the saved choice or festival state may have changed.
        if (!mIsDestroy) {
            getView().setOnTouchListener(this);
            updateClock();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getView().setOnTouchListener(null);
        // Any ring-mode drag in progress is rolled back, since touch events stop once the listener
        // is removed.
        mRingMode.rollback();
    }
    
    /**
     * 初始化默认属性信息
     */
    private void initParams() {
        mContext = getContext();
        // mStyleId starts at the saved id, so the first updateClock compares against it, not
        // against the id setupData built.
        mStyleId = Preferences.getClockStyleId();
        mStyleAmount = ClockStyleData.STYLE_AMOUNT;
    }

    /**
     * 初始化UI
     */
    private void setupView() {
    	mDial = (ImageView) findViewById(R.id.iv_clock_item_dial);
        mRingMode = (RingModeLayout) findViewById(R.id.view_ringmode);
        mNotificationContainer = (FrameLayout) findViewById(R.id.layout_clock_notification_container);
        mClockContainer = (LinearLayout) findViewById(R.id.layout_clock_container);
    }
    
    /**
     * 更新通知显示
     */
    private void updateNotification() {
	    // Created lazily; a new page is attached and started only when the cache holds
	    // notifications, otherwise it waits detached for a later call.
	    if (null == mNotificationPage) {
	    	mNotificationPage= new ClockNotificationPage(mContext, null);
	    	mNotificationPage.setOnPageChangeListener(this);
	    	mNotificationPage.onCreate();
	    	mNotificationPage.setContainer(mNotificationContainer);
	    	mNotificationView = mNotificationPage.getView();
	    	if (0 != NotificationCache.getInstance().all.size()) {
	    		mNotificationContainer.addView(mNotificationView);
	    		mNotificationPage.onStart();
	    		mNotificationPage.onResume();
	    	}
	    } else {
	    	// An index of -1 means the subpage view is not in the container.
	    	int index = mNotificationContainer.indexOfChild(mNotificationView);
		    if (0 == NotificationCache.getInstance().all.size()) {		 
		    	// When the cache empties, an attached page is paused, stopped, removed and
		    	// destroyed, then dropped so the next notification creates a fresh one; a detached
		    	// page is kept.
		    	if (-1 != index) {
		    		mNotificationPage.onPause();
		    		mNotificationPage.onStop();
		    		mNotificationContainer.removeView(mNotificationView);
		    		mNotificationPage.onDestroyView();
		    		mNotificationPage = null;
		    	}
		    } else {
		    	// With notifications present, the data is refreshed first, then the view is
		    	// re-attached and started if it was detached.
		    	mNotificationPage.updateNotification();
		    	if (-1 == index) {
		    		mNotificationContainer.addView(mNotificationView);
		    		mNotificationPage.onStart();
		    		mNotificationPage.onResume();
		    	}
		    }
	    }
    }

    /**
     * 设置监听器
     */
    private void setupListener() {
        // 注册消息栏监听器
        NotificationCache.getInstance().addListener(this);
        
        getView().setOnTouchListener(this);

        // Random and festival changes both rerun the same style resolution.
        mClockCallback = new ClockManager.ClockCallback() {
			@Override
			public void updateRandomClock() {
				updateClock();
			}

			@Override
			public void updateFestivalClock() {
				updateClock();
			}
		};
        ClockManager.getInstance().addClockCallback(mClockCallback);

        // 为当前的手势识别类设置监听器
        DefaultGestureListener listener = new DefaultGestureListener();
        mDetector = new GestureDetector(getContext(), listener);
    }

    /**
     * 初始化数据
     */
    private void setupData() {
    	// Festival state is refreshed before it is read, so the check below sees the current
    	// value.
    	ClockManager.getInstance().refreshFestivalState();
    	
    	// 获取当前是否有节日
    	mIsFestivalEnable = ClockManager.getInstance().isFestivalToday();
        // 获取用户选择的样式
        int id = Preferences.getClockStyleId();
        if (mIsFestivalEnable) {
			// On a festival day, the style is the last id before the edge at index 16, overriding
			// both the saved and the random choice.
			id = ClockStyleData.EDGE_OF_EACH_STYLE[16] - 1;
		} else {
			if (ClockManager.getInstance().isRandomClockStyle(id)) {
				id = ClockManager.getInstance().getCurrentRandomStyleId();
			}
		}
        // The first build runs on a worker thread while the dial update below runs at once; style
        // 22 gets no dial update here.
        addClockItem(id, true);
        if (id != 22) {			
        	updateClockBackground(id);
		}
        
        // Only added at startup if there is something to show; later changes arrive through the
        // listener callbacks.
        if (NotificationCache.getInstance().all.size() > 0) {
        	updateNotification();
        }
    }
    
    private void updateClockBackground(int id) {
    	// An invalid id falls back to 22, which is also saved as the preference.
    	if (!ClockManager.getInstance().isValidStyle(id)) {
    		id = 22;
    		Preferences.setClockStyleId(id);
		}
    	// The festival style hides the dial; any other style builds its ClockInfo and stores it in
    	// ClockManager before the dial is set.
    	if (id != ClockManager.getInstance().getFestivalStyleId()) {			
	    	ClockInfo info = ClockManager.getInstance().buildClockInfo(id);
	    	ClockManager.getInstance().setClockInfo(info);
	        for (int i = 0; i < mStyleAmount; i++) {
	            // The loop only tests whether some edge exceeds the id, and the image comes from
	            // info; an mDial of -1 hides the dial, and if no edge among the first mStyleAmount
	            // exceeds the id, the dial is left as it was.
	            if (id < ClockStyleData.EDGE_OF_EACH_STYLE[i]) {
	                if (-1 != info.mDial) {
	                    mDial.setVisibility(View.VISIBLE);
	                    mDial.setImageResource(info.mDial);
	                } else {
	                	mDial.setVisibility(View.GONE);
	                }
	                break;
	            }
	        }
    	} else {
    		mDial.setVisibility(View.GONE);
    	}
	}

    /**
     * 更新表盘
     */
    private void updateClock() {
    	// 是否有节日主题
    	boolean isFestival = ClockManager.getInstance().isFestivalToday();
    	boolean isRandomStyle = false;
        // prefId is kept apart from id because, under random and festival styles, mStyleId stores
        // the saved id rather than the resolved one.
        int prefId = Preferences.getClockStyleId();
        int id = prefId;
        if (isFestival) {
        	id = ClockStyleData.EDGE_OF_EACH_STYLE[16] - 1;
        } else {
        	if (ClockManager.getInstance().isRandomClockStyle(id)) {
        		id = ClockManager.getInstance().getCurrentRandomStyleId();
        		isRandomStyle = true;
            }
        }
        
        // Rebuilds when the resolved id differs from the stored one or a festival has just ended;
        // e.g. with a random saved id, mStyleId holds the saved id and id the current random id,
        // so unless they are equal each call rebuilds.
        if (mStyleId != id || (mIsFestivalEnable && !isFestival)) {
        	updateClockBackground(id);
        	addClockItem(id);
        	
        	if (isRandomStyle || isFestival) {
            	mStyleId = prefId;
			} else {
				mStyleId = id;
			}
        } else if (isCustomClock(id)) {
        	boolean isDifferBg = false;
        	if (mClock != null) {
        		isDifferBg = ((ClockStyleCustom)mClock).isDifferBg();
        	}
        	if (isDifferBg) {
        		addClockItem(id);
        	}
        }
        // Stored last so that the next call can detect a festival turning off.
        mIsFestivalEnable = isFestival;
    }
    
    private boolean isCustomClock(int id) {
    	// Custom styles are the ids from the edge at index 10 up to, but not including, the edge
    	// at index 11.
    	return id < ClockStyleData.EDGE_OF_EACH_STYLE[11] 
                && id >= ClockStyleData.EDGE_OF_EACH_STYLE[10];
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        LogUtils.debug2(TAG_NOTIFICATION, "onNotificationPosted");
        // Each posted or removed notification, single or batch, syncs the subpage with the whole
        // cache rather than applying the one change.
        updateNotification();
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        LogUtils.debug2(TAG_NOTIFICATION, "onNotificationRemoved");
        updateNotification();
    }

	public void onBatchNotificationPosted() {
		LogUtils.debug2(TAG_NOTIFICATION, "onBatchNotificationPosted");
        updateNotification();
	}

	@Override
	public void onBatchNotificationRemoved() {
		LogUtils.debug2(TAG_NOTIFICATION, "onBatchNotificationRemoved");
        updateNotification();
	}

    /**
     * 添加样式试图
     * @param id 当前需要显示的样式
     */
    private void addClockItem(int id) {
        addClockItem(id, false);
    }
    
    /**
     * 添加样式试图
     * @param id 当前需要显示的样式
     * @param isAsync true表示异步加载时钟
     */
    private void addClockItem(int id, boolean isAsync) {
    	// Bumping the id first makes any worker build still running stale, so that build destroys
    	// its clock instead of attaching it; the old clock is destroyed before a new one is made.
    	mClockBuildId++;
    	if (mClock != null) {
			mClock.destroy();
			mClock = null;
		}
    	
    	if (!ClockManager.getInstance().isValidStyle(id)) {
    		id = 22;
    		Preferences.setClockStyleId(id);
		}
    	// Example: setupData starts async build 1; if onResume then rebuilds synchronously as
    	// build 2, build 1's clock is destroyed when it arrives.
    	if (isAsync) {
    		asyncCreateClock(id);
    	} else {
    		mClock = ClockManager.getInstance().createClockStyle(id);
            updateClockView();
    	}
    }
    
    private void updateClockView() {
    	if (mClockContainer != null) {
    		mClockContainer.removeAllViews();
			// A width and height of -1 are MATCH_PARENT, so the clock fills the container; the
			// breath light and status region are refreshed after each attach.
			mClockContainer.addView(mClock, -1, -1);
			
			// 更新呼吸灯
            BreathLightManager.getInstance().refreshBreathLight();
            StatusRegionPolicy.getInstance().refresh();
		}
    }
    
    private void asyncCreateClock(final int id) {
        // The build id is captured on the calling thread, then compared on the handler's thread
        // once the build is done.
        final int buildId = mClockBuildId;
        new Thread(new Runnable() {
            @Override
            public void run() {
            	// mLock lets only one worker build at a time.
            	synchronized (mLock) {
            		final BaseClockStyle clock = ClockManager.getInstance().createClockStyle(id);
            		final Handler handler = mHandler;
            		// If the handler is already gone when the build finishes, the new clock is
            		// destroyed at once.
            		if (handler == null && clock != null) {
            			clock.destroy();
            		}
            		if (handler != null) {
            			handler.post(new Runnable() {
            				@Override
            				public void run() {
            					// Checked again on the handler's thread, so destruction or a newer
            					// build after posting also leads to destroy.
            					if (mHandler != null && buildId == mClockBuildId) {
            						mClock = clock;
            						updateClockView();
            					} else if (clock != null) {
            						clock.destroy();
            					}
            				}
            			});
            		}
            	}
            }
        }).start();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // Down records the start height, move drags the ring-mode view, and up or cancel snaps it
        // back; every event is then passed to the gesture detector, whose result is returned.
        if (action == MotionEvent.ACTION_DOWN){
    		mRingMode.setDownY(event.getY());
    	}else if (MotionEvent.ACTION_MOVE == action){
    		mRingMode.setOffset(event.getY());
    	}else if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action){
    		mRingMode.rollback();
    	}
        return mDetector.onTouchEvent(event);
    }

    /**
     * 默认手势识别监听类
     */
    private class DefaultGestureListener extends GestureDetector.SimpleOnGestureListener {
    	@Override
    	public boolean onScroll (MotionEvent e1, MotionEvent e2, float distanceX, float distanceY){
    		// Scrolls are consumed with no action, leaving vertical drags to the ring-mode
    		// handling in onTouch.
    		return true;
    	}
    	
    	@Override
    	public boolean onDown (MotionEvent e){
    		return true;
    	}

        @Override
        public void onLongPress(MotionEvent e) {
            // Vibrates for 100 ms, then opens the settings page with a flag marking this page as
            // the source.
            VibrateUtils.vibrate2(VAppImpl.getApp().getContext(), 100L);

            Bundle bundle = new Bundle();
            bundle.putBoolean("key.CLOCK_SETTING_FROM_CLOCK_PAGE", true);
            PageManager.getInstance().openPage(ClockSettingPage.class, bundle);
        }
    }

	@Override
	public void onRemoveView() {
		// Called after the subpage removed its own view; it is stopped and dropped, so the next
		// updateNotification builds a new one.
		if (mNotificationPage != null) {
    		mNotificationPage.onPause();
    		mNotificationPage.onStop();
    		mNotificationPage.onDestroyView();
    		mNotificationPage = null;
    	}
	}

    @Override
    public void onDestroyView() {
        LogUtils.debug2(TAG, "ClockPage::onDestroyView");
        // Unregistering first stops notification callbacks from rebuilding the subpage during
        // teardown.
        NotificationCache.getInstance().removeListener(this);

        // The handler is dropped first, so a background clock build that finishes later, or whose
        // clock is already posted, destroys its clock rather than attaching it.
        mHandler = null;
        if (mClock != null) {			
            mClock.destroy();
            mClock = null;
        }
        
        if (mNotificationPage != null) {
        	mNotificationPage.onDestroyView();
        	mNotificationPage = null;
        }
        if (getView() != null) {
			getView().setOnTouchListener(null);
		}
		if (mRingMode != null) {
            mRingMode.destroy();
            mRingMode = null;
        }
		
		if (mClockCallback != null) {
			// Removes the same callback instance registered in setupListener, so the manager stops
			// triggering updateClock.
			ClockManager.getInstance().removeClockCallback(mClockCallback);
			mClockCallback = null;
		}
        mNotificationView = null;
        mContext = null;
        super.onDestroyView();
    }

    @Override
    public int getThemeColor() {
    	// Before a clock is attached, e.g. while the worker build runs, the base class color is
    	// used.
    	return mClock != null ? mClock.getClockInfo().mThemeColor : super.getThemeColor();
    }
}
