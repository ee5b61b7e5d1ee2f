/*
 * Finishes the activity from AppUpdateManager.checkVersion whenever the normal-update dialog is
 * dismissed.
 */
package unnamed;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnDismissListener;

class FinishOnCancelListener implements OnDismissListener {

    final AppUpdateManager manager;

    FinishOnCancelListener(AppUpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void onDismiss(DialogPlus dialog) {
        manager.activity.finish();
    }
}
