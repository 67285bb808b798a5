/*
 * Device-specific lookups for the running phone: a PlatformData entry chosen by manufacturer and
 * model, system properties, Settings.System keys, reflective calls into hidden framework APIs and
 * intents that open system screens. initPlatform must run before getPhoneType, getPhoneCode or
 * isNotPhoneCode710, because they read the cached platform, which stays null until then.
 * getCircleScale likewise caches its ratio in a static field on first use.
 */
package com.lanveno.vservice.utils;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.lanveno.common.AppEnvironment;
import com.lanveno.common.notifyaccess.NotificationAccessHelper;
import com.lanveno.common.util.DensityUtil;
import com.lanveno.common.util.LogUtils;
import com.lanveno.common.util.ReflectUtil;
import com.lanveno.common.util.StringUtils;
import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.model.PlatformData;
import com.lanveno.vservice.screen.ScreenLayout;

import java.lang.reflect.Field;

/**
 * 平台工具类.
 */
public class PlatformUtils {
	private static boolean platformInitialized = false;
	private static float circleScale = 0;
	private static PlatformData.Platform platform = null;
	public static String holsterHallModeKey = "mz_holster_hall_mode";
	public static String notificationListenersKey = "enabled_notification_listeners";
	
	public static String getModel(){
		return StringUtils.getSystemProperty("ro.product.model", Build.MODEL);
	}
	
	public static void initPlatform(){
		// The flag turns later calls into no-ops, so the platform is looked up once per process.
		if(! platformInitialized){
			platform = PlatformData.getPlatform(Build.MANUFACTURER, getModel());
			platformInitialized = true;
		}
	}
	
	/**
	 * @return 设备类型
	 */
	public static int getPhoneType(){
		return platform.mPhoneType;
	}
	
	/**
	 * @return 获取设备Code
	 */
	public static int getPhoneCode(){
		return platform.mPhoneCode;
	}
	
	/**
	 * @return 14dp的像素数目，为偶数
	 */
	public static int getEvenPixels14Dp(){
		int pixels = DensityUtil.dpToPx(VAppImpl.getApp().getContext(), 14.0f);
		
		// Rounds up to an even count: if dpToPx yields 21 the result is 22, while 28 stays 28.
		if(pixels % 2 != 0){
			pixels += 1;
		}
		
		return pixels;
	}
	
	/** 解锁屏幕，显示Keyguard所在界面 */
	public static void dismissKeyguard() {
		// Reaches the window manager service through WindowManagerGlobal by reflection; when that
		// lookup gives null nothing is invoked.
		Object mWindowManagerService = ReflectUtil.invokeStaticMethod("android.view.WindowManagerGlobal", "getWindowManagerService");

		if (mWindowManagerService != null) {
			ReflectUtil.invokeMethod(mWindowManagerService, "dismissKeyguard");
			LogUtils.debug2("PlatformUtils", "WMS.dismissKeyguard");
		}
	}
	
