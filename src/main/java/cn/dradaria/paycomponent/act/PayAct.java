/*
 * Builds and reads the pay-order request of one channel. req and reqWX both go through start,
 * which stores the order fields, session, listener and the wanted value type, then calls
 * beginReqData. setReqParam later copies the stored fields into the request map, and saveResponse
 * turns the server body into mValue.
 */
package cn.dradaria.paycomponent.act;

import android.content.Context;

import cn.dradaria.paycomponent.constant.Constant;
import cn.dradaria.paycomponent.utils.CallbackListener;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Creates the order for one channel. The server answers the channel's voucher in "data": a string
 * (Alipay order, UnionPay tn, pay page) or, for WeChat and QQ wallet, the object of pay parameters.
 */
public class PayAct extends BaseAct<Object> {
    private HashMap<String, String> mPayInfo;
    private String mChannelTag;
    /**
     * Set to true by reqWX and false by req. saveResponse uses it to decide whether "data" is read
     * as an object or as a string.
     */
    private boolean mWantsObject;

    public PayAct(Context context) {
        super(context, (byte) 0, Constant.ACT_PAY);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void req(HashMap<String, String> payInfo, String channelTag, String sessionId,
            CallbackListener<String> listener) {
        // The raw cast lets the one listener field hold either a String or a JSONObject listener.
        // mWantsObject keeps the stored value's type matched to that listener.
        start(payInfo, channelTag, sessionId, (CallbackListener) listener, false);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void reqWX(HashMap<String, String> payInfo, String channelTag, String sessionId,
            CallbackListener<JSONObject> listener) {
        start(payInfo, channelTag, sessionId, (CallbackListener) listener, true);
    }

    private void start(HashMap<String, String> payInfo, String channelTag, String sessionId,
            CallbackListener<Object> listener, boolean wantsObject) {
        mPayInfo = payInfo;
        mChannelTag = channelTag;
        mSessionId = sessionId;
        mCallbackListener = listener;
        mWantsObject = wantsObject;
        beginReqData();
    }

    @Override
    protected HashMap<String, String> setReqParam() {
        // Copying leaves the caller's map untouched when the channel tag and the added parameters
        // are put in.
        HashMap<String, String> params = new HashMap<String, String>(mPayInfo);
        params.put("pay_channel_tag", mChannelTag);
        return addNeedParams(params);
    }

    @Override
    protected void responseHttp(int nReqID) {
        answer(nReqID);
    }

    @Override
    protected int saveResponse() {
        JSONObject json = mResponse.getResponseJSONObject();
        if (json == null) {
            // A body that is not a JSON object returns 120 and leaves mValue unset.
            return 120;
        }
        // When "data" is missing, optString gives the empty string and optJSONObject gives null.
        mValue = mWantsObject ? json.optJSONObject("data") : json.optString("data");
        return 0;
    }
}
