/*
 * Supplies wallpaper items to a DataSource consumer by reading the wall_paper table through the
 * helper owned by the app's VWallpaperManager. No paging is applied: getNextOrder returns 0, and
 * loadData ignores order and start and returns every row.
 */
package com.lanveno.vservice.model;

import android.database.Cursor;

import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.utils.SingleTableHelper;

import java.util.ArrayList;
import java.util.List;

public class WallPaperDataSource implements DataSource<ListItems.WallPaper, Long> {
    private final SingleTableHelper mDBHelper;

    public WallPaperDataSource() {
        mDBHelper = VAppImpl.getApp().getVWallpaperManager().getDBHelper();
    }

    @Override
    public Long getNextOrder(Long order, int step) {
        return 0L;
    }

    /**
     * The projection order fixes the indices read below: id at 0, URL at 1, add time at 2. An
     * empty table gives an empty list.
     */
    @Override
    public List<ListItems.WallPaper> loadData(Long order, Long start) {
        String[] columns = new String[]{WallPaperDBHelper.WallPaperColumns.COLUMN_ID,
                WallPaperDBHelper.WallPaperColumns.COLUMN_URL,
                WallPaperDBHelper.WallPaperColumns.COLUMN_ADD_TIME};
        List<ListItems.WallPaper> wpList = new ArrayList<ListItems.WallPaper>();
        Cursor cursor = mDBHelper.query3(columns, null, null);
        while (cursor.moveToNext()) {
            //COLUMN_ID COLUMN_URL COLUMN_ADD_TIME
            ListItems.WallPaper wp = new ListItems.WallPaper(cursor.getLong(0), cursor.getString(1), cursor.getLong(2));
            wpList.add(wp);
        }
        cursor.close();
        return wpList;
    }
}
