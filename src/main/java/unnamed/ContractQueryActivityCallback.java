/*
 * Reports a contract query result straight to the requesting package, then closes the hosting
 * activity. The response data is sent as-is for every code, success (0) included, and finish()
 * runs on both branches.
 */
package unnamed;

import android.app.Activity;

final class ContractQueryActivityCallback extends BaseCallback<String> {
    final String packageName;
    final Activity activity;

    ContractQueryActivityCallback(String packageName, Activity activity) {
        this.packageName = packageName;
        this.activity = activity;
    }

    @Override
    public void callback(int responseCode, String data) {
        sendResultAndFinish(responseCode, data);
    }

    public void sendResultAndFinish(int resultCode, String data) {
        if (resultCode == 0) {
            PayResultSender.sendPayResult(packageName, 0, data);
        } else {
            PayResultSender.sendPayResult(packageName, resultCode, data);
        }

        activity.finish();
    }

}
