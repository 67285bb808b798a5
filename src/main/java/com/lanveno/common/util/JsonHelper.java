/*
 * Shares one Gson instance for JSON conversion; serializeNulls writes null fields as explicit
 * nulls, and on parse or read errors fromJson logs the error and returns null.
 */
package com.lanveno.common.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

public class JsonHelper {
	private static final Gson gson = new GsonBuilder().serializeNulls().create();

	public static <T> T fromJson(String json, Class<T> classOfT) {
		try{
			return gson.fromJson(json, classOfT);
		}catch (JsonSyntaxException e) {
			LogUtils.warnThrowable("JsonHelper", e);
		}catch (JsonIOException e) {
			LogUtils.warnThrowable("JsonHelper", e);
		}
		return null;
	}
	public static String toJson(Object src){
		return gson.toJson(src);
	}
}
