/*
 * Opens the wallpapers SQLite database at version 1 and creates its single wall_paper table on
 * first use.
 */
package com.lanveno.vservice.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WallPaperDBHelper  extends SQLiteOpenHelper {
    private static final int VERSION_1 = 1;
    public static final String DB_NAME = "wallpapers";
    private static final int CUR_VERSION = VERSION_1;

    public static final String TABLE_WALL_PAPER = "wall_paper";

    public interface WallPaperColumns {
        String COLUMN_ID = "m_id";
        String COLUMN_BUCKET_ID = "m_bucket_id";
        String COLUMN_ADD_TIME = "m_add_time";
        String COLUMN_URL = "m_url";
        String COLUMN_ORDER = "m_order";
    }

    public WallPaperDBHelper(Context context) {
        super(context, DB_NAME, null, CUR_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder createTable = new StringBuilder();
        createTable.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_WALL_PAPER).append("(");
        // AUTOINCREMENT keeps ids from being reused after deletion. Bucket and order have
        // defaults, so VWallpaperManager can insert rows carrying only a URL and an add time.
        createTable.append(WallPaperColumns.COLUMN_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        createTable.append(WallPaperColumns.COLUMN_BUCKET_ID).append(" INTEGER NOT NULL DEFAULT 1,");
        createTable.append(WallPaperColumns.COLUMN_ADD_TIME).append(" INTEGER NOT NULL,");
        // NOT NULL, so a row with a null URL is rejected.
        createTable.append(WallPaperColumns.COLUMN_URL).append(" TEXT NOT NULL,");
        createTable.append(WallPaperColumns.COLUMN_ORDER).append(" INTEGER NOT NULL DEFAULT 0)");
        db.execSQL(createTable.toString());
    }

    /**
     * Left empty because, with CUR_VERSION at 1, there is no older schema to migrate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
