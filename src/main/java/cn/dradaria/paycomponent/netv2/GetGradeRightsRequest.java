/*
 * Fetches grade rights with a form POST off the main thread and reports the parsed GradeResponse
 * through a CallBack. It follows the same path as the coupon request: doReq builds a ReqBuilder,
 * wraps it in a GetGradeRightsRequest and runs a RequestTask. Here the body comes from
 * noVersionBuild, so only the caller's parameters are sent, and it posts through NetUtil.doPost1.
 * Exceptions in the background step become code -1 responses, which onPostExecute delivers to
 * onError on the main thread; code 0 delivers the data to onComplete.
 */
package cn.dradaria.paycomponent.netv2;

import android.os.AsyncTask;
import android.util.Log;

import cn.dradaria.paycomponent.model.GradeResponse;
import cn.dradaria.paycomponent.utils.NetUtil;
import cn.dradaria.paycomponent.utils.SDKLogUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class GetGradeRightsRequest {

    private static String TAG = GetGradeRightsRequest.class.getSimpleName();
    private ReqBuilder reqData;

    public GetGradeRightsRequest(ReqBuilder reqData) {
        setReqData(reqData);
    }

    public ReqBuilder getReqData() {
        return reqData;
    }

    public void setReqData(ReqBuilder reqData) {
        this.reqData = reqData;
    }

    /**
     * Starts the task and returns immediately. The parameter map is stored by reference and read
     * only when the background step builds the body.
     */
    public static <UserRightsBean> void doReq(Map<String, Object> parames, String url, CallBack<UserRightsBean> reqCallback) {
        Log.d(TAG, "UserRightsBean doReq: doReq start...");
        ReqBuilder reqBuilder = new ReqBuilder();
        reqBuilder.setUrl(url);
        reqBuilder.setParames(parames);

        GetGradeRightsRequest repuest = new GetGradeRightsRequest(reqBuilder);
        RequestTask<UserRightsBean> task = new RequestTask<>(reqCallback);
        task.execute(repuest);
    }

    public interface CallBack<UserRightsBean> {
        void onComplete(int errCode, cn.dradaria.paycomponent.model.UserRightsBean data);

        void onError(int errCode, String msg);
    }


    private static class RequestTask<UserRightsBean> extends AsyncTask<GetGradeRightsRequest, Integer, GradeResponse> {

        private CallBack<UserRightsBean> regCallback = null;

        public RequestTask(CallBack<UserRightsBean> regCallback) {
            Log.d(TAG, "RequestTask start...");

            this.regCallback = regCallback;
        }

        @Override
        protected GradeResponse doInBackground(GetGradeRightsRequest... params) {
            GetGradeRightsRequest request = params[0];
            GradeResponse respon = null;
            try {
                Log.d(TAG, "RequestTask doInBackground start...");
                String url = request.getReqData().getUrl();
                SDKLogUtils.d(TAG, "url=" + url);
                //发送数据去掉云平台版本号
                StringBuffer data = request.getReqData().noVersionBuild();
                Log.d(TAG, "RequestTask noVersionBuild start...params is:"+data.toString());

                SDKLogUtils.d(TAG, "data=" + data.toString());
                String msg = NetUtil.doPost1(url, data);
                SDKLogUtils.d(TAG, "msg=" + msg);
                Gson between = new Gson();
                respon = between.fromJson(msg, new TypeToken<GradeResponse>() {
                }.getType());
                SDKLogUtils.d(TAG, "respon=" + respon);
                // A null parse result makes this line throw, and the catch below reports that as
                // code -1.
                SDKLogUtils.d(TAG, "&T.tostring=" + respon.getData());

            } catch (Exception e) {
                // Reports failure with code -1; e.getMessage() + "" turns a null message into
                // "null" instead of leaving it null.
                respon = new GradeResponse();
                respon.setCode(-1);
                respon.setMessage(e.getMessage() + "");
                SDKLogUtils.d(TAG, "1send request error");
            }
            return respon;
        }

        @Override
        protected void onPostExecute(GradeResponse responser) {
            // On the main thread, code 0 goes to onComplete and any other code goes to onError
            // with the message; a null response reaches neither callback.
            assert regCallback != null;
            if (responser == null) {
                SDKLogUtils.d(TAG, "response error1");
            } else if (responser.getCode() == 0) {
                regCallback.onComplete(responser.getCode(), responser.getData());
            } else {
                SDKLogUtils.d(TAG, "response error2");
                SDKLogUtils.d(TAG, "response responser.getMessage() is:"+responser.getMessage());
                regCallback.onError(responser.getCode(), responser.getMessage());
            }
        }
    }
}
