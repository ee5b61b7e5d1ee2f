/*
 * Receives broadcasts with action pay_result_component and maps their ResultCode extra onto the
 * activity. The code "0" shows a message and starts a timer, "-1" reports failure, and "-2"
 * cancels or retries. Other actions and codes are ignored. A type of 1 marks the WeiXin path,
 * whose time-out state in PayResultManager is reset on success and on failure. On "-2" that
 * time-out state decides between cancel and retry.
 */
package cn.dradaria.paycomponent.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import unnamed.PayResultManager;

class DirectPayActivity$WeiXinQqPayResultReceiver
        extends BroadcastReceiver
{
    final DirectPayActivity activity;

    DirectPayActivity$WeiXinQqPayResultReceiver(DirectPayActivity directPayActivity)
    {
        this.activity = directPayActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.d("", "DirectPayActivity: onReceiver");
        if ("pay_result_component".equals(intent.getAction()))
        {
            String resultCode = intent.getStringExtra("ResultCode");
            // A missing type extra becomes -1, so only an explicit 1 takes the WeiXin time-out
            // steps.
            int type = intent.getIntExtra("type", -1);
            if (TextUtils.equals(resultCode, "0"))
            {
                this.activity.dismissLoadingDialog();
                this.activity.showMessage(this.activity.getString(2131624072));
                if (1 == type) {
                    PayResultManager.getInstance().resetWeiXinTimeOut();
                }
                // The new timer replaces whatever timer the activity field held before; it is
                // built with 2000 and 1000 and started at once.
                this.activity.timer = new BaseActivity$Timer(this.activity, 2000L, 1000L);
                this.activity.timer.start();
            }
            else if (TextUtils.equals(resultCode, "-1"))
            {
                this.activity.dismissLoadingDialog();
                if (1 == type) {
                    PayResultManager.getInstance().resetWeiXinTimeOut();
                }
                // A missing ResultMsg extra leaves the failure text ending in ":null".
                String resultMsg = intent.getStringExtra("ResultMsg");
                this.activity.onPayFailed("-1", this.activity.getString(2131624068) + ":" + resultMsg);
            }
            else if (TextUtils.equals(resultCode, "-2"))
            {
                if (1 == type)
                {
                    // If a request was already made, "-2" is treated as a cancel; otherwise WeiXin
                    // payment starts again.
                    if (PayResultManager.getInstance().isRequested())
                    {
                        this.activity.dismissLoadingDialog();
                        this.activity.onPayCancel();
                    }
                    else
                    {
                        // The loading dialog is not dismissed on this retry path, so it stays
                        // shown while the payment is restarted.
                        PayResultManager.getInstance().resetWeiXinTimeOut();
                        this.activity.startWeixinPay();
                    }
                }
                else
                {
                    this.activity.dismissLoadingDialog();
                    this.activity.onPayCancel();
                }
            }
        }
    }
}
