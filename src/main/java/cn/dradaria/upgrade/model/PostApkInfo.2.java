/*
 * Holds an installed package's version code, checksum, unique key, patch value and version name,
 * and turns them into an encrypted request parameter string. Callers fill the fields through the
 * setters and then call getEncryptParams. That method hands the whole object to
 * CommonUtils.initParam together with the context, app id and app key.
 */
package cn.dradaria.upgrade.model;

import android.content.Context;

import cn.dradaria.upgrade.util.CommonUtils;
import cn.dradaria.upgrade.util.NuLog;
import cn.dradaria.upgrade.util.encode.InterceptorClientException;

import java.io.UnsupportedEncodingException;

public class PostApkInfo {

    private static final String TAG = "PostApkInfo";

    private int mVersionCode;
    private String mCheckSum;
    private String mUniqueKey;
    private String mJsonPatchValue;
    private String mVersionName;
    private String mEncryptParams;

    public int getVersionCode() {
        return mVersionCode;
    }

    public String getCheckSum() {
        return mCheckSum;
    }

    public String getUniqueKey() {
        return mUniqueKey;
    }

    public String getJsonPatchValue() {
        return mJsonPatchValue;
    }

    public void setVersionCode(int versionCode) {
        mVersionCode = versionCode;
    }

    public void setCheckSum(String checkSum) {
        mCheckSum = checkSum;
    }

    public void setUniqueKey(String uniqueKey) {
        mUniqueKey = uniqueKey;
    }

    public void setPatchValue(String patchValue) {
        mJsonPatchValue = patchValue;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public void setVersionName(String versionName) {
        mVersionName = versionName;
    }

    /**
     * The query-style string built first goes only to the debug log. The returned value comes from
     * CommonUtils.initParam, which receives this object itself, so the fields must be set before
     * the call. If either caught exception occurs, the error is logged and the empty string is
     * returned.
     */
    public String getEncryptParams(Context context, String appid, String appKey) {

        String beforeEncrypt = "version_code=" + mVersionCode + "&check_sum=" + mCheckSum + "&unique_key="
                + mUniqueKey + "&patch_value=" + mJsonPatchValue;
        NuLog.d(TAG, "before Encrypt:" + beforeEncrypt);
        String encryptParams = "";

        try {
            encryptParams = CommonUtils.getInstance().initParam(context, this, appid, appKey);
            NuLog.d(TAG, "after Encrypt:" + encryptParams);

        } catch (InterceptorClientException e) {
            e.printStackTrace();
            NuLog.e(TAG, "PostApkInfo InterceptorClientException");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            NuLog.e(TAG, "PostApkInfo UnsupportedEncodingException");
        }


        return encryptParams;
    }

    public void setEncryptParams(String encryptParams) {
        this.mEncryptParams = encryptParams;
    }
}
