/*
 * Sends a form or JSON POST off the main thread and reports the reply as a Response through a
 * ReqCallback. Each doReq overload ends by running a RequestTask with a Request that wraps a
 * ReqBuilder. doInBackground picks the transport by content type, decrypts the reply's data field
 * when the builder's encrypt flag is set, and parses the reply with Response.fromString.
 * onPostExecute then calls onComplete for code 0 and onError otherwise, on the main thread.
 */
package cn.dradaria.paycomponent.netv2;

import android.os.AsyncTask;

import cn.dradaria.paycomponent.utils.JSONUtil;
import cn.dradaria.paycomponent.utils.NetUtil;
import cn.dradaria.paycomponent.utils.PayLog;
import cn.dradaria.paycomponent.utils.Util;

import java.util.Map;

import org.json.JSONObject;

public final class Request {
    private static String TAG = Request.class.getSimpleName();
    private ReqBuilder reqData;

    public Request(ReqBuilder reqData) {
        setReqData(reqData);
    }

    public ReqBuilder getReqData() {
        return reqData;
    }

    public void setReqData(ReqBuilder reqData) {
        this.reqData = reqData;
    }

    /**
     * Shortcut for a UTF-8-encoded form request. The logging runs after the task has started, not
     * after it finishes.
     */
    public static void doReq(Map<String, Object> parames, String url, ReqCallback reqCallback) {
        Request.doReq(parames, url, ReqBuilder.CONTENT_TYPE_FORM, true, reqCallback);
        PayLog.d(TAG, "doReq url:" + url);
        PayLog.d(TAG, "doReq url:" + parames);
    }

    /**
     * contentType should be one of the ReqBuilder constants. Any other value sends nothing, and
     * the task ends with a code -1 error.
     */
    public static void doReq(Map<String, Object> parames, String url, @ReqBuilder.ContentTypeReq String contentType,
                             boolean isEncode, ReqCallback reqCallback) {
        ReqBuilder reqBuilder = new ReqBuilder();
        reqBuilder.setUrl(url);
        reqBuilder.setParames(parames);
        reqBuilder.setEncodeUTF8(isEncode);
        reqBuilder.setContentType(contentType);

        Request repuest = new Request(reqBuilder);
        RequestTask task = new RequestTask(reqCallback);
        task.execute(repuest);
    }

    /**
     * Uses a builder the caller has prepared, which is the only way to turn on encryption; the
     * other overloads leave it off.
     */
    public static void doReq(ReqBuilder reqData, ReqCallback reqCallback) {
        Request repuest = new Request(reqData);
        RequestTask task = new RequestTask(reqCallback);
        task.execute(repuest);
    }


    private static class RequestTask extends AsyncTask<Request, Integer, Response> {

        private ReqCallback regCallback = null;

        public RequestTask(ReqCallback regCallback) {
            this.regCallback = regCallback;
        }

        @Override
        protected Response doInBackground(Request... params) {
            Request request = params[0];
            Response responseRet;
            try {
                String msg = "";
                String contentType = request.getReqData().getContentType();
                // An unmatched content type leaves msg empty, and Response.fromString("") then
                // fails to parse and gives code -1.
                if (contentType.equals(ReqBuilder.CONTENT_TYPE_FORM)) {
                    msg = NetUtil.doPost(request.getReqData().getUrl(), request.getReqData().build());
                } else if (contentType.equals(ReqBuilder.CONTENT_TYPE_JSON)) {
                    msg = NetUtil.upJson(request.getReqData().getUrl(),
                            request.getReqData().build().toString());
                }

                // Replaces the Base64 3DES data field with the decrypted JSON object, so
                // fromString can read it like a plain reply.
                if (request.getReqData().isEncrypt()) {
                    // 返回数据解密
                    JSONObject js = JSONUtil.getJSONObject(msg);
                    js.put("data", JSONUtil.getJSONObject(Util.threeDesDecryptFromBase64(
                            js.optString("data"))));
                    msg = js.toString();
                }
                Response response = Response.fromString(msg);
                responseRet = response;

            } catch (Exception e) {
                // Covers transport, decryption and builder failures; fromString catches its own
                // parse errors and does not throw.
                responseRet = new Response();
                responseRet.setCode(-1);
                responseRet.setMsg(e.getMessage() + "");
                PayLog.d(TAG, "send request error");
            }
            return responseRet;
        }

        @Override
        protected void onPostExecute(Response responser) {
            // A null Response reaches neither callback. Code 0 passes the data object to
            // onComplete, and that object is null when the reply had no data field.
            assert regCallback != null;
            if (responser == null) {
                PayLog.d(TAG, "response error");
            } else if (responser.getCode() == 0) {
                regCallback.onComplete(responser.getCode(), responser.getData());
            } else {
                PayLog.d(TAG, "response error");
                regCallback.onError(responser.getCode(), responser.getMsg());
            }
        }
    }
}
