package com.dradaria.reyun.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

/**
 * Helpers of the tracking SDK: logging, checks, device facts, request fields and the record store.
 */
public class CommonUtil {
    /**
     * Data longer than this many characters is sent gzipped (base64 of the gzip bytes).
     */
    private static final int GZIP_MIN_LENGTH = 1024;

    public static void logi(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void loge(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logd(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logw(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void printStackTrace(Throwable e) {
        Log.e(ReYunConst.TAG, "", e);
    }

    /**
     * Returns value, or defaultValue after logging errMsg when value is null or empty.
     */
    public static String checkStringValue(String value, String defaultValue, String errMsg) {
        if (isNullOrEmpty(value)) {
            loge(ReYunConst.TAG, errMsg);
            return defaultValue;
        }
        return value;
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isScreenOn(Context context) {
        return AppUtil.isScreenOn(context);
    }

    public static String getTelNo(Context context) {
        return AppUtil.getTelNo(context);
    }

    /**
     * Length of the span from start to end, in milliseconds.
     */
    public static String getMillisSecondsString(long start, long end) {
        return String.valueOf(end - start);
    }

    public static boolean isNeedGzip(String data) {
        return data != null && data.length() > GZIP_MIN_LENGTH;
    }

    public static String compress(String data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bos);
        gzip.write(data.getBytes("utf-8"));
        gzip.close();
        return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * A new random request id.
     */
    public static String getRid() {
        return UUID.randomUUID().toString();
    }

    /**
     * SHA-1 of the text as lower-case hex.
     */
    public static String checkSum(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("utf-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            printStackTrace(e);
            return "";
        }
    }

    public static String getDeviceID(Context context, String defaultValue) {
        String androidId = getAndroidId(context);
        return TextUtils.isEmpty(androidId) ? defaultValue : androidId;
    }

    public static String getVersionName(Context context, String defaultValue) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return TextUtils.isEmpty(pi.versionName) ? defaultValue : pi.versionName;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The IMEI of each slot that has one; empty without the phone permission.
     */
    public static List<String> getAllImei(Context context) {
        List<String> imeis = new ArrayList<String>();
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            for (int slot = 0; slot < tm.getPhoneCount(); slot++) {
                String imei = tm.getImei(slot);
                if (!TextUtils.isEmpty(imei)) {
                    imeis.add(imei);
                }
            }
        } catch (Exception e) {
            logw(ReYunConst.TAG, "getAllImei: " + e);
        }
        return imeis;
    }

    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 1 when the push app can read AES-encrypted records. No push version that reads them is known,
     * so this is 0.
     */
    public static int canAesToPush(Context context) {
        return 0;
    }

    /**
     * 1 when the traffic control app is at least STR_AES_TRAFFIC_VERSION_CODE, else 0.
     */
    public static int canAesToTrafficControl(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo("cn.dradaria.trafficcontrol", 0);
            return pi.versionCode >= ReYunConst.STR_AES_TRAFFIC_VERSION_CODE ? 1 : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Stores one record; its priority is the insert time in epoch seconds.
     */
    public static void addRecordToDbase(Context context, String eventName, byte[] value) {
        ReYunDatabaseUtil rdu = ReYunDatabaseUtil.getInstance(context);
        rdu.open();
        ContentValues cv = new ContentValues();
        cv.put("value", value);
        cv.put("priority", System.currentTimeMillis() / 1000);
        rdu.insertToGame(cv);
        rdu.close();
    }

    public static boolean isNetworkTypeWifi(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static void clearExpiredRecordFromDbase(Context context, int expiredSeconds) {
        ReYunDatabaseUtil rdu = ReYunDatabaseUtil.getInstance(context);
        rdu.open();
        rdu.deleteFromGameByExpiredSeconds(expiredSeconds);
        rdu.close();
    }
}
