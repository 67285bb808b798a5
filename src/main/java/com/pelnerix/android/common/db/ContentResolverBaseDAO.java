/*
 * Generic data-access base that routes inserts, updates, deletes, queries and counts through a
 * ContentResolver the subclass provides. Subclasses supply beanToContentValues, which turns a bean
 * T into the columns written by insert and update. Queries hand the cursor to a CursorHandler and
 * close it afterwards.
 */
package com.pelnerix.android.common.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.pelnerix.android.common.db.handler.CursorHandler;

import java.util.List;

/**
 * A base DAO for ContentResolver
 *
 */
public abstract class ContentResolverBaseDAO<T> {

    protected abstract ContentResolver getContentResolver();

    protected abstract ContentValues beanToContentValues(T object);

    public Uri insert(Uri uri, T object) {
        return getContentResolver().insert(uri, beanToContentValues(object));
    }

    public int batch(Uri uri, final List<T> list) {
        // A null or empty list returns 0 without touching the resolver.
        if (list == null || list.size() < 1) {
            return 0;
        }
        // Each element goes through insert, so subclass conversion applies and each row costs a
        // separate resolver call.
        for (final T obj : list) {
            insert(uri, obj);
        }
        return 0;
    }

    public int delete(Uri uri, String where, String[] selectionArgs) {
        return getContentResolver().delete(uri, where, selectionArgs);
    }

    public int update(Uri uri, T object, String where, String[] selectionArgs) {
        return getContentResolver().update(uri, this.beanToContentValues(object), where, selectionArgs);
    }

    public <D> D query(Uri uri, String[] projection, String where, String[] args,
                       CursorHandler<D> handler) {
        Cursor cursor = null;
        try {
            // A null sort order leaves the ordering to the provider's default.
            cursor = getContentResolver().query(uri, projection, where, args, null);
            if (handler != null) {
                // The finally block closes the cursor after handle returns, so the handler must
                // read everything inside handle and not keep the cursor. The cursor it receives
                // may be null.
                return handler.handle(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached when handler is null: the query still runs and the cursor is still closed.
        return null;
    }

    public boolean find(Uri uri, String[] projection, String where, String[] args) {
        // Runs a full count query; true when at least one row matches.
        return count(uri, projection, where, args) > 0;
    }

    public int count(Uri uri, String[] projection, String where, String[] args) {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, projection, where, args, null);
            // A null cursor from the resolver counts as 0 rows.
            return (cursor == null) ? 0 : cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
