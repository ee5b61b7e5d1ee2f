/*
 * Handles the server check sent by AppUpdateManager.requestPayChannel and picks the next channel
 * query. The direct query is chosen only when the parsed answer says the channel is usable and no
 * coupon is in use. A request error, a parse error, a coupon, or an unusable channel falls back to
 * queryChannelForPay.
 */
package unnamed;

import cn.dradaria.paycomponent.netv2.ReqCallback;
import cn.dradaria.paycomponent.utils.PayLog;

import cn.dradaria.paycomponent.model.CheckPayChannel;

import org.json.JSONException;
import org.json.JSONObject;

class PayChannelCheckCallback implements ReqCallback {

    private static final String TAG = "AppUpdateManager";

    final AppUpdateManager manager;

    PayChannelCheckCallback(AppUpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void onError(int errCode, String msg) {
        PayLog.d(TAG, "errCode:" + errCode + ";msg" + msg);
        //请求支付通道错误按订单里面的数据去支付
        manager.queryChannelForPay();

    }

    @Override
    public void onComplete(int resultCode, JSONObject data) {
        PayLog.d(TAG, "data:" + data);
        CheckPayChannel payChannel = new CheckPayChannel();
        try {
            payChannel.parse(data);
            // Example: a coupon in use takes the ordinary query even when the channel is usable.
            if (payChannel.isCouponUse() || !payChannel.isChannelUse()) {
                //有红包或者不可用按订单的走
                manager.queryChannelForPay();
            } else if (payChannel.isChannelUse()) {
                // Loading is hidden before the direct query, whose callback hides it again.
                manager.handler.sendEmptyMessage(2);
                manager.queryChannelForDirectPay();
            }
        } catch (JSONException e) {
            // Unparseable data falls back to the ordinary query.
            e.printStackTrace();
            manager.queryChannelForPay();
        }

    }
}
