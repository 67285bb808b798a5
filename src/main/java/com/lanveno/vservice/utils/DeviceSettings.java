/*
 * Static helpers that read and toggle device state: Wi-Fi through WifiManager, Bluetooth through
 * the default BluetoothAdapter, screen brightness through Settings.System and the flashlight
 * through the manager from FlashlightManagerFactory. The brightness getter and setter both call
 * getScreenBrightnessMode first and use a different setting for each mode, so a value written in
 * one mode is read back only while that mode stays active.
 */
package com.lanveno.vservice.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.hardware.Camera;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.factory.FlashlightManagerFactory;

/**
 * 设备设置.
 */
public class DeviceSettings {
	
	/**
	 * WIFI是否打开.
	 * 
	 * @return <b>true</b>:打开 , <b>false</b>:未打开
	 */
	public static boolean isWifiEnabled2(){
		WifiManager wifiManager = (WifiManager) VAppImpl.getApp().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}
	
	/**
	 * 打开或关闭WIFI
	 * 
	 * @param enabled <b>true</b>:打开, <b>false</b>:关闭
	 */
	public static void setWifiEnabled2(boolean enabled){
		WifiManager wifiManager = (WifiManager) VAppImpl.getApp().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifiManager.setWifiEnabled(enabled);
	}
	
	/**
	 * 蓝牙是否已打开.
	 * 
	 * @return <b>true</b>:打开 , <b>false</b>:未打开
	 */
	public static boolean isBluetoothEnabled(){
		return BluetoothAdapter.getDefaultAdapter().isEnabled();
	}
	
	/**
	 * 打开或关闭蓝牙.
	 * 
	 * @param enabled <b>true</b>:打开, <b>false</b>:关闭
	 */
	public static void setBluetoothEnabled(boolean enabled){
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	    if(enabled){
	    	adapter.enable();
	    }
	    else{
	    	adapter.disable();
	    }
	}
	
	/**
	 * 获取屏幕亮度.
	 * 
	 * @param context
	 * 
	 * @return int 0 ～255 
	 */
	public static int getScreenBrightness(Context context){
		int mode = getScreenBrightnessMode(context);

		// Any mode other than automatic, including the manual fallback when the mode setting is
		// missing, uses the plain 0 to 255 value.
		if(mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC){
			// The automatic adjustment runs from -1 to 1 and defaults to 0; e.g. adj 0 gives
			// (0+1)*127.5 = 127 after the int cast, -1 gives 0 and 1 gives 255.
			float adj = Settings.System.getFloat(context.getContentResolver(), "screen_auto_brightness_adj", 0.0f);
			//value(0～255) = adj * (255/(1+1)) + 255/(1+1)
			return (int)((adj+1) * 127.5f);
		}
		else{
			return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
		}
	}
	
	/**
	 * 调整屏幕亮度
	 * 
	 * @param context
	 * @param value 0 ～255
	 */
	public static void setScreenBrightness(Context context, int value){
		int mode = getScreenBrightnessMode(context);
		
		if(mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC){
			// Inverse of the getter's mapping: 255 gives 255/127.5 - 1 = 1 and 0 gives -1; values
			// outside 0 to 255 are not clamped, e.g. 300 gives about 1.35.
			float adj = value / 127.5f - 1;
			Settings.System.putFloat(context.getContentResolver(), "screen_auto_brightness_adj", adj);
		}
		else {
			Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value);
		}
	}
	
	/**
	 * 获取亮度模式.
	 * 
	 * @param context
	 * 
	 * @return int SCREEN_BRIGHTNESS_MODE_MANUAL:手动模式, SCREEN_BRIGHTNESS_MODE_AUTOMATIC:自动模式
	 */
	public static int getScreenBrightnessMode(Context context){
		int mode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
		
		try {
			// getInt without a default throws SettingNotFoundException when the key is absent, so
			// the device is then treated as manual by both brightness methods.
			mode = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		
		return mode;
	}
	
	/**
	 * 闪光灯是否已开.
	 * 
	 * @return
	 */
	public static boolean isFlashlightEnabled(){
		return FlashlightManagerFactory.getFlashlightManager().isEnabled();
	}
	
	/**
	 * 设置闪光灯.
	 * 
	 * @param on
	 */
	public static void setFlashlight2(boolean on){
		FlashlightManagerFactory.getFlashlightManager().setFlashlight(on);
	}
	
	private static Camera camera = null;
	private static byte[] lock = new byte[0];

}
