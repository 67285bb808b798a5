/*
 * Starts the intelligent-cache download for a location or for a coordinate pair by handing the
 * matching request job to the shared long pool. Both calls return before the download finishes.
 */
package com.velroto.superyellowpage.biz;

import android.content.Context;

import com.pelnerix.android.common.pool.ThreadManager;
import com.velroto.superyellowpage.modelbean.VelrotoLocation;
import com.velroto.superyellowpage.req.DownloadIcacheFileByCoorReq;
import com.velroto.superyellowpage.req.DownloadIcacheFileReq;

class IcacheBizImpl implements IcacheBiz {
    private final Context context;

    IcacheBizImpl(Context context) {
        this.context = context;
    }

    @Override
    public void downloadIcacheFile(VelrotoLocation location) {
        ThreadManager.getInstance().getLongPool().execute(new DownloadIcacheFileReq(context, location));
    }

    @Override
    public void downloadIcacheFile(double lng, double lat) {
        // The job's constructor takes longitude before latitude, the same order as this method.
        ThreadManager.getInstance().getLongPool().execute(new DownloadIcacheFileByCoorReq(context, lng, lat));
    }
}
