/*
 * Serves shop-detail data for a shop id in two ways. Each groupon method creates a request bound
 * to the stored context, attaches the listener, hands it to the short pool and returns the request
 * while it runs. requestCustomService instead reads three DAOs on the calling thread and packs
 * their results into one CustomService.
 */
package com.velroto.superyellowpage.biz.detail;

import android.content.Context;
import android.text.TextUtils;

import com.pelnerix.android.common.job.AsyncJobListener;
import com.pelnerix.android.common.pool.ThreadManager;
import com.velroto.superyellowpage.db.biz.CustomDaoBiz;
import com.velroto.superyellowpage.db.biz.DAOBizFactory;
import com.velroto.superyellowpage.db.biz.DianPingDaoBiz;
import com.velroto.superyellowpage.db.biz.GrouponDaoBiz;
import com.velroto.superyellowpage.modelbean.CustomService;
import com.velroto.superyellowpage.req.ShopCustomGrouponReq;
import com.velroto.superyellowpage.req.ShopCustomGrouponlineReq;

public class ShopDetailBizImpl implements ShopDetailBiz {

    private Context context;

    public ShopDetailBizImpl(Context context) {
        this.context = context;
    }

    @Override
    public ShopCustomGrouponReq readCustomGroupondb(AsyncJobListener asyncJobListener, String shopId) {
        ShopCustomGrouponReq shopCustomGrouponReq = new ShopCustomGrouponReq(context, shopId);
        shopCustomGrouponReq.addListener(asyncJobListener);

        // The database read runs on the short pool; its outcome reaches the caller only through
        // the listener.
        ThreadManager.getInstance().getShortPool().execute(shopCustomGrouponReq);
        return shopCustomGrouponReq;
    }

    @Override
    public ShopCustomGrouponlineReq requestCustomGroupon(AsyncJobListener asyncJobListener, String shopId) {
        ShopCustomGrouponlineReq shopCustomGrouponlineReq = new ShopCustomGrouponlineReq(context, shopId);
        shopCustomGrouponlineReq.addListener(asyncJobListener);

        // Same pattern as the database read, but with the online request class; both groupon
        // methods share the short pool.
        ThreadManager.getInstance().getShortPool().execute(shopCustomGrouponlineReq);
        return shopCustomGrouponlineReq;
    }

    @Override
    public CustomService requestCustomService(String shopId) {
        CustomService customService = null;
        // A null or empty shopId returns null instead of an empty CustomService, so callers must
        // check for null.
        if (TextUtils.isEmpty(shopId)) {
            return customService;
        }

        GrouponDaoBiz grouponDaoBiz = DAOBizFactory.createGrouponDaoBiz(context);
        CustomDaoBiz customDaoBiz = DAOBizFactory.createCustomDaoBiz(context);
        DianPingDaoBiz dianPingDaoBiz = DAOBizFactory.createDianPingDaoBiz(context);

        // The custom list, comments and groupon list each come straight from their own DAO, and no
        // read depends on another, so their order does not matter.
        customService = new CustomService();
        customService.setCustomList(customDaoBiz.getAll(shopId));

        customService.setComments(dianPingDaoBiz.getDianPingBeanByShopId(shopId));

        customService.setGrouponList(grouponDaoBiz.getAllGrouponByShopId(shopId));
        return customService;
    }

}
