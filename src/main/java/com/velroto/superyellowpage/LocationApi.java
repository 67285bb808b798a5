package com.velroto.superyellowpage;

import android.content.Context;

import com.velroto.superyellowpage.modelbean.VelrotoLocation;

/**
 * The device's location together with the data package for it.
 */
public interface LocationApi {
    interface LocationCallback {
        void locationSuccess(VelrotoLocation result);

        void locationFailed();
    }

    void initLocationParam(Context context);

    void startLocation(LocationCallback callback);

    void stopLocation();
}
