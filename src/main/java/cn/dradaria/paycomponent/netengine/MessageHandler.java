/*
 * Bridges worker threads to the main thread. HttpDispatcher calls the package-private report
 * methods from its pool threads, and each one posts a Runnable to the main looper that calls the
 * matching listener. The listener is read when the Runnable runs, not when it is posted, so one
 * set or cleared in between is the one used. A null listener drops the event.
 */
package cn.dradaria.paycomponent.netengine;

import android.os.Handler;
import android.os.Looper;

/**
 * Delivers the events of a transfer on the main thread to the listeners that are set.
 */
public class MessageHandler extends Handler {

    public interface OnProcessCompleteListener {
        void onProcessComplete(int nReqID, int nResult);
    }

    public interface OnBuildConnectListener {
        void onBuildConnect(int nReqID, int nResult);
    }

    public interface OnProcessErrorListener {
        void onProcessError(int nReqID, int nResult, Exception e);
    }

    public interface OnHTTPStatusListener {
        void onHTTPStatus(int nReqID, int nResult);
    }

    private OnProcessCompleteListener mCompleteListener;
    private OnBuildConnectListener mBuildConnectListener;
    private OnProcessErrorListener mErrorListener;
    private OnHTTPStatusListener mStatusListener;

    /**
     * Bound to the main looper whatever thread creates it, so listeners run on the UI thread.
     */
    public MessageHandler() {
        super(Looper.getMainLooper());
    }

    public void setOnProcessCompleteListener(OnProcessCompleteListener listener) {
        mCompleteListener = listener;
    }

    public void setOnBuildConnectListener(OnBuildConnectListener listener) {
        mBuildConnectListener = listener;
    }

    public void setOnProcessErrorListener(OnProcessErrorListener listener) {
        mErrorListener = listener;
    }

    public void setOnHTTPStatusListener(OnHTTPStatusListener listener) {
        mStatusListener = listener;
    }

    /**
     * Package-private, so only netengine classes can raise events.
     */
    void processComplete(final int reqId, final int result) {
        post(new Runnable() {
            public void run() {
                if (mCompleteListener != null) {
                    mCompleteListener.onProcessComplete(reqId, result);
                }
            }
        });
    }

    void buildConnect(final int reqId, final int result) {
        post(new Runnable() {
            public void run() {
                if (mBuildConnectListener != null) {
                    mBuildConnectListener.onBuildConnect(reqId, result);
                }
            }
        });
    }

    void processError(final int reqId, final int result, final Exception e) {
        post(new Runnable() {
            public void run() {
                if (mErrorListener != null) {
                    mErrorListener.onProcessError(reqId, result, e);
                }
            }
        });
    }

    /**
     * Passes the raw HTTP status, such as 500, in place of a result code.
     */
    void httpStatus(final int reqId, final int status) {
        post(new Runnable() {
            public void run() {
                if (mStatusListener != null) {
                    mStatusListener.onHTTPStatus(reqId, status);
                }
            }
        });
    }
}
