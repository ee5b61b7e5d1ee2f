/*
 * Downloads an update package over HTTP on an AsyncTask worker thread into a ".temp" file under
 * the request's download path, then renames it to its final or ".patch" name and reports progress
 * and outcome through IDownLoadListener. If the ".temp" file already exists, it asks only for the
 * missing bytes with a range request. doInBackground records the network type, then calls
 * handleDownload, which calls doApkDownLoad and retries it after I/O failures while the network
 * allows. When the server answers with a JSON body carrying code 2005, tryDownSignKeyUseless
 * fetches fresh version data and runs one more download. The shared state is mRequest.mState
 * together with the retry fields, and cancellation through releaseDownload is checked at every
 * stage.
 */
package cn.dradaria.upgrade.http;

import android.os.AsyncTask;
import android.text.TextUtils;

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

/**
 * The generic types are all Object and doInBackground returns null, so every result reaches the
 * caller only through listener callbacks and mRequest.mState.
 */
class DownLoadTask extends AsyncTask<Object, Object, Object> {
    private DownloadRequest mRequest;
    private IDownLoadListener mListener;
    private String mAuthId;
    private String mAuthKey;
    /**
     * Network type seen when the task starts (0 mobile, 1 wifi, -1 none); handleDownload compares
     * it with the current network to decide whether a retry is allowed.
     */
    private int mNetWork = -1;
    /**
     * Recomputed after each I/O failure; if none of the network cases match, it keeps its previous
     * value, which starts as true.
     */
    private boolean mNeedReconnect = true;
    /**
     * Never reset, so the retries in the second handleDownload call started by
     * tryDownSignKeyUseless share the same budget of RECONNECT_TIME.
     */
    private int mReconnectTime = 0;
    /**
     * Supplies the Context used for network and storage checks and the HttpRequestManager used to
     * refetch version data.
     */
    final HttpDownLoader downLoader;

    /**
     * Internal result codes returned by doApkDownLoad and handleDownload, separate from the
     * numeric codes passed to onDownloadError; only ERROR_IO_EXCEPTION leads to a retry, and only
     * ERROR_SIGNKEY_USELESS leads to a version refetch.
     */
    private static final int ERROR_NET = 4;
    private static final int ERROR_HTTP_OTHER = 5;
    private static final int ERROR_IO_EXCEPTION = 6;
    private static final int ERROR_CANCEL_PAUSE = 7;
    private static final int ERROR_FILESYSTEM_ERROR = 8;
    private static final int ERROR_DNSHIJACK_DOUBT = 2;
    private static final int ERROR_SPACE_NOTENOUGH = 1;
    private static final int ERROR_SIGNKEY_USELESS = 3;
    /**
     * Maximum number of retries after the first attempt fails with an I/O error.
     */
    private static final int RECONNECT_TIME = 2;
    /**
     * Pause in milliseconds before each retry, which gives the device time to switch networks.
     */
    private static final int IO_TIME_OUT = 3500;// 3.5s

