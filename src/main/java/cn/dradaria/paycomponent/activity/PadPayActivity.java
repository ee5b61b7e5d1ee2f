/*
 * Runs the tablet payment screen. It reads the order map, channel list and caller package from the
 * launching intent, shows the price, coupons and an optional VIP hint, and on confirm checks a pay
 * limit with the server before dispatching to the selected channel: Alipay, WeChat, the
 * SuningWapPay web flow, QQ Wallet, or UnionPay for any other tag. Each channel first fetches
 * credentials from the server through PayAct, then hands them to that channel's SDK. Results come
 * back through the static mHandler (Alipay), the "pay_result_component" broadcast followed by
 * onResume or the timer (WeChat/QQ), or onActivityResult (web and UnionPay). mPayInfoMap is shared
 * by every request and is rewritten by coupon pricing, while two flags decide when verifyOrder
 * runs.
 */
package cn.dradaria.paycomponent.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import cn.dradaria.paycomponent.model.CouponBean;
import cn.dradaria.paycomponent.model.PayCal;
import cn.dradaria.paycomponent.model.PayChannel;
import cn.dradaria.paycomponent.model.RightsBean;
import cn.dradaria.paycomponent.model.UserRightsBean;
import cn.dradaria.paycomponent.netv2.GetCouponsRequest;
import cn.dradaria.paycomponent.netv2.GetGradeRightsRequest;
import cn.dradaria.paycomponent.netv2.ReqCallback;
import cn.dradaria.paycomponent.netv2.Request;
import cn.dradaria.paycomponent.network.Urls;
import cn.dradaria.paycomponent.utils.ActivityUtil;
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
import cn.dradaria.paycomponent.view.NoScrollListView;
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
 * Handles clicks for three view ids: the confirm button, the back area and the coupon row, the
 * last bound only once usable coupons exist.
 */
