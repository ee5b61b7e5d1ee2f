/*
 * Asks a server whether a newer app version exists. The public getVersion runs the request on a
 * background AsyncTask. That task collects app details, posts them encrypted to the check-version
 * URL, and parses the reply into VersionData; the outcome then reaches the listener on the main
 * thread. The instance keeps one task field, and each new call cancels the task still running, so
 * only the latest request reaches its listener. The protected getVersion does the same post and
 * parse synchronously on the caller's thread and returns the ResultInfo directly.
 */
package cn.dradaria.upgrade.http;

import android.content.Context;
import android.os.AsyncTask;

import cn.dradaria.upgrade.constants.HttpConstants;
import cn.dradaria.upgrade.model.PostApkInfo;
import cn.dradaria.upgrade.model.VersionData;
import cn.dradaria.upgrade.parser.VersionDataParser;
import cn.dradaria.upgrade.util.InfoCollect;
import cn.dradaria.upgrade.util.NuLog;

import java.io.IOException;

public class HttpRequestManager {
	public static final String TAG = "HttpRequestManager";
	
	public HttpRequestManager() {
	
	}
	
	private AsyncTask<Object, Object, ResultInfo> mHttpRequesTask;
	
	/**
	 * Outcome of one request. erorCode is 0 with versionData set on success, 1000 for missing app
	 * info or a network failure, 1001 for an unparsable reply, and 2006 when the server answers
	 * "server_busy".
	 */
	public class ResultInfo {
		public int  erorCode = 0;
		public VersionData   versionData = null;
	};
	public synchronized void getVersion(final Context context, final String appKey, final String secretKey,
			final IGetVersionListener listener) {
		getVersion(context, appKey, secretKey, listener, false);
	}
	
	/**
	 * The extend flag selects the URL variant with config; the public overload always passes
	 * false. Synchronized together with the public overload so that replacing mHttpRequesTask is
	 * not interleaved between callers.
	 */
	private synchronized void getVersion(final Context context, final String appKey, final String secretKey,
			final IGetVersionListener listener, final boolean extend) {
		if(mHttpRequesTask != null)
			mHttpRequesTask.cancel(true);
		
		mHttpRequesTask = new AsyncTask<Object, Object, ResultInfo>(){
			@Override
			protected void onPostExecute(ResultInfo result) {
				super.onPostExecute(result);

				if (result != null && listener != null) {
					// versionData is non-null whenever erorCode is 0 here, because doInBackground
					// leaves code 0 only after storing a parsed VersionData.
					if(result.erorCode == 0 && result.versionData.isUpdate()){
						listener.onGetNewVersion(result.versionData);
					} else if (result.erorCode == 0) {
						listener.onGetNoVersion();
					} else {
						listener.onError(result.erorCode);
					}
				} else {
					// A null result means the task was already cancelled. The listener is not
					// called in that case.
					NuLog.e(TAG, "getVersion result null.");
				}
			}
			@Override
			protected void onCancelled() {
				super.onCancelled();
			}
			@Override
			protected ResultInfo doInBackground(Object... params) {
				ResultInfo resultInfo =new ResultInfo();
				String JsonResult ;
				PostApkInfo postApkInfo = InfoCollect.getPostApkInfo(context);
				if (postApkInfo == null) {
					NuLog.e(TAG, "create PostApkInfo instance fail.");
					resultInfo.erorCode = 1000;
				} else if (isCancelled()) {
					resultInfo = null;
				} else {
					try {
						JsonResult = HttpUtils.post(extend ? HttpConstants.getVersionURLWithConfig() : HttpConstants.getCheckVersionURL(),
								postApkInfo.getEncryptParams(context, appKey, secretKey), 
								appKey, secretKey);
						NuLog.d(TAG, "(respone)" + JsonResult);
						// A literal "server_busy" reply is not JSON, so it returns early with 2006
						// and is never parsed.
						if(JsonResult != null && JsonResult.equals("server_busy")) {
							resultInfo.erorCode = 2006;
							NuLog.w(TAG, "(error) server_busy");
							return resultInfo;
						}
					} catch (IOException e) {
						e.printStackTrace();
						NuLog.w(TAG, "(error) net error");
						resultInfo.erorCode = 1000;
						return resultInfo;
					}

					VersionData versionData = VersionDataParser.parse(JsonResult);
					if(versionData == null){
						resultInfo.erorCode = 1001;
						NuLog.w(TAG, "parse VersionData error");
					} else {
						resultInfo.versionData = versionData;
						resultInfo.erorCode = 0;
					}
				}
				return resultInfo;
			}
		};
		
		// The thread-pool executor lets this request run alongside other AsyncTasks instead of
		// queueing behind them on the default serial executor. The single Object argument is not
		// read by doInBackground.
		mHttpRequesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object());
	}

	/**
	 * Returns null only when postApkInfo is null. Any exception from the post gives 1000 and a
	 * null parse gives 1001; otherwise erorCode keeps its default of 0.
	 */
	protected ResultInfo getVersion(final Context context, PostApkInfo postApkInfo, final String authId, final String authKey) {
		if (postApkInfo == null) {
			return null;
		}

		String JsonResult ;
		ResultInfo resultInfo =new ResultInfo();
		try {
			JsonResult = HttpUtils.post(HttpConstants.getCheckVersionURL(),
					postApkInfo.getEncryptParams(context, authId, authKey), authId, authKey
					);
			NuLog.d(TAG, "JsonResult:" + JsonResult);
		}catch (Exception e) {
			e.printStackTrace();
			resultInfo.erorCode = 1000;
			return resultInfo;
		}

		VersionData versionData = VersionDataParser.parse(JsonResult);
		if(versionData == null){
			resultInfo.erorCode = 1001;
		}else {
			resultInfo.versionData =  versionData;
		}

		return resultInfo;
	}
}
