package com.lanveno.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtils {

	/**
	 * Decodes an image file, sub-sampled by the largest power of two that keeps it at least
	 * width x height. Returns null when the file is missing or can't be decoded.
	 */
	public static Bitmap loadScaledBitmap(Context ctx, String filePath, int width, int height) {
		if (!StringUtils.isValidPath(filePath)) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		int sample = 1;
		while (width > 0 && height > 0 && opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		try {
			return BitmapFactory.decodeFile(filePath, opts);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}
