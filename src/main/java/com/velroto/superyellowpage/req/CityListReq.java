/*
 * Reads the city JSON string from a file and stores it in the ApplicationMap singleton, without
 * notifying observers.
 */
package com.velroto.superyellowpage.req;

import com.pelnerix.android.common.job.AsyncJob;
import com.velroto.superyellowpage.app.ApplicationMap;
import com.velroto.superyellowpage.utils.FileUtil;

public class CityListReq extends AsyncJob {

	@Override
	public void run() {
	    ApplicationMap.getInstance().setCityJsonStr(FileUtil.readCityJsonStr());
	}

}
