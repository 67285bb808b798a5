/*
 * Background job that downloads the home data, parses it, and overwrites the cached c0.json so
 * later offline reads see this reply. Each outcome reaches the optional callback first and the
 * job's observers second; fail keeps that order for both the no-network and the server-error path.
 * An empty reply, a parse error and a write error all fall through to the server-error event.
 */
package com.velroto.superyellowpage.req;

import android.content.Context;
import android.text.TextUtils;

import com.pelnerix.android.common.http.NetUtils;
import com.pelnerix.android.common.http.RequestVo;
import com.pelnerix.android.common.job.AsyncJob;
import com.pelnerix.android.common.utils.Logger;
import com.velroto.superyellowpage.AsyncDataCallback;
import com.velroto.superyellowpage.modelbean.HomeEntity;
import com.velroto.superyellowpage.parser.HomeEntityParser;
import com.velroto.superyellowpage.utils.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Fetches the home data (GET APP_HOST/services/) and keeps it as the new c0.json. Notifies 72 with
 * it, 95 without a network or 92 when the service gives nothing.
 */
public class OnlineHomeDataReq extends AsyncJob {
	private static final String TAG = OnlineHomeDataReq.class.getSimpleName();
	private Context context;
	private AsyncDataCallback<HomeEntity> callback;
	private HomeEntity homeEntity;

	public OnlineHomeDataReq(Context context, AsyncDataCallback<HomeEntity> callback) {
		super();
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void run() {
		if (!NetUtils.hasNetwork(context)) {
			fail(Constant.NETWORK_NOT_AVAILABLE);
			return;
		}
		RequestVo vo = new RequestVo();
		vo.context = context;
		vo.requestUrl = Constant.APP_HOST + Constant.SERVICE_API + "?apikey=" + Constant.API_KEY;
		try {
			String json = NetUtils.get(vo);
			// Parsing comes before the file write, so a reply that does not parse never replaces
			// the cached file.
			if (!TextUtils.isEmpty(json)) {
				homeEntity = new HomeEntityParser().parseJSON(json);
				OutputStream out = new FileOutputStream(new File(Constant.APP_DB_PATH, "c0.json"));
				try {
					out.write(json.getBytes("UTF-8"));
				} finally {
					// Closing in finally releases the file even when the write throws; that
					// exception then reaches the catch and the job reports failure.
					out.close();
				}
				if (callback != null) {
					callback.onSuccess(homeEntity);
				}
				notifyObserver(Constant.DEAL_ONLINE_DATA_SUCCESS, this);
				return;
			}
		} catch (Exception e) {
			Logger.e(TAG, e);
		}
		fail(Constant.REQUEST_SERVER_ERROR);
	}

	private void fail(int event) {
		if (callback != null) {
			callback.onFailed();
		}
		notifyObserver(event, this);
	}

	public HomeEntity getHomeEntity() {
		return homeEntity;
	}
}
