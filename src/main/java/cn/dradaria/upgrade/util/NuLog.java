/*
 * Routes all library logging to android.util.Log under the single tag AppUpgrade, prefixing each
 * message with the caller's tag in brackets. For example, d("InstallUtil", "x") logs
 * "[InstallUtil]x". d and iDebug print only after debug(true), while i, w and e always log.
 */
package cn.dradaria.upgrade.util;

import android.util.Log;

public class NuLog {

    private static final String TAG = "AppUpgrade";

    private static boolean DEBUG = false;

    public static void debug(boolean isDebug) {
        DEBUG = isDebug;
    }

    public static void d(String tag, String message) {
        if (DEBUG) {
            Log.d(TAG, getMsg(tag, message));
        }
    }

    public static void i(String tag, String message) {
        Log.i(TAG, getMsg(tag, message));
    }

    public static void iDebug(String tag, String message) {
        if (DEBUG) {
            Log.i(TAG, getMsg(tag, message));
        }
    }

    public static void e(String tag, String message) {
        Log.e(TAG, getMsg(tag, message));
    }

    public static void w(String tag, String message) {
        Log.w(TAG, getMsg(tag, message));
    }

    private static String getMsg(String tag, String message) {
        return "[" + tag + "]" + message;
    }

}
