/*
 * Turns a longitude and latitude into a location record by calling a remote HTTP endpoint and
 * reading its JSON reply. The one method builds the query URL, fetches it through NetUtils with
 * the held Context, and copies the coordinates and an optional data package into model beans. An
 * empty reply or any thrown exception gives null.
 */
package com.velroto.superyellowpage.impl;

import android.content.Context;
import android.text.TextUtils;

import com.pelnerix.android.common.http.NetUtils;
import com.pelnerix.android.common.http.RequestVo;
import com.pelnerix.android.common.utils.Logger;
import com.velroto.superyellowpage.YellowPageApi;
import com.velroto.superyellowpage.modelbean.PkgInfo;
import com.velroto.superyellowpage.modelbean.VelrotoLocation;
import com.velroto.superyellowpage.utils.Constant;

import org.json.JSONObject;

class YellowPageApiImpl implements YellowPageApi {
    private static final String TAG = YellowPageApiImpl.class.getSimpleName();
    /**
     * Context passed into every request this object makes.
     */
    private final Context context;

    YellowPageApiImpl(Context context) {
        this.context = context;
    }

    /**
     * GET APP_HOST/location/?lng=&amp;lat=&amp;type= answers
     * {"latitude","longitude","pkgInfo":{"ver","pkgUrl"}}.
     */
    @Override
    public VelrotoLocation queryAddressByGeo(double lng, double lat, int type) {
        RequestVo vo = new RequestVo();
        vo.context = context;
        // Doubles print through Java's default conversion, so lng 116.4, lat 39.9 and type 1 give
        // ?lng=116.4&lat=39.9&type=1, followed by the key and the device id.
        vo.requestUrl = Constant.APP_HOST + Constant.ADDRESS_API + "?lng=" + lng + "&lat=" + lat + "&type=" + type
                + "&apikey=" + Constant.API_KEY + "&uid=" + Constant.GLOBLE_DEVICE_ID;
        try {
            String json = NetUtils.get(vo);
            // A null or empty body counts as no answer, not as an error.
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            JSONObject o = new JSONObject(json);
            VelrotoLocation location = new VelrotoLocation();
            // Coordinates missing from the reply fall back to the ones sent, so a reply of {}
            // still returns the queried point.
            location.setLatitude(o.optDouble("latitude", lat));
            location.setLongitude(o.optDouble("longitude", lng));
            // The location's pkgInfo stays null when the reply has no pkgInfo object.
            JSONObject pkg = o.optJSONObject("pkgInfo");
            if (pkg != null) {
                PkgInfo info = new PkgInfo();
                info.setVer(pkg.optInt("ver"));
                // ver reads 0 and pkgUrl reads null when those keys are absent.
                info.setPkgUrl(pkg.optString("pkgUrl", null));
                location.setPkgInfo(info);
            }
            return location;
        } catch (Exception e) {
            Logger.e(TAG, e);
            return null;
        }
    }
}
