/*
 * Sends a form POST built by ReqBuilder.build() off the main thread and hands the parsed
 * BaseResponse to a CallBack. doReq wraps the parameter map and URL in a ReqBuilder, wraps that in
 * a GetCouponsRequest, and runs a RequestTask with it. doInBackground posts through NetUtil.doPost
 * and parses the reply with Gson, and onPostExecute picks onComplete or onError by the response
 * code. An exception in the background step becomes a response with code -1, so errors reach the
 * caller through onError instead of being thrown.
 */
package cn.dradaria.paycomponent.netv2;

import android.os.AsyncTask;

import cn.dradaria.paycomponent.model.BaseResponse;
import cn.dradaria.paycomponent.utils.NetUtil;
import cn.dradaria.paycomponent.utils.SDKLogUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class GetCouponsRequest {

    private static String TAG = GetCouponsRequest.class.getSimpleName();
    private ReqBuilder reqData;

    public GetCouponsRequest(ReqBuilder reqData) {
        setReqData(reqData);
    }

    public ReqBuilder getReqData() {
        return reqData;
    }

    public void setReqData(ReqBuilder reqData) {
        this.reqData = reqData;
    }

    /**
     * Returns at once and the callback fires later on the main thread. The map is kept by
     * reference and read only when the task builds the body, so changes made to it before then are
     * sent.
     */
    public static <CouponBean> void doReq(Map<String, Object> parames, String url, CallBack<CouponBean> reqCallback) {
        ReqBuilder reqBuilder = new ReqBuilder();
        reqBuilder.setUrl(url);
        reqBuilder.setParames(parames);

        GetCouponsRequest repuest = new GetCouponsRequest(reqBuilder);
        RequestTask<CouponBean> task = new RequestTask<>(reqCallback);
        task.execute(repuest);
    }

    public interface CallBack<CouponBean> {
        /**
         * data is the response's data field, and it is passed only when the code is 0.
         */
        void onComplete(int errCode, cn.dradaria.paycomponent.model.CouponBean data);

        void onError(int errCode, String msg);
    }


    private static class RequestTask<CouponBean> extends AsyncTask<GetCouponsRequest, Integer, BaseResponse> {

        private CallBack<CouponBean> regCallback = null;

        public RequestTask(CallBack<CouponBean> regCallback) {
            this.regCallback = regCallback;
        }

        @Override
        protected BaseResponse doInBackground(GetCouponsRequest... params) {
            GetCouponsRequest request = params[0];
            BaseResponse respon = null;
            try {
                String url = request.getReqData().getUrl();
                SDKLogUtils.d(TAG, "url=" + url);
                StringBuffer data = request.getReqData().build();
                SDKLogUtils.d(TAG, "data=" + data.toString());
                String msg = NetUtil.doPost(url, data);
                SDKLogUtils.d(TAG, "msg=" + msg);
                Gson between = new Gson();
                // If Gson yields null (for example for an empty body), the getData() log below
                // throws and the catch turns that into code -1.
                respon = between.fromJson(msg, new TypeToken<BaseResponse>() {
                }.getType());
                SDKLogUtils.d(TAG, "respon=" + respon);
                SDKLogUtils.d(TAG, "&T.tostring=" + respon.getData());

            } catch (Exception e) {
                // Network, parse and builder failures all end here as code -1 with the exception
                // message; the + "" turns a null message into the text "null".
                respon = new BaseResponse();
                respon.setCode(-1);
                respon.setMessage(e.getMessage() + "");
                SDKLogUtils.d(TAG, "send request error");
            }
            return respon;
        }

        @Override
        protected void onPostExecute(BaseResponse responser) {
            // Runs on the main thread. A null response reaches neither callback, code 0 goes to
            // onComplete with the data, and any other code goes to onError with the message.
            assert regCallback != null;
            if (responser == null) {
                SDKLogUtils.d(TAG, "response error");
            } else if (responser.getCode() == 0) {
                regCallback.onComplete(responser.getCode(), responser.getData());
            } else {
                SDKLogUtils.d(TAG, "response error");
                regCallback.onError(responser.getCode(), responser.getMessage());
            }
        }
    }
}
