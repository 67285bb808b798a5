package com.lanveno.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;

/** Icon, label and kind of an installed app, by package name. */
public class AppInfoHelper {

	/** The app's icon, or null when the package isn't installed. */
	public static Drawable getAppIcon(Context ctx, String pkg) {
		try {
			return ctx.getPackageManager().getApplicationIcon(pkg);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static Bitmap getAppIconBitmap(Context ctx, String pkg) {
		Drawable icon = getAppIcon(ctx, pkg);
		if (icon == null) {
			return null;
		}
		if (icon instanceof BitmapDrawable && ((BitmapDrawable) icon).getBitmap() != null) {
			return ((BitmapDrawable) icon).getBitmap();
		}
		int w = Math.max(1, icon.getIntrinsicWidth());
		int h = Math.max(1, icon.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		icon.setBounds(0, 0, w, h);
		icon.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** The app's label, or the package name when it isn't installed. */
	public static CharSequence getAppLabel(Context ctx, String pkg) {
		PackageManager pm = ctx.getPackageManager();
		try {
			return pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0));
		} catch (PackageManager.NameNotFoundException e) {
			return pkg;
		}
	}

	public static boolean isPackageInstalled(Context ctx, String pkg) {
		try {
			ctx.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** True when the package has an activity for the music-player intent or the music app category. */
	public static boolean isMusicPlayer(Context ctx, String pkg) {
		if (pkg == null) {
			return false;
		}
		PackageManager pm = ctx.getPackageManager();
		Intent player = new Intent(MediaStore.INTENT_ACTION_MUSIC_PLAYER).setPackage(pkg);
		Intent category = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MUSIC).setPackage(pkg);
		return !pm.queryIntentActivities(player, 0).isEmpty() || !pm.queryIntentActivities(category, 0).isEmpty();
	}
}
