/*
 * Sets and reads the ringer mode through AudioManager with the application context, logging each
 * call under the tag "UWin".
 */
package com.lanveno.vservice.utils;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;

import com.lanveno.common.util.LogUtils;
import com.lanveno.vservice.VAppImpl;

/**
 * 情景模式工具类.
 */
public class RingerUtils {

	public static void setRingerMode2(int ringerMode){
		Context context = VAppImpl.getApp().getContext();
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		am.setRingerMode(ringerMode);
		
		// Every call, whatever the mode, also stores 1 under "vibrate_when_ringing"; writing
		// Settings.System needs the app to hold permission to write system settings.
		Settings.System.putInt(context.getContentResolver(), "vibrate_when_ringing", 1);
		
		LogUtils.debug2("UWin", "setRingerMode:" + ringerMode);
	}
	
	public static int getRingerMode2(){
		Context context = VAppImpl.getApp().getContext();
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = am.getRingerMode();
		// The flag is read only for the log line; a missing setting reads as 0.
		int vibrateWhenRinging = Settings.System.getInt(context.getContentResolver(), "vibrate_when_ringing", 0);
		LogUtils.debug2("UWin", "getRingerMode:" + ringerMode + " vibrateWhenRinging:" + vibrateWhenRinging);
		// This gives the mode as the AudioManager reports it: SILENT (0), VIBRATE (1) or NORMAL (2).
		// The flag does not change the returned mode.
		return ringerMode;
	}
}
