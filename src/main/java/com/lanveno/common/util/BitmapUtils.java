package com.lanveno.common.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

/**
 * Bitmap decoding and scaling. BitmapUtil is the same helper under the name the clock
 * styles use.
 */
public class BitmapUtils {

	/** Returns null for a missing resource (-1) or when decoding fails. */
	public static Bitmap decodeBitmap(Resources res, int resId) {
		if (resId == -1) {
			return null;
		}
		try {
			return BitmapFactory.decodeResource(res, resId);
		} catch (RuntimeException e) {
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	public static Bitmap decodeResource(Resources res, int resId) {
		return decodeBitmap(res, resId);
	}

	/**
	 * Scales src to width x height. With recycle the source is recycled once a new bitmap has been
	 * made. A null source or a non-positive size returns src unchanged.
	 */
	public static Bitmap scaleBitmap(Bitmap src, int width, int height, boolean recycle) {
		if (src == null || width <= 0 || height <= 0) {
			return src;
		}
		Bitmap dst = Bitmap.createScaledBitmap(src, width, height, true);
		if (recycle && dst != src) {
			src.recycle();
		}
		return dst;
	}

	/** Draws src over a solid colour; null when src is null or the copy fails. */
	public static Bitmap createFillBgBmp(Bitmap src, int color) {
		if (src == null || src.isRecycled()) {
			return null;
		}
		try {
			Bitmap dst = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(dst);
			canvas.drawColor(color);
			canvas.drawBitmap(src, 0, 0, null);
			return dst;
		} catch (RuntimeException e) {
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}
