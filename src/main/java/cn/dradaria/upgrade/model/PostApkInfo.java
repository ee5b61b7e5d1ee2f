/*
 * Holds the details of the installed app that are sent with a version check: version code and
 * name, checksum, a unique key and a patch value. getEncryptParams builds the request body by
 * passing the whole object, with the auth id and key, to CommonUtils.initParam.
 */
package cn.dradaria.upgrade.model;

import android.content.Context;

import cn.dradaria.upgrade.util.CommonUtils;
import cn.dradaria.upgrade.util.NuLog;
import cn.dradaria.upgrade.util.encode.InterceptorClientException;

import java.io.UnsupportedEncodingException;

public class PostApkInfo {

	private static final String TAG = "PostApkInfo";						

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
		this.mVersionCode = versionCode;
	}

	public void setCheckSum(String checkSum) {
		this.mCheckSum = checkSum;
	}

	public void setUniqueKey(String uniqueKey) {
		this.mUniqueKey = uniqueKey;
	}

	public void setPatchValue(String jsonPatchValue) {
		this.mJsonPatchValue = jsonPatchValue;
	}

	public String getVersionName() {
		return mVersionName;
	}

	public void setVersionName(String versionName) {
		this.mVersionName = versionName;
	}


	private int mVersionCode;
	private String mCheckSum;
	private String mUniqueKey;
	private String mJsonPatchValue;
	private String mVersionName;
	private String mEncryptParams;

	public String getEncryptParams(Context context, String authId, String authKey) {

		// This plain key=value string only feeds the debug log below; the value returned comes
		// from initParam, not from this string.
		StringBuffer sbffBeforeEncrypt = new StringBuffer();
		sbffBeforeEncrypt.append("version_code=").append(mVersionCode)
				.append("&check_sum=").append(mCheckSum)
				.append("&unique_key=").append(mUniqueKey)
				.append("&patch_value=").append(mJsonPatchValue);

		NuLog.d(TAG, "before Encrypt:" + sbffBeforeEncrypt.toString());
		// Starts empty, so either encoding exception yields "" rather than null, and
		// HttpRequestManager passes that on to its post as it stands.
		String result = "";
		try {
			result =  CommonUtils.getInstance().initParam(context, this, authId, authKey);
			NuLog.d(TAG, "after Encrypt:" + result);
		} catch (InterceptorClientException e) {
			e.printStackTrace();
			NuLog.e(TAG, "PostApkInfo InterceptorClientException");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			NuLog.e(TAG, "PostApkInfo UnsupportedEncodingException");
		}
		return result;
	}

	public void setEncryptParams(String encryptParams) {
		mEncryptParams = encryptParams;
	};

}
