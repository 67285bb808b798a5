/*
 * Keeps wallpaper image URLs in the wall_paper table of WallPaperDBHelper's database and exposes
 * the table helper, so WallPaperDataSource reads the same rows. Photos are inserted with their add
 * time, one is picked at random for display, and rows are removed by id.
 */
package com.lanveno.vservice.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.lanveno.common.AppEnvironment;
import com.lanveno.common.util.StringUtils;
import com.lanveno.vservice.utils.SingleTableHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class VWallpaperManager {

    private final AppEnvironment mApp;
    private final SingleTableHelper mDBHelper;

    public VWallpaperManager(AppEnvironment app) {
        mApp = app;
        WallPaperDBHelper wallPaperDBHelper = new WallPaperDBHelper(mApp.getContext());
        mDBHelper = new SingleTableHelper(WallPaperDBHelper.TABLE_WALL_PAPER,
                WallPaperDBHelper.WallPaperColumns.COLUMN_ID, wallPaperDBHelper);
    }

    /**
     * Writes one row per photo with its URL and the add time in milliseconds and returns whatever
     * insertAll reports; an empty list inserts nothing.
     */
    public int insertWallPapers(List<ListItems.LocalPhoto> lp) {
        List<ContentValues> allValues = new ArrayList<ContentValues>();
        for (ListItems.LocalPhoto photo : lp) {
            ContentValues values = new ContentValues();
            values.put(WallPaperDBHelper.WallPaperColumns.COLUMN_URL, photo.mUrl);
            values.put(WallPaperDBHelper.WallPaperColumns.COLUMN_ADD_TIME, System.currentTimeMillis());
            allValues.add(values);
        }
        return mDBHelper.insertAll(allValues);
    }

    public String getNextWallPaper() {
        List<String> allPapers = new ArrayList<String>();
        String[] columns = new String[]{WallPaperDBHelper.WallPaperColumns.COLUMN_URL};
        Cursor cursor = mDBHelper.query3(columns, null, null);
        while (cursor.moveToNext()) {
            String url = cursor.getString(0);
            if (url.indexOf("file://") == 0) {
                url = url.substring("file://".length());
            }
            if (StringUtils.isValid(url)) {
                allPapers.add(url);
            }
        }
        cursor.close();
        if(allPapers.size() <= 0) return  null;
        int randomIndex = new Random(System.currentTimeMillis()).nextInt(allPapers.size());
        return  allPapers.get(Math.abs(randomIndex));
    }

    /**
     * Builds a selection such as m_id IN (3,7) and returns true only when the deleted count equals
     * the list size, so an id without a row, or a repeated id, gives false.
     */
    public boolean removeWallPapers(List<Long> wallPaperIds) {
        StringBuilder selection = new StringBuilder();
        selection.append(WallPaperDBHelper.WallPaperColumns.COLUMN_ID).append(
                " IN (");
        for (int i = 0; i < wallPaperIds.size(); i++) {
            if (i != 0) {
                selection.append(",");
            }
            selection.append(wallPaperIds.get(i));
        }
        selection.append(")");
        int count = getDBHelper().delete2(selection.toString(), null);
        return count == wallPaperIds.size();
    }
    
    public SingleTableHelper getDBHelper() {
        return mDBHelper;
    }
}
