/*
 * Builds the app's file paths: a cached external-storage root ending in a slash, an app folder
 * under it, image and thumbnail folders created on demand, fixed PNG paths in the private files
 * directory, and a camera photo path not already taken. Roots are stored in static fields after
 * the first call, so later changes to external storage are not picked up.
 */
package com.lanveno.common.util;

import android.content.Context;
import android.os.Environment;

import com.lanveno.vservice.utils.PlatformUtils;

import java.io.File;

public class StorageUtils {
	private static String externalRoot = null;

	public static String getExternalRoot() {
		String root;
		if(externalRoot != null){
			root = externalRoot;
		}else{
			root = Environment.getExternalStorageDirectory().getAbsolutePath();
			if(!root.endsWith("/")){
				root = root + "/";
			}
			externalRoot = root;
		}
		return root;
	}
	
	private static String appRoot = null;
	
	public static String getAppRoot(){
		String root;
		if(appRoot != null){
			root = appRoot;
		}else{
			root = getExternalRoot() + "vkei/";
			appRoot = root;
		}
		return root;
	}
	
	public static String getThumbnailDir(){
		String dir = getAppRoot() + ".thumbnail/";
		if(!StringUtils.exists(dir)){
			StringUtils.mkdirs(dir);
		}
		return dir;
	}
	
	public static String getImageDir(){
		String dir = getAppRoot() + "image/";
		if(!StringUtils.exists(dir)){
			StringUtils.mkdirs(dir);
		}
		return dir;
	}
	
	public static String getCustomClockBgPath(Context ctx, String theme){
		return ctx.getFilesDir() + "/custom-clock-bg-" + theme + ".png";
	}
	
	public static String getQrcodeClockBgPath(Context ctx){
		return ctx.getFilesDir() + "/qrcode-clock-bg.png";
	}
	
	public static String getBrightnessBgPath(Context ctx){
		return ctx.getFilesDir() + "/brightness-bg-1.png";
	}
	
	public static String getTempImagePath(){
		return new StringBuffer().append(StorageUtils.getImageDir()).append("temp.jpg").toString();
	}
	
	public static String getCameraImagePath(){
		StringBuffer sb = new StringBuffer(StorageUtils.getExternalRoot());
		// The DCIM subfolder used depends on the phone type reported by PlatformUtils.
		if(PlatformUtils.getPhoneType() == 7){
			sb.append("DCIM/");
		}else{
			sb.append("DCIM/Camera/");
		}
		if(!StringUtils.exists(sb.toString())){
			StringUtils.mkdirs(sb.toString());
		}
		String dateTime = DateUtils.formatDate(System.currentTimeMillis(), "yyyyMMdd_HHmmss");
		sb.append("IMG_").append(dateTime).append(".jpg");
		
		String basePath = sb.toString();
		String imagePath = basePath;
		int fileId = 1;
		// append a counter to the base name until the file name is free
		while(new File(imagePath).exists()){
			// basePath.length() - 4 cuts ".jpg" off the base, so each suffix replaces the last one
			// instead of piling up: if IMG_S.jpg exists, the next try is IMG_S_1.jpg, then
			// IMG_S_2.jpg.
			imagePath = imagePath.substring(0, basePath.length() - 4) + "_" + fileId + ".jpg";
			fileId++;
		}
		return imagePath;
	}
}
