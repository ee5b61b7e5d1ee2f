/*
 * Holds a reply's result code, data object and message, parsed from a JSON body by fromString, and
 * can pass the data to a Model. A code of 0 means success, and any failure to read the body leaves
 * code -1 with the exception's message.
 */
package cn.dradaria.paycomponent.netv2;

import cn.dradaria.paycomponent.utils.PayLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class Response {
    private static final String TAG = "Response";
    private int code = -1;// 0返回正确
    private JSONObject data;
    private String msg = null;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    /**
     * Example: {"code":0,"data":{...}} fills data; {"code":5,"message":"x"} gives code 5 and msg
     * "x" with data null; a body without an integer code gives -1.
     */
    public static Response fromString(String res) {
        Response response = new Response();
        try {
            JSONObject json = new JSONObject(res);
            PayLog.i(TAG, json.toString());
            response.code = json.getInt("code");
            if (response.getCode() == 0) {
                if (json.has("data")) {
                    response.data = json.getJSONObject("data");
                }
            } else {
                if (json.has("message")) {
                    response.setMsg(json.optString("message"));
                }
            }
        } catch (Exception e) {
            response.code = -1;
            response.msg = e.getMessage();
        }

        return response;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * data is null unless the code was 0 and the reply had a data field, and the model receives it
     * as it is.
     */
    public Model parse(Model model) throws JSONException {
        model.parse(data);
        return model;
    }

}
