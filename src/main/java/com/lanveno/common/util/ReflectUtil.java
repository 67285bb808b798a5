package com.lanveno.common.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection helpers for hidden platform fields and methods. Members are looked up through the
 * class hierarchy, made accessible, and every failure gives null (or does nothing).
 */
public class ReflectUtil {

	/** The field named name on obj's class or a superclass, made accessible; null if none. */
	public static Field getField(Object obj, String name) {
		Class<?> clazz = obj instanceof Class ? (Class<?>) obj : obj.getClass();
		for (; clazz != null; clazz = clazz.getSuperclass()) {
			try {
				Field field = clazz.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (Exception e) {
				// try the superclass
			}
		}
		return null;
	}

	public static Object getFieldValue(Object obj, String name) {
		try {
			return getField(obj, name).get(obj);
		} catch (Exception e) {
			return null;
		}
	}

	/** A static field's value; owner is the class itself or an instance of it. */
	public static Object getStaticField(Object owner, String name) {
		try {
			return getField(owner, name).get(null);
		} catch (Exception e) {
			return null;
		}
	}

	public static void setFieldValue(Object obj, String name, Object value) {
		try {
			getField(obj, name).set(obj, value);
		} catch (Exception e) {
			// no such field on this platform
		}
	}

	public static void setField(Object obj, String name, Object value) {
		setFieldValue(obj, name, value);
	}

	public static Object invokeMethodWithArgs(Object obj, String name, Class<?>[] types, Object[] args) {
		if (obj == null) {
			return null;
		}
		for (Class<?> clazz = obj.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
			try {
				Method method = clazz.getDeclaredMethod(name, types);
				method.setAccessible(true);
				return method.invoke(obj, args);
			} catch (NoSuchMethodException e) {
				// try the superclass
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	public static Object invoke(Object obj, String name, Class<?>[] types, Object[] args) {
		return invokeMethodWithArgs(obj, name, types, args);
	}

	public static Object invokeNoArgs(Object obj, String name) {
		return invokeMethodWithArgs(obj, name, new Class<?>[0], new Object[0]);
	}

	public static Object invokeMethod(Object obj, String name) {
		return invokeNoArgs(obj, name);
	}

	public static Object invokeStaticMethod(String className, String name) {
		try {
			Method method = Class.forName(className).getDeclaredMethod(name);
			method.setAccessible(true);
			return method.invoke(null);
		} catch (Exception e) {
			return null;
		}
	}
}
