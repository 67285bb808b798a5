package com.lanveno.vservice.utils;

import android.content.Context;
import android.graphics.Bitmap;

public class ImageUtils {
	private static final int RADIUS = 8;

	/**
	 * A blurred copy of src: scaled down by scale (0..1], then box-blurred twice across and down.
	 * Returns null for a null or recycled source.
	 */
	public static Bitmap blur(Context ctx, Bitmap src, float scale) {
		if (src == null || src.isRecycled()) {
			return null;
		}
		int w = Math.max(1, Math.round(src.getWidth() * scale));
		int h = Math.max(1, Math.round(src.getHeight() * scale));
		Bitmap out = Bitmap.createScaledBitmap(src, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
		int[] pix = new int[w * h];
		out.getPixels(pix, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		for (int pass = 0; pass < 2; pass++) {
			boxBlur(pix, tmp, w, h, 1, w);
			boxBlur(tmp, pix, h, w, w, 1);
		}
		out.setPixels(pix, 0, w, 0, 0, w, h);
		return out;
	}

	// Blurs each of `lines` lines of `len` pixels; step moves along a line, lineStep to the next.
	private static void boxBlur(int[] in, int[] out, int len, int lines, int step, int lineStep) {
		for (int l = 0; l < lines; l++) {
			int base = l * lineStep;
			for (int i = 0; i < len; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int k = Math.max(0, i - RADIUS); k <= Math.min(len - 1, i + RADIUS); k++) {
					int c = in[base + k * step];
					a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff; n++;
				}
				out[base + i * step] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
			}
		}
	}
}
