/*
 * Wraps Android SharedPreferences. Every public readCommon and writeCommon method uses the one
 * file named by COMMON_PREF_FILE and forwards to a private helper for its type, which opens that
 * file in MODE_PRIVATE. Writes go through Editor.apply, which updates the in-memory copy at once
 * and writes to disk in the background, so a later read in the same process sees the new value.
 * Reads return the caller's default when the key is absent.
 */
package cn.dradaria.analytic.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PrefEditor {

	/**
	 * Keys from SharedPreferEditor and CommonUtils all share this one file, so a key name must be
	 * read with the same type it was written with. Otherwise SharedPreferences throws
	 * ClassCastException.
	 */
	private static final String COMMON_PREF_FILE = "sdk_common";

	public static void writeCommonString(Context context, String key, String value) {
		writeString(context, COMMON_PREF_FILE, key, value);
	}

	public static String readCommonString(Context context, String key, String defaultStr) {
		return readString(context, COMMON_PREF_FILE, key, defaultStr);
	}

	public static void writeCommonInt(Context context, String key, int value) {
		writeInt(context, COMMON_PREF_FILE, key, value);
	}

	public static int readCommonInt(Context context, String key, int defaultValue) {
		return readInt(context, COMMON_PREF_FILE, key, defaultValue);
	}

	public static void writeCommonLong(Context context, String key, long value) {
		writeLong(context, COMMON_PREF_FILE, key, value);
	}

	public static long readCommonLong(Context context, String key, long defaultValue) {
		return readLong(context, COMMON_PREF_FILE, key, defaultValue);
	}

	public static void writeCommonBoolean(Context context, String key, boolean value) {
		writeBoolean(context, COMMON_PREF_FILE, key, value);
	}

	public static boolean readCommonBoolean(Context context, String key, boolean defaultValue) {
		return readBoolean(context, COMMON_PREF_FILE, key, defaultValue);
	}

	private static void writeString(Context context, String tag, String key, String value) {
		// A blank file name makes a write a silent no-op and a read return the default. Every
		// public method passes the non-empty constant, so the guard always passes.
		if (!TextUtils.isEmpty(tag)) {
			SharedPreferences preference = context.getSharedPreferences(tag, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preference.edit();
			editor.putString(key, value);
			// apply returns without waiting for the disk write and reports no failure to the
			// caller.
			editor.apply();
		}
	}

	private static String readString(Context context, String tag, String key, String defaultStr) {
		if (!TextUtils.isEmpty(tag)) {
			SharedPreferences preference = context.getSharedPreferences(tag, Context.MODE_PRIVATE);
			return preference.getString(key, defaultStr);
		}
		return defaultStr;
	}

	private static void writeInt(Context context, String tag, String key, int value) {
		if (!TextUtils.isEmpty(tag)) {
			SharedPreferences preference = context.getSharedPreferences(tag, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preference.edit();
			editor.putInt(key, value);
			editor.apply();
		}
	}

	private static int readInt(Context context, String tag, String key, int defaultValue) {
		if (!TextUtils.isEmpty(tag)) {
			SharedPreferences preference = context.getSharedPreferences(tag, Context.MODE_PRIVATE);
			return preference.getInt(key, defaultValue);
		}
		return defaultValue;
	}

	private static void writeLong(Context context, String tag, String key, long value) {
		if (!TextUtils.isEmpty(tag)) {
			SharedPreferences preference = context.getSharedPreferences(tag, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preference.edit();
			editor.putLong(key, value);
			editor.apply();
		}
	}

	private static void writeBoolean(Context context, String tag, String key, boolean value) {
		if (!TextUtils.isEmpty(tag)) {
			SharedPreferences preference = context.getSharedPreferences(tag, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preference.edit();
			editor.putBoolean(key, value);
			editor.apply();
		}
	}

	private static long readLong(Context context, String tag, String key, long defaultValue) {
		if (!TextUtils.isEmpty(tag)) {
			SharedPreferences preference = context.getSharedPreferences(tag, Context.MODE_PRIVATE);
			return preference.getLong(key, defaultValue);
		}
		return defaultValue;
	}

	private static boolean readBoolean(Context context, String tag, String key,
                                       boolean defaultValue) {
		if (!TextUtils.isEmpty(tag)) {
			SharedPreferences preference = context.getSharedPreferences(tag, Context.MODE_PRIVATE);
			return preference.getBoolean(key, defaultValue);
		}
		return defaultValue;
	}
}
