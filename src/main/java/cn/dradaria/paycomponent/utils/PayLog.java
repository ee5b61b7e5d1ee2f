package cn.dradaria.paycomponent.utils;

import android.util.Log;

/**
 * The pay component's logger, tag "nubia_pay". Errors are always logged; debug and info lines only
 * while mIsShowlog is set (off in the released build).
 */
public class PayLog {
    private static final String TAG = "nubia_pay";
    public static boolean mIsShowlog = cn.dradaria.paycomponent.BuildConfig.DEBUG;

    public static void d(String tag, String msg) {
        if (mIsShowlog) {
            Log.d(TAG, "[" + tag + "] " + msg);
        }
    }

    public static void i(String tag, String msg) {
        if (mIsShowlog) {
            Log.i(TAG, "[" + tag + "] " + msg);
        }
    }

    public static void i(String msg) {
        if (mIsShowlog) {
            Log.i(TAG, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(TAG, "[" + tag + "] " + msg);
    }
}
