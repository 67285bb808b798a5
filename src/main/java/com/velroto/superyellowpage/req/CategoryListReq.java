/*
 * Loads the first page of merchants for the city id saved in shared preferences. Observers are
 * notified with code 27 on success, or 70 on a timeout, protocol, JSON or IO failure, and read the
 * result through getEntity.
 */
package com.velroto.superyellowpage.req;

import android.content.Context;

import com.pelnerix.android.common.job.AsyncHttpRequest;
import com.pelnerix.android.common.job.AsyncJobListener;
import com.pelnerix.android.common.utils.SharedPreferencesUtility;
import com.velroto.superyellowpage.biz.LogicBizFactory;
import com.velroto.superyellowpage.modelbean.SearchEntity;
import com.velroto.superyellowpage.utils.Constant;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class CategoryListReq extends AsyncHttpRequest {
	/**
	 * The offset and page size stay at 0 and 20, so each run requests only the first 20 entries.
	 */
	private int step_index = 0;
	
	private int step_size = 20;
	
	private SearchEntity entity = null;
	private AsyncJobListener listener;
	
	private SharedPreferencesUtility spUtil;
	private int currentCityId;
	
	public CategoryListReq(Context context,String requestUrl,AsyncJobListener listener) {
		super(context,requestUrl);
		this.listener = listener;
	}
	
	public SearchEntity getEntity() {
		return entity;
	}

	public void setEntity(SearchEntity entity) {
		this.entity = entity;
	}

	@Override
	public void run() {
		spUtil = LogicBizFactory.createSharedPreferencesUtility(context);
		// A missing preference yields city id 0.
		currentCityId =spUtil.getInt("currentCityId", 0);
		
		try {
			// Passes 0.0 for both coordinate arguments.
			entity =LogicBizFactory.createSearchBiz(context).queryMerchants(listener, reqUrl,
					currentCityId , step_index,
					step_size, 0.0, 0.0, true, Constant.APP_DB_PATH);
			setEntity(entity);
			notifyObserver(27, this);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			notifyObserver(70, this);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			notifyObserver(70, this);
		} catch (JSONException e) {
			e.printStackTrace();
			notifyObserver(70, this);
		} catch (IOException e) {
			e.printStackTrace();
			notifyObserver(70, this);
		}
	}
	
	
}