	/**
	 * 启动系统升级页面.
	 * 
	 * @param context
	 */
	public static void startUpdateSystemPage(Context context){
		LogUtils.debug2("PlatformUtils", "startUpdateSystemPage");
		Intent intent = new Intent();
		//根据包名+类名，去打开想要启动的app
		intent.setComponent(new ComponentName("com.meizu.flyme.update",
				"com.meizu.flyme.update.SystemUpgradeListActivity"));
		// NEW_TASK allows starting from a non-Activity context such as a service; CLEAR_TOP
		// removes activities above an existing instance of the page in its task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		try {
            // If the page cannot be started, e.g. the updater app is absent, the failure is only
            // logged and the caller gets no signal.
            context.startActivity(intent);
        } catch (Exception e) {
        	LogUtils.error2("PlatformUtils", "startUpdateSystemPage failed.");
        }
	}
	
	public static boolean isNotPhoneCode710(){
		return PlatformUtils.getPhoneCode() != 710;
	}
	
	/**
	 * 是否为Flyme系统
	 * @return
	 */
	public static boolean isFlymeOs(){
		boolean valid = true;
		
		try {
			// The value is read only to test that the key exists: getInt without a default throws
			// when it is absent, which counts as a different system.
			Settings.System.getInt(VAppImpl.getApp().getContentResolver(), holsterHallModeKey);
		} catch (Exception e) {
			valid = false;
			LogUtils.error2("PlatformUtils", "Invalid Flyme OS:"+Build.DISPLAY);
		}
		
		return valid;
	}
	
	/**
	 * Holster Hall 机模式.
	 * 
	 * @return 是否启用
	 */
	public static int getHolsterHallMode(){
		return Settings.System.getInt(VAppImpl.getApp().getContentResolver(), holsterHallModeKey, 0);
	}
	
	public static float getCircleScale(){
		// Zero means not yet computed; e.g. a circle width of 540 px against a dimension of 360 px
		// caches 1.5. A computed result of 0 is recomputed on every call.
		if(circleScale == 0){
			AppEnvironment app = VAppImpl.getApp();
			int defaultCircleWidth = app.getResources().getDimensionPixelSize(R.dimen.app_circle_width);
			int screenWidth = ScreenLayout.getInstance().getCircleWidth();
			circleScale = screenWidth * 1.0f / defaultCircleWidth;
		}
		
		return circleScale;
	}
	
	/**
	 * 是否有悬浮窗口权限
	 * @param context
	 * @return
	 */
	public static boolean hasOverlayPermission(Context context) {
		boolean canDraw = true;

		try {
			Object appOpsManager = context.getSystemService(Context.APP_OPS_SERVICE);
			Field field = ReflectUtil.getField(appOpsManager, "OP_SYSTEM_ALERT_WINDOW");
			int op = field.getInt(appOpsManager);
			// Reflective AppOpsManager.checkOp for the overlay op, the calling uid and this
			// package; 0 is MODE_ALLOWED, any other mode gives false, and any exception leaves the
			// result true.
			canDraw = (Integer) ReflectUtil.invokeMethodWithArgs(appOpsManager, "checkOp", new Class<?>[] { int.class, int.class, String.class }, new Object[] {
					op, Binder.getCallingUid(), context.getPackageName() }) == 0;
		} catch (Exception e) {
		} 
		
		return canDraw;
	}

	/**
	 * TargetApi only silences lint warnings; it does not guard the call on older releases.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static boolean isKeyguardSecure2(Context context){
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return km.isKeyguardSecure();
	}
	
	public static boolean canShowOverlay(Context context){
		// The && short-circuits, so the overlay permission is checked only when notification
		// access is on.
		return NotificationAccessHelper.getInstance().isNotificationAccessEnabled(context) && hasOverlayPermission(context);
	}
	
	public static void openAppSecurity(Context context) {
		try {
			Intent intent = new Intent();
			intent.setAction("com.meizu.safe.security.SHOW_APPSEC");
			// CLEAR_TASK together with NEW_TASK clears any task already holding that screen before
			// starting it.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			Bundle bundle = new Bundle();
			bundle.putString("packageName", context.getPackageName());
			intent.putExtras(bundle);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static boolean isNonChineseLocale(){
		boolean nonCn = false;
		
		try {
			// True unless the product locale is Chinese with region CN, given either as language
			// "zh" plus region "CN" or as locale "zh-CN"; e.g. "zh", "TW", "zh-TW" gives true.
			// These are build properties, not the user's current language.
			if(! (StringUtils.getSystemProperty("ro.product.locale.language", "").equals("zh")
	    			&& (StringUtils.getSystemProperty("ro.product.locale.region", "").equals("CN")))
	    				&& ! (StringUtils.getSystemProperty("ro.product.locale", "").equals("zh-CN"))){
				nonCn = true;
	    	}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return nonCn;
	}
	
	/**
	 * Whether the system status bar is out of reach under the cover: the cover windows lie over
	 * it on every platform, so the app shows its own status region.
	 */
	public static boolean isUnsupported() {
		return true;
	}
	
	public static void sendFlashlightStateChange(Context context, boolean on){
		Intent intent = new Intent("meizu.intent.action.flashlight_state_change");
		intent.putExtra("state", on);
		context.sendBroadcast(intent);
		
	}
	
	/**
	 * 手电筒是否打开.
	 * 
	 * @param context
	 * 
	 * @return
	 */
	public static boolean isFlashlightOn(Context context){
		try {
			// Value 1 means on; any other value, or a missing setting, gives false.
			return Settings.System.getInt(context.getContentResolver(), "mz_flashlight_state") == 1;
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 手电筒状态是否是未知的.
	 * 
	 * @param context
	 * 
	 * @return
	 */
	public static boolean isFlashlightStateUnknown(Context context){
		try {
			// A missing setting is logged and reported as false, so it counts as a known state
			// here and as off in isFlashlightOn.
			return Settings.System.getInt(context.getContentResolver(), "mz_flashlight_state") == -1;
		} catch (Settings.SettingNotFoundException e) {
			LogUtils.warn2("PlatformUtils", "Not found setting: mz_flashlight_state");
		}
		
		return false;
	}
}
