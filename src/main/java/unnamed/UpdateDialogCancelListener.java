/*
 * Click handler for the normal-update dialog. Cancel closes the dialog and continues to payment.
 * Confirm tells the caller a normal install is starting, finishes the activity, and installs the
 * version stored on the manager.
 */
package unnamed;

import cn.dradaria.paycomponent.R;
import cn.dradaria.paycomponent.constant.ErrorCode;
import cn.dradaria.paycomponent.utils.CommonUtils;
import cn.dradaria.paycomponent.utils.SendPayResult;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;

import android.view.View;

class UpdateDialogCancelListener implements OnClickListener {

    final AppUpdateManager manager;

    UpdateDialogCancelListener(AppUpdateManager manager) {
        this.manager = manager;
    }

    public void onClick(DialogPlus dialog, View view) {

        // Repeated taps in quick succession are dropped.
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.update_cancel: {

                // The dialog's dismissal also triggers its own listener, FinishOnCancelListener.
                dialog.dismiss();
                //开始即时支付
                manager.dispatchRequest();
                break;
            }

            case R.id.update_confirm: {

                // The caller is told first, the activity is finished, and the install starts last.
                SendPayResult.sendPayResultBroadcast(manager.packageName, ErrorCode.START_NORMAL_INSTALL,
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
