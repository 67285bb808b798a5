/*
 * Formats an epoch-millisecond time with a SimpleDateFormat pattern in the default locale and time
 * zone, defaulting to yyyy-MM-dd HH:mm.
 */
package com.lanveno.common.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtils {
	
	@SuppressLint("SimpleDateFormat")
	public static String formatDate(long timeInMillis, String format){
		Date date = new Date(timeInMillis);
		if(format == null){
			format = "yyyy-MM-dd HH:mm";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date);
	}
}
