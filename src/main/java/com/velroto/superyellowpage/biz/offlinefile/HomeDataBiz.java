/*
 * Declares ways to get home-screen data: requests that deliver a HomeEntity through a callback, an
 * overload that also takes a job listener, and local reads that return a cached HomeEntity
 * directly.
 */
package com.velroto.superyellowpage.biz.offlinefile;

import com.pelnerix.android.common.job.AsyncJobListener;
import com.velroto.superyellowpage.AsyncDataCallback;
import com.velroto.superyellowpage.modelbean.HomeEntity;

public interface HomeDataBiz {

    public void requestOnlineHomeData(AsyncDataCallback<HomeEntity> asyncDataCallback);

    public void getHomeData(AsyncDataCallback<HomeEntity> asyncDataCallback);

    public void getHomeData(AsyncDataCallback<HomeEntity> asyncDataCallback, AsyncJobListener asyncJobListener);

    public HomeEntity getLocalHomeData(AsyncDataCallback<HomeEntity> callback);

    public HomeEntity getLocalHomeData(boolean loadAsyncData);
}
