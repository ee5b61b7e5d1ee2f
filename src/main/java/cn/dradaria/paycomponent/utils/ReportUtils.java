/*
 * Wraps the ReYunSDK analytics calls used by the pay component and absorbs every failure.
 * initReYunSDK sets the SDK environment first, then initializes with the app key and ID from Urls
 * plus the caller's uid, and finally sends a profile of brand, model and manufacturer.
 * trackCustomEvent adds network status and device model to the caller's map and reports the event
 * with a count of "1". The session methods forward to the SDK unchanged. Each method catches
 * Exception and only prints the stack trace, so analytics errors never reach callers.
 */
package cn.dradaria.paycomponent.utils;

import android.content.Context;

import cn.dradaria.paycomponent.AppContext;
import cn.dradaria.paycomponent.network.Urls;

import com.dradaria.reyun.sdk.ReYunSDK;

import java.util.HashMap;
import java.util.Map;

public class  ReportUtils{

	public static final String TAG = "nubia_pay";
	/**
	 * The caller's map is changed in place, and any existing "network" or "model" entry is
	 * overwritten. A null map throws inside the try, so the event is silently not sent.
	 */
	public static void trackCustomEvent(String eventName,Map<String, Object> map){
		try{
			PayLog.i(TAG, "trackCustomEvent:"+eventName);
			map.put("network",DeviceUtils.getNetWorkStatus(AppContext.getContext()));
			map.put("model", DeviceUtils.getDeviceModel());
			ReYunSDK.getInstance().trackCustomEvent(eventName, "count", "1", map);
		}catch(Exception e){
		    e.printStackTrace();
		}
	}
	/**
	 * Returns an empty string when getVaid throws, otherwise whatever getVaid returns.
	 */
	public static String getDevicedId() {
		String deviceid = "";
		try {
			deviceid=DeviceUtils.getVaid();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deviceid;
	}

	/**
	 * Returns true only when every step through trackProfile finished without an exception. A
	 * failure partway, for example after init but before the profile, still returns false.
	 */
	public static boolean initReYunSDK(Context cxt,String uid) {
		boolean success=false;
		try {
			// The environment is set before init so that init runs against it.
			ReYunSDK.setEnvironment(Urls.getReyunEnv());
			ReYunSDK.getInstance().init(cxt, Urls.getReyunAppKey(),
					Urls.getReyunAPPID(),"nubia", uid);
			Map<String, Object> extra=new HashMap<>();
			String model = android.os.Build.MODEL;// 获取手机型号
			String man = android.os.Build.MANUFACTURER;
			String brand = android.os.Build.BRAND;
			extra.put("device_info_device_brand", brand);
			extra.put("device_info_model", model);
			extra.put("device_info_device_manufacturer", man);
			ReYunSDK.getInstance().trackProfile(uid, extra);
			PayLog.d(TAG, "ReYunSDK.getInstance().trackProfile");
			success=true;
		} catch (Exception e) {
			e.printStackTrace();
			success=false;
		}

		return success;
	}
	public static void trackSessionStart(String sessionId) {
		try {
			ReYunSDK.getInstance().trackSessionStart(sessionId);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void trackSessionEnd(String sessionId) {
		try {
			ReYunSDK.getInstance().trackSessionEnd(sessionId);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
