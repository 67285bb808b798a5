/*
 * Typed accessors over the SharedPreferences returned by VAppImpl: each getter reads one fixed key
 * with a built-in default and each setter writes that key. Product code, product type, session id
 * and user key are saved with commit(), which writes synchronously and returns whether it
 * succeeded; every other setter uses apply(), which updates the in-memory values at once and
 * writes to disk in the background without a result. Registered listeners hear changes to any key
 * in this preferences file.
 */
package com.lanveno.vservice.utils;

import android.content.SharedPreferences;

import com.lanveno.vservice.ProductType;
import com.lanveno.vservice.VAppImpl;

/**
 * 配置.
 */
public class Preferences {
	
	public static SharedPreferences getPrefs(){
		return VAppImpl.getApp().getSharedPreferences();
	}
	
	public static void registerPrefListener(SharedPreferences.OnSharedPreferenceChangeListener listener){
		// SharedPreferences holds registered listeners weakly, so the caller must keep its own
		// reference or callbacks stop once the listener is collected.
		getPrefs().registerOnSharedPreferenceChangeListener(listener);
	}
	
	public static void unregisterPrefListener(SharedPreferences.OnSharedPreferenceChangeListener listener){
		getPrefs().unregisterOnSharedPreferenceChangeListener(listener);
	}
	
	/** 获取产品编号. */
	public static String getProductCode(){
		// Falls back to the CLOCK product's code until a code has been saved.
		return getPrefs().getString("key_pcode", ProductType.CLOCK.getProductCode());
	}
	
	public static boolean setProductCode(String code){
		return getPrefs().edit().putString("key_pcode", code).commit();
	}
	
	/** 获取产品类型. */
	public static int getProductType(){
		return getPrefs().getInt("key_ctype", 1);
	}

	public static boolean setProductType(int ctype){
		return getPrefs().edit().putInt("key_ctype", ctype).commit();
	}
	
	/** 获取会话id.*/
	public static String getSid(){
		// Null until a session id is stored, so callers must handle null; getVkey behaves the same
		// way.
		return getPrefs().getString("key_sid", null);
	}
	
	public static boolean setSid(String sid){
		return getPrefs().edit().putString("key_sid", sid).commit();
	}
	
	/** 获取用户key.*/
	public static String getVkey(){
		String vkey = getPrefs().getString("key_vkey", null);
		return vkey;
	}
	
	public static boolean setVkey(String vkey){
		return getPrefs().edit().putString("key_vkey", vkey).commit();
	}
	
	/**
	 * 设置 : 长按手机侧边灯亮屏开关.
	 */
	public static void setCoverLightLongSwitcher(boolean sw){
		getPrefs().edit().putBoolean("key_cover_light_long_switcher", sw).apply();
	}
	
	/**
	 * 获取 : 长按手机侧边灯亮屏开关 
	 *@return boolean : 默认开关是关闭的
	 */
	public static boolean isCoverLightLongSwitcher(){
		return getPrefs().getBoolean("key_cover_light_long_switcher", false);
	}
	
	/**
	 * 获取屏幕开关.
	 * 
	 * @return true:开, false:关
	 */
	public static boolean isScreenSwitcher(){
		return getPrefs().getBoolean("key_screen_switcher", true);
	}
	
	/**
	 * 设置屏幕开关
	 * 
	 * @param sw true:开, false:关
	 */
	public static void setScreenSwitcher(boolean sw){
		getPrefs().edit().putBoolean("key_screen_switcher", sw).apply();
	}

	/** 获取壁纸轮播开关. */
	public static boolean isWallpaperSwitcher(){
		return getPrefs().getBoolean("key_wallpaper_switer", false);
	}
	
	/**
	 * 获取拔起后屏幕开关.
	 * 
	 * @return true:开, false:关
	 */
	public static boolean isUncoverScreenOn(){
		// Control type 1 forces true whatever was stored, so setUncoverScreenOn has no visible
		// effect in that case.
		if(1 == VAppImpl.getApp().getControlType()){
			return true;
		}
		
		return getPrefs().getBoolean("key_uncover_screen_on", false);
	}
	
	/**
	 * 设置拔起后屏幕开关.
	 * 
	 * @param sw true:开, false:关
	 */
	public static void setUncoverScreenOn(boolean sw){
		getPrefs().edit().putBoolean("key_uncover_screen_on", sw).apply();
	}
	
