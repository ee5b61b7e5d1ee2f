/*
 * Base for remote calls run as a Runnable: the caller sets the IDataTransfer, then run hands it to
 * the subclass's processRequest.
 */
package cn.dradaria.trafficcontrol.service;

import cn.dradaria.analytic.interfaces.RemoteDataCallback;
import cn.dradaria.trafficcontrol.interfaces.IDataTransfer;

/**
 * 远程服务调用请求
 */
public abstract class ServiceRequest implements Runnable{
	protected RemoteDataCallback mCallback;   //调用结果回调
	private IDataTransfer mDataTransfer;   //调用接口
	
	public ServiceRequest(RemoteDataCallback callback) {
		mCallback = callback;
	}
	
	/**
	 * Must be called before run, which passes whatever is stored, null included.
	 */
	public void setDataTransfer(IDataTransfer datatransfer) {
		mDataTransfer = datatransfer;
	}
	
	public void run() {
		processRequest(mDataTransfer);
	}
	
	protected abstract void processRequest(IDataTransfer dataTransfer);
}
