/*
 * Binds image items into a selectable grid and keeps the backing list sorted, with higher mOrder
 * first and ties broken by ascending mId. New items replace any equal existing item and are
 * inserted in sorted order, and batch add or delete refreshes the grid once per batch. Each cell
 * loads its image through ImageLoader, or shows a camera button for an item with mId 0 and an
 * empty URL. In edit mode an overlay shows a checkbox reflecting isSelected; outside edit mode the
 * overlay is blank.
 */
package com.lanveno.vservice.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lanveno.common.util.CollectionUtil;
import com.lanveno.common.util.DensityUtil;
import com.lanveno.common.util.LogUtils;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.model.ListItems;
import com.lanveno.vservice.ui.widget.BaseSelectableGridToListViewAdapter;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SelectableGridToListViewAdapter<T extends ListItems.Item> extends BaseSelectableGridToListViewAdapter<T> {
    private static final String TAG = "SelectableGridToListViewAdapter";

    /**
     * Decides whether the select overlay shows checkbox images; enterEditMode and leaveEditMode
     * flip it and rebind every cell.
     */
    protected boolean mEditMode = false;
    /**
     * One comparator shared by every insert, so the list keeps a single ordering.
     */
    protected final OrderComparator<T> mComparator = new OrderComparator<>();
    protected final DisplayImageOptions mOptions;
    protected final ImageLoadingListener mLoadListeners;

    public SelectableGridToListViewAdapter(Context context, int numColumns) {
        super(context, numColumns);

        // 设置间隙
        int offset = DensityUtil.dipToPx(context, 2.0F);

        setHorizontalPadding(offset);
        setVerticalPadding(offset);

        // 初始化图片配置
        mOptions = new DisplayImageOptions
                .Builder()
                .showImageOnLoading(R.drawable.common_default_photo_150)
                .showImageForEmptyUri(R.drawable.common_default_photo_150)
                .showImageOnFail(R.drawable.common_default_photo_150)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .build();

        // A single listener is shared by all cells, so its record of already-faded URIs covers the
        // whole grid.
        mLoadListeners = new AnimateFirstDisplayListener();
    }

    @Override
    public View getItemView() {
        View view = mInflater.inflate(R.layout.gridview_image_item, null);
        ViewHolder holder = new ViewHolder();
        holder.imageView = (ImageView) view.findViewById(R.id.imageView);
        holder.select = (ImageView) view.findViewById(R.id.list_grid_item_select_status);

        // 重置显示图片的大小
        ViewGroup.LayoutParams lp = holder.imageView.getLayoutParams();

        // Makes the image square, with both sides set to calItemWidth(); if the image view has no
        // layout params, its size is left as inflated.
        if (null != lp) {
            lp.width = calItemWidth();
            lp.height = calItemWidth();
        }

        view.setTag(holder);
        return view;
    }

    @Override
    public void bindItemView(View view, T item) {
        ViewHolder holder = (ViewHolder) view.getTag();

        // 取消现有图片加载任务
        ImageLoader.getInstance().cancelDisplayTask(holder.imageView);

        // An item with id 0 and no URL stands for the add entry and shows the camera button
        // instead of loading an image.
        if (0 == item.mId && TextUtils.isEmpty(item.mUrl)) {
            // Add
            holder.imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.btn_camera));

        } else {
            // A non-zero id with an empty URL still goes through the loader, which then shows the
            // default photo set by showImageForEmptyUri.
            ImageLoader.getInstance().displayImage(item.mUrl, holder.imageView, mOptions, mLoadListeners);
        }

        updateItemView(view, isSelected(item.mId));
    }

    public void updateItemView(View view, boolean select) {
        updateItemView((ViewHolder) view.getTag(), select);
    }

    /**
     * The overlay is always made visible; outside edit mode it is cleared with a null bitmap
     * rather than hidden.
     */
    public void updateItemView(ViewHolder holder, boolean select) {
        holder.select.setVisibility(View.VISIBLE);

        if (mEditMode) {
            if (select) {
                holder.select.setImageResource(R.drawable.ico_checkbox_checked);
            } else {
                holder.select.setImageResource(R.drawable.ico_checkbox_unchecked);
            }
        } else {
            holder.select.setImageBitmap(null);
        }
    }

    @Override
    public void onAddData(List<T> data) {
        boolean update = false;

        for (T item : data) {
            update |= addData(item);
        }

        if (update) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void onDeleteData(List<Long> data) {
        boolean update = false;

        for (long id : data) {
            update |= deleteData(id);
        }

        if (update) {
            notifyDataSetChanged();
        }
    }

    /**
     * Linear scan that returns the first item with a matching id, or null if none matches.
     */
    public T findData(long id) {
        T item = null;

        for (T curItem : mItemDataList) {

            if (curItem.mId == id) {
                item = curItem;
                break;
            }
        }

        return item;
    }

    public void onClearData() {
        mItemDataList.clear();
        notifyDataSetChanged();
    }

    /**
     * indexOf relies on the item's equals, so an existing equal item is removed first and the new
     * one is reinserted at the position its current order gives it. A failed sorted insert is only
     * logged; the method still reports a change.
     */
    protected boolean addData(T item) {
        boolean handle = true;

        int lastIndex = mItemDataList.indexOf(item);

        if (lastIndex >= 0) {
            mItemDataList.remove(lastIndex);
        }

        if (!CollectionUtil.insertSorted(mItemDataList, item, mComparator)) {
            LogUtils.error2(TAG, "data repeat");
        }

        return handle;
    }

    /**
     * Removes only the first item with this id and returns at once, so any later duplicates stay.
     */
    public boolean deleteData(long id) {

        for (Iterator<T> iter = mItemDataList.iterator(); iter.hasNext(); ) {
            if (iter.next().mId == id) {
                iter.remove();
                return true;
            }
        }

        return false;
    }

    public void enterEditMode() {
        mEditMode = true;
        notifyDataSetChanged();
    }

    public void leaveEditMode() {
        mEditMode = false;
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    /**
     * Higher mOrder sorts first, and equal orders sort by ascending mId. For example, (order 5, id
     * 9) precedes (order 3, id 1), and (order 3, id 2) precedes (order 3, id 7); equal order and
     * id compare as 0.
     */
    protected static class OrderComparator<T extends ListItems.Item> implements Comparator<T> {

        @Override
        public int compare(T lhs, T rhs) {
            int result = 0;

            if (lhs.mOrder > rhs.mOrder) {
                result = -1;

            } else if (lhs.mOrder < rhs.mOrder) {
                result = 1;

            } else {

                if (lhs.mId > rhs.mId) {
                    result = 1;

                } else if (lhs.mId < rhs.mId) {
                    result = -1;
                }
            }

            return result;
        }
    }

    protected static class ViewHolder {
        public ImageView imageView;
        public ImageView select;
    }

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * URIs that have already faded in; nothing in this class ever removes entries, so the list
         * grows with each distinct URI.
         */
        final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // Only the first completed load of a URI fades in over 500 ms; later displays of
                // the same URI appear without animation.
                boolean firstDisplay = !displayedImages.contains(imageUri);

                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }

        }
    }
}
