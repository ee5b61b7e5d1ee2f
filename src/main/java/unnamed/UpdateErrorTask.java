/*
 * Runs on the main looper after a failed version check, posted by UpdateVersionListener.onError.
 * It logs one fixed message for code 1000, another for 1001, and a default message for any other
 * code.
 */
package unnamed;

import cn.dradaria.paycomponent.utils.PayLog;

class UpdateErrorTask implements Runnable {

    private static final String TAG = "AppUpdateManager";

    final int errorCode;
    final UpdateVersionListener owner;

    UpdateErrorTask(UpdateVersionListener owner, int errorCode) {
        this.owner = owner;
        this.errorCode = errorCode;
    }

    public void run() {
        // Only logging happens here, because UpdateVersionListener.onError has already started
        // payment.
        switch (errorCode) {
            case 1000: {
                PayLog.e(TAG, "onError->\u7f51\u7edc\u9519\u8bef\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5");
                break;
            }
            case 1001: {
                PayLog.e(TAG, "onError->\u7f51\u7edc\u5f02\u5e38\u6216\u670d\u52a1\u5668\u9519\u8bef");
                break;
            }
            default: {
                PayLog.e(TAG, "onError->\u672a\u77e5\u9519\u8bef");
            }
        }
    }
}
