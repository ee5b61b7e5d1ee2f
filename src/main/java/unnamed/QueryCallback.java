/*
 * Relays an HTTP result to a BaseCallback. An error passes its code and message through, and a
 * completed response is logged and passed on as the HTTP code with the JSON text.
 */
package unnamed;

import org.json.JSONObject;

final class QueryCallback implements ResultCallback2{
    final BaseCallback callbackTarget;

    QueryCallback(BaseCallback callback) {
        callbackTarget = callback;
    }

    @Override
    public void onError(int code, String msg) {
        callbackTarget.callback(code, msg);
    }

    @Override
    public void onComplete(int httpCode, JSONObject json) {
        LogUtils.debug(json.toString());
        callbackTarget.callback(httpCode, json.toString());
    }

}
