/*
 * Singleton that checks over HTTP for a newer app version, turns the returned VersionData into a
 * DownloadRequest, and hands that request to a download service scheduled through
 * UpgradeScheduler. The service reports back through the binder stub mDownloadProxy, which updates
 * the tracked request's state and relays each event to the registered download listeners.
 * getVersion caches the latest VersionData, which the error and completion callbacks later use for
 * reporting and which install falls back to in silent mode. The tracked request's state, set only
 * by those callbacks, decides whether pauseDownload sends anything.
 */
package cn.dradaria.upgrade.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.dradaria.upgrade.constants.HttpConstants;
import cn.dradaria.upgrade.http.DownloadRequest;
import cn.dradaria.upgrade.http.HttpRequestManager;
import cn.dradaria.upgrade.http.IDownLoadListener;
import cn.dradaria.upgrade.http.IGetVersionListener;
import cn.dradaria.upgrade.model.VersionData;
import cn.dradaria.upgrade.service.DownloadBinderProxy;
import cn.dradaria.upgrade.service.UpgradeScheduler;
import cn.dradaria.upgrade.util.CommonUtils;
import cn.dradaria.upgrade.util.MD5Util;
import cn.dradaria.upgrade.util.NuLog;
import cn.dradaria.upgrade.util.ReportUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class NubiaUpgradeManager {
	private static final String TAG = "NubiaUpgradeManager";
	private static final int SILENT_DOWNLOAD = 1;
    private static final int SILENT_UPGRADE = 2;
	private static NubiaUpgradeManager sUpgradeManager;
	private String mAppKey;
	private String mSecretKey;
	private HttpRequestManager mRequestManager;
	private VersionData mVersionData;
	private DownloadRequest mDownloadRequest;
	private Context mContext;
	private NubiaUpdateConfiguration mUpdateConfiguration;
	/**
	 * Registered download listeners; addDownLoadListener uses indexOf, which compares with equals,
	 * so the same listener is added at most once.
	 */
	private ArrayList<IDownLoadListener> mDownLoadListeners = new ArrayList<IDownLoadListener>();
	/**
	 * Computed once in the constructor and used whenever the configuration's download path is null
	 * or empty.
	 */
	private String defaultDownloadPath = "";
	private NubiaUpgradeManager(Context context, String appKey, String SecretKey) {
		this.mAppKey = appKey;
		this.mSecretKey = SecretKey;
		mRequestManager = new HttpRequestManager();
		// The long-lived singleton keeps the application context rather than the context it was
		// given.
		mContext = context.getApplicationContext();
		defaultDownloadPath = CommonUtils.getInstance().getDefaultPath(context);
		// Default configuration: no mobile network, no notification, no silent download or
		// install. setConfiguration can replace it as a whole.
		NubiaUpdateConfiguration.Builder builer = new NubiaUpdateConfiguration.Builder();
		builer.setAllowMobileNetwork(false);
		builer.setAppName("Upgrade");
		builer.setShowNotification(false);
		builer.setSilentDownload(false);
		builer.setSilentInstall(false);
		builer.setNotificationUpdateOffset(1000);
		mUpdateConfiguration = builer.build();
	}

	/**
	 * 用来控制SDK的配置
	 * 
	 * @param configuration
	 */
	public void setConfiguration(NubiaUpdateConfiguration configuration) {
		// A null configuration is ignored and only logged, so the previous configuration stays in
		// force.
		if (configuration != null) {
			this.mUpdateConfiguration = configuration;
		} else {
			NuLog.e(TAG, "configuration is null, cancel setup.");
		}

	}
	/**
	 * 是否开启调试
	 * 
	 * @param mode
	 */
	public void debug(boolean mode) {
		HttpConstants.debug(mode);
		NuLog.debug(mode);
	}

	/**
	 * 获取单例
	 * 
	 * @param context
	 * @param appKey
	 * @param SecretKey
	 * @return
	 */
	public static NubiaUpgradeManager getInstance(Context context,
			String appKey, String SecretKey) {
		// The class lock makes concurrent first calls create a single instance. Every later call
		// returns that instance and ignores the context, appKey and SecretKey it is passed.
		synchronized (NubiaUpgradeManager.class) {
			if (sUpgradeManager == null) {
				sUpgradeManager = new NubiaUpgradeManager(context, appKey,
						SecretKey);
			}
			return sUpgradeManager;
		}

	}

	/**
	 * 显示sdk版本|versionCode
	 * 
	 * @return
	 */
	public String getSDKVersionInfo() {
		String versionInfo = "";
		versionInfo = "versionName:V1.6.4, versionCode:1185";
		return versionInfo;
	}

	/**
	 * 获取最新版本
	 * 
	 * @param context
	 * @param listener
	 */

	public void getVersion(final Context context,
			final IGetVersionListener listener) {
		NuLog.i(TAG, getSDKVersionInfo());
		// The install event is checked and reported before each version request.
		ReportUtils.checkInstallEvent(context, mAppKey, mSecretKey);
		mRequestManager.getVersion(context, mAppKey, mSecretKey,
				new IGetVersionListener() {

					@Override
					public void onGetNewVersion(VersionData data) {
						NuLog.i(TAG, "got a new version.");
						NuLog.d(TAG, "(new version data) " + data.toString());
						// Cached so that the download error and completion callbacks can report
						// the from and to version codes, and so that install can use it when no
						// data is given.
						mVersionData = data;
						if (listener != null) {
							listener.onGetNewVersion(data);
						}
						// A silent download starts here only when the data marks an update and
						// Wi-Fi is connected. Otherwise nothing is downloaded until startDownload
						// or install is called.
						if (mUpdateConfiguration.isSilentDownload()
								&& data.isUpdate()) {
							if (CommonUtils.getInstance()
									.isWifiConnected(context)) {
								NuLog.i(TAG,
										"in silent download mode, so start downloading.");
								startDownload(context, data);
							}

						}

					}

					@Override
					public void onGetNoVersion() {
						NuLog.i(TAG, "no new version to upgrade.");
						if (listener != null) {
							listener.onGetNoVersion();
						}
					}

					@Override
					public void onError(int errorCode) {
						NuLog.e(
								TAG,
								"error occurred when try to get new version. error_code:"
										+ errorCode);
						if (listener != null) {
							listener.onError(errorCode);
						}
					}
				});
	}

	/**
	 * 开始下载apk
	 * 
	 * @param context
	 * @param data
	 */
	public void startDownload(Context context, VersionData data) {
		if (data == null) {
			NuLog.e(TAG, "cancel download, because versionData is null.");
			return;
		}
		// The request is built from the version data and the current configuration. Its path falls
		// back to the default when the configured path is null or empty.
		DownloadRequest request = new DownloadRequest();
		request.setApkUrl(data.getApkUrl());
		request.setAppName(data.getPackageName());
		request.setFileSize(data.getFileSize());
		String downloadApkPath = mUpdateConfiguration.getDownloadPath();
		if (downloadApkPath == null || TextUtils.isEmpty(downloadApkPath)) {
			downloadApkPath = defaultDownloadPath;
		}
		request.setDownLoadPath(downloadApkPath);
		request.setDstVersion(data.getToVersionCode());
		request.setFromVersion(data.getFromVersionCode());
		request.setCheckSumNew(data.getCheckSumNew());
		request.setCheckSumPatch(data.getCheckSumPatch());
		// A non-empty patch checksum marks the request as a patch download. A null or empty one
		// means the full apk.
		if (data.getCheckSumPatch() != null
				&& !TextUtils.isEmpty(data.getCheckSumPatch())) {
			request.setIsPatch(true);
		} else {
			request.setIsPatch(false);
		}
		request.setStorageLimit(mUpdateConfiguration.getDownloadStorageLimit());
		// When a file named after the new checksum already exists and its MD5 matches, completion
		// is signalled straight through the proxy with isDownloaded true. This skips both the
		// service and the completion report.
		boolean isApkFileExist = isApkExist(data);
		if (isApkFileExist) {
			try {
				mDownloadProxy.onDownloadComplete(new File(request.getDownloadPath(), data.getCheckSumNew()).getPath(),true);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			// Otherwise the request goes to the service with the SILENT_DOWNLOAD command (1).
			startDownload(context, request, mDownloadProxy, SILENT_DOWNLOAD);
		}
	}
	/**
	 * Sends a request to the download service. The configuration and the request are flattened
	 * into byte arrays and packed into a bundle together with the binder proxy, the credentials
	 * and the command, and the intent is handed to UpgradeScheduler with the current
	 * configuration.
	 */
	@SuppressLint("NewApi")
	private void startDownload(Context context, DownloadRequest request,
			DownloadBinderProxy.Stub proxy, int cmd) {
		// 1.添加下载对象,并对其进行初始化
		// 2.下载对象
		// 3.将对象包装到Intent中发送去启动下载服务
		if (request == null || TextUtils.isEmpty(request.getUrl())) {
			try {
				NuLog.e(TAG, "cancel download, because download url is empty.");
				// An empty URL is reported as error 1003 through the same proxy, so listeners
				// receive it as a download error. No request is recorded in that case.
				mDownloadProxy.onDownloadError(1003);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return;
		}
		if (request.getDownloadPath() == null
				|| TextUtils.isEmpty(request.getDownloadPath())) {
			request.setDownLoadPath(defaultDownloadPath);
		}
		// Only the first request is kept and set to PREPARE. Later requests are still sent, but
		// the state callbacks keep updating this first object.
		if (mDownloadRequest == null) {
			mDownloadRequest = request;
			mDownloadRequest.mState = DownloadRequest.State.PREPARE;
		}

		Parcel configurationParcel = Parcel.obtain();
		// Each parcel is marshalled into raw bytes and recycled once the bytes are copied out.
		// This lets the receiving side rebuild the configuration and the request from the bundle.
		configurationParcel.setDataPosition(0);
		mUpdateConfiguration.writeToParcel(configurationParcel, 0);
		byte[] configuration = configurationParcel.marshall();
		configurationParcel.recycle();

		Parcel requestParcel = Parcel.obtain();
		request.writeToParcel(requestParcel, 0);
		byte[] requests = requestParcel.marshall();
		requestParcel.recycle();
		Intent downIntent = new Intent();
		Bundle data = new Bundle();
		data.putByteArray("ConfigurationData", configuration);
		data.putByteArray("downloadRequest", requests);
		// Bundle.putBinder exists only from API level 18. Older levels call putIBinder by
		// reflection, and any failure there is only printed, which leaves the bundle without the
		// proxy.
		if (android.os.Build.VERSION.SDK_INT >= 18) {
			data.putBinder("downLoadBinderProxy", proxy);
		} else {
			NuLog.d(TAG, "android build sdk version < 18.");
			try {
				Class<?> clazz = Class.forName("android.os.Bundle");
				Method method = clazz.getMethod("putIBinder", String.class,
						IBinder.class);
				method.invoke(data, "downLoadBinderProxy", proxy);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}

		}
		data.putString("authid", mAppKey);
		data.putString("authkey", mSecretKey);
		// cmd is SILENT_DOWNLOAD (1) when called from startDownload and SILENT_UPGRADE (2) when
		// called from install.
		data.putInt("cmd", cmd);
		downIntent.putExtras(data);
		UpgradeScheduler.schedule(context, downIntent, mUpdateConfiguration);
	}
	/**
	 * 添加下载监听
	 * 
	 * @param listener
	 */
	public void addDownLoadListener(IDownLoadListener listener) {
		if (listener != null) {
			if (mDownLoadListeners.indexOf(listener) == -1) {
				mDownLoadListeners.add(listener);
			}
		}

	}
	/**
	 * 移除下载监听
	 * 
	 * @param listener
	 */
	public void removeDownloadListener(IDownLoadListener listener) {
		if (listener != null) {
			// Removing a listener that was never added has no effect.
			mDownLoadListeners.remove(listener);
		}
	}
	/**
	 * Binder stub the download service calls back into. Start, resume, pause and progress reach
	 * listeners only when silent download is off, while error and completion always reach them.
	 */
	private DownloadBinderProxy.Stub mDownloadProxy = new DownloadBinderProxy.Stub() {

		@Override
		public void onStartDownload() throws RemoteException {
			NuLog.d(TAG, "download start.");
			if (mDownloadRequest != null) {
				mDownloadRequest.mState = DownloadRequest.State.RUNNING;
			}
			if (!mUpdateConfiguration.isSilentDownload()
					&& mDownLoadListeners != null && mDownLoadListeners.size() > 0) {
				// Iterates the live list, unlike the error and completion callbacks, which iterate
				// over a copy.
				for (IDownLoadListener downloadListener : mDownLoadListeners) {
					downloadListener.onStartDownload();

				}
			}
		}

		@Override
		public void onResumeDownload() throws RemoteException {
			NuLog.d(TAG, "download resume.");
			if (mDownloadRequest != null) {
				mDownloadRequest.mState = DownloadRequest.State.RUNNING;
			}

			if (!mUpdateConfiguration.isSilentDownload()
					&& mDownLoadListeners != null && mDownLoadListeners.size() > 0) {
				if (!mUpdateConfiguration.isSilentDownload()) {
					for (IDownLoadListener downloadListener : mDownLoadListeners) {
						downloadListener.onResumeDownload();

					}
				}

			}
		}

		@Override
		public void onDownloadPause() throws RemoteException {
			NuLog.d(TAG, "download pause.");
			if (mDownloadRequest != null) {
				mDownloadRequest.mState = DownloadRequest.State.PAUSE;
			}

			if (!mUpdateConfiguration.isSilentDownload()
					&& mDownLoadListeners != null && mDownLoadListeners.size() > 0) {
				if (!mUpdateConfiguration.isSilentDownload()) {
					for (IDownLoadListener downloadListener : mDownLoadListeners) {
						downloadListener.onDownloadPause();

					}
				}

			}
		}

		@Override
		public void onDownloadError(int errorCode) throws RemoteException {
			// Error codes 1002 and 1006 are neither reported nor mark the request as ERROR. For
			// example, 1002 arriving while RUNNING leaves the state RUNNING, so isUpgrading stays
			// true.
			boolean flag = true;
			if (errorCode == 1002 || errorCode == 1006) {
				flag = false;
			}
			NuLog.w(TAG, "download error. (error code)" + errorCode + " report:"+ flag);
			if (mDownloadRequest != null
					&& errorCode != 1002
					&& errorCode != 1006) {
				mDownloadRequest.mState = DownloadRequest.State.ERROR;
			}

			//download errorCode, report.
			try {
				// Reported with result code 1. Version codes that do not parse as integers throw,
				// and the exception is caught and logged so listeners are still notified.
				if (mVersionData != null && mContext != null && flag) {
					ReportUtils.report(mContext, mAppKey, mSecretKey,
							Integer.parseInt(mVersionData.getFromVersionCode()),
							Integer.parseInt(mVersionData.getToVersionCode()),
							1);
				}
			} catch (Exception e) {
				NuLog.w(TAG, "catch an exception:" + e.getMessage());
			}

			if (mDownLoadListeners != null && mDownLoadListeners.size() > 0) {
				// A copy is iterated so a listener can remove itself during the callback.
				for (IDownLoadListener downloadListener : new ArrayList<IDownLoadListener>(mDownLoadListeners)) {
					downloadListener.onDownloadError(errorCode);

				}
			}
		}

		@Override
		public void onDownloadComplete(String apkPath,boolean isDownloaded) throws RemoteException {
			NuLog.i(TAG, "download complete. (path)" + apkPath);
			//download completed ,report.
			try {
				// Only a real download (isDownloaded false) is reported, with result code 2. The
				// existing-file shortcut in startDownload passes true and skips the report.
				if(!isDownloaded){
				if (mVersionData != null && mContext != null) {
					ReportUtils.report(mContext, mAppKey, mSecretKey,
						Integer.parseInt(mVersionData.getFromVersionCode()),
						Integer.parseInt(mVersionData.getToVersionCode()),
						2);
				}
			}
			} catch (Exception e) {
				NuLog.w(TAG, "catch an exception:" + e.getMessage());
			}

			if (mDownloadRequest != null) {
				mDownloadRequest.mState = DownloadRequest.State.COMPLETE;
			}

			if (mDownLoadListeners != null && mDownLoadListeners.size() > 0) {
				for (IDownLoadListener downloadListener : new ArrayList<IDownLoadListener>(mDownLoadListeners)) {
					downloadListener.onDownloadComplete(apkPath);

				}
			}
		}

		@Override
		public void onDownloadProgress(int percent) throws RemoteException {
			NuLog.d(TAG, "onDownloadProgress:" + percent);
			if (!mUpdateConfiguration.isSilentDownload()
					&& mDownLoadListeners != null && mDownLoadListeners.size() > 0) {
				for (IDownLoadListener downloadListener : mDownLoadListeners) {
					downloadListener.onDownloadProgress(percent);
				}
			}
		}

		@Override
		public int onDownloadCallingPid() throws RemoteException {
			// Returns the process id of the app that owns this stub.
			int callingPid = android.os.Process.myPid();
			NuLog.d(TAG, "onDownloadCallingPid:" + callingPid);
			return callingPid;
		}

	};

	/**
	 * Builds the same request as startDownload, but without the existing-file check, and sends the
	 * SILENT_UPGRADE command (2). In silent-download mode a null data falls back to the
	 * VersionData cached by the last getVersion.
	 */
	public void install(Context context, VersionData data) {
		if (mUpdateConfiguration.isSilentDownload() && data == null) {
			data = mVersionData;
		}
		if (data == null) {
			NuLog.e(TAG, "fail to install!!! because versionData is null. ");
			return;
		}
		DownloadRequest request = new DownloadRequest();
		request.setApkUrl(data.getApkUrl());
		request.setFileSize(data.getFileSize());
		request.setAppName(data.getPackageName());
		String downloadApkPath = mUpdateConfiguration.getDownloadPath();
		if (downloadApkPath == null || TextUtils.isEmpty(downloadApkPath)) {
			downloadApkPath = defaultDownloadPath;
		}
		request.setDownLoadPath(downloadApkPath);
		request.setDstVersion(data.getToVersionCode());
		request.setFromVersion(data.getFromVersionCode());
		request.setCheckSumNew(data.getCheckSumNew());
		request.setCheckSumPatch(data.getCheckSumPatch());
		request.setStorageLimit(mUpdateConfiguration.getDownloadStorageLimit());
		if (data.getCheckSumPatch() != null
				&& !TextUtils.isEmpty(data.getCheckSumPatch())) {
			request.setIsPatch(true);
		} else {
			request.setIsPatch(false);
		}
		startDownload(context, request, mDownloadProxy, SILENT_UPGRADE);
	}

	public void pauseDownload() {
		// A pause broadcast is sent only while the tracked request is PREPARE or RUNNING. With no
		// request, or one that has paused, errored or completed, nothing is sent.
		if (isUpgrading()) {
			Intent intent = new Intent();
			intent.setAction("command_pause");
			NuLog.d(TAG, "pause downloading.");
			// The pause command is an intent with action "command_pause", broadcast through the
			// application context.
			mContext.sendBroadcast(intent);
		}
	}

	private boolean isUpgrading() {
		boolean flag = false;
		// The field is read once into a local so both state checks see the same request.
		DownloadRequest request = mDownloadRequest;
		if (request != null) {
			DownloadRequest.State state = request.getState();
			if (state == DownloadRequest.State.PREPARE
					|| state == DownloadRequest.State.RUNNING) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * Looks for a file named after the new checksum inside the download directory and appends a
	 * separator if the directory lacks one. For example, directory "/d/up" and checksum "ab12"
	 * give "/d/up/ab12". The file counts as present only if its MD5 equals the checksum, ignoring
	 * case; a null MD5 counts as absent.
	 */
	public boolean isApkExist(VersionData data) {
		String downloadPath = mUpdateConfiguration.getDownloadPath();
		if (downloadPath == null || TextUtils.isEmpty(downloadPath)) {
			downloadPath = defaultDownloadPath;
		}
		if (!downloadPath.endsWith(File.separator)) {
			downloadPath = downloadPath + File.separator;
		}
		String filePath = downloadPath + data.getCheckSumNew();
		File file = new File(filePath);
		boolean isExist = file.exists();
		if (isExist) {
			String fileMd5 = MD5Util.getFileMD5(filePath);
			if (fileMd5 == null) {
				isExist = false;
			} else if (fileMd5.equalsIgnoreCase(data.getCheckSumNew())) {
				isExist = true;
			} else {
				isExist = false;
			}
		}
		return isExist;
	}
    public String getDeviceId(){
    	// Delegates to CommonUtils with the stored application context.
    	return CommonUtils.getDeviceId(mContext);
    }
}
