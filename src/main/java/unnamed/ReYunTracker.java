/*
 * Wraps the ReYunSDK analytics singleton for setup, custom events, session start and end, and
 * device id lookup. Every method catches Exception and prints it, so SDK exceptions do not reach
 * the caller. init2 reports failure as false, and getDeviceId2 reports it as an empty string.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import cn.dradaria.paycomponent.AppContext;

import com.dradaria.reyun.sdk.ReYunSDK;

import java.util.HashMap;
import java.util.Map;

public class ReYunTracker {


    /**
     * Sets the environment before init, then records a profile for username with the device brand,
     * model and manufacturer from Build. Returns false if any step throws.
     */
    public static boolean init2(Context context, String username) {
        try {
            ReYunSDK.setEnvironment(ServerConfig.getEnvironment());

            ReYunSDK.getInstance().init(context, ServerConfig.getAppKey(), ServerConfig.getAppId(), "nubia", username);

            Map properties2 = new HashMap();
            String phoneModel = Build.MODEL;
            String phoneVendor = Build.MANUFACTURER;
            String phoneBand = Build.BRAND;
            properties2.put("device_info_device_brand", phoneBand);
            properties2.put("device_info_model", phoneModel);
            properties2.put("device_info_device_manufacturer", phoneVendor);
            ReYunSDK.getInstance().trackProfile(username, properties2);
            Logger.debug("nubia_pay","ReYunSDK.getInstance().trackProfile");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Adds network, imei and model to the caller's map before sending, so the map is changed and
     * must be mutable. An unmodifiable or null map throws inside the try, and the event is
     * dropped. Each event is sent with a count of 1.
     */
    public static void trackEvent(String name, Map<String, Object> properties) {
        try {
            Logger.info("nubia_pay", "trackCustomEvent:" + name);
            properties.put("network", DeviceUtils.getNetworkType2(AppContext.getInstance()));
            properties.put("imei",DeviceUtils.getDeviceImei(AppContext.getInstance()));
            properties.put("model",DeviceUtils.getPhoneModel());
            ReYunSDK.getInstance().trackCustomEvent(name, "count", "1", properties);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public static void startSession(String username) {
        try {
            ReYunSDK.getInstance().trackSessionStart(username);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public static void endSession(String username) {
        try {
            ReYunSDK.getInstance().trackSessionEnd(username);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty string when the SDK throws; otherwise returns whatever the SDK gives.
     */
    public static String getDeviceId2() {
        String deviceId = "";
        try {
            deviceId = ReYunSDK.getInstance().getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
            return deviceId;
        }
        return deviceId;
    }

}
