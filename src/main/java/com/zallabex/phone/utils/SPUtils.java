package com.zallabex.phone.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small key-value store in SharedPreferences. Values are kept as strings.
 */
public class SPUtils {
	private static final String FILE_NAME = "share_data";

	public static void put(Context context, String key, Object value) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// A null value removes the key.
		sp.edit().putString(key, value == null ? null : value.toString()).apply();
	}

	// 键不存在时返回 defaultValue
	public static Object get(Context context, String key, Object defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		if (!sp.contains(key)) {
			return defaultValue;
		}
		return sp.getString(key, null);
	}
}
