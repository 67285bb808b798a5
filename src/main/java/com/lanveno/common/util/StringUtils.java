/*
 * String, file-path, system-property and own-package version helpers. Each one turns a failure or
 * a missing value into a fallback (false, def, "" or 0) instead of throwing.
 */
package com.lanveno.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.lang.reflect.Method;

public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** android.os.SystemProperties.get(key, def), or def when it can't be read. */
	public static String getSystemProperty(String key, String def) {
		try {
			// SystemProperties is a hidden platform class, so it is reached by reflection. The
			// static get is invoked with a null receiver.
			Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
			return (String) get.invoke(null, key, def);
		} catch (Exception e) {
			return def;
		}
	}

	public static boolean exists(String path) {
		return !isEmpty(path) && new File(path).exists();
	}

	public static boolean mkdirs(String path) {
		// File.mkdirs also returns false when the directory already exists, so false here does not
		// always mean failure.
		return !isEmpty(path) && new File(path).mkdirs();
	}

	/** True when path names an existing, non-empty file. */
	public static boolean isValidPath(String path) {
		if (isEmpty(path)) {
			return false;
		}
		File file = new File(path);
		// isFile rules out directories, and the length check rules out zero-byte files, so an
		// empty download fails too.
		return file.isFile() && file.length() > 0;
	}

	public static boolean isValid(String path) {
		return isValidPath(path);
	}

	public static String getVersionName(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int getVersionCode(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
