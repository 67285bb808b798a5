/*
 * Persists group-buy deals (Groupon beans) in the "groupon" table. Two mappings build the row: the
 * overridden one required by the base DAO, and a shop-aware overload used by insert that adds a
 * caller-supplied shop_id. Both encode the three boolean flags as the strings "1" and "0".
 */
package com.velroto.superyellowpage.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelnerix.android.common.db.DatabaseManager;
import com.pelnerix.android.common.db.SQLiteOpenHelperBaseDAO;
import com.velroto.superyellowpage.db.SQLiteOpenHelperFactory;
import com.velroto.superyellowpage.modelbean.Groupon;

public class GrouponDao extends SQLiteOpenHelperBaseDAO<Groupon> {
	private String tableName = "groupon";
	private Context context;

	public GrouponDao(Context ctx) {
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
	protected ContentValues beanToContentValues(Groupon bean) {
		ContentValues cv = new ContentValues();
		// The bean's own id goes into the groupon_id column, separate from shop_id.
		cv.put("groupon_id", bean.getId());
		cv.put("title", bean.getTitle());
		cv.put("short_title", bean.getShortTitle());
		cv.put("url", bean.getUrl());
		cv.put("wap_url", bean.getWapUrl());
		cv.put("detail", bean.getDetail());
		cv.put("city", bean.getCity());
		cv.put("source", bean.getSource());
		cv.put("category", bean.getCategory());
		cv.put("subcategory", bean.getSubCategory());
		cv.put("logo", bean.getLogo());
		// Booleans become "1" or "0"; for example, a deal with isSoldOut() true and isRefund()
		// false yields sold_out "1" and refund "0".
		cv.put("sold_out", bean.isSoldOut() ? "1" : "0");
		cv.put("refund", bean.isRefund() ? "1" : "0");
		cv.put("reservation", bean.isReservation() ? "1" : "0");
		cv.put("rebate", bean.getRebate());
		cv.put("price", bean.getPrice());
		cv.put("value", bean.getValue());
		cv.put("start_time", bean.getStartTime());
		cv.put("bought", bean.getBought());
		cv.put("end_time", bean.getEndTime());
		return cv;
	}

	/**
	 * Returns the inserted row id, or -1 if the insert fails or throws; the database is closed in
	 * finally even after an exception.
	 */
	public long insert(Groupon bean, String shopId) {
		long result = -1;
        DatabaseManager dm = DatabaseManager.getInstance(getSQLiteOpenHelper());
        try {
                result = dm.getWritableDatabase().insert(getTableName(), null,
                                beanToContentValues(bean, shopId));
        } catch (Exception e) {
                e.printStackTrace();
        } finally {
                dm.closeDatabase();
        }
        return result;
	}
	
	protected ContentValues beanToContentValues(Groupon bean, String shopId) {
		ContentValues cv = new ContentValues();

		// Only shop_id sets this mapping apart from the single-argument one; the other twenty
		// columns must stay in step with it.
		cv.put("shop_id", shopId);
		cv.put("groupon_id", bean.getId());
		cv.put("title", bean.getTitle());
		cv.put("short_title", bean.getShortTitle());
		cv.put("url", bean.getUrl());
		cv.put("wap_url", bean.getWapUrl());
		cv.put("detail", bean.getDetail());
		cv.put("city", bean.getCity());
		cv.put("source", bean.getSource());
		cv.put("category", bean.getCategory());
		cv.put("subcategory", bean.getSubCategory());
		cv.put("logo", bean.getLogo());
		cv.put("sold_out", bean.isSoldOut() ? "1" : "0");
		cv.put("refund", bean.isRefund() ? "1" : "0");
		cv.put("reservation", bean.isReservation() ? "1" : "0");
		cv.put("rebate", bean.getRebate());
		cv.put("price", bean.getPrice());
		cv.put("value", bean.getValue());
		cv.put("start_time", bean.getStartTime());
		cv.put("bought", bean.getBought());
		cv.put("end_time", bean.getEndTime());
		return cv;
	}
}
