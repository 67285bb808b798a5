package com.lanveno.vservice.model;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.lanveno.common.util.LogUtils;
import com.lanveno.common.util.StringUtils;
import com.lanveno.vservice.VAppImpl;

import java.util.ArrayList;
import java.util.List;

public class LocalPhotoDataSource implements DataSource<ListItems.LocalPhoto, Long> {
	private static final String TAG = "LocalPhotoDataSource";
	/**
	 * An empty list means all buckets; the ids are written straight into the query's IN clause.
	 */
	private final List<String> mGallerys = new ArrayList<String>();
	private final Context mContext;
	/**
	 * Set only by the list constructor; the other two leave it false.
	 */
	private boolean mShowCameraBtn;

	/**
	 * 所有图片
	 */
	public LocalPhotoDataSource() {
		mContext = VAppImpl.getApp().getContext();
	}

	/**
	 * 指定gallery的图片
	 * 
	 * @param galleryId
	 */
	public LocalPhotoDataSource(long galleryId) {
		mGallerys.add(Long.toString(galleryId));
		mContext = VAppImpl.getApp().getContext();
	}
	
	/**
	 * 指定相册数量
	 * @param galleryIds
	 */
	public LocalPhotoDataSource(List<String> galleryIds, boolean showCameraBtn) {
		mGallerys.addAll(galleryIds);
		mContext = VAppImpl.getApp().getContext();
		mShowCameraBtn = showCameraBtn;
	}

	@Override
	public Long getNextOrder(Long currentOrder, int offset) {
		// 本地相册只显示一次
		return 0l;
	}

	@Override
	public List<ListItems.LocalPhoto> loadData(Long nextOrder, Long oldOrder) {
		List<ListItems.LocalPhoto> data = new ArrayList<ListItems.LocalPhoto>();
		String[] project = { MediaStore.Images.ImageColumns._ID,
				MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED };
		String select = MediaStore.Images.Media.DATA + " IS NOT NULL AND "
				+ MediaStore.Images.Media.SIZE + " > 0";
		if (mGallerys != null && mGallerys.size() > 0) {
			StringBuilder sb = new StringBuilder("(");
			for (String galleryId : mGallerys) {
				sb.append(galleryId).append(",");
			}
			// Drops the trailing comma: ids 12 and 34 give (12,34).
			sb.deleteCharAt(sb.length() - 1);
			select += " AND " + MediaStore.Images.ImageColumns.BUCKET_ID + " in "
					+ sb.append(")").toString();
		}
		Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				project, select, null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
		if (cursor == null) {
			LogUtils.info2(TAG, "cursor is null.");
		} else {
			while (cursor.moveToNext()) {
				final String path = cursor.getString(1);
				// Rows whose path is null or fails StringUtils.isValidPath are skipped, so the
				// result can hold fewer rows than the cursor.
				if (path != null && StringUtils.isValidPath(path)) {
					final long id = cursor.getLong(0);
					final String url = "file://" + path;
					final long order = cursor.getLong(2);
					data.add(new ListItems.LocalPhoto(id, url, order));
				}
			}
			// After the cursor is closed, a placeholder row with id 0, an empty url and the
			// current time as its order may go in at index 0; a null cursor never gets this
			// placeholder.
			cursor.close();
			
			// 添加拍照入口
			if (mShowCameraBtn)
				data.add(0, new ListItems.LocalPhoto(0l, "", System.currentTimeMillis()));
		}
		return data;
	}
}
