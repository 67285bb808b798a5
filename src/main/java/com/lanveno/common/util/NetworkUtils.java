/*
 * Reads connectivity facts from Android system services: the active network, whether it is
 * connected, a coarse network type code and the Wi-Fi MAC address. getNetworkType and isConnected
 * both go through getActiveNetworkInfo2, which catches failures and yields null.
 * getNetworkTypeCode turns that info into 0 (undetermined), 1 (2G), 2 (3G) or 3 (Wi-Fi), and null
 * or unavailable info gives 0. Wherever a context is taken, a null one falls back to the static
 * appContext.
 */
package com.lanveno.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class NetworkUtils {
	/**
	 * Used in place of the context whenever callers pass null.
	 */
	private static Context appContext = null;
	
	private static volatile String cachedMacAddress = null;
	
	public static int getNetworkType(Context ctx){
		int typeCode = getNetworkTypeCode(getActiveNetworkInfo2(ctx));
		return typeCode;
	}
	public static boolean isConnected(Context ctx){
		NetworkInfo info = getActiveNetworkInfo2(ctx);
		// Null info, as when no network is active or it cannot be read, gives false.
		return (info != null && info.isConnected());
	}
	
	/**
	 * A null ctx falls back to appContext. The address is lowercased and its colons become dashes,
	 * e.g. "00:1A:2B:3C:4D:5E" becomes "00-1a-2b-3c-4d-5e". Returns null, with a warning, when
	 * there is no context, no connection info or no address.
	 */
	public static String getMacAddress(Context ctx){
		String macAddress = null;
		if(ctx == null && appContext == null){
			LogUtils.warn2("NetworkUtils", "no context when get mac address!");
			return null;
		}
		WifiManager wifiMgr = (WifiManager)(ctx == null?appContext:ctx).getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiMgr.getConnectionInfo();
		if(info == null){
			LogUtils.warn2("NetworkUtils", "can *NOT* get connect info when get mac address!");
		}else{
			macAddress = info.getMacAddress();
			if(macAddress != null){
				macAddress = macAddress.toLowerCase().replaceAll(":", "-");
			}else{
				LogUtils.warn2("NetworkUtils", "mac address is null!");
			}
		}
		
		return macAddress;
	}
	
	/**
	 * Get the active network info.
	 * @return NetworkInfo, or null if it cannot be read
	 */
	public static NetworkInfo getActiveNetworkInfo2(Context ctx){
		NetworkInfo networkInfo = null;
		try{
			// The catch also covers a null ctx with a null appContext, which then returns null
			// instead of throwing.
			ConnectivityManager connectivity = (ConnectivityManager) (ctx == null?appContext:ctx).getSystemService(Context.CONNECTIVITY_SERVICE);
			networkInfo = connectivity.getActiveNetworkInfo();
		}catch(Exception e){
			LogUtils.warnThrowable("NetworkUtils", e);
		}
		return networkInfo;
	}
	
	private static int getNetworkTypeCode(NetworkInfo networkInfo){
		int networkType_Undetermined = 0; 
		int networkType_2G = 1;
		int networkType_3G = 2;
		int networkType_Wifi = 3;
		int networkType = networkType_Undetermined;
		// Info that reports itself unavailable yields 0 even if its type is known.
		if(networkInfo != null && networkInfo.isAvailable()){
			int type = networkInfo.getType();
			int subType = networkInfo.getSubtype();
			switch(type){
			// All mobile connection types are classed by their radio subtype. For example,
			// NETWORK_TYPE_EDGE gives 1 and NETWORK_TYPE_LTE gives 2, because every faster subtype
			// listed shares the 3G code.
			case ConnectivityManager.TYPE_MOBILE:
			case ConnectivityManager.TYPE_MOBILE_DUN:
			case ConnectivityManager.TYPE_MOBILE_HIPRI:
			case ConnectivityManager.TYPE_MOBILE_MMS:
			case ConnectivityManager.TYPE_MOBILE_SUPL:
				switch(subType){
				case TelephonyManager.NETWORK_TYPE_UNKNOWN:
					networkType = networkType_Undetermined;
					break;
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					networkType = networkType_2G;
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
					networkType = networkType_3G;
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_LTE:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					networkType = networkType_3G;
					break;
				default:
					networkType = networkType_Undetermined;
					break;
				}
				break;
			case ConnectivityManager.TYPE_WIFI:
				networkType = networkType_Wifi;
				break;
			// WiMAX and Ethernet get the Wi-Fi code 3, so callers see them as non-mobile
			// connections.
			case ConnectivityManager.TYPE_WIMAX:
			case ConnectivityManager.TYPE_ETHERNET:
				networkType = networkType_Wifi;
				break;

			default:
				networkType = networkType_Undetermined;
				break;
			}
		}
		return networkType;
	}
}
