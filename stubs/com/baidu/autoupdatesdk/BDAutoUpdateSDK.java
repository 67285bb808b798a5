/*
 * Stand-in for the Baidu auto-update SDK (not served by any registry). It compares the app's
 * versionCode with a version descriptor it is given: a properties file named by the system
 * property "bdupdate.descriptor" (keys versionCode, changeLog, url). No descriptor
 * means no update. The download copies the descriptor's url (file: or http:) into the app's
 * cache directory; install hands the file to the package installer.
 */
package com.baidu.autoupdatesdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

public final class BDAutoUpdateSDK {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private BDAutoUpdateSDK() {
    }

    static AppUpdateInfo check(Context context) {
        String path = System.getProperty("bdupdate.descriptor");
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            p.load(in);
            int current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            int offered = Integer.parseInt(p.getProperty("versionCode", "0").trim());
            if (offered <= current) {
                return null;
            }
            return new AppUpdateInfo(offered, p.getProperty("changeLog", ""), p.getProperty("url", ""));
        } catch (Exception e) {
            return null;
        }
    }

    public static void uiUpdateAction(Context context, final UICheckUpdateCallback callback) {
        // The check result is discarded and only completion is reported: this stub shows no update
        // prompt, unlike the Baidu SDK, whose UI action presents its own update dialog.
        check(context);
        MAIN.post(callback::onCheckComplete);
    }

    public static void cpUpdateCheck(Context context, final CPCheckUpdateCallback callback) {
        final AppUpdateInfo info = check(context);
        MAIN.post(() -> callback.onCheckUpdateCallback(info, null));
    }

    public static void cpUpdateDownload(final Context context, final AppUpdateInfo info,
                                        final CPUpdateDownloadCallback callback) {
        callback.onStart();
        new Thread(() -> {
            File out = new File(context.getCacheDir(), "update-" + info.versionCode + ".apk");
            try {
                URLConnection c = new URL(info.url).openConnection();
                long total = c.getContentLengthLong();
                long done = 0;
                try (InputStream in = c.getInputStream(); OutputStream o = new FileOutputStream(out)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        o.write(buf, 0, n);
                        done += n;
                        final long d = done;
                        final int percent = total > 0 ? (int) (d * 100 / total) : 0;
                        MAIN.post(() -> callback.onPercent(percent, d, total));
                    }
                }
                MAIN.post(() -> callback.onDownloadComplete(out.getAbsolutePath()));
            } catch (final Exception e) {
                MAIN.post(() -> callback.onFail(e, e.getMessage()));
            }
        }).start();
    }

    public static void cpUpdateInstall(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
