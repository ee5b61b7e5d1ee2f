/*
 * Defines integer result codes for remote service calls, zero for success and -1 to -10 for
 * failures, and maps each to a short English message looked up by code.
 */
package cn.dradaria.trafficcontrol.service;

import android.util.SparseArray;

/**
 * 远程服务调用过程异常码
 */
public final class ServiceErrorCode {
	public static final int SUCCESS = 0;
	public static final int ERROR_REMOTE_SERVICE_DIE = -1;	
	public static final int ERROR_NOT_SUPPORT_DATA_TYPE = -2;
	public static final int ERROR_API_INVOKE = -3;
	public static final int ERROR_NO_EXIST_APP_DETAIL_INFO = -4;
	public static final int ERROR_NO_SERVER_TIME = -5;
	public static final int ERROR_NO_SEND_STRATEGY = -6;
	public static final int ERROR_NO_EXIST_DATATRANSFER_LISTENER = -7;
	public static final int ERROR_TRANSFER_NULL_BUNDLE = -8;
	public static final int ERROR_APPINFO_INSERT_TABLE = -9;
	public static final int ERROR_TOO_LARGE_DATA = -10;
	
	/**
	 * Keys are the codes above; every constant gets exactly one entry in the static block, so a
	 * new code needs a matching put here or its message reads as unknown.
	 */
	public static final SparseArray<String> mErrorCodeArray = new SparseArray<String>(); 
	static {
		mErrorCodeArray.put(SUCCESS, "success");
		mErrorCodeArray.put(ERROR_REMOTE_SERVICE_DIE, "remote service die");
		mErrorCodeArray.put(ERROR_NOT_SUPPORT_DATA_TYPE, "data type not support");
		mErrorCodeArray.put(ERROR_API_INVOKE, "api invoke error");
		mErrorCodeArray.put(ERROR_NO_EXIST_APP_DETAIL_INFO, "app detail info not exist");
		mErrorCodeArray.put(ERROR_NO_SERVER_TIME, "server time not exist");
		mErrorCodeArray.put(ERROR_NO_SEND_STRATEGY, "send strategy not exist");
		mErrorCodeArray.put(ERROR_NO_EXIST_DATATRANSFER_LISTENER, "data transfer listener not exist");
		mErrorCodeArray.put(ERROR_TRANSFER_NULL_BUNDLE, "data transfer is null");
		mErrorCodeArray.put(ERROR_APPINFO_INSERT_TABLE, "appinfo insert into table error");
		mErrorCodeArray.put(ERROR_TOO_LARGE_DATA, "commonInfo insert too large");
	}
	
	public static String getErrorMsg(int errCode) {
		// Codes without an entry fall back to this text, e.g. getErrorMsg(-11) returns "unknow
		// error message" while getErrorMsg(-8) returns "data transfer is null".
		String defaultMsg = "unknow error message";
		return mErrorCodeArray.get(errCode, defaultMsg);
	}
}
