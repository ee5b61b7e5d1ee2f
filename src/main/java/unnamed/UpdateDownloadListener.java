/*
 * Receives download events from the upgrade library after
 * AppUpdateManager.registerDownloadListener. On error it hides loading, finishes the activity, and
 * posts DownloadErrorTask to the main looper. On completion it hides loading and, only when the
 * stored "force" flag is true, broadcasts the install type, finishes the activity and installs.
 * For a non-forced update the finished download is left for a later check to find in the cache.
 */
package unnamed;

import cn.dradaria.paycomponent.R;
import cn.dradaria.paycomponent.constant.ErrorCode;
import cn.dradaria.paycomponent.utils.CommonUtils;
import cn.dradaria.paycomponent.utils.PayLog;
import cn.dradaria.paycomponent.utils.SendPayResult;
import cn.dradaria.upgrade.util.PrefEditor;

import android.os.Handler;

import cn.dradaria.upgrade.http.IDownLoadListener;

class UpdateDownloadListener implements IDownLoadListener {

    private static final String TAG = "AppUpdateManager";

    final AppUpdateManager manager;

    UpdateDownloadListener(AppUpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void onStartDownload() {
        PayLog.e(TAG, "Activity onStartDownload ");
    }

    @Override
    public void onResumeDownload() {
    }

    @Override
    public void onDownloadError(int errorCode) {
        // Message 2 hides the loading dialog shown for the download.
        manager.handler.sendEmptyMessage(2);
        manager.activity.finish();
        PayLog.e(TAG, "Activity onDownError " + errorCode);
        // Builds a handler on the main looper so the error task can show a toast whatever thread
        // calls back.
        Handler handler = new Handler(manager.context.getMainLooper());
        handler.post(new DownloadErrorTask(this, errorCode));
    }

    @Override
    public void onDownloadPause() {
        PayLog.e(TAG, "onDownLoadPause---");
    }

    @Override
    public void onDownloadComplete(String path) {
        PayLog.d(TAG, "onDownloadComplete" + "-->path===" + path);
        // Message 2 hides the loading dialog shown for the download.
        manager.handler.sendEmptyMessage(2);
        if (manager.versionData != null) {
            PayLog.d(TAG, "mVersionData != null");
            // Written by UpdateVersionListener.onGetNewVersion. It is false, the default, for
            // normal updates, whose payment already started alongside the download.
            if (PrefEditor.readPublicBoolean(manager.context, "force", false)) {


                if (CommonUtils.isCanSilentInstall()) {
                    SendPayResult.sendPayResultBroadcast(manager.packageName, ErrorCode.START_SILENT_INSTALL,
                            manager.activity.getString(R.string.update_content5));
                } else {
                    SendPayResult.sendPayResultBroadcast(manager.packageName, ErrorCode.START_NORMAL_INSTALL,
                            manager.activity.getString(R.string.update_content4));
                }
                // The activity is finished before the install is requested, matching the dialog
                // paths.
                manager.activity.finish();
                manager.upgradeManager.install(manager.context, manager.versionData);
            }

        } else {
            // Without stored version data there is nothing to install.
            PayLog.e(TAG, "error mVersionData == null");
        }
    }

    @Override
    public void onDownloadProgress(int progress) {
        PayLog.e(TAG, "onDownloadProgress ===" + progress);
    }
}
