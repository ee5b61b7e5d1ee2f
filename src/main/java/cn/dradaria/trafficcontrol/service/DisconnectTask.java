/*
 * Schedules unbinding from the remote service after a quiet period: each trigger call posts a
 * delayed check on a dedicated background thread, and the listener disconnects only if the
 * connection is still free when the delay ends.
 */
package cn.dradaria.trafficcontrol.service;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import cn.dradaria.analytic.util.Consts;
import cn.dradaria.analytic.util.NeoLog;
import cn.dradaria.trafficcontrol.interfaces.IDisconnectListener;

/**
 * API调用完以后处理断开连接
 */
public class DisconnectTask {
	private static final String TAG = DisconnectTask.class.getSimpleName();
	private static DisconnectTask sInstance = null; //单例
	private IDisconnectListener mListener = null;
	private Handler mDisconnectTaskHandler = null;
	private HandlerThread mDisconnectTaskHandlerThread = null;
	
	private DisconnectTask(IDisconnectListener listener) {
		mListener = listener;
		// One background looper thread serves every trigger call, so the delayed checks run there
		// rather than on the caller's thread.
		mDisconnectTaskHandlerThread = new HandlerThread("unbind-remote-service-handler", android.os.Process.THREAD_PRIORITY_BACKGROUND);
		mDisconnectTaskHandlerThread.start();
		mDisconnectTaskHandler = new Handler(mDisconnectTaskHandlerThread.getLooper());
	}
	
	public static  DisconnectTask getInstance(IDisconnectListener listener) {
		if(sInstance == null) {
			synchronized(DisconnectTask.class) {
				if(sInstance == null) {
					// Only the first caller's listener is kept; later calls return the same
					// instance and ignore their argument.
					sInstance = new DisconnectTask(listener);
				}
			}
		}
		
		return sInstance;
	}
	
	/**
	 * unbind to remote service Consts.sUnBindServiceTimeout later if the connection is free,
	 * restarting the delay on every call.
	 */
	public void trigger(final Context context) {
		// Clearing pending posts makes repeated calls restart the timeout instead of stacking
		// several disconnect checks.
		mDisconnectTaskHandler.removeCallbacksAndMessages(null);
		mDisconnectTaskHandler.postDelayed(new Runnable() {
			public void run() {
				if(mListener != null && mListener.isConnectionFree()) {
					NeoLog.e(TAG, "unbind to remote service for too long not send data");
					mListener.disconnect(context);//服务端没有数据发出
				}
			}
		}, Consts.sUnBindServiceTimeout);
	}
}
