package unnamed;

import android.view.View;

/**
 * Buttons of the optional-update dialog. Cancel continues to payment; confirm reports 41 and
 * installs the package that is already downloaded.
 */
class UpdateDialogCancelListener implements DialogClickListener {

    final AppUpdateManager manager;

    UpdateDialogCancelListener(AppUpdateManager manager) {
        this.manager = manager;
    }

    public void onClick(UpdateDialog dialog, View view) {

        // Taps inside the fast-click window are ignored.
        if (CommonUtils.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.update_cancel: {

                dialog.dismiss();
                //开始即时支付
                manager.dispatchRequest();
                break;
            }

            case R.id.update_confirm: {

                PayResultNotifier.notifyResult(manager.packageName, 41,
                        manager.activity.getString(R.string.update_content4));
                dialog.dismiss();
                manager.activity.finish();

                manager.upgradeManager.install(manager.context, manager.versionData);
                break;
            }
            default:
                break;
        }

    }
}
