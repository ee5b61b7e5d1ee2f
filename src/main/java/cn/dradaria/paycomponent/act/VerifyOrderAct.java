/*
 * Sends the order-paid query. req puts the app id, uid and CP order id into mParams, stores the
 * session and listener, and starts the request. setReqParam sends a copy of mParams with the added
 * parameters, and saveResponse keeps "data" as the answer.
 */
package cn.dradaria.paycomponent.act;

import android.content.Context;

import cn.dradaria.paycomponent.constant.Constant;
import cn.dradaria.paycomponent.utils.CallbackListener;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Asks the server whether an order is paid; "data" is "1" when it is.
 */
public class VerifyOrderAct extends BaseAct<String> {
    /**
     * Kept across calls, so a second req overwrites the same three keys rather than starting from
     * an empty map.
     */
    private final HashMap<String, String> mParams = new HashMap<String, String>();

    public VerifyOrderAct(Context context) {
        super(context, (byte) 0, Constant.ACT_VERIFY_ORDER);
    }

    public void req(String appId, String uid, String cpOrderId, String sessionId,
            CallbackListener<String> listener) {
        mParams.put("app_id", appId);
        mParams.put("uid", uid);
        mParams.put("cp_order_id", cpOrderId);
        mSessionId = sessionId;
        mCallbackListener = listener;
        beginReqData();
    }

    @Override
    protected HashMap<String, String> setReqParam() {
        return addNeedParams(new HashMap<String, String>(mParams));
    }

    @Override
    protected void responseHttp(int nReqID) {
        answer(nReqID);
    }

    @Override
    protected int saveResponse() {
        JSONObject json = mResponse.getResponseJSONObject();
        // A non-JSON body returns 120. A body with no "data" gives the empty string, which is not
        // "1".
        if (json == null) {
            return 120;
        }
        mValue = json.optString("data");
        return 0;
    }
}
