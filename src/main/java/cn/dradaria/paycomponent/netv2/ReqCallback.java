/*
 * Callback for a request: onComplete gets code and JSON data, onError gets code and message.
 */
package cn.dradaria.paycomponent.netv2;

import org.json.JSONObject;

public interface ReqCallback {
    void onComplete(int errCode, JSONObject data);

    void onError(int errCode, String msg);
}
