package com.velroto.superyellowpage;

import com.velroto.superyellowpage.modelbean.VelrotoLocation;

/**
 * Online look-ups of the yellow-page service.
 */
public interface YellowPageApi {
    /** The place at the coordinates and its data package, or null. */
    VelrotoLocation queryAddressByGeo(double lng, double lat, int type);
}
