/*
 * Runs a portrait payment screen: it shows the product name and price, lets the user pick one of
 * the server-supplied pay channels and optionally apply a coupon, checks with the server whether
 * this user may pay, then starts the chosen channel's SDK or web page. Results come back by four
 * routes: the Alipay worker thread through the static mHandler, the pay_result_component broadcast
 * for WeChat and QQ wallet, onActivityResult for the web, card, coupon and channel-list screens,
 * and onResume, which asks the server to verify the order. mPayInfoMap is shared by every request
 * and is changed along the way by the coupon calculation and by doPay. mSelectPosition and
 * mPayType track the chosen channel. Outcomes are reported to the calling package by SendPayResult
 * broadcasts and to analytics by trackCustomEvent.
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
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.paycomponent.AppContext;
import cn.dradaria.paycomponent.PayChannelStyleUtils;
import cn.dradaria.paycomponent.R;
import cn.dradaria.paycomponent.WeiXinPayQueque;
import cn.dradaria.paycomponent.act.PayAct;
import cn.dradaria.paycomponent.act.VerifyOrderAct;
import cn.dradaria.paycomponent.adapter.PayChannelAdapter;
import cn.dradaria.paycomponent.constant.Constant;
import cn.dradaria.paycomponent.constant.ErrorCode;
import cn.dradaria.paycomponent.db.AppidDb;
import cn.dradaria.paycomponent.model.PayCal;
import cn.dradaria.paycomponent.model.PayChannel;
import cn.dradaria.paycomponent.netv2.GetCouponsRequest;
import cn.dradaria.paycomponent.netv2.ReqCallback;
import cn.dradaria.paycomponent.netv2.Request;
import cn.dradaria.paycomponent.network.Urls;
import cn.dradaria.paycomponent.utils.CallbackListener;
import cn.dradaria.paycomponent.utils.CommonUtils;
import cn.dradaria.paycomponent.utils.JSONUtil;
import cn.dradaria.paycomponent.utils.NeoGameBridge;
import cn.dradaria.paycomponent.utils.NetUtil;
import cn.dradaria.paycomponent.utils.PayLog;
import cn.dradaria.paycomponent.utils.ReportUtils;
import cn.dradaria.paycomponent.utils.SDKLogUtils;
import cn.dradaria.paycomponent.utils.SendPayResult;
import cn.dradaria.paycomponent.utils.Util;
import cn.dradaria.paycomponent.utils.WXPayUtil;
import cn.dradaria.paycomponent.utils.ali.PayResult;
import cn.dradaria.paycomponent.view.BasicDialogFragment;
import cn.dradaria.paycomponent.view.XToast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.unionpay.UPPayAssistEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支付 显示竖屏弹窗界面
 */
