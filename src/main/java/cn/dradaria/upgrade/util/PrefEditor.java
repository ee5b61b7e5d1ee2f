/*
 * Wraps Android SharedPreferences in static read and write helpers. Each helper routes a typed
 * key-value pair to one of three stores: the fixed "public" file, the fixed private upgrade file,
 * or a file named by the caller. Every file is opened with MODE_PRIVATE, so "public" and "private"
 * differ only in the file name. The private core helpers treat an empty file name as a no-op for
 * writes and return the caller's default for reads. String, int and long writes use apply, while
 * boolean writes use commit.
 */
package cn.dradaria.upgrade.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PrefEditor {

    /**
     * Default store for the overloads that take no file name; clear wipes only this file.
     */
    private static final String PRIVATE_PREF_FILE = "private_upgrade_config";
    /**
     * Despite the name, this file is opened with MODE_PRIVATE like every other store here.
     */
    private static final String PUBLIC_PREF_FILE = "public";

    public static void writePublicString(Context context, String key, String value) {
        writeString(context, PUBLIC_PREF_FILE, key, value);
    }

    public static String readPublicString(Context context, String key, String defaultVal) {
        return readString(context, PUBLIC_PREF_FILE, key, defaultVal);
    }

    public static void writePublicBoolean(Context context, String key, boolean value) {
        writeBoolean(context, PUBLIC_PREF_FILE, key, value);
    }

    public static boolean readPublicBoolean(Context context, String key, boolean defaultBoolean) {
        return readBoolean(context, PUBLIC_PREF_FILE, key, defaultBoolean);
    }

    /**
     * Writes to the caller-named file; an empty or null name makes the call do nothing.
     */
    public static void writePrivateString(Context context, String pref, String key, String value) {
        writeString(context, pref, key, value);
    }

    public static void writePrivateString(Context context, String key, String value) {
        writeString(context, getPrivatePrefFile(), key, value);
    }

    /**
     * Returns defaultVal without touching storage when pref is empty or null.
     */
    public static String readPrivateString(Context context, String pref, String key, String defaultVal) {
        return readString(context, pref, key, defaultVal);
    }

    public static void writePrivateInt(Context context, String key, int value) {
        writeInt(context, getPrivatePrefFile(), key, value);
    }

    public static void writePrivateLong(Context context, String key, long value) {
        writeLong(context, getPrivatePrefFile(), key, value);
    }

    public static void writePublicInt(Context context, String key, int value) {
        writeInt(context, PUBLIC_PREF_FILE, key, value);
    }

    public static int readPublicInt(Context context, String key, int defaultVal) {
        return readInt(context, PUBLIC_PREF_FILE, key, defaultVal);
    }

    public static int readPrivateInt(Context context, String key, int defaultVal) {
        return readInt(context, getPrivatePrefFile(), key, defaultVal);
    }

    public static void writePrivateBoolean(Context context, String key, boolean value) {
        writeBoolean(context, getPrivatePrefFile(), key, value);
    }

    public static void writePrivateBoolean(Context context, String pref, String key, boolean value) {
        writeBoolean(context, pref, key, value);
    }

    public static boolean readPrivateBoolean(Context context, String key, boolean defaultBoolean) {
        return readBoolean(context, getPrivatePrefFile(), key, defaultBoolean);
    }

    public static boolean readPrivateBoolean(Context context, String pref, String key, boolean defaultBoolean) {
        return readBoolean(context, pref, key, defaultBoolean);
    }

    public static long readPrivateLong(Context context, String key, long defaultLong) {
        return readLong(context, getPrivatePrefFile(), key, defaultLong);
    }

    public static long readPrivateLong(Context context, String pref, String key, long defaultLong) {
        return readLong(context, pref, key, defaultLong);
    }

    /**
     * Delegates to the four-argument overload, so the same empty-name check applies.
     */
    public static String readPrivateString(Context context, String key, String defaultStr) {
        return readPrivateString(context, getPrivatePrefFile(), key, defaultStr);
    }

    /**
     * Removes every key in the fixed private file and persists asynchronously with apply; the
     * public file and caller-named files keep their contents.
     */
    public static void clear(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(getPrivatePrefFile(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Single accessor for the private file name, used by every overload that takes no file name.
     */
    private static String getPrivatePrefFile() {
        return PRIVATE_PREF_FILE;
    }

    /**
     * Opens the named file only after the empty check. Passing a null value to putString removes
     * the key.
     */
    private static void writeString(Context context, String pref, String key, String value) {
        if (TextUtils.isEmpty(pref)) {
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences(pref, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // apply updates the in-memory map at once and writes to disk in the background, so a read
        // right after this call already sees the new value.
        editor.apply();
    }

    /**
     * getString throws ClassCastException if the key holds a value of another type, for example an
     * int written through writeInt.
     */
    private static String readString(Context context, String pref, String key, String defaultVal) {
        if (TextUtils.isEmpty(pref)) {
            return defaultVal;
        }
        SharedPreferences preferences = context.getSharedPreferences(pref, Context.MODE_PRIVATE);
        return preferences.getString(key, defaultVal);
    }

    private static void writeInt(Context context, String pref, String key, int value) {
        if (TextUtils.isEmpty(pref)) {
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences(pref, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * The same type rule applies here: a key stored as a long or a string makes getInt throw
     * rather than return defaultVal.
     */
    private static int readInt(Context context, String pref, String key, int defaultVal) {
        if (TextUtils.isEmpty(pref)) {
            return defaultVal;
        }
        SharedPreferences preferences = context.getSharedPreferences(pref, Context.MODE_PRIVATE);
        return preferences.getInt(key, defaultVal);
    }

    /**
     * Longs are stored separately from ints, so a value written here must be read back with
     * readLong, not readInt.
     */
    private static void writeLong(Context context, String pref, String key, long value) {
        if (TextUtils.isEmpty(pref)) {
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences(pref, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    private static long readLong(Context context, String pref, String key, long defaultLong) {
        if (TextUtils.isEmpty(pref)) {
            return defaultLong;
        }
        SharedPreferences preferences = context.getSharedPreferences(pref, Context.MODE_PRIVATE);
        return preferences.getLong(key, defaultLong);
    }

    /**
     * Unlike the other writers, this one ends with commit, which writes to disk synchronously on
     * the calling thread and blocks until the write finishes.
     */
    private static void writeBoolean(Context context, String pref, String key, boolean value) {
        if (TextUtils.isEmpty(pref)) {
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences(pref, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Returns defaultValue both when the key is absent and when pref is empty or null.
     */
    private static boolean readBoolean(Context context, String pref, String key, boolean defaultValue) {
        if (TextUtils.isEmpty(pref)) {
            return defaultValue;
        }
        SharedPreferences preferences = context.getSharedPreferences(pref, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defaultValue);
    }
}
