package com.lanveno.vservice.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.lanveno.common.util.StorageUtils;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

	/** Saves a captured layout as the PNG that the quick settings page shows behind its brightness bar. */
	public static boolean saveLayoutBitmap(Context ctx, Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled()) {
			return false;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(StorageUtils.getBrightnessBgPath(ctx));
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
