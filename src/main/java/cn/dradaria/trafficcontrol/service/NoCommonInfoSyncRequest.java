/*
 * Wraps one synchronous transfer through IDataTransfer as a ServiceRequest: the input Bundle goes
 * out together with an output Bundle, and the callback gets that output or a dead-service error.
 */
package cn.dradaria.trafficcontrol.service;

import android.os.Bundle;
import android.os.RemoteException;

import cn.dradaria.analytic.interfaces.RemoteDataCallback;
import cn.dradaria.analytic.util.NeoLog;
import cn.dradaria.trafficcontrol.interfaces.IDataTransfer;

public class NoCommonInfoSyncRequest extends ServiceRequest {
	private static final String TAG = NoCommonInfoSyncRequest.class.getSimpleName();
	private Bundle mInBundle;
	
	public NoCommonInfoSyncRequest(Bundle inBundle, RemoteDataCallback callback) {
		super(callback);
		mInBundle = inBundle;
	}

	@Override
	protected void processRequest(IDataTransfer dataTransfer) {
		Bundle outBundle = new Bundle();
		// With no callback nothing is sent at all, the transfer included.
		if(mCallback != null) {
			try {
				mCallback.onStart();
				// outBundle is passed to transfer and then, as it stands afterwards, to onSuccess.
				dataTransfer.transfer(mInBundle, outBundle);
				NeoLog.i(TAG, "transfer");
				mCallback.onSuccess(outBundle);				
			} catch (RemoteException e) {
				e.printStackTrace();
				NeoLog.e(TAG, "processRequest RemoteException");
				mCallback.onException(ServiceErrorCode.ERROR_REMOTE_SERVICE_DIE);
			}			
		}
	}
	
}
