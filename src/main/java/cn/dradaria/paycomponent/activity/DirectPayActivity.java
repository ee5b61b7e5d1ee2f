/*
 * Runs one direct payment, from the data in the launching intent to a result broadcast sent to the
 * caller's package. onCreate reads the order map, target package, channel tag and session, and a
 * server limit check must succeed before doPay runs. doPay shows a progress fragment and branches
 * on the tag to AliPhonePay, WeiXinAppPay, SuningWapPay, QqWalletPay or the UnionPay default. Each
 * branch first gets a payment credential from the server through PayAct and then hands it to a
 * wallet SDK or a web screen. Results come back through UIHandler, onActivityResult, a runtime
 * broadcast receiver or resume counting in onResume. Most outcomes end in doPaySuccess, doPayFail
 * or doUserCancel, which broadcast the result, report an event and finish.
 */
package cn.dradaria.paycomponent.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.paycomponent.AppContext;
import cn.dradaria.paycomponent.R;
import cn.dradaria.paycomponent.WeiXinPayQueque;
import cn.dradaria.paycomponent.act.PayAct;
import cn.dradaria.paycomponent.act.VerifyOrderAct;
import cn.dradaria.paycomponent.constant.Constant;
import cn.dradaria.paycomponent.constant.ErrorCode;
import cn.dradaria.paycomponent.netv2.ReqCallback;
import cn.dradaria.paycomponent.netv2.Request;
import cn.dradaria.paycomponent.network.Urls;
import cn.dradaria.paycomponent.utils.CallbackListener;
import cn.dradaria.paycomponent.utils.NeoGameBridge;
import cn.dradaria.paycomponent.utils.NetUtil;
import cn.dradaria.paycomponent.utils.PayLog;
import cn.dradaria.paycomponent.utils.ReportUtils;
import cn.dradaria.paycomponent.utils.SendPayResult;
import cn.dradaria.paycomponent.utils.ali.PayResult;
import cn.dradaria.paycomponent.view.BasicDialogFragment;
import cn.dradaria.paycomponent.view.XToast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.unionpay.UPPayAssistEx;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class DirectPayActivity extends BaseActivity {
	private String TAG = "nubia_pay";

	/**
	 * The what value for messages posted from the Alipay worker thread; UIHandler acts only on
	 * this value and ignores any other.
	 */
	private static final int SDK_PAY_FLAG = 1;
	/**
	 * 支付信息
	 */
	private HashMap<String, String> mPayInfoMap;
    /**
     * 支付成功后，以什么包名的客户端发送广播
     */
	private String mPackageName;
    /**
     * 支付方式
     */
	private String mPayChannel;
    /**
     * session
     */
	private String mSessionId;
    /**
     * 广播接收者
     */
    private WeiXinQqPayResultReceiver mReceiver;
    /**
     * handler
     */
    private UIHandler mHandler;
	/**
	 * Set by showProgressDialog so that cancelProgressDialog can dismiss it; it is never reset, so
	 * a later dismiss goes to the same fragment.
	 */
	private DialogFragment mNewFragment = null;
    /**
     * 第一次不执行finish
     */
	private boolean isFristShow = false;
    /**
     * Counts onResume calls once a WeChat or QQ wallet payment has started; onResume reads a value
     * above 1 as the user coming back again.
     */
    private AtomicInteger mAtomic = new AtomicInteger();

	/**
	 * These two flags are set in doPay before the receiver is registered, and they switch onResume
	 * from the first-show finish rule to resume counting.
	 */
	private boolean isQQWalletPay = false;
	private boolean isWeiXinAppPay = false;

	/**
	 * Main-thread handler that turns the raw Alipay result string into an outcome; it holds the
	 * activity weakly, so a result arriving after the activity has been collected is logged and
	 * dropped.
	 */
	private static class UIHandler extends Handler {

		WeakReference<DirectPayActivity> mWeakRef;
		public UIHandler(Looper looper, DirectPayActivity ref) {
			super(looper);
			mWeakRef = new WeakReference<DirectPayActivity>(ref);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mWeakRef.get() == null) {
				PayLog.d("nubia_pay", "DirectPayActivity is null.");
			} else {
				DirectPayActivity sInstance = mWeakRef.get();
				switch (msg.what) {
				case SDK_PAY_FLAG: {
					// PayResult parses the raw string and its status picks the branch: 9000
					// success, 8000 a confirming broadcast, 4000 and 6002 failure with their own
					// messages, 6001 cancel, and anything else failure with the status appended,
					// e.g. 5000 gives the failure text plus ":5000".
					PayResult payResult = new PayResult((String) msg.obj);
					String resultStatus = payResult.getResultStatus();

					if (TextUtils.equals(resultStatus, "9000")) {
						sInstance.doPaySuccess(sInstance.mPackageName, payResult.getResult(), sInstance.mPayChannel);
					} else if (TextUtils.equals(resultStatus, "8000")) {
						// Unlike the other branches, this one finishes before broadcasting and
						// sends no report event.
						sInstance.finish();
						SendPayResult.sendPayResultBroadcast(sInstance.mPackageName, ErrorCode.PAY_COMFIRM, sInstance.getString(R.string.pay_result_confirming));
					} else if (TextUtils.equals(resultStatus, "4000")) {
						sInstance.doPayFail("4000", sInstance.getString(R.string.pay_failed));
					} else if (TextUtils.equals(resultStatus, "6002")) {
						sInstance.doPayFail("6002", sInstance.getString(R.string.update_erro_1));
					} else if (TextUtils.equals(resultStatus, "6001")) {
						sInstance.doUserCancel();
					}else {
						sInstance.doPayFail(resultStatus, sInstance.getString(R.string.pay_failed) + ":" + resultStatus);
					}

				}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PayLog.d("nubia_pay", "DirectPayActivity onCreate");
		super.onCreate(savedInstanceState);
        // Bound to the main looper so that Alipay results from the worker thread are handled on
        // the UI thread.
        mHandler = new UIHandler(getMainLooper(), this);
		Intent data = getIntent();
		if (data != null) {
			// Besides the channel tag, the map carries total_fee, amount, app_id, uid and
			// cp_order_id, which the limit check, reports and order verification read later.
			mPayInfoMap = (HashMap<String, String>) getIntent().getSerializableExtra("pay_info");
			mPackageName = getIntent().getStringExtra("package_name");
			// The channel comes from the map, not from a separate extra, so a null map leaves it
			// null and fails the check below.
			mPayChannel = mPayInfoMap!=null?mPayInfoMap.get("pay_channel_tag_new"):null;
			mSessionId = getIntent().getStringExtra("sessionId");
			// Missing data fails at once with code -1 and returns, so neither the limit check nor
			// doPay runs.
			if (mPayInfoMap == null || mPackageName == null || mPayChannel == null || mSessionId == null) {
				//任何一个信息不全则按支付失败处理
				doPayFail("-1", "支付数据异常，请重试");
				return;
			}
		}
		// No channel is started until the server limit check succeeds.
		whetherPayLimit();

	}

	/**
	 * Asks the server whether this user may pay this amount. A completed request moves on to
	 * doPay, error 2052 shows the limit dialog, and any other error fails the payment with that
	 * code.
	 */
	private void whetherPayLimit(){
		Map<String, Object> reqMap = new HashMap<>();
		// total_fee wins when it is present; only an empty or absent total_fee falls back to
		// amount, e.g. total_fee "" and amount "100" sends 100.
		if (TextUtils.isEmpty(mPayInfoMap.get("total_fee"))){
			reqMap.put("amount",mPayInfoMap.get("amount"));
		}else {
			reqMap.put("amount",mPayInfoMap.get("total_fee"));
		}
		reqMap.put("app_id",mPayInfoMap.get("app_id"));
		reqMap.put("uid",mPayInfoMap.get("uid"));
        NeoGameBridge.addChannelIdToMap(reqMap, mPackageName);
		Request.doReq(reqMap, Urls.getWhetherPayLimitUrl(), new ReqCallback() {
			@Override
			public void onError(int errCode, String msg) {
				PayLog.d(TAG,"errCode:"+errCode+";msg"+msg);
				// A 2052 error while the activity is already finishing is dropped: no dialog and
				// no broadcast.
				if (errCode == 2052 && !isFinishing()){
					showMissingPermissionDialog();
				} else if (errCode != 2052) {
					doPayFail("" + errCode, getString(R.string.pay_failed));
				}
			}

			@Override
			public void onComplete(int reqCode, JSONObject data) {
				PayLog.d(TAG,"whetherPayLimit_success_data:"+data);
				// The response body is only logged; any completed response counts as allowed.
				doPay();
			}
		});
	}


	/**
	 * Non-cancelable dialog for the 2052 limit case; both the agreement link and the confirm
	 * button dismiss it and finish without sending a result broadcast.
	 */
	private void showMissingPermissionDialog() {
		final Dialog dialog = new Dialog(DirectPayActivity.this, R.style.Dialog);
		View contentView = LayoutInflater.from(DirectPayActivity.this).inflate(R.layout.dialog_limit_pay,null);
		TextView mTitle = (TextView)contentView.findViewById(R.id.tv_agreement);
		mTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// The agreement page is started before finish(), so this screen closes while that
				// page stays open.
				Intent intent = new Intent(DirectPayActivity.this,UserCertificationAgreementActivity.class);
				intent.putExtra("url","https://pay.example/static/pay_about.html");
				DirectPayActivity.this.startActivity(intent);
				finish();
			}
		});
		Button agree = (Button) contentView.findViewById(R.id.btn_know);
		agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				PayLog.e("nubia_pay", "DirectPayActivity dialog dismiss");
				finish();
			}
		});
		dialog.setContentView(contentView);
		Window dialogWindow = dialog.getWindow();
		// If the dialog has no window, nothing is shown and the activity stays open with no result
		// sent.
		if (dialogWindow != null){
			dialogWindow.setGravity(Gravity.CENTER);
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	@Override
	protected void onResume() {
		// Resumes are how returns from WeChat and QQ are detected. For WeChat, a count of 2 or
		// more with a prepay id still queued means no result broadcast has arrived, and it is
		// treated as cancel. For other channels, the first resume only arms isFristShow, and every
		// later resume finishes the activity.
		super.onResume();
		PayLog.d("nubia_pay", "DirectPayActivity onResume");
		if (isWeiXinAppPay){
			mAtomic.incrementAndGet();
			int count = mAtomic.get();
			PayLog.d("nubia_pay", "DirectPayActivity onResumeP:isWeiXinAppPay=" + isWeiXinAppPay + ":smAtomic=" + count);
			// The receiver empties the queue when a WeChat result (type 1) arrives, so a handled
			// result stops this cancel; e.g. count 2 with the prepay id from payWX still queued
			// leads to doUserCancel.
			if (mAtomic.get() > 1 && !WeiXinPayQueque.getInstance().isEmtpy()){
				cancelProgressDialog();
				doUserCancel();
			}

		}else {
			if (isQQWalletPay){
				mAtomic.incrementAndGet();
				PayLog.d("nubia_pay", "DirectPayActivity onResumeP:isQQWalletPay=" + isWeiXinAppPay + ":smAtomic=" + mAtomic.get());
				// QQ wallet needs no queue check, so a second resume is enough to cancel;
				// doUserCancel finishes, and the isFristShow check below may call finish again.
				if (mAtomic.get() > 1){
					doUserCancel();
				}
			}
			// A resume with neither channel flag set only arms isFristShow the first time; any
			// later resume here finishes the activity.
			if (isFristShow) {
				finish();
			}
			isFristShow = true;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		PayLog.d("nubia_pay", "DirectPayActivity onStart");	
	}

	@Override
	protected void onPause() {
		super.onPause();
		PayLog.d("nubia_pay", "DirectPayActivity onPause");	
	}

	@Override
	protected void onStop() {
		super.onStop();
		PayLog.d("nubia_pay", "DirectPayActivity onStop");	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results from the UnionPay SDK activity and from WebActivity both arrive here as a
		// pay_result extra; requestCode is not checked, and resultCode appears only inside failure
		// messages.
		PayLog.d("nubia_pay", "DirectPayActivity onActivityResult :requestCode=" + requestCode + ":resultCode=" + resultCode);
		// With no data intent nothing is broadcast here, and the next resume finishes the activity
		// through isFristShow.
		if(data != null){
	    	String result_data = data.getExtras().getString("pay_result");
			PayLog.d("nubia_pay", "DirectPayActivity onActivityResult :Pay return data = " + result_data);
	    	// Matching ignores case: success, fail, cancel, wap_failed, wap_cancel and neterror
	    	// are handled, and any other value counts as failure with code -1.
	    	if (result_data.equalsIgnoreCase("success")) {
	    		doPaySuccess(mPackageName, result_data, mPayChannel);
			} else if (result_data.equalsIgnoreCase("fail")) {
				doPayFail("-1", getString(R.string.pay_failed_withcode, resultCode));
			} else if (result_data.equalsIgnoreCase("cancel")){
				doUserCancel();
			}  else if(result_data.equalsIgnoreCase("wap_failed")){
				doPayFail("-1", getString(R.string.pay_failed_withcode, resultCode));				
			}  else if(result_data.equalsIgnoreCase("wap_cancel")){
				doUserCancel();			
			}  else if(result_data.equalsIgnoreCase("neterror")){
				doPayFail("-1", getString(R.string.update_erro_1));
			} else {
				doPayFail("-1", getString(R.string.pay_failed_withcode, resultCode));
			}
		}
	}

	/**
	 * 显示Dialog
	 */
	private void showProgressDialog() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// Each call makes a new fragment and replaces the reference, so only the latest one can be
		// dismissed.
		mNewFragment = new BasicDialogFragment();
		mNewFragment.setCancelable(false);
		ft.add(mNewFragment, getClass().getSimpleName());
		// commitAllowingStateLoss lets the fragment be added even after state has been saved,
		// since doPay runs from a network callback that may arrive late.
		ft.commitAllowingStateLoss();
	}

	/**
	 * 取消Dialog
	 */
	private void cancelProgressDialog() {
		if (mNewFragment != null) {
			mNewFragment.dismissAllowingStateLoss();
		}
	}

	//以下是支付方式部分
	/**
	 * 支付
	 */
 	private void doPay() {
 		// With no network the payment fails with code 110 before any progress UI appears.
 		if (!NetUtil.isNetworkAvailable(AppContext.getContext())) {
 			XToast.showToast(R.string.update_erro_1, Toast.LENGTH_SHORT);
			doPayFail("110", getString(R.string.update_erro_1));
		}else
		{
			showProgressDialog();
 			//获取支付通道标签
			String payChannelTag = mPayInfoMap.get("pay_channel_tag_new");
            
            // The chosen channel is reported before any channel request is made.
            trackCustomEvent("pay_channel_commit_app", payChannelTag);
            
			// Any tag not matched below, including an unknown one, falls to UnionPay in the final
			// else.
			if ("AliPhonePay".equals(payChannelTag)) {
                //阿里支付
                doAliPay();
            } else if ("WeiXinAppPay".equals(payChannelTag)) {
                //微信app支付
				isWeiXinAppPay = true;
				// The flag and receiver are set before the order request, so the result broadcast
				// and resume counting are both ready when the wallet app returns.
				registerWeiXinQqPayResultReceiver();
                doWXPay();
            } else if ("SuningWapPay".equals(payChannelTag)){
                //易付宝支付
                doSuningWapPay();
            }else if ("QqWalletPay".equals(payChannelTag)){
                //QQ钱包充值
				isQQWalletPay = true;
				registerWeiXinQqPayResultReceiver();
                doQWalletPay();
            } else {
                //银联支付
            	doUnionPay();
            }
		}
		
	}

	/**
	 * Keeps at most one receiver for pay_result_component: an existing one is unregistered first,
	 * and onDestroy unregisters the last one.
	 */
	private void registerWeiXinQqPayResultReceiver(){
		if (mReceiver != null){
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		mReceiver = new WeiXinQqPayResultReceiver();
		IntentFilter filterWXResult = new IntentFilter("pay_result_component");
		// Android 13 and later take an explicit export flag for runtime receivers, and
		// RECEIVER_NOT_EXPORTED keeps out broadcasts from other apps; older versions use the plain
		// overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filterWXResult, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filterWXResult);
		}
	}

    /**
     * 统计自定义事件
     * @param eventName
     * @param channel
     */
    private void trackCustomEvent(String eventName, String channel) {
    	// Builds the report from the order identifiers in mPayInfoMap plus the channel and a
    	// direct_pay marker of 1; mPayInfoMap must be non-null here.
    	Map<String, Object> paraMap = new HashMap<>();

    	paraMap.put("cp_appid", mPayInfoMap.get("app_id"));
    	paraMap.put("cp_order", mPayInfoMap.get("cp_order_id"));
    	paraMap.put("uid", mPayInfoMap.get("uid"));
		paraMap.put("pay_channel", channel);
        paraMap.put("direct_pay", "1");

    	ReportUtils.trackCustomEvent(eventName, paraMap);
    	return;
    }

    /**
     * Variant for result events: the caller's keys are added after the order identifiers and
     * overwrite any key of the same name, while direct_pay is set last and stays 1.
     */
    private void trackCustomEvent(String eventName, Map<String, Object> map) {
    	Map<String, Object> paraMap = new HashMap<>();

    	paraMap.put("cp_appid", mPayInfoMap.get("app_id"));
    	paraMap.put("cp_order", mPayInfoMap.get("cp_order_id"));
    	paraMap.put("uid", mPayInfoMap.get("uid"));
    	paraMap.putAll(map);
        paraMap.put("direct_pay", "1");
    	PayLog.d(TAG, "trackCustomEvent: ConstantProgram.PAY_CHANNEL=" + paraMap.get("pay_channel"));

    	ReportUtils.trackCustomEvent(eventName, paraMap);
    	return;
    }

    //以下是支付宝支付部分

	/**
	 * 阿里支付
	 */
    private void doAliPay(){
        // The server returns the Alipay order string as the body. Code 0 with a body starts the
        // SDK, DIRACT_SUCCESS counts as paid with result 1, network and timeout codes get the
        // network message, and any other code fails with that code.
        PayAct payAct = new PayAct(getApplicationContext());
        payAct.req(mPayInfoMap, "AliPhonePay", mSessionId, new CallbackListener<String>() {
           
	        private static final long serialVersionUID = 1L;

			/**回调 
	         * @param responseCode 返回码， 0表示成功
	         * @param body 请求返回的包体
	         */
			@Override
			public void callback(int responseCode, String body) {

				// The progress fragment is dismissed first, whatever the response code.
				cancelProgressDialog();
                if(responseCode == 0){
                	if(!TextUtils.isEmpty(body)){
                		alipay(body);	
                	}else{
                		doPayFail("" + responseCode, getString(R.string.pay_order_empty));
                		PayLog.e(TAG, "服务端返回的支付宝支付凭证为空");
                	}
                }else if(responseCode == ErrorCode.DIRACT_SUCCESS){
                	doPaySuccess(mPackageName, "1", mPayChannel);	
                }else if(responseCode == ErrorCode.NET_ERROR || responseCode == ErrorCode.REQUEST_TIME_OUT){
                	doPayFail("" + responseCode, getString(R.string.update_erro_1));
                }
                else{
                	doPayFail("" + responseCode, getString(R.string.pay_failed_withcode, responseCode));
                }
                
                PayLog.d(TAG, "do ali payAct responseCode : " + responseCode);
                
           
			}
        });
    }
	/**
	 * 进行支付宝支付
	 */
	private void alipay(final String payInfo) {
		// PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread and its result
		// is posted to mHandler for the main thread.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(DirectPayActivity.this);
				// The second argument asks the SDK to show its own loading view.
				String result = alipay.pay(payInfo, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * 处理支付失败
	 *
	 * @param code 支付失败状态码
	 * @param msg  本地化支付结果消息
	 */
	private void doPayFail(String code, String msg) {
		// Every failure is broadcast with the fixed code 2001, and the specific code goes only
		// into the report event. Code 2008 replaces the message. The report is skipped when
		// mPayInfoMap is null, as in the onCreate data check, because the report reads the map.
		// code must be non-null.
		PayLog.d(TAG, code + msg);

		if (code.equals("2008")) {
    		msg = "超出用户限额";
    	}

    	Map<String, Object> map = new HashMap<>();
    	map.put("pay_result_code", code);
    	map.put("pay_result_msg", msg);
    	map.put("pay_channel", mPayChannel);
    	if (mPayInfoMap != null) {
    		trackCustomEvent("pay_resultMsg_error", map);
    	}

    	SendPayResult.sendPayResultBroadcast(mPackageName, 2001, msg);
		finish();
	}

	/**
	 * 处理支付成功
	 *
	 * @param result
	 */
	private void doPaySuccess(String packageName, String result, String payChannel) {
		// Broadcasts success with code 0 first, then reports the channel and the raw result, e.g.
		// "1" for a server-side direct success or the Alipay result string.
		PayLog.d("nubia_pay", "doPaySuccess");

		SendPayResult.sendPayResultBroadcast(packageName, 0, AppContext.getContext().getString(R.string.pay_success));
    	
        Map<String, Object> map = new HashMap<>();

        // This only logs; the payChannel argument is reported even when it is null.
        if (mPayChannel == null) {
			PayLog.d("nubia_pay", "mPayType=null");
		}

        map.put("pay_channel", payChannel);
        map.put("pay_result", result);
    	trackCustomEvent("pay_result_ok_app", map);
		finish();
	}

	/**
	 * 用户取消支付
	 */
	private void doUserCancel() {
		// Cancel is broadcast with USER_CANCEL_PAY and reported as pay_channel_cancel with the
		// current channel.
		SendPayResult.sendPayResultBroadcast(mPackageName, ErrorCode.USER_CANCEL_PAY, getString(R.string.user_cancel_pay));

    	trackCustomEvent("pay_channel_cancel", mPayChannel);
        
		finish();	// 一定要释放
	}
    
    
    //以下是微信支付部分

	/**
	 * 微信App支付
	 */
    private void doWXPay(){
		// Without WeChat installed, the activity finishes with a toast and no result broadcast;
		// the receiver registered in doPay stays until onDestroy.
		if (!((AppContext) getApplicationContext()).getWXApi().isWXAppInstalled()) {
			XToast.showToast(getString(R.string.wx_app_uninstall), Toast.LENGTH_SHORT);
			cancelProgressDialog();
			finish();
		}else{
			PayAct payAct = new PayAct(getApplicationContext());
			payAct.reqWX(mPayInfoMap, "WeiXinAppPay", mSessionId, new CallbackListener<JSONObject>() {
				
				/** 
				 * 回调
				 * @param responseCode 响应码 
				 * @param object json对象，微信支付请求包体
				 */
				private static final long serialVersionUID = 1L;

				@Override
				public void callback(int responseCode, JSONObject object) {

					// Code 0 leaves the progress fragment up while WeChat opens; every other code
					// dismisses it before the result is sent.
					if (responseCode == 0) {
						payWX(object);
					}else if(responseCode == ErrorCode.DIRACT_SUCCESS){
						cancelProgressDialog();
						doPaySuccess(mPackageName, "1", mPayChannel);
					}else if(responseCode == ErrorCode.NET_ERROR || responseCode == ErrorCode.REQUEST_TIME_OUT){
						cancelProgressDialog();
						doPayFail("" + responseCode, getString(R.string.update_erro_1));
					}
					else {
						cancelProgressDialog();
						doPayFail("" + responseCode, getString(R.string.pay_failed_withcode, responseCode));
					}

					PayLog.d(TAG, "do WXPay payAct responseCode : " + responseCode);

				}
			});
		}
		
    }

	/**
	 *  调起微信进行支付
	 *
	 * @param jsonObject
	 */

	private void payWX(JSONObject jsonObject){
		try {
			// If any of partnerid, prepayid, package, noncestr, timestamp or sign is missing,
			// getString throws, and the catch turns that into failure code -1.
			PayReq req = new PayReq();
			req.appId = Constant.WX_APPID;
			PayLog.d(TAG, "PayReq appId:" + req.appId);
			req.partnerId = jsonObject.getString("partnerid");
			PayLog.d(TAG, "PayReq partnerId:" + req.partnerId);
			req.prepayId = jsonObject.getString("prepayid");
			PayLog.d(TAG, "PayReq prepayId:" + req.prepayId);
			req.packageValue = jsonObject.getString("package");
			PayLog.d(TAG, "PayReq packageValue:" + req.packageValue);
			req.nonceStr = jsonObject.getString("noncestr");
			PayLog.d(TAG, "PayReq nonceStr:" + req.nonceStr);
			req.timeStamp = jsonObject.getString("timestamp");
			PayLog.d(TAG, "PayReq timeStamp:" + req.timeStamp);
			req.sign = jsonObject.getString("sign");
			PayLog.d(TAG, "PayReq sign:" + req.sign);

			// The prepay id is queued before sendReq so that onResume and the receiver can tell a
			// request is still pending.
			WeiXinPayQueque.getInstance().push(req.prepayId);
			((AppContext) getApplicationContext()).getWXApi().sendReq(req);
		}catch (Exception e){
			e.printStackTrace();
			cancelProgressDialog();
			doPayFail("-1", getString(R.string.pay_failed));
		}
	}


    //以下是易付宝支付部分

	/**
	 * 易付宝支付
	 */
    private void doSuningWapPay(){
        // Handles responses like the Alipay branch, except that a non-empty body goes to
        // WebActivity instead of an SDK.
        PayAct payAct = new PayAct(getApplicationContext());
        payAct.req(mPayInfoMap, "SuningWapPay",mSessionId, new CallbackListener<String>() {
           
	        private static final long serialVersionUID = 1L;

			/** 
	         * 回调
	         * @param responseCode 响应码
			 * @param body 响应包体
	         */
			@Override
			public void callback(int responseCode, String body) {

				cancelProgressDialog();
				PayLog.d(TAG, "易付宝支付凭证:" + body);
                if(responseCode == 0){
                	if(!TextUtils.isEmpty(body)){
                		suningWapPay(body, DirectPayActivity.this);
                	}else{
                		doPayFail("" + responseCode, getString(R.string.pay_order_empty));
                		PayLog.d("nubia_pay", "服务端返回的易付宝支付凭证为空");
                	}
                }else if(responseCode == ErrorCode.DIRACT_SUCCESS){
                	doPaySuccess(mPackageName, "1", mPayChannel);
              
                }else if(responseCode == ErrorCode.NET_ERROR || responseCode == ErrorCode.REQUEST_TIME_OUT){
                	doPayFail("" + responseCode, getString(R.string.update_erro_1));
                }
                else {
                	doPayFail("" + responseCode, getString(R.string.pay_failed_withcode, responseCode));
                }
                
                PayLog.d(TAG, "do yfb payAct responseCode : " + responseCode);
                
           
			}
        });
    }

	/**
	 * 跳转web进行易付宝支付
	 *
	 * @param responseBodyJSONObject
	 */
	private void suningWapPay(String responseBodyJSONObject, Activity activity) {
		// The web screen gets the body, the order map and the session, and reports back through
		// onActivityResult with request code 0.
		Intent intent = new Intent();
		intent.setClass(AppContext.getContext(), WebActivity.class);
		intent.putExtra("pay_info", responseBodyJSONObject);
		intent.putExtra("pay_map", mPayInfoMap);
		intent.putExtra("pay_session", mSessionId);

		activity.startActivityForResult(intent, 0);
	}

    //QQ钱包充值
	/**
	 * QQ钱包充值
	 */
    private void doQWalletPay(){
		// Checks that QQ is installed and supports the pay API before any server request; if
		// either check fails, the activity finishes with a toast and no broadcast.
		AppContext appContext = (AppContext) getApplicationContext();
		if (!appContext.getQQApi().isMobileQQInstalled()) {
			XToast.showToast(getString(R.string.qq_app_uninstall), Toast.LENGTH_SHORT);
			cancelProgressDialog();
			finish();
		} else if (!appContext.getQQApi().isMobileQQSupportApi("pay")) {
			XToast.showToast(getString(R.string.qq_app_not_support_pay), Toast.LENGTH_SHORT);
			cancelProgressDialog();
			finish();
		} else {
			PayAct payAct = new PayAct(getApplicationContext());
			payAct.reqWX(mPayInfoMap, "QqWalletPay", mSessionId, new CallbackListener<JSONObject>() {

				/**
				 * 回调
				 * @param responseCode 响应码
				 * @param object json对象，QQ钱包支付请求包体
				 */

				private static final long serialVersionUID = 1L;

				@Override
				public void callback(int responseCode, JSONObject object) {
					// Unlike the WeChat branch, the progress fragment is dismissed after every
					// response, including code 0 once the QQ request has been sent.
					if (responseCode == 0) {
						payQQWallet(object);
					}else if(responseCode == ErrorCode.DIRACT_SUCCESS){
						doPaySuccess(mPackageName, "1", mPayChannel);
					}else if(responseCode == ErrorCode.NET_ERROR || responseCode == ErrorCode.REQUEST_TIME_OUT){
						doPayFail("" + responseCode, getString(R.string.update_erro_1));
					}
					else {
						doPayFail("" + responseCode, getString(R.string.pay_failed_withcode, responseCode));
					}

					PayLog.d(TAG, "do QWalletPay payAct responseCode : " + responseCode);
					cancelProgressDialog();
				}
			});
		}
    }

	/**
	 *  调起QQ钱包进行支付
	 *
	 * @param jsonObject
	 */
	private void payQQWallet(JSONObject jsonObject){
		try {
			IOpenApi qqReqApi =  ((AppContext) getApplicationContext()).getQQApi();
			PayApi req = new PayApi();
			req.appId = Constant.QQ_APPID;
			// Keys come from Constant, and timeStamp is read as a long; any missing key throws
			// into the catch and fails with -1.
			req.serialNumber = jsonObject.getString(Constant.QQ_SERIAL_NUMBER);
			req.callbackScheme = Constant.QQ_SCHEME;
			req.tokenId = jsonObject.getString(Constant.QQ_TOKEN_ID);
			req.pubAcc = jsonObject.getString(Constant.QQ_PUB_ACC);
			req.pubAccHint = jsonObject.getString(Constant.QQ_PUB_ACC_HINT);
			req.nonce = jsonObject.getString(Constant.QQ_NONCE);
			req.timeStamp = jsonObject.getLong(Constant.QQ_TIME_STAMP);
			req.bargainorId = jsonObject.getString(Constant.QQ_BARGAINOR_ID);
			req.sig = jsonObject.getString(Constant.QQ_SIG);
			req.sigType = jsonObject.getString(Constant.QQ_SIG_TYPE);

			PayLog.d(TAG, "appId=" + req.appId);
			PayLog.d(TAG, "serialNumber=" + req.serialNumber);
			PayLog.d(TAG, "callbackScheme=" + req.callbackScheme);
			PayLog.d(TAG, "tokenId=" + req.tokenId);
			PayLog.d(TAG, "pubAcc=" + req.pubAcc);
			PayLog.d(TAG, "pubAccHint=" + req.pubAccHint);
			PayLog.d(TAG, "nonce=" + req.nonce);
			PayLog.d(TAG, "timeStamp=" + req.timeStamp);
			PayLog.d(TAG, "bargainorId=" + req.bargainorId);
			PayLog.d(TAG, "sig=" + req.sig);
			PayLog.d(TAG, "sigType=" + req.sigType);

			// checkParams is the QQ SDK's own validation; if it fails, the payment ends instead of
			// execApi being called.
			if (req.checkParams()){
				qqReqApi.execApi(req);
			} else {
				PayLog.e(TAG, "QQ Payapi checkParams error. " + req.toString());
				doPayFail("-1", getString(R.string.pay_failed));
			}
		}catch (Exception e){
			e.printStackTrace();
			doPayFail("-1", getString(R.string.pay_failed));
		}
	}

	/**
	 * Receives results forwarded on the pay_result_component action. ResultCode 0 shows the
	 * confirming progress and starts a timer that leads to order verification, -1 fails with
	 * ResultMsg appended, and -2 cancels. Type 1 marks a WeChat result, whose queue is cleared so
	 * onResume no longer counts it as pending.
	 */
	private class WeiXinQqPayResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("yuguohe", "DirectPayActivity: onReceiver");
			if ("pay_result_component".equals(intent.getAction())){
				final String resultCode = intent.getStringExtra("ResultCode");
				int type = intent.getIntExtra("type", -1);
				if (TextUtils.equals(resultCode,"0")){
					cancelProgressDialog();
					showProgress(getString(R.string.pay_result_confirming));
					if (1 == type){
						WeiXinPayQueque.getInstance().clear();
					}
					// A timer of 2000 ms with 1000 ms steps; verifyOrder is reached through the
					// timerFinish override below, so the server is asked about the order before
					// success is sent.
					mTimer = new Timer(2*1000L, 1000L);
					mTimer.start();
				} else if (TextUtils.equals(resultCode,"-1")) {
					cancelProgressDialog();
					if (1 == type){
						WeiXinPayQueque.getInstance().clear();
					}
					final String resultMsg = intent.getStringExtra("ResultMsg");
					doPayFail("-1", getString(R.string.pay_failed) + ":"+ resultMsg);
				}else if(TextUtils.equals(resultCode,"-2")) {
					if (1 == type){
						// A WeChat -2 with an id still queued clears the queue and requests a new
						// order through doWXPay instead of cancelling; with an empty queue it is
						// treated as a cancel.
						if (!WeiXinPayQueque.getInstance().isEmtpy()){
							WeiXinPayQueque.getInstance().clear();
							doWXPay();
						} else {
							cancelProgressDialog();
							doUserCancel();
						}
					} else {
						cancelProgressDialog();
						doUserCancel();
					}
				}
			}
		}
	}

    //以下是银联支付部分
    
    /**
     * 银联支付
     */
    private void doUnionPay() {
        // For codes other than 0, DIRACT_SUCCESS, network and timeout, the failure message has the
        // response body appended, unlike the other channels.
        PayAct payAct = new PayAct(getApplicationContext());
        payAct.req(mPayInfoMap, "UnionPay", mSessionId, new CallbackListener<String>() {
           
	        private static final long serialVersionUID = 1L;

			/** 
	         * 回调
	         * @param responseCode 响应码
	         * @param body 响应包体
	         */
			@Override
			public void callback(int responseCode, String body) {

				cancelProgressDialog();
				
                if(responseCode == 0){
                	if(!TextUtils.isEmpty(body)){
                		payUnion(body);		
                	}else{
                		doPayFail("" + responseCode, getString(R.string.pay_order_empty));
                		PayLog.e(TAG, "服务端返回的银联支付凭证为空");
                	}
                }else if(responseCode == ErrorCode.DIRACT_SUCCESS){
                	doPaySuccess(mPackageName, "1", mPayChannel);
                }else if(responseCode == ErrorCode.NET_ERROR || responseCode == ErrorCode.REQUEST_TIME_OUT){
                	doPayFail("" + responseCode, getString(R.string.update_erro_1));
                }
                else {
                	doPayFail("" + responseCode, getString(R.string.pay_failed_withcode, responseCode) + " " + body);
                }
                
                PayLog.e(TAG, "do union payAct responseCode : " + responseCode);


			}
        });
    }

    /**
     * 进行银联支付
     * 
     * @param responseBodyJSONObject
     */
    private void payUnion(final String  responseBodyJSONObject) {
    	/*********************************************************************************************
		 * 说明：
		 * tn:为从后台接口获取的流水号。
		 * mode:环境设置
		 * 		       "00" – 银联正式环境
		 *             "01" – 银联测试环境，该环境中不发生真实交易
		 *********************************************************************************************
		 */
    	
    	String tn = responseBodyJSONObject;
		String serverMode = "00";
		// The SDK opens its pay activity for the tn serial and returns through onActivityResult
		// with a pay_result extra.
		UPPayAssistEx.startPayByJAR(DirectPayActivity.this, com.unionpay.uppay.PayActivity.class, null, null, tn, serverMode);
	
    }

	@Override
	protected void onDestroy() {
		PayLog.d("yuguohe", "DirectPayActivity: onDestroy" );
		// The receiver is unregistered only if doPay registered one, so other channels skip this.
		if (mReceiver!= null){
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	public void timerFinish() {
		// verifyOrder is started before the base timerFinish runs.
		verifyOrder();
		super.timerFinish();
	}

    /**
     * 校验服务端订单
     */
    public void verifyOrder(){
        // Asks the server for the order state after a wallet has reported success: a body of
        // exactly "1" is success, network and timeout codes get the network message, and any other
        // body or code fails with the confirm-failed message.
        PayLog.d(TAG, "start verifyOrder()");

        VerifyOrderAct verifyOrderAct = new VerifyOrderAct(getApplicationContext());

        // String concatenation turns a missing map value into the text "null" rather than passing
        // a null argument.
        verifyOrderAct.req("" + mPayInfoMap.get("app_id"), "" + mPayInfoMap.get("uid"),
                "" + mPayInfoMap.get("cp_order_id"), mSessionId, new CallbackListener<String>() {
            private static final long serialVersionUID = 1L;

            @Override
            public void callback(int responseCode, String body) {
                // Closes the confirming progress that the receiver showed before starting the
                // timer.
                cancelProgress();

                PayLog.d(TAG, "verifyOrder(): responseCode = " + responseCode);

                if (responseCode == 0) {
                    if (body.equals("1")) {
                        //成功
                        doPaySuccess(mPackageName, body, mPayChannel);
                    } else {
                        //失败
                        doPayFail("" + responseCode, getString(R.string.pay_result_confirm_failed));
                    }
                } else if (responseCode == ErrorCode.NET_ERROR || responseCode == ErrorCode.REQUEST_TIME_OUT){
                    doPayFail("" + responseCode, getString(R.string.update_erro_1));
                } else {
                    //失败
                    doPayFail("" + responseCode, getString(R.string.pay_result_confirm_failed));
                }
            }
        });
    }

}
