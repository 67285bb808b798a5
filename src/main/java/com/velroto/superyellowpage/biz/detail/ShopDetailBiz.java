/*
 * Defines shop-detail lookups by shop id: two asynchronous groupon requests that report to a
 * listener and return the started request, and one direct call that builds a CustomService.
 */
package com.velroto.superyellowpage.biz.detail;

import com.pelnerix.android.common.job.AsyncJobListener;
import com.velroto.superyellowpage.modelbean.CustomService;
import com.velroto.superyellowpage.req.ShopCustomGrouponReq;
import com.velroto.superyellowpage.req.ShopCustomGrouponlineReq;

public interface ShopDetailBiz {

    ShopCustomGrouponlineReq requestCustomGroupon(AsyncJobListener asyncJobListener, String shopId);

    ShopCustomGrouponReq readCustomGroupondb(AsyncJobListener asyncJobListener, String shopId);

    CustomService requestCustomService(String shopId);

}
