/*
 * Wraps one asynchronous send of an input Bundle through IDataTransfer as a ServiceRequest,
 * reporting start, success or a dead remote service to the callback.
 */
package cn.dradaria.trafficcontrol.service;

import android.os.Bundle;
import android.os.RemoteException;

import cn.dradaria.analytic.interfaces.RemoteDataCallback;
import cn.dradaria.analytic.util.NeoLog;
import cn.dradaria.trafficcontrol.interfaces.IDataTransfer;

public class CommonInfoAsyncRequest extends ServiceRequest {
	private static final String TAG = CommonInfoAsyncRequest.class.getSimpleName();
	private Bundle mInBundle;
	
	public CommonInfoAsyncRequest(Bundle inBundle, RemoteDataCallback callback) {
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
				dataTransfer.transferAsync(mInBundle);
				// transferAsync takes only the input, so success is reported with the new empty
				// Bundle.
				mCallback.onSuccess(outBundle);				
			} catch (RemoteException e) {
				e.printStackTrace();
				NeoLog.e(TAG, "processRequest RemoteException");
				mCallback.onException(ServiceErrorCode.ERROR_REMOTE_SERVICE_DIE);
			}			
		}
	}
}
