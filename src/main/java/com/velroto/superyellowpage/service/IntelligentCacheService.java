/*
 * Background service that, on each start while Wi-Fi data is enabled, uploads locally stored
 * number tags that have not been uploaded yet. At most once every two days it also checks for a
 * newer offline data package and requests a location, which drives a cache-file download. onCreate
 * builds the decoder, location and tag DAO helpers that the later methods rely on, and the service
 * lifecycle runs it before onStartCommand. Database and network work runs on the shared long-task
 * pool. The location request is posted on mHandler, and onDestroy cancels it together with
 * location updates.
 */
package com.velroto.superyellowpage.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

import com.pelnerix.android.common.http.NetUtils;
import com.pelnerix.android.common.pool.ThreadManager;
import com.pelnerix.android.common.utils.Logger;
import com.velroto.superyellowpage.LocationApi;
import com.velroto.superyellowpage.PkgDecoderApi;
import com.velroto.superyellowpage.biz.LogicBizFactory;
import com.velroto.superyellowpage.db.biz.DAOBizFactory;
import com.velroto.superyellowpage.db.biz.TagDaoBiz;
import com.velroto.superyellowpage.impl.VelrotoApiFactory;
import com.velroto.superyellowpage.modelbean.PkgInfo;
import com.velroto.superyellowpage.modelbean.TagTelephone;
import com.velroto.superyellowpage.modelbean.VelrotoLocation;

import java.util.List;

/**
 * 智能缓存的服务类
 */
public class IntelligentCacheService extends Service {

    protected static final String TAG = "IntelligentCacheService";

    /** 等待的时间（两天） */
    private static final long WAIT_TIME_MILLIS = 1000 * 60 * 60 * 24 * 2;

    /**
     * Preferences key holding the wall-clock millis of the last gated run; when absent it reads as
     * 0, so the first start always passes the two-day check.
     */
    private static final String TIME_TAG = "statistic_time";

    private static final String SHAREPREFERENCE_NAME = "super_yellowpage";

    /** 获取位置接口 */
    private LocationApi locationApi;

    /** 文件解码接口 */
    private PkgDecoderApi pkgDecoderApi;

    /** 标记数据接口，用于标记上传 */
    private TagDaoBiz mMarkDaoBiz;

    private SharedPreferences sp;
    /**
     * Created during construction with no explicit Looper, so it posts to the thread that builds
     * the service, normally the main thread.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onCreate() {
        Logger.d(TAG, "onCreate");
        super.onCreate();
        pkgDecoderApi = VelrotoApiFactory.createFileDecoderApi(IntelligentCacheService.this);
        locationApi = VelrotoApiFactory.createLocationApi(VelrotoApiFactory.LocationMode.YULORELOCATION);
        locationApi.initLocationParam(IntelligentCacheService.this);
        sp = getSharedPreferences(SHAREPREFERENCE_NAME, MODE_PRIVATE);
        mMarkDaoBiz = DAOBizFactory.createMarkDaoBiz(this);

    }

    /**
     * 上传没有上传的数据
     */
    private void uploadMarkData() {
        // Runs on a pool worker so the database read and network calls stay off the main thread;
        // one exception ends the whole loop, so the remaining numbers are not tagged in this pass.
        ThreadManager.getInstance().getLongPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null list would throw inside the try and be swallowed by the catch below,
                    // like any other failure here.
                    List<TagTelephone> datas = mMarkDaoBiz.getNonUploadedTels();
                    for (int i = 0; i < datas.size(); i++) {
                        // A fresh tag API is created for each number, given the application
                        // context rather than the service itself.
                        VelrotoApiFactory.createRecognitionTagApi(
                                IntelligentCacheService.this.getApplicationContext()).tagTelNumber(
                                datas.get(i).getNumber(), datas.get(i).getMarkTag());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 更新离线文件
     */
    private void updateOfflineData() {
        Logger.d(TAG, "updateOfflineData");
        ThreadManager.getInstance().getLongPool().execute(new Runnable() {

            @Override
            public void run() {
                // The update check uses the field decoder, while the installed version and the
                // download use decoders newly created from the factory.
                PkgInfo nPkg = pkgDecoderApi.checkPkgUpdate(IntelligentCacheService.this);
                int version = VelrotoApiFactory.createFileDecoderApi(IntelligentCacheService.this)
                        .getCurrentOfflineFileVersion();
                Logger.d(TAG, "version" + version);
                // Downloads only when a package came back, its version is strictly higher than the
                // installed one, and Wi-Fi data is still enabled at this later moment; e.g.
                // package ver 5 against installed 5 is skipped.
                if (nPkg != null && nPkg.getVer() > version
                        && NetUtils.isWifiDataEnable(IntelligentCacheService.this)) {
                    Logger.d(TAG, "nPkg" + nPkg.toString());
                    VelrotoApiFactory.createFileDecoderApi(IntelligentCacheService.this)
                            .downloadPkg(IntelligentCacheService.this, nPkg, 1);
                }
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without a network or Wi-Fi data nothing runs and the timestamp stays unchanged, so the
        // work is tried again on the next start.
        if (NetUtils.hasNetwork(this)) {
            long lastTime = sp.getLong(TIME_TAG, 0);

            if (NetUtils.isWifiDataEnable(getApplicationContext())) {
                // WAIT_TIME_MILLIS is 1000*60*60*24*2 = 172,800,000 ms, computed in int without
                // overflow; with lastTime 0 the difference is the whole clock value, so a first
                // run always qualifies.
                if ((System.currentTimeMillis() - lastTime) >= WAIT_TIME_MILLIS) {
                    updateOfflineData();
                }
                // Unlike the offline update and location steps, the tag upload is not gated by the
                // two-day wait and runs on every Wi-Fi start.
                uploadMarkData();
                if ((System.currentTimeMillis() - lastTime) >= WAIT_TIME_MILLIS) {
                    // The location request starts 60 seconds later on mHandler; if the service is
                    // destroyed first, onDestroy removes this pending runnable.
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            locationApi.startLocation(locationCallback);
                        }
                    }, 60000);

                    // The time is saved as soon as the work is scheduled, not when the download or
                    // location succeeds, so a failed attempt still waits two days; commit() writes
                    // synchronously on the calling thread.
                    sp.edit().putLong(TIME_TAG, System.currentTimeMillis()).commit();
                }
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed; a restart may
        // pass a null intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Passing null removes every pending callback and message, including the delayed location
        // start.
        mHandler.removeCallbacksAndMessages(null);
        locationApi.stopLocation();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only, so clients cannot bind to it.
        return null;
    }

    /**
     * Both branches check Wi-Fi again because the result may arrive well after onStartCommand made
     * its own check.
     */
    private LocationApi.LocationCallback locationCallback = new LocationApi.LocationCallback() {
        @Override
        public void locationSuccess(VelrotoLocation result) {
            Logger.d(TAG, "Address = " + result);
            if (NetUtils.isWifiDataEnable(getApplicationContext())) {
                LogicBizFactory.createIcacheBiz(getApplicationContext()).downloadIcacheFile(result);
            }
        }

        @Override
        public void locationFailed() {
            Logger.d(TAG, "Location failed");
            if (NetUtils.isWifiDataEnable(getApplicationContext())) {
                // Without a location fix, the cache file is fetched for these fixed coordinates
                // instead of being skipped.
                LogicBizFactory.createIcacheBiz(getApplicationContext()).downloadIcacheFile(
                        116.434727, 39.958874);
            }
        }
    };

}
