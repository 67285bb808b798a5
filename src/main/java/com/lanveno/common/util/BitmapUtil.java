package com.lanveno.common.util;

import android.content.res.Resources;
import android.graphics.Bitmap;

/** The name the clock styles use for {@link BitmapUtils}. */
public class BitmapUtil extends BitmapUtils {

	public static Bitmap loadBitmap(Resources res, int resId) {
		return decodeBitmap(res, resId);
	}
}
