/*
 * Finds methods by name and parameter types through reflection, searching the class itself and
 * then each superclass, and invokes no-argument methods whatever their access.
 */
package com.lanveno.common.util;

import java.lang.reflect.Method;

public class ReflectHelper {
	public static Method findMethod(Object object, String name, Class<?>... parameterTypes){
		Class<?> clazz = object.getClass();
		// The search stops before Object, so methods declared only on Object are never found. Each
		// class that lacks the method throws, and that is logged as a warning before moving up.
		while (clazz != Object.class) {
			try {
				Method method = clazz.getDeclaredMethod(name, parameterTypes);
				if (method != null) {
					return method;
				}
			} catch (Exception e) {
				LogUtils.warn2("ReflectHelper", e.getMessage());
			}
			clazz = clazz.getSuperclass();
		}

		return null;
	}
	
	public static Method findMethod(Class<?> clazz, String name, Class<?>... parameterTypes){
		while (clazz != Object.class) {
			try {
				Method method = clazz.getDeclaredMethod(name, parameterTypes);
				if (method != null) {
					return method;
				}
			} catch (Exception e) {
				LogUtils.warn2("ReflectHelper", e.getMessage());
			}
			clazz = clazz.getSuperclass();
		}

		return null;
	}
	
	/**
	 * Errors from the lookup or from the invoked method are logged and swallowed, and any return
	 * value is discarded.
	 */
	public static void invokeNoArgMethod(Object object, String methodName){
		try{
			Method m = findMethod(object, methodName);
			if(m != null){
				m.setAccessible(true);
				m.invoke(object);
			}
		}catch(Exception e){
			LogUtils.warn2("ReflectHelper", e.getMessage());
		}
	}
}
