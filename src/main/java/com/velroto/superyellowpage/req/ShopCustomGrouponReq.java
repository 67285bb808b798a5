/*
 * Background job that loads the group-buy deals stored for one shop and reports the local-success
 * event whatever the list holds. Observers read the list through getGrouponList.
 */
package com.velroto.superyellowpage.req;

import android.content.Context;

import com.pelnerix.android.common.job.AsyncJob;
import com.velroto.superyellowpage.db.biz.DAOBizFactory;
import com.velroto.superyellowpage.modelbean.Groupon;
import com.velroto.superyellowpage.utils.Constant;

import java.util.List;

/**
 * Reads a shop's stored group-buy deals and notifies 27.
 */
public class ShopCustomGrouponReq extends AsyncJob {
	private Context context;
	private String shopId;
	private List<Groupon> grouponList;

	public ShopCustomGrouponReq(Context context, String shopId) {
		super();
		this.context = context;
		this.shopId = shopId;
	}

	@Override
	public void run() {
		grouponList = DAOBizFactory.createGrouponDaoBiz(context).getAllGrouponByShopId(shopId);
		notifyObserver(Constant.REQUEST_LOCAL_SUCCESS, this);
	}

	public List<Groupon> getGrouponList() {
		return grouponList;
	}
}
