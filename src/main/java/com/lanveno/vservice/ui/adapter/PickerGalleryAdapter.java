/*
 * Lists gallery folders, each with a thumbnail, name, image count and a mark on the entry whose id
 * equals mCurId. Items pile up through addGallery until clearAll. Neither method, nor setCurId,
 * notifies observers, so callers must call notifyDataSetChanged themselves afterwards. Thumbnails
 * come from each entry's local path through Universal Image Loader, with one default photo shown
 * while loading, for an empty URI and on failure, and images are cached in memory.
 */
package com.lanveno.vservice.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.model.ListItems.GalleryEntity;

import java.util.ArrayList;
import java.util.List;

public class PickerGalleryAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * The adapter owns this list; addGallery copies the given entries into it.
     */
    private ArrayList<GalleryEntity> mItems = new ArrayList<GalleryEntity>();
    private final ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;
    /**
     * -1 marks no selection, unless some entry actually has id -1.
     */
    private long mCurId = -1;

    public PickerGalleryAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mImageLoader = VAppImpl.getApp().getImageLoader();
        // The display options are built once and shared by every thumbnail request.
        mOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.common_default_photo_150)
        .showImageForEmptyUri(R.drawable.common_default_photo_150)
        .showImageOnFail(R.drawable.common_default_photo_150)
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true).build();
    }

    public void addGallery(List<GalleryEntity> gallerys) {
        // Entries are appended, so adding the same folders twice lists them twice.
        mItems.addAll(gallerys);
    }

    public void clearAll(){
        mItems.clear();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }
    @Override
    public GalleryEntity getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are the entries' own mId values, not positions.
        return getItem(position).mId;
    }

    /**
     * This overload is chosen only for a long argument; an int argument calls the positional
     * getItem. It scans linearly, returns the first entry with a matching id, or null when none
     * matches.
     */
    public GalleryEntity getItem(long bucketId){
        GalleryEntity ret = null;
        for (GalleryEntity entity : mItems){
            if (entity.mId == bucketId){
                ret = entity;
                break;
            }
        }
        return ret;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView != null) {
            vh = (ViewHolder) convertView.getTag();
        } else {
            convertView = mLayoutInflater.inflate(R.layout.listview_select_gallery_item, null);
            vh = new ViewHolder();
            vh.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
            vh.name = (TextView) convertView.findViewById(R.id.name);
            vh.count = (TextView) convertView.findViewById(R.id.count);
            vh.select = (ImageView) convertView.findViewById(R.id.select);
            convertView.setTag(vh);
        }

        bindView(vh, getItem(position));
        return convertView;
    }

    private static class ViewHolder {
        ImageView thumbnail;
        TextView name;
        TextView count;
        ImageView select;
    }

    private void bindView(ViewHolder vh, GalleryEntity item) {
        vh.name.setText(item.mName);
        // The image_count format string receives the entry's mImageCount.
        vh.count.setText(mContext.getString(R.string.image_count, item.mImageCount));
        // FILE.wrap turns the path into a file-scheme URI, so the loader reads the image from
        // local storage.
        mImageLoader.displayImage(ImageDownloader.Scheme.FILE.wrap(item.mUrl),
                vh.thumbnail, mOptions);
        // Visibility is set in both branches because recycled rows would otherwise keep the mark.
        // INVISIBLE keeps the mark's space, so row layout is the same with or without it.
        if (mCurId == item.mId){
            vh.select.setVisibility(View.VISIBLE);
        }else {
            vh.select.setVisibility(View.INVISIBLE);
        }
    }

    public void setCurId(long curId) {
        mCurId = curId;
    }

}
