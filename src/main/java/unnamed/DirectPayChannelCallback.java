/*
 * Handles the channel list fetched by AppUpdateManager.queryChannelForPay. It hides the loading
 * dialog, then opens the pay screen chosen by startPayActivity on success. On a network or timeout
 * code it broadcasts NETWORK_FAIL; on any other code it broadcasts GET_CHANNEL_FAILED. Both
 * failure paths finish the caller's activity.
 */
package unnamed;

import cn.dradaria.paycomponent.R;
import cn.dradaria.paycomponent.constant.ErrorCode;
import cn.dradaria.paycomponent.utils.CallbackListener;
import cn.dradaria.paycomponent.utils.PayLog;
import cn.dradaria.paycomponent.utils.SendPayResult;

import cn.dradaria.paycomponent.model.PayChannelBean;

class DirectPayChannelCallback extends CallbackListener {

    private static final String TAG = "AppUpdateManager";

    private static final long serialVersionUID = 1L;

    final AppUpdateManager manager;

    DirectPayChannelCallback(AppUpdateManager manager) {
        this.manager = manager;
    }


    @Override
    public void callback(int resultCode, Object resultObject) {
        // Assumes the result object is a PayChannelBean.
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
                //展示渠道

                manager.startPayActivity(payChannelBean);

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
