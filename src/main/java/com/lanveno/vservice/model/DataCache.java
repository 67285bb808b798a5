/*
 * Keeps loose values in a SparseArray keyed by the KEY_ constants; put overwrites, get peeks, and
 * pop reads and then removes.
 */
package com.lanveno.vservice.model;

import android.util.SparseArray;

public class DataCache {

	private SparseArray<Object> mBundle;
	
	public static final int KEY_ENTER_POWER_SAVER_TIME = 1;
	
	public static final int KEY_SCREEN_STATE = 2;
	
	public static final int KEY_LAST_SCREEN_ON_TIME = 3;
	
	public static final int KEY_SPLASH_SHOW = 4;
	
	public static final int KEY_MEDIA_PATH = 5;
	
	public DataCache (){
		mBundle = new SparseArray<Object>();
	}
	
	public void put(int key,Object obj){
		mBundle.put(key, obj);
	}
	
	/**
	 * For an absent key this returns null, and the remove does nothing.
	 */
	public Object pop(int key){
		Object obj = mBundle.get(key);
		mBundle.remove(key);
		return obj;
	}
	
	public Object get(int key){
		return mBundle.get(key);
	}
}
