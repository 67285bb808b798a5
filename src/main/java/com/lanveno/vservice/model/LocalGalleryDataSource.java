/*
 * Builds the album list from every image in the media store. Images are grouped by bucket and
 * counted, the buckets are ordered by count and kept only if their folder is still on disk, and an
 * all-images entry is put at the head. The order arguments are ignored, and the whole list comes
 * back in one call.
 */
package com.lanveno.vservice.model;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.lanveno.common.util.LogUtils;
import com.lanveno.vservice.meizu.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.List;

/**
 * 本地相册数据源
 */
public class LocalGalleryDataSource implements
		DataSource<ListItems.GalleryEntity, Long> {
	private static final String TAG = "LocalGalleryDataSource";
	
	private final Context mContext;

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public LocalGalleryDataSource(Context context) {
		mContext = context;
	}

	@Override
	public Long getNextOrder(Long currentOrder, int offset) {
		// Returns the same value on every call, so the loader's mark has one fixed next value.
		return 0l;
	}

	@Override
	public List<ListItems.GalleryEntity> loadData(Long nextOrder, Long oldOrder) {
		List<ListItems.GalleryEntity> list = new ArrayList<ListItems.GalleryEntity>();
		String[] project = { MediaStore.Images.ImageColumns.BUCKET_ID,
				MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
				MediaStore.Images.ImageColumns.DATA,
				MediaStore.Images.ImageColumns._ID };

		// Newer Android rejects a GROUP BY smuggled into the selection, so the buckets are
		// counted here: one entity per bucket, with its first image, most images first.
		Cursor cursor = mContext.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, project, null, null, null);
		try {
			Map<Long, ListItems.GalleryEntity> buckets = new LinkedHashMap<Long, ListItems.GalleryEntity>();
			while (cursor != null && cursor.moveToNext()) {
				// LinkedHashMap keeps buckets in the order their first image appears, so that
				// image's path becomes the cover, and ties in the stable sort keep this order.
				ListItems.GalleryEntity entity = buckets.get(cursor.getLong(0));
				if (entity == null) {
					entity = new ListItems.GalleryEntity(cursor.getLong(0), cursor.getString(2), 0);
					entity.mName = cursor.getString(1);
					buckets.put(entity.mId, entity);
				}
				entity.mImageCount++;
			}
			List<ListItems.GalleryEntity> sorted = new ArrayList<ListItems.GalleryEntity>(buckets.values());
			Collections.sort(sorted, new Comparator<ListItems.GalleryEntity>() {
				@Override
				public int compare(ListItems.GalleryEntity a, ListItems.GalleryEntity b) {
					// Descending by image count: a bucket of 30 images comes before one of 12.
					return b.mImageCount - a.mImageCount;
				}
			});
			for (ListItems.GalleryEntity entity : sorted) {
				boolean show = false;
				/**
				 * 文件或其所在目录在本地存在才显示
				 */
				if (entity.mUrl == null) {
					continue;
				}
				final File file = new File(entity.mUrl);
				// A missing cover file still shows the bucket if the file's folder exists.
				if (!file.exists()) {
					LogUtils.debug2(TAG, "this gallery not exist:" + entity.mUrl);
					final File parentFile = file.getParentFile();
					if (parentFile != null && parentFile.exists()) {
						show = true;
					}
				} else {
					show = true;
				}
				if (show) {
					list.add(entity);
				}
			}
			// 添加全部图片列表
			ListItems.GalleryEntity entity = new ListItems.GalleryEntity(0, "", 0);
			// The id 0 entry sums the counts of the shown buckets only and takes the cover of the
			// first one; with no bucket shown, its url stays empty and its count stays zero.
			entity.mName = mContext.getString(R.string.all_images);
			final int size = list.size();
			if (size > 0) {
				entity.mUrl = list.get(0).mUrl;
				for (int i = 0; i < size; i++) {
					entity.mImageCount += list.get(i).mImageCount;
				}
			}
			list.add(0, entity);
		} catch (Exception e) {
			// Any failure is printed and the list built so far is returned, which may lack the
			// all-images entry.
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}
}
