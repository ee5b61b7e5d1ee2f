/*
 * Handles the channel list fetched by AppUpdateManager.queryChannelForDirectPay. It hides the
 * loading dialog first. On success it copies the session id of the channel whose tag equals
 * pay_channel_tag_new into the manager and opens DirectPayActivity. Failures broadcast
 * NETWORK_FAIL or GET_CHANNEL_FAILED and finish the activity.
 */
package unnamed;

import cn.dradaria.paycomponent.R;
import cn.dradaria.paycomponent.constant.ErrorCode;
import cn.dradaria.paycomponent.utils.CallbackListener;
import cn.dradaria.paycomponent.utils.PayLog;
import cn.dradaria.paycomponent.utils.SendPayResult;

import cn.dradaria.paycomponent.model.PayChannel;
import cn.dradaria.paycomponent.model.PayChannelBean;

import java.util.ArrayList;

class PayChannelCallback extends CallbackListener {

    private static final String TAG = "AppUpdateManager";

    private static final long serialVersionUID = 1L;
    final AppUpdateManager manager;

    PayChannelCallback(AppUpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void callback(int resultCode, Object resultObject) {
        PayChannelBean payChannelBean = (PayChannelBean) resultObject;
        handleChannelResult(resultCode, payChannelBean);
    }

    public void handleChannelResult(int resultCode, PayChannelBean payChannelBean) {
        PayLog.i(TAG, "getChannel--------callback");


        // Message 2 hides the loading dialog before any branch runs.
        manager.handler.sendEmptyMessage(2);
        switch (resultCode) {
            case 0: {

                PayLog.d(TAG, "get channel success ! channel:" + payChannelBean.toString());
                // Example: channels tagged "a" and "b" with pay_channel_tag_new "b" store b's
                // session id. When several channels match, the last one wins. When none matches,
                // sessionId keeps whatever value it already held.
                ArrayList<PayChannel> payChannelList = payChannelBean.getPayChannel();
                for (PayChannel payChannel : payChannelList) {
                    if (payChannel.getPayChannelTag().equals(manager.payInfo.get("pay_channel_tag_new"))) {
                        manager.sessionId = payChannel.getSessionId();
                    }
                }
                // Opens the direct pay screen with payInfo, the package name and the stored
                // session id.
                manager.startDirectPayActivity();

                break;
            }

            // All three network-type codes are reported to the caller as NETWORK_FAIL.
            case ErrorCode.NETWORK_FAIL:
            case ErrorCode.NET_ERROR:
            case ErrorCode.REQUEST_TIME_OUT: {

                SendPayResult.sendPayResultBroadcast(manager.packageName, ErrorCode.NETWORK_FAIL, manager.context.getString(R.string.alipay_failed2));

                manager.activity.finish();
                break;
            }
            // Any other non-zero code is reported as GET_CHANNEL_FAILED.
            default:
                PayLog.e(TAG, "get channel errorCode：" + resultCode);
                SendPayResult.sendPayResultBroadcast(manager.packageName, ErrorCode.GET_CHANNEL_FAILED, manager.context.getString(R.string.pay_info_exception));
                manager.activity.finish();

        }
    }
}
