/*
 * Creates a new business object on every call; every factory except createCityDataBiz takes the
 * caller's context.
 */
package com.velroto.superyellowpage.biz;

import android.content.Context;

import com.pelnerix.android.common.utils.SharedPreferencesUtility;
import com.velroto.superyellowpage.app.ApplicationMap;
import com.velroto.superyellowpage.biz.detail.CallRecordsBiz;
import com.velroto.superyellowpage.biz.detail.CallRecordsBizImpl;
import com.velroto.superyellowpage.biz.detail.ShopDetailBiz;
import com.velroto.superyellowpage.biz.detail.ShopDetailBizImpl;
import com.velroto.superyellowpage.biz.offlinefile.HomeDataBiz;
import com.velroto.superyellowpage.biz.offlinefile.HomeDataBizImpl;
import com.velroto.superyellowpage.utils.Constant;

/**
 * Business objects of the SDK. createCityDataBiz uses the context the SDK was created with.
 */
public class LogicBizFactory {

    /**
     * Every preference of the SDK goes into the one private file named by
     * Constant.SHAREPREFERENCE_NAME.
     */
    public static SharedPreferencesUtility createSharedPreferencesUtility(Context context) {
        return new SharedPreferencesUtility(context, Constant.SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static SearchBiz createSearchBiz(Context context) {
        return new SearchBizImpl(context);
    }

    /**
     * Uses the context that ApplicationMap holds, which is null until setContext has run. With a
     * null context, CityDataBizImpl skips the online request and loads the offline list.
     */
    public static CityDataBiz createCityDataBiz() {
        return new CityDataBizImpl(ApplicationMap.getInstance().getContext());
    }

    public static IcacheBiz createIcacheBiz(Context context) {
        return new IcacheBizImpl(context);
    }

    public static HomeDataBiz createHomeDataBiz(Context context) {
        return new HomeDataBizImpl(context);
    }

    public static ShopDetailBiz createShopDetailBiz(Context context) {
        return new ShopDetailBizImpl(context);
    }

    public static CallRecordsBiz createCallRecordsBiz(Context context) {
        return new CallRecordsBizImpl(context);
    }
}
