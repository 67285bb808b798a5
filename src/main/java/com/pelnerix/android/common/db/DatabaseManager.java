package com.pelnerix.android.common.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * One manager per helper. Every getInstance is paired with a closeDatabase by its caller; the
 * database is closed only when the last user has closed it.
 */
public class DatabaseManager {
    private static final Map<SQLiteOpenHelper, DatabaseManager> INSTANCES = new HashMap<SQLiteOpenHelper, DatabaseManager>();

    private final SQLiteOpenHelper helper;
    private int openCounter;
    private SQLiteDatabase database;

    private DatabaseManager(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /** Each call counts as one user until its closeDatabase. */
    public static DatabaseManager getInstance(SQLiteOpenHelper helper) {
        DatabaseManager manager;
        synchronized (INSTANCES) {
            manager = INSTANCES.get(helper);
            if (manager == null) {
                manager = new DatabaseManager(helper);
                INSTANCES.put(helper, manager);
            }
        }
        synchronized (manager) {
            manager.openCounter++;
        }
        return manager;
    }

    public synchronized SQLiteDatabase getWritableDatabase() {
        if (database == null || !database.isOpen()) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    public synchronized SQLiteDatabase getReadableDatabase() {
        return getWritableDatabase();
    }

    public synchronized void closeDatabase() {
        if (openCounter > 0) {
            openCounter--;
        }
        if (openCounter == 0 && database != null) {
            database.close();
            database = null;
        }
    }
}
