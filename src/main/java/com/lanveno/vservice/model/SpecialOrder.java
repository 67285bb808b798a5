/*
 * Ordering helpers for list rows. Three small key types pair a directory or favorite flag with a
 * name or timestamp and define value equality, and DirDataComparator and SearchDataComparator
 * order the time and search keys. SortK combines a CursorReader, which turns the current Cursor
 * row into a value, with a Comparator to find the k-th greatest row without a full sort: getKMax
 * reads each row once, partitions around the first row, and hands the side that holds the answer
 * to getKMaxImpl, which keeps partitioning around random pivots.
 */
package com.lanveno.vservice.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class SpecialOrder {
    /**
     * A key built from a directory flag and a name, not a Comparator itself; equality needs both
     * to match, and a null name equals nothing, not even another null name.
     */
    public static class NameComparator {
        private final String mName;
        private final boolean mIsDir;

        public NameComparator(String name) {
            this(false, name);
        }

        public NameComparator(boolean isDir, String name) {
            mName = name;
            mIsDir = isDir;
        }

        public boolean isDir() {
            return mIsDir;
        }

        public String getName() {
            return mName;
        }

        @Override
        public boolean equals(Object o) {
            boolean equal = false;

            if (o instanceof NameComparator) {
                NameComparator nameComparator = (NameComparator) o;
                equal = isDir() == nameComparator.isDir() &&
                        mName != null && mName.equals(nameComparator.getName());
            }

            return equal;
        }

        @Override
        public String toString() {
            return "NameComparator[mIsDir: " + mIsDir + ", mName: " + mName + "]";
        }
    }

    public static class DirDataComparator implements Comparator<TimeComparator> {
        @Override
        public int compare(TimeComparator dirDataComparator, TimeComparator dirDataComparator2) {
            int result;

            // A directory compares greater than a file whatever the times, and only within the
            // same kind does the smaller time come first; under SortK this makes directories, then
            // newer entries, the greatest.
            if (dirDataComparator.mIsDir != dirDataComparator2.mIsDir) {
                result = dirDataComparator.mIsDir ? 1 : -1;
            }
            else {
                if (dirDataComparator.mTime < dirDataComparator2.mTime) {
                    result = -1;
                }
                else if (dirDataComparator.mTime > dirDataComparator2.mTime) {
                    result = 1;
                }
                else {
                    result = 0;
                }
            }

            return result;
        }
    }

    public static class TimeComparator {
        private final long mTime;
        private final boolean mIsDir;

        public TimeComparator(long time) {
            this(false, time);
        }

        public TimeComparator(boolean isDir, long time) {
            mTime = time;
            mIsDir = isDir;
        }

        public boolean isDir() {
            return mIsDir;
        }

        public long getTime() {
            return mTime;
        }

        @Override
        public boolean equals(Object o) {
            boolean equal = false;

            if (o instanceof TimeComparator) {
                TimeComparator dirDataComparator = (TimeComparator) o;
                equal = isDir() == dirDataComparator.isDir() && getTime() == dirDataComparator.getTime();
            }

            return equal;
        }

        @Override
        public String toString() {
            return "TimeComparator[mIsDir: " + mIsDir + ", mTime: " + mTime + "]";
        }
    }

    public static class SearchDataComparator implements Comparator<SearchComparator> {
        @Override
        public int compare(SearchComparator searchDataComparator, SearchComparator searchDataComparator2) {
            int result;

            // Same scheme as DirDataComparator: a favorite compares greater than a non-favorite,
            // and after that the smaller time comes first.
            if (searchDataComparator.mIsFavorite != searchDataComparator2.mIsFavorite) {
                result = searchDataComparator.mIsFavorite ? 1 : -1;
            }
            else {
                if (searchDataComparator.mTime < searchDataComparator2.mTime) {
                    result = -1;
                }
                else if (searchDataComparator.mTime > searchDataComparator2.mTime) {
                    result = 1;
                }
                else {
                    result = 0;
                }
            }

            return result;
        }
    }

    public static class SearchComparator {
        private final boolean mIsFavorite;
        private final long mTime;

        public SearchComparator(long time) {
            this(false, time);
        }

        public SearchComparator(boolean isFavorite, long time) {
            mTime = time;
            mIsFavorite = isFavorite;
        }

        public boolean isFavorite() {
            return mIsFavorite;
        }

        public long getTime() {
            return mTime;
        }

        @Override
        public boolean equals(Object o) {
            boolean equal = false;

            if (o instanceof SearchComparator) {
                SearchComparator searchDataComparator = (SearchComparator) o;
                equal = isFavorite() == searchDataComparator.isFavorite() && getTime() == searchDataComparator.getTime();
            }

            return equal;
        }

        @Override
        public String toString() {
            return "SearchComparator[mIsFavorite: " + mIsFavorite + ", mTime: " + mTime + "]";
        }
    }

    public static class SortK<Value> {
        protected final CursorReader<Value> mReader;
        protected final Comparator<Value> mComparator;
        protected final Random mRandom;

        public SortK(CursorReader<Value> reader, Comparator<Value> comparator) {
            mReader = reader;
            mComparator = comparator;
            mRandom = new Random();
        }

        /**
         * Returns the k-th greatest value under mComparator, counting from 1, reading rows from
         * the cursor's current position and closing the cursor on both branches; with k or fewer
         * rows it returns null. Example with values 5, 9, 2, 7, 3 in ascending order: the pivot is
         * 5 and the lists become [2, 3] and [9, 7]; k = 2 searches [9, 7] and gives 7, k = 3
         * returns the pivot 5, and k = 4 searches [2, 3] with k = 1, giving 3.
         */
        public Value getKMax(Cursor cursor, int k) {
            Value max = null;
            int size = cursor.getCount();

            if (size <= k) {
                cursor.close();
            }
            else {
                // more collects values that compare below the pivot and less collects those at or
                // above it, so ties go with the greater side.
                List<Value> more = new ArrayList<Value>(size);
                List<Value> less = new ArrayList<Value>(size);
                cursor.moveToNext();
                max = mReader.getValue(cursor);

                while (cursor.moveToNext()) {
                    Value value = mReader.getValue(cursor);

                    if (mComparator.compare(value, max) < 0) {
                        more.add(value);
                    }
                    else {
                        less.add(value);
                    }
                }

                cursor.close();
                int lessSize = less.size();

                // If less holds at least k values the answer is there with k unchanged; if it
                // holds exactly k - 1, the pivot already in max is the answer; otherwise the
                // answer's rank within more drops by lessSize + 1.
                if (lessSize >= k) {
                    more.clear();
                    max = getKMaxImpl(less, k);
                }
                else if (lessSize != k - 1) { //satisfy lessSize + moreSize >= k
                    less.clear();
                    max = getKMaxImpl(more, k - lessSize - 1);
                }
            }

            return max;
        }

        /**
         * Iterative quickselect that consumes its input list. It keeps 1 <= k <= list.size(): the
         * greater-or-equal side is kept only when it holds at least k values, and otherwise the
         * smaller side is searched with k - lessSize - 1, which is at least 1 and fits in it, so
         * list.get never sees an empty list.
         */
        private Value getKMaxImpl(List<Value> list, int k) {
            while (k != 1) {
                if (k == list.size()) { //k equals the size: take the smallest value
                    Value max = list.get(0);

                    for (Value value : list) {
                        if (mComparator.compare(value, max) < 0) {
                            max = value;
                        }
                    }

                    return max;
                }

                List<Value> more = new ArrayList<Value>(list.size());
                List<Value> less = new ArrayList<Value>(list.size());
                // The remainder of nextInt by the size lies strictly between minus size and size,
                // so its absolute value is a valid index.
                int index = Math.abs(mRandom.nextInt() % list.size());
                Value middle = list.get(index);

                for (int i = 0; i < list.size(); i++) {
                    if (i == index) {
                        continue;
                    }

                    Value value = list.get(i);

                    if (mComparator.compare(value, middle) < 0) {
                        more.add(value);
                    }
                    else {
                        less.add(value);
                    }
                }

                list.clear();
                int lessSize = less.size();

                if (lessSize >= k) {
                    more.clear();
                    list = less;
                }
                else if (lessSize == k - 1) {
                    return middle;
                }
                else { //lessSize + 1 < k
                    less.clear();
                    k = k - lessSize - 1;
                    list = more;
                }
            }

            // With k = 1 the answer is simply the greatest remaining value.
            Value max = list.get(0);

            for (Value value : list) {
                if (mComparator.compare(value, max) > 0) {
                    max = value;
                }
            }

            return max;
        }
    }

    /**
     * getKMax calls this once per row to turn the cursor's current row into a comparable value; it
     * must not move the cursor, or rows would be skipped.
     */
    public static interface CursorReader<Value> {
        Value getValue(Cursor cursor);
    }
}
