/*
 * Lays out a flat item list as ListView rows, each a horizontal LinearLayout holding mRowNum item
 * views of equal width. getCount reports rows, getView binds the items of one row, and each item
 * view carries its flat index in a tag. Clicks and long clicks on an item view are resolved
 * through that tag and passed to the grid listeners. The IDragNDropAdapter methods map between
 * flat indexes, rows, columns and x coordinates using the same width and margin arithmetic as the
 * layout. Subclasses supply the item view and its binding.
 */
package com.lanveno.vservice.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.lanveno.common.util.DensityUtil;
import com.lanveno.vservice.meizu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装的网格式Adapter
 * 将OneRow内的Item的点击和长点点击事件封装，通用在各种Holder里
 * 且onLongClick如果返回true,则不会走Click事件
 * 实现自定义的Item，只需要实现getItemView()和bindItemView()两个方法
 * 可以调用onAddData(List<T> data)在ItemDataList中添加数据
 * @param <T> 数据类型
 */
public abstract class GridToListViewAdapter<T> extends BaseAdapter implements View.OnClickListener,
        View.OnLongClickListener,
        IDragNDropAdapter{
    protected ArrayList<T> mItemDataList;
    protected Context mContext;
    protected LayoutInflater mInflater;
    /**
     * Number of item views placed side by side in each list row; the constructor requires at least
     * 1.
     */
    private int mRowNum = 1;
    /**
     * View tag key under which each item view stores its flat item index.
     */
    private static int sTagId = R.id.tag_grid_list_view;
    private OnGridItemClickListener mOnItemClickListener;
    private OnGridItemLongClickListener mLongClickListener;
    /**
     * Cached on the first calItemWidth call (-1 means not yet computed); padding set after that
     * does not change it.
     */
    private int mItemWidth=-1;
    private int mHorizontalPadding = 0;
    private int mVerticalPadding = 0;
    private int mColumnLeftPadding = 0;
    private int mColumnRightPadding = 0;


    public GridToListViewAdapter(Context context, int rowNum) {
        mItemDataList = new ArrayList<T>();
        mContext = context;
        mInflater = LayoutInflater.from(context);
        if (rowNum <= 0) {
            throw new IllegalArgumentException("row num can't less than 1");
        }
        mRowNum = rowNum;
    }

    public void setGridOnItemClickListener (OnGridItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public void setGridItemLongClickListener (OnGridItemLongClickListener listener) {
        mLongClickListener = listener;
    }

    public abstract View getItemView();

    public abstract void bindItemView(View itemView, T data);

    public void setVerticalPadding(int padding) {
        mVerticalPadding = padding;
    }

    public void setHorizontalPadding(int padding) {
        mHorizontalPadding = padding;
    }

    public void setListViewPadding(int leftPadding, int rightPadding) {
        mColumnLeftPadding = leftPadding;
        mColumnRightPadding = rightPadding;
    }

    public void onAddData(List<T> data) {
        // Appends to the existing items; addAll throws on a null list.
        mItemDataList.addAll(data);
        notifyDataSetChanged();
    }

    public void onDeleteData(List<Long> ids) {
    }

    @Override
    public int getCount() {
        // Ceiling division: 7 items with 3 per row give (7 + 2) / 3 = 3 rows.
        return (mItemDataList.size() + mRowNum - 1) / mRowNum;
    }

    public int getItemCount() {
        return mItemDataList.size();
    }

    @Override
    public T getItem(int position) {
        // Indexed by flat item index, not by row, and returns null outside the list.
        if (position < 0 || position >= mItemDataList.size()) {
            return null;
        }
        return mItemDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public ViewHolderOneRow getViewHolder(View convertView) {
        // Returns the holder only when the view's tag is a ViewHolderOneRow, otherwise null.
        if (convertView != null && convertView.getTag() != null) {
            Object tag = convertView.getTag();
            if (tag instanceof ViewHolderOneRow) {
                return (ViewHolderOneRow) tag;
            } else {
                return null;
            }
        }
        return null;
    }

    public static class ViewHolderOneRow {
        public View[] itemViews;

        public ViewHolderOneRow(int itemNum) {
            this.itemViews = new View[itemNum];
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LinearLayout linearLayout = new LinearLayout(mContext);

            // Clipping is off so items may draw beyond the row and its padding.
            linearLayout.setClipChildren(false);
            linearLayout.setClipToPadding(false);
            linearLayout.setPadding(mColumnLeftPadding, 0, mColumnRightPadding, 0);

            convertView = linearLayout;
            ViewHolderOneRow holder = new ViewHolderOneRow(mRowNum);
            for (int i = 0; i < mRowNum; i++) {
                View itemView = getItemView();
                holder.itemViews[i] = itemView;
                // Every item in a row gets the same cached width, with margins on all four sides.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(calItemWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.leftMargin = mHorizontalPadding;
                lp.rightMargin = mHorizontalPadding;
                lp.topMargin = mVerticalPadding;
                lp.bottomMargin = mVerticalPadding;
                linearLayout.addView(itemView, lp);
                // The adapter handles all item clicks itself and resolves the item from the view
                // tag.
                itemView.setOnClickListener(this);
                itemView.setLongClickable(true);
                itemView.setOnLongClickListener(this);
            }
            linearLayout.setTag(holder);
        }
        // Reapplied on recycled rows so later padding changes take effect; item widths and margins
        // stay as first built.
        convertView.setPadding(mColumnLeftPadding, 0, mColumnRightPadding, 0);
        ViewHolderOneRow holder = (ViewHolderOneRow) convertView.getTag();
        // With 3 per row and 7 items, row 2 starts at 6; slot 0 shows item 6 and slots 1 and 2
        // become INVISIBLE, so they keep their space and columns stay aligned.
        int start = position * mRowNum;
        int itemCount = getItemCount();
        for (int i = 0; i < mRowNum; i++) {
            if (start + i < itemCount) {
                holder.itemViews[i].setVisibility(View.VISIBLE);
                holder.itemViews[i].setTag(sTagId, Integer.valueOf(start + i));
                bindItemView(holder.itemViews[i], getItem(start + i));
            } else {
                holder.itemViews[i].setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows are never clickable in the ListView; only the item views react to touch.
        return false;
    }

    @Override
    public void onClick(View itemView) {
        if (mOnItemClickListener != null) {
            // The tag is set when the item is bound, so it holds the item's flat index.
            int position = (Integer) itemView.getTag(sTagId);
            mOnItemClickListener.onClickGridItem(itemView, position);
        }
    }

    @Override
    public  boolean onLongClick(View itemView) {
        if (mLongClickListener != null) {
            int position = (Integer) itemView.getTag(sTagId);
            return mLongClickListener.onLongClickGridItem(itemView, position);
        }
        return false;
    }
    protected int calItemWidth() {
        if (mItemWidth < 0) {
            // Screen width minus the list padding, split evenly, minus both horizontal margins. A
            // 1080 px screen with no padding, 3 per row and margin 10 gives 1080 / 3 - 20 = 340.
            mItemWidth = (DensityUtil.getScreenWidth(mContext) - mColumnLeftPadding - mColumnRightPadding)/ mRowNum - mHorizontalPadding * 2;
        }
        return mItemWidth;
    }


    public interface OnGridItemClickListener {
        void onClickGridItem(View itemView, int position);
    }

    public interface OnGridItemLongClickListener {
        boolean onLongClickGridItem(View itemView, int position);
    }

    @Override
    public boolean isDragNDropEnable() {
        return false;
    }

    public BaseAdapter getListAdapter() {
        return this;
    }

    @Override
    public void notifyDataChanged() {

    }

    @Override
    public boolean canDrag(int position) {
        return true;
    }

    @Override
    public int getRowNum(int position) {
        // Flat index to row: with 3 per row, item 7 is in row 2.
        return position / mRowNum;
    }

    @Override
    public int getColumnNum(int position) {
        // Flat index to column: with 3 per row, item 7 is in column 1.
        return position % mRowNum;
    }

    @Override
    public int getLeftPosition(int columnNumber) {
        // Left edge of an item inside the row. With no list padding, margin 10 and width 340,
        // column 1 starts at 10 * 3 + 340 = 370.
        return (mColumnLeftPadding + mHorizontalPadding * (2 * columnNumber + 1)) + calItemWidth() * columnNumber;
    }

    @Override
    public int getPosition(int eventX, int rowNum) {
        if(eventX >= 0) {
            int itemWidth = calItemWidth();
            int itemMargin = mHorizontalPadding * 2;
            for (int i = 0; i <  mRowNum; i ++) {
                int leftPosition = (itemWidth + itemMargin) * i + mColumnLeftPadding;
                if (eventX > leftPosition  && eventX < leftPosition + itemWidth + itemMargin) {
                    return mRowNum * rowNum + i;
                }
            }
            return -1;
        }
        return -1;
    }

    @Override
    public View getTargetView(View rowView, int column) {
        // rowView must be a row built by getView, whose tag is the holder.
        return ((ViewHolderOneRow) rowView.getTag()).itemViews[column];
    }

    @Override
    public boolean setInsertPosition(int position) {
        return false;
    }

    @Override
    public void setDragTarget(int dragPosition) {

    }

    @Override
    public void dragFinish() {

    }
}
