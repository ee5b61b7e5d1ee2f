/*
 * Runs on the main looper after a download failure, posted by
 * UpdateDownloadListener.onDownloadError. Each error code only logs a fixed message. For code 1000
 * it also shows a toast, but only when the "force" preference stored by UpdateVersionListener is
 * true. Codes not listed fall into the default log line.
 */
package unnamed;

import android.widget.Toast;

import cn.dradaria.paycomponent.R;
import cn.dradaria.paycomponent.utils.PayLog;
import cn.dradaria.paycomponent.view.XToast;
import cn.dradaria.upgrade.util.PrefEditor;

class DownloadErrorTask implements Runnable {

    private static final String TAG = "AppUpdateManager";

    final int errorCode;
    final UpdateDownloadListener owner;

    DownloadErrorTask(UpdateDownloadListener owner, int errorCode) {
        this.owner = owner;
        this.errorCode = errorCode;
    }

    public void run() {
        switch (errorCode) {
            case 1000: {
                PayLog.e(TAG, "onDownloadError->\u7f51\u7edc\u5f02\u5e38");
                // The flag is written in UpdateVersionListener.onGetNewVersion and defaults to
                // false when absent.
                boolean isForce = PrefEditor.readPublicBoolean(owner.manager.context, "force", false);
                if (isForce) {
                    // The toast runs here safely because this task is posted to the main looper.
                    XToast.showToast(R.string.alipay_failed2, Toast.LENGTH_SHORT);
                }
                break;
            }
            case 1004: {
                PayLog.e(TAG, "onDownloadError->HTTP\u9519\u8bef\uff0c\u670d\u52a1\u5668\u53ef\u80fd\u5b58\u5728\u9519\u8bef");
                break;
            }
            case 1005: {
                PayLog.e(TAG, "onDownloadError->\u6821\u9a8c\u5931\u8d25");
                break;
            }
            case 1002: {
                PayLog.e(TAG, "onDownloadError->\u6b63\u5728\u5347\u7ea7APK");
                break;
            }
            case 1003: {
                PayLog.e(TAG, "onDownloadError->\u4e0b\u8f7d\u5730\u5740\u4e3a\u7a7a");
                break;
            }
            case 2005: {
                PayLog.e(TAG, "onDownloadError->\u5347\u7ea7\u5730\u5740\u8fc7\u671f\uff0c\u8bf7\u91cd\u65b0\u83b7\u53d6\u5347\u7ea7\u5730\u5740");
                break;
            }
            case 1006: {
                PayLog.e(TAG, "onDownloadError->\u5f53\u524d\u6b63\u5728\u51c6\u5907\u5347\u7ea7");
                break;
            }
            case 1007: {
                PayLog.e(TAG, "onDownloadError->\u6ca1\u6709\u8db3\u591f\u7684\u5b58\u50a8\u7a7a\u95f4");
                break;
            }
            case 1008: {
                PayLog.e(TAG, "onDownloadError->\u65e0\u6cd5\u4e0b\u8f7d\u5230\u6307\u5b9a\u76ee\u5f55");
                break;
            }
            // Reached by any code the cases above do not list.
            default: {
                PayLog.e(TAG, "onDownloadError->\u672a\u77e5\u9519\u8bef");
            }
        }
    }
}
