/*
 * Binds the shared base DAO to the intercept_keywords table, where each row is a plain keyword
 * string. The base class gets its open helper, table name and row values from the three overrides,
 * and each keyword is written into the single key_word column.
 */
package com.velroto.superyellowpage.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelnerix.android.common.db.SQLiteOpenHelperBaseDAO;
import com.velroto.superyellowpage.db.SQLiteOpenHelperFactory;

public class InterceptKeyDao extends SQLiteOpenHelperBaseDAO<String> {
	private String tableName = "intercept_keywords";
	private Context context;

	public InterceptKeyDao(Context ctx) {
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
	protected ContentValues beanToContentValues(String keyword) {
		ContentValues cv = new ContentValues();
		cv.put("key_word", keyword);
		return cv;
	}
}
