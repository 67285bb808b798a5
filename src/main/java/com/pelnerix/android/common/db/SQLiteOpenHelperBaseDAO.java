/*
 * Gives subclasses insert, update, delete, query and count on one table once they name the helper,
 * the table and a mapping from bean to ContentValues. Each operation takes a DatabaseManager user
 * slot with getInstance and releases it in a finally block. The shared connection is therefore
 * closed only when no other operation still holds a slot. batch reuses insert row by row, and find
 * reuses count.
 */
package com.pelnerix.android.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelnerix.android.common.db.handler.CursorHandler;

import java.util.List;

/**
 * A base DAO for one table of a SQLiteOpenHelper database, the SQLite counterpart of
 * ContentResolverBaseDAO. Every call opens the database through DatabaseManager and closes it
 * again.
 */
public abstract class SQLiteOpenHelperBaseDAO<T> {

    /**
     * Returning the same helper on every call keeps all operations on one DatabaseManager and its
     * open counter.
     */
    protected abstract SQLiteOpenHelper getSQLiteOpenHelper();

    protected abstract String getTableName();

    protected abstract ContentValues beanToContentValues(T object);

    /**
     * Returns the row id from SQLiteDatabase.insert, which is -1 when the insert fails.
     */
    public long insert(T object) {
        DatabaseManager dm = DatabaseManager.getInstance(getSQLiteOpenHelper());
        try {
            return dm.getWritableDatabase().insert(getTableName(), null, beanToContentValues(object));
        } finally {
            dm.closeDatabase();
        }
    }

    /**
     * Each row goes through insert, so each row opens and releases the database by itself and no
     * transaction groups them. Failed rows are skipped: for example, 3 rows with one failure give
     * 2. A null or empty list gives 0.
     */
    public int batch(List<T> list) {
        if (list == null || list.size() < 1) {
            return 0;
        }
        int n = 0;
        for (T obj : list) {
            if (insert(obj) > 0) {
                n++;
            }
        }
        return n;
    }

    /**
     * Returns the number of rows changed; a null where updates every row.
     */
    public int update(T object, String where, String[] args) {
        DatabaseManager dm = DatabaseManager.getInstance(getSQLiteOpenHelper());
        try {
            return dm.getWritableDatabase().update(getTableName(), beanToContentValues(object), where, args);
        } finally {
            dm.closeDatabase();
        }
    }

    public int delete(String where, String[] args) {
        DatabaseManager dm = DatabaseManager.getInstance(getSQLiteOpenHelper());
        try {
            return dm.getWritableDatabase().delete(getTableName(), where, args);
        } finally {
            dm.closeDatabase();
        }
    }

    /**
     * The cursor is closed once the handler returns. No ORDER BY is passed: a selection may carry
     * its own.
     */
    public <D> D query(String[] columns, String where, String[] args, CursorHandler<D> handler) {
        DatabaseManager dm = DatabaseManager.getInstance(getSQLiteOpenHelper());
        Cursor cursor = null;
        try {
            cursor = dm.getReadableDatabase().query(getTableName(), columns, where, args, null, null, null);
            // Without a handler the query still runs, and null is returned.
            return handler == null ? null : handler.handle(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dm.closeDatabase();
        }
    }

    public boolean find(String[] columns, String where, String[] args) {
        return count(columns, where, args) > 0;
    }

    /**
     * Counts by loading the matching rows into a cursor and reading its size, so the chosen
     * columns don't change the result.
     */
    public int count(String[] columns, String where, String[] args) {
        DatabaseManager dm = DatabaseManager.getInstance(getSQLiteOpenHelper());
        Cursor cursor = null;
        try {
            cursor = dm.getReadableDatabase().query(getTableName(), columns, where, args, null, null, null);
            return cursor == null ? 0 : cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dm.closeDatabase();
        }
    }
}
