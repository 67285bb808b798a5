/*
 * Keeps the SDK's process-wide state in one singleton. init copies the configuration into
 * Constant's static fields and resets the city list, and must run before code that reads Constant.
 * setContext keeps the application context. setCityJsonStr parses a city list and swaps it in as a
 * whole, so readers see either the old list or the complete new one.
 */
package com.velroto.superyellowpage.app;

import android.content.Context;
import android.text.TextUtils;

import com.pelnerix.android.common.utils.Logger;
import com.velroto.superyellowpage.impl.VelrotoPageConfiguration;
import com.velroto.superyellowpage.modelbean.City;
import com.velroto.superyellowpage.utils.Constant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's global state: the settings it was initialised with and the city list.
 */
public class ApplicationMap {
    private static final ApplicationMap INSTANCE = new ApplicationMap();

    /** Never null; empty until a city list was read. */
    public volatile List<City> cityList = new ArrayList<City>();

    private Context context;

    private ApplicationMap() {
    }

    public static ApplicationMap getInstance() {
        return INSTANCE;
    }

    public void init(VelrotoPageConfiguration config) {
        Constant.API_KEY = config.getApiKey();
        Constant.API_SECRET = config.getApiSecret();
        Constant.API_HOST = config.getApiHost();
        Constant.MARK_HOST = config.getMarkHost();
        Constant.APP_HOST = config.getAppHost();
        Constant.GLOBLE_DEVICE_ID = config.getDeviceId();
        Constant.APP_NAME = config.getAppName();
        Constant.PKG_NAME = config.getPkgName();
        Constant.BASE_PATH = config.getBasePath();
        Constant.APP_SUB_DIRNAME = config.getOfflineFileDir();
        // The two parts are concatenated with no separator added, so BASE_PATH must end with one:
        // for example, "/sdcard/app/" + "offline" gives "/sdcard/app/offline".
        Constant.APP_DB_PATH = Constant.BASE_PATH + Constant.APP_SUB_DIRNAME;
        // Drops any list that was read before a re-init.
        cityList = new ArrayList<City>();
    }

    /** Set by VelrotoApiFactory when the SDK's APIs are created. */
    public void setContext(Context context) {
        // Keeps the application context rather than the passed one, so holding it statically
        // doesn't pin an activity.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Reads the city list {"version":n,"cities":[{"id","name","areaCode"}...]}; a missing or
     * unreadable list is an empty list.
     */
    public void setCityJsonStr(String json) {
        List<City> cities = new ArrayList<City>();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray array = new JSONObject(json).getJSONArray("cities");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    City city = new City();
                    city.setId(o.getInt("id"));
                    city.setName(o.getString("name"));
                    // areaCode is optional and becomes null when absent; id and name are required.
                    city.setAreaCode(o.optString("areaCode", null));
                    cities.add(city);
                }
            } catch (JSONException e) {
                Logger.e("ApplicationMap", e);
            }
        }
        cityList = cities;
    }
}
