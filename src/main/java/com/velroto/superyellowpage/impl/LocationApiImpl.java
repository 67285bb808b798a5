/*
 * Runs one location lookup for each startLocation on the long thread pool. The task takes the last
 * known fix (network, then GPS), resolves it to a VelrotoLocation through YellowPageApiImpl, and
 * reports success or failure to the callback unless stopLocation has been called since that start.
 * initLocationParam must come first, because the task uses the stored context.
 */
package com.velroto.superyellowpage.impl;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.concurrent.atomic.AtomicInteger;

import com.pelnerix.android.common.pool.ThreadManager;
import com.pelnerix.android.common.utils.Logger;
import com.velroto.superyellowpage.LocationApi;
import com.velroto.superyellowpage.modelbean.VelrotoLocation;

/**
 * Takes the device's last known location and asks the service for the data package of that
 * place. The callback runs on a pool thread.
 */
class LocationApiImpl implements LocationApi {
    private Context context;
    /**
     * volatile, so the pool thread sees a stop made on the caller's thread.
     */
    private volatile boolean stopped;
    /**
     * Bumped by each stopLocation; a task compares it with the value it saw at its start, so a
     * stop is noticed even after a later start has cleared stopped.
     */
    private final AtomicInteger stopCount = new AtomicInteger();

    @Override
    public void initLocationParam(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void startLocation(final LocationCallback callback) {
        stopped = false;
        final int startStopCount = stopCount.get();
        ThreadManager.getInstance().getLongPool().execute(new Runnable() {
            @Override
            public void run() {
                Location location = lastKnownLocation();
                // Without a fix no network request is made, and the task reports locationFailed.
                VelrotoLocation result = location == null ? null
                        : new YellowPageApiImpl(context).queryAddressByGeo(location.getLongitude(), location.getLatitude(), 0);
                // Example: start A sees 0; stop makes the count 1; start B clears stopped and sees
                // 1. When A finishes it finds 0 != 1 and drops its result, while B still reports.
                if (stopped || startStopCount != stopCount.get()) {
                    return;
                }
                if (result != null) {
                    callback.locationSuccess(result);
                } else {
                    callback.locationFailed();
                }
            }
        });
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        try {
            // Network first; a null from a provider moves on to GPS, and no fix from either gives
            // null.
            for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            }
        } catch (SecurityException e) {
            Logger.e("LocationApiImpl", e);
        }
        return null;
    }

    @Override
    public void stopLocation() {
        stopCount.incrementAndGet();
        stopped = true;
    }
}
