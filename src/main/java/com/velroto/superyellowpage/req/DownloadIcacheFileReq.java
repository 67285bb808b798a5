/*
 * Downloads the icache package named by a location the caller already has, into the icache
 * subdirectory as icache.zip, without notifying observers.
 */
package com.velroto.superyellowpage.req;

import android.content.Context;
import android.util.Log;

import com.pelnerix.android.common.job.AsyncJob;
import com.velroto.superyellowpage.impl.VelrotoApiFactory;
import com.velroto.superyellowpage.modelbean.VelrotoLocation;
import com.velroto.superyellowpage.utils.Constant;

public class DownloadIcacheFileReq extends AsyncJob {

	private static final String TAG = DownloadIcacheFileReq.class.getSimpleName();
	
	private Context context;
	
	private VelrotoLocation location;

	public DownloadIcacheFileReq(Context context, VelrotoLocation location) {
		super();
		this.context = context;
		this.location = location;
	}

	@Override
	public void run() {
		// Besides a non-empty package URL, latitude and longitude must both be strictly positive.
		// A location with a zero or negative coordinate is skipped.
		if (location != null && location.getLatitude() > 0 && location.getLongitude() > 0 && location.getPkgInfo() != null && location.getPkgInfo().getPkgUrl() != null && location.getPkgInfo().getPkgUrl().length() > 0) {
			Log.e(TAG, "download");
			VelrotoApiFactory.createFileDecoderApi(context).downloadFile(context, location.getPkgInfo(), Constant.APP_SUB_DIRNAME + "icache", "icache.zip");
		}
	}

}
