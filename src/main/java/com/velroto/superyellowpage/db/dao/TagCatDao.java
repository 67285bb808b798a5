/*
 * Binds the shared base DAO to the tag_category table for Tag beans. The base class gets its open
 * helper, table name and row values from the overrides, and a write maps a Tag's id and name to
 * the id and tag_name columns, the same two columns the sign handler in CursorHandlerFactory reads
 * back.
 */
package com.velroto.superyellowpage.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelnerix.android.common.db.SQLiteOpenHelperBaseDAO;
import com.velroto.superyellowpage.db.SQLiteOpenHelperFactory;
import com.velroto.superyellowpage.modelbean.Tag;

public class TagCatDao extends SQLiteOpenHelperBaseDAO<Tag> {
	private String tableName = "tag_category";
	private Context context;

	public TagCatDao(Context ctx) {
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
	protected ContentValues beanToContentValues(Tag bean) {
		ContentValues cv = new ContentValues();
		cv.put("id", bean.getId());
		cv.put("tag_name", bean.getName());
		return cv;
	}
}
