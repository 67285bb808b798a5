/*
 * Background job that asks the package decoder whether a newer offline package exists and keeps it
 * only when its version is strictly greater than the installed one. A null reply, or an equal or
 * older version, reports the server-error event and leaves pkgInfo unset.
 */
package com.velroto.superyellowpage.req;

import android.content.Context;

import com.pelnerix.android.common.job.AsyncJob;
import com.velroto.superyellowpage.PkgDecoderApi;
import com.velroto.superyellowpage.impl.VelrotoApiFactory;
import com.velroto.superyellowpage.modelbean.PkgInfo;
import com.velroto.superyellowpage.utils.Constant;

/**
 * Checks for a newer offline package. Notifies 94 when the service offers one newer than the
 * installed data (getPkgInfo), 92 otherwise.
 */
public class UpdateOfflineDataReq extends AsyncJob {
	private Context context;
	private PkgInfo pkgInfo;

	public UpdateOfflineDataReq(Context context) {
		super();
		this.context = context;
	}

	@Override
	public void run() {
		PkgDecoderApi api = VelrotoApiFactory.createFileDecoderApi(context);
		PkgInfo pkg = api.checkPkgUpdate(context);
		if (pkg != null && pkg.getVer() > api.getCurrentOfflineFileVersion()) {
			pkgInfo = pkg;
			notifyObserver(Constant.REQUEST_UPDATE_SUCCESS, this);
		} else {
			notifyObserver(Constant.REQUEST_SERVER_ERROR, this);
		}
	}

	public PkgInfo getPkgInfo() {
		return pkgInfo;
	}
}
