/*
 * Reads the app's version from PackageManager and enforces minimum time gaps between actions. The
 * gaps work by storing timestamps in shared preferences through PrefEditor. stopOverDo and
 * updateNubiaConfigParams both build on checkTime. updateNubiaConfigParams and getServerTimeOffset
 * copy stored values into static fields of NubiaConfig.
 */
package cn.dradaria.analytic.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.dradaria.analytic.sdk.NubiaConfig;

public class CommonUtils {

    private static final String TAG = "CommonUtils";

    /**
     * Returns versionCode and versionName joined by a newline, for example "12\n1.2.0". Returns
     * null if the package lookup fails.
     */
    public static String getVersion(Context context) {
        PackageManager manager = context.getPackageManager();
        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = manager.getPackageInfo(packageName, 0);
            String version = packageInfo.versionCode + "\n" + packageInfo.versionName;
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * 获取客户端程序的版本号
     */
	public static String getAppVersionName(Context context) {
		// Stays the empty string when the package lookup fails.
		String mVersionName = "";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(),
					0);
			// 获取版本号
			mVersionName = pi.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return mVersionName;
	}
	
	/** 频繁时间控制，第一次直接放行，第二次开始，需要满足时间要求 */
	public static boolean stopOverDo(Context context, String timeKey, long dstTime) {
		// Returns true, and writes nothing, while the gap has not elapsed. Otherwise it stamps the
		// current time as the new mark and returns false. On the first call nothing is stored, the
		// read gives 0, and the delta equals the current time, so the call passes.
		boolean notAllow = !checkTime(context, timeKey, dstTime);
		if (notAllow) {
			// 时间不允许
			return true;
		}else {
			writeTime(context, timeKey, System.currentTimeMillis());
		}
		return false;
	}

	public static void writeTime(Context context, String timeKey, long timeValue) {
		PrefEditor.writeCommonLong(context, timeKey, timeValue);
	}

	public static boolean checkTime(Context context, String timeKey, long dstTime) {
		
		long time = PrefEditor.readCommonLong(context, timeKey, 0);
		long delta = System.currentTimeMillis() - time;
		NeoLog.e(TAG, "checkTime-delta:" + delta + " dstTime:" +dstTime);
		// A stored time in the future, such as after the clock moved back, is reset to now. This
		// call still returns false for any non-negative dstTime, because delta stays negative.
		if (delta < 0) {
			// 已到未来某个时间上
			writeTime(context, timeKey, System.currentTimeMillis());
		}
		if (delta >= dstTime) {
			return true;
		}
		return false;
	}
	
	public static void updateNubiaConfigParams(Context context){
	    long cost = System.currentTimeMillis();
	    // "event_collect_time" is also the key written by SharedPreferEditor.setEventCollectTime,
	    // so this measures the time since the count was last reset. Once the interval has passed,
	    // the count is reset to 0 and the time is stamped now. Otherwise the stored count is
	    // reloaded.
	    if (checkTime(context, "event_collect_time", NubiaConfig.sEventCollectTimeInterval)) {
	        SharedPreferEditor.setEventCollectNumber(context, 0);
	        SharedPreferEditor.setEventCollectTime(context, System.currentTimeMillis());
	        NubiaConfig.sEventCollectNum = 0;
	        NeoLog.e(TAG, "event collect time is exceed,so reset time");
        }else{
            NubiaConfig.sEventCollectNum = SharedPreferEditor.getEventCollectNumber(context);
        }
        NubiaConfig.sEventCollectTime = SharedPreferEditor.getEventCollectTime(context);
        NeoLog.i(TAG, "updateNubiaConfig"
                            + " sEventCollectNum:" + NubiaConfig.sEventCollectNum
                            + ",NubiaConfig.sEventCollectTime:"+ NubiaConfig.sEventCollectTime
                            + " COST time:" + (System.currentTimeMillis() - cost));
	}
	
	public static void getServerTimeOffset(Context context){
        // Returns nothing. It loads the stored offset into NubiaConfig.sServerTimeOffset, which is
        // 0 if none was saved.
        NubiaConfig.sServerTimeOffset  = SharedPreferEditor.getServerTimeOffset(context);
	}
	
	
}
