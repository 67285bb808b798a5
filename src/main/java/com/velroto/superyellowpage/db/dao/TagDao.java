/*
 * Maps TagTelephone beans to three columns of the "tag" table and defines no database calls of its
 * own.
 */
package com.velroto.superyellowpage.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelnerix.android.common.db.SQLiteOpenHelperBaseDAO;
import com.velroto.superyellowpage.db.SQLiteOpenHelperFactory;
import com.velroto.superyellowpage.modelbean.TagTelephone;

public class TagDao extends SQLiteOpenHelperBaseDAO<TagTelephone> {
	private String tableName = "tag";
	private Context context;

	public TagDao(Context ctx) {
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
	protected ContentValues beanToContentValues(TagTelephone bean) {
		ContentValues cv = new ContentValues();
		cv.put("number", bean.getNumber());
		cv.put("uploaded", bean.getUploaded());
		// The bean's mark tag is stored under the column name tag_name.
		cv.put("tag_name", bean.getMarkTag());
		return cv;
	}
}
