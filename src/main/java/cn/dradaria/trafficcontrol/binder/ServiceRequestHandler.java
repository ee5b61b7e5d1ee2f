/*
 * Sends ServiceRequest runnables to a bound remote traffic-control service through IDataTransfer.
 * sendRequest posts a request straight to a background HandlerThread when connected; otherwise it
 * queues the request and calls connect, which binds by action. onServiceConnected stores the
 * interface, links to death and drains the queue onto that thread. binderDied and
 * onServiceDisconnected mark the service unavailable and tear down the thread and queue, so the
 * next sendRequest first calls reconnect to rebuild them. The public entry points that touch
 * connection state are synchronized, and connect and handleWaitingQueue run only under those
 * locks.
 */
package cn.dradaria.trafficcontrol.binder;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;
import android.os.UserHandle;

import cn.dradaria.analytic.util.AppUtil;
import cn.dradaria.analytic.util.NeoLog;
import cn.dradaria.trafficcontrol.interfaces.IDataTransfer;
import cn.dradaria.trafficcontrol.interfaces.IDisconnectListener;
import cn.dradaria.trafficcontrol.service.DisconnectTask;
import cn.dradaria.trafficcontrol.service.ServiceRequest;

import java.lang.reflect.Method;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * send aidl request to aidl service
 */
public class ServiceRequestHandler implements ServiceConnection, IBinder.DeathRecipient, IDisconnectListener {
    private static final String TAG = ServiceRequestHandler.class.getSimpleName();
    /**
     * Non-null exactly while connected; isConnected and connect both test it.
     */
    private IDataTransfer mDataTransfe = null;
    private Handler mRequestCacheHandler = null;
    private HandlerThread mRequestCacheHandlerThread = null;
    private Context mContext = null;
    private IBinder mBinder = null;
    /**
     * Created with the handler thread in initData and kept, only cleared, by close.
     */
    private BlockingQueue<ServiceRequest> mWaitingQueue;
    private boolean mIsServiceAvailable = true;//flag for upgrad or die
    private boolean mIsConnecting = false;//flag for connecting
    private boolean mIsSystemUid = false;
    /**
     * Start of the latest bind attempt, used for the 10-second retry window in connect.
     */
    private long mConnectStartTime = 0;
    /**
     * Counts bind attempts and is reset when a connection succeeds. After 6 attempts, a bind still marked in
     * flight blocks any further rebinding.
     */
    private int recheckNo = 0;
    /**
     * Constructor
     */
    public ServiceRequestHandler(Context context) {
        // Holding the application context keeps this long-lived object from pinning an Activity.
        mContext = context.getApplicationContext();
        initData();
        NeoLog.i(TAG, "getInstance() mIsServiceAvailable:" + mIsServiceAvailable + ",mIsConnecting:" + mIsConnecting);
    }

    public synchronized boolean sendRequest(ServiceRequest request) {
        NeoLog.i(TAG, "mIsServiceAvailable: " + mIsServiceAvailable);
        if (mIsServiceAvailable) {
            if (isConnected()) {
                NeoLog.i(TAG, "service is connected,post request to handler");
                // Each post also triggers DisconnectTask with this handler as its listener.
                DisconnectTask.getInstance(ServiceRequestHandler.this).trigger(mContext);
                request.setDataTransfer(mDataTransfe);
                mRequestCacheHandler.post(request);
            } else {
                NeoLog.i(TAG, "service is not connected,put request to mWaitingQueue");
                mWaitingQueue.offer(request);
                // If a bind is already pending, connect may do nothing, and the request waits for
                // onServiceConnected.
                connect();
            }
        } else {
            // reconnect sets availability back to true, so the recursive call takes the first
            // branch once. Only this path returns true.
            reconnect();
            sendRequest(request);
            return true;
        }
        return false;
    }

    /**
     * reconnect after service handle upgrade or crash
     */
    public void reconnect() {
        if (!mIsServiceAvailable) {
            NeoLog.i(TAG, "reconnect After Upgrad or crash");
            mIsServiceAvailable = true;
            // Clearing the in-flight flag lets connect bind at once instead of waiting out the
            // 10-second window.
            mIsConnecting = false;
            initData();
        }
    }

    public boolean isServiceAvailable() {
        NeoLog.i(TAG, "getServiceAvailable:" + mIsServiceAvailable);
        return mIsServiceAvailable;
    }

