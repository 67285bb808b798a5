/*
 * Builds "largeimage" rows that hold a shop id, an image URL and the image bytes, and defines no
 * insert or query of its own.
 */
package com.velroto.superyellowpage.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.pelnerix.android.common.db.SQLiteOpenHelperBaseDAO;
import com.pelnerix.android.common.utils.Logger;
import com.velroto.superyellowpage.db.SQLiteOpenHelperFactory;
import com.velroto.superyellowpage.modelbean.MemoryImageBean;

public class MemoryImageDao extends SQLiteOpenHelperBaseDAO<MemoryImageBean> {

	private String tableName = "largeimage";
	private Context context;

	public MemoryImageDao(Context ctx) {
		this.context = ctx;
	}

	@Override
	protected SQLiteOpenHelper getSQLiteOpenHelper() {
		return SQLiteOpenHelperFactory.createSQLiteOpenHelper(context);
	}

	@Override
	protected String getTableName() {
		return tableName;
	}

	@Override
	protected ContentValues beanToContentValues(MemoryImageBean bean) {
		ContentValues cv = new ContentValues();
		cv.put("shop_id", bean.getShopId());
		// old_image and logo_binary are put only when present, so an empty URL or a null or
		// zero-length byte array leaves that column out of the row instead of writing an empty
		// value. A missing binary is also logged as an error.
		if (!TextUtils.isEmpty(bean.getImageUrl())) {
			cv.put("old_image", bean.getImageUrl());
		}
		if (bean.getLogo_binary() != null && bean.getLogo_binary().length > 0) {
			cv.put("logo_binary", bean.getLogo_binary());
		} else {
			Logger.e("binary null");
		}
		return cv;
	}
}
