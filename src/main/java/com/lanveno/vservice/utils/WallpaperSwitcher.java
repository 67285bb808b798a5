/*
 * Switches the wallpaper after a delay: a lazily created singleton owns a Handler on the app's
 * second looper, postSwitchWallpaper queues message 0, and the handler takes the next path from
 * the app's wallpaper manager, streams that file to the system WallpaperManager and records a stat
 * row. The switch runs on the second looper's thread, not the caller's.
 */
package com.lanveno.vservice.utils;

import android.app.WallpaperManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanveno.common.AppEnvironment;
import com.lanveno.common.util.LogUtils;
import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.model.MainDBHelper;
import com.lanveno.vservice.model.StatHelper;

import java.io.FileInputStream;
import java.io.IOException;

public class WallpaperSwitcher {
	private static WallpaperSwitcher instance = null;
	private AppEnvironment app = null;
	private Context context = null;
	private Handler handler = null;
	private WallpaperManager wallpaperManager = null;
	private StatHelper statHelper = null;
	
	private WallpaperSwitcher(){
		app = VAppImpl.getApp();
		context = app.getContext();
		handler = new WallpaperHandler(app.getSecondLooper());
		statHelper = app.getStatHelper();
		wallpaperManager  = WallpaperManager.getInstance(context);
	}

	public static WallpaperSwitcher getInstance(){
		if(null ==instance){
			instance = new WallpaperSwitcher();
		}
		
		return instance;
	}

	/**
	 * 发起切换壁纸.
	 * 
	 * @param delayMillis
	 */
	public void postSwitchWallpaper(long delayMillis){
		LogUtils.debug2("WallpaperUtil", "postSwitchWP, delayMillis="+delayMillis);
		// Removing the pending message keeps one switch queued and restarts the delay; e.g.
		// posting 5000 ms twice, 2000 ms apart, gives one switch about 7000 ms after the first
		// post.
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, delayMillis);
	}

	private void switchWallpaper(){
		String wpPath = app.getVWallpaperManager().getNextWallPaper();

		if (null != wpPath) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(wpPath);
				wallpaperManager.setStream(fis);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (null != fis) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			// This runs after the try block, so the stat is recorded even when opening or setting
			// the file threw; a null path records nothing.
			statHelper.insertValue(MainDBHelper.UserStatID.ID_SWITCH_WALLPAPER);
		}
	}
	
	private final class WallpaperHandler extends Handler {
		public WallpaperHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			LogUtils.debug2("WallpaperUtil", "handleMessage, msg.what="+msg.what);
			switch (msg.what) {
			case 0:
				switchWallpaper();
				break;
			}
		}
	}
}
