/*
 * Asks the update server whether a newer app version exists and passes the answer to an
 * IGetVersionListener. The public entry starts an AsyncTask that collects device and app info,
 * posts the encrypted parameters through HttpUtils.post, and parses the reply into VersionData
 * inside a ResultInfo. Back on the main thread, it reports a new version, no new version, or an
 * error code. Only one task is tracked: a new call cancels the one still running. A protected
 * synchronous variant does the same post and parse on the caller's thread.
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
    /**
     * Holds the most recent background request so the next call can cancel it. The synchronized
     * methods guard the swap.
     */
    private AsyncTask<Object, Object, ResultInfo> mHttpRequesTask;

    /**
     * erorCode stays 0 on success. It is set to 1000 when app info cannot be collected or the
     * network fails, 1001 when the reply does not parse, and 2006 when the server reports it is
     * busy. versionData is set only on success.
     */
    public class ResultInfo {
        public int erorCode = 0;
        public VersionData versionData = null;
    }

    /**
     * Uses the plain check-version URL; the configured-URL form is only reached through the
     * private overload with extend set to true.
     */
    public synchronized void getVersion(final Context context, final String authId,
            final String authKey, final IGetVersionListener listener) {
        getVersion(context, authId, authKey, listener, false);
    }

    private synchronized void getVersion(final Context context, final String authId,
            final String authKey, final IGetVersionListener listener, final boolean extend) {
        if (mHttpRequesTask != null) {
            // cancel(true) may interrupt the running post. A cancelled AsyncTask calls onCancelled
            // instead of onPostExecute, so the older listener gets no callback.
            mHttpRequesTask.cancel(true);
        }
        mHttpRequesTask = new AsyncTask<Object, Object, ResultInfo>() {

            @Override
            protected void onPostExecute(HttpRequestManager.ResultInfo result) {
                super.onPostExecute(result);
                if (result != null && listener != null) {
                    if (result.erorCode == 0) {
                        if (result.versionData.isUpdate()) {
                            listener.onGetNewVersion(result.versionData);
                        } else {
                            listener.onGetNoVersion();
                        }
                    } else {
                        listener.onError(result.erorCode);
                    }
                } else {
                    NuLog.e(TAG, "getVersion result null.");
                }
            }

            protected void onCancelled() {
                super.onCancelled();
            }

            @Override
            protected ResultInfo doInBackground(Object... exception) {
                ResultInfo resultInfo = new ResultInfo();
                PostApkInfo postApkInfo = InfoCollect.getPostApkInfo(context);
                if (postApkInfo == null) {
                    NuLog.e(TAG, "create PostApkInfo instance fail.");
                    resultInfo.erorCode = 1000;
                } else {
                    // Checked after the info is collected but before the network call, so a
                    // request cancelled in between never reaches the server.
                    if (isCancelled()) {
                        resultInfo = null;
                    } else {
                        String jsonResut = null;
                        try {
                            // extend picks the configured-version URL over the plain check URL.
                            // authId and authKey are used both to encrypt the parameters and to
                            // decode the reply.
                            jsonResut = HttpUtils.post(extend ? HttpConstants
                                    .getVersionURLWithConfig() : HttpConstants
                                    .getCheckVersionURL(), postApkInfo.getEncryptParams(context,
                                    authId, authKey), authId, authKey);
                            NuLog.d(TAG, "(respone)" + jsonResut);
                            // The busy sentinel is returned before parsing, because it is a plain
                            // marker and not an encoded reply.
                            if (jsonResut != null && jsonResut.equals(HttpUtils.SERVER_BUSY)) {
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
                        // A null from the parser means the reply could not be turned into
                        // VersionData, which maps to 1001.
                        VersionData versionData = VersionDataParser.parse(jsonResut);
                        if (versionData == null) {
                            resultInfo.erorCode = 1001;
                            NuLog.w(TAG, "parse VersionData error");
                        } else {
                            resultInfo.versionData = versionData;
                            resultInfo.erorCode = 0;
                        }
                    }
                }
                return resultInfo;
            }
        };
        // The thread pool executor lets this request run alongside other AsyncTasks instead of
        // waiting in the default serial queue. The Object argument is ignored by doInBackground.
        mHttpRequesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object());
    }

    /**
     * Blocks the calling thread. It returns null only when postApkInfo is null, and maps any
     * exception from the post to 1000. On success erorCode keeps its default of 0.
     */
    protected ResultInfo getVersion(Context context, PostApkInfo postApkInfo, String appKey,
            String secretKey) {
        ResultInfo resultInfo = null;
        if (postApkInfo == null) {
            return resultInfo;
        }
        resultInfo = new ResultInfo();

        String jsonResut = null;
        try {
            jsonResut = HttpUtils.post(HttpConstants.getCheckVersionURL(),
                    postApkInfo.getEncryptParams(context, appKey, secretKey), appKey, secretKey);
            NuLog.d(TAG, "JsonResult:" + jsonResut);
        } catch (Exception e) {
            e.printStackTrace();
            resultInfo.erorCode = 1000;
            return resultInfo;
        }
        VersionData versionData = VersionDataParser.parse(jsonResut);
        if (versionData == null) {
            resultInfo.erorCode = 1001;
        } else {
            resultInfo.versionData = versionData;
        }

        return resultInfo;
    }
}
