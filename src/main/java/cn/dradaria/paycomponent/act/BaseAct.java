/*
 * Base for one backend call that yields a value of type T. A subclass supplies the parameters,
 * decides when a finished request is read, and parses the answer. beginReqData or beginReqDataV2
 * installs fresh network listeners, posts the assembled body to the matching backend URL, and
 * records the request id in mReqData and its receive buffer in mHashMap. Events for that id either
 * report a network error through callBack or pass to responseHttp. answer then wraps the buffer,
 * closes the request, gets a code and mValue from saveResponse, and reports both to
 * mCallbackListener.
 */
package cn.dradaria.paycomponent.act;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.dradaria.paycomponent.AppContext;
import cn.dradaria.paycomponent.constant.ErrorCode;
import cn.dradaria.paycomponent.http.HttpRequest;
import cn.dradaria.paycomponent.http.HttpResponse;
import cn.dradaria.paycomponent.netengine.BufferData;
import cn.dradaria.paycomponent.netengine.CNetHttpTransfer;
import cn.dradaria.paycomponent.netengine.MessageHandler;
import cn.dradaria.paycomponent.network.Urls;
import cn.dradaria.paycomponent.utils.CallbackListener;
import cn.dradaria.paycomponent.utils.CommonUtils;
import cn.dradaria.paycomponent.utils.DeviceUtils;
import cn.dradaria.paycomponent.utils.ReportUtils;
import cn.dradaria.paycomponent.utils.SDKLogUtils;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class BaseAct<T> {

    private static String TAG = BaseAct.class.getSimpleName();

    protected Context mContext;
    protected byte mEncryptType;
    protected short mAct;
    /**
     * Id of the most recent request; every listener ignores events for any other id.
     */
    protected int mReqData;
    /**
     * Receive buffers keyed by request id, filled by the transfer layer and read back in answer.
     */
    protected SparseArray<BufferData> mHashMap = new SparseArray<BufferData>();
    protected MessageHandler mMessageHandler;
    protected CallbackListener<T> mCallbackListener;
    protected HttpResponse mResponse;
    protected String mSessionId;


    public BaseAct(Context context, byte encryptType, short act) {
        this.mContext = context;
        this.mEncryptType = encryptType;
        this.mAct = act;
    }

    /**
     * ************************http请求相关******************************
     */

    /**
     * 请求入口
     *
     * @return
     */
    protected int beginReqData() {
        // The handler must exist before the post, because doReqData passes mMessageHandler to
        // netPostGetData.
        netListener();
        return doReqData();
    }

    /**
     * 发起请求作到一个方法
     *
     * @return
     */
    protected int doReqData() {
        BufferData bufferData = new BufferData();
        mReqData = CNetHttpTransfer.getInstance().netPostGetData(Urls.getsBackendUrl(),
                setReqData(), bufferData, null, mMessageHandler, mContext);
        // Overwrites mReqData, so an earlier request still running from this object no longer
        // reaches responseHttp.
        mHashMap.put(mReqData, bufferData);
        return mReqData;
    }

    /**
     * 请求入口
     *
     * @return
     */
    protected int beginReqDataV2() {
        netListener();
        return doReqDataV2();
    }

    /**
     * v2版接口
     * 发起请求作到一个方法
     *
     * @return
     */
    protected int doReqDataV2() {
        BufferData bufferData = new BufferData();
        // Same flow as doReqData, except that the body is sent to the V2 backend URL.
        mReqData = CNetHttpTransfer.getInstance().netPostGetData(Urls.getsBackendUrlV2(),
                setReqData(), bufferData, null, mMessageHandler, mContext);
        mHashMap.put(mReqData, bufferData);
        return mReqData;
    }

    /**
     * 请求头和参数的组装
     *
     * @return
     */
    protected byte[] setReqData() {
        HttpRequest httpRequestHead = new HttpRequest(mEncryptType, mAct,mContext, mSessionId);
        // setReqParam is called again on every request, so the parameters reflect the subclass
        // state at send time.
        return httpRequestHead.getHttpRequestData(setReqParam());
    }

    /**
     * 请求参数
     *
     * @return
     */
    protected abstract HashMap<String, String> setReqParam();

    /**
     * 关闭http请求
     */
    protected void closeHTTP() {
        try {
            // Cancels and forgets only the current mReqData; buffers for older ids stay in
            // mHashMap.
            CNetHttpTransfer.getInstance().netCancelTransfer(mReqData, mMessageHandler);
            mHashMap.remove(mReqData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected abstract void responseHttp(int nReqID);

    /**
     * The value that saveResponse reads from the answer.
     */
    protected T mValue;

    /**
     * Reads the answer of request nReqID, closes the request and hands saveResponse's code and
     * mValue to the listener.
     */
    protected void answer(int nReqID) {
        // The buffer has to be read before closeHTTP, which removes this id's entry from mHashMap.
        mResponse = new HttpResponse(mHashMap.get(nReqID).getData());
        closeHTTP();
        // saveResponse returns the code and is expected to store the parsed value in mValue before
        // callBack reads it.
        int code = saveResponse();
        callBack(mResponse, code, mValue);
    }

    /**
     * 返回结果
     *
     * @return
     */
    protected abstract int saveResponse();

    /**
     * 错误的回调
     *
     * @param result       网络请求返回结果<p/>注：此处的result不代表服务器的返回的错误码，有可能代指其他如断网等模块错误
     */
    protected void callBack(HttpResponse response, int result, T t) {

        if (response != null) {
            SDKLogUtils.d(TAG, "HttpResponse: " + response.getBodyString());
        }

        // A non-empty "Result" field from the response JSON takes the place of the local result
        // code when the listener is called.
        String resultTag = "";
        if (response != null) {
            JSONObject jsonObject = response.getResponseJSONObject();
            if (jsonObject != null) {
                resultTag = jsonObject.optString("Result", "");
            } else if (result == 124) {
                result = 124;
            }
        }

        // A missing or destroyed listener means the outcome is dropped, and setMessage is skipped
        // too.
        if (mCallbackListener != null && !mCallbackListener.isDestroy()) {
            if (TextUtils.isEmpty(resultTag)) {
                mCallbackListener.callback(result, t);
            } else {
                // The server's Result string must parse as an integer, for example "0" becomes
                // code 0.
                mCallbackListener.callback(Integer.parseInt(resultTag), t);
            }
            mCallbackListener.setMessage(resultTag);
        }
    }


    /**
     * 监听请求
     */
    private void netListener() {
        // A fresh handler on each begin call, so listeners from a previous request are not reused.
        mMessageHandler = new MessageHandler();

        mMessageHandler
                .setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {

                    @Override
                    public void onProcessComplete(int nReqID, int nResult) {
                        // Only a completed current request is passed on; the subclass decides in
                        // responseHttp whether to call answer.
                        if (nReqID == mReqData) {
                            responseHttp(nReqID);
                        }
                    }
                });

        mMessageHandler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {

            @Override
            public void onBuildConnect(int nReqID, int nResult) {
                // A nonzero connect result counts as a network failure with no response or value.
                if (nResult != 0 && nReqID == mReqData) {
                    callBack(null, ErrorCode.NETWORK_FAIL, null);
                }

            }
        });

        mMessageHandler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {

            @Override
            public void onProcessError(int nReqID, int nResult, Exception arg2) {
                if (nReqID == mReqData && nResult != 0) {
                    // The transfer layer's own nonzero error code is passed through unchanged.
                    callBack(null, nResult, null);
                }
            }
        });

        mMessageHandler.setOnHTTPStatusListener(new MessageHandler.OnHTTPStatusListener() {

            @Override
            public void onHTTPStatus(int nReqID, int nResult) {
                // Values below 200, and 400 or above, map to 120.
                if (nReqID == mReqData && (nResult < 200 || nResult >= 400)) {
                    callBack(null, ErrorCode.NETWORK_FAIL, null);
                }
            }
        });

    }

    /**
     * 请求参数初始化加入一些公共参数
     *
     * @param params
     * @return
     */
    public static HashMap<String, String> addNeedParams(HashMap<String, String> params) {
        // A null map is replaced with a new one; otherwise the caller's map is changed in place
        // and returned, and these keys overwrite any same-named entries.
        if (params == null) {
            params = new HashMap<String, String>();
        }

        params.put("device_id", ReportUtils.getDevicedId());
        params.put("apk_version", CommonUtils.getAppVersion(AppContext.getContext()));
        //sdkversion取值为unknown
        params.put("sdk_version", "unknown");
        params.put("phone_type", DeviceUtils.getDeviceModel());
        params.put("network", DeviceUtils.getNetWorkStatus(AppContext.getContext()));
        params.put("channel_id", "nubia");
        return params;

    }
}
