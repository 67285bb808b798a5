/*
 * Fetches one URL over HttpURLConnection and streams the response body into a file, creating the
 * folder first if it is missing. A non-200 answer or an I/O error is logged and deletes the target
 * file, and the connection is disconnected whenever it was opened.
 */
package com.velroto.superyellowpage.download;

import com.pelnerix.android.common.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file synchronously. On any failure nothing is left at zipFile.
 */
public class DownloadFile {
    private static final String TAG = DownloadFile.class.getSimpleName();

    public static void download(String url, File zipFile, File zipDir) {
        HttpURLConnection conn = null;
        try {
            if (!zipDir.isDirectory()) {
                zipDir.mkdirs();
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            // 20 s to connect and 20 s between reads; a stalled server ends in an IOException,
            // after which the partly written file is deleted.
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            // Any code other than 200, other 2xx codes included, counts as a failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.e(TAG, "download failed: " + conn.getResponseCode() + " " + url);
                zipFile.delete();
                return;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(zipFile);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                // Both streams are closed in finally, so the file handle is released even when a
                // read or a write throws.
                out.close();
                in.close();
            }
        } catch (IOException e) {
            Logger.e(TAG, e);
            zipFile.delete();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
