package com.pelnerix.android.common.db.handler;

import android.database.Cursor;

/**
 * Maps a cursor (possibly null) to a result. The caller closes the cursor.
 */
public interface CursorHandler<D> {
    D handle(Cursor cursor);
}
