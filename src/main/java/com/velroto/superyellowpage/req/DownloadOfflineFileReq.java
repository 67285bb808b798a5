/*
 * Passes the given package info to the file decoder API's downloadPkg on the job thread, with no
 * checks of its own and no observer notification.
 */
package com.velroto.superyellowpage.req;

import android.content.Context;

import com.pelnerix.android.common.job.AsyncJob;
import com.velroto.superyellowpage.impl.VelrotoApiFactory;
import com.velroto.superyellowpage.modelbean.PkgInfo;

public class DownloadOfflineFileReq extends AsyncJob {

	private Context context;
	
	private PkgInfo pkgInfo;

	public DownloadOfflineFileReq(Context context, PkgInfo pkgInfo) {
		super();
		this.context = context;
		this.pkgInfo = pkgInfo;
	}

	@Override
	public void run() {
		VelrotoApiFactory.createFileDecoderApi(context).downloadPkg(context, pkgInfo);
	}

}
