/*
 * Runs as the notification listener service that drives the cover display. onCreate only records
 * the instance, app and session; onStartCommand then runs initialize once, and only after the
 * session is verified. initialize subscribes this object to screen, date-time, call, power and
 * cover events, and, depending on control type, to the hall sensor or a proximity lock holder. For
 * the CLOCK product it also builds the music, notification-cache, breath-light and refresh
 * helpers. After that, cover, screen, call and battery callbacks drive the breath-light manager's
 * background, clock window and pages, while filtered notifications reach the cache through the
 * main handler. onDestroy releases the singletons and each helper that was set, then clears the
 * static instance.
 */
package com.lanveno.vservice;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RemoteController;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.lanveno.common.AppEnvironment;
import com.lanveno.common.battery.BatteryStatus;
import com.lanveno.common.channel.net.HttpClientManager;
import com.lanveno.common.proximity.LockHolder;
import com.lanveno.common.listener.DateTimeListener;
import com.lanveno.common.listener.HeadsetPlugListener;
import com.lanveno.common.listener.ScreenOnOffListener;
import com.lanveno.common.notification.CoverDetector;
import com.lanveno.common.notification.NotificationCache;
import com.lanveno.common.notifyaccess.NotificationAccessHelper;
import com.lanveno.common.util.LogUtils;
import com.lanveno.vservice.call.CallStateRecorder;
import com.lanveno.vservice.event.IdlePolicy;
import com.lanveno.vservice.event.NotificationParser;
import com.lanveno.vservice.event.RefreshPolicy;
import com.lanveno.vservice.event.StatusRegionPolicy;
import com.lanveno.vservice.event.TimerPolicy;
import com.lanveno.vservice.factory.FlashlightManagerFactory;
import com.lanveno.vservice.handler.MusicUpdateHandler;
import com.lanveno.vservice.handler.PhoneStateHandler;
import com.lanveno.vservice.listener.HallSensorListener;
import com.lanveno.vservice.manager.BreathLightManager;
import com.lanveno.vservice.manager.ClockManager;
import com.lanveno.vservice.manager.MediaKeyHelper;
import com.lanveno.vservice.manager.NotificationManager;
import com.lanveno.vservice.manager.PageManager;
import com.lanveno.vservice.manager.PhoneManager;
import com.lanveno.vservice.manager.PowerStateManager;
import com.lanveno.vservice.model.DataCache;
import com.lanveno.vservice.model.MainDBHelper;
import com.lanveno.vservice.model.PhoneInfo;
import com.lanveno.vservice.model.Session;
import com.lanveno.vservice.model.StatHelper;
import com.lanveno.vservice.ui.page.CallPage;
import com.lanveno.vservice.ui.page.ChargingPage;
import com.lanveno.vservice.utils.EventStats;
import com.lanveno.vservice.utils.PermissionUtils;
import com.lanveno.vservice.utils.PlatformUtils;
import com.lanveno.vservice.utils.Preferences;
import com.lanveno.vservice.utils.WallpaperSwitcher;

/**
 * Implements the callback interface of every event source, so one object receives preference,
 * remote-controller, cover, date-time, screen, call, hall-sensor and power events.
 */
