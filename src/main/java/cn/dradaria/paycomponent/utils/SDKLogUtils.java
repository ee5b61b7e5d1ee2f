/*
 * Logs every message under the single "nubia_pay" tag, turning a caller's tag into a bracketed
 * prefix such as "[Net] timeout". The DEBUG flag starts as a copy of PayLog.mIsShowlog and can
 * then be changed with setLogFlag. Error messages are always written, while info, debug and
 * warning messages are written only when DEBUG is on. With DEBUG on, createMessage prefixes each
 * message with the calling thread's name and id and the file and line of the first stack frame
 * outside Thread and this class.
 */
package cn.dradaria.paycomponent.utils;

import android.util.Log;

public class SDKLogUtils {

    private static final String TAG = "nubia_pay";
    /**
     * This is copied once at class initialization, so later changes to PayLog.mIsShowlog have no
     * effect. Only setLogFlag or a direct assignment changes it.
     */
    public static boolean DEBUG = PayLog.mIsShowlog;

    public static void setLogFlag(boolean mDebug){
        DEBUG = mDebug;
    }

    /**
     * Errors are logged in both modes, and DEBUG only adds the caller-location prefix.
     */
    public static void e(String msg) {
        if (DEBUG) {
            msg = createMessage(msg);
            Log.e(TAG, msg);
        } else {
            Log.e(TAG, msg);
        }
    }

    public static void i(String msg) {
        if (DEBUG) {
            msg = createMessage(msg);
            Log.i(TAG, msg);
        }
    }

    public static void d(String msg) {
        if (DEBUG) {
            msg = createMessage(msg);
            Log.d(TAG, msg);
        }
    }

    public static void w(String msg) {
        if (DEBUG) {
            msg = createMessage(msg);
            Log.w(TAG, msg);
        }
    }

    /**
     * With DEBUG off, e("Net", "timeout") logs "[Net] timeout". With DEBUG on, it logs "[Net]
     * [main(1):Foo.java:42] - timeout".
     */
    public static void e(String tag, String msg) {
        if (DEBUG) {
            msg = createMessage(msg);
            Log.e(TAG, "[" + tag + "] " + msg);
        } else {
            Log.e(TAG, "[" + tag + "] " + msg);
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            msg = createMessage(msg);
            Log.i(TAG, "[" + tag + "] " + msg);
        }
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            msg = createMessage(msg);
            Log.d(TAG, "[" + tag + "] " + msg);
        }
    }

    public static void w(String tag, String msg) {
        if (DEBUG) {
            msg = createMessage(msg);
            Log.w(TAG, "[" + tag + "] " + msg);
        }

    }

    /**
     * The throwable is handed to Log.w, but nothing at all is logged when DEBUG is off.
     */
    public static void w(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            msg = createMessage(msg);
            Log.w(TAG, "[" + tag + "] " + msg, tr);
        }

    }

    /**
     * Scans frames from the top of the stack and skips native frames, Thread's own frames and this
     * class's frames. The first remaining frame is the code that called the logging method.
     * Returns null when the stack is null or no frame is left.
     */
    private static String getFunctionName() {
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();

        if (sts == null) {
            return null;
        }

        for (StackTraceElement st : sts) {
            if (st.isNativeMethod()) {
                continue;
            }

            if (st.getClassName().equals(Thread.class.getName())) {
                continue;
            }

            if (st.getClassName().equals(SDKLogUtils.class.getName())) {
                continue;
            }

            // [thread name(id):file name:line]
            return "[" + Thread.currentThread().getName() + "(" + Thread.currentThread().getId()
                    + "):" + st.getFileName() + ":" + st.getLineNumber() + "]";
        }

        return null;
    }

    /**
     * When no frame is found, the message is returned unchanged with no prefix.
     */
    private static String createMessage(String msg) {
        String functionName = getFunctionName();
        return functionName != null ? functionName + " - " + msg : msg;
    }
}
