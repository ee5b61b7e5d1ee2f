/*
 * Writes log lines under one fixed tag, optionally prefixed with the caller's thread and source
 * position. debugEnabled decides whether debug and info lines are written at all and whether the
 * caller prefix is built. Error lines are always written, with the prefix only when the flag is
 * on.
 */
package unnamed;

import android.util.Log;

import cn.dradaria.paycomponent.utils.PayLog;

public class Logger2 {

    /**
     * Read once from PayLog when the class is initialised, so later changes to PayLog are not
     * followed; this public field can still be set directly.
     */
    public static boolean debugEnabled = PayLog.mIsShowlog;

    public static void error(String message) {
        if (debugEnabled) {
            Log.e("nubia_pay", formatWithCaller(message));
        } else {
            Log.e("nubia_pay", message);
        }
    }

    public static void debug(String message) {
        if (debugEnabled) {
            Log.d("nubia_pay", formatWithCaller(message));
        }
    }

    public static void info(String tag, String message) {
        if (debugEnabled) {
            Log.i("nubia_pay", "["+tag+"] "+formatWithCaller(message));
        }
    }

    public static void debugWithTag(String tag, String message) {
        if (debugEnabled) {
            Log.d("nubia_pay", "["+tag+"] "+formatWithCaller(message));
        }
    }


    /**
     * Walks the current stack and takes the first frame that is not native, not in Thread
     * (getStackTrace itself) and not in Logger2, which is the code that called the logger. The
     * frame is formatted as [thread(id):File.java:line], and null is returned if no frame
     * qualifies.
     */
    private static String getCallerLocation() {
        String location = null;
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        if (elements != null) {
            for (StackTraceElement element : elements) {
                if (!element.isNativeMethod() &&
                        !element.getClassName().equals(Thread.class.getName())
                        && !element.getClassName().equals(Logger2.class.getName())) {
                    location = "[" + Thread.currentThread().getName() + "(" + Thread.currentThread().getId() + "):" + element.getFileName()
                            + ":" + element.getLineNumber() + "]";
                    break;
                }
            }
        }
        return location;
    }

    /**
     * Leaves the message unchanged when no caller frame was found.
     */
    private static String formatWithCaller(String message) {
        String logWrapper = getCallerLocation();
        if (logWrapper != null) {
            message = logWrapper + " - " + message;
        }

        return message;
    }

}
