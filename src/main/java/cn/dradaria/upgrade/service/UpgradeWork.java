/*
 * Runs one app-upgrade job for a host component that calls onCreate, onStartCommand and onDestroy
 * in the manner of a service lifecycle. onStartCommand rebuilds the update configuration and
 * download request from marshalled Parcel bytes in the intent extras and takes a remote callback
 * binder. It then posts a check to a private HandlerThread, which either installs an APK that is
 * already present or starts a download through HttpDownloadManager. DownloadCallback forwards
 * download events to the remote binder and sends start and progress to UIHandler for the
 * notification. Completion goes back to the worker thread, where handleDownComplete checks MD5
 * sums, applies a patch for patch requests and reports the result. Ending the work goes through
 * stopSelf, which only tells the WorkListener; onDestroy must still be called to unregister the
 * receivers and quit the worker looper.
 */
package cn.dradaria.upgrade.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import cn.dradaria.upgrade.api.NubiaUpdateConfiguration;
import cn.dradaria.upgrade.http.DownloadRequest;
import cn.dradaria.upgrade.http.HttpDownloadManager;
import cn.dradaria.upgrade.http.IDownLoadListener;
import cn.dradaria.upgrade.util.CommonUtils;
import cn.dradaria.upgrade.util.InstallUtil;
import cn.dradaria.upgrade.util.MD5Util;
import cn.dradaria.upgrade.util.NuLog;

import com.zupgrade.sdk.util.Bsdiff;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;

/**
 *
 * 此类对外提供标准service接口, 内部实际上并不是一个service
 *
 */
class UpgradeWork {

    /**
     * onCreate appends "-" and the instance name, so log lines from separate instances can be told
     * apart.
     */
    private String TAG = "UpgradeWork";
    /**
     * SDK level from which normalInstall switches from a file URI to a FileProvider content URI.
     */
    private static final int VERSION_N = 24;
    /**
     * One id is shared by startNotification, the progress updates and the cancel in onDestroy, so
     * they all act on the same notification.
     */
    private static final int NOTIFICATION_ID = 3;
    /**
     * DOWNLOAD_PROGRESS_MSG and START_NOTIFICATION are handled by UIHandler; the three MSG_ codes
     * below are handled by ServiceHandler on the worker thread.
     */
    private static final int DOWNLOAD_PROGRESS_MSG = 103;
    private static final int START_NOTIFICATION = 10000;
    private static final int MSG_CHECK_INSTALL = 100;
    private static final int MSG_KILL_SERVICE = 101;
    private static final int MSG_DOWNLOAD_COMPLETE = 102;

    /**
     * Holds the application context, never the caller's context, so that no shorter-lived
     * component is retained.
     */
    private Context mContext;
    private HttpDownloadManager mHttpDownloadManager;
    /**
     * Filled only while null, so later start commands keep the first parsed request even when
     * their extras carry another one.
     */
    private DownloadRequest mRequest;
    private DownloadCallback mDownloadCallback;
    private UIHandler mHandler;
    private Notification.Builder mBuilder;
    /**
     * Passed unchanged to startDownload; each is null when the extras lack that key.
     */
    private String mAuthId = null;
    private String mAuthKey = null;
    private PackageManager mPackageManager;
    private NotificationManager mNotificationManager;

    /**
     * Set in MSG_CHECK_INSTALL by plain concatenation; it is both the install target and the
     * output file of a patch.
     */
    private String mDstApkFilePath;

    /**
     * Replaced on every onStartCommand whose intent carries extras.
     */
    NubiaUpdateConfiguration mUpdateConfiguration;
    /**
     * Content text of the notification, also used as the prefix of the progress text.
     */
    private String mSubNotification;

    /**
     * Volatile, so the handler assigned in onCreate is seen by any thread that later posts to it.
     */
    private volatile Handler mServiceHandler;

    private volatile Looper mServiceLooper;

    private WorkListener mWorkListener;

    private Notification mNotification;

    /**
     * Remote listener; each RemoteException sets it to null, so later events are no longer
     * forwarded.
     */
    private DownloadBinderProxy mDownloadBinderProxy;

