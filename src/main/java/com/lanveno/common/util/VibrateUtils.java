/*
 * Starts single or patterned vibrations through the system Vibrator service.
 */
package com.lanveno.common.util;

import android.content.Context;
import android.os.Vibrator;

public class VibrateUtils {
	public static void vibrate2(Context context, long milliseconds){
		Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(milliseconds);
	}
	public static void vibratePattern(Context context, long[] pattern, boolean repeat){
		Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		// A repeat index of 1 loops from the pattern's second entry, skipping the initial delay;
		// -1 plays the pattern once.
		vibrator.vibrate(pattern, repeat?1:-1);
	}
}
