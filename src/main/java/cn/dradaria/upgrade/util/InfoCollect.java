/*
 * Gathers the device and package details that the upgrade code sends to its server. It builds a
 * map of device identifiers and model data, reads the manifest's unique_key meta-data and the
 * running app's version name, and fills a PostApkInfo with version, APK checksum and the same
 * device fields as a JSON string. Each method catches its own exceptions and returns an empty or
 * partial map, null or an empty string instead of throwing. Only one of vaid, oaid or aaid is ever
 * stored, picked in that order of preference.
 */
package cn.dradaria.upgrade.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.dradaria.upgrade.model.PostApkInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoCollect {

    private static final String TAG = "InfoCollect";

    /**
     * 获取服务器升级检测需要的参数
     * 
     * @param context
     * @return
     */
    public static Map<String, Object> getPhoneParameter(Context context) {
        // Created outside the try so that any keys added before an exception are still returned;
        // if the first call throws, the caller gets an empty map.
        Map<String, Object> parameterMap = new HashMap<String, Object>();
        try {
            String imei = CommonUtils.getDeviceId(context);
            String rom = CommonUtils.getRom();
            String mobileType = CommonUtils.getMobileType();
            NuLog.d(TAG, "getPhoneParameter:" + "IMEI:" + imei + " ROM:" + rom + " mobileType:"
                    + mobileType);

            // Identifier choice: a non-empty vaid wins, else a non-empty oaid, else the
            // CommonUtils.AAID constant under the key aaid. E.g. an empty vaid and a present oaid
            // give the keys oaid, imei, rom and mobile_type.
            String vaid = CommonUtils.getVaid(context);
            if (TextUtils.isEmpty(vaid)) {
                String oaid = CommonUtils.getOaid(context);
                if (TextUtils.isEmpty(oaid)) {
                    parameterMap.put("aaid", CommonUtils.AAID);
                } else {
                    parameterMap.put("oaid", oaid);
                }
            } else {
                parameterMap.put("vaid", vaid);
            }

            // These three are stored whatever their value, because HashMap accepts null values.
            parameterMap.put("imei", imei);
            parameterMap.put("rom", rom);
            parameterMap.put("mobile_type", mobileType);
        } catch (Exception e) {
            e.printStackTrace();
            NuLog.e(TAG, "catch an exception:" + e.getMessage());
        }

        return parameterMap;
    }

    /**
     * 获取应用包的"unique_key"
     * 
     * @param context
     * @param packageName
     * @return
     */
    public static String getUniqueKey(Context context, String packageName) {
        try {
            // GET_META_DATA is required or metaData stays null. getInt turns an integer manifest
            // value into its decimal text, and a missing key gives Bundle's default 0, so "0"
            // comes back rather than null. Null is returned only when there is no meta-data or the
            // lookup throws, e.g. NameNotFoundException for an unknown package.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);

            if (appInfo.metaData != null) {
                return String.valueOf(appInfo.metaData.getInt("unique_key"));
            }
        } catch (Exception e) {
            NuLog.w(TAG, "catch an exception:" + e.getMessage());
        }

        return null;
    }

    public static String getVersionName(Context context) {
        // Returned unchanged if the lookup throws, so callers get "" rather than an exception.
        String versionName = "";// tracecat-disable-line
        // 数据初始化
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            NuLog.w(TAG, "getUniqueKey exception:" + e.getMessage());
        }
        return versionName;
    }

    /**
     * Describes the installed app itself for upload. Returns null when the package lookup fails or
     * the app has no meta-data. Otherwise it returns a PostApkInfo whose patch value is set even
     * if collecting the device fields stops part-way.
     */
    public static PostApkInfo getPostApkInfo(Context context) {
        PostApkInfo info = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            if (appInfo != null && packageInfo != null && appInfo.metaData != null) {
                String uni_key = String.valueOf(appInfo.metaData.getInt("unique_key"));
                int versionCode = packageInfo.versionCode;
                // MD5 of the APK file on disk at sourceDir, so the checksum identifies the exact
                // installed build.
                String checkSum = MD5Util.getFileMD5(packageInfo.applicationInfo.sourceDir);

                info = new PostApkInfo();
                info.setCheckSum(checkSum);
                info.setUniqueKey(uni_key);
                info.setVersionCode(versionCode);
                info.setVersionName(packageInfo.versionName);

                // Holds the same keys, chosen by the same vaid/oaid/aaid rule, as
                // getPhoneParameter's map.
                JSONObject jsonObject = new JSONObject();
                try {
                    String imei = CommonUtils.getDeviceId(context);
                    String vaid = CommonUtils.getVaid(context);
                    if (TextUtils.isEmpty(vaid)) {
                        String oaid = CommonUtils.getOaid(context);
                        if (TextUtils.isEmpty(oaid)) {
                            jsonObject.put("aaid", CommonUtils.AAID);
                        } else {
                            jsonObject.put("oaid", oaid);
                        }
                    } else {
                        jsonObject.put("vaid", vaid);
                    }

                    jsonObject.put("imei", imei);
                    String rom = CommonUtils.getRom();
                    String mobileType = CommonUtils.getMobileType();
                    jsonObject.put("rom", rom);
                    jsonObject.put("mobile_type", mobileType);

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    NuLog.e(TAG, e.getMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                    NuLog.e(TAG, e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    NuLog.e(TAG, e.getMessage());
                } finally {
                    // In finally so the patch value holds whatever fields were added before an
                    // exception, at worst "{}".
                    info.setPatchValue(jsonObject.toString());
                    NuLog.d(TAG, "getPostApkInfo:" + jsonObject.toString());
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            NuLog.e(TAG, e.getMessage());
            info = null;
        }

        return info;
    }
}
