/*
 * Resolves a location from coordinates and, if it carries a non-empty package URL, downloads that
 * package into the icache subdirectory as icache.zip. No observer is notified.
 */
package com.velroto.superyellowpage.req;

import android.content.Context;
import android.util.Log;

import com.pelnerix.android.common.job.AsyncJob;
import com.velroto.superyellowpage.impl.VelrotoApiFactory;
import com.velroto.superyellowpage.modelbean.VelrotoLocation;
import com.velroto.superyellowpage.utils.Constant;

public class DownloadIcacheFileByCoorReq extends AsyncJob {

	private static final String TAG = DownloadIcacheFileByCoorReq.class.getSimpleName();
	
	private Context context;
	private double lat;
	private double lng;

	/**
	 * Takes longitude before latitude, the same order in which queryAddressByGeo receives them.
	 */
	public DownloadIcacheFileByCoorReq(Context context, double lng, double lat) {
		super();
		this.context = context;
		this.lat = lat;
		this.lng = lng;
	}

	@Override
	public void run() {
		VelrotoLocation velrotoLocation = VelrotoApiFactory.createYellowPageApi(context).queryAddressByGeo(lng, lat, 0);
		// A null location, null package info, or a null or empty URL skips the download.
		if (velrotoLocation != null && velrotoLocation.getPkgInfo() != null && velrotoLocation.getPkgInfo().getPkgUrl() != null && velrotoLocation.getPkgInfo().getPkgUrl().length() > 0) {
			Log.e(TAG, "download");
			VelrotoApiFactory.createFileDecoderApi(context).downloadFile(context, velrotoLocation.getPkgInfo(), Constant.APP_SUB_DIRNAME + "icache", "icache.zip");
		}
	}
	
}
