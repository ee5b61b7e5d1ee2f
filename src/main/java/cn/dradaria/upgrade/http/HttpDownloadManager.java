/*
 * Keeps one HttpDownLoader and allows only one download request at a time. startDownload accepts a
 * new request when none is held, or when the held one is neither running nor preparing. Otherwise
 * it sends an error code to the listener. cancel, pause and release go straight to the loader.
 */
package cn.dradaria.upgrade.http;

import android.content.Context;

public class HttpDownloadManager {
    private static final String TAG = "HttpDownloadManager";
    private HttpDownLoader mDownLoader = null;
    private DownloadRequest mRequest;
    private Context mContext;


    public HttpDownloadManager(Context context) {
        mDownLoader = new HttpDownLoader(context);
        mContext = context;
    }

    /**
     * Synchronized so two callers cannot both see the held request as idle and start overlapping
     * downloads; a null request is ignored.
     */
    synchronized public void startDownload(Context context, DownloadRequest downloadRequest, IDownLoadListener listener, String urlStr, String destFile) {
        if (downloadRequest != null) {
            if (mRequest == null) {
                mRequest = downloadRequest;
                mDownLoader.doDownLoad(mRequest, listener, urlStr, destFile);
            } else if (mRequest.getState() == DownloadRequest.State.RUNNING) {
                if (listener != null)
                    listener.onDownloadError(1002);
            } else if (mRequest.getState() == DownloadRequest.State.PREPARE) {
                if (listener != null)
                    listener.onDownloadError(1006);
            } else {
                // Any other state of the held request lets the new one replace it, reset to
                // PREPARE before the loader starts it.
                mRequest = downloadRequest;
                mRequest.mState = DownloadRequest.State.PREPARE;
                mDownLoader.doDownLoad(mRequest, listener, urlStr, destFile);
            }
        }
    }

    public void cancel() {
        if (mDownLoader != null) {
            mDownLoader.cancel();
        }
    }

    /**
     * Pausing only cancels; this class keeps no resume point.
     */
    public void pauseDownload() {
        cancel();
    }

    public void releaseDownload() {
        if (mDownLoader != null) {
            mDownLoader.releaseDownload();
        }
    }

}
