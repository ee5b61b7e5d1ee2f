/*
 * Turns the JSON body of an update-check response into a VersionData, or null when nothing usable
 * is found. The top-level code decides the case: 0 reads the data object, 2004 means no update,
 * and any other code is logged together with the message field. Inside data, each optional key is
 * copied only when it is present. Parsing stops right after the update flag when that flag is
 * false.
 */
package cn.dradaria.upgrade.parser;

import android.text.TextUtils;

import cn.dradaria.upgrade.model.VersionData;
import cn.dradaria.upgrade.util.NuLog;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionDataParser {

    public static final String TAG = "VersionDataParser";


    /**
     * Returns null for null or empty input, for a JSONException thrown before the object is
     * created, or for an unknown code. For example, {"code":1,"message":"x"} logs "code is 1,x"
     * and yields null. versionData is assigned before the optional keys are read, so a type error
     * in a later key, such as a non-numeric file_size, is caught and the partly filled object is
     * returned rather than null.
     */
    public static VersionData parse(String jsonString) {

        VersionData versionData = null;

        if (jsonString != null && !TextUtils.isEmpty(jsonString)) {
            try {
                String updgradeTime;
                String upgradeContent;
                String apkurl;
                JSONObject baseResponse = new JSONObject(jsonString);
                // A missing or non-integer code throws JSONException, which is caught below, so
                // the result is null.
                int code = baseResponse.getInt("code");
                if (code == 0) {
                    // getJSONObject throws when data is absent, so code 0 without data also ends
                    // in null.
                    JSONObject versionDataJson = baseResponse.getJSONObject("data");
                    versionData = new VersionData();

                    // A missing update key counts as no new version.
                    boolean hasNewVersion = false;
                    if (versionDataJson.has("update")) {
                        hasNewVersion = versionDataJson.getBoolean("update");
                    }
                    versionData.setUpdate(hasNewVersion);

                    // With no update, only the flag is set. For example,
                    // {"code":0,"data":{"update":false}} returns an object whose other fields stay
                    // null, 0 or false.
                    if (!hasNewVersion) {
                        return versionData;
                    }

                    if (versionDataJson.has("upgrade_time")) {
                        updgradeTime = versionDataJson.getString("upgrade_time");
                        versionData.setUpgradeTime(updgradeTime);
                    }

                    if (versionDataJson.has("upgrade_content")) {
                        upgradeContent = versionDataJson.getString("upgrade_content");
                        versionData.setUpgradeContent(upgradeContent);
                    }

                    // A missing or empty apk_url is only logged and the object is still returned,
                    // so callers must check getApkUrl themselves.
                    boolean hasApkUrl = versionDataJson.has("apk_url");
                    if (hasApkUrl) {
                        apkurl = versionDataJson.getString("apk_url");
                        versionData.setApkUrl(apkurl);
                        if (apkurl == null || TextUtils.isEmpty(apkurl)) {
                            NuLog.e(TAG, "versionData no apk_url empty");
                        }
                    } else {
                        NuLog.e(TAG, "versionData no apk_url error!");
                    }

                    if (versionDataJson.has("version")) {
                        String version = versionDataJson.getString("version");
                        versionData.setVersion(version);

                    }

                    if (versionDataJson.has("check_sum_new")) {
                        String checkSumNew = versionDataJson.getString("check_sum_new");
                        versionData.setCheckSumNew(checkSumNew);

                    }

                    if (versionDataJson.has("from_version_code")) {
                        String fromVersionCode = versionDataJson.getString("from_version_code");
                        versionData.setFromVersionCode(fromVersionCode);
                    }

                    if (versionDataJson.has("to_version_code")) {
                        String toVersionCode = versionDataJson.getString("to_version_code");
                        versionData.setToVersionCode(toVersionCode);

                    }

                    if (versionDataJson.has("is_force")) {
                        boolean isForce = versionDataJson.getBoolean("is_force");
                        versionData.setIsForce(isForce);
                    }

                    if (versionDataJson.has("check_sum_patch")) {
                        String checkSumPatch = versionDataJson.getString("check_sum_patch");
                        versionData.setCheckSumPatch(checkSumPatch);

                    }

                    // For example, "file_size":1024 sets 1024; when the key is absent, the field
                    // keeps its default of 0.
                    if (versionDataJson.has("file_size")) {
                        long fileSize = versionDataJson.getLong("file_size");
                        versionData.setFileSize(fileSize);
                    }


                    if (versionDataJson.has("package_name")) {
                        versionData.setPackageName(versionDataJson.getString("package_name"));

                    }

                    if (versionDataJson.has("silent_flag")) {
                        versionData.setSilentFlag(versionDataJson.getInt("silent_flag"));
                    }

                } else if (code == 2004) {
                    // Code 2004 yields a non-null result with update false, the same shape as code
                    // 0 with update false.
                    versionData = new VersionData();
                    versionData.setUpdate(false);
                } else {
                    NuLog.e(TAG, "code is " + code + "," + baseResponse.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                NuLog.e(TAG, "ParseJson Error!!!");
            }
        } else {
            NuLog.e(TAG, "Json Null or Empty!!!");
        }
        return versionData;
    }
}
