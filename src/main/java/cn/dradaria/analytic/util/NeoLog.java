package cn.dradaria.analytic.util;

import android.util.Log;

/**
 * Log helper of the analytic SDK. Errors are always logged; info and debug lines only while
 * AppConfig.isDebug() holds.
 */
public class NeoLog {
    private static final String TAG = "NubiaAnalytic";

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (AppConfig.isDebug()) {
            Log.i(tag, msg);
        }
    }

    public static void iSdk(String tag, String msg) {
        i(tag, msg);
    }

    public static void d(String msg) {
        if (AppConfig.isDebug()) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