public class PDPayActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "nubia_pay";

	/**
	 * Message code the Alipay worker thread posts to mHandler; handleMessage ignores every other
	 * what value.
	 */
	private static final int SDK_PAY_FLAG = 1;

	private RelativeLayout rl_back;
	private TextView tv_coupen_amount;
	private TextView tv_total_num;
	private RelativeLayout rl_coupon;
	private TextView tv_coupon_tip;
	private TextView tv_coupon;
	private ListView lv_pay_channel;
	private RelativeLayout rl_see_more_paychannel;
	private Button btn_comfirm;

	/**
	 * Holds only the most recent loading dialog, so cancelProgressDialog can dismiss just that
	 * one.
	 */
	private DialogFragment mNewFragment = null;

	/**
	 * Order fields from the pay_info extra. doPay adds a nonce to them, and an applied coupon adds
	 * user_coupon_sn, total_fee and discount. The whole map is passed to each channel request.
	 */
	private HashMap<String, String> mPayInfoMap;
	/**
	 * Channels sent by the server, possibly reordered by productStyle; mSelectPosition indexes
	 * into this list, not into channels.
	 */
	private ArrayList<PayChannel> mPayChannels;
	private String mPackageName;

	/**
	 * Tag of the selected channel, used in analytics and success reporting; stays null if onCreate
	 * found no channel at mSelectPosition.
	 */
	private String mPayType = null;

	/**
	 * True while no result broadcast has arrived. mReceiver sets it false, and onResume only
	 * verifies the order when it is false. doUserCancel, payWX, payQQWallet and the end of
	 * verifyOrder set it back to true.
	 */
	private boolean isWXQQPayNotCallback = true;

	/**
	 * Set when a success broadcast starts the Timer, so onResume does not start a second
	 * verifyOrder before timerFinish runs.
	 */
	private boolean isTimerVerifyPending = false;

	private int mSelectPosition;
	/**
	 * Taken from the first channel in onCreate before styling, and sent with every PayAct and
	 * VerifyOrderAct request.
	 */
	private String mSessionId;

	/**
	 * Lets the static mHandler reach the live screen; set in onCreate and cleared in onDestroy, so
	 * an Alipay result arriving after destruction is only logged.
	 */
	public static PDPayActivity sInstance = null;

	/**
	 * Full withhold prepay response saved by doWXPay; doPaySuccess later hands it to
	 * queryContractAfterPaySuccess.
	 */
	private JSONObject jsPrePay = new JSONObject();

	/**
	 * Turns the Alipay PayTask result string into a call on sInstance. The worker thread in alipay
	 * posts here so that toasts and finish run on this handler's looper.
	 */
	public static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (sInstance == null) {
				PayLog.d("PayActivity", "PayActivity is null.");
				return;
			}

			switch (msg.what) {
			case SDK_PAY_FLAG:
				PayResult payResult = new PayResult((String) msg.obj);

				String resultStatus = payResult.getResultStatus();
				// Status 9000 is treated as success, and the SDK's result text becomes the
				// analytics pay_result.
				if (TextUtils.equals(resultStatus, "9000")) {
					sInstance.doPaySuccess(sInstance.mPackageName, payResult.getResult(), sInstance.mPayType);
				} else {
					// Status 8000 closes the screen and tells the caller the payment is being
					// confirmed, without running verifyOrder.
					if (TextUtils.equals(resultStatus, "8000")) {
						sInstance.finish();
						SendPayResult.sendPayResultBroadcast(sInstance.mPackageName, ErrorCode.PAY_COMFIRM,
								sInstance.getString(R.string.pay_result_confirming));
					} else if (TextUtils.equals(resultStatus, "4000")) {
						sInstance.doPayFail("4000", sInstance.getString(R.string.pay_failed));
					} else if (TextUtils.equals(resultStatus, "6002")) {
						sInstance.doPayFail("6002", sInstance.getString(R.string.update_erro_1));
					} else if (TextUtils.equals(resultStatus, "6001")) {
						// Status 6001 counts as a user cancel. Like the failure branches, it keeps
						// the screen open for another try.
						sInstance.doUserCancel();
					} else {
						// Any other status is a failure with the code appended; for example,
						// status 1234 shows the pay_failed text followed by ":1234".
						sInstance.doPayFail(resultStatus,
								sInstance.getString(R.string.pay_failed) + ":" + resultStatus);
					}
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Last coupon response; stays null until getCoupons returns, and the coupon click handler
	 * ignores taps while it is null or empty.
	 */
	private cn.dradaria.paycomponent.model.CouponBean mCouponBean;// 优惠券对象
	private boolean isWxHolder = false;

	/**
	 * Rows shown in lv_pay_channel: the selected channel first, then at most one other.
	 */
	ArrayList<PayChannel> channels = new ArrayList<PayChannel>();
	private PayChannelAdapter payChannelAdapter;

	/**
	 * 打开加载动画
	 */
	private void showProgressDialog() {
		// commitAllowingStateLoss lets the dialog be added from network callbacks that may arrive
		// after onSaveInstanceState, without throwing IllegalStateException. Making it
		// non-cancelable keeps the user from dismissing it mid-request.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		mNewFragment = new BasicDialogFragment();
		mNewFragment.setCancelable(false);
		ft.add(mNewFragment, this.getClass().getSimpleName());
		ft.commitAllowingStateLoss();
	}

	/**
	 * 关闭加载动画
	 */
	private void cancelProgressDialog() {
		// Safe to call repeatedly or before any dialog exists; the state-loss variant follows the
		// same reasoning as showProgressDialog.
		if (mNewFragment != null)
			mNewFragment.dismissAllowingStateLoss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sInstance = this;
		PayLog.d("nubia_pay", "PayActivity  onCreate run !");

		if (getIntent() != null) {
			// Later code reads mPayInfoMap without null checks, so the caller must supply pay_info
			// as a String-to-String HashMap.
			mPayInfoMap = (HashMap) getIntent().getSerializableExtra("pay_info");
			mPayChannels = getIntent().getParcelableArrayListExtra("payChannels");
			mPackageName = getIntent().getStringExtra("package_name");
			NeoGameBridge.addChannelIdToMap(mPayInfoMap, mPackageName);
			if (mPayChannels != null && mPayChannels.size() > 0) {
				// The session id is read before productStyle may move channels, so it always comes
				// from the server's original first entry.
				mSessionId = mPayChannels.get(0).getSessionId();
				PayLog.d(TAG, "mPayChannels = " + mPayChannels.size());
			}
			PayLog.d(TAG, "PayActivity save sessionId = " + mSessionId);
		}
		setContentView(R.layout.activity_pay_port);

		// Restores the chosen channel after recreation; a fresh start selects index 0.
		if (savedInstanceState != null) {
			mSelectPosition = savedInstanceState.getInt("selectPosition", 0);
		} else {
			mSelectPosition = 0;
		}
		isWxHolder = WXPayUtil.isWithHoldPay(mPayInfoMap);
		//辨别样式类型
		PayChannelStyleUtils.productStyle(isWxHolder,mPayChannels,mSelectPosition);
		// Read after the styling, which may move WeChat to the front.
		if (mPayChannels != null && mSelectPosition < mPayChannels.size()) {
			// If the list is null or the index is out of range, mPayType stays null until the user
			// picks a row.
			mPayType = mPayChannels.get(mSelectPosition).getPayChannelTag();
		}
		IntentFilter filter = new IntentFilter("pay_result_component");
		// From API 33 the receiver is registered as not exported, so only broadcasts from this app
		// reach it; onDestroy must unregister it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}
		// initView must run before configView, which writes into the views it binds.
		initView();
		configView();
		PayLog.d(TAG, "package from sdk:" + mPackageName);

		// Saving app_id runs off the main thread; any failure, such as a missing map, is only
		// logged.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					AppidDb.appendAppID(getApplicationContext(), mPayInfoMap.get("app_id"));// 保存appid到本地
				} catch (Exception e) {
					PayLog.d(TAG, "mPayInfoMap no appid COL.");
				}
			}
		};
		Thread threadDbThread = new Thread(runnable);
		threadDbThread.start();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("selectPosition", mSelectPosition);
	}

	/**
	 * Binds the layout views and routes the back, coupon, confirm and more-channels taps to
	 * onClick.
	 */
	private void initView() {
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		tv_coupen_amount = (TextView) findViewById(R.id.tv_coupen_amount);
		tv_total_num = (TextView) findViewById(R.id.tv_total_num);
		rl_coupon = (RelativeLayout) findViewById(R.id.rl_coupon);
		tv_coupon_tip = (TextView) findViewById(R.id.tv_coupon_tip);
		tv_coupon = (TextView) findViewById(R.id.tv_coupon);
		lv_pay_channel = (ListView) findViewById(R.id.lv_pay_channel);
		rl_see_more_paychannel = (RelativeLayout) findViewById(R.id.rl_see_more_paychannel);
		btn_comfirm = (Button) findViewById(R.id.btn_comfirm);

		rl_back.setOnClickListener(this);
		rl_coupon.setOnClickListener(this);
		btn_comfirm.setOnClickListener(this);
		rl_see_more_paychannel.setOnClickListener(this);
	}

	/**
	 * getCoupons starts an asynchronous request, while configViewPayChannels needs mPayChannels to
	 * be non-null and non-empty.
	 */
	private void configView() {
		tv_coupen_amount.setText(mPayInfoMap.get("product_name"));// 商品名称
		tv_total_num.setText(getResources().getString(R.string.rmb_symbol) + mPayInfoMap.get("amount"));// 商品价格
		getCoupons();
		configViewPayChannels();
	}

	private void configViewPayChannels() {
		int i = mSelectPosition;
		// For example, with three channels and mSelectPosition 2 the rows are [channel 2, channel
		// 0]; with mSelectPosition 0 they are [channel 0, channel 1].
		channels.clear();
		channels.add(mPayChannels.get(i));
		// The second row shows another channel, when the server sent more than one.
		if (mPayChannels.size() > 1) {
			if (i == 0) {
				channels.add(mPayChannels.get(1));
			} else {
				channels.add(mPayChannels.get(0));
			}
		}
		payChannelAdapter = new PayChannelAdapter(this, lv_pay_channel);
		payChannelAdapter.setAllAdapterData(channels);
		// Row 0 is always the selected channel because it was placed first above.
		payChannelAdapter.setSelected(0);// 设置默认选择采用第一个支付渠道
		lv_pay_channel.setAdapter(payChannelAdapter);
		lv_pay_channel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				// Maps the tapped row back to its index in mPayChannels by matching channel id. If
				// nothing matches, mSelectPosition keeps its old value.
				PayChannel ch = channels.get(position);
				for (int i = 0; i < mPayChannels.size(); i++) {
					PayChannel item = mPayChannels.get(i);
					if (item.getPayChannelId() == ch.getPayChannelId()) {
						mSelectPosition = i;
						break;
					}
				}
				mPayType = mPayChannels.get(mSelectPosition).getPayChannelTag();
				// The adapter highlight uses the row position, while mSelectPosition uses the
				// full-list index.
				payChannelAdapter.setSelected(position);
				payChannelAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Reuses the launching intent, so the original extras travel along. The same Intent object is
	 * changed, so later getIntent callers see it too. The list screen answers with resultCode 2
	 * and a selectposition extra.
	 */
	private void payChannelSelectVisible() {
		try {
			Intent intent = this.getIntent();
			intent.setClass(this, PayChannelListActivity.class);
			intent.putParcelableArrayListExtra("payChannels", mPayChannels);
			intent.putExtra("selectposition", mSelectPosition);
			intent.putExtra("isWxHolder", isWxHolder);
			startActivityForResult(intent, 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断是否有有支付资质
	 * 
	 */
	private void whetherPayLimit() {
		// Asks the server whether this uid may pay. The amount sent is total_fee when a coupon has
		// set one, otherwise amount. For example, amount 10 with a coupon total_fee of 8 sends 8.
		Map<String, Object> reqMap = new HashMap<>();
		if (TextUtils.isEmpty(mPayInfoMap.get("total_fee"))) {
			reqMap.put("amount", mPayInfoMap.get("amount"));
		} else {
			reqMap.put("amount", mPayInfoMap.get("total_fee"));
		}
		reqMap.put("app_id", mPayInfoMap.get("app_id"));
		reqMap.put("uid", mPayInfoMap.get("uid"));
		NeoGameBridge.addChannelIdToMap(reqMap, mPackageName);
		Request.doReq(reqMap, Urls.getWhetherPayLimitUrl(), new ReqCallback() {
			@Override
			public void onError(int errCode, String msg) {
				PayLog.d(TAG, "errCode:" + errCode + ";msg" + msg);

				// Error 2052 opens the certification dialog instead of a failure toast. The
				// isFinishing check avoids showing a dialog on a closing window. Every other error
				// is reported through doPayFail, and success goes on to doPay.
				if (errCode == 2052) {
					if (!isFinishing()) {
						showMissingPermissionDialog();
					}
				} else {
					doPayFail("" + errCode, getString(R.string.pay_failed_withcode, errCode));
				}
			}

			@Override
			public void onComplete(int reqCode, JSONObject data) {
				PayLog.d(TAG, "whetherPayLimit_success_data:" + data);
				doPay();
			}
		});

	}

	/**
	 * Display the dialog that the user does not have authentication permissions.
	 */
	private void showMissingPermissionDialog() {
		// The link text opens the agreement page, and the button only dismisses. The payment is
		// not resumed, so the user must tap pay again.
		final Dialog dialog = new Dialog(this, R.style.Dialog);
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_limit_pay, null);
		TextView mTitle = (TextView) dialogView.findViewById(R.id.tv_agreement);
		mTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				Intent intent = new Intent(PDPayActivity.this,
						UserCertificationAgreementActivity.class);
				intent.putExtra("url", "https://static.example/pay_about.html");
				startActivity(intent);
			}
		});
		Button agree = (Button) dialogView.findViewById(R.id.btn_know);
		agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		dialog.setContentView(dialogView);
		Window dialogWindow = dialog.getWindow();
		// The dialog is shown only when it has a window to set gravity on.
		if (dialogWindow != null) {
        	dialogWindow.setGravity(Gravity.CENTER);
        	dialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		PayLog.d(TAG, "View = " + v);
		switch (v.getId()) {
		case R.id.confirm_bottom: // 付款
		case R.id.btn_comfirm: // 付款
			if (CommonUtils.isFastDoubleClick()) {
				PayLog.d(TAG, "isFastDoubleClick = " + CommonUtils.isFastDoubleClick());
				return;
			}
			// Every pay tap goes through the eligibility check; doPay runs only from its
			// onComplete.
			whetherPayLimit();
			break;

		case R.id.rl_back: // 退出
			onBack();
			break;

		case R.id.rl_coupon: {// 优惠券模块点击
			// Taps are ignored until a non-empty coupon response has arrived.
			if (mCouponBean == null || mCouponBean.getCoupons() == null || mCouponBean.getCoupons().size() <= 0) {
				return;
			}
			// 优惠券选择跳转界面
			List<cn.dradaria.paycomponent.model.CouponBean.Coupons> coupons = mCouponBean.getCoupons();
			String systemTime = mCouponBean.getSystemTime();
			// Coupons are classified once and cached. Status 1 means usable, status 2 means not
			// usable for this order but still before its end time compared with the server's
			// systemTime, and status 3 means expired.
			if (mNoExipreCoupons == null || mNoExipreCoupons.size() == 0) {
				mNoExipreCoupons = new ArrayList<cn.dradaria.paycomponent.model.CouponBean.Coupons>();
				ArrayList<cn.dradaria.paycomponent.model.CouponBean.Coupons> exipreCoupons = new ArrayList<cn.dradaria.paycomponent.model.CouponBean.Coupons>();
				for (int i = 0; i < coupons.size(); i++) {
					cn.dradaria.paycomponent.model.CouponBean.Coupons coupon = coupons.get(i);
					boolean isCanUse = coupon.getCanUse();// 是否能使用
					if (isCanUse) {
						coupon.setCouponStatus(1);// 可使用
						mNoExipreCoupons.add(coupon);
					} else {
						boolean d = Util.compareToSystem(coupon.getEndTime(), systemTime);
						if (d) {
							coupon.setCouponStatus(2);// 不可使用
							mNoExipreCoupons.add(coupon);
						} else {
							coupon.setCouponStatus(3);// 已失效
							exipreCoupons.add(coupon);
						}
					}
				}

			}
			
			// The coupon screen answers with resultCode 1 and a paycal extra, which may be null
			// when no coupon is chosen.
			Intent intent = this.getIntent();
			intent.setClass(this, CouponsActivity.class);
			intent.putParcelableArrayListExtra("couponsNoExipreList", mNoExipreCoupons);
			intent.putExtra("pay_info", mPayInfoMap);
			intent.putExtra("systemTime", systemTime);
			intent.putExtra("backgroud", true);
			// Passes the coupon currently applied. Because the launching intent is reused, a stale
			// user_coupon_sn extra from an earlier visit is removed when none is applied.
			String userCouponSn = mPayInfoMap.get("user_coupon_sn");
			if (null != userCouponSn) {
				intent.putExtra("user_coupon_sn", userCouponSn);
			} else {
				if (null != intent.getStringExtra("user_coupon_sn")) {
					intent.removeExtra("user_coupon_sn");
				}
			}
			startActivityForResult(intent, 1);
		}
			break;
		case R.id.rl_see_more_paychannel:
			payChannelSelectVisible();
			break;
		default:
			break;
		}

	}

	/**
	 * Asks the server to release the coupon tied to cp_order_id. If building or sending the
	 * request throws, the callback's onError gets -1 instead.
	 */
	private void unbindCoupon(ReqCallback callback) {
		try {
		Map<String, Object> reqMap = new HashMap<>();
		reqMap.put("app_id", mPayInfoMap.get("app_id"));
		reqMap.put("uid", mPayInfoMap.get("uid"));
		reqMap.put("out_pay_serial", mPayInfoMap.get("cp_order_id"));
		reqMap.put("user_coupon_sn", mPayInfoMap.get("user_coupon_sn"));
			Request.doReq(reqMap,Urls.getUnbindCouponUrl(), callback);
		} catch (Exception e) {
			callback.onError(-1, "unbindCoupon exception:"+e.getMessage());
		}
	}

	// 查询可用优惠券情况
	private void getCoupons() {
		// Withhold orders hide the coupon row and skip the request. Otherwise the button first
		// shows the full amount until a coupon fee is calculated.
		if (WXPayUtil.isWithHoldPay(mPayInfoMap)){
			rl_coupon.setVisibility(View.GONE);
		}else{
			String total = getResources().getString(R.string.pay_coupon_tip,mPayInfoMap.get("amount"));
			btn_comfirm.setText(total);
			Map<String, Object> reqMap = new HashMap<>();
			reqMap.put("app_id", mPayInfoMap.get("app_id"));
			reqMap.put("uid", mPayInfoMap.get("uid"));
			reqMap.put("amount", mPayInfoMap.get("amount"));
			GetCouponsRequest.doReq(reqMap, Urls.getFindCouponNewUrl(), couponsCallBack);
		}
	}

	/**
	 * Filled on the first coupon tap and reused while non-empty, so it is not rebuilt from later
	 * responses.
	 */
	private ArrayList<cn.dradaria.paycomponent.model.CouponBean.Coupons> mNoExipreCoupons = null;
	/**
	 * A coupon query error is only logged, and the coupon row keeps its layout default.
	 */
	private GetCouponsRequest.CallBack<cn.dradaria.paycomponent.model.CouponBean> couponsCallBack = new GetCouponsRequest.CallBack<cn.dradaria.paycomponent.model.CouponBean>() {
		public void onError(int errCode, String msg) {
			SDKLogUtils.d(TAG, "errCode:" + errCode + ";msg" + msg);
		}

		public void onComplete(int reqCode, cn.dradaria.paycomponent.model.CouponBean data) {
			SDKLogUtils.d(TAG, "data:" + data);
			couponsResult(reqCode, data);
		}
	};

	/**
	 * Hides the coupon row when there are no coupons or canUseNum is zero or less. Otherwise it
	 * shows the count and applies the first coupon automatically through calculateActualFee.
	 * Exceptions are swallowed, leaving the full price.
	 */
	private void couponsResult(int reqCode, cn.dradaria.paycomponent.model.CouponBean data) {
		try {
			mCouponBean = data;
			// 判断是否有优惠券
			if (mCouponBean == null || mCouponBean.getCoupons() == null || mCouponBean.getCoupons().size() <= 0) {
				if (rl_coupon != null)
					rl_coupon.setVisibility(View.GONE);
				return;
			}

			cn.dradaria.paycomponent.model.CouponBean bean = mCouponBean;
			int canUse = bean.getCanUseNum();// 可用券数量
			ArrayList<cn.dradaria.paycomponent.model.CouponBean.Coupons> coupons = bean.getCoupons();

			Resources resource = getResources();
			if (canUse <= 0) { // 没有可用于该订单的优惠券时
				if (rl_coupon != null)
					rl_coupon.setVisibility(View.GONE);
			} else {
				String canUser = resource.getString(R.string.canusecoupon, canUse);
				tv_coupon_tip.setText(canUser);
				rl_coupon.setVisibility(View.VISIBLE);
				if (coupons.size() > 0) {
					// 获取最优的有效优惠券
					cn.dradaria.paycomponent.model.CouponBean.Coupons mostCoupon = coupons.get(0);
					calculateActualFee(mostCoupon, mPayInfoMap);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the coupon serial and amount so the server can compute the discount and actual fee.
	 * Errors and parse failures are only logged, so the full amount stays in effect.
	 */
	private void calculateActualFee(cn.dradaria.paycomponent.model.CouponBean.Coupons payCoupon, Map<String, String> payInfoMap) {

		Map<String, Object> reqMap = new HashMap<>();
		reqMap.put("app_id", payInfoMap.get("app_id"));
		reqMap.put("uid", payInfoMap.get("uid"));// 取得用户的uid
		reqMap.put("amount", payInfoMap.get("amount"));// 总充值金额
		reqMap.put("user_coupon_sn", payCoupon.getUserCouponSn());
		Request.doReq(reqMap, Urls.getCalculateActualFeeUrl(), new ReqCallback() {
			@Override
			public void onError(int errCode, String msg) {
				PayLog.d(TAG, "errCode:" + errCode + ";msg" + msg);
			}
			@Override
			public void onComplete(int reqCode, JSONObject data) {
				PayLog.d(TAG, "data:" + data);
				PayCal payCal = new PayCal();
				try {
					payCal.parse(data);
					calculateActualFeeResult(payCal);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * A non-null PayCal applies the coupon. It updates the tip, label and button, and writes
	 * user_coupon_sn, total_fee and discount into mPayInfoMap so whetherPayLimit and the channel
	 * requests use the reduced fee. A null PayCal removes those keys and restores the full-amount
	 * texts.
	 */
	private void calculateActualFeeResult(PayCal payCal) {
		if (payCal != null) {
			String freeVaule = getResources().getString(R.string.pay_coupon_free_tip,
					Util.couponDoubleFormat(payCal.getDiscount().doubleValue()));
			tv_coupon_tip.setText(freeVaule);
			tv_coupon.setText(getResources().getString(R.string.str_counts_coupon));
			String freeTotal=getResources().getString(R.string.pay_coupon_tip,Util.couponDoubleFormat(payCal.getActualFee()));
			btn_comfirm.setText(freeTotal);
			mPayInfoMap.put("user_coupon_sn", payCal.getUserCouponSn());
			mPayInfoMap.put("total_fee", String.valueOf(payCal.getActualFee()));
			mPayInfoMap.put("discount", String.valueOf(payCal.getDiscount()));
		} else {
			//不使用优惠券时去掉user_coupon_sn等
			if(mPayInfoMap.get("user_coupon_sn")!=null){
				mPayInfoMap.remove("user_coupon_sn");
			}
			if(mPayInfoMap.get("total_fee")!=null){
				mPayInfoMap.remove("total_fee");
			}
			if(mPayInfoMap.get("discount")!=null){
				mPayInfoMap.remove("discount");
			}
			tv_coupon.setText(getResources().getString(R.string.str_coupon));
			String total = getResources().getString(R.string.pay_coupon_tip,mPayInfoMap.get("amount"));
			btn_comfirm.setText(total);
			// Restores the usable-coupon count tip, which the discount tip had replaced.
			if (mCouponBean != null) {
				String canUser = getString(R.string.canusecoupon,mCouponBean.getCanUseNum());
				tv_coupon_tip.setText(canUser);
			}
		}
	}

	/**
	 * Adds the order fields shared by all events, plus the channel tag and display template "2".
	 */
	private void trackCustomEvent(String eventName, String channel) {
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("cp_appid", mPayInfoMap.get("app_id"));
		paraMap.put("cp_order", mPayInfoMap.get("cp_order_id"));
		paraMap.put("uid", mPayInfoMap.get("uid"));
		paraMap.put("pay_channel", channel);
		paraMap.put("display_template", "2"); // 2 - 竖屏
		ReportUtils.trackCustomEvent(eventName, paraMap);
	}

	/**
	 * Entries in map are added last, so they override any shared key with the same name.
	 */
	private void trackCustomEvent(String eventName, Map<String, Object> map) {
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("cp_appid", mPayInfoMap.get("app_id"));
		paraMap.put("cp_order", mPayInfoMap.get("cp_order_id"));
		paraMap.put("uid", mPayInfoMap.get("uid"));
		paraMap.put("display_template", "2"); // 2 - 竖屏
		paraMap.putAll(map);

		PayLog.d(TAG, "trackCustomEvent: ConstantProgram.PAY_CHANNEL=" + paraMap.get("pay_channel"));
		ReportUtils.trackCustomEvent(eventName, paraMap);
	}

	@Override
	public void onBackPressed() {
		PayLog.i(TAG, "onBackPressed====");
		onBack();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A Back key press is consumed here and calls onBack directly; all other keys go to the
		// default handling.
		boolean ret = true;
		// 判断用户点击的是否为返回按钮
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			onBack();
		} else {
			// 如果不是返回按钮
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Time of the last first Back press. It starts at 0, so the first press always shows the exit
	 * toast.
	 */
	private long exitTime = 0;

	private void onBack() {
		// Exiting needs two presses within 2000 ms. For example, presses at t and t+1500 exit,
		// while a second press at t+2500 shows the toast again and restarts the window.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			XToast.showToast(getResources().getString(R.string.str_pay_exit), Toast.LENGTH_SHORT);
			exitTime = System.currentTimeMillis();
		} else {
			// On exit, the cancel is reported to analytics and to the caller. The coupon unbind is
			// fired without waiting, because finish runs immediately and its callback only logs.
			trackCustomEvent("pay_main_cancel", "noPayTag");
			SendPayResult.sendPayResultBroadcast(mPackageName, ErrorCode.USER_CANCEL_PAY, getString(R.string.user_cancel_pay));
			unbindCoupon(new ReqCallback() {
				@Override
				public void onError(int errCode, String msg) {
					PayLog.d(TAG, "errcode:" + errCode + ",msg:" + msg);
				}

				@Override
				public void onComplete(int reqCode, JSONObject data) {
					try {
						PayLog.d(TAG, "reqCode:" + reqCode);
						PayLog.d(TAG, "result:" + data.getString("result"));
					} catch (Exception e) {
						PayLog.d(TAG, "exception:" + e.getMessage());
					}
				}
			});
			finish();
		}
	}

	// 接收支付结果的广播
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("pay_result_component".equals(intent.getAction())) {
				isWXQQPayNotCallback = false;
				String resultCode = intent.getStringExtra("ResultCode");
				int type = intent.getIntExtra("type", -1);
				if (TextUtils.equals(resultCode, "0")) {
					showProgress(getString(R.string.pay_result_confirming));
					if (1 == type) {// 微信支付
						WeiXinPayQueque.getInstance().clear();
					}
					isTimerVerifyPending = true;
					// While this Timer runs, isTimerVerifyPending keeps onResume from calling
					// verifyOrder; timerFinish clears it.
					mTimer = new Timer(2000, 1000);
					mTimer.start();
				} else if (TextUtils.equals(resultCode, "-1")) { // 支付失败
					if (1 == type) {// 微信支付
						WeiXinPayQueque.getInstance().clear();
					}
					String resultMsg = intent.getStringExtra("ResultMsg");
					doPayFail("-1", getString(R.string.pay_failed) + ":" + resultMsg);
				} else if (TextUtils.equals(resultCode, "-2")) {
					if (1 == type) {// 微信支付
						if (WeiXinPayQueque.getInstance().isEmtpy()) {
							doUserCancel();
						} else { // 队列不为空时重新发起微信支付
							WeiXinPayQueque.getInstance().clear();
							doWXPay();
						}
					} else
						doUserCancel();
				}

			}

		}
	};

	/**
	 * For withhold orders paid by WeChat, the contract status is queried with jsPrePay, and the
	 * screen finishes whatever that query returns, with no broadcast sent here. Withhold orders on
	 * other channels report PAY_SUCCESS_SIGN_FAIL, and normal orders report code 0. payChannel
	 * must be non-null for the equals call.
	 */
	private void doPaySuccess(final String packageName, String result, final String payChannel) {
		PayLog.d(TAG, "doPaySuccess");
		if (WXPayUtil.isWithHoldPay(mPayInfoMap)) {
			// 先判断是否微信渠道 主动查询服务端是否签约渠道号
			if (payChannel.equals("WeiXinAppPay")) {
				WXPayUtil.queryContractAfterPaySuccess(jsPrePay, mPackageName, new CallbackListener<String>() {
					@Override
					public void callback(int responseCode, String s) {
						doPaySuccessAfter(result,payChannel);
					}
				});
			} else {
				SendPayResult.sendPayResultBroadcast(packageName, ErrorCode.PAY_SUCCESS_SIGN_FAIL, AppContext.getContext().getString(R.string.pay_success_sign_fail));
				doPaySuccessAfter(result,payChannel);
			}
		} else {
			SendPayResult.sendPayResultBroadcast(packageName, 0, AppContext.getContext().getString(R.string.pay_success));
			doPaySuccessAfter(result,payChannel);
		}
	}

	/**
	 * Records the success event and then closes the screen; every success path ends here.
	 */
	private void doPaySuccessAfter(String result, String payChannel) {
		Map<String, Object> map = new HashMap<String, Object>();
		if (mPayType == null) {
			PayLog.d(TAG, "mPayType=null");
		}
		map.put("pay_channel", payChannel);
		map.put("pay_result", result);
		trackCustomEvent("pay_result_ok_app", map);
		finish();
	}
	
	/**
	 * Shows the message and logs the failure, but leaves the screen open so the user can retry.
	 * Code "2008" gets a fixed message instead of the given one.
	 */
	private void doPayFail(String code, String msg) {
		PayLog.d(TAG, code + msg);
		if (code.equals("2008")) {
			msg = "超出用户限额";
		}
		XToast.showToast(msg, Toast.LENGTH_LONG);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("pay_result_code", code);
		map.put("pay_result_msg", msg);
		map.put("pay_channel", mPayType);
		trackCustomEvent("pay_resultMsg_error", map);
	}

	/**
	 * Resets the callback flag so the next onResume skips verification, then toasts and records
	 * the cancel; the screen stays open.
	 */
	private void doUserCancel() {
		isWXQQPayNotCallback = true;
		XToast.showToast(R.string.user_cancel_pay, Toast.LENGTH_SHORT);

		trackCustomEvent("pay_channel_cancel", mPayType);
	}

	/**
	 * Without a network, the attempt stops at a toast before any dialog is shown. Each attempt
	 * writes a fresh nanoTime nonce into the map. Any tag not matched below falls through to
	 * doUnionPay. Each channel path dismisses the dialog in its own callback or error branch.
	 */
	private void doPay() {
		if (!NetUtil.isNetworkAvailable(AppContext.getContext())) {
			XToast.showToast(R.string.update_erro_1, Toast.LENGTH_SHORT);
		} else {
			mPayInfoMap.put("nonce", "" + System.nanoTime());
			showProgressDialog();
			PayChannel payChannel = mPayChannels.get(mSelectPosition);
			PayLog.d(TAG, "mSelectPosition = " + mPayChannels.get(mSelectPosition).getSessionId());
			trackCustomEvent("pay_channel_commit_app", payChannel.getPayChannelTag());
			if ("AliPhonePay".equals(payChannel.getPayChannelTag())) {
				doAliPay();
			} else if ("WeiXinAppPay".equals(payChannel.getPayChannelTag())) {
				doWXPay();
			} else if ("SuningWapPay".equals(payChannel.getPayChannelTag())) {
				// 易付宝
				doSuningWapPay();
			} else if ("QqWalletPay".equals(payChannel.getPayChannelTag())) {
				doQWalletPay();
			} else {
				doUnionPay();
			}
		}
	}

	/**
	 * PayAct fetches the order string. Code 0 with text launches the SDK, and DIRACT_SUCCESS
	 * counts as paid without the SDK. Network and timeout codes show the network message, and any
	 * other code shows the code itself.
	 */
	private void doAliPay() {
		PayAct payAct = new PayAct(getApplicationContext());
		payAct.req(mPayInfoMap, "AliPhonePay", mSessionId, new CallbackListener<String>() {
			private static final long serialVersionUID = 1L;

			@Override
			public void callback(int responseCode, String s) {
				cancelProgressDialog();
				if (responseCode == 0) {
					if (!TextUtils.isEmpty(s)) {
						alipay(s);
					} else {
						doPayFail("" + responseCode, getString(R.string.pay_order_empty));
						PayLog.e(TAG, "服务端返回的支付宝支付凭证为空");
					}
				} else if (responseCode == ErrorCode.DIRACT_SUCCESS) {
					doPaySuccess(mPackageName, "1", mPayType);
				} else if (responseCode == ErrorCode.NET_ERROR || responseCode == ErrorCode.REQUEST_TIME_OUT) {
					doPayFail("" + responseCode, getString(R.string.update_erro_1));
				} else {
					doPayFail("" + responseCode, getString(R.string.pay_failed_withcode, responseCode));
				}
				PayLog.d(TAG, "do ali payAct responseCode : " + responseCode);
			}
		});
	}

	/**
	 * Opens WebActivity with the pay string, order map and session, using request code 0. Its
	 * outcome returns as a pay_result extra to onActivityResult.
	 */
	private void suningWapPay(String payInfo, Activity activity) {
		Intent intent = new Intent();
		intent.setClass(AppContext.getContext(), WebActivity.class);
		intent.putExtra("pay_info", payInfo);
		intent.putExtra("pay_map", mPayInfoMap);
		intent.putExtra("pay_session", mSessionId);
		activity.startActivityForResult(intent, 0);
	}

	/**
	 * PayTask.pay blocks until the SDK finishes, so it runs on a new thread and posts the result
	 * string to mHandler under SDK_PAY_FLAG.
	 */
	private void alipay(final String payInfo) {
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(PDPayActivity.this);
				String result = alipay.pay(payInfo, true);
				Log.d("pay_dev", "alipay:result=" + result);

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
	 * Follows the same response-code handling as doAliPay, but hands a non-empty pay string to
	 * suningWapPay.
	 */
	private void doSuningWapPay() {
		PayAct payAct = new PayAct(getApplicationContext());
		payAct.req(mPayInfoMap, "SuningWapPay", mSessionId, new CallbackListener<String>() {
			private static final long serialVersionUID = 1L;

			@Override
			public void callback(int responseCode, String s) {
				cancelProgressDialog();
				PayLog.d(TAG, "易付宝支付凭证:" + s);
				if (responseCode == 0) {
					if (!TextUtils.isEmpty(s)) {
						suningWapPay(s, PDPayActivity.this);
					} else {
						doPayFail("" + responseCode, getString(R.string.pay_order_empty));
						PayLog.d(TAG, "服务端返回的易付宝支付凭证为空");
					}
				} else if (responseCode == ErrorCode.DIRACT_SUCCESS) {
					doPaySuccess(mPackageName, "1", mPayType);
				} else if (responseCode == ErrorCode.NET_ERROR || responseCode == ErrorCode.REQUEST_TIME_OUT) {
					doPayFail("" + responseCode, getString(R.string.update_erro_1));
				} else {
					doPayFail("" + responseCode, getString(R.string.pay_failed_withcode, responseCode));
				}
				PayLog.d(TAG, "do yfb payAct responseCode : " + responseCode);
			}
		});
	}

	/**
	 * If WeChat is missing, the attempt ends with a toast. For withhold orders, payResultVo from
	 * the response is the order to send, the whole response is kept in jsPrePay for contract
	 * checking, and the raw response is appended to a generic failure message. Other orders use
	 * PayAct.reqWX.
	 */
	private void doWXPay() {
		if (!((AppContext) getApplicationContext()).getWXApi().isWXAppInstalled()) {
			XToast.showToast(getString(R.string.wx_app_uninstall), Toast.LENGTH_SHORT);
			cancelProgressDialog();
		} else {
			if (WXPayUtil.isWithHoldPay(mPayInfoMap)) {
				WXPayUtil.withHoldPay(mPayInfoMap,new CallbackListener<String>() {
					@Override
					public void callback(int responseCode, String s) {
						JSONObject js = JSONUtil.getJSONObject(JSONUtil.getJSONObject(s),"payResultVo");
						PayLog.i("wxPrePaySuccess的参数=" + js.toString());
						jsPrePay = JSONUtil.getJSONObject(s);
						wxPrePaySuccess(responseCode, js, s);
					}
				});
			} else {
				PayAct payAct = new PayAct(getApplicationContext());
				payAct.reqWX(mPayInfoMap, "WeiXinAppPay", mSessionId, new CallbackListener<JSONObject>() {
					private static final long serialVersionUID = 1L;

					@Override
					public void callback(int responseCode, JSONObject object) {
						wxPrePaySuccess(responseCode, object, "");
					}
				});
			}
		}
	}

	/**
	 * Code 0 sends the prepay data to WeChat, and the other codes follow the same mapping as the
	 * other channels. The loading dialog is dismissed on every path at the end.
	 */
	private void wxPrePaySuccess(int responseCode, JSONObject object, String errorMsg) {
		if (responseCode == 0) {
			payWX(object);
		} else if (responseCode == ErrorCode.DIRACT_SUCCESS) {
			doPaySuccess(mPackageName, "1", mPayType);
		} else if (responseCode == ErrorCode.NET_ERROR || responseCode == ErrorCode.REQUEST_TIME_OUT) {
			doPayFail("" + responseCode, getString(R.string.update_erro_1));
		} else {
			doPayFail("" + responseCode, getString(R.string.pay_failed_withcode, responseCode) + errorMsg);
		}
		PayLog.d(TAG, "do WXPay payAct responseCode : " + responseCode);
		cancelProgressDialog();
	}

	/**
	 * Stops with a toast when QQ is not installed or its API does not support "pay"; otherwise it
	 * requests the order through reqWX under the QqWalletPay tag.
	 */
	private void doQWalletPay() {
		AppContext appContext = (AppContext) getApplicationContext();
		if (!appContext.getQQApi().isMobileQQInstalled()) {
			XToast.showToast(getString(R.string.qq_app_uninstall), Toast.LENGTH_SHORT);
			cancelProgressDialog();
		} else {
			if (!appContext.getQQApi().isMobileQQSupportApi("pay")) {
				XToast.showToast(getString(R.string.qq_app_not_support_pay), Toast.LENGTH_SHORT);
				cancelProgressDialog();
			} else {
				PayLog.d(TAG, "do QWalletPay payAct mPayInfoMap : " + mPayInfoMap.toString());
				PayAct payAct = new PayAct(getApplicationContext());
				payAct.reqWX(mPayInfoMap, "QqWalletPay", mSessionId, new CallbackListener<JSONObject>() {
					private static final long serialVersionUID = 1L;

					@Override
					public void callback(int responseCode, JSONObject object) {
						if (responseCode == 0) {
							payQQWallet(object);
						} else if (responseCode == ErrorCode.DIRACT_SUCCESS) {
							doPaySuccess(mPackageName, "1", mPayType);
						} else if (responseCode == ErrorCode.NET_ERROR || responseCode == ErrorCode.REQUEST_TIME_OUT) {
							doPayFail("" + responseCode, getString(R.string.update_erro_1));
						} else {
							doPayFail("" + responseCode, getString(R.string.pay_failed_withcode, responseCode));
						}
						PayLog.d(TAG, "do QWalletPay payAct responseCode : " + responseCode);
						cancelProgressDialog();
					}
				});
			}
		}
	}

	/**
	 * Builds the WeChat request from the server JSON with the fixed app id; a missing key throws
	 * and becomes a failure. The prepay id is pushed onto WeiXinPayQueque before sending.
	 * mReceiver checks whether that queue is empty when deciding whether to retry on "-2", and
	 * onResume pops it.
	 */
	private void payWX(JSONObject jsonObject) {
		try {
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
			isWXQQPayNotCallback = true;
			WeiXinPayQueque.getInstance().push(req.prepayId);
			((AppContext) getApplicationContext()).getWXApi().sendReq(req);
		} catch (Exception e) {
			e.printStackTrace();
			doPayFail("-1", getString(R.string.pay_failed));
		}
	}

	/**
	 * Copies the server's QQ wallet fields into PayApi under the Constant key names, with the
	 * timestamp read as a long. If checkParams fails or a key is missing, it is treated as a
	 * failure instead of being sent.
	 */
	private void payQQWallet(JSONObject jsonObject) {
		try {
			IOpenApi qqReqApi = ((AppContext) getApplicationContext()).getQQApi();

			PayApi req = new PayApi();
			req.appId = Constant.QQ_APPID;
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
			if (req.checkParams() == true) {
				isWXQQPayNotCallback = true;
				qqReqApi.execApi(req);
			} else {
				PayLog.e(TAG, "QQ Payapi checkParams error. " + req.toString());
				doPayFail("-1", getString(R.string.pay_failed));
			}
		} catch (Exception e) {
			e.printStackTrace();
			doPayFail("-1", getString(R.string.pay_failed));
		}
	}

	/*
	 * 回调验证支付结果
	 * 
	 * */
	public void verifyOrder() {
		PayLog.d(TAG, "start verifyOrder()");
		VerifyOrderAct verifyOrderAct = new VerifyOrderAct(getApplicationContext());
		verifyOrderAct.req("" + mPayInfoMap.get("app_id"), "" + mPayInfoMap.get("uid"),
				"" + mPayInfoMap.get("cp_order_id"), mSessionId, 
				new CallbackListener<String>() {
					private static final long serialVersionUID = 1L;

					public void callback(int responseCode, String s) {
						cancelProgress();
						PayLog.d(TAG, "verifyOrder(): responseCode = " + responseCode);
						if (responseCode == 0) {
							if (s.equals("1")) {
								// 查询订单是否为支付宝微信，是否签约
								doPaySuccess(mPackageName, s, mPayType);
							} else {
								doPayFail("" + responseCode, getString(R.string.pay_result_confirm_failed));
								if (!isWXQQPayNotCallback) {
									finish();
								}
							}
						} else if (responseCode == ErrorCode.NET_ERROR || responseCode == ErrorCode.REQUEST_TIME_OUT) {
							doPayFail("" + responseCode, getString(R.string.update_erro_1));
							finish();
						} else {
							doPayFail("" + responseCode, getString(R.string.pay_result_confirm_failed));
							finish();
						}
						isWXQQPayNotCallback = true;
					}
				});
	}

	/**
	 * The fallback for unmatched tags always requests the UnionPay tag, and any text the server
	 * returns is appended to a generic failure message.
	 */
	private void doUnionPay() {
		PayAct payAct = new PayAct(getApplicationContext());
		payAct.req(mPayInfoMap, "UnionPay", mSessionId, new CallbackListener<String>() {
			private static final long serialVersionUID = 1L;

			@Override
			public void callback(int responseCode, String s) {
				cancelProgressDialog();
				if (responseCode == 0) {
					if (!TextUtils.isEmpty(s)) {
						payUnion(s);
					} else {
						doPayFail("" + responseCode, getString(R.string.pay_order_empty));
						PayLog.e(TAG, "服务端返回的银联支付凭证为空");
					}
				} else if (responseCode == ErrorCode.DIRACT_SUCCESS) {
					doPaySuccess(mPackageName, "1", mPayType);
				} else if (responseCode == ErrorCode.NET_ERROR || responseCode == ErrorCode.REQUEST_TIME_OUT) {
					doPayFail("" + responseCode, getString(R.string.update_erro_1));
				} else {
					doPayFail("" + responseCode,
							getString(R.string.pay_failed_withcode, responseCode) + " " + s);
				}
				PayLog.e(TAG, "do union payAct responseCode : " + responseCode);
			}
		});
	}

	/**
	 * Starts the card payment plugin with the server's transaction string; its result comes back
	 * through onActivityResult.
	 */
	private void payUnion(String payInfo) {
		UPPayAssistEx.startPayByJAR(this, com.unionpay.uppay.PayActivity.class, null, null, payInfo, "00");
	}

	/**
	 * When returning from WeChat or QQ after a result broadcast, this pops the WeChat queue and
	 * verifies the order unless the Timer will do so. Exceptions are only logged.
	 */
	protected void onResume() {
		super.onResume();
		SDKLogUtils.d(TAG, "PDPayActivity is onResume");
		if (!isWXQQPayNotCallback) {
			try {
				WeiXinPayQueque.getInstance().pop();
				if (!isTimerVerifyPending) {
					verifyOrder();
				}
			} catch (Exception e) {
				SDKLogUtils.d(TAG, e.getMessage());
			}
		}
	}

	/**
	 * Returns without data are ignored. Result code 1 comes from the coupon screen, and code 2
	 * comes from the channel list. Any other result must carry a pay_result string, which is
	 * matched without regard to case. Failure text shows the activity resultCode, not a server
	 * code.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode标示请求的标示 resultCode表示有数据
		PayLog.d(TAG, "Pay return requestCode=" + requestCode + ":resultCode=" + resultCode);
		if (data != null) {
			if (resultCode == 1) {
				PayCal payCal = (PayCal) data.getExtras().get("paycal");
				calculateActualFeeResult(payCal);
			} else if (resultCode == 2){
				// The new index refers to mPayChannels, and the two visible rows are rebuilt
				// around it.
				mSelectPosition = data.getExtras().getInt("selectposition");
				mPayType = mPayChannels.get(mSelectPosition).getPayChannelTag();
				configViewPayChannels();
			}else {
				String str = data.getExtras().getString("pay_result");
				PayLog.d(TAG, "Pay return data = " + str);
				if (str.equalsIgnoreCase("success")) {
					doPaySuccess(mPackageName, str, mPayType);
				} else if (str.equalsIgnoreCase("fail")) {
					doPayFail("-1", getString(R.string.pay_failed_withcode, resultCode));
				} else if (str.equalsIgnoreCase("cancel")) {
					doUserCancel();
				} else if (str.equalsIgnoreCase("wap_failed")) {
					doPayFail("-1", getString(R.string.pay_failed_withcode, resultCode));
				} else if (str.equalsIgnoreCase("wap_cancel")) {
					doUserCancel();
				} else if (str.equalsIgnoreCase("neterror")) {
					doPayFail("-1", getString(R.string.update_erro_1));
				} else {
					doPayFail("-1", getString(R.string.pay_failed_withcode, resultCode));
				}
			}

		}
	}

	@Override
	protected void onDestroy() {
		PayLog.d(TAG, "onDestroy");
		// The receiver registered in onCreate is removed, and sInstance is cleared so mHandler
		// drops any late Alipay result.
		unregisterReceiver(mReceiver);
		sInstance = null;
		super.onDestroy();
	}

	@Override
	public void timerFinish() {
		// The pending flag is cleared before verifying, which lets onResume verify again later if
		// needed.
		isTimerVerifyPending = false;
		verifyOrder();
		super.timerFinish();
	}
}
