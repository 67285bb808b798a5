package com.velroto.superyellowpage.biz;

import com.velroto.superyellowpage.modelbean.VelrotoLocation;

/**
 * The intelligent cache: the number data of the place the device is in.
 */
public interface IcacheBiz {
    void downloadIcacheFile(VelrotoLocation location);

    void downloadIcacheFile(double lng, double lat);
}
