/*
 * Reads the data version from the offline city.json and loads the city list on a background
 * thread. The online service is preferred; with no network or no usable answer it falls back to
 * the offline CityListReq.
 */
package com.velroto.superyellowpage.biz;

import android.content.Context;
import android.text.TextUtils;

import com.pelnerix.android.common.http.NetUtils;
import com.pelnerix.android.common.http.RequestVo;
import com.pelnerix.android.common.pool.ThreadManager;
import com.pelnerix.android.common.utils.Logger;
import com.velroto.superyellowpage.app.ApplicationMap;
import com.velroto.superyellowpage.req.CityListReq;
import com.velroto.superyellowpage.utils.Constant;
import com.velroto.superyellowpage.utils.FileUtil;

import org.json.JSONException;
import org.json.JSONObject;

class CityDataBizImpl implements CityDataBiz {
    private static final String TAG = CityDataBizImpl.class.getSimpleName();
    private final Context context;

    CityDataBizImpl(Context context) {
        this.context = context;
    }

    @Override
    public int getOfflineVersionInCity() {
        String json = FileUtil.readCityJsonStr();
        // A missing or empty file gives -1, as do JSON that can't be parsed and a file without
        // "version".
        if (TextUtils.isEmpty(json)) {
            return -1;
        }
        try {
            return new JSONObject(json).optInt("version", -1);
        } catch (JSONException e) {
            Logger.e(TAG, e);
            return -1;
        }
    }

    /** Runs on the long pool: GET APP_HOST/city/, or the offline list when that gives no city array. */
    @Override
    public void requestCityList() {
        // The request runs on the long pool, so the call returns at once and the list shows up in
        // ApplicationMap later.
        ThreadManager.getInstance().getLongPool().execute(new Runnable() {
            @Override
            public void run() {
                String json = null;
                if (context != null && NetUtils.hasNetwork(context)) {
                    RequestVo vo = new RequestVo();
                    vo.context = context;
                    // For example APP_HOST + CITY_LIST_API + "?apikey=" + API_KEY; the key is
                    // appended without URL encoding.
                    vo.requestUrl = Constant.APP_HOST + Constant.CITY_LIST_API + "?apikey=" + Constant.API_KEY;
                    try {
                        json = NetUtils.get(vo);
                        // An answer without the city array, such as an error, falls back too.
                        new JSONObject(json).getJSONArray("cities");
                    } catch (Exception e) {
                        Logger.e(TAG, e);
                        // Clearing json here sends a failed or malformed answer to the offline
                        // path below.
                        json = null;
                    }
                }
                if (TextUtils.isEmpty(json)) {
                    new CityListReq().run();
                } else {
                    ApplicationMap.getInstance().setCityJsonStr(json);
                }
            }
        });
    }
}
