/*
 * Wraps one SQLite table reached through the given SQLiteOpenHelper, opening the database inside
 * each call. The single-row methods turn an SQLException into a log entry plus a fallback (a null
 * cursor, row id -1 or delete count 0), and insertAll returns 0 when the database cannot be
 * opened.
 */
package com.lanveno.vservice.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanveno.common.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 单表DB帮助类.
 */
public class SingleTableHelper{
	protected final String tableName;
	protected final String columnName;
	protected final SQLiteOpenHelper dbHelper;
	protected final String whereClause;
	
	public SingleTableHelper(String tableName, String columnName, SQLiteOpenHelper dbHelper) {
		this.tableName = tableName;
		this.columnName = columnName;
		// A prebuilt selection for matching columnName against one bound argument, e.g. column
		// "id" gives "id=?".
		this.whereClause = columnName+"=?";
		this.dbHelper = dbHelper;
	}

	public Cursor query2(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
		Cursor cursor = null;
		
		try {
			// The caller owns the returned cursor, must close it, and must check for null after a
			// failure.
			cursor = dbHelper.getReadableDatabase().query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		} catch (SQLException e) {
			LogUtils.logThrowable("SingleTableHelper", e);
		}
		
		return cursor;
	}
	
	public Cursor query3(String[] columns, String selection, String[] selectionArgs){
		return query2(columns, selection, selectionArgs, null, null, null, null);
	}
	
	/**
	 * 插入数据项.
	 * 
	 * @param values
	 * 
	 * @return
	 */
	public long insert2(ContentValues values, boolean notifyChanges) {
		long rowId = insertRow(values);

		return rowId;
	}
	
	/**
	 * 批量插入数据.
	 * 
	 * @param values
	 * 
	 * @return 成功插入数据项
	 */
	public int insertAll(ContentValues[] values){
		int success = 0;
		
		SQLiteDatabase db = null;
		
		try {
			db = dbHelper.getWritableDatabase();
		} catch (SQLException e) {
			LogUtils.logThrowable("SingleTableHelper", e);
			return success;
		}
		
		final ArrayList<Long> addedIds = new ArrayList<Long>();
		
		// All rows share one transaction committed after the loop; db.insert reports a failed row
		// as -1 instead of throwing, so that row is not counted and the rest still commit.
		db.beginTransaction();
		try {
			for (ContentValues rowValues : values) {
				final long rowId = db.insert(tableName, null, rowValues);
				if(rowId > 0){
					success++;
					addedIds.add(rowId);
				}
			}
			
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		
		return success;
	}

	public int insertAll(List<ContentValues> values){
		return insertAll(values.toArray(new ContentValues[values.size()]));
	}

	public int delete2(String whereClause, String[] whereArgs){
		// The parameter whereClause hides the field of the same name, so the caller's clause is
		// used as given; a null clause deletes every row.
		return deleteRows(whereClause, whereArgs);
	}
	
	private long insertRow(ContentValues values){
		long rowId = -1;
		SQLiteDatabase db = null;
		
		try {
			db = dbHelper.getWritableDatabase();
			rowId = db.insert(tableName, null, values);
		} catch (SQLException e) {
			LogUtils.logThrowable("SingleTableHelper", e);
		}
		
		return rowId;
	}
	
	private int deleteRows(String whereClause, String[] whereArgs){
		int count = 0;
		SQLiteDatabase db = null;
		
		try {
			db = dbHelper.getWritableDatabase();
			count = db.delete(tableName, whereClause, whereArgs);
		} catch (SQLException e) {
			LogUtils.logThrowable("SingleTableHelper", e);
		}
		
		return count;
	}
}