    public DownLoadTask(HttpDownLoader hdl, DownloadRequest request,
            IDownLoadListener listener, String authId, String authKey) {
        this.downLoader = hdl;
        mRequest = request;
        mListener = listener;
        mAuthId = authId;
        mAuthKey = authKey;
    }
    /**
     * cancel(true) interrupts the worker thread, so a sleep in handleDownload ends early, and a
     * blocking read may end in an IOException that doApkDownLoad maps to ERROR_CANCEL_PAUSE;
     * onCancelled then marks the request paused.
     */
    public void releaseDownload() {
        this.cancel(true);
    }
    @Override
    protected Object doInBackground(Object... params) {
        String requestUrl = mRequest.getUrl();
        // 0: mobile network, 1: wifi, -1: none
        if(CommonUtils.getInstance().isMobileConnected(downLoader.mContext)){
            mNetWork = 0;
        } else if(CommonUtils.getInstance().isWifiConnected(downLoader.mContext)){
            mNetWork = 1;
        } else {
            mNetWork = -1;
        }
        // Most failure results have already been sent to the listener inside handleDownload, so
        // the return value is only logged here, apart from the sign key case below.
        int result = handleDownload(requestUrl);
        NuLog.e(HttpDownLoader.TAG, "downloader res:" + result);
        // Only the sign key result gets a second round, and only when the task was not cancelled
        // meanwhile.
        if (!isCancelled() && result == ERROR_SIGNKEY_USELESS) {
            tryDownSignKeyUseless();
        }
        return null;
    }
    /**
     * SignKey is usless,just try one time.
     */
    private void tryDownSignKeyUseless() {
        // Runs at most once per task: the second download inside it does not come back here, even
        // if it fails the same way again.
        NuLog.d(HttpDownLoader.TAG, " TryDown SignKey Useless---");
        PostApkInfo postInfo = InfoCollect
                .getPostApkInfo(downLoader.mContext);
        // Synchronous request on the worker thread that uses the same auth id and key given to the
        // constructor.
        HttpRequestManager.ResultInfo info = downLoader.mHttpRequestManager
                .getVersion(postInfo, mAuthId, mAuthKey);
        // The version request can take a while, so cancellation is checked again before anything
        // is reported or downloaded.
        if (isCancelled()) {
            return;
        }
        // A null answer ends the task with state ERROR and listener code 2005.
        if (info == null) {
            NuLog.e(HttpDownLoader.TAG, " SignKey Useless PostApkInfo NULL");
            mRequest.mState = DownloadRequest.State.ERROR;
            if (mListener != null && !isCancelled()) {
                mListener.onDownloadError(2005);
            }
        } else {
            // If the server no longer offers an update, the task ends with listener code 2004
            // instead.
            if (info.versionData.isUpdate()) {
                if (info.erorCode == 0) {
                    VersionData versionData = info.versionData;
                    // A temporary request is built from the fresh version data only so its save
                    // file name can be compared with the current one; patch mode is on only when a
                    // patch checksum is present.
                    DownloadRequest requestInfo = new DownloadRequest();
                    requestInfo.setApkUrl(versionData.getApkUrl());
                    if (versionData.getCheckSumPatch() != null && 
                            !TextUtils.isEmpty(versionData.getCheckSumPatch())) {

                        requestInfo.setCheckSumPatch(versionData.getCheckSumPatch());
                        requestInfo.setIsPatch(true);
                    } else {
                        requestInfo.setIsPatch(false);
                    }
                    requestInfo.setCheckSumNew(versionData.getCheckSumNew());
                    requestInfo.setDstVersion(versionData.getToVersionCode());
                    requestInfo.setFromVersion(versionData.getFromVersionCode());
                    requestInfo.setAppName(mRequest.getAppName());
                    // Only when both names match does the ".temp" path stay the same, so any bytes
                    // already downloaded can still be resumed; a mismatch ends with code 2005.
                    if (requestInfo.getSaveFileName().equalsIgnoreCase(
                            mRequest.getSaveFileName())) {
                        // Only the patch flag, the patch checksum and the URL are copied into
                        // mRequest; its other fields are left as they were.
                        mRequest.setIsPatch(requestInfo.getIsPatch());
                        mRequest.setCheckSumPatch(requestInfo.getCheckSumPatch());
                        mRequest.setApkUrl(requestInfo.getUrl());
                        if (!isCancelled()) {
                            // The second download re-reads the URL from mRequest; other failure
                            // results were already reported inside handleDownload, so only a
                            // repeated sign key result needs its own error here.
                            int result = handleDownload(mRequest.getUrl());
                            if (result == ERROR_SIGNKEY_USELESS) {
                                mRequest.mState = DownloadRequest.State.ERROR;
                                if (mListener != null && !isCancelled()) {
                                    mListener.onDownloadError(2005);
                                }
                            }
                        }
                    } else {
                        mRequest.mState = DownloadRequest.State.ERROR;
                        if (mListener != null && !isCancelled()) {
                            mListener.onDownloadError(2005);
                        }
                    }
                } else {
                    NuLog.e(HttpDownLoader.TAG, "info errorCode!=0");
                    mRequest.mState = DownloadRequest.State.ERROR;
                    if (mListener != null && !isCancelled()) {
                        mListener.onDownloadError(2005);
                    }
                }
            } else {
                mRequest.mState = DownloadRequest.State.ERROR;
                if (mListener != null && !isCancelled()) {
                    mListener.onDownloadError(2004);
                }
            }
        }
    }
    private int handleDownload(String requestUrl) {
        // Starts as ERROR_CANCEL_PAUSE, so a task cancelled before the first attempt returns that
        // result without touching the network.
        int result = ERROR_CANCEL_PAUSE;
        if (!isCancelled()) {
            result = doApkDownLoad(requestUrl, false);
            // Loops only while attempts end in ERROR_IO_EXCEPTION. With two retries allowed, a
            // persistent I/O failure gives: attempt, sleep, retry 1, sleep, retry 2, sleep, then
            // error 1000 and ERROR_NET.
            while (result == ERROR_IO_EXCEPTION) {
                if (isCancelled()) {
                    return ERROR_CANCEL_PAUSE;
                }
                try {
                    NuLog.e(HttpDownLoader.TAG, "wait network change!!!");
                    // An interrupt from cancel(true) ends the sleep early; the catch returns at
                    // once when the task was cancelled and otherwise moves on to the network
                    // check.
                    Thread.sleep(IO_TIME_OUT);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    if (isCancelled()) {
                        return ERROR_CANCEL_PAUSE;
                    }
                }
                boolean mIsMobile = CommonUtils.getInstance().isMobileConnected(downLoader.mContext);
                boolean mIsWifi = CommonUtils.getInstance().isWifiConnected(downLoader.mContext);
                NuLog.e(HttpDownLoader.TAG, "handle IoException:isWifi:"
                        + mIsWifi + ":isMobile" + mIsMobile);
                // Reconnect rules: no network stops; wifi always retries; mobile retries only if
                // the task started on mobile. For example, a task that started on wifi (mNetWork
                // 1) and now has only mobile stops, so the rest is not downloaded over mobile
                // data.
                if (!mIsWifi && !mIsMobile) {
                    mNeedReconnect = false;
                } else if (mIsWifi) {
                    mNeedReconnect = true;
                } else if (mNetWork == 0
                        && mIsMobile) {
                    mNeedReconnect = true;
                } else if (mNetWork == 1
                        && mIsMobile) {
                    mNeedReconnect = false;
                }
                if (!mNeedReconnect) {
                    // Stopping reports listener code 1000 and returns ERROR_NET, which ends the
                    // loop.
                    mRequest.mState = DownloadRequest.State.ERROR;
                    if (mListener != null && !isCancelled()) {
                        mListener
                                .onDownloadError(1000);
                    }
                    result = ERROR_NET;
                    break;
                } else {
                    if (mReconnectTime < RECONNECT_TIME) {
                        mReconnectTime++;
                        NuLog.e(HttpDownLoader.TAG, "ReconnectTime---"
                                + mReconnectTime);
                        if (!isCancelled()) {
                            // The retry calls doApkDownLoad again, and because the ".temp" file
                            // now exists, it resumes with a range request from the bytes already
                            // written.
                            result = doApkDownLoad(mRequest.getUrl(), false);
                        } else {
                            return ERROR_CANCEL_PAUSE;
                        }
                    } else {
                        // Once the retry budget is spent, the task gives up with the same error
                        // 1000 and ERROR_NET as a lost network.
                        mRequest.mState = DownloadRequest.State.ERROR;
                        if (mListener != null && !isCancelled()) {
                            mListener
                                    .onDownloadError(1000);
                        }
                        result = ERROR_NET;
                        break;
                    }
                }
            }
        }
        return result;
    }
    /**
     * Makes one HTTP attempt and returns an internal result code; most failures set state ERROR
     * and notify the listener here, but plain I/O errors are left for handleDownload to retry.
     * resumeDownload only selects onResumeDownload instead of onStartDownload.
     */
    private int doApkDownLoad(String downloadUrl, boolean resumeDownload) {
        NuLog.d(HttpDownLoader.TAG, "wifiConnected:" + CommonUtils.getInstance().isWifiConnected(downLoader.mContext));
        NuLog.d(HttpDownLoader.TAG, "mobileConnected:" + CommonUtils.getInstance().isMobileConnected(downLoader.mContext));
        // Without mobile or wifi, no connection is opened; the attempt fails at once with code
        // 1000 and ERROR_NET.
        if (!CommonUtils.getInstance().isMobileConnected(downLoader.mContext)
                && !CommonUtils.getInstance().isWifiConnected(downLoader.mContext)) {
            mRequest.mState = DownloadRequest.State.ERROR;
            NuLog.e(HttpDownLoader.TAG,
                    "no available network, download cancel.");
            if (mListener != null) {
                mListener.onDownloadError(1000);
            }
            return ERROR_NET;
        }
        HttpURLConnection conn = null;
        int downloadCode = 0;
        try {
            // The path is formed by plain concatenation, so getDownloadPath() must end with a
            // separator for the file to land inside that directory.
            File file = new File(mRequest.getDownloadPath()
                    + mRequest.getSaveFileName() + ".temp");
            boolean tempFile = false;
            // An existing ".temp" file is a partial earlier download and selects the resume
            // branches below; otherwise the parent directories are created so that
            // RandomAccessFile can create the file.
            if (file.exists()) {
                tempFile = true;
            } else {
                NuLog.i(HttpDownLoader.TAG, "path:"
                        + mRequest.getDownloadPath()
                        + mRequest.getSaveFileName() + ".temp");
                File parentFile = file.getParentFile();
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
            }
            // A malformed URL throws here and is caught below as ERROR_NET with code 1000.
            URL url = new URL(downloadUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(false);
            conn.setDoInput(true);
            conn.setRequestMethod("GET");
            conn.setUseCaches(false);
            // A read that stalls past 5 seconds throws a socket timeout, which is an IOException
            // and therefore goes into the retry loop.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(5000);
            long loadedSize = 0;
            if (tempFile) {
                loadedSize = file.length();
                // Asks only for the missing tail; for example, a 1,048,576-byte temp file sends
                // "bytes=1048576-".
                conn.setRequestProperty("RANGE", "bytes=" + loadedSize + "-");
            }
            // The branches depend on whether a temp file exists, the status code and the content
            // type: 206 with "application/ausp" resumes, 200 with that type when no temp file
            // exists starts fresh, any other 200 body is parsed as JSON, and any other status is
            // reported as 1004.
            if (tempFile && conn.getResponseCode() == 206
                    && "application/ausp".equals(
                            conn.getHeaderField("Content-Type"))) {
                // Total size is the remaining length plus the bytes on disk; for example,
                // 1,048,576 already loaded plus a Content-Length of 3,145,728 gives 4,194,304.
                long tempTotalSize = conn.getContentLength() + loadedSize;
                // The storage check uses the request's limit clamped to zero, not the computed
                // total size.
                long limit = mRequest.getStorageLimit();
                if (limit <= 0) {
                    limit = 0;
                }
                final boolean isStorageEnough = CommonUtils.getInstance()
                        .isStorageEnough(limit);
                if (!isStorageEnough) {
                    NuLog.e(HttpDownLoader.TAG,
                            "break continue down space not enough");
                    conn.disconnect();
                    mRequest.mState = DownloadRequest.State.ERROR;
                    if (mListener != null) {
                        if (!isCancelled()) {
                            mListener
                                    .onDownloadError(1007);
                        }
                    }
                    return ERROR_SPACE_NOTENOUGH;
                } else {
                    // The start or resume callback fires only when the state is not already
                    // RUNNING; after an I/O error the state stays RUNNING, so retries do not
                    // announce a new start.
                    if (mListener != null) {
                        if (mRequest.mState != DownloadRequest.State.RUNNING
                                && resumeDownload == false) {
                            mListener.onStartDownload();
                        }
                        if (mRequest.mState != DownloadRequest.State.RUNNING
                                && resumeDownload == true) {
                            mListener.onResumeDownload();
                        }
                    }
                    mRequest.mState = DownloadRequest.State.RUNNING;
                    int readLength = 0;
                    float tmpSize = 0;
                    int lastPercent = 0;
                    // "rw" mode keeps the existing bytes, and seeking to loadedSize makes new data
                    // continue right after them.
                    RandomAccessFile randomAccessFile = new RandomAccessFile(
                            file, "rw");
                    InputStream is = null;
                    try {
                        randomAccessFile.seek(loadedSize);
                        is = conn.getInputStream();
                        byte[] buffer = new byte[4096];
                        while ((readLength = is.read(buffer)) != -1) {
                            // Cancellation is checked after each read, so the last chunk read is
                            // dropped and the partial file stays in place for a later resume.
                            if (isCancelled()) {
                                break;
                            }
                            randomAccessFile.write(buffer, 0, readLength);
                            tmpSize = tmpSize + readLength;

                            if (mListener != null) {
                                // Float division keeps precision before truncating; with 1,048,576
                                // loaded, 1,048,576 new and a total of 4,194,304, per is 50. The
                                // listener is called only when the whole percentage changes.
                                int per = (int) (((loadedSize + tmpSize) / tempTotalSize) * 100);
                                if (lastPercent != per) {
                                    lastPercent = per;
                                    mListener.onDownloadProgress(per);
                                }
                            }
                        }
                    } finally {
                        // Runs even when a read throws, so the file handle is released before the
                        // IOException reaches the outer catch.
                        randomAccessFile.close();
                        if (is != null) {
                            is.close();
                        }
                    }
                    // A cancelled transfer keeps the ".temp" name, so the next task resumes it
                    // instead of marking it complete.
                    if (!isCancelled()) {
                        mRequest.mState = DownloadRequest.State.COMPLETE;
                        String oldApkName = "";
                        // The final name has a ".patch" suffix in patch mode and none otherwise,
                        // and this same name is what onDownloadComplete receives.
                        if (mRequest.getIsPatch()) {
                            oldApkName = mRequest.getDownloadPath()
                                    + mRequest.getSaveFileName() + ".patch";
                            file.renameTo(new File(oldApkName));
                        } else {
                            oldApkName = mRequest.getDownloadPath()
                                    + mRequest.getSaveFileName();
                            file.renameTo(new File(oldApkName));
                        }
                        downloadCode = 0;
                        if (mListener != null) {
                            mListener.onDownloadComplete(oldApkName);
                        }
                    }
                }
            } else if (!tempFile && conn.getResponseCode() == 200
                    && "application/ausp".equals(
                            conn.getHeaderField("Content-Type"))) {
                // No temp file existed, so loadedSize is still 0 and the total is just
                // Content-Length.
                long tempTotalSize = conn.getContentLength() + loadedSize;
                long limit = mRequest.getStorageLimit();
                if (limit < 0) {
                    limit = 0;
                }
                final boolean isStorageEnough = CommonUtils.getInstance()
                        .isStorageEnough(limit);
                if (!isStorageEnough) {
                    NuLog.e(HttpDownLoader.TAG,
                            "down complete apk space not enough");
                    conn.disconnect();
                    mRequest.mState = DownloadRequest.State.ERROR;
                    if (mListener != null) {
                        mListener
                                .onDownloadError(1007);
                    }
                    return ERROR_SPACE_NOTENOUGH;
                } else {
                    if (mListener != null) {
                        if (mRequest.mState != DownloadRequest.State.RUNNING
                                && resumeDownload == false) {
                            mListener.onStartDownload();
                        }
                        if (mRequest.mState != DownloadRequest.State.RUNNING
                                && resumeDownload == true) {
                            mListener.onResumeDownload();
                        }
                    }
                    mRequest.mState = DownloadRequest.State.RUNNING;
                    int readLength = 0;
                    float tmpSize = 0;
                    int lastPercent = 0;
                    RandomAccessFile randomAccessFile = new RandomAccessFile(
                            file, "rw");
                    InputStream is = null;
                    try {
                        is = conn.getInputStream();
                        // The fresh path reads in 40 KB chunks; no seek is needed because the new
                        // file starts empty.
                        byte[] buffer = new byte[40 * 1024];
                        while ((readLength = is.read(buffer)) != -1) {
                            if (isCancelled()) {
                                break;
                            }
                            randomAccessFile.write(buffer, 0, readLength);
                            tmpSize = tmpSize + readLength;
                            if (mListener != null) {
                                // Progress is reported only while not cancelled, so no percentage
                                // arrives after a pause.
                                if (!isCancelled()) {
                                    int per = (int) (((loadedSize + tmpSize) / tempTotalSize) * 100);
                                    if (lastPercent != per) {
                                        lastPercent = per;
                                        mListener.onDownloadProgress(per);
                                    }
                                }
                            }
                        }
                    } finally {
                        randomAccessFile.close();
                        if (is != null) {
                            is.close();
                        }
                    }
                    if (!isCancelled()) {
                        mRequest.mState = DownloadRequest.State.COMPLETE;
                        String oldApkName = "";
                        if (mRequest.getIsPatch()) {
                            oldApkName = mRequest.getDownloadPath()
                                    + mRequest.getSaveFileName() + ".patch";
                            file.renameTo(new File(oldApkName));
                        } else {
                            oldApkName = mRequest.getDownloadPath()
                                    + mRequest.getSaveFileName();
                            file.renameTo(new File(oldApkName));
                        }
                        downloadCode = 0;
                        if (mListener != null) {
                            mListener.onDownloadComplete(oldApkName);
                        }
                    }
                }
            } else if (tempFile && conn.getResponseCode() == 200) {
                // The server returned the whole response instead of a range, so the body is read
                // as text to find out why.
                InputStream tempis = conn.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(tempis);
                StringBuilder sb = new StringBuilder();
                String str;
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        bis));
                // Reading stops early on cancellation; a partial body then usually fails to parse
                // as JSON.
                while ((str = reader.readLine()) != null && !isCancelled()) {
                    sb.append(str).append("\n");
                }
                String infoRes = sb.toString();
                tempis.close();
                JSONObject obj;
                try {
                    obj = new JSONObject(infoRes);
                    int mCode = obj.getInt("code");
                    // Code 2005 yields ERROR_SIGNKEY_USELESS with no listener call, because
                    // doInBackground answers it by refetching version data.
                    if (mCode == 2005) {
                        NuLog.e(HttpDownLoader.TAG,
                                "patch down sign key usless");
                        downloadCode = ERROR_SIGNKEY_USELESS;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mRequest.mState = DownloadRequest.State.ERROR;
                    NuLog.e(HttpDownLoader.TAG,
                            "download JSONException ERROR_DNS_HIJACK_DOUBT");
                    // A body that is not JSON yields ERROR_DNSHIJACK_DOUBT and listener code 1000;
                    // this result is neither retried nor refetched.
                    downloadCode = ERROR_DNSHIJACK_DOUBT;
                    if (mListener != null) {
                        if (!isCancelled()) {
                            mListener
                                    .onDownloadError(1000);
                        }
                    }
                }
            } else if (tempFile) {
                // A temp file with any other status, such as 404, ends with ERROR_HTTP_OTHER and
                // code 1004, and the ".temp" file is kept.
                NuLog.e(HttpDownLoader.TAG, "HTTP_RESPONSE_CODE_ERROR:"
                        + conn.getResponseCode());
                mRequest.mState = DownloadRequest.State.ERROR;
                downloadCode = ERROR_HTTP_OTHER;
                if (mListener != null && !isCancelled()) {
                    mListener
                            .onDownloadError(1004);
                }
            } else if (conn.getResponseCode() == 200) {
                // No temp file and a 200 whose content type is not "application/ausp": the same
                // JSON check as above decides between the sign key and DNS doubt results.
                InputStream tempis = conn.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(tempis);
                StringBuilder sb = new StringBuilder();
                String str;
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        bis));
                while ((str = reader.readLine()) != null) {
                    sb.append(str).append("\n");
                }
                String infoRes = sb.toString();
                tempis.close();
                try {
                    if (new JSONObject(infoRes).getInt("code") == 2005) {
                        NuLog.e(HttpDownLoader.TAG, "sign key usless");
                        downloadCode = ERROR_SIGNKEY_USELESS;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mRequest.mState = DownloadRequest.State.ERROR;
                    NuLog.e(HttpDownLoader.TAG, "ERROR_DNSHIJACK_DOUBT");
                    downloadCode = ERROR_DNSHIJACK_DOUBT;
                    if (mListener != null && !isCancelled()) {
                        mListener.onDownloadError(1000);
                    }
                }
            } else {
                // No temp file and a status other than 200 ends with ERROR_HTTP_OTHER and code
                // 1004.
                NuLog.e(HttpDownLoader.TAG, "Complete Down HTTP_RESPONSE_CODE_ERROR:"
                        + conn.getResponseCode());
                mRequest.mState = DownloadRequest.State.ERROR;
                downloadCode = ERROR_HTTP_OTHER;
                if (mListener != null && !isCancelled()) {
                    mListener.onDownloadError(1004);
                }
            }
        } catch (MalformedURLException e) {
            // This catch and the FileNotFoundException one must stay ahead of the IOException
            // catch, since both exceptions are subclasses of IOException.
            NuLog.i(HttpDownLoader.TAG, "MalformedURLException");
            e.printStackTrace();
            downloadCode = ERROR_NET;
            mRequest.mState = DownloadRequest.State.ERROR;
            if (mListener != null) {
                if (!isCancelled()) {
                    mListener.onDownloadError(1000);
                }
            }
        } catch (FileNotFoundException e) {
            // For example, when RandomAccessFile cannot open the temp file; this gives
            // ERROR_FILESYSTEM_ERROR and code 1008 and is not retried.
            NuLog.i(HttpDownLoader.TAG, "FileNotFoundException");
            mRequest.mState = DownloadRequest.State.ERROR;
            if (mListener != null) {
                if (!isCancelled()) {
                    mListener
                            .onDownloadError(1008);
                }
            }
            downloadCode = ERROR_FILESYSTEM_ERROR;
        } catch (IOException e) {
            // No listener call and no state change here: handleDownload decides between a retry
            // and a final error 1000, unless the exception came from cancellation.
            e.printStackTrace();
            NuLog.e(HttpDownLoader.TAG, "download apk io exception");
            if (isCancelled()) {
                downloadCode = ERROR_CANCEL_PAUSE;
            } else {
                downloadCode = ERROR_IO_EXCEPTION;
            }
        } finally {
            if (conn != null) {
                // The connection is released on every path, including the early returns for low
                // storage.
                conn.disconnect();
            }
        }
        if (isCancelled()) {
            // Cancellation overrides any other result so that handleDownload and doInBackground
            // stop instead of retrying or refetching.
            downloadCode = ERROR_CANCEL_PAUSE;
        }
        NuLog.d(HttpDownLoader.TAG, "doapkDownLoad return:" + downloadCode);
        return downloadCode;
    }
    @Override
    protected void onCancelled() {
        // Runs on the main thread once the task is cancelled, possibly while doInBackground is
        // still running; because most error callbacks check isCancelled, the listener sees a pause
        // rather than an error.
        super.onCancelled();
        mRequest.mState = DownloadRequest.State.PAUSE;
        if (mListener != null) {
            mListener.onDownloadPause();
        }
    }
}
