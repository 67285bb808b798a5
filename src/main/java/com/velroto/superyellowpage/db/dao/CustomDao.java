/*
 * Maps CustomMenu beans onto rows of the "custom" table and inserts them, supplying the helper,
 * table name and column mapping that SQLiteOpenHelperBaseDAO asks subclasses to override. The
 * shop-aware insert path takes the shop id from its caller instead of from the bean.
 */
package com.velroto.superyellowpage.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelnerix.android.common.db.DatabaseManager;
import com.pelnerix.android.common.db.SQLiteOpenHelperBaseDAO;
import com.velroto.superyellowpage.db.SQLiteOpenHelperFactory;
import com.velroto.superyellowpage.modelbean.CustomMenu;

public class CustomDao extends SQLiteOpenHelperBaseDAO<CustomMenu> {
	
	private String tableName = "custom";
	private Context context;
	public CustomDao(Context ctx) {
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
	protected ContentValues beanToContentValues(CustomMenu bean) {
		ContentValues cv = new ContentValues();
		
		cv.put("title",bean.getTitle());
		cv.put("subtitle",bean.getSubTitle()); 
		cv.put("icon",bean.getIcon()); 
		cv.put("url",bean.getUrl()); 
		cv.put("shop_id",bean.getShopId());
		return cv;
	}
	
	/**
	 * Returns the new row id from SQLiteDatabase.insert, which reports -1 on failure; a caught
	 * exception also leaves -1, and the database is released in finally either way.
	 */
	public long insert(CustomMenu bean, String shopId) {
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
	
	/**
	 * Writes the same five columns as the single-argument mapping, but shop_id comes from the
	 * parameter, so a bean without a shop id can still be tied to a shop.
	 */
	protected ContentValues beanToContentValues(CustomMenu bean, String shopId) {
		ContentValues cv = new ContentValues();
		cv.put("title",bean.getTitle());
		cv.put("subtitle",bean.getSubTitle()); 
		cv.put("icon",bean.getIcon()); 
		cv.put("url",bean.getUrl()); 
		cv.put("shop_id",shopId);
		return cv;
	}
}