@TargetApi(19)
public class VService extends NotificationListenerService implements SharedPreferences.OnSharedPreferenceChangeListener,
        RemoteController.OnClientUpdateListener, CoverDetector.CoverListener, DateTimeListener.DateTimeCallback,
        ScreenOnOffListener.ScreenOnOffCallback, PhoneStateHandler.OnCallStateChangedListener,
        HallSensorListener.Callbacks, PowerStateManager.Callbacks {

    /**
     * Boolean intent extra. When it is true, onStartCommand creates the breath-light manager even
     * if initialize did not, for example because drawing overlays was not yet permitted or the
     * product is not CLOCK.
     */
    public static final String INIT_FLOAT_WINDOW_MANAGER = "INIT_float_window_manager";

    private static final String TAG = "UWin";

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null while no live service
     * exists.
     */
    private static VService mService = null;

    public static VService getInstance() {
        return mService;
    }

    private AppEnvironment mApp = null;
    private Session mSession = null;
    /**
     * Null until initialize runs. The notification callbacks only post to it once
     * mNotificationPolicy is set, and initialize assigns that field after this one.
     */
    private Handler mMainHandler = null;
    /**
     * Set at the start of initialize and never reset, so repeated onStartCommand calls run
     * initialize at most once per service instance.
     */
    private boolean mIsInitialized = false;
    /**
     * Mirrors the screen-switcher preference and is refreshed in onSharedPreferenceChanged. It
     * stays false until initialize reads the preference, so every cover, screen, call and battery
     * handler returns early before initialization and whenever the preference is off.
     */
    private boolean mIsCoverWindowEnabled = false;
    private StatHelper mStatHelper = null;
    private PowerManager mPowerManager = null;
    /**
     * This field and the remote-player, notification-cache and notification-manager fields are set
     * only for the CLOCK product; otherwise they stay null and the callbacks that use them do
     * nothing.
     */
    private MusicUpdateHandler mMusicUpdateHandler = null;
    private MediaKeyHelper mMusicRemotePlayer = null;
    private PhoneStateHandler mPhoneStateHandler = null; // 来电监听
    private PhoneManager mPhoneManager = null;
    private PowerStateManager mPowerStateManager = null;
    private NotificationCache mNotificationHandler = null;
    private NotificationManager mNotificationManager = null;
    /**
     * Created only for control type 1.
     */
    private HallSensorListener mHallSensorListener = null; // 霍尔传感器
    /**
     * Created only for control type 2.
     */
    private LockHolder mProximityPolicy = null; // 设置手机跟接近传感器策略
    private CoverDetector mCoverStateHandler = null; // 手机盖合盖打开
    private ScreenOnOffListener mScreenStateListener = null; // 屏幕亮灭屏
    /**
     * Set in initialize only for the CLOCK product when overlays are permitted, or later through
     * the INIT_FLOAT_WINDOW_MANAGER extra. Every window step in the cover, screen, call and
     * battery handlers is skipped while it is null.
     */
    private BreathLightManager mFloatWindowManager = null;
    private DateTimeListener mDateTimeListener = null;
    private NotificationParser mNotificationPolicy = null;
    private TimerPolicy mAccessServerPolicy = null;
    /**
     * CLOCK product only. mShowClockWindowRunnable schedules its refresh.
     */
    private RefreshPolicy mCoverLightPolicy = null;
    private HeadsetPlugListener mHeadsetPlugListener = null;

    // 亮灭屏时间
    private long mLastScreenOnTime = SystemClock.elapsedRealtime();

    /**
     * Only captures the instance, app and session here. The rest of the setup waits for
     * onStartCommand, because it depends on the session being verified.
     */
    @Override
    public void onCreate() {
        LogUtils.info2(TAG, "onCreate");
        super.onCreate();
        mService = this;
        mApp = VAppImpl.getApp();
        mSession = mApp.getSession();
    }

    private void toggleNotificationListenerService() {
        NotificationAccessHelper.getInstance().toggleNotificationListener(this);
    }

    /**
     * Registers this service with each event source and builds the helpers for this product.
     * mIsInitialized is set before any registration, so onStartCommand never calls this twice.
     */
    private void initialize() {
        LogUtils.debug2(TAG, "Vservice :: initialize  " + this.hashCode());
        mIsInitialized = true;
        toggleNotificationListenerService();
        mStatHelper = mApp.getStatHelper();
        mMainHandler = mApp.getMainHandler();
        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mIsCoverWindowEnabled = Preferences.isScreenSwitcher();
        // Keeps mIsCoverWindowEnabled in sync through onSharedPreferenceChanged after the value
        // read just above.
        Preferences.registerPrefListener(this);
        mPhoneStateHandler = PhoneStateHandler.getInstance();
        mPhoneStateHandler.addStateListener(this); // 来电监听
        CallStateRecorder.getInstance().start();
        mPhoneManager = PhoneManager.getInstance();
        mPowerStateManager = PowerStateManager.getInstance();
        mPowerStateManager.addCallbacks(this);
        mScreenStateListener = ScreenOnOffListener.getInstance(this);
        mScreenStateListener.start();
        mScreenStateListener.addCallback(this);
        mDateTimeListener = DateTimeListener.getInstance(this);
        mDateTimeListener.start();
        mDateTimeListener.addCallback(this);
        mNotificationPolicy = NotificationParser.getInstance();
        mHeadsetPlugListener = HeadsetPlugListener.register(this);

        // 根据不同产品初始化不同的布置
        int controlType = mApp.getControlType();
        PlatformUtils.getPhoneType();
        // Control type 1 uses the hall sensor, whose callbacks are forwarded to the cover
        // detector. Control type 2 uses a proximity lock holder for both screen-on and screen-off
        // modes. Any other value sets up neither.
        if (1 == controlType) {
            mHallSensorListener = HallSensorListener.getInstance();
            mHallSensorListener.start();
            mHallSensorListener.setCallbacks(this);
        } else if (2 == controlType) {
            mProximityPolicy = LockHolder.create(VAppImpl.getApp(), LockHolder.MODE_SCREEN_ON | LockHolder.MODE_SCREEN_OFF);
        }
        // Registered for every control type. With control type 1, the hall-sensor callbacks below
        // feed this same shared detector.
        mCoverStateHandler = CoverDetector.getInstance();
        mCoverStateHandler.addListener(this);
        String productCode = mApp.getProductCode();
        // The CLOCK product code selects the extra helpers. Other products leave them null, so
        // music, notification-cache and window work is skipped.
        if (ProductType.CLOCK.getProductCode().equals(productCode)) {
            mMusicUpdateHandler = MusicUpdateHandler.getInstance();
            mMusicRemotePlayer = MediaKeyHelper.getInstance();
            mNotificationHandler = NotificationCache.getInstance();
            mNotificationManager = NotificationManager.getInstance();

            // Without overlay permission the manager stays null here. A later start carrying
            // INIT_FLOAT_WINDOW_MANAGER can still create it.
            if (PermissionUtils.canDrawOverlays(this)) {
                mFloatWindowManager = BreathLightManager.getInstance();
            }

            mCoverLightPolicy = RefreshPolicy.getInstance();
        }
        // Restarts the screen-on timer from initialization so the first onScreenOff measures from
        // here. The value is also shared through the data cache.
        mLastScreenOnTime = SystemClock.elapsedRealtime();
        mApp.getDataCache().put(DataCache.KEY_LAST_SCREEN_ON_TIME, mLastScreenOnTime);
    }

    /**
     * Returns START_STICKY, so the system restarts the service after killing it. Such a restart
     * can deliver a null intent, which the extra check tolerates.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.info2(TAG, "onStartCommand, startID=" + startId);
        if (intent != null && intent.getBooleanExtra(INIT_FLOAT_WINDOW_MANAGER, false)) {
            mFloatWindowManager = BreathLightManager.getInstance();
        }
        // While the session is missing or unverified, each start does nothing beyond the extra
        // check. The first start after verification runs initialize.
        if (!mIsInitialized && mSession != null && mSession.isVerified()) {
            initialize();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        LogUtils.info2(TAG, "onDestroy");
        HttpClientManager.getInstance().reset();
        Preferences.unregisterPrefListener(this);
        // These singletons are released whether or not initialize ran, before the managers below:
        // releasing them reaches the date-time listener and the status region's managers.
        IdlePolicy.getInstance().release();
        ClockManager.getInstance().release();
        StatusRegionPolicy.releaseInstance();
        FlashlightManagerFactory.getFlashlightManager().destroyInstance();
        // The handler exists only if initialize ran. Removing the pending clock runnable keeps it
        // from using the breath-light manager after that manager is destroyed just below.
        if (mMainHandler != null) {
            mMainHandler.removeCallbacks(mShowClockWindowRunnable);
        }
        if (mFloatWindowManager != null) {
            mFloatWindowManager.destroyInstance();
            mFloatWindowManager = null;
        }
        if (mHeadsetPlugListener != null) {
            mHeadsetPlugListener.unregister();
            mHeadsetPlugListener = null;
        }
        if (mCoverLightPolicy != null) {
            mCoverLightPolicy.release();
            mCoverLightPolicy = null;
        }
        if (mAccessServerPolicy != null) {
            mAccessServerPolicy.release();
            mAccessServerPolicy = null;
        }
        if (mNotificationPolicy != null) {
            mNotificationPolicy = null;
        }
        if (mCoverStateHandler != null) {
            mCoverStateHandler.release();
            mCoverStateHandler = null;
        }
        if (mHallSensorListener != null) {
            mHallSensorListener.stop();
            mHallSensorListener = null;
        }
        if (mProximityPolicy != null) {
            mProximityPolicy.release();
            mProximityPolicy = null;
        }
        if (mMusicRemotePlayer != null) {
            mMusicRemotePlayer.destroy();
            mMusicRemotePlayer = null;
        }
        if (mMusicUpdateHandler != null) {
            mMusicUpdateHandler.release();
            mMusicUpdateHandler = null;
        }
        if (mPhoneManager != null) {
            mPhoneManager.destroy();
            mPhoneManager = null;
        }
        if (mScreenStateListener != null) {
            mScreenStateListener.release();
            mScreenStateListener = null;
        }
        if (mDateTimeListener != null) {
            mDateTimeListener.release();
            mDateTimeListener = null;
        }
        if (mPowerStateManager != null) {
            mPowerStateManager.release();
            mPowerStateManager = null;
        }
        if (mPhoneStateHandler != null) {
            mPhoneStateHandler.release();
            mPhoneStateHandler = null;
        }
        if (mNotificationManager != null) {
            mNotificationManager.release();
            mNotificationManager = null;
        }
        if (mNotificationHandler != null) {
            mNotificationHandler.release();
            mNotificationHandler = null;
        }
        // Cleared only if it still refers to this object, so destroying an older instance cannot
        // null out a newer one.
        if (mService == this) {
            mService = null;
        }

        super.onDestroy();
    }

    /**
     * Media keys are registered on each bind and on rebind, and unregistered on unbind, but only
     * when the CLOCK product created the remote player.
     */
    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.info2(TAG, "onBind");
        if (mMusicRemotePlayer != null) {
            mMusicRemotePlayer.registerMediaKeys();
        }
        toggleNotificationListenerService();
        return super.onBind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.info2(TAG, "onUnbind");
        if (mMusicRemotePlayer != null) {
            mMusicRemotePlayer.unregisterMediaKeys();
        }
        // Returning true asks the system to call onRebind, rather than onBind, when a client binds
        // again.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        LogUtils.info2(TAG, "onRebind");
        if (mMusicRemotePlayer != null) {
            mMusicRemotePlayer.registerMediaKeys();
        }
        super.onRebind(intent);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the screen-switcher key is handled; every other key is ignored.
        if ("key_screen_switcher".equals(key)) {
            mIsCoverWindowEnabled = Preferences.isScreenSwitcher();
            return;
        }
    }

    @Override
    public void onNotificationPosted(final StatusBarNotification sbn) {
        LogUtils.debug2("UWinNotification", "VService::onNotificationPosted:" + sbn);
        // Filtering runs on the listener's calling thread. The cache update is posted to the main
        // handler, so additions and removals reach the cache in posting order on that handler's
        // thread. A non-null policy implies initialize ran, so the handler is already set.
        if (mNotificationPolicy != null && mNotificationPolicy.shouldHandle(sbn)) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked when the task runs, because the cache exists only for the CLOCK
                    // product and onDestroy may null it before a posted task executes.
                    if (mNotificationHandler != null) {
                        mNotificationHandler.addNotification(sbn);
                    }
                }
            });
        }
    }

    @Override
    public void onNotificationRemoved(final StatusBarNotification sbn) {
        LogUtils.trace2("UWinNotification", "VService::onNotificationRemoved:" + sbn);
        // Same filter and hand-off as onNotificationPosted, so a removal is only forwarded for
        // notifications that shouldHandle also accepts.
        if (mNotificationPolicy != null && mNotificationPolicy.shouldHandle(sbn)) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mNotificationHandler != null) {
                        mNotificationHandler.removeNotification(sbn);
                    }
                }
            });
        }
    }

    /**
     * This and the other remote-controller callbacks forward to the music update handler. It
     * exists only for the CLOCK product, so other products drop these updates.
     */
    @Override
    public void onClientChange(boolean clearing) {
        if (mMusicUpdateHandler != null) {
            mMusicUpdateHandler.handleClientChange(clearing);
        }
    }

    @Override
    public void onClientPlaybackStateUpdate(int state) {
        if (mMusicUpdateHandler != null) {
            mMusicUpdateHandler.handlePlaybackStateChange(state);
        }
    }

    @Override
    public void onClientPlaybackStateUpdate(int state, long stateChangeTimeMs, long currentPosMs, float speed) {
        if (mMusicUpdateHandler != null) {
            mMusicUpdateHandler.updatePlaybackState(state, stateChangeTimeMs, currentPosMs, speed);
        }
    }

    @Override
    public void onClientTransportControlUpdate(int transportControlFlags) {
        if (mMusicUpdateHandler != null) {
            mMusicUpdateHandler.handleTransportControlUpdate(transportControlFlags);
        }
    }

    @Override
    public void onClientMetadataUpdate(RemoteController.MetadataEditor metadataEditor) {
        if (mMusicUpdateHandler != null) {
            mMusicUpdateHandler.handleMetadataUpdate(metadataEditor);
        }
    }

    /**
     * Time-zone, date and tick changes need no action here; only the hourly callback does work.
     */
    @Override
    public void onTimeZoneChanged(String timeZone) {
    }

    @Override
    public void onDateTimeChanged(int year, int month, int day, int week) {
    }

    @Override
    public void onHourTimeChanged(int year, int month, int day, int week, int hour) {
        // Runs only on Fridays (week 5) at 15:00.
        if (week == 5 && hour == 15) {
            mNotificationPolicy.onDailyCheck();
        }
    }

    @Override
    public void onTimeTick(long millisec) {
    }

    @Override
    public void onCover() {
        LogUtils.debug2("UWinCover", "VService::onCover");

        // The check uses the cached flag instead of reading preferences on every cover event.
        if (!mIsCoverWindowEnabled) {
            LogUtils.debug2("UWinCover", "mIsCoverWindowEnabled=" + mIsCoverWindowEnabled);
            return;
        }

        // 统计拿目镜次数
        EventStats.logCoverCount();
        // ID_CLOSE_COVER counts cover events. onUncover records ID_OPEN_COVER.
        mStatHelper.insertValue(MainDBHelper.UserStatID.ID_CLOSE_COVER);
        // The background is created first, then shown after a 2000 ms delay when the screen is
        // already on with control type 2, and shown at once otherwise. The clock window follows 50
        // ms later through mShowClockWindowRunnable.
        if (mFloatWindowManager != null) {
            mFloatWindowManager.createBackground();
            if (mPowerManager.isScreenOn() && 2 == mApp.getControlType()) {
                mFloatWindowManager.postShowBackground(2000L);
            } else {
                mFloatWindowManager.showBackground();
            }
            // Removing any pending post first keeps rapid repeated cover events from queueing more
            // than one clock-window show.
            mMainHandler.removeCallbacks(mShowClockWindowRunnable);
            mMainHandler.postDelayed(mShowClockWindowRunnable, 50);
        }
    }

    @Override
    public void onUncover() {
        LogUtils.debug2("UWinCover", "VService::onUncover");

        if (!mIsCoverWindowEnabled) {
            LogUtils.debug2("UWinCover", "mIsCoverWindowEnabled=" + mIsCoverWindowEnabled);
            return;
        }

        NotificationParser.getInstance().setActive(false);
        mStatHelper.insertValue(MainDBHelper.UserStatID.ID_OPEN_COVER);
        // Cancels a clock-window show still waiting from onCover, so closing and opening the cover
        // within 50 ms does not bring the clock up after opening.
        mMainHandler.removeCallbacks(mShowClockWindowRunnable);
        if (mFloatWindowManager != null) {
            mFloatWindowManager.destroyClockWindow();
            // Waking the screen and dismissing the keyguard depend on the uncover-screen-on
            // preference, and also require the breath-light manager.
            if (Preferences.isUncoverScreenOn()) {
                mPowerStateManager.wakeUpScreen();
                mApp.dismissKeyguard();
            }
        }
    }

    /**
     * Posted only from onCover, and only when mFloatWindowManager is non-null. It builds and shows
     * the clock window, schedules the refresh, shows the status region and animates the clock in.
     */
    private Runnable mShowClockWindowRunnable = new Runnable() {
        @Override
        public void run() {
            mFloatWindowManager.createClockWindow();
            mFloatWindowManager.showClockWindow();
            mCoverLightPolicy.scheduleRefresh();
            mFloatWindowManager.showStatusRegion();
            mFloatWindowManager.animateClockIn();
            // If the screen is off when this runs, the clock is paused, matching the covered
            // branch of onScreenOff.
            if (!mPowerManager.isScreenOn()) {
                mFloatWindowManager.pauseClockWindow();
            }
        }
    };

    @Override
    public void onScreenOn() {
        LogUtils.debug2("UWinCover", "VService::onScreenOn");

        if (!mIsCoverWindowEnabled) {
            LogUtils.debug2("UWinCover", "mIsCoverWindowEnabled=" + mIsCoverWindowEnabled);
            return;
        }

        // The proximity lock holder exists only for control type 2 and follows each screen change.
        if (mProximityPolicy != null) {
            mProximityPolicy.onScreenOn();
        }
        if (mFloatWindowManager != null) {
            // With the cover closed, the full cover display is rebuilt and resumed. With it open,
            // only the clock window is removed.
            if (mCoverStateHandler.isCovered()) {
                mFloatWindowManager.createBackground();
                mFloatWindowManager.createClockWindow();
                mFloatWindowManager.showBackground();
                mFloatWindowManager.showClockWindow();
                mFloatWindowManager.resumeClockWindow();
                mFloatWindowManager.showStatusRegion();
            } else {
                mFloatWindowManager.destroyClockWindow();
            }
        }

        // Marks the start of the interval that onScreenOff records as ID_SCREEN_ON_TIME. Like the
        // recording there, this is skipped while the cover window is disabled.
        mLastScreenOnTime = SystemClock.elapsedRealtime();
        mApp.getDataCache().put(DataCache.KEY_LAST_SCREEN_ON_TIME, mLastScreenOnTime);
    }

    @Override
    public void onScreenOff() {
        LogUtils.debug2("UWinCover", "VService::onScreenOff");

        if (!mIsCoverWindowEnabled) {
            LogUtils.debug2("UWinCover", "mIsCoverWindowEnabled=" + mIsCoverWindowEnabled);
            return;
        }

        if (mProximityPolicy != null) {
            mProximityPolicy.onScreenOff();
        }
        if (mFloatWindowManager != null) {
            // Cancels animations and hides everything first, then shows it again in a paused state
            // only when covered. A covered screen-off therefore ends with a static clock and
            // status region, and an uncovered one ends with both hidden.
            mFloatWindowManager.cancelAnimations();
            mFloatWindowManager.createBackground();
            mFloatWindowManager.createClockWindow();
            mFloatWindowManager.stopBreathLight();
            mFloatWindowManager.hideBackground();
            mFloatWindowManager.hideStatusRegion();
            if (mCoverStateHandler.isCovered()) {
                mFloatWindowManager.showBackground();
                mFloatWindowManager.showClockWindow();
                mFloatWindowManager.pauseClockWindow();
                mFloatWindowManager.showStatusRegion();
            }
        }

        // 统计亮屏时长
        if (mLastScreenOnTime != -1) {
            // Whole seconds, truncated. For example, 2500 ms gives 2. Periods under one second
            // give 0 and are not recorded under ID_SCREEN_ON_TIME.
            long screenTime = (SystemClock.elapsedRealtime() - mLastScreenOnTime) / 1000;
            if (screenTime > 0) {
                mStatHelper.insertValue(MainDBHelper.UserStatID.ID_SCREEN_ON_TIME, screenTime);
            }
        }
    }

    // HallSensor
    @Override
    public void onHallPositive() {
        // Hall events are forwarded to the shared cover detector that this service listens to.
        // They arrive only for control type 1, where initialize registers the callbacks.
        LogUtils.debug2("UWinCover", "VService::onHallPositive");
        CoverDetector.getInstance().notifyCovered();
    }

    @Override
    public void onHallNegative() {
        LogUtils.debug2("UWinCover", "VService::onHallNegative");
        CoverDetector.getInstance().notifyUncovered();
    }

    @Override
    public void onCallStateChanged(PhoneInfo phoneInfo) {
        if (!mIsCoverWindowEnabled) {
            LogUtils.debug2("UWinCover", "mIsCoverWindowEnabled=" + mIsCoverWindowEnabled);
            return;
        }

        // Once a call goes idle, PhoneManager restores its saved state if it reports a need. This
        // does not depend on the cover state or the breath-light manager.
        if (phoneInfo.mState == TelephonyManager.CALL_STATE_IDLE) {
            if (PhoneManager.getInstance().needsRestore()) {
                PhoneManager.getInstance().restore();
            }
        }

        // Changes made only while the cover is closed. An idle call closes the call page; any
        // other state opens it and, through hideBreathLight, stops the breath light, resets the
        // status region and deactivates the notification parser.
        if (mFloatWindowManager != null && mCoverStateHandler.isCovered()) {
            // Unless the long cover-light preference is on, the breath light is stopped on every
            // call-state change while covered.
            if (!Preferences.isCoverLightLongSwitcher()) {
                mFloatWindowManager.stopBreathLight();
            }
            if (phoneInfo.mState == TelephonyManager.CALL_STATE_IDLE) {
                PageManager.getInstance().closePage(CallPage.class);
            } else {
                PageManager.getInstance().openPage(CallPage.class);
                hideBreathLight();
            }
            // Runs in both branches, after the page change.
            BreathLightManager.getInstance().updateBreathLight();
            StatusRegionPolicy.getInstance().refresh();
        }
    }

    private void hideBreathLight() {
        BreathLightManager.getInstance().stopBreathLight();
        StatusRegionPolicy.getInstance().reset();
        NotificationParser.getInstance().setActive(false);
    }

    @Override
    public void onBatteryChanged(BatteryStatus status) {
        if (!mIsCoverWindowEnabled) {
            return;
        }
        // Pages change only while the cover is closed and the breath-light manager exists.
        // Otherwise the battery event is ignored here.
        if (mFloatWindowManager != null && mCoverStateHandler.isCovered()) {
            // Charging brings up the charging page; unplugging closes it.
            if (mPowerStateManager.isCharging()) {
                PageManager.getInstance().openPage(ChargingPage.class);
            } else {
                PageManager.getInstance().closePage(ChargingPage.class);
            }
            StatusRegionPolicy.getInstance().refresh();
            mFloatWindowManager.updateBreathLight();
        }
    }

    private void turnOnScreen() {
        PlatformUtils.getPhoneType();
        mPowerStateManager.wakeUpScreen();
    }

    /**
     * Counts calls while wallpaper switching is on. Each time the incremented count is a multiple
     * of the threshold, the count is reset and a switch is posted. With a threshold of 5, the
     * fifth call triggers it and counting restarts from zero. The delay is 500 ms when the screen
     * switcher is on, else 0. The threshold must be non-zero, since an integer modulo by zero
     * throws ArithmeticException.
     */
    private void countForSwitchWallpaper() {
        if (Preferences.isWallpaperSwitcher()) {
            if (Preferences.incrementCountToSwitchWp() % Preferences.getThresholdToSwitchWp() == 0) {
                Preferences.resetCountToSwitchWp();
                long delay = 0;
                if (Preferences.isScreenSwitcher()) {
                    delay = 500;
                }
                WallpaperSwitcher.getInstance().postSwitchWallpaper(delay);
            }
        }
    }

}