    /**
     * Channel id "1" is created with IMPORTANCE_MIN on O and later; UIHandler repeats the literal
     * "1", so the two must change together.
     */
    private String channelName="channel_name";
    private String channelId="1";

    private BroadcastReceiver mInstallResultReceiver = new InstallUtil.InstallResultReceiver();

    /**
     * A "command_pause" broadcast pauses the running download; the manager may be null only before
     * onCreate.
     */
    private BroadcastReceiver mCommandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals("command_pause")) {
                if (mHttpDownloadManager != null) {
                    mHttpDownloadManager.pauseDownload();
                }
            }
        }
    };


    /**
     * Must run before onStartCommand, which posts to mServiceHandler. UIHandler uses the default
     * Handler constructor, so its messages and the WorkListener call run on the thread that calls
     * onCreate.
     */
    public void onCreate(Context context, String name) {
        mContext = context.getApplicationContext();

        TAG = TAG + "-" + name;

        IntentFilter pauseFilter = new IntentFilter();
        pauseFilter.addAction("command_pause");
        // Both receivers registered here are unregistered in onDestroy; unregistering a receiver
        // that was never registered throws IllegalArgumentException, so the calls must stay
        // paired.
        registerReceiver(mCommandReceiver, pauseFilter);

        IntentFilter installResultFilter = new IntentFilter();
        installResultFilter.addAction("cn.dradaria.upgrade.action.InstallResultReceiver");
        registerReceiver(mInstallResultReceiver, installResultFilter);

        mPackageManager = mContext.getPackageManager();
        mDownloadCallback = new DownloadCallback(this);
        mHttpDownloadManager = new HttpDownloadManager(mContext);
        mHandler = new UIHandler(this);

        // Install checks, MD5 checks and patching run on this thread instead of the caller's.
        HandlerThread thread = new HandlerThread( name + "-DownloadAndInstall");
        thread.start();
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    /**
     * An intent with no extras does nothing. A null intent is logged as a restart and ends the
     * work, since no configuration or request can be rebuilt from it.
     */
    public void onStartCommand(Intent intent) {
        if (intent != null) {
            Bundle data = intent.getExtras();
            if (data != null) {
                //get Configuration
                Parcel parcelConfig = Parcel.obtain();
                byte[] dataC =  data.getByteArray("ConfigurationData");
                // Precondition: the extras carry the "ConfigurationData" byte array; a missing
                // array is null, and dataC.length then throws.
                parcelConfig.unmarshall(dataC, 0, dataC.length);
                // unmarshall leaves the data position at the end; without the rewind,
                // createFromParcel would read from the end instead of the first byte.
                parcelConfig.setDataPosition(0);
                mUpdateConfiguration = NubiaUpdateConfiguration.CREATOR.createFromParcel(parcelConfig);
                // recycle returns the Parcel to the pool, so it must come after createFromParcel
                // has read it.
                parcelConfig.recycle();
                //通知栏显示的内容
                mSubNotification = mUpdateConfiguration.getNotificationContent();

                //get binderProxy
                mDownloadBinderProxy = generateBinderProxy(data);

                if (mRequest == null) {
                    //get Request
                    Parcel parcelRequest = Parcel.obtain();
                    byte[] dataR =  data.getByteArray("downloadRequest");
                    parcelRequest.unmarshall(dataR, 0, dataR.length);
                    parcelRequest.setDataPosition(0);
                    mRequest = DownloadRequest.CREATOR.createFromParcel(parcelRequest);
                    parcelRequest.recycle();
                }

                //get authid and authkey
                mAuthId = data.getString("authid");
                mAuthKey = data.getString("authkey");

                // Each start command with extras queues one more check, handled in order on the
                // worker thread.
                mServiceHandler.sendEmptyMessage(MSG_CHECK_INSTALL);

            }
        } else {
            NuLog.e(TAG, ":UpgradeWork Restart!!!");
            mServiceHandler.sendEmptyMessage(MSG_KILL_SERVICE);
        }
    }

    /**
     * On API 18 and later this reads the binder with Bundle.getBinder; before that it calls
     * getIBinder by reflection. Any reflection failure is printed and yields null, which callers
     * treat as having no remote listener.
     */
    private DownloadBinderProxy generateBinderProxy(Bundle data) {
        DownloadBinderProxy binderProxy = null;
        if (Build.VERSION.SDK_INT >= 18) {
            IBinder binder = data.getBinder("downLoadBinderProxy");
            binderProxy = (DownloadBinderProxy.Stub.asInterface(binder));
        } else {
            //反射兼容之前版本的接口
            NuLog.d(TAG, "Build.VERSION.SDK_INT < 18");
            try {
                Class<?> bundle = Class.forName("android.os.Bundle");
                Method ibinder = bundle.getMethod("getIBinder", String.class);
                IBinder binder = (IBinder) ibinder.invoke(data, "downLoadBinderProxy");
                binderProxy = DownloadBinderProxy.Stub.asInterface(binder);
            }catch (ClassNotFoundException e){
                e.printStackTrace();
            }catch (NoSuchMethodException e){
                e.printStackTrace();
            }catch (IllegalAccessException e){
                e.printStackTrace();
            }catch (IllegalArgumentException e){
                e.printStackTrace();
            }catch (InvocationTargetException e){
                e.printStackTrace();
            }
        }
        return binderProxy;
    }

    /**
     * Builds a fresh proxy from the bundle and asks the remote side for its pid. The result is -1
     * when data is null, when no binder is found, or when the call throws.
     */
    public int getDownloadCallingPid(Bundle data) {
        int pid = -1;
        DownloadBinderProxy binderProxy;
        if (data != null) {
            binderProxy = generateBinderProxy(data);
            if (binderProxy != null) {
                try {
                    pid = binderProxy.onDownloadCallingPid();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return pid;
    }

    /**
     * Runs on the UIHandler thread through START_NOTIFICATION. Without a positive icon id no
     * notification is posted and mBuilder stays null, which makes the later progress updates skip
     * themselves.
     */
    @SuppressLint("NewApi")
    private void startNotification() {
        if (mUpdateConfiguration.getIconId() <= 0) {
            NuLog.w(TAG, "start notification fail, iconId invalid!");
        } else {
            mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists is allowed, so repeated calls do not
                // fail.
                NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_MIN);
                mNotificationManager.createNotificationChannel(channel);
            }
            mBuilder = new Notification.Builder(mContext);
            mBuilder.setSmallIcon(mUpdateConfiguration.getIconId());
            mBuilder.setAutoCancel(true);
            String title = mUpdateConfiguration.getNotificationTitle();
            // An empty configured title falls back to the app name.
            if (TextUtils.isEmpty(title)) {
                title = mUpdateConfiguration.getAppName();
            }

            mBuilder.setContentTitle(title);
            if (!TextUtils.isEmpty(mSubNotification)) {
                mBuilder.setContentText(mSubNotification);
            }
            mBuilder.setWhen(System.currentTimeMillis());
            int version = android.os.Build.VERSION.SDK_INT;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder.setChannelId(channelId);
            }

            // build() exists from API 16; older levels use getNotification().
            if (version >= 16) {
                mNotification = mBuilder.build();
            } else {
                mNotification = mBuilder.getNotification();
            }
            NuLog.d(TAG, "startNotification title:"+title+" contentText:"+mSubNotification);
            mNotificationManager.notify(NOTIFICATION_ID, mNotification);
        }
    }

    /**
     * Looper.quit discards pending messages, so a delayed MSG_KILL_SERVICE still queued is
     * dropped. The cancel also runs when startNotification never ran, fetching the manager for
     * that purpose.
     */
    public void onDestroy() {
        unregisterReceiver(mCommandReceiver);
        unregisterReceiver(mInstallResultReceiver);

        if (mHttpDownloadManager != null) {
            mHttpDownloadManager.releaseDownload();
        }

        mServiceLooper.quit();

        if (mNotificationManager != null) {
            mNotificationManager.cancel(NOTIFICATION_ID);
        } else {
            mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(NOTIFICATION_ID);
        }
        NuLog.i(TAG, ":UpgradeWork onDestroy.");
    }

    /**
     * Passes the APK to the system installer through ACTION_VIEW and does nothing if the file is
     * missing. FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called from a
     * non-Activity context.
     */
    private void normalInstall(Context context, String apkFilePath) {
        File file = new File(apkFilePath);
        if (file.exists()) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            Uri uri = null;
            if (Build.VERSION.SDK_INT >= VERSION_N){
                //Android 7.0安装时需要URI类型以content://开头
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // getUriForFile throws IllegalArgumentException unless a FileProvider with the
                // authority package name plus ".FileProvider" is declared and covers this file.
                uri = FileProvider.getUriForFile(context.getApplicationContext(), context.getPackageName()+".FileProvider", file);
            }else {
                uri = Uri.fromFile(file);
            }

            i.setDataAndType(uri, "application/vnd.android.package-archive");
            NuLog.iDebug(TAG, "fileUri="+uri.toString());
            // Asks the installer not to treat the package as coming from an unknown source.
            i.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
            context.startActivity(i);
        }
    }

    /**
     * On API 28 and later it delegates to InstallUtil.installAPI28, and only a return value of 1
     * counts as success. Earlier levels chmod the file to 644 so the package manager can read it,
     * then run "pm install" with -r (replace) for user 0, naming this package as installer. Only
     * output containing "Success" returns true; null, empty or any other output returns false.
     */
    private boolean silentInstall(Context context, String filePath) {
        if (Build.VERSION.SDK_INT >= 28) { //Android P
            int ret = InstallUtil.installAPI28(context, filePath);
            return ret == 1;
        }else{
            CommonUtils.doExec(new String[]{"chmod", "644", filePath});
            String result = CommonUtils.doExec(new String[]{"pm", "install", "--user", "0", "-r", "-i", mContext.getApplicationContext().getPackageName(), filePath});
            if (!TextUtils.isEmpty(result) && result.contains("Success")) {
                NuLog.i(TAG, "(silent install SUCCESS)" + result);
                return true;
            } else {
                NuLog.w(TAG, "(silent install FAIL)" + result);
                return false;
            }
        }
    }

    /**
     * Runs on the HandlerThread created in onCreate, so its work never blocks the caller's thread.
     */
    private class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CHECK_INSTALL:
                    // This check decides between installing right away and downloading first.
                    boolean isFileExist = CommonUtils.getInstance().isNewVersionApkExist(mRequest);

                    // No separator is added: "/sdcard/dl/" plus "app.apk" gives
                    // "/sdcard/dl/app.apk", so the download path must end with one.
                    mDstApkFilePath = mRequest.getDownloadPath() + mRequest.getSaveFileName();

                    // In both branches a failed silent install falls back to the system installer.
                    if (!mRequest.getIsPatch()) {
                        if (isFileExist) {
                            NuLog.d(TAG, "(apk file to be install)"+mDstApkFilePath);
                            if (!mUpdateConfiguration.isSilentInstall()) {
                                normalInstall(mContext, mDstApkFilePath);
                            } else {
                                boolean res = silentInstall(mContext, mDstApkFilePath);
                                if (!res) {
                                    NuLog.e(TAG, "silent install fail. try normal install.");
                                    normalInstall(mContext, mDstApkFilePath);
                                }
                            }
                            // The work ends 2000 ms later instead of at once.
                            mServiceHandler.sendEmptyMessageDelayed(MSG_KILL_SERVICE, 2000);
                        } else {
                            mHttpDownloadManager.startDownload(mContext, mRequest, mDownloadCallback, mAuthId, mAuthKey);
                        }
                    } else {
                        // For a patch request the same check decides whether mDstApkFilePath can
                        // be installed directly.
                        boolean isPatch = isFileExist;

                        if (isPatch) {
                            if (!mUpdateConfiguration.isSilentInstall()) {
                                normalInstall(mContext, mDstApkFilePath);
                            } else {
                                boolean res = silentInstall(mContext, mDstApkFilePath);
                                if (!res) {
                                    NuLog.e(TAG, "SilentInstall PACH ERROR!!!");
                                    normalInstall(mContext, mDstApkFilePath);
                                }
                            }
                            mServiceHandler.sendEmptyMessageDelayed(MSG_KILL_SERVICE, 2000);
                        } else {
                            boolean isDownload = false;
                            if (!isDownload) {

                                // The download result comes back through DownloadCallback;
                                // MSG_DOWNLOAD_COMPLETE brings it to this thread.
                                mHttpDownloadManager.startDownload(mContext, mRequest, mDownloadCallback, mAuthId, mAuthKey);
                            }
                        }
                    }
                    break;
                case MSG_KILL_SERVICE:
                    stopSelf();
                    break;
                case MSG_DOWNLOAD_COMPLETE:
                    // obj is the path that onDownloadComplete received.
                    String path = (String)msg.obj;

                    handleDownComplete(path);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * For a patch, the downloaded file's MD5 must match getCheckSumPatch. The patch is then
     * applied to this app's installed APK to write mDstApkFilePath and deleted, and the output's
     * MD5 must match getCheckSumNew. For a full APK, the file itself must match getCheckSumNew.
     * Success reports the final path to the binder; a mismatch deletes the file and reports error
     * code 1005.
     */
    private void handleDownComplete (String temPath) {
        if (mRequest.getIsPatch()) {
            String temMd5 = MD5Util.getFileMD5(temPath);
            // A null MD5 ends the work early without telling the binder anything.
            if (temMd5 == null) {
                mServiceHandler.sendEmptyMessageDelayed(MSG_KILL_SERVICE, 2000);
                return;
            }

            // equalsIgnoreCase lets upper-case and lower-case hex digests match.
            if (temMd5.equalsIgnoreCase(mRequest.getCheckSumPatch())) {
                try {
                    // sourceDir of this app's own package is the old APK, so the patch always
                    // targets the running app.
                    ApplicationInfo applicationInfo = mPackageManager.getApplicationInfo(mContext.getPackageName(), 0);
                    String oldPath = applicationInfo.sourceDir;

                    Bsdiff bDiff = new Bsdiff();
                    bDiff.applyPatchToOldApk(oldPath, mDstApkFilePath, temPath);

                    // The patch file is deleted whether or not the output later verifies.
                    File file1 = new File(temPath);
                    if (file1.exists()) {
                        file1.delete();
                    }

                    temMd5 = MD5Util.getFileMD5(mDstApkFilePath);
                    if (temMd5 == null) {
                        mServiceHandler.sendEmptyMessageDelayed(MSG_KILL_SERVICE, 2000);
                        return;
                    }

                    if (temMd5.equalsIgnoreCase(mRequest.getCheckSumNew())) {
                        if (mDownloadBinderProxy !=null) {
                            // A RemoteException from this call is not caught by a nearer catch; it
                            // reaches the outer catch and is reported as error 1005.
                            mDownloadBinderProxy.onDownloadComplete(mDstApkFilePath, false);
                        }
                    } else {
                        File file = new File(mDstApkFilePath);
                        if (file.exists()) {
                            file.delete();
                        }

                        try {
                            if (mDownloadBinderProxy !=null) {
                                mDownloadBinderProxy.onDownloadError(1005);
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            mDownloadBinderProxy = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        if (mDownloadBinderProxy != null) {
                            mDownloadBinderProxy.onDownloadError(1005);
                        }
                    } catch (RemoteException re) {
                        re.printStackTrace();
                        mDownloadBinderProxy = null;
                    }
                }
            } else { // patch checksum mismatch
                File file = new File(temPath);
                if (file.exists()) {
                    file.delete();
                }

                if (mDownloadBinderProxy !=null) {
                    try {
                        mDownloadBinderProxy.onDownloadError(1005);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        mDownloadBinderProxy = null;
                    }
                }
            }
        } else {
            String temMd5 = MD5Util.getFileMD5(temPath);
            if (temMd5 == null) {
                mServiceHandler.sendEmptyMessageDelayed(MSG_KILL_SERVICE, 2000);
                return;
            }

            if (temMd5.equalsIgnoreCase(mRequest.getCheckSumNew())) {
                try {
                    if (mDownloadBinderProxy != null) {
                        mDownloadBinderProxy.onDownloadComplete(temPath, false);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    mDownloadBinderProxy = null;
                }
            } else { // delete
                File file = new File(temPath);
                if (file.exists()) {
                    file.delete();
                }

                try {
                    if (mDownloadBinderProxy != null) {
                        mDownloadBinderProxy.onDownloadError(1005);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    mDownloadBinderProxy = null;
                }
            }
        }

        // Reached by every branch except the early returns on a null MD5, which schedule their own
        // stop.
        mServiceHandler.sendEmptyMessageDelayed(MSG_KILL_SERVICE, 2000);
    }

    /**
     * Holds UpgradeWork weakly, so the download manager's reference to this listener does not keep
     * it alive; each method does nothing once the referent is gone.
     */
    private static class DownloadCallback implements IDownLoadListener {

        private WeakReference<UpgradeWork> mReference;

        /**
         * Time of the last progress post to UIHandler, starting at construction; used to throttle
         * notification updates.
         */
        private long mRealTime;

        public DownloadCallback(UpgradeWork upgradeWork) {
            mRealTime =  SystemClock.elapsedRealtime();
            mReference = new WeakReference<UpgradeWork>(upgradeWork);
        }

        @Override
        public void onStartDownload() {
            if (mReference != null && mReference.get() != null) {
                // The notification is built on the UIHandler thread, not on the thread running
                // this callback.
                mReference.get().mHandler.sendEmptyMessage(START_NOTIFICATION);
                if (mReference.get().mDownloadBinderProxy !=null) {
                    try {
                        mReference.get().mDownloadBinderProxy.onStartDownload();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        // Dropping the proxy after a failed call stops further attempts to reach
                        // the remote side.
                        mReference.get().mDownloadBinderProxy = null;
                    }
                }
            }
        }

        @Override
        public void onResumeDownload() {
            if (mReference != null && mReference.get() != null) {
                if (mReference.get().mDownloadBinderProxy !=null) {
                    try {
                        mReference.get().mDownloadBinderProxy.onResumeDownload();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        mReference.get().mDownloadBinderProxy = null;
                    }
                }
            }
        }

        @Override
        public void onDownloadError(int errorCode) {
            if (mReference != null && mReference.get() != null) {
                if (mReference.get().mDownloadBinderProxy !=null) {
                    try {
                        mReference.get().mDownloadBinderProxy.onDownloadError(errorCode);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        mReference.get().mDownloadBinderProxy = null;
                    }
                }
                // These error codes end the work; any other code leaves it running.
                switch (errorCode) {
                    case 1005:
                    case 1000:
                    case 1004:
                    case 2005:
                    case 1007:
                    case 1008:
                    case 2004:
                        mReference.get().stopSelf();
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void onDownloadPause() {
            if (mReference != null && mReference.get() != null) {
                if (mReference.get().mDownloadBinderProxy !=null) {
                    try {
                        mReference.get().mDownloadBinderProxy.onDownloadPause();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        mReference.get().mDownloadBinderProxy = null;
                    }
                }
                // A pause also ends the work, after the remote side has been told.
                mReference.get().stopSelf();
            }
        }

        @Override
        public void onDownloadComplete(String path) {
            if (mReference != null && mReference.get() != null) {
                Message msg = new Message();
                msg.what = MSG_DOWNLOAD_COMPLETE;
                msg.obj = path;
                // Moves checksum checks and patching onto the worker thread through
                // ServiceHandler.
                mReference.get().mServiceHandler.sendMessage(msg);
            }
        }

        @Override
        public void onDownloadProgress(int progress) {
            if (mReference != null && mReference.get() != null) {

                long newTime = SystemClock.elapsedRealtime();
                // The notification is updated only when a configuration exists, notifications are
                // enabled and the download is not silent.
                if ( mReference.get().mUpdateConfiguration != null
                    && mReference.get().mUpdateConfiguration.isShowNotification()
                     && !mReference.get().mUpdateConfiguration.isSilentDownload()) {
                    // Example with an offset of 500: last post at 1000 ms, a call at 1300 ms is
                    // skipped, and a call at 1600 ms posts and sets mRealTime to 1600. Progress of
                    // 100 or more always posts, so the final state is shown.
                    if ((newTime - mRealTime) >= mReference.get().mUpdateConfiguration.getNotificationUpdateOffset()
                            || progress >= 100) {        //最后一次更新状态
                        mRealTime = newTime;
                        Message msg = mReference.get().mHandler.obtainMessage(DOWNLOAD_PROGRESS_MSG, progress);
                        mReference.get().mHandler.sendMessage(msg);
                    }
                }
                // The remote side gets every progress value, without the notification's
                // throttling.
                if (mReference.get().mDownloadBinderProxy !=null) {
                    try {
                        mReference.get().mDownloadBinderProxy.onDownloadProgress(progress);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        mReference.get().mDownloadBinderProxy = null;
                    }
                }
            }
        }
    }

    /**
     * Stops nothing by itself: it posts onWorkTerminated to the UIHandler thread, and with no
     * listener set nothing happens.
     */
    public void stopSelf() {
        if (mWorkListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mWorkListener.onWorkTerminated();
                }
            });
        }
    }

    private void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 a runtime receiver must say whether other apps may reach it: the pause and
        // the install result come from this app alone.
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, filter);
        }
    }

    private void unregisterReceiver(BroadcastReceiver receiver) {
        mContext.unregisterReceiver(receiver);
    }

    /**
     * Called on UIHandler's thread by stopSelf when the work ends.
     */
    public interface WorkListener {
        void onWorkTerminated();
    };

    public void setWorkListener(WorkListener l) {
        mWorkListener = l;
    }

    /**
     * Weakly referenced for the same reason as DownloadCallback; it runs on the looper of the
     * thread that called onCreate.
     */
    private static class UIHandler extends Handler {
        private WeakReference<UpgradeWork> mReference;

        public UIHandler(UpgradeWork upgradeWork) {
            mReference = new WeakReference<UpgradeWork>(upgradeWork);
        }

        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case DOWNLOAD_PROGRESS_MSG:


                    if (mReference != null && mReference.get() != null) {
                        if (mReference.get() != null && mReference.get().mUpdateConfiguration.isShowNotification()) {
                            if (mReference.get().mBuilder != null) {
                                // step is a percentage from 0 to 100.
                                int step = ((Integer)msg.obj).intValue();

                                StringBuilder text = new StringBuilder();
                                long fileSize = mReference.get().mRequest.getFileSize();
                                // Bytes done, in MB: step × fileSize / (1024 × 1024 × 100),
                                // multiplied as a long. Example: a 52428800-byte file at step 40
                                // gives 20.00, so the text reads "prefix(20.00/50.00M)".
                                float currentBytes = (step * fileSize / (float)(1024 * 1024 * 100));
                                text.append(mReference.get().mSubNotification)
                                        .append("(")
                                        .append(new DecimalFormat("0.00").format(currentBytes))
                                        .append("/")
                                        .append(new DecimalFormat("0.00").format(fileSize / (float)(1024 * 1024)))
                                        .append("M")
                                        .append(")");
                                mReference.get().mBuilder.setContentText(text.toString());
                                // Maximum 100 with a determinate bar, matching the percentage in
                                // step.
                                mReference.get().mBuilder.setProgress(100, step, false);
                                mReference.get().mBuilder.setContentInfo(String.valueOf(step) + "%");
                                mReference.get().mBuilder.setWhen(System.currentTimeMillis());

                                int version = Build.VERSION.SDK_INT;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    // Repeats the value of the outer channelId field.
                                    String channelId="1";
                                    mReference.get().mBuilder.setChannelId(channelId);
                                }
                                if (version >= 16) {
                                    mReference.get().mNotification = mReference.get().mBuilder.build();
                                } else {
                                    mReference.get().mNotification = mReference.get().mBuilder.getNotification();
                                }
                                // mBuilder being non-null means startNotification ran its notify
                                // branch, which also set mNotificationManager.
                                mReference.get().mNotificationManager.notify(NOTIFICATION_ID, mReference.get().mNotification);
                            }
                        }
                    }

                    break;
                case START_NOTIFICATION:
                    // Uses the same show and silent conditions as the progress path, so a
                    // notification appears only when progress updates will also be sent.
                    if ( mReference.get().mUpdateConfiguration.isShowNotification()
                            && !mReference.get().mUpdateConfiguration.isSilentDownload()) {
                        mReference.get().startNotification();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
