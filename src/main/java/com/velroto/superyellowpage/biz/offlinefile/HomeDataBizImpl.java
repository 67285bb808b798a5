/*
 * Supplies the home-screen HomeEntity from the network or from the cached c0.json under
 * Constant.APP_DB_PATH. The getHomeData overloads queue a request on the short pool, while
 * requestOnlineHomeData uses the long pool. The getLocalHomeData variants parse the first line of
 * c0.json on the calling thread and may first queue a refresh of the city list and online data.
 * The caller thus gets cached data at once and fresh data through the callback.
 */
package com.velroto.superyellowpage.biz.offlinefile;

import android.content.Context;
import android.text.TextUtils;

import com.pelnerix.android.common.job.AsyncJobListener;
import com.pelnerix.android.common.pool.ThreadManager;
import com.pelnerix.android.common.utils.Logger;
import com.velroto.superyellowpage.AsyncDataCallback;
import com.velroto.superyellowpage.biz.LogicBizFactory;
import com.velroto.superyellowpage.modelbean.HomeEntity;
import com.velroto.superyellowpage.parser.HomeEntityParser;
import com.velroto.superyellowpage.req.OfflineHomeDataReq;
import com.velroto.superyellowpage.req.OnlineHomeDataReq;
import com.velroto.superyellowpage.utils.Constant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;

public class HomeDataBizImpl implements HomeDataBiz{

    private static final String TAG = HomeDataBizImpl.class.getSimpleName();

    private Context context;

    public HomeDataBizImpl(Context context) {
        this.context = context;
    }

    @Override
    public void getHomeData(AsyncDataCallback<HomeEntity> callback){
        OnlineHomeDataReq onlineHomeDataReq = new OnlineHomeDataReq(context, callback);
        ThreadManager.getInstance().getShortPool().execute(onlineHomeDataReq);
    }

    @Override
    public void getHomeData(AsyncDataCallback<HomeEntity> callback, AsyncJobListener asyncJobListener){
        // This overload uses the offline request instead and also attaches the listener.
        OfflineHomeDataReq offlineHomeDataReq = new OfflineHomeDataReq(context, callback);
        offlineHomeDataReq.addListener(asyncJobListener);
        ThreadManager.getInstance().getShortPool().execute(offlineHomeDataReq);
    }

    @Override
    public HomeEntity getLocalHomeData(boolean loadAsyncData) {
        Logger.i(TAG, "requestLocalData");
        HomeEntity homeEntity = null;
        File file = new File(Constant.APP_DB_PATH + "c0.json");
        Logger.i(TAG, "file url = " + file);
        // With loadAsyncData set, the online home data is queued before the file is read. The
        // return value therefore comes from the file as it stands when it is read.
        if (loadAsyncData) {
            loadAsyncData();
        }
        // Returns null when c0.json is absent, holds an empty first line, or fails to parse.
        if(file.isFile() && file.exists()){
            homeEntity = initOfflineData(file);
        }
        return homeEntity;
    }

    private void loadAsyncData() {
        LogicBizFactory.createCityDataBiz().requestCityList();

        // Passes no callback to the online request.
        requestOnlineHomeData(null);
    }

    private void loadAsyncData(AsyncDataCallback<HomeEntity> callback) {
        LogicBizFactory.createCityDataBiz().requestCityList();

        requestOnlineHomeData(callback);
    }

    /**
     * 加载offline数据
     */
    private HomeEntity initOfflineData(File file) {
        HomeEntity homeEntity = null;
        try {
            // The reader uses the platform default charset.
            InputStreamReader isr = new InputStreamReader(new FileInputStream(file));
            BufferedReader br = new BufferedReader(isr);
            try {
                // Only the first line is read, so the whole JSON document must be stored on one
                // line. End of file or an empty line leaves homeEntity null.
                String mimeTypeLine = br.readLine();
                if (mimeTypeLine != null) {
                    Logger.i(TAG, "read cache file==" + mimeTypeLine);
                    if (!TextUtils.isEmpty(mimeTypeLine)) {
                        HomeEntityParser homeParser = new HomeEntityParser();
                        homeEntity = homeParser.parseJSON(mimeTypeLine);
                    }
                }
            } finally {
                // Closing br also closes the wrapped reader and stream, even when parsing throws.
                br.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return homeEntity;
    }

    @Override
    public void requestOnlineHomeData(AsyncDataCallback<HomeEntity> asyncDataCallback) {
        OnlineHomeDataReq onlineHomeDataReq = new OnlineHomeDataReq(context, asyncDataCallback);
        ThreadManager.getInstance().getLongPool().execute(onlineHomeDataReq);
    }

    @Override
    public HomeEntity getLocalHomeData(AsyncDataCallback<HomeEntity> callback) {
        Logger.i(TAG, "requestLocalData ");
        HomeEntity homeEntity = null;
        File file = new File(Constant.APP_DB_PATH + "c0.json");
        Logger.i(TAG, "file url = " + file);
        // Unlike the boolean overload, this one always starts the refresh and forwards callback to
        // the online request.
        loadAsyncData(callback);
        if(file.isFile() && file.exists()){
            homeEntity = initOfflineData(file);
        }
        return homeEntity;
    }
}
