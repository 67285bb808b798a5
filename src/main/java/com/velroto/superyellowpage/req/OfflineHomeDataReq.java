/*
 * Background job that loads the home data from the locally installed package and reports the
 * outcome twice: first through the optional callback, then to the job's observers with a success
 * or failure event. The loaded entity stays in a field, so observers can read it back from the job
 * passed to them.
 */
package com.velroto.superyellowpage.req;

import android.content.Context;

import com.pelnerix.android.common.job.AsyncJob;
import com.velroto.superyellowpage.AsyncDataCallback;
import com.velroto.superyellowpage.biz.LogicBizFactory;
import com.velroto.superyellowpage.modelbean.HomeEntity;
import com.velroto.superyellowpage.utils.Constant;

/**
 * Reads the home data of the offline package (c0.json). Notifies 74 with it, or 70.
 */
public class OfflineHomeDataReq extends AsyncJob {
	private Context context;
	private AsyncDataCallback<HomeEntity> callback;
	private HomeEntity homeEntity;

	public OfflineHomeDataReq(Context context, AsyncDataCallback<HomeEntity> callback) {
		super();
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void run() {
		homeEntity = LogicBizFactory.createHomeDataBiz(context).getLocalHomeData(false);
		// Any null result counts as failure, whatever the reason.
		if (homeEntity != null) {
			if (callback != null) {
				callback.onSuccess(homeEntity);
			}
			notifyObserver(Constant.REQUEST_HOME_LOCAL_SUCCESS, this);
		} else {
			if (callback != null) {
				callback.onFailed();
			}
			notifyObserver(Constant.REQUEST_LOCAL_FAIL, this);
		}
	}

	public HomeEntity getHomeEntity() {
		return homeEntity;
	}
}
