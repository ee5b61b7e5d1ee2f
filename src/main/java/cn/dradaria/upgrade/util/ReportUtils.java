/*
 * Builds upgrade status reports and posts them to the report URL through HttpUtils.postReport on
 * the WorkQueue. report sends any status on demand. checkInstallEvent compares the version code
 * saved in shared preferences with the installed one to detect a finished upgrade and reports
 * INSTALL_SUCCESS. The saved version code and name are the shared state. They are written at once
 * when no upgrade is seen, but only after a successful post when one is, so a failed post is sent
 * again on a later call.
 */
package cn.dradaria.upgrade.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.StrictMode;

import cn.dradaria.upgrade.constants.HttpConstants;
import cn.dradaria.upgrade.http.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class ReportUtils {

    public static final String TAG = "ReportUtils";

    /**
     * Distinct powers of two (1, 2, 4, 8), sent as the upgrade_status value.
     */
    public interface ReportStatus {
        /**
         * download failure
         */
        int DOWNLOAD_FAILURE = 1;
        /**
         * download success
         */
        int DOWNLOAD_SUCCESS = 2;
        /**
         * install failure
         */
        int INSTALL_FAILURE = 4;
        /**
         * install success
         */
        int INSTALL_SUCCESS = 8;
    }

    /**
     * Collects every field on the calling thread, including the device map and package signature,
     * so only the network post runs inside the queued Runnable. A missing unique_key is sent as an
     * empty string. from_version_name here is the installed app's own version name, not a stored
     * earlier one.
     */
    public static void report(final Context context, final String appKey, final String secretKey,
            final int preVersionCode, final int newVersionCode, final int status) {
        final String packageName = context.getPackageName();
        final Map<String, Object> map = new HashMap<String, Object>();
        String uni_key = InfoCollect.getUniqueKey(context, packageName);
        if (uni_key == null) {
            NuLog.w(TAG, "unique_key is null.");
            uni_key = "";
        }
        map.put("unique_key", uni_key);
        map.putAll(InfoCollect.getPhoneParameter(context));
        map.put("upgrade_type", 0);
        map.put("from_version_code", preVersionCode);
        map.put("version_code", newVersionCode);
        map.put("from_version_name", InfoCollect.getVersionName(context));
        map.put("package_name", packageName);
        map.put("upgrade_status", status);
        map.put("apk_sign", CommonUtils.getPackageSign(context));
        NuLog.d(
                TAG,
                "report()" + "\nappKey:" + appKey + "\npreVersionCode:"
                        + preVersionCode + "\nnewVersionCode:" + newVersionCode + "\napk_sign:"
                        + CommonUtils.getPackageSign(context) + "\nstatus:" + status);

        WorkQueue.getInstance().add(new Runnable() {

            @Override
            public void run() {
                HttpUtils.postReport(map, HttpConstants.getReportURL(), appKey, secretKey);
            }
        });
    }

    /**
     * A stored version code of -1 means nothing was recorded yet, so the first call only records
     * the installed version. An event is reported only when a code was stored and the installed
     * code is higher. E.g. stored 5 and installed 6 starts a thread that reports 5 to 6. Equal or
     * lower codes just overwrite the stored values.
     */
    public static void checkInstallEvent(final Context context, final String appKey,
            final String secretKey) {
        final int DEFAULT_VERSION = -1;
        // Disk reads are allowed briefly so reading preferences on a StrictMode-checked thread
        // doesn't trigger the policy; the saved policy is restored right after the two reads.
        StrictMode.ThreadPolicy policy = StrictMode.getThreadPolicy();
        StrictMode.allowThreadDiskReads();
        final int preVersionCode = PrefEditor.readPublicInt(context,
                "version_code", DEFAULT_VERSION);
        final String preVersionName = PrefEditor.readPublicString(context,
                "from_version_name", "");
        StrictMode.setThreadPolicy(policy);
        final String pkName = context.getPackageName();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkName, 0);
            NuLog.i(TAG, "preVersionCode:" + preVersionCode + ", newVersionCode:"
                    + packageInfo.versionCode);
            if (preVersionCode != DEFAULT_VERSION && packageInfo.versionCode > preVersionCode) {
                final int versionCode = packageInfo.versionCode;
                final String versionName = packageInfo.versionName;
                // reportInstallEvent gathers the device and package data on this new thread, off
                // the caller's thread, before queuing the post.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        reportInstallEvent(context, appKey, secretKey, preVersionCode, versionCode,
                                pkName,
                                preVersionName, versionName);
                    }
                }).start();
            } else {
                NuLog.d(TAG, "no install event to be report.");
                PrefEditor.writePublicInt(context, "version_code",
                        packageInfo.versionCode);
                PrefEditor.writePublicString(context,
                        "from_version_name", packageInfo.versionName);
            }
        } catch (Exception e) {
            NuLog.w(TAG, "catch an exception when check install event.");
            e.printStackTrace();
        }
    }

    /**
     * Unlike report, a null unique_key is only logged and is sent as null. The stored version
     * advances only when postReport returns true; otherwise the next checkInstallEvent sees the
     * same older code and reports again.
     */
    private static void reportInstallEvent(final Context context, final String appKey,
            final String secretKey, final int preVersion, final int versionCode,
            final String pkName, final String preVersionName, final String versinName) {
        final Map<String, Object> map = new HashMap<String, Object>();
        map.putAll(InfoCollect.getPhoneParameter(context));
        map.put("upgrade_type", 0);
        map.put("from_version_code", preVersion);
        map.put("version_code", versionCode);
        map.put("from_version_name", preVersionName);
        String uni_key = InfoCollect.getUniqueKey(context, pkName);
        if (uni_key == null || (uni_key != null && uni_key.equals(""))) {
            NuLog.e(TAG, "unique_key in AndroidManifest.xml can't be null or empty, please setup.");
        }
        map.put("unique_key", uni_key);
        map.put("package_name", pkName);
        // Always INSTALL_SUCCESS, because this path runs only after the installed version code has
        // risen above the stored one.
        map.put("upgrade_status", ReportStatus.INSTALL_SUCCESS);
        map.put("apk_sign", CommonUtils.getPackageSign(context));
        WorkQueue.getInstance().add(new Runnable() {

            @Override
            public void run() {
                NuLog.d(TAG, "report install event.");
                boolean isReportSuccess = HttpUtils.postReport(map, HttpConstants.getReportURL(),
                        appKey, secretKey);
                if (isReportSuccess) {
                    PrefEditor.writePublicInt(context, "version_code", versionCode);
                    PrefEditor.writePublicString(context, "from_version_name", versinName);
                }
            }
        });
    }

}
