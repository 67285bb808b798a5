/*
 * Hands out one shared MySQliteOpenHelper per process, created on the first call with
 * double-checked locking.
 */
package com.velroto.superyellowpage.db;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteOpenHelperFactory {

    private static volatile SQLiteOpenHelper mSQLiteOpenHelper;

    public static SQLiteOpenHelper createSQLiteOpenHelper(Context context) {
        // Double Check Locking
        if (mSQLiteOpenHelper == null) {
            synchronized (SQLiteOpenHelperFactory.class) {
                if (mSQLiteOpenHelper == null) {
                    // Built from the application context, so any context passed on later calls is
                    // ignored.
                    mSQLiteOpenHelper = new MySQliteOpenHelper(context.getApplicationContext());
                }
            }
        }
        return mSQLiteOpenHelper;
    }
}
