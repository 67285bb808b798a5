/*
 * Small file helpers for the offline data folder: reading the city list as UTF-8 text, copying an
 * asset out to disk, and a shared stream copy and quiet close that ZipUtils also uses. readBytes
 * closes the stream it is given, while copy closes nothing, so callers of copy own both streams.
 */
package com.velroto.superyellowpage.utils;

import android.content.Context;

import com.pelnerix.android.common.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    private static final String TAG = FileUtil.class.getSimpleName();

    /** The offline city list (APP_DB_PATH/city.json), or null when it is missing. */
    public static String readCityJsonStr() {
        // The path is built by plain concatenation, so APP_DB_PATH must end with a separator for
        // the file to sit inside that folder.
        File file = new File(Constant.APP_DB_PATH + "city.json");
        if (!file.isFile()) {
            return null;
        }
        try {
            return new String(readBytes(new FileInputStream(file)), "UTF-8");
        } catch (IOException e) {
            Logger.e(TAG, e);
            return null;
        }
    }

    /** Copies the asset to destDir/assetName, creating destDir. */
    public static boolean copyAssetsFile(Context context, String destDir, String assetName) {
        File dir = new File(destDir);
        // An existing folder is used as is; the copy is refused only when the folder is missing
        // and cannot be created.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(assetName);
            out = new FileOutputStream(new File(dir, assetName));
            copy(in, out);
            return true;
        } catch (IOException e) {
            Logger.e(TAG, e);
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } finally {
            close(in);
        }
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        // Reads up to 8192 bytes at a time until read returns -1, writing only the n bytes
        // actually read; a 20000-byte stream needs at least three reads.
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }

    static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
