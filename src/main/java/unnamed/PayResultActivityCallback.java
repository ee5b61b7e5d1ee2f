/*
 * Sends the result of a contract rescission request to the requesting package, then finishes the
 * activity. On code 0 the package gets a fixed string resource instead of the server response. On
 * any other code it gets the response data with that code.
 */
package unnamed;

import android.app.Activity;

import cn.dradaria.paycomponent.AppContext;

final class PayResultActivityCallback extends BaseCallback<String> {
    final String packageName;
    final Activity activity;

    PayResultActivityCallback(String packageName, Activity activity) {
        this.packageName = packageName;
        this.activity = activity;
    }

    @Override
    public void callback(int responseCode, String data) {
        sendResultAndFinish(responseCode, data);
    }

    public void sendResultAndFinish(int resultCode, String data) {
        if (resultCode == 0) {
            PayResultSender.sendPayResult(packageName, 0, AppContext.getInstance()
                    .getString(2131624107));
        } else {
            PayResultSender.sendPayResult(packageName, resultCode, data);
        }

        activity.finish();
    }

}
