/*
 * Turns message codes from AppUpdateManager and its listeners into loading-dialog calls on the
 * manager. Codes 1, 3 and 4 show the dialog, code 2 hides it, and other codes do nothing.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

class UpdateHandler extends Handler {

    final AppUpdateManager manager;

    UpdateHandler(AppUpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Sent by checkVersion while the version check runs.
            case 1: {
                manager.showLoading();
                break;
            }
            // Sent by the listeners before a dialog, a payment step, or after a download ends.
            case 2: {
                manager.hideLoading();
                break;
            }
            // Sent by UpdateDialogConfirmListener when a download starts.
            case 3: {
                manager.showLoading();
                break;
            }
            case 4: {
                manager.showLoading();
                break;
            }
            default:
                break;
        }
        super.handleMessage(msg);
    }
}
