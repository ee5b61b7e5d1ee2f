/*
 * Downloads an update package over HttpURLConnection on a background AsyncTask. Bytes go into a
 * ".temp" file next to the final path, and the download resumes with an HTTP Range request when
 * that file already exists. doDownLoad cancels any earlier task and starts a DownLoadTask, whose
 * doInBackground calls handleDownload, which wraps doApkDownLoad in a wait-and-retry loop for I/O
 * failures. When the server instead answers with a JSON body whose code is 2005, the task fetches
 * fresh version data, checks that it names the same package, copies the new link into the request
 * and downloads once more. Progress, completion, errors and pause go to the IDownLoadListener, and
 * the shared DownloadRequest's mState moves between RUNNING, COMPLETE, ERROR and PAUSE.
 */
package cn.dradaria.upgrade.http;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.dradaria.upgrade.http.DownloadRequest.State;
import cn.dradaria.upgrade.http.HttpRequestManager.ResultInfo;
import cn.dradaria.upgrade.model.PostApkInfo;
import cn.dradaria.upgrade.model.VersionData;
import cn.dradaria.upgrade.util.CommonUtils;
import cn.dradaria.upgrade.util.InfoCollect;
import cn.dradaria.upgrade.util.NuLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpDownLoader {

    /**
     * Pause in milliseconds between an I/O failure and the network check that decides whether to
     * retry.
     */
    private static final int IO_TIME_OUT = 3500;
    // 用于ioExecption时重连次数
    private static final int RECONNECT_TIME = 2;
    /**
     * Used for every connectivity check and for collecting the app info sent with a version
     * request.
     */
    private Context mContext;
    public static final String TAG = "HttpDownLoader";
    /**
     * Holds only the latest task; doDownLoad replaces it, and cancel and releaseDownload act on
     * it.
     */
    private DownLoadTask mDownLoadTask;
    /**
     * Used only after a signed link has expired, to ask for fresh version data.
     */
    HttpRequestManager mHttpRequestManager = new HttpRequestManager();

    /**
     * Internal result codes passed between doApkDownLoad, handleDownload and doInBackground. They
     * are separate from the numbers handed to the listener, such as 1000, 1004, 1007, 1008, 2004
     * and 2005.
     */
    private static final int ERROR_SPACE_NOTENOUGH = 1;
    private static final int ERROR_DNSHIJACK_DOUBT = 2;
    private static final int ERROR_SIGNKEY_USELESS = 3;
    private static final int ERROR_NET = 4;
    private static final int ERROR_HTTP_OTHER = 5;
    private static final int ERROR_IO_EXCEPTION = 6;
    private static final int ERROR_CANCEL_PAUSE = 7;
    private static final int ERROR_FILESYSTEM_ERROR = 8;

    public HttpDownLoader(Context context) {
        mContext = context;
    }

    /**
     * Cancels with interruption, so a task sleeping between retries wakes at once; AsyncTask then
     * runs onCancelled, which marks the request PAUSE and notifies the listener.
     */
    public void cancel() {
        if (mDownLoadTask != null) {
            mDownLoadTask.cancel(true);
        }
    }

    /**
     * Any earlier task is cancelled before the new one is created. The old task stops at its next
     * isCancelled check, and only the new one stays reachable from this instance.
     */
    public void doDownLoad(final DownloadRequest request, final IDownLoadListener listener, String authId,
                           String authKey) {
        if (mDownLoadTask != null) {
            mDownLoadTask.releaseDownload();
        }
        mDownLoadTask = new DownLoadTask(request, listener, authId, authKey);
        // THREAD_POOL_EXECUTOR runs the task in parallel with other AsyncTasks instead of queuing
        // it on the serial default; doInBackground ignores the Object argument.
        mDownLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object());
    }

    /**
     * Same effect as cancel: the current task is cancelled with interruption and ends as a pause.
     */
    public void releaseDownload() {
        if (mDownLoadTask != null) {
            mDownLoadTask.releaseDownload();
        }
    }

    /**
     * One chain of attempts for a single request. Its network snapshot and retry counter live on
     * the task, so each doDownLoad starts them afresh.
     */
    private class DownLoadTask extends AsyncTask<Object, Object, Object> {

        private DownloadRequest mRequest;
        private IDownLoadListener mListener;
        /**
         * mAuthId and mAuthKey are passed on to getVersion only when a link must be refreshed.
         */
        private String mAuthId;
        private String mAuthKey;
        // -1:not connected; 0:mobile; 1:wifi
        private int mNetWork = -1;
        /**
         * Rewritten by handleDownload after every I/O failure; it only keeps its old value when
         * none of its branches match.
         */
        private boolean mNeedReconnect = true;
        /**
         * Counts retries used so far and is never reset on the task. Retries spent before a link
         * refresh therefore also count against the download after it.
         */
        private int mReconnectTime = 0;

        public DownLoadTask(DownloadRequest request, IDownLoadListener listener, String authId, String authKey) {
            mRequest = request;
            mListener = listener;
            mAuthId = authId;
            mAuthKey = authKey;
        }

        public void releaseDownload() {
            cancel(true);
        }

        /**
         * Records the network type at start so that later retries can tell whether wifi was lost.
         * Mobile is checked first, so the value is 0 when both are up. Listener calls made from
         * here run on this background thread, not on the main thread.
         */
        @Override
        protected Object doInBackground(Object... params) {
            String downLoadUrl = mRequest.getUrl();
            if (CommonUtils.getInstance().isMobileConnected(mContext)) {
                mNetWork = 0;
            } else if (CommonUtils.getInstance().isWifiConnected(mContext)) {
                mNetWork = 1;
            } else {
                mNetWork = -1;
            }
            int res = handleDownload(downLoadUrl);
            NuLog.e(TAG, "downloader res:" + res);
            // Only an expired signed link leads to the refresh path, and only when the task has
            // not been cancelled.
            if (!isCancelled() && res == ERROR_SIGNKEY_USELESS) {
                tryDownSignKeyUseless();
            }
            return null;
        }

        /**
         * 签名过期时 重新获取版本信息刷新下载链接
         */
        private void tryDownSignKeyUseless() {
            // Outcomes: no reply gives 2005; versionData present but isUpdate false gives 2004; a
            // non-zero erorCode or missing versionData gives 2005. Otherwise the new link is
            // applied and handleDownload runs one more time, and a second expired-link result also
            // gives 2005.
            NuLog.d(TAG, " TryDown SignKey Useless---");
            PostApkInfo postApkInfo = InfoCollect.getPostApkInfo(mContext);
            ResultInfo info = mHttpRequestManager.getVersion(mContext, postApkInfo, mAuthId, mAuthKey);
            // The version request blocks. A cancel that arrives meanwhile stops here without an
            // error callback and leaves onCancelled to report the pause.
            if (isCancelled()) {
                return;
            }
            if (info == null) {
                NuLog.e(TAG, " SignKey Useless PostApkInfo NULL");
                mRequest.mState = State.ERROR;
                if (mListener != null && !isCancelled()) {
                    mListener.onDownloadError(2005);
                }
            } else {
                // Missing versionData, or data that still reports an update, goes on; data saying
                // there is no update ends with listener code 2004.
                if (info.versionData == null || info.versionData.isUpdate()) {

                    if (info.erorCode == 0 && info.versionData != null) {
                        VersionData fromJson = info.versionData;
                        // A throwaway request built from the new version data plus the current app
                        // name, so that its save file name can be compared with the one being
                        // downloaded.
                        DownloadRequest tempReq = new DownloadRequest();
                        tempReq.setApkUrl(fromJson.getApkUrl());
                        // A non-empty patch checksum marks the new link as a patch; otherwise it
                        // is treated as a full package.
                        if ((null != fromJson.getCheckSumPatch())
                                && (!TextUtils.isEmpty(fromJson.getCheckSumPatch()))) {
                            tempReq.setCheckSumPatch(fromJson.getCheckSumPatch());
                            tempReq.setIsPatch(true);
                        } else {
                            tempReq.setIsPatch(false);
                        }

                        tempReq.setCheckSumNew(fromJson.getCheckSumNew());
                        tempReq.setDstVersion(fromJson.getToVersionCode());
                        tempReq.setFromVersion(fromJson.getFromVersionCode());
                        tempReq.setAppName(mRequest.getAppName());

                        // A different name means the offered package changed, so the partial .temp
                        // file of the current one cannot be continued. The comparison ignores
                        // case.
                        if (!tempReq.getSaveFileName().equalsIgnoreCase(mRequest.getSaveFileName())) {// 通过apk文件名称判断是否为同一个包
                            mRequest.mState = State.ERROR;
                            if (mListener != null && !isCancelled()) {
                                mListener.onDownloadError(2005);
                            }
                            return;
                        }

                        // Only the patch flag, patch checksum and URL are copied. The rest of
                        // mRequest, including its save file name, is unchanged, so doApkDownLoad
                        // resumes into the same .temp file.
                        mRequest.setIsPatch(tempReq.getIsPatch());
                        mRequest.setCheckSumPatch(tempReq.getCheckSumPatch());
                        mRequest.setApkUrl(tempReq.getUrl());
                        if (isCancelled()) {
                            return;
                        }
                        // Second and last attempt with the refreshed link; only another
                        // expired-link result is reported here.
                        int res = handleDownload(mRequest.getUrl());
                        if (res == ERROR_SIGNKEY_USELESS) {
                            mRequest.mState = State.ERROR;
                            if (mListener != null && !isCancelled()) {
                                mListener.onDownloadError(2005);
                            }
                        }
                    } else {
                        NuLog.e(TAG, "info errorCode!=0");
                        mRequest.mState = State.ERROR;
                        if (mListener != null && !isCancelled()) {
                            mListener.onDownloadError(2005);
                        }
                    }
                } else {
                    mRequest.mState = State.ERROR;
                    if (mListener != null && !isCancelled()) {
                        mListener.onDownloadError(2004);
                    }
                }
            }
        }

        /**
         * 处理io异常
         */
        private int handleDownload(String downLoadUrl) {
            // Runs one attempt. While the result is an I/O failure, it waits IO_TIME_OUT, checks
            // the network, and either retries or gives up with ERROR_NET and listener code 1000.
            // With RECONNECT_TIME 2 that is at most three attempts per task: fail, wait 3.5 s,
            // retry, fail, wait, retry, fail, wait, then the error.
            if (isCancelled()) {
                return ERROR_CANCEL_PAUSE;
            }
            int res = doApkDownLoad(downLoadUrl, false);
            while (res == ERROR_IO_EXCEPTION) {
                if (isCancelled()) {
                    return ERROR_CANCEL_PAUSE;
                }
                try {
                    NuLog.e(TAG, "wait network change!!!");
                    Thread.sleep(IO_TIME_OUT);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    if (isCancelled()) {
                        return ERROR_CANCEL_PAUSE;
                    }
                }
                boolean isMobile = CommonUtils.getInstance().isMobileConnected(mContext);
                boolean isWifi = CommonUtils.getInstance().isWifiConnected(mContext);
                NuLog.e(TAG, "handle IoException:isWifi:" + isWifi + ":isMobile" + isMobile);
                // Wifi up leads to a retry. Only mobile up retries if the task began on mobile and
                // gives up if it began on wifi, and no network at all gives up. If the task began
                // with no network and only mobile is up now, no branch matches and mNeedReconnect
                // keeps its previous value.
                if (isWifi || isMobile) {
                    if (isWifi) {
                        mNeedReconnect = true;
                    } else if (mNetWork == 0 && isMobile) {
                        mNeedReconnect = true;
                    } else if (mNetWork == 1 && isMobile) {
                        mNeedReconnect = false;
                    }
                } else {
                    mNeedReconnect = false;
                }
                if (mNeedReconnect) {
                    if (mReconnectTime < RECONNECT_TIME) {
                        mReconnectTime++;
                        NuLog.e(TAG, "ReconnectTime---" + mReconnectTime);
                        if (!isCancelled()) {
                            // Retries use mRequest's URL, which equals the argument in both
                            // callers because tryDownSignKeyUseless stores the new link before
                            // calling.
                            res = doApkDownLoad(mRequest.getUrl(), false);
                        } else {
                            return ERROR_CANCEL_PAUSE;
                        }
                    } else {
                        // Retries exhausted: the failure is reported as a network error with code
                        // 1000, and the loop ends.
                        mRequest.mState = State.ERROR;
                        res = ERROR_NET;
                        if (mListener != null && !isCancelled()) {
                            mListener.onDownloadError(1000);
                        }
                        break;
                    }
                } else {
                    mRequest.mState = State.ERROR;
                    res = ERROR_NET;
                    if (mListener != null && !isCancelled()) {
                        mListener.onDownloadError(1000);
                    }
                    break;
                }
            }
            return res;

        }

        /**
         * Makes one HTTP attempt. It returns 0 on success, or when a JSON reply carries a code
         * other than 2005; otherwise it returns one of the ERROR_ values. resume picks
         * onResumeDownload over onStartDownload. Most errors are reported here, but a plain
         * IOException comes back silently as ERROR_IO_EXCEPTION for handleDownload to retry.
         */
        private int doApkDownLoad(String downLoadUrl, boolean resume) {
            int result = 0;

            NuLog.d(TAG, "wifiConnected:" + CommonUtils.getInstance().isWifiConnected(mContext));
            NuLog.d(TAG, "mobileConnected:" + CommonUtils.getInstance().isMobileConnected(mContext));
            // With no network it fails at once with code 1000. This is ERROR_NET, not an I/O
            // failure, so handleDownload does not retry it.
            if (!CommonUtils.getInstance().isMobileConnected(mContext)
                    && !CommonUtils.getInstance().isWifiConnected(mContext)) {
                mRequest.mState = State.ERROR;
                result = ERROR_NET;
                NuLog.e(TAG, "no available network, download cancel.");
                if (mListener != null) {
                    mListener.onDownloadError(1000);
                }

            } else {

                HttpURLConnection httpClient = null;
                try {
                    long downSize = 0;
                    int BUFFER_SIZE = 1024 * 4;
                    boolean isContinue = false;
                    // Bytes always go to downloadPath + saveFileName + ".temp". Whether this file
                    // exists alone decides between a Range request and a fresh download, and it is
                    // renamed only after a full, uncancelled read.
                    File saveFile = new File(
                            mRequest.getDownloadPath() + mRequest.getSaveFileName() + ".temp");
                    if (saveFile.exists()) {
                        isContinue = true;
                    } else {
                        NuLog.i(TAG, "path:" + mRequest.getDownloadPath() + mRequest.getSaveFileName() + ".temp");
                        File temp = saveFile.getParentFile();
                        // A fresh download first creates any missing parent directories, so that
                        // RandomAccessFile can create the file.
                        if (!temp.exists()) {
                            temp.mkdirs();
                        }
                    }

                    int dataLength;
                    URL url = new URL(downLoadUrl);
                    httpClient = (HttpURLConnection) url.openConnection();
                    httpClient.setDoOutput(false);
                    httpClient.setDoInput(true);
                    httpClient.setRequestMethod("GET");
                    httpClient.setUseCaches(false);
                    // Allows up to 15 s to connect and 5 s between reads. A timeout surfaces as an
                    // IOException and so goes through the retry loop in handleDownload.
                    httpClient.setConnectTimeout(15000);
                    httpClient.setReadTimeout(5000);

                    // 临时文件已存在时从已下载的位置续传
                    if (isContinue) {
                        // The resume offset is the size of the partial file; for example, 1048576
                        // bytes gives the header value bytes=1048576-.
                        downSize = saveFile.length();
                        httpClient.setRequestProperty("RANGE", "bytes=" + downSize + "-");
                        // Only a 206 whose Content-Type is exactly application/ausp counts as
                        // package data. A 200 of any type falls to the JSON branch below, and any
                        // other status is an HTTP error.
                        if (httpClient.getResponseCode() == 206 && "application/ausp".equals(httpClient.getHeaderField("Content-Type"))) {
                            // For a 206 this is the length of the remaining part only, so the full
                            // size is this plus downSize.
                            long contentLength = httpClient.getContentLength();
                            long storageLimit = mRequest.getStorageLimit();
                            // A negative limit is clamped to 0 before the storage check.
                            if (storageLimit <= 0) {
                                storageLimit = 0;
                            }
                            if (!CommonUtils.getInstance().isStorageEnough(storageLimit)) {
                                NuLog.e(TAG, "break continue down space not enough");
                                httpClient.disconnect();
                                mRequest.mState = State.ERROR;
                                result = ERROR_SPACE_NOTENOUGH;
                                if (mListener != null && !isCancelled()) {
                                    mListener.onDownloadError(1007);
                                }
                                return result;
                            } else {
                                long length = contentLength + downSize;
                                // The start or resume callback fires only if the request is not
                                // already RUNNING. A retry after an IOException, which leaves the
                                // state RUNNING, therefore does not announce the start again.
                                if (mListener != null && mRequest.mState != State.RUNNING && !resume) {
                                    mListener.onStartDownload();
                                }
                                if (mListener != null && mRequest.mState != State.RUNNING && resume) {
                                    mListener.onResumeDownload();
                                }
                                mRequest.mState = State.RUNNING;

                                RandomAccessFile fileOutputStream = new RandomAccessFile(saveFile, "rw");
                                InputStream iStream = null;
                                try {
                                    // Writing continues after the existing bytes, so the file
                                    // grows from downSize.
                                    fileOutputStream.seek(downSize);

                                    iStream = httpClient.getInputStream();
                                    byte[] buff = new byte[4096];
                                    float length_tmp = 0;
                                    int latestProgress = 0;
                                    // A cancel ends the loop between reads and leaves the partial
                                    // .temp file in place, so the next download resumes from its
                                    // new length.
                                    while ((dataLength = iStream.read(buff)) != -1) {
                                        if (isCancelled()) {
                                            break;
                                        }
                                        fileOutputStream.write(buff, 0, dataLength);
                                        length_tmp += dataLength;
                                        if (mListener != null) {
                                            // Percent of the whole package, counting bytes from
                                            // earlier runs. For example, downSize 400000, length
                                            // 1000000 and 60000 new bytes give (400000 + 60000) /
                                            // 1000000 * 100 = 46. length_tmp is a float, so this
                                            // is not integer division.
                                            int progress = (int) (((downSize + length_tmp) / length) * 100);
                                            // The listener hears each whole percent only once,
                                            // when it changes.
                                            if (latestProgress != progress) {
                                                latestProgress = progress;
                                                mListener.onDownloadProgress(progress);
                                            }
                                        }
                                    }
                                } finally {
                                    // Both closes run even when a read throws, and that
                                    // IOException still reaches the outer catch.
                                    fileOutputStream.close();
                                    if (iStream != null) {
                                        iStream.close();
                                }
                                }
                                // A patch download is renamed to name + ".patch" and a full one to
                                // the bare save name; the listener receives that path.
                                if (!isCancelled()) {
                                    mRequest.mState = State.COMPLETE;
                                    String urlPath = "";
                                    if (mRequest.getIsPatch()) {
                                        urlPath = mRequest.getDownloadPath() + mRequest.getSaveFileName() + ".patch";
                                        File apkFile = new File(urlPath);
                                        saveFile.renameTo(apkFile);
                                    } else {
                                        urlPath = mRequest.getDownloadPath() + mRequest.getSaveFileName();
                                        File apkFile = new File(urlPath);
                                        saveFile.renameTo(apkFile);
                                    }
                                    if (mListener != null) {
                                        mListener.onDownloadComplete(urlPath);
                                    }
                                }
                            }
                        } else if (httpClient.getResponseCode() == 200) {
                            // A 200 on a Range request is read as text and parsed as a JSON object
                            // with an integer code; 2005 means the signed link has expired.
                            InputStream iStrem = httpClient.getInputStream();
                            BufferedInputStream bufferedStream = new BufferedInputStream(iStrem);
                            StringBuilder builder = new StringBuilder();
                            String line = null;
                            BufferedReader bReader = new BufferedReader(new InputStreamReader(bufferedStream));
                            while ((line = bReader.readLine()) != null) {
                                if (isCancelled()) {
                                    break;
                                }
                                builder.append(line);
                                builder.append("\n");
                            }
                            String httpContent = builder.toString();
                            iStrem.close();
                            try {
                                JSONObject jsonObject = new JSONObject(httpContent);
                                int code = jsonObject.getInt("code");
                                // Any other code leaves result 0 and the state unchanged, with no
                                // listener call.
                                if (code == 2005) {
                                    NuLog.e(TAG, "patch down sign key usless");
                                    result = ERROR_SIGNKEY_USELESS;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mRequest.mState = State.ERROR;
                                NuLog.e(TAG, "download JSONException ERROR_DNS_HIJACK_DOUBT");
                                result = ERROR_DNSHIJACK_DOUBT;
                                if (mListener != null && !isCancelled()) {
                                    mListener.onDownloadError(1000);
                                }
                            }

                        } else {
                            // Any status other than 206 or 200 is reported as 1004 and is not
                            // retried.
                            NuLog.e(TAG, "HTTP_RESPONSE_CODE_ERROR:" + httpClient.getResponseCode());
                            mRequest.mState = State.ERROR;
                            result = ERROR_HTTP_OTHER;
                            if (mListener != null && !isCancelled()) {
                                mListener.onDownloadError(1004);
                            }
                        }
                    } else {
                        // Fresh download: the same Content-Type rule as the resume branch, but a
                        // full 200 is expected.
                        if (httpClient.getResponseCode() == 200 && "application/ausp".equals(httpClient.getHeaderField("Content-Type"))) {
                            long contentLength = httpClient.getContentLength();
                            long storageLimit = mRequest.getStorageLimit();
                            if (storageLimit < 0) {
                                storageLimit = 0;
                            }
                            if (!CommonUtils.getInstance().isStorageEnough(storageLimit)) {
                                NuLog.e(TAG, "down complete apk space not enough");
                                httpClient.disconnect();
                                mRequest.mState = State.ERROR;
                                result = ERROR_SPACE_NOTENOUGH;
                                if (mListener != null) {
                                    mListener.onDownloadError(1007);
                                }
                                return result;
                            } else {
                                // downSize is still 0 here, so length is just the Content-Length.
                                long length = contentLength + downSize;
                                if (mListener != null && mRequest.mState != State.RUNNING && !resume) {
                                    mListener.onStartDownload();
                                }
                                if (mListener != null && mRequest.mState != State.RUNNING && resume) {
                                    mListener.onResumeDownload();
                                }
                                mRequest.mState = State.RUNNING;
                                // The file does not exist yet, so writing starts at position 0
                                // without a seek.
                                RandomAccessFile fileOutputStream = new RandomAccessFile(saveFile, "rw");
                                InputStream iStream = null;
                                try {
                                    iStream = httpClient.getInputStream();
                                    // Reads in 40960-byte chunks, ten times BUFFER_SIZE, against
                                    // 4096 in the resume branch.
                                    byte[] buff = new byte[BUFFER_SIZE * 10];
                                    float length_tmp = 0;
                                    int latProgress = 0;
                                    while ((dataLength = iStream.read(buff)) != -1) {
                                        if (isCancelled()) {
                                            break;
                                        }
                                        fileOutputStream.write(buff, 0, dataLength);
                                        length_tmp += dataLength;
                                        if (mListener != null && !isCancelled()) {
                                            int progress = (int) (((downSize + length_tmp) / length) * 100);
                                            if (progress != latProgress) {
                                                latProgress = progress;
                                                mListener.onDownloadProgress(progress);
                                            }
                                        }
                                    }
                                } finally {
                                    fileOutputStream.close();
                                    if (iStream != null) {
                                        iStream.close();
                                }
                                }
                                if (!isCancelled()) {
                                    mRequest.mState = State.COMPLETE;
                                    String urlPath = "";
                                    if (mRequest.getIsPatch()) {
                                        urlPath = mRequest.getDownloadPath() + mRequest.getSaveFileName() + ".patch";
                                        File apkFile = new File(urlPath);
                                        saveFile.renameTo(apkFile);
                                    } else {
                                        urlPath = mRequest.getDownloadPath() + mRequest.getSaveFileName();
                                        File apkFile = new File(urlPath);
                                        saveFile.renameTo(apkFile);
                                    }
                                    if (mListener != null) {
                                        mListener.onDownloadComplete(urlPath);
                                    }
                                }
                            }
                        } else if (httpClient.getResponseCode() == 200) {

                            // Same JSON check as the resume branch, but this loop does not stop on
                            // cancel; the cancel check after the try still turns the result into
                            // ERROR_CANCEL_PAUSE.
                            InputStream iStrem = httpClient.getInputStream();
                            BufferedInputStream bufferedStream = new BufferedInputStream(iStrem);
                            StringBuilder builder = new StringBuilder();
                            String line = null;
                            BufferedReader bReader = new BufferedReader(new InputStreamReader(bufferedStream));
                            while ((line = bReader.readLine()) != null) {
                                builder.append(line);
                                builder.append("\n");
                            }
                            String httpContent = builder.toString();
                            iStrem.close();
                            try {
                                JSONObject jsonObject = new JSONObject(httpContent);
                                int code = jsonObject.getInt("code");
                                if (code == 2005) {
                                    NuLog.e(TAG, "sign key usless");
                                    result = ERROR_SIGNKEY_USELESS;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mRequest.mState = State.ERROR;
                                NuLog.e(TAG, "ERROR_DNSHIJACK_DOUBT" + e.getMessage());
                                result = ERROR_DNSHIJACK_DOUBT;
                                if (mListener != null && !isCancelled()) {
                                    mListener.onDownloadError(1000);
                                }
                            }
                        } else {
                            NuLog.e(TAG, "Complete Down HTTP_RESPONSE_CODE_ERROR:" + httpClient.getResponseCode());
                            mRequest.mState = State.ERROR;
                            result = ERROR_HTTP_OTHER;
                            if (mListener != null && !isCancelled()) {
                                mListener.onDownloadError(1004);
                            }
                        }
                    }

                } catch (MalformedURLException e) {
                    NuLog.i(TAG, "MalformedURLException");
                    e.printStackTrace();
                    result = ERROR_NET;
                    mRequest.mState = State.ERROR;
                    if (mListener != null && !isCancelled()) {
                        mListener.onDownloadError(1000);
                    }
                } catch (FileNotFoundException e) {
                    NuLog.i(TAG, "FileNotFoundException");
                    result = ERROR_FILESYSTEM_ERROR;
                    mRequest.mState = State.ERROR;
                    if (mListener != null && !isCancelled()) {
                        mListener.onDownloadError(1008);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    NuLog.e(TAG, "download apk io exception");
                    if (isCancelled()) {
                        result = ERROR_CANCEL_PAUSE;
                    } else {
                        result = ERROR_IO_EXCEPTION;
                    }
                } finally {
                    // Disconnects on every path out of the try, including the early returns after
                    // a failed storage check.
                    if (httpClient != null) {
                        httpClient.disconnect();
                    }
                }

                // A cancel overrides any other result, so callers stop and onCancelled reports the
                // pause.
                if (isCancelled()) {
                    result = ERROR_CANCEL_PAUSE;
                }
                NuLog.d(TAG, "doapkDownLoad return:" + result);

            }
            return result;
        }

        /**
         * Runs on the main thread after the task is cancelled. It marks the request PAUSE and
         * tells the listener, so a cancel is reported as a pause and not as an error.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            mRequest.mState = State.PAUSE;
            if (mListener != null) {
                mListener.onDownloadPause();
            }
        }
    }
}
