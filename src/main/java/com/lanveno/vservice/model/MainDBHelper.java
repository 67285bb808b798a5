/*
 * Opens the app's local SQLite database main at schema version 1 and creates its one table,
 * user_stat, which records counted events by id, time, value and description. The table is created
 * through onCreate on first open. An upgrade only logs, and a downgrade drops and recreates the
 * table, which discards its rows.
 */
package com.lanveno.vservice.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanveno.common.util.LogUtils;

public class MainDBHelper extends SQLiteOpenHelper {
	private static final String TAG = "MainDBHelper";

	public static final String DB_NAME = "main";
	public static final int CUR_VERSION = 1;

	public static final String TABLE_USER_STAT = "user_stat";
	/**
	 * Column names of user_stat; m_stat_value defaults to 1 and m_stat_desc defaults to an empty
	 * string when an insert leaves them out.
	 */
	public interface UserStatColumn {
		public static final String COLUMN_ID = "m_id";
		public static final String COLUMN_STAT_ID = "m_stat_id";
		public static final String COLUMN_STAT_TIME = "m_stat_time";
		public static final String COLUMN_STAT_VALUE = "m_stat_value";
		public static final String COLUMN_STAT_DESC = "m_stat_desc";
	}

	/**
	 * Values stored in m_stat_id to say which event a row records; stored rows keep the number, so
	 * changing a constant separates old rows from new ones.
	 */
	public interface UserStatID {
		public static final int ID_OPEN_COVER = 100;
		public static final int ID_CLOSE_COVER = 101;
		public static final int ID_SWITCH_WALLPAPER = 102;
		public static final int ID_SCREEN_ON_TIME = 103;
		public static final int ID_SWITCH_TO_TINY_SCREEN = 104;
		public static final int ID_SWITCH_TO_NORMAL_SCREEN = 105;
		public static final int ID_POWER_SAVER_TIME = 106;
		public static final int ID_QQ_LOGIN = 120;
		public static final int ID_QQ_SHARE = 121;
		public static final int ID_WEIBO_LOGIN = 123;
		public static final int ID_WEIBO_SHARE = 124;
		public static final int ID_WEIXIN_SHARE = 125;
	}

	public MainDBHelper(Context context) {
		super(context, DB_NAME, null, CUR_VERSION);
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		createTables(db);
	}

	private void createTables(final SQLiteDatabase db) {
		/**
		 * user stat table
		 */
		StringBuilder sql = new StringBuilder();
		// IF NOT EXISTS makes a repeat call do nothing when the table is already there.
		sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_USER_STAT)
				.append("(")
				.append(UserStatColumn.COLUMN_ID)
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append(UserStatColumn.COLUMN_STAT_ID)
				.append(" INTEGER NOT NULL,")
				.append(UserStatColumn.COLUMN_STAT_TIME)
				.append(" INTEGER NOT NULL,")
				.append(UserStatColumn.COLUMN_STAT_VALUE)
				.append(" INTEGER NOT NULL DEFAULT 1,")
				.append(UserStatColumn.COLUMN_STAT_DESC)
				.append(" TEXT NOT NULL DEFAULT ''")
				.append(")");
		db.execSQL(sql.toString());
	}

	private void clearTables(SQLiteDatabase db) {
		db.execSQL("DROP TABLE "+TABLE_USER_STAT);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// If CUR_VERSION is raised with no code added here, the old table is kept as it is.
		LogUtils.debug2(TAG, "onUpgrade:oldVersion=" + oldVersion + "; newVersion=" + newVersion);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtils.debug2(TAG, "onDowngrade:oldVersion=" + oldVersion + "; newVersion=" + newVersion);
		// The framework calls this when the stored version is above CUR_VERSION, so this branch
		// runs and every stored stat is lost.
		if (oldVersion > newVersion) {
			/**
			 * 清空表
			 */
			clearTables(db);
			createTables(db);
		} else {
			super.onDowngrade(db, oldVersion, newVersion);
		}
	}
}
