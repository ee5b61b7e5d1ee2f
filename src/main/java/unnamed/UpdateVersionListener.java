/*
 * Receives the upgrade library's version-check result for AppUpdateManager and decides between
 * updating and paying. With no new version, it continues to payment and clears the update cache on
 * a new thread. On error, it continues to payment and posts UpdateErrorTask for logging. With a
 * new version, it stores the version on the manager and records the force flag. It then shows the
 * force dialog, installs a ready local package, shows the normal dialog, or pays while the package
 * downloads.
 */
package unnamed;

import cn.dradaria.paycomponent.R;
import cn.dradaria.paycomponent.constant.ErrorCode;
import cn.dradaria.paycomponent.db.AppidDb;
import cn.dradaria.paycomponent.utils.CommonUtils;
import cn.dradaria.paycomponent.utils.PayLog;
import cn.dradaria.paycomponent.utils.SendPayResult;
import cn.dradaria.upgrade.util.PrefEditor;

import android.os.Handler;

import cn.dradaria.upgrade.http.IGetVersionListener;
import cn.dradaria.upgrade.model.VersionData;

class UpdateVersionListener implements IGetVersionListener {

    private static final String TAG = "AppUpdateManager";

    final AppUpdateManager manager;

    UpdateVersionListener(AppUpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void onGetNoVersion() {
        PayLog.e(TAG, "onGetNoVersion-------");
        manager.dispatchRequest();

        // Cleanup starts after dispatchRequest and runs on a plain thread, so the file deletion
        // stays off the caller's thread.
        new Thread(new UpdateCleanupTask(this)).start();
    }

    @Override
    public void onGetNewVersion(VersionData versionData) {
        PayLog.e(TAG, "onGetNewVersion" + "-------" + "get new version url:" + versionData.getApkUrl() + ";content;" + versionData.getUpgradeContent()
                + ";ChecsumPatch:" + versionData.getCheckSumPatch() + ";checsum:" + versionData.getCheckSumNew() + ";getToVersionCode:" + versionData.getToVersionCode() + ";isForceUpdate:"
                + versionData.isForce());

        // Stored for the install calls and for UpdateDownloadListener.onDownloadComplete.
        manager.versionData = versionData;
        // build() makes a fresh configuration from the stored builder. initUpdateManager turns
        // silent download off, so with that setup the else branch runs.
        if (manager.upgradeConfig.build().isSilentDownload()) {
            // 静默下载时，等待下载完毕，回调
        } else {
            // With no activity, or one that is finishing, no dialog, install or payment follows.
            if (null != manager.activity && !manager.activity.isFinishing()) {
                // UpdateDownloadListener and DownloadErrorTask read this flag later; they install
                // or show a toast only when it is true.
                PrefEditor.writePublicBoolean(manager.context, "force", versionData.isForce());
                if (versionData.isForce()) {
                    // Loading is hidden before the force dialog appears.
                    manager.handler.sendEmptyMessage(2);
                    manager.showForceUpdateDialog(versionData);
                } else {
                    boolean isLocalPackageReady = manager.isLocalPackageReady(versionData.getCheckSumNew(), versionData.getToVersionCode(), manager.context);
                    PayLog.i(TAG, "isLocalHasPackage===" + isLocalPackageReady);
                    manager.handler.sendEmptyMessage(2);
                    // Defaults to true, so a null payInfo, a non-String app_id or a failed lookup
                    // does not block a ready package.
                    boolean isAppidRan = true;
                    try {
                        String appId = (String) manager.payInfo.get("app_id");
                        isAppidRan = AppidDb.isAppRan(manager.context, appId);
                        PayLog.d(TAG, "isAppidRan = " + isAppidRan);
                    } catch (Exception e) {
                        PayLog.d(TAG, "mPayInfoMap check appid error.");
                    }
                    // Example: with the package ready and the app id seen before, the app installs
                    // silently or shows the normal dialog. If either is false, payment starts now
                    // and the download runs alongside it.
                    if (isLocalPackageReady && isAppidRan) {
                        if (CommonUtils.isCanSilentInstall()) {
                            PayLog.d(TAG, "update SilentInstall");
                            SendPayResult.sendPayResultBroadcast(manager.packageName, ErrorCode.START_SILENT_INSTALL,
                                    manager.activity.getString(R.string.update_content5));
                            // A silent install goes ahead without dispatchRequest, so no payment
                            // starts on this path.
                            manager.upgradeManager.install(manager.context, manager.versionData);
                        } else {
                            PayLog.d(TAG, "update NormalInstall");
                            manager.showNormalUpdateDialog(versionData);
                        }
                    } else {
                        manager.dispatchRequest();
                        manager.upgradeManager.startDownload(manager.context, versionData);
                    }
                }
            }
        }
    }

    @Override
    public void onError(int errorCode) {
        // A failed check does not stop payment: dispatchRequest runs first, then UpdateErrorTask
        // logs the error on the main looper.
        PayLog.e(TAG, "error errorCode:" + errorCode);
        //检查更新失败,开始即时支付
        manager.dispatchRequest();
        Handler handler = new Handler(manager.context.getMainLooper());
        handler.post(new UpdateErrorTask(this, errorCode));
    }
}
