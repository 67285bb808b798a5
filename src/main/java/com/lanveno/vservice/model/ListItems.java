/*
 * Plain holders for list rows: an id, a url and an order value, with one subclass for each kind of
 * row.
 */
package com.lanveno.vservice.model;

public class ListItems {
	public static class Item {
		public long mId;
		public String mUrl;
		public long mOrder;
		
		public Item(long id, String url, long order) {
			mId = id;
			mUrl = url;
			mOrder = order;
		}
	}
	
	/**
	 * The name starts empty and the count at zero; LocalGalleryDataSource fills both in after
	 * construction.
	 */
	public static class GalleryEntity extends Item {
		public String mName;
		public int mImageCount;
		
		public GalleryEntity(long galleryId, String url,
				long order) {
			super(galleryId, url, order);
			mName = "";
			mImageCount = 0;
		}
	}
	
	public static class LocalPhoto extends Item {
		
		public LocalPhoto(long id, String url, long order) {
			super(id, url, order);
		}
	}
	
	public static class WallPaper extends Item {
		
		public WallPaper(long id, String url, long order) {
			super(id, url, order);
		}
	}
}
