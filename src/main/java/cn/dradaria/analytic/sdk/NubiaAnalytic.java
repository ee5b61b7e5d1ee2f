/*
 * Public entry point of the SDK. Either initialize overload stores the app id, key, channel and
 * package name in shared static config and sets up ComponentAgent once. It then asks the service
 * whether this package is on its white sheet and reports the answer through WhiteSheetCallback.
 * The first overload reads the three values from manifest meta-data; the second takes them as
 * arguments, together with a system-uid flag. sendData forwards non-empty lists to ComponentAgent.
 */
package cn.dradaria.analytic.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import cn.dradaria.analytic.interfaces.RemoteDataCallback;
import cn.dradaria.analytic.util.AppUtil;
import cn.dradaria.analytic.util.NeoLog;
import cn.dradaria.trafficcontrol.interfaces.WhiteSheetCallback;

import java.util.List;

public class NubiaAnalytic {
    public static final String NUBIA_APPID = "NUBIA_APPID";
    public static final String NUBIA_APPKEY = "NUBIA_APPKEY";
    public static final String NUBIA_CHANNEL = "NUBIA_CHANNEL";
    private static final String TAG = "NubiaAnalytic";
    public static final int UPLOAD_POLICY_REAL_TIME = -1;
    public static final int UPLOAD_POLICY_TIME_INTERVAL = -2;
    public static final int UPLOAD_POLICY_APP_START = -3;
    /**
     * Guards the ComponentAgent setup, so repeated initialize calls only refresh the config values
     * and repeat the white-sheet check.
     */
    private static boolean sInitialized = false;

    public static void initialize(Context context, WhiteSheetCallback callback) {
        if (context == null) {
            throw new IllegalArgumentException("initialize() context is null!");
        }
        String appID = null;
        String appKey = null;
        String channel = null;
        Context applicationContext = context.getApplicationContext();
        NubiaConfig.sPackageName = applicationContext.getPackageName();
        try {
            ApplicationInfo ai = applicationContext.getPackageManager().getApplicationInfo(
                    NubiaConfig.sPackageName, PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (bundle != null) {
                if (bundle.containsKey(NUBIA_APPID)) {
                    // String.valueOf turns any meta-data value into text, so a numeric id such as
                    // 12345 becomes "12345".
                    appID = String.valueOf(bundle.get(NUBIA_APPID));
                }

                if (bundle.containsKey(NUBIA_APPKEY)) {
                    appKey = String.valueOf(bundle.get(NUBIA_APPKEY));
                }

                if (bundle.containsKey(NUBIA_CHANNEL)) {
                    channel = String.valueOf(bundle.get(NUBIA_CHANNEL));
                }

            }
        } catch (PackageManager.NameNotFoundException e) {
            // When the package is not found, all three values stay null, so the emptiness check
            // below throws.
            e.printStackTrace();
        }

        // This throws before the id, key and channel are written, although the package name has
        // already been set.
        if (TextUtils.isEmpty(appID) || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(channel)) {
            throw new IllegalArgumentException("appID,appKey or channel is empty.");
        }

        NeoLog.i(TAG, "appID:" + appID + ",channel:" + channel);
        NubiaConfig.sAppId = appID;
        NubiaConfig.sAppKey = appKey;
        NubiaConfig.sChannel = channel;
        if (!sInitialized) {
            ComponentAgent.getInstance().setParams(applicationContext);
        }
        sInitialized = true;
        // The manifest-based overload always passes false for the system-uid flag.
        isTrafficReport(applicationContext, NubiaConfig.sPackageName, callback, false);
    }

    public static void initialize(Context context, String appID, String appKey, String channel,
                                  WhiteSheetCallback callback, boolean isSystemUid) {
        if (context == null) {
            throw new IllegalArgumentException("initialize() context is null!");
        }

        if (TextUtils.isEmpty(appID) || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(channel)) {
            throw new IllegalArgumentException("appID,appKey or channel is empty.");
        }
        Context applicationContext = context.getApplicationContext();
        NubiaConfig.sPackageName = applicationContext.getPackageName();
        NubiaConfig.sAppId = appID;
        NubiaConfig.sAppKey = appKey;
        NubiaConfig.sChannel = channel;
        if (!sInitialized) {
            ComponentAgent.getInstance().setParams(applicationContext);
        }
        sInitialized = true;
        isTrafficReport(applicationContext, NubiaConfig.sPackageName, callback, isSystemUid);
    }

    public static void sendData(Context context, List<String> appData) {
        // A null or empty list returns at once, without touching ComponentAgent.
        if (appData == null || appData.size() == 0) {
            return;
        } else {
            ComponentAgent.getInstance().sendData(context, appData);
        }
    }

    private static void isTrafficReport(Context context, String key, WhiteSheetCallback callback,
                                        boolean isSystemUid) {

        // A sendtype of 0 is the case where DataHandlerFactory builds no handler, so there is
        // nothing to ask, and the callback gets false with an empty id.
        int sendtype = AppUtil.getSendBy(context);
        if (sendtype != 0) {
            // The flag must reach ClientSdk before the white-sheet request is sent.
            ClientSdk.getInstance(context).setIsSystemUid(isSystemUid);
            fetchWhiteSheet(context, key, callback);
        } else {
            callback.onResult(false, "");
        }
    }

    /**
     * Reports onResult(false, uuid) when key is found in the returned list, and onResult(true,
     * ...) in every other case: an empty or null list, a null reply, or an error. For example,
     * with key "a.b" and the list ["x", "a.b"], the loop stops at index 1 and reports false.
     */
    private static void fetchWhiteSheet(final Context context, final String key,
                                        final WhiteSheetCallback callback) {
        NeoLog.i(TAG, "fetchWhiteSheet");
        ComponentAgent.getInstance().fetchWhiteSheet(context, new RemoteDataCallback() {
            @Override
            public void onSuccess(Bundle message) {
                NeoLog.i(TAG, "fetchWhiteSheet onSuccess");
                if (message == null) {
                    callback.onResult(true, "");
                } else {
                    List<String> whiteSheet = message
                            .getStringArrayList("responseFetchWhiteSheet");
                    // The UUID is passed back whether or not the key matches, and it is null if
                    // the reply lacks it.
                    String trafficUUID = message.getString("responseTrafficUUID");
                    NeoLog.i(TAG, "trafficUUID :" + trafficUUID);
                    if (whiteSheet != null && whiteSheet.size() > 0) {
                        for (int i = 0; i < whiteSheet.size(); i++) {
                            NeoLog.i(TAG, "whiteSheet :" + i + ":key:" + whiteSheet.get(i));
                            // key is the package name from initialize, so this compares package
                            // names; a null list entry simply fails to match.
                            if (key.equals(whiteSheet.get(i))) {
                                callback.onResult(false, trafficUUID);
                                return;
                            }
                        }
                    } else {
                        NeoLog.i(TAG, "whiteSheet null");
                    }
                    callback.onResult(true, trafficUUID);
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onException(int error) {
                // Every failure, including the onException(-1) that ClientSdk raises when the
                // service is dead, resolves as true with an empty id.
                callback.onResult(true, "");
                NeoLog.i(TAG, "whitesheet error");
            }
        });
    }
}