	/**
	 * 获取切换壁纸的阈值.
	 * 
	 * @return
	 */
	public static int getThresholdToSwitchWp(){
		return getPrefs().getInt("threshold_to_switch_wp", 1);
	}

	public static void resetCountToSwitchWp(){
		getPrefs().edit().putInt("count_to_switch_wp", 0).apply();
	}

	public static int incrementCountToSwitchWp(){
		final SharedPreferences prefs = getPrefs();
		// apply() updates the in-memory map right away, so consecutive calls return 1, 2, 3 and so
		// on until resetCountToSwitchWp sets the count back to 0.
		int count = prefs.getInt("count_to_switch_wp", 0) + 1;
		prefs.edit().putInt("count_to_switch_wp", count).apply();

		return count;
	}
	
	/**
	 * 获取时钟样式.
	 * 
	 * @return
	 */
	public static int getClockStyleId(){
		return getPrefs().getInt("key_clock_style_id", 22);
	}
	
	/**
	 * 设置时钟样式.
	 * 
	 * @param clockStyleId
	 */
	public static void setClockStyleId(int clockStyleId){
		getPrefs().edit().putInt("key_clock_style_id", clockStyleId).apply();

		// Changing the clock style also stamps key_update_clock_time with the current time, which
		// getUpdateClockTime reads back.
		Preferences.setUpdateClockTime(System.currentTimeMillis());
	}

	public static void setNotifiAtteType(int type){
		getPrefs().edit().putInt("key_notifi_atte_type", type).apply();
	}

	/** 获取消息亮灯类型. */
	public static int getNotifiAtteType(){
		int type = getPrefs().getInt("key_notifi_atte_type", 0);
		return type;
	}

	public static void setMissedCallColor(int color){
		getPrefs().edit().putInt("key_missed_call_color", color).apply();
	}

	public static int getMissedCallColor(){
		// The default is the value EventStats.colorName reports as "red"; the defaults for
		// key_notifi_color and key_cover_color map to "blue" and "green" there.
		int color = getPrefs().getInt("key_missed_call_color", -65536);
		return color;
	}

	public static void setNotifiColor(int color){
		getPrefs().edit().putInt("key_notifi_color", color).apply();
	}

	public static int getNotifiColor(){
		int color = getPrefs().getInt("key_notifi_color", -16724737);
		return color;
	}

	public static void setCoverLightType(int type){
		getPrefs().edit().putInt("key_cover_light_type", type).apply();
	}

	public static int getCoverLightType(){
		int type = getPrefs().getInt("key_cover_light_type", 1);
		return type;
	}

	public static void setCoverColor(int color){
		getPrefs().edit().putInt("key_cover_color", color).apply();
	}

	public static int getCoverColor(){
		int color = getPrefs().getInt("key_cover_color", -13382605);
		return color;
	}
	
	public static void setQrcodeBusinessCardTips(boolean value){
		getPrefs().edit().putBoolean("key_qrcode_business_card_tips", value).apply();
	}
	
	public static boolean isQrcodeBusinessCardTips(){
		return getPrefs().getBoolean("key_qrcode_business_card_tips", true);
	}
	
	public static void setUpdateClockTime(long time){
		getPrefs().edit().putLong("key_update_clock_time", time).apply();
	}
	
	/** 获取更新闹钟的时间. */
	public static long getUpdateClockTime(){
		long time = getPrefs().getLong("key_update_clock_time", 0);
		return time;
	}

	public static void setPhoneFunctionState(int state){
		getPrefs().edit().putInt("key_phone_function_state", state).apply();
	}

	/** 获取phone function state */
	public static int getPhoneFunctionState(){
		// -1 means no state has been stored yet.
		return getPrefs().getInt("key_phone_function_state", -1);
	}

	public static void setDeviceRegistered(boolean registered){
		getPrefs().edit().putBoolean("key_register_device", registered).apply();
	}

	public static boolean isDeviceRegistered(boolean defaultRegistered){
		// The caller supplies the default, so an unset flag can read as either value.
		return getPrefs().getBoolean("key_register_device", defaultRegistered);
	}
	
	public static void setCollectAppTime(long time){
		getPrefs().edit().putLong("key_collect_app_time", time).apply();
	}
	
	/**
	 * 获取应用统计时间.
	 * 
	 * @return
	 */
	public static long getCollectAppTime(){
		// 0 means no time has been stored yet; getUpdateClockTime uses the same convention.
		return getPrefs().getLong("key_collect_app_time", 0);
	}
}