    private void handleWaitingQueue() {
        while (true) {
            ServiceRequest request = mWaitingQueue.poll();
            if (request == null) {
                NeoLog.i(TAG, "handleWaitingQueue have no ServiceRequest");
                break;
            }
            NeoLog.i(TAG, "handleWaitingQueue");
            DisconnectTask.getInstance(ServiceRequestHandler.this).trigger(mContext);
            request.setDataTransfer(mDataTransfe);
            // After close the handler is null, so a polled request is dropped rather than posted.
            if (mRequestCacheHandler != null) {
                mRequestCacheHandler.post(request);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void connect() {
        NeoLog.i(TAG, "connect mIsConnecting:" + mIsConnecting + ",mDataTransfe:" + mDataTransfe);
        long curTime = System.currentTimeMillis();
        //when is not connected,can not try connect for 10 seconds for 6 retry times.
        if (mDataTransfe == null && (!mIsConnecting || ((curTime - mConnectStartTime) > 10 * 1000 && recheckNo < 6))) {
            NeoLog.i(TAG, "connect");
            mIsConnecting = true;
            mConnectStartTime = curTime;
            recheckNo++;
            Intent intent = new Intent();
            intent.setAction("cn.dradaria.trafficcontrol.service.TrafficControlService");
            int iSendBy = AppUtil.getSendBy(mContext);
            // Values 2 and 3 target the same package; any value other than 1 to 4 leaves the
            // intent without a package.
            if (2 == iSendBy) {
                intent.setPackage("cn.dradaria.neopush");
            } else if (1 == iSendBy) {
                intent.setPackage("cn.dradaria.trafficcontrol");
            } else if (3 == iSendBy) {
                intent.setPackage("cn.dradaria.neopush");
            } else if (4 == iSendBy) {
                intent.setPackage("com.zte.neopush");
            }
            // With a system uid, binding goes through bindServiceAsUser, reached by reflection,
            // for the current user. Any failure there falls back to a plain bindService.
            if (mIsSystemUid) {
                try {
                    Method method = ContextWrapper.class.getDeclaredMethod("bindServiceAsUser", Intent.class,
                            ServiceConnection.class, int.class, UserHandle.class);
                    method.invoke(mContext, intent, this, Context.BIND_AUTO_CREATE, Process.myUserHandle());

                } catch (Exception e) {
                    e.printStackTrace();
                    mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
                }
            } else {
                mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
            }
        }
    }

    private boolean isConnected() {
        return mDataTransfe != null;
    }

    @Override
    public synchronized void binderDied() {
        // Clearing the interface and closing the thread sends the next sendRequest through
        // reconnect.
        mIsServiceAvailable = false;
        mDataTransfe = null;
        close();
        NeoLog.e(TAG, "client receive binderDied");
    }

    /**
     * unbind service connect
     */
    @Override
    public synchronized void disconnect(Context context) {
        NeoLog.i(TAG, "disconnect");
        if (mDataTransfe != null) {
            NeoLog.i(TAG, "disconnect unbindService");
            // Unlinking first keeps binderDied from firing for a binder this handler let go on
            // purpose. Availability stays true, so the next request just queues and binds again.
            mBinder.unlinkToDeath(this, 0);
            context.getApplicationContext().unbindService(this);
            mDataTransfe = null;
        }
    }

    /**
     * return waiting queue is empty or not.
     */
    @Override
    public boolean isConnectionFree() {
        return mWaitingQueue.isEmpty();
    }

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder binder) {
        NeoLog.e(TAG, "onServiceConnected");
        // Rebuilds the thread and queue if close removed them and the system reconnects before any
        // reconnect call.
        initData();
        mBinder = binder;
        mDataTransfe = IDataTransfer.Stub.asInterface(binder);
        mIsConnecting = false;
        recheckNo = 0;
        mIsServiceAvailable = true;
        try {
            // linkToDeath throws when the binder is already dead, and that case is handled as a
            // death.
            mBinder.linkToDeath(this, 0);
            handleWaitingQueue();
        } catch (RemoteException e) {
            binderDied();
        }
    }

    private void initData() {
        // The queue and thread are created together, only when the thread is missing, so repeated
        // calls keep existing state.
        if (mRequestCacheHandlerThread == null) {
            mWaitingQueue = new LinkedBlockingQueue<ServiceRequest>();
            mRequestCacheHandlerThread = new HandlerThread("sdk-request-cache", Process.THREAD_PRIORITY_BACKGROUND);
            mRequestCacheHandlerThread.start();
            mRequestCacheHandler = new Handler(mRequestCacheHandlerThread.getLooper());
        }
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
        mIsServiceAvailable = false;
        mDataTransfe = null;
        close();
        NeoLog.e(TAG, "onServiceDisconnected");
    }

    private void close() {
        if (mRequestCacheHandlerThread != null) {
            // Pending posted requests are removed before the looper quits, so none run after
            // teardown.
            mRequestCacheHandler.removeCallbacksAndMessages(null);
            mRequestCacheHandler = null;
            mRequestCacheHandlerThread.quit();
            mRequestCacheHandlerThread = null;
        }
        // Queued requests are discarded. The queue object stays, so isConnectionFree and later
        // offers still work.
        mWaitingQueue.clear();
        NeoLog.i(TAG, "close() mIsServiceAvailable:" + mIsServiceAvailable + ",mIsConnecting:" + mIsConnecting);
    }

    public void setIsSystemUid(boolean isSystemUid) {
        mIsSystemUid = isSystemUid;
    }
}
