/*
 * Receives the WeChat SDK's callback once a payment ends and passes the result on within the app.
 * onCreate and onNewIntent hand the launching intent to the IWXAPI, which calls back onReq or
 * onResp on this activity. For a pay response, onResp pops the shared WeiXinPayQueque and sends a
 * "pay_result_component" broadcast limited to this package. It then closes the activity. The api
 * field is set in onCreate and reused by onNewIntent.
 */
package cn.dradaria.paycomponent.wxapi;

import android.content.Intent;
import android.os.Bundle;

import cn.dradaria.paycomponent.WeiXinPayQueque;
import cn.dradaria.paycomponent.activity.BaseActivity;
import cn.dradaria.paycomponent.constant.Constant;
import cn.dradaria.paycomponent.utils.PayLog;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private static final String TAG = "nubia_pay";

    private IWXAPI api;// 微信支付

    @Override
    public void onCreate(Bundle savedInstanceState) {
        PayLog.d(TAG, "WXPayEntryActivity onCreate");
        super.onCreate(savedInstanceState);
        // The API is created for the configured app id on every creation, so a recreated activity
        // can still parse the callback intent.
        api = WXAPIFactory.createWXAPI(this, Constant.WX_APPID);
        api.handleIntent(this.getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the callback now being handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    protected void onResume() {
        PayLog.d(TAG, "WXPayEntryActivity onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        PayLog.d(TAG, "WXPayEntryActivity onPause");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        PayLog.d(TAG, "WXPayEntryActivity onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        PayLog.d(TAG, "WXPayEntryActivity onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        PayLog.d(TAG, "WXPayEntryActivity onStop");
        super.onStop();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        PayLog.d(TAG, "onPayFinish, errCode = " + resp.errCode);
        PayLog.d(TAG, "WX CallBack resp.prepayId = " + ((PayResp) resp).prepayId);

        // Responses of other types skip the queue pop and the broadcast but still reach finish
        // below.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) { // 使用微信支付时才处理
            WeiXinPayQueque.getInstance().pop();
            PayLog.d(TAG, "onPayFinish, errCode = " + resp.errCode + ";" + resp.errStr + ";" + resp.openId);
            Intent payResultIntent = new Intent("pay_result_component");
            payResultIntent.setPackage(getPackageName());
            // The code is sent as text, so errCode 0 becomes "0"; a null errStr becomes the string
            // "null" through the concatenation.
            payResultIntent.putExtra("ResultCode", "" + resp.errCode);
            payResultIntent.putExtra("ResultMsg", resp.errStr + "");
            payResultIntent.putExtra("prepayId", ((PayResp) resp).prepayId);
            // Type 1 lets receivers of the shared action tell this WeChat result apart from other
            // pay channels.
            payResultIntent.putExtra("type", 1);
            sendBroadcast(payResultIntent);
        }
        // Runs for every response, so the activity never stays on screen after its callback.
        finish();
    }

}
