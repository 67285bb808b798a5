/*
 * Records statistic events as rows in the user_stat table and answers summed queries over them.
 * Each insert method hands its row to the app thread pool and returns at once. The worker thread
 * writes the stat id, the current time in epoch seconds and an optional value or description, and
 * after a successful insert it calls every registered listener on that same thread. The read
 * methods run synchronously on the caller's thread and sum m_stat_value for one stat id over all
 * time, the current day or the current week starting Monday.
 */
package com.lanveno.vservice.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.lanveno.common.AppEnvironment;
import com.lanveno.common.threadpool.ThreadPool;
import com.lanveno.common.util.LogUtils;
import com.lanveno.vservice.utils.SingleTableHelper;

import java.util.Calendar;
import java.util.concurrent.CopyOnWriteArrayList;

public class StatHelper {
    private static final String TAG = "StatHelper";
    /**
     * Copy-on-write, so notify can iterate on a pool thread while listeners are added or removed
     * elsewhere without ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<StatListener> mListener;
    private final MainDBHelper mDBHelper;
    private final SingleTableHelper mStatTable;
    private final ThreadPool mThreadPool;

    public interface StatListener {
        void onChanged(int statId);
    }

    public StatHelper(AppEnvironment app) {
        mDBHelper = new MainDBHelper(app.getContext());
        // Rows live in user_stat, keyed by m_id, inside the MainDBHelper database.
        mStatTable = new SingleTableHelper("user_stat",
                "m_id", mDBHelper);
        mThreadPool = app.getThreadPool();
        mListener = new CopyOnWriteArrayList<StatListener>();
    }

    /**
     * Compares by identity, so the same object is registered once, while a distinct but equal
     * listener is still added.
     */
    public void addListener(StatListener l) {
        for (StatListener listener : mListener) {
            if (listener == l) {
                return;
            }
        }
        mListener.add(l);
    }

    public void removeListener(StatListener l) {
        mListener.remove(l);
    }

    /**
     * Returns before the row is written, so a getter called right afterwards may not see it yet.
     */
    public void insertValue(final int statId) {
        mThreadPool.submit(new ThreadPool.Job<Void>() {
            @Override
            public Void run(ThreadPool.JobContext jc) {
                insertValueImpl(statId);
                return null;
            }
        });
    }

    public void insertValue(final int statId, final long value) {
        mThreadPool.submit(new ThreadPool.Job<Void>() {
            @Override
            public Void run(ThreadPool.JobContext jc) {
                insertValueImpl(statId, value);
                return null;
            }
        });
    }

