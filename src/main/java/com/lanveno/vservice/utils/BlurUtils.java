/*
 * Decodes an image, blurs a 0.4-scale copy through ImageUtils.blur, and writes it as a PNG to the
 * QR-clock background path, returning the result of compress. The source is recycled once the
 * blurred copy exists, and the blurred copy is recycled in finally whether the write succeeds or
 * throws.
 */
package com.lanveno.vservice.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.lanveno.common.util.LogUtils;
import com.lanveno.common.util.StorageUtils;

import java.io.FileOutputStream;

/**
 * 模糊处理
 */
public class BlurUtils {
    private static final String TAG = "BlurUtils";

    /**
     * Blurs the image at path (a file path or a file:// uri) into the QR-card background file.
     *
     * @return whether the blurred image was written
     */
    public static boolean blurImage(Context context, String path) {
        String file = path.startsWith("file://") ? Uri.parse(path).getPath() : path;
        // decodeFile returns null for a missing or undecodable file, which yields false.
        Bitmap src = BitmapFactory.decodeFile(file);
        if (src == null) {
            return false;
        }
        // blur returns a new bitmap at 40% of each side, so a 1000x500 source becomes 400x200 and
        // the source can be recycled straight away.
        Bitmap blurred = ImageUtils.blur(context, src, 0.4f);
        src.recycle();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(StorageUtils.getQrcodeClockBgPath(context));
            return blurred.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            LogUtils.error2(TAG, "blurImage: " + e.getMessage());
            return false;
        } finally {
            blurred.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
