/*
 * Adapts an HTTP result listener to a BaseCallback. An error passes its code and message through
 * unchanged, and a completed response is logged and forwarded as its HTTP code plus the JSON text.
 */
package unnamed;

import org.json.JSONObject;

final class ContractCallback implements ResultCallback2{
    final BaseCallback callbackTarget;


    ContractCallback(BaseCallback callbackTarget) {
        this.callbackTarget = callbackTarget;
    }

    @Override
    public void onError(int responseCode, String data) {
        callbackTarget.callback(responseCode, data);
    }

    @Override
    public void onComplete(int httpCode, JSONObject json) {
        LogUtils.debug(json.toString());
        callbackTarget.callback(httpCode, json.toString());

    }
}
