/*
 * Named getters and setters for four values kept in the shared preferences file. Each uses a fixed
 * key through PrefEditor, and each getter supplies a default for when nothing has been saved.
 */
package cn.dradaria.analytic.util;

import android.content.Context;

public class SharedPreferEditor {
	
	/**
	 * 上次发送数据的appversionCode
	 */
	public static void setLastSendAppVersionCode(Context context, int versionCode ) {
		PrefEditor.writeCommonInt(context, 
				"last_send_app_version_code",
				versionCode);
	}
	
	/**
	 * 本地和服务器的时间差值
	 */
	public static void setServerTimeOffset(Context context, long serverTimeOffset ) {
		// Read back by CommonUtils.getServerTimeOffset into NubiaConfig.sServerTimeOffset.
		PrefEditor.writeCommonLong(context, "server_time_offset", serverTimeOffset);
	}
	
	public static void setEventCollectNumber(Context context, int num){
	    PrefEditor.writeCommonInt(context, "event_collect_number", num);
	}
	
	public static void setEventCollectTime(Context context, long time){
        // This key is the same one CommonUtils.checkTime reads, so writing here restarts the event
        // collect interval.
        PrefEditor.writeCommonLong(context, "event_collect_time", time);
    }
	
	public static int getLastSendAppVersionCode(Context context) {
		// Defaults to Consts.DEFAULT_APP_VERSION_CODE, which is 1. The other getters here default
		// to 0.
		return PrefEditor.readCommonInt(context, 
				"last_send_app_version_code",
				Consts.DEFAULT_APP_VERSION_CODE);
	}
	
	public static long getServerTimeOffset(Context context) {
		return PrefEditor.readCommonLong(context, "server_time_offset", 0);
	}
	
	public static int getEventCollectNumber(Context context) {
        return PrefEditor.readCommonInt(context, "event_collect_number", 0);
    }
	
	public static long getEventCollectTime(Context context) {
        return PrefEditor.readCommonLong(context, "event_collect_time", 0);
    }

}
