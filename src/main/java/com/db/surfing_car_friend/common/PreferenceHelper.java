/*
 * Static reads and writes of single string or boolean values in a private preferences file named
 * by the caller. Every call looks the file up again by that name.
 */
package com.db.surfing_car_friend.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 的读写，file 为 SharedPreferences 的名字。
 */
public class PreferenceHelper {

	private static SharedPreferences get(Context context, String file) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	/**
	 * commit stores the value synchronously, so it is saved by the time the call returns.
	 */
	public static void write(Context context, String file, String key, String value) {
		get(context, file).edit().putString(key, value).commit();
	}

	public static void write(Context context, String file, String key, boolean value) {
		get(context, file).edit().putBoolean(key, value).commit();
	}

	/** 没有保存时返回 "" */
	public static String readString(Context context, String file, String key) {
		return readString(context, file, key, "");
	}

	/**
	 * defValue comes back when the key is missing. Reading a key that was stored as a boolean
	 * throws ClassCastException.
	 */
	public static String readString(Context context, String file, String key, String defValue) {
		return get(context, file).getString(key, defValue);
	}

	public static boolean readBoolean(Context context, String file, String key, boolean defValue) {
		return get(context, file).getBoolean(key, defValue);
	}

}
