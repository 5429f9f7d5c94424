package org.android.framework.db;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Reflection helpers for DatabaseManager: table names from @Table and bean-style accessors named
 * after the fields.
 */
public final class DatabaseUtil {
	private static final String TAG = "DatabaseUtil";

	private DatabaseUtil() {
	}

	/**
	 * Returns the @Table name, or null for a class without the annotation.
	 */
	public static String getTableNameByClass(Class<?> objClass) {
		Table table = objClass.getAnnotation(Table.class);
		return table != null ? table.TableName() : null;
	}

	public static String getMethodNameGetter(String fieldName) {
		return "get" + capitalize(fieldName);
	}

	public static String getMethodNameSetter(String fieldName) {
		return "set" + capitalize(fieldName);
	}

	private static String capitalize(String name) {
		return Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}

	/**
	 * Calls the public no-arg method; primitives come back boxed. Returns null when the method is
	 * missing or throws.
	 */
	public static Object invokeGetter(Object target, String methodName) {
		try {
			Method m = target.getClass().getMethod(methodName);
			return m.invoke(target);
		} catch (Exception e) {
			Log.w(TAG, "getter " + methodName + " failed: " + e);
			return null;
		}
	}

	/**
	 * Calls the public one-argument method taking paramType; does nothing when it is missing.
	 */
	public static void invokeSetter(Object target, String methodName,
			Object value, Class<?> paramType) {
		try {
			Method m = target.getClass().getMethod(methodName, paramType);
			m.invoke(target, value);
		} catch (Exception e) {
			Log.w(TAG, "setter " + methodName + " failed: " + e);
		}
	}
}
