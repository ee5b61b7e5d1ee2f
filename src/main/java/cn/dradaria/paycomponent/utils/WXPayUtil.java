/*
 * Sends the withholding-contract requests (pay, cancel and query) and relays their results as a
 * response code plus text. withHoldPay copies the caller's pay info, adds fixed channel, currency
 * and trade-type fields, fills in total_fee if it is missing, and sends an encrypted JSON request
 * built with ReqBuilder. unContract and queryContract pass the caller's map unchanged to the other
 * Request.doReq overload. The public wrappers send the outcome to the target package through
 * SendPayResult.sendPayResultBroadcast, and two of them then finish the given activity. In every
 * request, both the error and the completion callback end in the same CallbackListener.callback,
 * so callers must tell the outcomes apart by the code.
 */
package cn.dradaria.paycomponent.utils;

import android.app.Activity;

import cn.dradaria.analytic.util.NeoLog;
import cn.dradaria.paycomponent.AppContext;
import cn.dradaria.paycomponent.R;
import cn.dradaria.paycomponent.constant.ErrorCode;
import cn.dradaria.paycomponent.netv2.ReqBuilder;
import cn.dradaria.paycomponent.netv2.ReqCallback;
import cn.dradaria.paycomponent.netv2.Request;
import cn.dradaria.paycomponent.network.Urls;

import com.blankj.utilcode.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class WXPayUtil {
    /**
     * The entries are copied into a new Map<String, Object> because the request builder takes
     * Object values. Copying also keeps the added fields out of the caller's map.
     */
    public static void withHoldPay(HashMap<String, String> mPayInfoMap, final CallbackListener<String> listener) {
        Map<String, Object> objectMap = new HashMap<>();
        Set<String> keySet = mPayInfoMap.keySet();
        for (String key : keySet) {
            objectMap.put(key, mPayInfoMap.get(key));
        }
        // These three values replace any entries with the same keys supplied by the caller.
        objectMap.put("pay_channel_tag", "WeiXinAppPay");
        objectMap.put("currency", "cny");
        objectMap.put("trade_type", "APP");
        String totalFee = mPayInfoMap.get("total_fee");
        // This applies only when total_fee is missing or null. For example, {"amount":"100"} is
        // sent with total_fee "100". If amount is also missing, total_fee is put as null.
        if (totalFee == null) {
            objectMap.put("total_fee", mPayInfoMap.get("amount"));
        }
        // The request is sent as JSON to the URL from Urls, with encryption on and the UTF-8
        // encoding flag off.
        ReqBuilder reqBuilder = new ReqBuilder()
                .setUrl(Urls.getWithHoldingContract())
                .setParames(objectMap)
                .setContentType("application/json")
                .setEncodeUTF8(false)
                .setEncrypt(true);
        // On an error the listener gets the error code and message. On completion it gets the
        // response code and the whole JSON object as a string.
        Request.doReq(reqBuilder, new ReqCallback() {
            @Override
            public void onError(int errCode, String msg) {
                listener.callback(errCode, msg);
            }

            @Override
            public void onComplete(int responseCode, JSONObject object) {
                NeoLog.i(object.toString());
                listener.callback(responseCode, object.toString());
            }
        });
    }

    /**
     * Returns true only when request_type is exactly "request_type_contract". A missing or empty
     * value gives false.
     */
    public static boolean isWithHoldPay(HashMap<String, String> mPayInfoMap) {
        boolean isWHPay = false;
        String requestType = mPayInfoMap.get("request_type");
        if (!StringUtils.isEmpty(requestType) && requestType.equals("request_type_contract")) {
            isWHPay = true;
        }
        return isWHPay;
    }

    private static void unContract(HashMap<String, Object> mPayInfoMap, final CallbackListener<String> listener) {
        // Unlike withHoldPay, no fixed fields are added here, so the caller's map must already
        // hold everything the request needs.
        Request.doReq(mPayInfoMap, Urls.getWithHoldingUncontract(),"application/json", false, new ReqCallback() {
            @Override
            public void onError(int errCode, String msg) {
                listener.callback(errCode, msg);
            }

            @Override
            public void onComplete(int responseCode, JSONObject object) {
                NeoLog.i(object.toString());
                listener.callback(responseCode, object.toString());
            }
        });
    }

    /**
     * A response code of 0 is broadcast with the localized cancel-success string instead of the
     * server text. Any other code is broadcast with the text as received. The activity is finished
     * after the broadcast in both cases, so it must not be null.
     */
    public static void withHoldUnContractSendResult(HashMap<String, Object> mPayInfoMap, final Activity mActivity, final String mPackageName) {
        unContract(mPayInfoMap, new CallbackListener<String>() {
            @Override
            public void callback(int responseCode, String s) {
                if (responseCode == 0) {
                    SendPayResult.sendPayResultBroadcast(mPackageName, 0,
                            AppContext.getContext().getString(R.string.unContract_success));
                } else {
                    SendPayResult.sendPayResultBroadcast(mPackageName, responseCode, s);
                }
                mActivity.finish();
            }
        });

    }

    private static void queryContract(HashMap<String, Object> mPayInfoMap, final CallbackListener<String> listener) {
        Request.doReq(mPayInfoMap, Urls.getQueryContract(),"application/json", false, new ReqCallback() {
            @Override
            public void onError(int errCode, String msg) {
                listener.callback(errCode, msg);
            }

            @Override
            public void onComplete(int responseCode, JSONObject object) {
                NeoLog.i(object.toString());
                listener.callback(responseCode, object.toString());
            }
        });
    }

    /**
     * The query uses only contractCode and planId from the prepay JSON. optString turns a missing
     * field into "", which is then sent as is.
     */
    public static void queryContractAfterPaySuccess(JSONObject jsPrePay, final String packageName, final CallbackListener<String> listener) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("contractCode", jsPrePay.optString("contractCode"));
        hashMap.put("planId", jsPrePay.optString("planId"));
        queryContract(hashMap, new CallbackListener<String>() {
            @Override
            public void callback(int responseCode, String s) {
                // This decision ignores responseCode and reads contractStatus from the response
                // text. Only the value "2" counts as signed. Any other value, including a missing
                // one, is reported as PAY_SUCCESS_SIGN_FAIL.
                if (JSONUtil.getJSONObject(s).optString("contractStatus").equals("2")) {
                    SendPayResult.sendPayResultBroadcast(packageName, 0, s);
                    // The broadcast carries the full response text, while the listener gets only
                    // code 0 and an empty string.
                    listener.callback(0, "");
                } else {
                    SendPayResult.sendPayResultBroadcast(packageName, ErrorCode.PAY_SUCCESS_SIGN_FAIL,
                            AppContext.getContext().getString(R.string.pay_success_sign_fail));
                    // The listener gets the same failure code as the broadcast, again with an
                    // empty string.
                    listener.callback(ErrorCode.PAY_SUCCESS_SIGN_FAIL, "");
                }
            }
        });
    }

    /**
     * The response code and text are broadcast to the package unchanged, and then the activity is
     * finished.
     */
    public static void queryContractSendResult(HashMap<String, Object> mPayInfoMap, final Activity mActivity, final String mPackageName) {
        queryContract(mPayInfoMap, new CallbackListener<String>() {
            @Override
            public void callback(int responseCode, String s) {
                if (responseCode == 0) {
                    SendPayResult.sendPayResultBroadcast(mPackageName, 0, s);
                } else {
                    SendPayResult.sendPayResultBroadcast(mPackageName, responseCode, s);
                }
                mActivity.finish();
            }
        });
    }
}