    public void insertDesc(final int statId, final String desc) {
        mThreadPool.submit(new ThreadPool.Job<Void>() {
            @Override
            public Void run(ThreadPool.JobContext jc) {
                insertDescImpl(statId, desc);
                return null;
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread and notifies no listeners.
     */
    public void clearAll() {
        mStatTable.delete2(null, null);
    }

    private void insertValueImpl(int statId) {
        ContentValues values = new ContentValues();
        values.put("m_stat_id", statId);
        values.put("m_stat_time", currentTime());
        // A result above 0 counts as success, and only then are listeners told; this variant
        // writes no m_stat_value.
        if (mStatTable.insert2(values, false) > 0) {
            notify(statId);
        }
    }

    private void insertValueImpl(int statId, long value) {
        ContentValues values = new ContentValues();
        values.put("m_stat_id", statId);
        values.put("m_stat_time", currentTime());
        values.put("m_stat_value", value);
        if (mStatTable.insert2(values, false) > 0) {
            notify(statId);
        }
    }

    private void insertDescImpl(int statId, String desc) {
        ContentValues values = new ContentValues();
        values.put("m_stat_id", statId);
        values.put("m_stat_time", currentTime());
        values.put("m_stat_desc", desc);
        if (mStatTable.insert2(values, false) > 0) {
            notify(statId);
        }
    }

    /**
     * Runs on whichever thread did the insert, which is a pool thread for every insert path here.
     */
    private void notify(int statId) {
        for (StatListener listener : mListener) {
            listener.onChanged(statId);
        }
    }

    /**
     * Sums every m_stat_value row for statId, with the id bound through selectionArgs. total stays
     * 0 when the cursor is null or has no row.
     */
    public long getTotalValue(int statId) {
        StringBuilder selection = new StringBuilder();
        selection.append("m_stat_id").append("=?");
        String[] selectionArgs = new String[]{Integer.toString(statId)};
        String[] columns = new String[]{"sum(m_stat_value)"};
        long total = 0;
        Cursor cursor = mStatTable.query3(columns, selection.toString(), selectionArgs);
        if (cursor != null) {
            if (cursor.moveToNext()) {
               total = cursor.getLong(0);
            }
            cursor.close();
        }
        return total;
    }

    public long getTodayValue(int statId) {
        // The window is [midnight, midnight + 86400) in epoch seconds, the unit currentTime
        // writes. Example: at 10:30:15, start = now - 37815 and end = start + 86400.
        long start = currentDayTime();
        long end = start + 86400L;

        StringBuilder selection = new StringBuilder();
        selection.append("m_stat_id").append("=?");
        // The bounds are appended as literals because they are longs computed here, while statId
        // goes through selectionArgs.
        selection.append(" AND ").append("m_stat_time").append(" >= ").append(start);
        selection.append(" AND ").append("m_stat_time").append(" < ").append(end);
        String[] selectionArgs = new String[]{Integer.toString(statId)};
        String[] columns = new String[]{"sum(m_stat_value)"};
        long total = 0;
        Cursor cursor = mStatTable.query3(columns, selection.toString(), selectionArgs);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                total = cursor.getLong(0);
            }
            cursor.close();
        }
        return total;
    }

    public long getWeekValue(int statId) {
        // 604800 seconds is seven days, so the window runs from Monday 00:00:00 up to the next
        // Monday.
        long start = currentWeekTime();
        long end = start + 604800L;

        StringBuilder selection = new StringBuilder();
        selection.append("m_stat_id").append("=?");
        selection.append(" AND ").append("m_stat_time").append(" >= ").append(start);
        selection.append(" AND ").append("m_stat_time").append(" < ").append(end);
        String[] selectionArgs = new String[]{Integer.toString(statId)};
        String[] columns = new String[]{"sum(m_stat_value)"};
        long total = 0;
        Cursor cursor = mStatTable.query3(columns, selection.toString(), selectionArgs);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                total = cursor.getLong(0);
            }
            cursor.close();
        }
        return total;
    }

    private long currentTime() {
        // Epoch seconds, the unit used by every m_stat_time comparison.
        return Calendar.getInstance().getTimeInMillis() / 1000;
    }

    private long currentWeekTime() {
        Calendar calender = Calendar.getInstance();
        int week = calender.get(Calendar.DAY_OF_WEEK);
        // Calendar numbers Sunday 1 through Saturday 7; subtracting one and mapping Sunday's 0 to
        // 7 gives Monday 1 through Sunday 7, so the week starts on Monday.
        int weekOfChina = week - 1;
        if (weekOfChina == 0) {
            weekOfChina = 7;
        }
        int hour = calender.get(Calendar.HOUR_OF_DAY);
        int min = calender.get(Calendar.MINUTE);
        int sec = calender.get(Calendar.SECOND);
        LogUtils.debug2(TAG, "week=" + week + "; weekOfChina=" + weekOfChina + "; hour=" + hour + "; min=" + min + "; sec=" + sec);
        // On a Wednesday (DAY_OF_WEEK 4) at 10:00:00 this subtracts 2*86400 + 36000 seconds. The
        // largest offset, 6*86400 + 86399 = 604799, fits in an int.
        return (calender.getTimeInMillis() / 1000 - ((weekOfChina - 1) * 24 * 3600 + hour * 3600 + min * 60 + sec));
    }

    private long currentDayTime() {
        Calendar calender = Calendar.getInstance();
        int hour = calender.get(Calendar.HOUR_OF_DAY);
        int min = calender.get(Calendar.MINUTE);
        int sec = calender.get(Calendar.SECOND);
        LogUtils.debug2(TAG, "hour=" + hour + "; min=" + min + "; sec=" + sec);
        // Subtracts the seconds already elapsed today, and the division drops the milliseconds,
        // giving today's 00:00:00 in epoch seconds. Example: at 00:00:05 it subtracts 5.
        return (calender.getTimeInMillis() / 1000 - (hour * 3600 + min * 60 + sec));
    }
}
