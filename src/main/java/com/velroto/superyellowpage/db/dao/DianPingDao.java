/*
 * Stores review records (Comments beans) in the "dianping" table. The overridden single-argument
 * mapping writes the eleven review columns only. insert(bean, shopId) instead uses an overload
 * that adds a shop_id column supplied by the caller, so reviews saved through insert are linked to
 * a shop.
 */
package com.velroto.superyellowpage.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelnerix.android.common.db.DatabaseManager;
import com.pelnerix.android.common.db.SQLiteOpenHelperBaseDAO;
import com.velroto.superyellowpage.db.SQLiteOpenHelperFactory;
import com.velroto.superyellowpage.modelbean.Comments;

public class DianPingDao extends SQLiteOpenHelperBaseDAO<Comments> {
	
	private String tableName = "dianping";
	private Context context;
	
	public DianPingDao(Context ctx) {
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
	protected ContentValues beanToContentValues(Comments bean) {
		ContentValues cv = new ContentValues();
		
		cv.put("more_reviews_url",bean.getMore_reviews_url()); 
		cv.put("review_id",bean.getReview_id()); 
		cv.put("user_nickname",bean.getUser_nickname());
		cv.put("created_time",bean.getCreated_time());
		cv.put("text_excerpt",bean.getText_excerpt());
		cv.put("review_rating",bean.getReview_rating());
		cv.put("product_rating",bean.getProduct_rating());
		cv.put("decoration_rating",bean.getDecoration_rating());
		cv.put("service_rating",bean.getService_rating());
		cv.put("review_url",bean.getReview_url());
		cv.put("count",bean.getCount());
		return cv;
	}
	/**
	 * Follows the same open, insert and close pattern as the other DAOs here: it returns the row
	 * id, or -1 when SQLite rejects the row or an exception is caught, and closeDatabase runs in
	 * finally.
	 */
	public long insert(Comments bean, String shopId) {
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
	protected ContentValues beanToContentValues(Comments bean, String shopId) {
		ContentValues cv = new ContentValues();
		
		// shop_id is the only column that differs from the single-argument mapping; the remaining
		// puts mirror it one for one, so a new review field must be added in both methods.
		cv.put("shop_id",shopId);
		cv.put("more_reviews_url",bean.getMore_reviews_url()); 
		cv.put("review_id",bean.getReview_id()); 
		cv.put("user_nickname",bean.getUser_nickname());
		cv.put("created_time",bean.getCreated_time());
		cv.put("text_excerpt",bean.getText_excerpt());
		cv.put("review_rating",bean.getReview_rating());
		cv.put("product_rating",bean.getProduct_rating());
		cv.put("decoration_rating",bean.getDecoration_rating());
		cv.put("service_rating",bean.getService_rating());
		cv.put("review_url",bean.getReview_url());
		cv.put("count",bean.getCount());
		return cv;
	}
}
