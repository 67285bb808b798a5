/*
 * Binds the shared base DAO to the telephone table of TelephoneNum rows and adds an insert that
 * also records which looked-up number (pNumber) a row belongs to. A write maps five bean fields to
 * the columns the TELEPHONE mapper in CursorHandlerFactory reads back; the telephone source is not
 * stored.
 */
package com.velroto.superyellowpage.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelnerix.android.common.db.DatabaseManager;
import com.pelnerix.android.common.db.SQLiteOpenHelperBaseDAO;
import com.velroto.superyellowpage.db.SQLiteOpenHelperFactory;
import com.velroto.superyellowpage.modelbean.TelephoneNum;

public class TelephoneDao extends SQLiteOpenHelperBaseDAO<TelephoneNum> {
	private String tableName = "telephone";
	private Context context;

	public TelephoneDao(Context ctx) {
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

	/**
	 * Only the columns the telephone table is created with; pNumber is set by insert.
	 */
	@Override
	protected ContentValues beanToContentValues(TelephoneNum bean) {
		ContentValues cv = new ContentValues();
		cv.put("telnum", bean.getTelNum());
		cv.put("teldesc", bean.getTelDesc());
		cv.put("teltype", bean.getTelType());
		cv.put("telrank", bean.getTelRanking());
		cv.put("flag", bean.getTelFlag());
		return cv;
	}

	/**
	 * Returns the new row id from SQLiteDatabase.insert, or -1 when that insert fails. The
	 * database is handed back to DatabaseManager in finally, so it is released even when insert
	 * throws.
	 */
	public long insert(TelephoneNum bean, String pNumber) {
		ContentValues cv = beanToContentValues(bean);
		cv.put("pNumber", pNumber);
		DatabaseManager dm = DatabaseManager.getInstance(getSQLiteOpenHelper());
		try {
			return dm.getWritableDatabase().insert(getTableName(), null, cv);
		} finally {
			dm.closeDatabase();
		}
	}
}
