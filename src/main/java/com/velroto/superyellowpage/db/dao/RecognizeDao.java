/*
 * Keeps looked-up phone numbers and their shop details in the "recognize" table, and marks rows as
 * history entries or favorites. Every lookup and update matches rows on tel_number using the
 * number after Utils.trimTelNum. addHistory and addFavoriteTelephone first confirm a row exists
 * through find. Each method opens the database through DatabaseManager.getInstance and calls
 * closeDatabase in finally, and caught exceptions are printed and end as a false or zero-row
 * result.
 */
package com.velroto.superyellowpage.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.pelnerix.android.common.db.DatabaseManager;
import com.pelnerix.android.common.db.SQLiteOpenHelperBaseDAO;
import com.velroto.superyellowpage.db.SQLiteOpenHelperFactory;
import com.velroto.superyellowpage.modelbean.RecognitionTelephone;
import com.velroto.superyellowpage.utils.Utils;

public class RecognizeDao extends SQLiteOpenHelperBaseDAO<RecognitionTelephone> {
	
	private String tableName = "recognize";
	private Context context;
	
	public RecognizeDao(Context ctx) {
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
	protected ContentValues beanToContentValues(RecognitionTelephone bean) {
		ContentValues values = new ContentValues();
		values.put("shop_id", bean.getId());
		values.put("shop_name", bean.getName());
		values.put("tel_number", bean.getTel().getTelNum());
		values.put("tel_desc",bean.getTel().getTelDesc());
		values.put("tel_source", bean.getTel().getTelSource());
		values.put("tel_type", bean.getTel().getTelType());
		values.put("tel_flag", bean.getTel().getTelFlag());
		values.put("tel_ranking", bean.getTel().getTelRanking());
		values.put("tel_location", bean.getLocation());
		values.put("logo", bean.getLogo() == null ? "" : bean.getLogo());
		values.put("image", bean.getLargeImage() == null ? "" : bean.getLargeImage());
		values.put("website", bean.getWebsite());
		values.put("address", bean.getAddress());
		values.put("weibo", "");
		values.put("city_name", bean.getCityName());
		values.put("city_id", bean.getCityId());
		values.put("district_name", bean.getDistrictName());
		values.put("district_id", bean.getDistrictId());
		values.put("intro", bean.getIntro());
		values.put("url", bean.getUrl());
		// Without a flag object, the flag_type and flag_num columns are left out of the row
		// entirely.
		if (bean.getFlag() != null) {
			values.put("flag_type", bean.getFlag().getType());
			values.put("flag_num", bean.getFlag().getNum());
		}
		values.put("auth", bean.getAuth());
		values.put("highrisk", bean.getHighRisk());
		values.put("slogan", bean.getSlogan());
		values.put("date_time", System.currentTimeMillis());
		values.put("lat", bean.getLat());
		values.put("lng", bean.getLng());
		values.put("price", bean.getPrice());
		values.put("score", bean.getScore());
		values.put("slogan_img", bean.getSloganImg());
		return values;
	}

	/**
	 * Stamps history_time with the current time on every row whose tel_number equals the trimmed
	 * number. Returns true only when find reports a match and at least one row is updated.
	 */
	public boolean addHistory(String telephone) {
		boolean result = false;
		if (!TextUtils.isEmpty(Utils.trimTelNum(telephone)) && context != null){
			if (find(telephone)) {
				long time = System.currentTimeMillis();
				ContentValues values = new ContentValues();
				values.put("history_time", time);
				DatabaseManager mDbMananger = DatabaseManager.getInstance(getSQLiteOpenHelper());
				int row = 0;
				try {
					row = mDbMananger.getWritableDatabase().update(tableName, values, "tel_number = ?", new String[] {Utils.trimTelNum(telephone)});
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mDbMananger.closeDatabase();
				}
				if (row > 0) {
					result = true;
				}
			} 
		}
		return result;
	}

	/**
	 * Reads the favorites column of the first matching row and returns true only when it holds 1,
	 * so a missing row, any other value or a query error all give false.
	 */
	public boolean isFavorited(String number) {
		boolean result = false;
		if (!TextUtils.isEmpty(Utils.trimTelNum(number)) && context != null) {
			Cursor cursor = null;
			DatabaseManager mDbManager = DatabaseManager.getInstance(getSQLiteOpenHelper());
			String[] columns = {"favorites"};
			try {
				cursor = mDbManager.getWritableDatabase().query(tableName, columns, "tel_number = ?", new String[]{Utils.trimTelNum(number)}, null, null, null);
				if (cursor != null) {
					// only the first matching row is checked
					if (cursor.moveToNext()) {
						int status = cursor.getInt(cursor.getColumnIndex("favorites"));
						if (status == 1) {
							result = true;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				mDbManager.closeDatabase();
			}
		}
		return result;
	} 
	
	/**
	 * The emptiness check here is on the raw string, while find and the update both use the
	 * trimmed number. Sets favorites to 1 and returns true if any row changed.
	 */
	public boolean addFavoriteTelephone(String telephone) {
		boolean result = false;
		if (!TextUtils.isEmpty(telephone) && context != null) {
			if (find(telephone)) {
				ContentValues values = new ContentValues();
				values.put("favorites", 1);
				int row = 0;
				DatabaseManager mDbManager = DatabaseManager.getInstance(getSQLiteOpenHelper());
				try {
					row = mDbManager.getWritableDatabase().update(tableName, values, "tel_number = ?", new String[] { Utils.trimTelNum(telephone) });
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mDbManager.closeDatabase();
				}
				if (row > 0) {
					result = true;
				}
			} 
		}
		return result;
	} 
	
	/**
	 * Starts at true and drops to false on an empty trimmed number, a null context, or an update
	 * that touches no rows, including one that threw. No find check is made first, so an unknown
	 * number simply yields false.
	 */
	public boolean cancelFav(String telephone) {
		boolean result = true;
		if (TextUtils.isEmpty(Utils.trimTelNum(telephone)) || context == null) {
			result = false;
		} else {
			ContentValues values = new ContentValues();
			values.put("favorites", 0);
			int row = 0;
			DatabaseManager mDbManager = DatabaseManager.getInstance(getSQLiteOpenHelper());
			try {
				String whereClause = "tel_number = ?";
				String[] whereArgs = { Utils.trimTelNum(telephone) };
				row = mDbManager.getWritableDatabase().update(tableName, values, whereClause, whereArgs);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mDbManager.closeDatabase();
			}
			if (row <= 0) {
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * Resets history_time to 0 for the trimmed number, with the same true/false rules as
	 * cancelFav.
	 */
	public boolean clearHistoryByNumber(String telNum) {
		boolean result = true;
		if (TextUtils.isEmpty(Utils.trimTelNum(telNum)) || context == null) {
			result = false;
		} else {
			ContentValues values = new ContentValues();
			values.put("history_time", 0);
			int row = 0;
			DatabaseManager mDbManager = DatabaseManager.getInstance(getSQLiteOpenHelper());
			try {
				String whereClause = "tel_number = ?";
				String[] whereArgs = { Utils.trimTelNum(telNum) };
				row = mDbManager.getWritableDatabase().update(tableName, values, whereClause, whereArgs);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mDbManager.closeDatabase();
			}
			if (row <= 0) {
				result = false;
			}
		}
		return result;
	}
	
	public boolean clearAllHistories() {
		boolean result = false;
		ContentValues values = new ContentValues();
		values.put("history_time",0);
		int row = 0;
		DatabaseManager mDbManager = DatabaseManager.getInstance(getSQLiteOpenHelper());
		try {
			// This clause has no bound arguments and selects every row whose tel_number is not 0;
			// no context check is made. Returns true when at least one row is reset.
			String whereClause = "tel_number != 0 ";
			row = mDbManager.getWritableDatabase().update(tableName, values,
					whereClause, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDbManager.closeDatabase();
		}
		if (row > 0) {
			result = true;
		}
		return result;
	}

	public boolean find(String number) {
		boolean result = false;
		if (!TextUtils.isEmpty(Utils.trimTelNum(number)) && context != null) {
			Cursor cursor=null;
			DatabaseManager mDbManager = DatabaseManager.getInstance(getSQLiteOpenHelper());
			String[] columns = { "tel_number" };
			try {
				// Uses the readable database and asks only for tel_number, since existence is all
				// that is needed; any cursor with a positive row count counts as a match.
				cursor = mDbManager.getReadableDatabase()
						.query(
								tableName,
								columns,
								"tel_number = ?",
								new String[] { Utils.trimTelNum(number) },
								null, null, null);
				if (cursor != null && cursor.getCount() > 0) {
					result = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				mDbManager.closeDatabase();
			}
		} 
		return result;
	}
}
