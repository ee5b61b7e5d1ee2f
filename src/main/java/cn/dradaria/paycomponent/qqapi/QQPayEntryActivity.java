/*
 * Receives the result of a QQ wallet payment from the QQ open-pay SDK, turns it into a string
 * result code and message, broadcasts them inside this app, and closes itself. onCreate and
 * onNewIntent both pass the current intent to the shared IOpenApi, which calls back onOpenResponse
 * because this activity is registered as the listener. The lifecycle overrides only log. The
 * openApi field is set in onCreate, so onNewIntent relies on onCreate having run first.
 */
package cn.dradaria.paycomponent.qqapi;

import cn.dradaria.paycomponent.utils.PayLog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;


import unnamed.PayConfig;

public class QQPayEntryActivity extends Activity implements
		IOpenApiListener {

	// 第三方app在支付时，注册一个全局的IOpenApi对象
	private IOpenApi openApi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		PayLog.d("nubia_pay", "QQPayEntryActivity start");
		super.onCreate(savedInstanceState);

		// 在Activity onCreate方法里初始化IOpenApi
		// 第一个参数是第三方application或activity的context
		// 第二个参数是appid。appid的值即手q互联网开发者大厅注册的app唯一标识
		openApi = OpenApiFactory.getInstance(this, PayConfig.qqAppId);
		// 处理intent
		openApi.handleIntent(getIntent(), this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so that later getIntent calls return it rather than the intent
		// that first started the activity.
		setIntent(intent);
		
		// 处理intent
		openApi.handleIntent(intent, this);
	}
	
	@Override
	protected void onResume() {
		PayLog.d("nubia_pay", "QQPayEntryActivity onResume");
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		PayLog.d("nubia_pay", "QQPayEntryActivity onStart");
		super.onStart();
	}
	
	@Override
	protected void onPause() {
		PayLog.d("nubia_pay", "QQPayEntryActivity onPause");
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		PayLog.d("nubia_pay", "QQPayEntryActivity onStop");
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		PayLog.d("nubia_pay", "QQPayEntryActivity onDestroy");
		super.onDestroy();
	}

	@Override
	public void onOpenResponse(BaseResponse response) {
		// Defaults to the generic failure code. The possible results are "0" for success, "-2" for
		// a user cancel and "-1" for every other outcome.
		String resultCode = "-1";
		String resultMsg = "";
		if (response == null){
			PayLog.d("nubia_pay", "qq pay no response.");
			// A null response closes the activity without sending any broadcast, so no result
			// reaches the receivers.
			finish();
			return;
		}
		
		if (response instanceof PayResponse) {
			PayResponse result = (PayResponse) response; // api返回结果
			String retString = "apiName:" + result.apiName 
							+ " serialnumber:" + result.serialNumber
							+ " isSucess:" + result.isSuccess() 
							+ " retCode:" + result.retCode
							+ " retMsg:" + result.retMsg;
			
			PayLog.d("nubia_pay", "apiName=" + result.apiName);
			PayLog.d("nubia_pay", "apiMark=" + result.apiMark);
			PayLog.d("nubia_pay", "serialNumber=" + result.serialNumber);
			PayLog.d("nubia_pay", "isSucess=" + result.isSuccess());
			PayLog.d("nubia_pay", "retCode=" + result.retCode);
			PayLog.d("nubia_pay", "retMsg=" + result.retMsg);
			PayLog.d("nubia_pay", "payTime=" + result.payTime);
			PayLog.d("nubia_pay", "spData=" + result.spData);
			PayLog.d("nubia_pay", "totalFee=" + result.totalFee);
			PayLog.d("nubia_pay", "transactionId=" + result.transactionId);
			PayLog.d("nubia_pay", "isPayByWeChat=" + result.isPayByWeChat());
			
			// Only a successful response with retCode 0 that was not paid through WeChat yields
			// "0". A successful WeChat-paid response keeps "-1" with an empty message.
			if (result.isSuccess() && result.retCode == 0) {
				if (!result.isPayByWeChat()){
					resultCode = "0";
				}
			} else {
				// retCode -1 is reported as "-2" (cancel) and carries no message. Any other
				// failing retCode keeps "-1" and passes on the SDK's retMsg.
				if (result.retCode == -1) {
					resultCode = "-2";
					PayLog.d("nubia_pay", "QQ Pay user cancel.");
				} else {
					PayLog.d("nubia_pay", retString);
					resultCode = "-1";
					resultMsg = result.retMsg;
				}
			}
		} else {
			PayLog.d("nubia_pay", "response is not PayResponse");
			resultCode = "-1";
		}
		// 构造广播数据，通过action方式发送广播
		try {
			// setPackage limits delivery to receivers in this app's own package. Both extras are
			// always Strings, so receivers must read them as strings.
			Intent intent = new Intent("pay_result_component");
			intent.setPackage(getPackageName());
			intent.putExtra("ResultCode", resultCode);
			intent.putExtra("ResultMsg", resultMsg);
			sendBroadcast(intent);
		} catch (Exception e) {
			// A failed broadcast is only printed, and the activity still finishes below.
			e.printStackTrace();
		}
		finish();
	}

}
