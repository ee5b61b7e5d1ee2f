/*
 * Finds the running app's package name and caches it in the public static field
 * currentPackageName. It tries Context.getPackageName first. Next it tries the top task's package,
 * falling back to the most recently used package from usage stats. Last it tries the current
 * process name with any ":suffix" removed. The first non-empty answer is cached, and an empty
 * result is looked up again on the next call.
 */
package cn.dradaria.upgrade.util;

import android.app.ActivityManager;
import android.app.Application;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class PackageUtil {

    /**
     * Public and unsynchronized. Once non-empty it is returned without using the context, so any
     * code that assigns it overrides the lookup.
     */
    public static String currentPackageName;

    /**
     * 获取当前包名
     */
    public static String getCurrentPackageName(Context context) {
        if (!TextUtils.isEmpty(currentPackageName)) {
            return currentPackageName;
        }
        // A null context returns null without touching the cache, so a later call with a context
        // can still fill it.
        if (context == null) {
            return null;
        }
        currentPackageName = context.getPackageName();
        if (TextUtils.isEmpty(currentPackageName)) {
            currentPackageName = getPkgNameForTop(context);
        }
        if (TextUtils.isEmpty(currentPackageName)) {
            currentPackageName = getPkgNameForProcessName(context);
        }
        return currentPackageName;
    }

    /**
     * Looks only at the single top running task. Usage stats are consulted only when that task's
     * top activity has an empty package name, not when no task is returned. The result is null
     * whenever neither source gives a name.
     */
    private static String getPkgNameForTop(Context context) {
        String topPackageName = null;
        ActivityManager activityManager=
                (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos;
        if (activityManager != null) {
            runningTaskInfos = activityManager.getRunningTasks(1);
        } else {
            runningTaskInfos = null;
        }

        if (runningTaskInfos != null && runningTaskInfos.size() != 0) {
            ActivityManager.RunningTaskInfo runningTaskInfo =
                    runningTaskInfos.get(0);
            ComponentName topActivity1 = runningTaskInfo.topActivity;
            topPackageName = topActivity1.getPackageName();
            if (TextUtils.isEmpty(topPackageName)) {
                topPackageName = null;
                // Android 5.0
                if (Build.VERSION.SDK_INT >= 21) {
                    long endTime = System.currentTimeMillis();
                    UsageStatsManager usageStatsManager =
                            (UsageStatsManager)context.getSystemService(Context.USAGE_STATS_SERVICE);
                    List<UsageStats> usageStatsList;
                    if (usageStatsManager != null) {
                        // Queries from time 0 to now. Entries are keyed by getLastTimeStamp, so
                        // the TreeMap's last key is the package used most recently. When two
                        // entries share a timestamp, the later one in the list replaces the
                        // earlier.
                        usageStatsList =
                                usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST,
                                        0,
                                        endTime);
                    } else {
                        usageStatsList = null;
                    }
                    if (usageStatsList != null && usageStatsList.size() > 0) {
                        SortedMap<Long, UsageStats> mySortedMap = new TreeMap<>();
                        for (UsageStats usageStats : usageStatsList) {
                            mySortedMap.put(usageStats.getLastTimeStamp(), usageStats);
                        }
                        if (mySortedMap != null && !mySortedMap.isEmpty()) {
                            topPackageName = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                        }
                    }
                }
            }
        }

        return topPackageName;
    }

    /**
     * Tries three sources in order, then strips a process suffix, e.g. "com.example.app:remote"
     * becomes "com.example.app". An empty name is turned into null.
     */
    private static String getPkgNameForProcessName(Context context) {
        String processName = getCurrentProcessNameByApplication();
        if (TextUtils.isEmpty(processName)) {
            processName = getCurrentProcessNameByActivityThread();
        }
        if (TextUtils.isEmpty(processName)) {
            processName = getCurrentProcessNameByActivityManager(context);
        }

        if (!TextUtils.isEmpty(processName)) {
            if (processName.contains(":")) {
                processName = processName.split(":")[0];
            }
        } else {
            processName = null;
        }

        return processName;
    }

    // API>=28才有
    private static String getCurrentProcessNameByApplication() {
        // Application.getProcessName exists only from API 28, so older releases return null and
        // the next source is tried.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        return  null;
    }

    /**
     * Reads ActivityThread.currentProcessName through reflection because ActivityThread is a
     * hidden platform class. Any Throwable, and any non-String result, leaves the name null.
     */
    private static String getCurrentProcessNameByActivityThread() {
        String processName = null;
        try {
            ClassLoader loader = Application.class.getClassLoader();
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread",
                    false, loader);
            Method declaredMethod = activityThreadClass.getDeclaredMethod("currentProcessName",
                    new Class[0]);
            declaredMethod.setAccessible(true);
            Object invoke = declaredMethod.invoke(null, new Object[0]);
            if (invoke instanceof String) {
                processName = (String)invoke;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return processName;
    }

    /**
     * Matches this process's pid against the running app processes; returns null if the service,
     * the list or a matching entry is missing.
     */
    private static String getCurrentProcessNameByActivityManager(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am =
                (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> runningAppList = am.getRunningAppProcesses();
            if (runningAppList != null) {
                for (ActivityManager.RunningAppProcessInfo processInfo : runningAppList) {
                    if (processInfo.pid == pid) {
                        return processInfo.processName;
                    }
                }
            }
        }
        return null;
    }
}
