/*
 * Finishes the activity from AppUpdateManager.checkVersion whenever the force-update dialog is
 * dismissed, by any means.
 */
package unnamed;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnDismissListener;

class FinishOnDismissListener implements OnDismissListener {

    final AppUpdateManager manager;

    FinishOnDismissListener(AppUpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void onDismiss(DialogPlus dialog) {
        manager.activity.finish();
    }
}
