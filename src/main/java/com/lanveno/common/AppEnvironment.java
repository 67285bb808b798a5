package com.lanveno.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.lanveno.common.channel.ChannelProxy;
import com.lanveno.common.threadpool.ThreadPool;
import com.lanveno.vservice.model.DataCache;
import com.lanveno.vservice.model.DataSecurity;
import com.lanveno.vservice.model.Session;
import com.lanveno.vservice.model.StatHelper;
import com.lanveno.vservice.model.VWallpaperManager;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The application as the common layer sees it: a Context that also owns the app-wide handlers,
 * worker pool, session, caches and the screens' entry points.
 */
public abstract class AppEnvironment extends Application {

    public abstract Context getContext();

    public abstract Handler getMainHandler();

    /** Handler of the app's background thread. */
    public abstract Handler getSecondHandler();

    public abstract Looper getSecondLooper();

    public abstract ThreadPool getThreadPool();

    /** The app's single preference file. */
    public abstract SharedPreferences getSharedPreferences();

    public abstract int getScreenWidth();

    public abstract int getScreenHeight();

    public abstract ImageLoader getImageLoader();

    /** The signing certificate of this package, sent with the verification request. */
    public abstract String getSignString();

    public abstract Session getSession();

    public abstract String getProductCode();

    /** 1: hall sensor, 2: proximity sensor. */
    public abstract int getControlType();

    public abstract DataCache getDataCache();

    public abstract StatHelper getStatHelper();

    public abstract ChannelProxy getChannelProxy();

    public abstract DataSecurity getDataSecurity();

    public abstract VWallpaperManager getVWallpaperManager();

    public abstract boolean isGuideFinished();

    public abstract void startMainActivity(Activity activity);

    public abstract void startGuideActivity(Activity activity);

    public abstract void startVService();

    public abstract void showBlackActivity(boolean showWhenLocked, boolean dismissKeyguard);

    public abstract void dismissBlackActivity();

    public abstract void dismissKeyguard();
}