public class PadPayActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "nubia_pay";
    public final static String CHANNEL_NUBIA = "1";
    public final static String CHANNEL_ZTE = "2";
    public final static String CHANNEL_OTHER = "3";
    private final static int SDK_PAY_FLAG = 1;
    /**
     * Set in onCreate and cleared in onDestroy so the static mHandler can reach the live screen; a
     * newer instance overwrites it.
     */
    public static PadPayActivity sInstance = null;
	
	private static final int GET_MESSAGE = 2;
	/**
	 * Order parameters taken from the "pay_info" extra; doPay adds "nonce" and coupon pricing adds
	 * or removes user_coupon_sn, total_fee and discount, and the same map is sent with every
	 * request.
	 */
	private HashMap<String, String> mPayInfoMap;
	/**
	 * Channel list from the "payChannels" extra; PayChannelStyleUtils may reorder it, and
	 * mSelectPosition indexes into it after that.
	 */
	private ArrayList<PayChannel> mPayChannels;
	private NoScrollListView mPayChannelListView;
	private PayChannelAdapter mPayChannelAdapter;
    /**
     * Selected channel index, restored from saved state under "selectPosition" and defaulting to 0
     * on a fresh start.
     */
    private int mSelectPosition;
    private RelativeLayout mReBack;
    private TextView mTitleTv;
    private TextView mTxtCoupen;
    private TextView tvOriginPrice;
    private Button mBtnComfirm;
    private TextView mCouponTip;
    private TextView mCouponSelectTip;
    private ImageView mCouponImg;
    private TextView tvPayPrice;

    private RelativeLayout rl_coupon;
    private DialogFragment mNewFragment = null;
    /**本次支付用什么渠道支付*/
    private String mPayType = "noPayTag";
    /**
     * Listens for "pay_result_component" broadcasts, through which WeChat and QQ Wallet results
     * reach this screen.
     */
    private BroadcastReceiver mReceiver;

    /**
     * Session id copied from the first channel and sent with every channel request and with
     * verifyOrder; stays null when the list is empty.
     */
    private String mSessionId;

    /**
     * True means no WeChat/QQ result broadcast is waiting to be verified; the receiver sets it
     * false, and payWX, payQQWallet, doUserCancel and verifyOrder set it back to true, so onResume
     * verifies only between a broadcast and the next of those calls.
     */
    private boolean isWXQQPayNotCallback = true;
    /**
     * Set when a success broadcast starts the delay timer, so onResume does not start a second
     * verification; timerFinish clears it just before verifying.
     */
    private boolean isTimerVerifyPending = false;
    private RelativeLayout rl_vip;
    private TextView tv_vip;
    private LinearLayout ll_coupon;
    // SDK 传入的包名
    private String mPackageName;
    /**
     * Whole response of the withholding pre-pay request, kept for the contract query that
     * doPaySuccess runs after a withholding WeChat payment.
     */
    private JSONObject jsPrePay = new JSONObject();
    /**
     * Computed once in onCreate from the pay map and passed to PayChannelStyleUtils when the
     * channel list is styled.
     */
    private boolean isWxHolder = false;
    /**
     * Overwritten by isShowVip() before initView reads it, so this initial true never decides
     * anything.
     */
    private boolean isShowVip = true;
    /**
     * Adds a non-cancelable dialog fragment with commitAllowingStateLoss, so it can be shown even
     * after state was saved; each call replaces mNewFragment, so only the latest dialog can be
     * dismissed by cancelProgressDialog.
     */
    private void showProgressDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        mNewFragment = new BasicDialogFragment();
        mNewFragment.setCancelable(false);
        ft.add(mNewFragment, this.getClass().getSimpleName());
        ft.commitAllowingStateLoss();
    }
    
    private void cancelProgressDialog(){
        if (mNewFragment != null) {
            mNewFragment.dismissAllowingStateLoss();
        }
    }
	/**支付宝支付结果处理*/
    public  static Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            if (sInstance == null){
                PayLog.d("PayActivity", "PayActivity is null.");
                return;
            }
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult splits the raw string from PayTask.pay into a status code and a
                    // result body.
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        sInstance.doPaySuccess(sInstance.mPackageName, payResult.getResult(), sInstance.mPayType);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                    	sInstance.finish();
                        SendPayResult.sendPayResultBroadcast(sInstance.mPackageName, ErrorCode.PAY_COMFIRM,sInstance.getString(R.string.pay_result_confirming));
                    } else if (TextUtils.equals(resultStatus, "4000")) {
                        sInstance.doPayFail("4000", sInstance.getString(R.string.pay_failed));
                    } else if (TextUtils.equals(resultStatus, "6002")) {
                        // This status is reported with the same update_erro_1 string used for
                        // network failures elsewhere in this class.
                        sInstance.doPayFail("6002", sInstance.getString(R.string.update_erro_1));
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        // The user backed out inside Alipay, so the screen stays open for another
                        // attempt.
                        sInstance.doUserCancel();
                    } else {
                        // 其他值判断为支付失败
                    	sInstance.doPayFail(resultStatus, sInstance.getString(R.string.pay_failed) + ":" + resultStatus);
                    }
                    break;
                }
            }
        }
    };

	@Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
    	super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
    }
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before any payment can run, because the Alipay result handler reads the
		// activity only through this field.
		sInstance = this;
		if(getIntent() != null){
			mPayInfoMap = (HashMap<String, String>) getIntent().getSerializableExtra("pay_info");
			SDKLogUtils.d(TAG, "PayActivity onCreate payInfo_map:" + mPayInfoMap);
			mPayChannels = getIntent().getParcelableArrayListExtra("payChannels");
			mPackageName = getIntent().getStringExtra("package_name");
			// Runs before the session id is read and before any request is built, so every later
			// request sees whatever NeoGameBridge adds to the pay map.
			NeoGameBridge.addChannelIdToMap(mPayInfoMap, mPackageName);
            if(mPayChannels != null && mPayChannels.size() > 0){
                // The session id of the first channel is used whichever channel the user later
                // picks.
                mSessionId = mPayChannels.get(0).getSessionId();
                PayLog.d(TAG, "mPayChannels = " + mPayChannels.size());
            }
            
            PayLog.d(TAG, "PayActivity save sessionId = " + mSessionId);
		}

		setContentView(R.layout.activity_pay_pad_ui);

		if (savedInstanceState != null) {
			// Restores the channel the user had picked before a configuration change or process
			// restart.
			mSelectPosition = savedInstanceState.getInt("selectPosition", 0);
		} else {
			mSelectPosition = 0;
		}
        // Withholding mode changes three things later: the channel styling, hiding the coupon
        // area, and the WeChat request path in doWXPay.
        isWxHolder = WXPayUtil.isWithHoldPay(mPayInfoMap);

		mReceiver = new BroadcastReceiver(){
        	@Override
        	public void onReceive(Context context, Intent intent) {
                // Only the component's own action is handled; any other broadcast that reaches the
                // receiver is ignored.
                if ("pay_result_component".equals(intent.getAction())) {
                    // Marks that a result arrived so onResume (or the timer) will verify the order
                    // with the server instead of trusting the client result.
                    isWXQQPayNotCallback = false;
                    String resultCode = intent.getStringExtra("ResultCode");
                    int type = intent.getIntExtra("type",-1);
                    // Success is not reported directly: a progress text is shown and a delayed
                    // timer is started, and verifyOrder runs from timerFinish;
                    // isTimerVerifyPending keeps onResume from verifying at the same time.
                    if (TextUtils.equals(resultCode, "0")) {//支付成功
                        showProgress(getString(R.string.pay_result_confirming));
                        if (1 == type) {
                            // type 1 marks a WeChat result; clearing the prepay queue here means a
                            // later cancel broadcast will not be mistaken for a retry.
                            WeiXinPayQueque.getInstance().clear();
                        }
                        isTimerVerifyPending = true;
                        mTimer = new Timer(2000L, 1000L);
                        mTimer.start();
                    } else if (TextUtils.equals(resultCode, "-1")) {//支付失败
                        if(1 == type)
                            WeiXinPayQueque.getInstance().clear();
                        String resultMsg = intent.getStringExtra("ResultMsg");
                        // The message from the result extra is appended, e.g. "ResultMsg" of "xyz"
                        // gives pay_failed text followed by ":xyz".
                        doPayFail("-1", getString(R.string.pay_failed)+":"+resultMsg);
                    } else if (TextUtils.equals(resultCode, "-2")) {//支付取消
                        if(1 == type){
                            // A WeChat cancel while a prepay id is still queued clears the queue
                            // and starts doWXPay again with a fresh server request; an empty queue
                            // means a real user cancel.
                            if(!WeiXinPayQueque.getInstance().isEmtpy()){
                                WeiXinPayQueque.getInstance().clear();
                                doWXPay();
                            }else{
                                doUserCancel();
                            }
                        } else {
                            doUserCancel();
                        }
                    }
                }
            }
        };
        
		IntentFilter filter = new IntentFilter("pay_result_component");
		// From API 33 the receiver is registered as not exported, so only broadcasts from this app
		// itself can reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}

        // Must run before initView, which decides from isShowVip whether to request VIP grade
        // rights.
        isShowVip();

		// initView looks up the views that configView and the coupon callbacks write to, so it has
		// to come first.
		initView();
		configView();
        PayLog.d(TAG,"package from sdk:" + mPackageName);
        // Records the app_id in AppidDb on a background thread; any exception, such as a missing
        // map, is only logged.
        Runnable runnable = new Runnable(){
            @Override
            public void run() {
                try {
                    AppidDb.appendAppID(getApplicationContext(), mPayInfoMap.get("app_id"));
                }catch (Exception e){
                    PayLog.d(TAG,"mPayInfoMap no appid COL.");
                }
            }
        };
        Thread threadDbThread = new Thread(runnable);
        threadDbThread.start();

        // Applied last, after the layout is set.
        ActivityUtil.setStatusBarColor(this);
    }

    /**
     * Shows the VIP hint only when the "nubia_channel" entry equals the one literal checked; a
     * null map, a missing key or any other value hides it.
     */
    public void isShowVip() {
        if (mPayInfoMap != null && mPayInfoMap.containsKey("nubia_channel")) {
            if ("NiuGameCenter".equals(mPayInfoMap.get("nubia_channel"))) {
                isShowVip = true;
            } else {
                isShowVip = false;
            }
        } else {
            isShowVip = false;
        }
    }




    @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets onCreate restore the selected channel after recreation.
		outState.putInt("selectPosition", mSelectPosition);
	}

	/**
	 * Binds views, styles and fills the channel list, then starts the coupon request and, when
	 * allowed, the VIP grade request, whose callbacks fill the views bound here.
	 */
	private void initView(){
		
		mTitleTv = (TextView) findViewById(R.id.title);
		mReBack = (RelativeLayout) findViewById(R.id.re_back);
		mTxtCoupen = (TextView) findViewById(R.id.coupen_amount);
		tvOriginPrice = (TextView)findViewById(R.id.tv_origin_price);

		mPayChannelListView = (NoScrollListView) findViewById(R.id.pay_channel);
		// Receives the withholding flag, the list and the current index before the adapter is
		// built.
		PayChannelStyleUtils.productStyle(isWxHolder, mPayChannels, mSelectPosition);
		// Read after the styling, which may move WeChat to the front.
		if (mPayChannels != null && mSelectPosition < mPayChannels.size()) {
			mPayType = mPayChannels.get(mSelectPosition).getPayChannelTag();
		}
		mPayChannelAdapter = new PayChannelAdapter(this, mPayChannelListView, mPayChannels, 4);
		mPayChannelAdapter.setAdapterData(mPayChannels, 4);
        mPayChannelAdapter.setSelected(mSelectPosition);
		mPayChannelListView.setAdapter(mPayChannelAdapter);
		mPayChannelListView.setDividerHeight(0);
		// A tap updates the index, the channel tag used in tracking and success reports, and the
		// highlighted row together.
		mPayChannelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				mSelectPosition = position;
                // mPayType must follow the selection, because cancel dialogs, failure tracking and
                // doPaySuccess report this tag.
                mPayType = mPayChannels.get(mSelectPosition).getPayChannelTag();
				mPayChannelAdapter.setSelected(position);
				mPayChannelAdapter.notifyDataSetChanged();
			}

		});
		mBtnComfirm = (Button) findViewById(R.id.btn_comfirm);

        ll_coupon = (LinearLayout) findViewById(R.id.ll_coupon);
		mCouponTip = (TextView) findViewById(R.id.coupon_tip);
		mCouponSelectTip = (TextView) findViewById(R.id.coupon);
        mCouponImg = (ImageView) findViewById(R.id.coupon_img);
        tvPayPrice = (TextView) findViewById(R.id.tv_pay_price);

        rl_vip = (RelativeLayout) findViewById(R.id.rl_vip);
        tv_vip = (TextView) findViewById(R.id.tv_vip);

        
        // Issued after all findViewById calls because the asynchronous result writes to ll_coupon,
        // mCouponTip and the price views.
        getCoupons();
        if (isShowVip) {
            getGradeRights();
        }
	}
	
	/**
	 * Fills the title, product name and prices from the pay map and wires the back and confirm
	 * clicks; it relies on initView having bound the views.
	 */
	private void configView(){
		mTitleTv.setText(this.getResources().getString(R.string.pay_center));
		
		mTxtCoupen.setText(mPayInfoMap.get("product_name"));

		// The original price is prepared with the rmb_origin prefix but hidden until a coupon is
		// applied.
		tvOriginPrice.setText(getResources().getString(R.string.rmb_origin) + mPayInfoMap.get("amount"));
        String amount = mPayInfoMap.get("amount");
        // The amount is formatted into pay_coupon_amount; setPricePayText then shrinks its first
        // character.
        setPricePayText(this.getResources().getString(R.string.pay_coupon_amount, amount));
        tvOriginPrice.setVisibility(View.INVISIBLE);
		
		mReBack.setOnClickListener(this);
		mBtnComfirm.setOnClickListener(this);
	}

	//删除订单的优惠券
	private void unbindCoupon(ReqCallback callback){
		// The request carries the order's cp_order_id under "out_pay_serial" and the currently
		// applied coupon; if building it throws, the callback's onError gets -1, so callers see a
		// single error path.
		try {
			Map<String, Object> reqMap = new HashMap<String, Object>();
			reqMap.put("app_id", mPayInfoMap.get("app_id"));
			reqMap.put("uid", mPayInfoMap.get("uid"));
			reqMap.put("out_pay_serial", mPayInfoMap.get("cp_order_id"));
            reqMap.put("user_coupon_sn", mPayInfoMap.get("user_coupon_sn"));

			Request.doReq(reqMap, Urls.getUnbindCouponUrl(), callback);
		} catch (Exception e) {
			callback.onError(-1, "unbindCoupon exception:" + e.getMessage());
		}
	}
	/**查询是否有可用优惠券*/
	private void getCoupons(){ 
		if (WXPayUtil.isWithHoldPay(mPayInfoMap)) {
            ll_coupon.setVisibility(View.GONE);
        } else {
            // E.g. an amount of "6.00" is shown on the button through the pay_coupon_tip format
            // before any discount.
            String total = this.getResources().getString(R.string.pay_coupon_tip, mPayInfoMap.get("amount"));
            mBtnComfirm.setText(total);
            PayLog.d(TAG, "getCoupons:" + total);

            Map<String, Object> reqMap = new HashMap<String, Object>();
            reqMap.put("app_id", mPayInfoMap.get("app_id"));
            reqMap.put("uid", mPayInfoMap.get("uid"));
            reqMap.put("amount", mPayInfoMap.get("amount"));
            // The result arrives in couponsCallBack, which forwards it to couponsResult.
            GetCouponsRequest.doReq(reqMap, Urls.getFindCouponNewUrl(), couponsCallBack);
        }
	}

    /**
     * Asks the server for the user's VIP grade and rights, skipping the request entirely for the
     * app ids listed in the condition.
     */
    private void getGradeRights() {
        String appId = mPayInfoMap.get("app_id");
        Log.d(TAG, "getGradeRights: app is :" + appId);
        if (!"944650".equals(appId) && !"944650".equals(appId) && !"786211".equals(appId) &&
                !"1309962".equals(appId) && !"305921".equals(appId) && !"305921".equals(appId)) {
            HashMap<String, Object> reqMap = new HashMap<String, Object>();
            reqMap.put("AppKey", Urls.getReyunAppKey());
            // Timestamp in milliseconds, part of the signed parameters.
            reqMap.put("Time", System.currentTimeMillis());
            if ("dev_test".equals("formal")) {
                reqMap.put("Uid", mPayInfoMap.get("uid"));
            } else {
                reqMap.put("uid", mPayInfoMap.get("uid"));
            }
            // The parameters are sorted by sortParms and digested into the signature.
            String sign = CommonUtils.getDigestSign(CommonUtils.sortParms(reqMap));
            Log.d(TAG, "getGradeRights: sign is:" + sign);
            // Sign is added only after the digest, so it is not part of its own input.
            reqMap.put("Sign", sign);
            GetGradeRightsRequest.doReq(reqMap, Urls.getGradeRights(), userGradeRightCallBack);
        }
    }
	
	/**
	 * Stores the response for later coupon clicks and for the reset branch of
	 * calculateActualFeeResult, then either hides the coupon area or shows the usable count and
	 * prices the first coupon in the list.
	 */
	private void couponsResult(int reqCode, CouponBean data){
		try {

			mCouponBean = data;
			if (mCouponBean != null && mCouponBean.getCoupons() != null && mCouponBean.getCoupons().size()>0) {
				
				CouponBean bean = mCouponBean;
				int canUse = bean.getCanUseNum();
				ArrayList<CouponBean.Coupons> coupons = bean.getCoupons();
				Resources resource = this.getResources();
				
				// Coupons may exist yet none be usable for this order; the area is hidden in that
				// case as well.
				if (canUse <= 0) {//不可用
                    ll_coupon.setVisibility(View.GONE);

				} else {
					String canUser = resource.getString(R.string.canusecoupon, canUse);
					mCouponTip.setText(canUser);
					if (ll_coupon != null) {
                        ll_coupon.setVisibility(View.VISIBLE);
                    }
					if (coupons.size()>0) {
						// The first entry of the list is priced automatically, so the screen opens
						// with a coupon already applied.
						CouponBean.Coupons mostCoupon = coupons.get(0); 
						calculateActualFee(mostCoupon,mPayInfoMap);
					}
					// 优惠券的点击事件
					rl_coupon = (RelativeLayout) findViewById(R.id.rl_coupon);
					rl_coupon.setOnClickListener(this);
				}
			} else {
                if (ll_coupon != null) {
                    ll_coupon.setVisibility(View.GONE);
                }
			}
		} catch (Exception e) {
			// A malformed response only prints the stack trace, leaving the coupon views as they
			// were.
			e.printStackTrace();
		}
	}

    /**
     * 计算优惠券后
     */
    private void calculateActualFee(CouponBean.Coupons payCoupon, Map<String, String> payInfoMap) {
        Map<String, Object> reqMap = new HashMap<String, Object>();
        reqMap.put("app_id", payInfoMap.get("app_id"));
        reqMap.put("uid", payInfoMap.get("uid"));
        reqMap.put("amount", payInfoMap.get("amount"));
        // The coupon is identified by its user coupon serial, which the server returns again in
        // the PayCal.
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
     * 计算优惠券后结果处理
     * @param payCal
     */
    private void calculateActualFeeResult(PayCal payCal) {

        // A non-null PayCal applies the coupon: texts show the discount and the fee, and the pay
        // map gains user_coupon_sn, total_fee and discount, which whetherPayLimit and the coupon
        // screen read later.
        if (payCal != null) {

            // The discount is formatted by Util.couponDoubleFormat before being put into the
            // pay_coupon_free_tip text.
            String freeVaule = this.getResources().getString(R.string.pay_coupon_free_tip, (Util.couponDoubleFormat((payCal.getDiscount().doubleValue()))));
            mCouponTip.setText(freeVaule);

            mCouponSelectTip.setText(getResources().getString(R.string.str_counts_coupon));

            // 支付金额赋值
            String freeTotal = this.getResources().getString(R.string.pay_coupon_tip, (Util.couponDoubleFormat((payCal.getActualFee()))));
            PayLog.d(TAG,"calculateActualFeeResult:" + freeTotal);
            setBtnPayText(freeTotal);
            String actualFee = Util.couponDoubleFormat((payCal.getActualFee()));
            setPricePayText(this.getResources().getString(R.string.pay_coupon_amount,actualFee));

            mPayInfoMap.put("user_coupon_sn", payCal.getUserCouponSn());
            // whetherPayLimit prefers total_fee over amount, so the limit check uses the
            // discounted price.
            mPayInfoMap.put("total_fee", String.valueOf(payCal.getActualFee()));
            mPayInfoMap.put("discount", String.valueOf(payCal.getDiscount()));
            // setPaintFlags replaces all paint flags, leaving only the strike-through on the
            // original price.
            tvOriginPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            tvOriginPrice.setVisibility(View.VISIBLE);
        } else {
            // A null PayCal (for example a coupon screen result without "paycal") drops every
            // coupon field, so the order falls back to the full amount.
            if (mPayInfoMap.get("user_coupon_sn") != null) {
                mPayInfoMap.remove("user_coupon_sn");
            }

            if (mPayInfoMap.get("total_fee") != null) {
                mPayInfoMap.remove("total_fee");
            }

            if (mPayInfoMap.get("discount") != null) {
                mPayInfoMap.remove("discount");
            }

            // 清空
            mCouponSelectTip.setText(getResources().getString(R.string.str_coupon));
            setPricePayText(this.getResources().getString(R.string.pay_coupon_amount, mPayInfoMap.get("amount")));
            String total = this.getResources().getString(R.string.pay_coupon_tip, mPayInfoMap.get("amount"));
            setBtnPayText(total);
            PayLog.d(TAG,"calculateActualFeeResult:" + total);
            // The usable-count tip is restored only when a coupon response has been stored.
            if (mCouponBean != null) {
                String canUser = this.getString(R.string.canusecoupon, mCouponBean.getCanUseNum());
                mCouponTip.setText(canUser);
            }

            tvOriginPrice.setVisibility(View.INVISIBLE);
        }

    }
	public void setBtnPayText(String text){
		mBtnComfirm.setText(text);
	}

	/**
	 * One span instance is reused and moved to each new SpannableString that setPricePayText
	 * builds.
	 */
	private RelativeSizeSpan mSpan = new RelativeSizeSpan(0.5f);

	public void setPricePayText(String text){
        SpannableString spannableString = new SpannableString(text);
        // Shrinks the first character to half size; the text must hold at least one character or
        // setSpan throws.
        spannableString.setSpan(mSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPayPrice.setText(spannableString);
	}
	
	
	/**统计事件上报*/
	private void trackCustomEvent(String eventName, String channel){
		Map<String, Object> paraMap = new HashMap<String, Object>();
		
		paraMap.put("cp_appid", mPayInfoMap.get("app_id"));//appid
		paraMap.put("cp_order", mPayInfoMap.get("cp_order_id"));//cp订单id
		paraMap.put("uid", mPayInfoMap.get("uid"));
		paraMap.put("pay_channel", channel);//渠道标示，如微信pay_channel:WeiXinAppPay
        paraMap.put("display_template", "1");
		ReportUtils.trackCustomEvent(eventName, paraMap);
	}

	/**
	 * Same common fields, but the caller's map is merged last, so its keys (such as pay_channel)
	 * override any common ones.
	 */
	private void trackCustomEvent(String eventName, Map<String, Object> map){
		
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("cp_appid", mPayInfoMap.get("app_id"));//appid
		paraMap.put("cp_order", mPayInfoMap.get("cp_order_id"));//cp订单id
		paraMap.put("uid", mPayInfoMap.get("uid"));
        paraMap.put("display_template", "1");
        paraMap.putAll(map);

		PayLog.d(TAG, "trackCustomEvent: ConstantProgram.PAY_CHANNEL=" + paraMap.get("pay_channel"));

		ReportUtils.trackCustomEvent(eventName, paraMap);
	};

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        PayLog.d(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
	public void onBackPressed() {
        PayLog.i(TAG, "onBackPressed====");
		showComfirmCancelPayDialog();
	}
	
	/**
	 * "Continue" only dismisses and tracks. "Cancel" broadcasts USER_CANCEL_PAY to the caller,
	 * fires unbindCoupon without waiting for it, and finishes; the unbind response is only logged,
	 * and any exception while building the dialog is printed.
	 */
	private void showComfirmCancelPayDialog(){
	    try {
			
		trackCustomEvent("pay_cancel_pop_show",mPayType);	
		AlertDialog.Builder dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.str_sure_pay_abon_msg)
			.setCancelable(true)
			.setPositiveButton(R.string.str_continue_pay,new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					dialogInterface.dismiss();
					
					trackCustomEvent("pay_cancel_pop_continue",mPayType);
										
				}
			} )
			.setNegativeButton(R.string.str_cancel,new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					
					// Logged with the "noPayTag" tag rather than the selected channel.
					trackCustomEvent("pay_main_cancel","noPayTag");
					
					SendPayResult.sendPayResultBroadcast(mPackageName,ErrorCode.USER_CANCEL_PAY, getString(R.string.user_cancel_pay));
					//取消支付时，把第一次计算的优惠券释放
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

					// 结束 PayActivity
					dialogInterface.dismiss();
					finish();
				}
			} );
		dialog.show();
	    } catch (Exception e) {
		    e.printStackTrace();
	    }
	}
	
	/**
	 * Checks with the server whether this user may pay this amount; e.g. amount "10" with
	 * total_fee "8.0" sends "8.0". Success continues to doPay, error 2052 shows the limit dialog,
	 * and any other error reports a failure with its code.
	 */
	private void whetherPayLimit() {
    	Map<String,Object> reqMap = new HashMap<String, Object>();
    	if (TextUtils.isEmpty(mPayInfoMap.get("total_fee"))) {
    		reqMap.put("amount", mPayInfoMap.get("amount"));
		} else {
			reqMap.put("amount", mPayInfoMap.get("total_fee"));
		}
    	reqMap.put("app_id", mPayInfoMap.get("app_id"));
    	reqMap.put("uid", mPayInfoMap.get("uid"));

        for (String key:reqMap.keySet()) {
            PayLog.d(TAG,"whetherPayLimit key:" + key + ",value:" + reqMap.get(key));
        }
        // The request map also passes through NeoGameBridge, like the pay map in onCreate.
        NeoGameBridge.addChannelIdToMap(reqMap,mPackageName);
        Request.doReq(reqMap, Urls.getWhetherPayLimitUrl(), new ReqCallback() {
			
			@Override
			public void onError(int errCode, String msg) {
				PayLog.d(TAG, "errCode:" + errCode + ";msg" + msg);
	            if (errCode == 2052) {
	                // The dialog is skipped when the screen is already closing, since showing one
	                // then would fail.
	                if (!isFinishing()) {
	                    showMissingPermissionDialog();
	                }
            	} else {
            		doPayFail(errCode + "", getString(R.string.pay_failed_withcode, errCode));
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
     * Builds the limit notice; the agreement text closes it and opens
     * UserCertificationAgreementActivity with a "url" extra, and the button only closes it.
     */
    private void showMissingPermissionDialog() {

        final Dialog dialog = new Dialog(this, R.style.Dialog);
        final View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_limit_pay, null);
        final TextView mTitle = (TextView) inflate.findViewById(R.id.tv_agreement);
        mTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(PadPayActivity.this, UserCertificationAgreementActivity.class);
                intent.putExtra("url", "https://pay.example/static/pay_about.html");
                startActivity(intent);
            }
        });

        final Button agree = (Button) inflate.findViewById(R.id.btn_know);
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(inflate);
        Window dialogWindow = dialog.getWindow();
        // The dialog is shown only when it has a window to position.
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.CENTER);
            dialog.show();
        }

    }
	
	@Override
	public void onClick(View v) {
		PayLog.d(TAG, "View = " + v);
		switch (v.getId()) {
		case R.id.btn_comfirm:
		    // Rapid repeat taps return early, so only one limit check and payment flow starts at a
		    // time.
		    if (CommonUtils.isFastDoubleClick()) {
    	        PayLog.d(TAG, "isFastDoubleClick = " + CommonUtils.isFastDoubleClick());

                return;
            }
		    // Payment always starts with the server limit check, which calls doPay on success.
		    whetherPayLimit();

			break;
			
		case R.id.re_back:
            showComfirmCancelPayDialog();
			break;
			
		case R.id.rl_coupon:
			// The coupon list is split once and cached: usable coupons get status 1, unusable ones
			// that compareToSystem accepts get status 2, and both go to mNoExipreCoupons; the rest
			// get status 3 and are kept only in a local list that is not passed on.
			if(mCouponBean != null
					&& mCouponBean.getCoupons() != null
					&& mCouponBean.getCoupons().size() > 0) {
				List<CouponBean.Coupons> coupons = mCouponBean.getCoupons(); 
				String systemTime = mCouponBean.getSystemTime();
				// Later clicks reuse the cached list and its statuses without recomputing them.
				if (mNoExipreCoupons == null || mNoExipreCoupons.size() == 0) {
					mNoExipreCoupons = new ArrayList<CouponBean.Coupons>();
					ArrayList<CouponBean.Coupons> exipreCoupons = new ArrayList<CouponBean.Coupons>();
					for (int i = 0; i < coupons.size(); i++) {
						CouponBean.Coupons coupon = coupons.get(i);
						boolean isCanUse = coupon.getCanUse();
						if (isCanUse) {
							coupon.setCouponStatus(1);
							mNoExipreCoupons.add(coupon);
						} else {
							boolean d = Util.compareToSystem(coupon.getEndTime(), systemTime);
							if (d) {
								coupon.setCouponStatus(2);
								mNoExipreCoupons.add(coupon);
							} else {
								coupon.setCouponStatus(3);
								exipreCoupons.add(coupon);
							}
						}
					}
				}
				// The launching intent is reused, so its original extras travel to the coupon
				// screen, with pay_info overwritten by the current map.
				Intent intent = getIntent();
                // The coupon screen is chosen by device type: the pad screen on tablets, the phone
                // screen otherwise.
                boolean currentPad = ActivityUtil.isPad(this);
                if(currentPad){
                    intent.setClass(this, PadCouponsActivity.class);
                }else{
                    intent.setClass(this, CouponsActivity.class);
				}
				intent.putParcelableArrayListExtra("couponsNoExipreList", mNoExipreCoupons);
				intent.putExtra("pay_info", mPayInfoMap);
				intent.putExtra("systemTime", systemTime);

                // Forwards the applied coupon so the coupon screen can preselect it, and removes a
                // stale serial left in the reused intent when none is applied.
                String userCouponSn = mPayInfoMap.get("user_coupon_sn");
                if (userCouponSn != null) {
                    intent.putExtra("user_coupon_sn", userCouponSn);
                } else if (intent.getStringExtra("user_coupon_sn") != null) {
                    intent.removeExtra("user_coupon_sn");
                }

				// Request code 1; a reply with resultCode 1 carries the new "paycal" and is
				// handled in onActivityResult.
				startActivityForResult(intent, 1);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Withholding WeChat payments run a contract query and finish once its callback fires,
	 * whatever its code, sending no broadcast from this method; other withholding channels
	 * broadcast PAY_SUCCESS_SIGN_FAIL; ordinary payments broadcast code 0 with the success text.
	 */
	private void doPaySuccess(final String packageName,final String result, final String payChannel){
		PayLog.d(TAG, "doPaySuccess");
        if(WXPayUtil.isWithHoldPay(mPayInfoMap)){
            if (payChannel.equals("WeiXinAppPay")) {
                WXPayUtil.queryContractAfterPaySuccess(jsPrePay, mPackageName, new CallbackListener<String>() {
                    @Override
                    public void callback(int responseCode, String s) {
                        doPaySuccessAfter(result, payChannel);
                    }
                });
            } else {
                SendPayResult.sendPayResultBroadcast(packageName, ErrorCode.PAY_SUCCESS_SIGN_FAIL,
                        AppContext.getContext().getString(R.string.pay_success_sign_fail));
                doPaySuccessAfter(result, payChannel);
            }
        }else{
            SendPayResult.sendPayResultBroadcast(packageName, 0,
                    AppContext.getContext().getString(R.string.pay_success));
            doPaySuccessAfter(result, payChannel);
        }

	}

	/**
	 * Tracks the success with channel and result, then closes the screen; the null check on
	 * mPayType only logs.
	 */
	private void doPaySuccessAfter(String result, String payChannel) {
		Map<String, Object> map=new HashMap<String, Object>();
		if (mPayType==null) {
			PayLog.d(TAG,"mPayType=null");
		}
		map.put("pay_channel", payChannel);
		map.put("pay_result", result);
		trackCustomEvent("pay_result_ok_app", map);
		finish();
	}
	
	/**
	 * Reports a failure by toast and analytics without closing the screen, so the user can pick
	 * another channel and retry; code "2008" has its message replaced by a fixed text.
	 */
	private void doPayFail(String code,String msg){
		PayLog.d(TAG, code+msg);
		if(code.equals("2008")){
			msg = "超出用户限额";
		}
		XToast.showToast(msg, Toast.LENGTH_LONG);
		
		Map<String, Object> map=new HashMap<String, Object>();

		map.put("pay_result_code", code);
		map.put("pay_result_msg", msg);
		map.put("pay_channel", mPayType);
		trackCustomEvent("pay_resultMsg_error", map);
	}
	
	/**
	 * Resets the callback flag so the next onResume does not verify an order the user cancelled.
	 */
	private void doUserCancel(){
		isWXQQPayNotCallback = true;
		XToast.showToast(R.string.user_cancel_pay, Toast.LENGTH_SHORT);
		trackCustomEvent("pay_channel_cancel",mPayType);
	}
	
	/**
	 * Without a network only a toast is shown and no dialog is opened. Otherwise a fresh nanoTime
	 * nonce goes into the map for each attempt, the progress dialog opens, and the channel tag
	 * picks the flow; the channel callbacks close the dialog.
	 */
	private void doPay(){
			
			if (!NetUtil.isNetworkAvailable(AppContext.getContext())) {
				XToast.showToast(R.string.update_erro_1, Toast.LENGTH_SHORT);
			}else{
				mPayInfoMap.put("nonce", System.nanoTime() + "");
				
				showProgressDialog();
				
				PayChannel payChannel = mPayChannels.get(mSelectPosition);
				PayLog.d(TAG,"mSelectPosition = " + mPayChannels.get(mSelectPosition).getSessionId());
				
				trackCustomEvent("pay_channel_commit_app", payChannel.getPayChannelTag());
				
				if ("AliPhonePay".equals(payChannel.getPayChannelTag())) {
					doAliPay();
				} else if ("WeiXinAppPay".equals(payChannel.getPayChannelTag())) {
					doWXPay();
				} else if("SuningWapPay".equals(payChannel.getPayChannelTag())) {
					doSuningWapPay();
				}  else if ("QqWalletPay".equals(payChannel.getPayChannelTag())) {
					doQWalletPay();
				} else {
					doUnionPay();
				}
			}
	}
	
	/**
	 * Requests the Alipay credential from the server. Code 0 with a credential starts the SDK,
	 * DIRACT_SUCCESS counts as already paid without the SDK, network and timeout codes show the
	 * network text, and any other code shows it in pay_failed_withcode.
	 */
	private void doAliPay() {
		PayAct payAct = new PayAct(getApplicationContext());
		payAct.req(mPayInfoMap, "AliPhonePay", mSessionId, new CallbackListener<String>() {
			private static final long serialVersionUID = 1L;

			@Override
			public void callback(int responseCode, String s) {
				cancelProgressDialog();
				/**如果是9999则标识已经支付*/
				if (responseCode == 0) {
					if (!TextUtils.isEmpty(s)) {
						alipay(s);
					}else{ 
						doPayFail(responseCode+"", getString(R.string.pay_order_empty));
						PayLog.e(TAG, "服务端返回的支付宝支付凭证为空");
					}
				} else if (responseCode == ErrorCode.DIRACT_SUCCESS) {
					doPaySuccess(mPackageName, "1", mPayType);
				} else if (responseCode == ErrorCode.NET_ERROR || responseCode == ErrorCode.REQUEST_TIME_OUT) {
                    doPayFail(responseCode + "", getString(R.string.update_erro_1));
                } else {
					doPayFail(responseCode+"", getString(R.string.pay_failed_withcode,responseCode));
				}
				PayLog.d(TAG, "do ali payAct responseCode : " + responseCode);
			}
		});
	}
	
	/**
	 * Opens WebActivity for the SuningWapPay web flow with the credential, the pay map and the
	 * session; request code 0, and the outcome returns as a "pay_result" extra in
	 * onActivityResult.
	 */
	private void suningWapPay(final String payInfo, Activity activity) {

		Intent intent = new Intent();
		intent.setClass(AppContext.getContext(), WebActivity.class);
		intent.putExtra("pay_info", payInfo);
		intent.putExtra("pay_map", mPayInfoMap);
		intent.putExtra("pay_session", mSessionId);
		activity.startActivityForResult(intent, 0);
	}
	
	/**
	 * Runs PayTask.pay on a new thread and posts its result string to mHandler, which maps the
	 * status on the handler's thread.
	 */
	private void alipay(final String payInfo) {

		Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(PadPayActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo, true);
                Log.d("pay_dev", "alipay:" + "result=" + result);
                // what and obj must match the SDK_PAY_FLAG case in mHandler, which casts obj to
                // String.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();

	}
	
	/**
	 * Same response mapping as doAliPay, but code 0 with a credential opens the web flow through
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
						suningWapPay(s, PadPayActivity.this);
					}else{ 
						doPayFail(responseCode+"", getString(R.string.pay_order_empty));
						PayLog.d(TAG, "服务端返回的易付宝支付凭证为空");
					}
				} else if (responseCode == ErrorCode.DIRACT_SUCCESS) {
					doPaySuccess(mPackageName, "1", mPayType);
				} else if (responseCode == ErrorCode.NET_ERROR || responseCode == ErrorCode.REQUEST_TIME_OUT) {
                    doPayFail(responseCode + "", getString(R.string.update_erro_1));
                } else {
					doPayFail(responseCode+"", getString(R.string.pay_failed_withcode,responseCode));
				}
				PayLog.d(TAG, "do yfb payAct responseCode : " + responseCode);
			}
		});
	}
	
	/**
	 * Without the WeChat app only a toast is shown and the progress closes. Withholding goes
	 * through WXPayUtil and keeps the full response in jsPrePay; otherwise PayAct.reqWX returns
	 * the prepay JSON. Both paths end in wxPrePaySuccess.
	 */
	private void doWXPay() {
		if (!((AppContext)getApplicationContext()).getWXApi().isWXAppInstalled()) {
			XToast.showToast(getString(R.string.wx_app_uninstall), Toast.LENGTH_SHORT);
			cancelProgressDialog();
		} else {
            if (WXPayUtil.isWithHoldPay(mPayInfoMap)) {
                WXPayUtil.withHoldPay(mPayInfoMap, new CallbackListener<String>() {
                    @Override
                    public void callback(int responseCode, String s) {
                        // Only the nested "payResultVo" object holds the fields payWX reads; the
                        // raw string is passed on as the message suffix.
                        JSONObject js = JSONUtil.getJSONObject(JSONUtil.getJSONObject(s), "payResultVo");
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
                        wxPrePaySuccess(responseCode,object,"");
                    }
                });
            }
		}
	}

    /**
     * Maps the prepay response like the other channels; the extra text is appended only in the
     * generic failure case, e.g. code 500 with text "x" gives pay_failed_withcode for 500 followed
     * by "x". The progress dialog closes after every branch.
     */
    private void wxPrePaySuccess(int responseCode, JSONObject object,String errorMsg) {
        if (responseCode == 0) {
            payWX(object);
        } else if (responseCode == ErrorCode.DIRACT_SUCCESS) {
            doPaySuccess(mPackageName, "1", mPayType);
        } else if (responseCode == ErrorCode.NET_ERROR || responseCode == ErrorCode.REQUEST_TIME_OUT) {
            doPayFail(responseCode + "", getString(R.string.update_erro_1));
        } else {
            doPayFail(responseCode+"", getString(R.string.pay_failed_withcode,responseCode) + errorMsg);
        }
        PayLog.d(TAG, "do WXPay payAct responseCode : " + responseCode);
        cancelProgressDialog();
    }

    /**
     * Payment needs both an installed QQ app and its support for the "pay" api; either missing
     * shows a toast and closes the progress. The credential comes back as JSON through
     * PayAct.reqWX under the "QqWalletPay" tag.
     */
    private void doQWalletPay() {
		AppContext appContext = ((AppContext)getApplicationContext());
		if (!appContext.getQQApi().isMobileQQInstalled()) {
			XToast.showToast(getString(R.string.qq_app_uninstall), Toast.LENGTH_SHORT);
			cancelProgressDialog();
		} else if (!appContext.getQQApi().isMobileQQSupportApi("pay")) {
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
                        doPayFail(responseCode + "", getString(R.string.update_erro_1));
                    } else {
						doPayFail(responseCode+"", getString(R.string.pay_failed_withcode,responseCode));
					}
					PayLog.d(TAG, "do QWalletPay payAct responseCode : " + responseCode);
					cancelProgressDialog();
				}
			});
		}
	}
	
	/**
	 * Fills a WeChat PayReq from the server JSON, with the app id taken from Constant; a missing
	 * key throws and is reported as failure "-1".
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
			req.sign =  jsonObject.getString("sign");
			PayLog.d(TAG, "PayReq sign:" + req.sign);
            // Reset before sending, so a flag left from an earlier attempt does not trigger
            // verification when the user returns.
            isWXQQPayNotCallback = true;
            // The prepay id is queued before the request is sent; the receiver's cancel branch and
            // onResume work on this queue.
            WeiXinPayQueque.getInstance().push(req.prepayId);
			((AppContext)getApplicationContext()).getWXApi().sendReq(req);

		} catch (Exception e) {
			e.printStackTrace();
			doPayFail("-1", getString(R.string.pay_failed));
		}
	}
	
	/**
	 * Builds the QQ Wallet request from fixed Constant values and server fields, with the
	 * timestamp read as a long; only a request that passes checkParams is executed.
	 */
	private void payQQWallet(JSONObject jsonObject) {
		
		try {
			IOpenApi qqReqApi = ((AppContext)getApplicationContext()).getQQApi();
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
			
			if (req.checkParams()) {
				// Reset before launching QQ for the same reason as in payWX.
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
	
	/**
	 * Asks the server whether the order was paid. Missing map values are sent as the text "null"
	 * by String.valueOf. A "1" reply means success; any other reply fails and closes the screen
	 * only when a broadcast result was received; network and other errors fail and close. The flag
	 * is then reset so later resumes do not verify again.
	 */
	public void verifyOrder(){
		PayLog.d(TAG, "start verifyOrder()");
		VerifyOrderAct verifyOrderAct = new VerifyOrderAct(getApplicationContext());
		verifyOrderAct.req("" + String.valueOf(mPayInfoMap.get("app_id")),
				"" + String.valueOf(mPayInfoMap.get("uid")),"" + String.valueOf(mPayInfoMap.get("cp_order_id")),
				mSessionId,
				new CallbackListener<String>() {
					private static final long serialVersionUID = 1L;

					@Override
					public void callback(int responseCode, String s) {
				        // Closes the progress shown when the success broadcast arrived.
				        cancelProgress();
						PayLog.d(TAG, "verifyOrder(): responseCode = " + responseCode);
						
						if (responseCode == 0) {
							if (s.equals("1")) {
								doPaySuccess(mPackageName, s, mPayType);
							} else {
								doPayFail(responseCode+"",getString(R.string.pay_result_confirm_failed));
                                if (!isWXQQPayNotCallback) {
                                    finish();
                                }
							}
						} else if (responseCode == ErrorCode.NET_ERROR || responseCode == ErrorCode.REQUEST_TIME_OUT) {
                            doPayFail(responseCode + "", getString(R.string.update_erro_1));
                            finish();
                        } else {
							doPayFail(responseCode+"", getString(R.string.pay_result_confirm_failed));
							finish();
                    }
                        isWXQQPayNotCallback = true;
					}
				});
	}

	/**
	 * Same response mapping as doAliPay; a generic failure also appends the server text after a
	 * space.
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
					}else{ 
						doPayFail(responseCode+"", getString(R.string.pay_order_empty));
						PayLog.e(TAG, "服务端返回的银联支付凭证为空");
					}
				} else if (responseCode == ErrorCode.DIRACT_SUCCESS) {
					doPaySuccess(mPackageName, "1", mPayType);
				} else if (responseCode == ErrorCode.NET_ERROR || responseCode == ErrorCode.REQUEST_TIME_OUT) {
                    doPayFail(responseCode + "", getString(R.string.update_erro_1));
                } else {
					doPayFail(responseCode+"", getString(R.string.pay_failed_withcode,responseCode)+" "+s);
				}
				PayLog.e(TAG, "do union payAct responseCode : " + responseCode);
			}
		});
	}
	
	/**
	 * Starts the UnionPay plugin with the server credential; its outcome comes back through
	 * onActivityResult as a "pay_result" extra.
	 */
	private void payUnion(String payInfo) {
	    UPPayAssistEx.startPayByJAR(this, com.unionpay.uppay.PayActivity.class, null, null, payInfo, "00");
	}
	
	@Override
	protected void onResume() {
    	super.onResume();
		SDKLogUtils.d(TAG, "PayActivity is onResume");
		if(!isWXQQPayNotCallback){// 收到支付结果广播后校验订单
            try
            {
                 WeiXinPayQueque.getInstance().pop();
                 if (!isTimerVerifyPending) {
                     verifyOrder();
                 }
            }
            catch (Exception e)
            {
                SDKLogUtils.d(TAG, e.getMessage());
            }
		}		
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        PayLog.d(TAG, "Pay return requestCode=" + requestCode + ":resultCode=" + resultCode);
        String str="";
    	if(data != null) {
    		if (resultCode == 1) {
    			PayCal payCal = (PayCal) data.getExtras().get("paycal");
    	        calculateActualFeeResult(payCal);
    		} else {
    			str = data.getExtras().getString("pay_result");
    			PayLog.d(TAG, "Pay return data = " + str);
    			
    	    	// Success from the web or UnionPay flow is reported directly, without a server
    	    	// verification.
    	    	if(str.equalsIgnoreCase("success")){
    	    		doPaySuccess(mPackageName, str, mPayType);
    	    	}else if(str.equalsIgnoreCase("fail")){
    	    		doPayFail("-1", getString(R.string.pay_failed_withcode,resultCode));
    	    	}else if(str.equalsIgnoreCase("cancel")){
    	    		doUserCancel();
    	    	}  else if(str.equalsIgnoreCase("wap_failed")){
    	    		doPayFail("-1", getString(R.string.pay_failed_withcode,resultCode));
    	    	}  else if(str.equalsIgnoreCase("wap_cancel")){
    	    		doUserCancel();
    	    	}else if(str.equalsIgnoreCase("neterror")){
    	    		doPayFail("-1", getString(R.string.update_erro_1));
    	    	}else{
    	    		doPayFail("-1", getString(R.string.pay_failed_withcode,resultCode));
    	    	}
    		}
    	}
	}

    @Override
	protected void onDestroy(){
    	PayLog.d(TAG,"onDestroy");
    	// Matches the registration in onCreate; clearing sInstance makes mHandler drop any Alipay
    	// result that arrives after this.
    	unregisterReceiver(mReceiver);
    	sInstance = null;
    	super.onDestroy();
    }

    @Override
    public void timerFinish() {
        isTimerVerifyPending = false;
        verifyOrder();
        super.timerFinish();
    }
    
	/**
	 * Coupon query callback: errors are only logged, so the coupon area keeps its layout state,
	 * and results go to couponsResult.
	 */
	GetCouponsRequest.CallBack<CouponBean> couponsCallBack = new GetCouponsRequest.CallBack<CouponBean>() {

        @Override
        public void onError(int errCode, String msg) {
            SDKLogUtils.d(TAG, "errCode:" + errCode + ";msg" + msg);
        }

        @Override
        public void onComplete(int reqCode, CouponBean data) {
            SDKLogUtils.d(TAG, "data:" + data);
            couponsResult(reqCode, data);
        }
    };

    // 查询当前vip等级及权益
    GetGradeRightsRequest.CallBack<UserRightsBean> userGradeRightCallBack = new GetGradeRightsRequest.CallBack<UserRightsBean>() {

        @Override
        public void onError(int errCode, String msg) {
            SDKLogUtils.d(TAG, "errCode:" + errCode + ";msg" + msg);
        }

        @Override
        public void onComplete(int reqCode, UserRightsBean userRightsBean) {
            // Negative grade or points stop processing. The first right whose grade is exactly one
            // above the user's is used; e.g. grade 2, 300 points and a grade-3 entry with 500
            // points and coupons "20" gives 200 points to go and a hint naming VIP3 and a 20
            // coupon.
            if (userRightsBean != null) {
                SDKLogUtils.d(TAG, "userRightsBean is" + userRightsBean.toString());
                int currentGrage = userRightsBean.getUserGrade();
                if (currentGrage < 0) {
                    return;
                }

                int currentPoint = userRightsBean.getUserPoint();
                if (currentPoint < 0) {
                    return;
                }
                ArrayList<RightsBean> rights = userRightsBean.getRights();
                RightsBean willRightBean = null;
                if (rights != null && rights.size() > 0) {
                    for (int i = 0; i < rights.size(); i++) {
                        RightsBean bean = rights.get(i);
                        if (bean != null && bean.getGrade() - currentGrage == 1) {
                            willRightBean = bean;

                            break;
                        }
                    }
                }

                if (willRightBean != null) {
                    int needPoint = willRightBean.getPoint() - currentPoint;
                    int becomeVip = willRightBean.getGrade();
                    try {
                        String coupons = willRightBean.getCoupons();
                        if (!TextUtils.isEmpty(coupons)) {
                            // A value with a dot is parsed as float (e.g. "5.5" shows 5.5),
                            // otherwise as int; a parse error is caught and the hint stays hidden.
                            if (coupons.contains(".")) {
                                float returnFloatVip = Float.parseFloat(coupons);
                                // The hint is shown only when points needed, target grade and
                                // coupon value are all positive.
                                if (needPoint > 0 && becomeVip > 0 && returnFloatVip > 0) {
                                    String result = "";
                                    result += "实付满";
                                    result += needPoint;
                                    result += "元可升级为VIP";
                                    result += becomeVip;
                                    result += ",每月15号返";
                                    result += returnFloatVip;
                                    result += "元券";
                                    Log.d(TAG, "onComplete: result is:" + result);
                                    rl_vip.setVisibility(View.VISIBLE);
                                    tv_vip.setText(result);
                                }
                            } else {
                                int returnIntVip = Integer.parseInt(coupons);
                                if (needPoint > 0 && becomeVip > 0 && returnIntVip > 0) {
                                    String result = "";
                                    result += "实付满";
                                    result += needPoint;
                                    result += "元可升级为VIP";
                                    result += becomeVip;
                                    result += ",每月15号返";
                                    result += returnIntVip;
                                    result += "元券";
                                    Log.d(TAG, "onComplete: result is:" + result);
                                    rl_vip.setVisibility(View.VISIBLE);
                                    tv_vip.setText(result);
                                }
                            }
                        }

                    } catch (Exception e) {
                        Log.e(TAG, "onComplete: has error");
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Last coupon response; set in couponsResult and read by the coupon click and by the reset
     * branch of calculateActualFeeResult.
     */
    CouponBean mCouponBean;

    // 可用的优惠券
    ArrayList<CouponBean.Coupons> mNoExipreCoupons = null;

}
