/*
 * Shows an all-black window that covers the whole screen, built on FloatWindow. getLayoutParams
 * builds the window parameters once from FloatWindow's defaults and returns the same object on
 * every later call. The window size is therefore taken from mScreenWidth and mScreenHeight at the
 * first call and stays fixed.
 */
package com.lanveno.vservice.ui.widget;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.WindowManager;

import com.lanveno.common.util.LogUtils;
import com.lanveno.common.util.ReflectUtil;
import com.lanveno.vservice.ui.widget.floatwindow.FloatWindow;

public class WholeScrBg extends FloatWindow {
	private WindowManager.LayoutParams mLayoutParams;
	public WholeScrBg(Context context) {
		this(context, null);
	}

	public WholeScrBg(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WholeScrBg(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	private void init(){
		setBackgroundColor(Color.BLACK);
	}

	@Override
	public WindowManager.LayoutParams getLayoutParams() {
		if(mLayoutParams==null){
			mLayoutParams=createDefaultLayoutParams();
			mLayoutParams.format = PixelFormat.RGBA_8888;
			// FLAG_NOT_TOUCH_MODAL lets touches outside the window reach windows behind it.
			// FULLSCREEN and the translucent status and navigation flags let the black area extend
			// under the system bars.
			mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
					| WindowManager.LayoutParams.FLAG_FULLSCREEN
					| WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
					| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
			// Copies a static flag, looked up by name, into another params field by reflection. If
			// either step throws, the exception message is logged and the remaining settings still
			// apply.
			try {
				final Object obj=ReflectUtil.getStaticField(mLayoutParams, "MEIZU_FLAG_FORCED_FULLSCREEN");
				ReflectUtil.setField(mLayoutParams, "meizuFlags",obj);
			} catch (Exception e) {
				LogUtils.warn2("UWinClock", e.getMessage());
			}			
			mLayoutParams.screenOrientation=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			mLayoutParams.gravity=Gravity.TOP|Gravity.START;
			mLayoutParams.type=WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
			mLayoutParams.x=0;
			mLayoutParams.y=0;
			mLayoutParams.width=mScreenWidth;
			mLayoutParams.height=mScreenHeight;
		}
		return mLayoutParams;
	}
}
