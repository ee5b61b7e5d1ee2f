/*
 * Click handler for the force-update dialog. Confirm either installs a matching package already in
 * the cache, or shows loading and starts a download that UpdateDownloadListener finishes. Cancel
 * kills the app's own process.
 */
package unnamed;

import cn.dradaria.paycomponent.R;
import cn.dradaria.paycomponent.constant.ErrorCode;
import cn.dradaria.paycomponent.utils.CommonUtils;
import cn.dradaria.paycomponent.utils.PayLog;
import cn.dradaria.paycomponent.utils.SendPayResult;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;

import android.view.View;

import cn.dradaria.upgrade.model.VersionData;

class UpdateDialogConfirmListener implements OnClickListener {

    private static final String TAG = "AppUpdateManager";

    final AppUpdateManager manager;
    final VersionData versionData;

    UpdateDialogConfirmListener(AppUpdateManager manager, VersionData versionData) {
        this.manager = manager;
        this.versionData = versionData;
    }

    public void onClick(DialogPlus dialog, View view) {

        // Repeated taps in quick succession are dropped.
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.update_confirm: {
                dialog.dismiss();
                // Ready means a cache file named by the new checksum whose version code equals the
                // target version code.
                boolean isLocalHasPackage = manager.isLocalPackageReady(versionData.getCheckSumNew(), versionData.getToVersionCode(), manager.context);
                if (isLocalHasPackage) {
                    PayLog.i(TAG, "CommonUtils.isCanSilentInstall()====" + CommonUtils.isCanSilentInstall());
                    // The broadcast code and its message differ for silent and normal install; the
                    // install call is the same either way.
                    if (CommonUtils.isCanSilentInstall()) {
                        SendPayResult.sendPayResultBroadcast(manager.packageName, ErrorCode.START_SILENT_INSTALL,
                                manager.activity.getString(R.string.update_content5));
                    } else {
                        SendPayResult.sendPayResultBroadcast(manager.packageName, ErrorCode.START_NORMAL_INSTALL,
                                manager.activity.getString(R.string.update_content4));
                    }
                    manager.activity.finish();

                    manager.upgradeManager.install(manager.context, manager.versionData);
                } else {
                    // Message 3 shows the loading dialog. On completion UpdateDownloadListener
                    // installs, because the force flag was stored as true.
                    manager.handler.sendEmptyMessage(3);
                    manager.upgradeManager.startDownload(manager.context, versionData);
                }
                break;
            }
            case R.id.update_cancel: {
                dialog.dismiss();
                // Ends this app's process, so no payment follows a refused force update.
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            }
            default:
                break;
        }

    }
}
