/*
 * Runs a checkout screen. It reads the order map, the channel list and the caller package from the
 * launching intent, then shows the product, the amount, a coupon row and the selected channel, and
 * lets the user change the coupon or the channel in inline panels. Confirming first asks the
 * server whether the amount is within the user's limit; doPay then uses the selected channel tag
 * to pick the Alipay, WeChat, QQ wallet, web-page or UnionPay path, and each path first fetches a
 * credential through PayAct. Results come back through the static Handler, the
 * pay_result_component broadcast followed by an order query, onActivityResult, or direct server
 * codes. mPayInfoMap is the state that coupon pricing and every payment request share.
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.paycomponent.AppContext;
import cn.dradaria.paycomponent.PayChannelStyleUtils;
import cn.dradaria.paycomponent.R;
import cn.dradaria.paycomponent.WeiXinPayQueque;
import cn.dradaria.paycomponent.act.PayAct;
import cn.dradaria.paycomponent.act.VerifyOrderAct;
import cn.dradaria.paycomponent.constant.Constant;
import cn.dradaria.paycomponent.constant.ErrorCode;
import cn.dradaria.paycomponent.db.AppidDb;
import cn.dradaria.paycomponent.model.CouponBean;
import cn.dradaria.paycomponent.model.CouponBean.Coupons;
import cn.dradaria.paycomponent.model.PayCal;
import cn.dradaria.paycomponent.model.PayChannel;
import cn.dradaria.paycomponent.netv2.GetCouponsRequest;
import cn.dradaria.paycomponent.netv2.GetCouponsRequest.CallBack;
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
 * Handles clicks on the back, confirm, coupon and channel rows itself. The showProgress,
 * cancelProgress, mTimer and timerFinish used by the post-broadcast order check come from
 * BaseActivity.
 */
public class LDPayActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rl_back;
    private TextView tv_coupen_amount;
    private TextView tv_total_num;
    private RelativeLayout rl_coupon;
    private TextView tv_coupon;
    private TextView tv_coupon_tip;


    /**
     * The rows below describe the currently selected channel. configViewPayChannels rewrites all
     * of them whenever the selection changes.
     */
    ImageView paychannel_icon;

    TextView paychannel_name;

    ImageView iv_commend;          //"降价"或"推荐"标签

    TextView paychannel_tip;       //数据由后台传 如“中国工商银行 62万人参与”

    private RelativeLayout rl_see_more_paychannel;

    private Button btn_comfirm;


    /**
     * The most recently shown progress dialog. cancelProgressDialog dismisses only this one.
     */
    private DialogFragment mNewFragment = null;

    /**
     * Tag of the selected channel, such as "AliPhonePay". It is set in onCreate and on each
     * channel change, and it is read when results are reported and events are tracked.
     */
    private String mPayType = null;
    LDPayChannelView mChannelView;
    LDCouponsView mCouponsView;

    /**
     * Order fields from the caller, such as app_id, uid, amount and cp_order_id. Coupon pricing
     * adds or removes user_coupon_sn, total_fee and discount, and doPay adds a nonce, so every
     * later request sees the current coupon choice.
     */
    private HashMap<String, String> mPayInfoMap;
    /**
     * mSelectPosition indexes into this list, so configView and doPay need it to hold an entry at
     * that index.
     */
    private ArrayList<PayChannel> mPayChannels;
    private String mPackageName;
    /**
     * Kept across recreation through onSaveInstanceState and restored in onCreate.
     */
    private int mSelectPosition;

    // 微信和QQ支付是否尚未收到pay_result_component广播回调；
    // 收到广播后置为false，在onResume中查询订单确认支付结果
    private boolean isWXQQPayNotCallback = true;
    /**
     * True from a successful broadcast until timerFinish runs. While it is true, onResume does not
     * start a second order check.
     */
    private boolean isTimerVerifyPending = false;
    /**
     * The full response of the withhold prepay request, kept so that doPaySuccess can hand it to
     * the contract query.
     */
    private JSONObject jsPrePay = new JSONObject();
    /**
     * Computed once in onCreate and passed only to the channel styling. The other withhold checks
     * call WXPayUtil.isWithHoldPay again.
     */
    private boolean isWxHolder = false;//用户是否在微信签约免密支付  false-无签约  true-有签约

    private static final String TAG = "nubia_pay";
    /**
     * Set in onCreate and cleared in onDestroy. The static Handler reaches the live screen only
     * through this field, and it drops results while the field is null.
     */
    public static LDPayActivity sInstance = null;
    /**
     * Taken from the first channel. Every PayAct and VerifyOrderAct request carries it.
     */
    private String mSessionId;
    /**
     * The coupons the panel may show, built on the first tap on the coupon row. It is rebuilt only
     * while it is null or empty.
     */
    private ArrayList<Coupons> mNoExipreCoupons = null;
    /**
     * The latest coupon query result. It is also used to restore the usable-count text when a
     * coupon is cleared.
     */
    private CouponBean mCouponBean;
    /**
     * Receives the coupon query started in getCoupons. Errors are only logged, so no coupon gets
     * preselected.
     */
    private CallBack<CouponBean> couponsCallBack = new CallBack<CouponBean>() {

        @Override
        public void onError(int errCode, String msg) {
            SDKLogUtils.d(TAG, "errCode:" + errCode + ";msg" + msg);
        }

        @Override
        public void onComplete(int reqCode, CouponBean data) {
            SDKLogUtils.d(TAG, "data:" + data);
            // reqCode is passed on unchanged; couponsResult does not use it.
            couponsResult(reqCode, data);
        }
    };


    /**
     * Adds a non-cancelable BasicDialogFragment using commitAllowingStateLoss, so no exception is
     * thrown if the screen's state was already saved when a network callback reaches this point.
     */
    private void showProgressDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        mNewFragment = new BasicDialogFragment();
        mNewFragment.setCancelable(false);
        ft.add(mNewFragment, getClass().getSimpleName());
        ft.commitAllowingStateLoss();
    }

    /**
     * Does nothing if no dialog has been shown yet. dismissAllowingStateLoss also tolerates an
     * already saved state.
     */
    private void cancelProgressDialog() {
        if (null != mNewFragment)
            mNewFragment.dismissAllowingStateLoss();
    }

    /**
     * Values of Message.what for mHandler. Only SDK_PAY_FLAG has a case; GET_MESSAGE would fall to
     * default.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int GET_MESSAGE = 2;

    /**
     * Built without a Looper argument, so it binds to the looper of the thread that initializes
     * the class. alipay posts the PayTask result here from its worker thread.
     */
    public static Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Messages that arrive after onDestroy are dropped here, because sInstance has been
            // cleared by then.
            if (LDPayActivity.sInstance == null) {
                PayLog.d("PayActivity", "PayActivity is null.");
                return;
            }
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult splits the raw string returned by PayTask.pay into a status and a
                    // result.
                    PayResult payResult = new PayResult((String) msg.obj);

                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Reports success with the screen's stored package name and channel tag,
                        // passing the parsed result text as pay_result.
                        LDPayActivity.sInstance.doPaySuccess(
                                LDPayActivity.sInstance.mPackageName,
                                payResult.getResult(), LDPayActivity.sInstance.mPayType);
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            // For this pending status the screen closes, and the caller receives
                            // code 106 with the confirming text rather than a success or a
                            // failure.
                            LDPayActivity.sInstance.finish();
                            SendPayResult.sendPayResultBroadcast(
                                    LDPayActivity.sInstance.mPackageName,
                                    106,
                                    LDPayActivity.sInstance.getString(R.string.pay_result_confirming));
                        } else {
                            // Failures go through doPayFail, which only shows a toast and tracks
                            // the event; the screen stays open.
                            if (TextUtils.equals(resultStatus, "4000")) {
                                LDPayActivity.sInstance.doPayFail("4000", LDPayActivity.sInstance
                                        .getString(R.string.pay_failed));
                            } else if (TextUtils.equals(resultStatus, "6002")) {
                                // Uses the same update_erro_1 text that doPay shows when no
                                // network is available.
                                LDPayActivity.sInstance.doPayFail("6002",
                                        LDPayActivity.sInstance.getString(R.string.update_erro_1));
                            } else if (TextUtils.equals(resultStatus, "6001")) {
                                // "6001"代表支付取消
                                LDPayActivity.sInstance.doUserCancel();
                            } else {
                                // 其他值判断为支付失败
                                LDPayActivity.sInstance.doPayFail(resultStatus, sInstance.getString(R.string.pay_failed) + ":"
                                        + resultStatus);
                            }

                        }
                    }
                    break;
                }

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published first so that the Handler can reach this instance as soon as any result
        // arrives.
        sInstance = this;
        PayLog.d(TAG, "LDPayActivity  onCreate run !");
        if (getIntent() != null) {
            // The unchecked cast assumes the sender stored a HashMap<String, String> under
            // pay_info.
            mPayInfoMap = (HashMap<String, String>) getIntent().getSerializableExtra("pay_info");
            mPayChannels = getIntent().getParcelableArrayListExtra("payChannels");
            mPackageName = getIntent().getStringExtra("package_name");
            // Adds the channel id for this package to the order map before any request reads the
            // map.
            NeoGameBridge.addChannelIdToMap(mPayInfoMap, mPackageName);
            if (mPayChannels != null && mPayChannels.size() > 0) {
                // The session id comes from the first channel and is read before the styling step
                // runs.
                mSessionId = mPayChannels.get(0).getSessionId();
                PayLog.d(TAG, "mPayChannels = " + mPayChannels.size());
            }
            PayLog.d(TAG, "PayActivity save sessionId = " + mSessionId);
        }
        this.setContentView(R.layout.activity_pay_land);

        // Restoring the saved index keeps the user's channel after recreation; a fresh start
        // selects index 0.
        if (savedInstanceState != null) {
            mSelectPosition = savedInstanceState.getInt("selectPosition", 0);
        } else {
            mSelectPosition = 0;
        }
        //判断是否支持微信免密支付分流
        isWxHolder = WXPayUtil.isWithHoldPay(mPayInfoMap);
        PayChannelStyleUtils.productStyle(isWxHolder, mPayChannels, mSelectPosition);
        // Read after the styling, which may move WeChat to the front.
        if (mPayChannels != null && mSelectPosition < mPayChannels.size()) {
            // If the index is outside the list, mPayType stays null until a channel is picked in
            // the panel.
            mPayType = mPayChannels.get(mSelectPosition).getPayChannelTag();
        }

        // Only broadcasts whose action is pay_result_component reach mReceiver. It stays
        // registered until onDestroy.
        IntentFilter filter = new IntentFilter("pay_result_component");
        // From API 33 on, a runtime receiver needs an export flag. RECEIVER_NOT_EXPORTED limits
        // delivery to broadcasts from this app; older versions use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(mReceiver, filter);
        }
        // initView must run before configView, which writes into the views that initView finds.
        initView();
        configView();
        PayLog.d(TAG, "package from sdk:" + mPackageName);


        // 在后台线程记录app_id
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                try {
                    // The app id is recorded off the main thread. A missing map or key, or a
                    // database failure, is caught and only logged.
                    AppidDb.appendAppID(getApplicationContext(), mPayInfoMap.get("app_id"));
                } catch (Exception e) {
                    PayLog.d(TAG, "mPayInfoMap no appid COL.");
                }
            }
        };
        Thread threadDbThread = new Thread(runnable);
        threadDbThread.start();
        ActivityUtil.setTranslucent(this);


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the index is saved. Everything else is read again from the intent on recreation.
        outState.putInt("selectPosition", mSelectPosition);
    }

    private void initView() {
        // Binds the views of activity_pay_land and routes the back, confirm, coupon and channel
        // rows to onClick.
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        tv_coupen_amount = (TextView) findViewById(R.id.tv_coupen_amount);
        tv_total_num = (TextView) findViewById(R.id.tv_total_num);
        rl_coupon = (RelativeLayout) findViewById(R.id.rl_coupon);
        tv_coupon = (TextView) findViewById(R.id.tv_coupon);
        tv_coupon_tip = (TextView) findViewById(R.id.tv_coupon_tip);


        paychannel_icon = (ImageView) findViewById(R.id.paychannel_icon);

        paychannel_name = (TextView) findViewById(R.id.paychannel_name);

        iv_commend = (ImageView) findViewById(R.id.iv_commend);
        paychannel_tip = (TextView) findViewById(R.id.paychannel_tip);
        rl_see_more_paychannel = (RelativeLayout) findViewById(R.id.rl_see_more_paychannel);

        btn_comfirm = (Button) findViewById(R.id.btn_comfirm);


        rl_back.setOnClickListener(this);
        btn_comfirm.setOnClickListener(this);
        rl_coupon.setOnClickListener(this);
        rl_see_more_paychannel.setOnClickListener(this);
    }

    /**
     * 设置控件数据和显示
     */
    private void configView() {
        // Fills the header and starts the coupon query, then fills the channel row from
        // mPayChannels at mSelectPosition. It needs mPayInfoMap and an entry at that index to
        // exist.
        tv_coupen_amount.setText(mPayInfoMap.get("product_name"));
        // Shows the currency symbol followed by the raw amount string; for example, an amount of
        // "6.00" shows as the symbol plus 6.00.
        tv_total_num.setText(getResources().getString(R.string.rmb_symbol) + mPayInfoMap.get("amount"));
        // The coupon result arrives later through couponsCallBack and may then rewrite the button
        // text set here.
        getCoupons();
        // 初始化默认的支付渠道
        configViewPayChannels(mPayChannels.get(mSelectPosition));

    }

    /**
     * 修改支付渠道项视图
     */
    private void configViewPayChannels(PayChannel item) {
        // A null channel leaves the row unchanged. Any tag other than the four listed, including
        // UnionPay, gets the bank icon.
        if (item != null) {
            if ("AliPhonePay".equals(item.getPayChannelTag())) {
                paychannel_icon.setImageResource(R.drawable.pay_ali);
            } else if ("WeiXinAppPay".equals(item.getPayChannelTag())) {
                paychannel_icon.setImageResource(R.drawable.pay_weixin);
            } else if ("SuningWapPay".equals(item.getPayChannelTag())) {
                paychannel_icon.setImageResource(R.drawable.yfb_pay);
            } else if ("QqWalletPay".equals(item.getPayChannelTag())) {
                paychannel_icon.setImageResource(R.drawable.pay_qq);
            } else {
                paychannel_icon.setImageResource(R.drawable.pay_bank);
            }

            paychannel_name.setText(item.getPayChannelName());
            // The recommend flag alone decides whether the badge is shown.
            if (item.getRecommend()) {
                iv_commend.setVisibility(View.VISIBLE);
            } else {
                iv_commend.setVisibility(View.GONE);
            }

            // In withhold mode the withhold text always replaces the server's tip and is visible.
            // Otherwise the server's activity tip is shown, or the tip is hidden when it is empty.
            if (!TextUtils.isEmpty(item.getActivityTip())) {
                if (WXPayUtil.isWithHoldPay(mPayInfoMap)) {//微信免密支付分流
                    paychannel_tip.setText(getResources().getString(R.string.wx_holder_pay_support));
                } else {
                    paychannel_tip.setText(item.getActivityTip());
                }
                paychannel_tip.setVisibility(View.VISIBLE);
            } else {
                if (WXPayUtil.isWithHoldPay(mPayInfoMap)) {//微信免密支付分流
                    paychannel_tip.setText(getResources().getString(R.string.wx_holder_pay_support));
                    paychannel_tip.setVisibility(View.VISIBLE);
                } else {
                    paychannel_tip.setText("");
                    paychannel_tip.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * 询问是否限额
     */
    private void whetherPayLimit() {

        // total_fee exists only after a coupon has been priced, and it takes priority over amount.
        // For example, an amount of 6.00 with a coupon priced at an actual fee of 5.0 sends 5.0.
        Map<String, Object> reqMap = new HashMap<String, Object>();
        if (TextUtils.isEmpty(mPayInfoMap.get("total_fee"))) {
            reqMap.put("amount", mPayInfoMap.get("amount"));
        } else {
            reqMap.put("amount", mPayInfoMap.get("total_fee"));
        }

        reqMap.put("app_id", mPayInfoMap.get("app_id"));
        reqMap.put("uid", mPayInfoMap.get("uid"));
        // Adds the channel id to this request in the same way as to the order map.
        NeoGameBridge.addChannelIdToMap(reqMap, mPackageName);
        Request.doReq(reqMap, Urls.getWhetherPayLimitUrl(), new ReqCallback() {

            @Override
            public void onError(int errCode, String msg) {
                PayLog.d(TAG, "errCode:" + errCode + ";msg" + msg);
                // Error 2052 opens the explanation dialog, but only while the screen is not
                // finishing. Every other error shows the failure toast with its code, and payment
                // does not start.
                if (errCode == 2052 && !isFinishing()) {
                    showMissingPermissionDialog();

                } else if (errCode != 2052) {
                    doPayFail("" + errCode, getString(R.string.pay_failed_withcode, errCode));
                }

            }

            @Override
            public void onComplete(int reqCode, JSONObject data) {
                PayLog.d(TAG, "whetherPayLimit_success_data:" + data);
                // Payment starts only after the limit check succeeds. The response data is only
                // logged.
                doPay();
            }
        });

    }

    /**
     * 显示提示对话框
     */
    private void showMissingPermissionDialog() {
        // Builds a centered dialog from dialog_limit_pay. Tapping the agreement text closes it and
        // opens UserCertificationAgreementActivity with a fixed page address; the button only
        // closes it.
        final Dialog dialog = new Dialog(LDPayActivity.this, R.style.Dialog);
        View inflate = LayoutInflater.from(LDPayActivity.this).inflate(R.layout.dialog_limit_pay, null);
        TextView mTitle = (TextView) inflate.findViewById(R.id.tv_agreement);
        mTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(LDPayActivity.this, UserCertificationAgreementActivity.class);
                intent.putExtra("url", "https://pay-docs.example/static/pay_about.html");
                startActivity(intent);
            }
        });

         Button agree=(  Button)  inflate.findViewById(R.id.btn_know);
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        dialog.setContentView(inflate);
        Window dialogWindow = dialog.getWindow();
        // show is called only when the dialog has a window.
        if(dialogWindow != null){
            dialogWindow.setGravity(Gravity.CENTER);
            dialog.show();
        }
    }


    @Override
    public void onClick(View v) {
        PayLog.d(TAG, "View = " + v);
        switch (v.getId()) {
            case R.id.btn_comfirm:
                // Fast repeated taps are ignored, so one confirm starts only one limit check and
                // one payment.
                if (CommonUtils.isFastDoubleClick()) {
                    PayLog.d(TAG, "isFastDoubleClick = " + CommonUtils.isFastDoubleClick());
                    return;
                }
                whetherPayLimit();
                break;

            case R.id.rl_back:
                onBack();
                break;
            // Nothing happens until the coupon query has returned at least one coupon.
            case R.id.rl_coupon: {//显示优惠券列表，结果返回处理优惠券

                if (mCouponBean != null) {
                    List<Coupons> coupons = mCouponBean.getCoupons();
                    String systemTime = mCouponBean.getSystemTime();
                    if (coupons != null && coupons.size() > 0) {
                        // Coupons are sorted once. Usable coupons get status 1. Unusable ones
                        // whose end time passes Util.compareToSystem against the server time get
                        // status 2, and the rest get status 3. Only statuses 1 and 2 go into the
                        // panel list.
                        if (mNoExipreCoupons == null || mNoExipreCoupons.size() == 0) {
                            mNoExipreCoupons = new ArrayList<Coupons>();

                            ArrayList<Coupons> exipreCoupons = new ArrayList<Coupons>();
                            for (int i = 0; i < coupons.size(); i++) {
                                Coupons coupon = coupons.get(i);
                                boolean isCanUse = coupon.getCanUse();
                                if (isCanUse) {
                                    coupon.setCouponStatus(1);
                                    mNoExipreCoupons.add(coupon);
                                } else {
                                    boolean isValid = Util.compareToSystem(coupon.getEndTime(), systemTime);
                                    if (isValid) {
                                        coupon.setCouponStatus(2);
                                        mNoExipreCoupons.add(coupon);
                                    } else {
                                        coupon.setCouponStatus(3);
                                        exipreCoupons.add(coupon);
                                    }
                                }
                            }
                        }

                        // The screen's own intent carries the panel's arguments, so extras set
                        // here stay on it between taps.
                        Intent intent = getIntent();
                        intent.putParcelableArrayListExtra("couponsNoExipreList", mNoExipreCoupons);
                        intent.putExtra("pay_info", mPayInfoMap);
                        intent.putExtra("systemTime", systemTime);
                        // The intent's user_coupon_sn follows the map: it is copied while a coupon
                        // is applied and removed otherwise, so a value left from an earlier tap is
                        // not passed on.
                        String userCouponSn = mPayInfoMap.get("user_coupon_sn");
                        if (userCouponSn != null) {
                            intent.putExtra("user_coupon_sn", userCouponSn);
                        } else {
                            if (intent.getStringExtra("user_coupon_sn") != null) {
                                intent.removeExtra("user_coupon_sn");
                            }
                        }
                        // The panel is created and attached to il_coupons only once. Later taps
                        // only refresh its intent and make it visible.
                        if (mCouponsView == null) {
                            mCouponsView = new LDCouponsView();
                            mCouponsView.setCallBack(new ViewCallBack() {

                                @Override
                                public void onViewCallBack(int resultCode, Intent data) {
                                    if (data != null) {
                                        // The panel returns a PayCal under the key paycal.
                                        // calculateActualFeeResult applies it, and a null PayCal
                                        // clears the coupon.
                                        PayCal payCal = (PayCal) data.getExtras().get("paycal");
                                        Log.d(TAG, "paycal=" + payCal);
                                        calculateActualFeeResult(payCal);
                                    }

                                }
                            });
                            ViewGroup couponGroup = (ViewGroup) findViewById(R.id.il_coupons);
                            mCouponsView.initView(couponGroup, this);

                        }
                        mCouponsView.initIntent(intent);
                        mCouponsView.setViewVisble();
                    }
                }
            }
            break;
            case R.id.rl_see_more_paychannel: //显示支付渠道列表
                if (CommonUtils.isFastDoubleClick()) {
                    PayLog.d(TAG, "isFastDoubleClick = " + CommonUtils.isFastDoubleClick());
                    return;
                }
                try {
                    // The channel list and the current index are put on the screen's intent.
                    // initIntent is called only when the panel is first created.
                    Intent intent = getIntent();
                    intent.putParcelableArrayListExtra("payChannels", mPayChannels);
                    intent.putExtra("selectposition", mSelectPosition);
                    if (mChannelView == null) {
                        mChannelView = new LDPayChannelView();
                        mChannelView.setCallBack(new ViewCallBack() {

                            @Override
                            public void onViewCallBack(int resultCode, Intent data) {
                                if (data != null) {
                                    // The panel reports the new index. The tag and the channel row
                                    // follow it, and the next doPay uses it.
                                    mSelectPosition = data.getExtras().getInt("selectposition");
                                    mPayType = mPayChannels.get(mSelectPosition)
                                            .getPayChannelTag();
                                    configViewPayChannels(mPayChannels
                                            .get(mSelectPosition));
                                }
                            }
                        });

                        ViewGroup channelGroup = (ViewGroup) findViewById(R.id.il_channel);
                        mChannelView.initView(channelGroup, this);
                        mChannelView.initIntent(intent);
                    }
                    mChannelView.setViewVisible();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }


    /**
     * The result hook for the coupon and channel panels, shaped like onActivityResult.
     */
    public interface ViewCallBack {
        public void onViewCallBack(int resultCode, Intent data);
    }

    /**
     * unbindCouponSn
     */
    private void unbindCoupon(ReqCallback callback) {
        // Sends the order's coupon serial to the unbind endpoint. If building or sending the
        // request throws, the callback's onError receives -1 with the exception message instead.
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

    /**
     * 请求优惠券
     */
    private void getCoupons() {

        // In withhold mode the coupon row is hidden and no query is sent. Otherwise the button
        // first shows the full amount, and then the coupon query goes out.
        if (WXPayUtil.isWithHoldPay(mPayInfoMap)) {
            rl_coupon.setVisibility(View.GONE);
        } else {
            String total = getResources().getString(R.string.pay_coupon_tip, mPayInfoMap.get("amount"));
            btn_comfirm.setText(total);

            Map<String, Object> reqMap = new HashMap<String, Object>();
            reqMap.put("app_id", mPayInfoMap.get("app_id"));
            reqMap.put("uid", mPayInfoMap.get("uid"));
            reqMap.put("amount", mPayInfoMap.get("amount"));
            GetCouponsRequest.doReq(reqMap, Urls.getFindCouponNewUrl(),
                    couponsCallBack);

        }

    }


    private void couponsResult(int reqCode, CouponBean data) {
        // The coupon row is shown only when the result has coupons and a positive usable count;
        // the usable count goes into the tip. Any exception is printed and leaves the views as
        // they were.
        try {

            mCouponBean = data;
            if (mCouponBean != null && mCouponBean.getCoupons() != null && mCouponBean.getCoupons().size() > 0) {
                int canUse = mCouponBean.getCanUseNum();
                ArrayList<CouponBean.Coupons> coupons = mCouponBean.getCoupons();

                Resources resource = getResources();
                if (canUse <= 0) {
                    if (rl_coupon != null) {
                        rl_coupon.setVisibility(View.GONE);
                    }
                } else {
                    String canUser = resource.getString(R.string.canusecoupon, canUse);
                    tv_coupon_tip.setText(canUser);
                    rl_coupon.setVisibility(View.VISIBLE);
                    if (coupons.size() > 0) {
                        // The first entry is priced as the default choice, so the server's
                        // ordering decides which coupon is preselected.
                        CouponBean.Coupons mostCoupon = coupons.get(0);
                        calculateActualFee(mostCoupon, mPayInfoMap);
                    }

                }
            } else {
                if (rl_coupon != null) {
                    rl_coupon.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 默认优惠券计算
    private void calculateActualFee(CouponBean.Coupons payCoupon,
                                    Map<String, String> payInfoMap) {
        // Asks the server for the price with this coupon, based on the original amount. On success
        // the parsed PayCal goes to calculateActualFeeResult. Errors and parse failures are only
        // logged, and no coupon is applied.
        Map<String, Object> reqMap = new HashMap<String, Object>();
        reqMap.put("app_id", payInfoMap.get("app_id"));
        reqMap.put("uid", payInfoMap.get("uid"));
        reqMap.put("amount", payInfoMap.get("amount"));
        reqMap.put("user_coupon_sn", payCoupon.getUserCouponSn());
        Request.doReq(reqMap, Urls.getCalculateActualFeeUrl(),
                new ReqCallback() {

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
     * A non-null PayCal applies the coupon: the discount goes into the tip and the actual fee onto
     * the button, and the three coupon keys go into mPayInfoMap for the limit check and the
     * payment request. Null removes those keys and restores the original amount and the usable
     * count.
     */
    private void calculateActualFeeResult(PayCal payCal) {
        if (payCal != null) {
            // For example, a discount of 1.0 fills pay_coupon_free_tip with
            // Util.couponDoubleFormat(1.0).
            String freeVaule = getResources().getString(R.string.pay_coupon_free_tip, Util.couponDoubleFormat(payCal.getDiscount().doubleValue()));
            tv_coupon_tip.setText(freeVaule);
            tv_coupon.setText(getResources().getString(R.string.str_counts_coupon));
            String freeTotal = getResources().getString(R.string.pay_coupon_tip, Util.couponDoubleFormat(payCal.getActualFee()));
            btn_comfirm.setText(freeTotal);
            mPayInfoMap.put("user_coupon_sn", payCal.getUserCouponSn());
            // Stored as text because the map holds strings. whetherPayLimit prefers this value
            // over amount.
            mPayInfoMap.put("total_fee", String.valueOf(payCal.getActualFee()));
            mPayInfoMap.put("discount", String.valueOf(payCal.getDiscount()));
        } else {
            // Each key is removed only when it is present.
            if (mPayInfoMap.get("user_coupon_sn") != null) {
                mPayInfoMap.remove("user_coupon_sn");
            }
            if (mPayInfoMap.get("total_fee") != null) {
                mPayInfoMap.remove("total_fee");
            }
            if (mPayInfoMap.get("discount") != null) {
                mPayInfoMap.remove("discount");
            }
            // Switches the label from the counted-coupon text back to the plain coupon text.
            tv_coupon.setText(getResources().getString(R.string.str_coupon));
            String total = getResources().getString(R.string.pay_coupon_tip, mPayInfoMap.get("amount"));
            btn_comfirm.setText(total);
            if (mCouponBean != null) {
                String canUser = getString(R.string.canusecoupon, mCouponBean.getCanUseNum());
                tv_coupon_tip.setText(canUser);
            }
        }
    }

    /**
     * 支付流程自定义埋点, 用于自定义业务事件
     *
     * @param eventName 自定义埋点事件名
     * @param channel   支付渠道
     */
    private void trackCustomEvent(String eventName, String channel) {
        // Every event carries the app id, order id, uid and display_template "3" along with the
        // channel tag. onBack passes "noPayTag" because no channel applies there.
        Map<String, Object> paraMap = new HashMap<String, Object>();
        paraMap.put("cp_appid", mPayInfoMap.get("app_id"));
        paraMap.put("cp_order", mPayInfoMap.get("cp_order_id"));
        paraMap.put("uid", mPayInfoMap.get("uid"));
        paraMap.put("pay_channel", channel);
        paraMap.put("display_template", "3");

        ReportUtils.trackCustomEvent(eventName, paraMap);
    }

    /**
     * 支付流程自定义埋点, 用于自定义业务事件
     *
     * @param eventName 自定义埋点事件名
     * @param map       用于记录不同自定义事件不同埋点项
     */
    private void trackCustomEvent(String eventName, Map<String, Object> map) {
        // The extra map is added last, so its keys replace base keys of the same name.
        Map<String, Object> paraMap = new HashMap<String, Object>();
        paraMap.put("cp_appid", mPayInfoMap.get("app_id"));
        paraMap.put("cp_order", mPayInfoMap.get("cp_order_id"));
        paraMap.put("uid", mPayInfoMap.get("uid"));
        paraMap.put("display_template", "3");
        paraMap.putAll(map);
        PayLog.d(TAG, "trackCustomEvent: ConstantProgram.PAY_CHANNEL=" + paraMap.get("pay_channel"));
        ReportUtils.trackCustomEvent(eventName, paraMap);
    }

    @Override
    public void onBackPressed() {
        // The default behavior is not called, so this path ignores back. Back keys are handled in
        // onKeyDown through onBack.
        PayLog.i(TAG, "onBackPressed====");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only the down event of the back key is consumed; every other key gets the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            onBack();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Time of the last back press that showed the exit toast; 0 means none yet.
     */
    private long exitTime = 0;

    /**
     * 返回键
     */
    private void onBack() {
        // Back first closes an open coupon panel, then an open channel panel. Otherwise the first
        // press shows the exit toast, and a second press within 2000 ms cancels the payment. For
        // example, presses at 0 and 1500 ms exit; presses at 0 and 2500 ms only show the toast
        // again.
        if (mCouponsView != null && mCouponsView.isVisisble()) {
            mCouponsView.setViewInVisable();
        } else if (mChannelView != null && mChannelView.isVisisble()) {
            mChannelView.setViewInVisable();
        } else if ((System.currentTimeMillis() - exitTime) > 2000) {
            XToast.showToast(getResources().getString(R.string.str_pay_exit), Toast.LENGTH_SHORT);
            exitTime = System.currentTimeMillis();
        } else {
            trackCustomEvent("pay_main_cancel", "noPayTag");
            // The caller learns of the cancel before the coupon is released and the screen closes.
            SendPayResult.sendPayResultBroadcast(mPackageName, ErrorCode.USER_CANCEL_PAY, this.getString(R.string.user_cancel_pay));
            // finish runs right after the unbind request is sent, without waiting for it; the
            // callback only logs.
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
            this.finish();
        }
    }

    /**
     * 支付成功处理流程
     *
     * @param packageName
     */
    private void doPaySuccess(String packageName, final String result, final String payChannel) {
        // In withhold mode with WeChat, it queries the contract using jsPrePay and continues in
        // the callback whatever the code is. In withhold mode with any other channel, it reports
        // 128 with pay_success_sign_fail. Otherwise it reports 0 with pay_success. Every case ends
        // in doPaySuccessAfter.
        PayLog.d(TAG, "doPaySuccess");

        //这里只是处理微信免密支付的情况，若不是微信的话则不调用签约查询接口
        if (WXPayUtil.isWithHoldPay(mPayInfoMap)) {
            if (payChannel.equals("WeiXinAppPay")) {
                WXPayUtil.queryContractAfterPaySuccess(jsPrePay, mPackageName, new CallbackListener<String>() {
                    @Override
                    public void callback(int responseCode, String s) {
                        doPaySuccessAfter(result, payChannel);
                    }
                });
            } else {
                SendPayResult.sendPayResultBroadcast(packageName,
                        128,
                        AppContext.getContext().getString(R.string.pay_success_sign_fail));
                doPaySuccessAfter(result, payChannel);
            }

        } else {
            SendPayResult.sendPayResultBroadcast(packageName,
                    0,
                    AppContext.getContext().getString(R.string.pay_success));
            doPaySuccessAfter(result, payChannel);
        }
    }

    private void doPaySuccessAfter(String result, String payChannel) {
        // Tracks pay_result_ok_app with the channel and the result, for example "1" for a direct
        // success from the server, and then closes the screen. A null mPayType is only logged.
        Map<String, Object> map = new HashMap<String, Object>();
        if (mPayType == null) {
            PayLog.d(TAG, "mPayType=null");
        }
        map.put("pay_channel", payChannel);
        map.put("pay_result", result);
        trackCustomEvent("pay_result_ok_app", map);
        finish();
    }

    private void doPayFail(String code, String msg) {
        // Shows a long toast and tracks the code, the message and the channel. The screen is not
        // finished here; callers that must close it, such as verifyOrder, call finish themselves.
        PayLog.d(TAG, code + msg);
        // 对超出限额错误码单独处理
        if (code.equals("2008")) {
            // Code 2008 gets fixed text in place of the caller's message, in both the toast and
            // the tracked event.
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
     * 支付取消处理流程
     */
    private void doUserCancel() {
        // Resets the broadcast flag so onResume does not query the order. Then it shows a toast
        // and tracks pay_channel_cancel; the screen stays open.
        isWXQQPayNotCallback = true;
        XToast.showToast(R.string.user_cancel_pay, Toast.LENGTH_SHORT);
        trackCustomEvent("pay_channel_cancel", mPayType);
    }

    /**
     * 赶往支付平台进行支付
     */
    private void doPay() {
        // Without a network, only a toast is shown. Otherwise a fresh nonce from System.nanoTime
        // goes into the order map, the progress dialog opens, the commit is tracked, and the
        // channel tag picks the path. Any tag not listed goes to UnionPay.
        boolean isNetworkAvaliable = NetUtil.isNetworkAvailable(AppContext
                .getContext());
        if (!isNetworkAvaliable) {
            XToast.showToast(R.string.update_erro_1, Toast.LENGTH_SHORT);
        } else {
            mPayInfoMap.put("nonce", "" + System.nanoTime());
            // Every path below closes this dialog, either when it fails early or when its
            // credential request returns.
            showProgressDialog();
            PayChannel item = mPayChannels.get(mSelectPosition);
            PayLog.d(TAG, "mSelectPosition = "
                    + mPayChannels.get(mSelectPosition).getSessionId());
            trackCustomEvent("pay_channel_commit_app",
                    item.getPayChannelTag());
            if ("AliPhonePay".equals(item.getPayChannelTag())) {
                doAliPay();
            } else if ("WeiXinAppPay".equals(item.getPayChannelTag())) {
                doWXPay();
            } else if ("SuningWapPay".equals(item.getPayChannelTag())) {
                doSuningWapPay();
            } else if ("QqWalletPay".equals(item.getPayChannelTag())) {
                doQWalletPay();
            } else {//银联支付渠道
                doUnionPay();
            }
        }

    }

    //网络请求获取支付凭证: 以下五种支付方式：

    /**
     * 支付宝支付
     */
    private void doAliPay() {
        // Response codes: 0 with text launches the Alipay SDK, and 0 with empty text fails with
        // pay_order_empty. DIRACT_SUCCESS reports success with result "1" without opening the SDK.
        // Network or timeout codes show the network text, and any other code shows itself in the
        // failure text.
        PayAct payAct = new PayAct(this.getApplicationContext());

        payAct.req(mPayInfoMap, "AliPhonePay", mSessionId, new CallbackListener<String>() {
            private static final long serialVersionUID = 1L;

            @Override
            public void callback(int responseCode, String s) {
                cancelProgressDialog();
                if (responseCode == 0) {//服务端创建订单返回支付平台凭证成功
                    if (!TextUtils.isEmpty(s)) {//凭证不为空
                        alipay(s);
                    } else {//凭证为空
                        // 服务器返回为空时提示用户支付失败
                        doPayFail(responseCode + "", LDPayActivity.this.getString(R.string.pay_order_empty));
                        PayLog.e(TAG, "服务端返回的支付宝支付凭证为空");
                    }
                } else if (responseCode == ErrorCode.DIRACT_SUCCESS) {
                    doPaySuccess(mPackageName, "1", mPayType);
                } else if (responseCode == ErrorCode.NET_ERROR || responseCode == ErrorCode.REQUEST_TIME_OUT) {
                    doPayFail(responseCode + "", LDPayActivity.this.getString(R.string.update_erro_1));
                } else {
                    doPayFail(responseCode + "", LDPayActivity.this.getString(R.string.pay_failed_withcode, responseCode));
                }
                PayLog.d(TAG, "do ali payAct responseCode : " + responseCode);
            }
        });

    }

    /**
     * 易付宝支付
     *
     * @param mPayInfo
     * @param activity
     */
    private void suningWapPay(String mPayInfo, Activity activity) {
        // Opens WebActivity for a result with the credential, the order map and the session. Its
        // answer comes back through onActivityResult as a pay_result string.
        Intent intent = new Intent();
        intent.setClass(AppContext.getContext(), WebActivity.class);
        intent.putExtra("pay_info", mPayInfo);
        intent.putExtra("pay_map", mPayInfoMap);
        intent.putExtra("pay_session", mSessionId);
        activity.startActivityForResult(intent, 0);
    }

    /**
     * PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread. The raw result
     * string is handed to mHandler as SDK_PAY_FLAG.
     */
    private void alipay(final String payInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(LDPayActivity.this);
                // 调用支付接口
                String result = alipay.pay(payInfo, true);
                Log.d("yuguohe", "alipay:result=" + result);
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

    private void doSuningWapPay() {
        // Uses the same code mapping as the Alipay path, but a non-empty credential opens
        // WebActivity instead of an SDK.
        PayAct payAct = new PayAct(this.getApplicationContext());
        payAct.req(mPayInfoMap, "SuningWapPay", mSessionId, new CallbackListener<String>() {
            private static final long serialVersionUID = 1L;


            // s	易付宝支付凭证
            @Override
            public void callback(int responseCode, String s) {
                cancelProgressDialog();
                PayLog.d(TAG, "易付宝支付凭证:" + s);
                if (responseCode == 0) {
                    if (!TextUtils.isEmpty(s)) {//若凭证不为空，则提交进行支付
                        suningWapPay(s, LDPayActivity.this);
                    } else {//凭证若为空
                        // 服务器返回为空时提示用户支付失败
                        doPayFail(responseCode + "", LDPayActivity.this.getString(R.string.pay_order_empty));
                        PayLog.d(TAG, "服务端返回的易付宝支付凭证为空");
                    }
                } else if (responseCode == ErrorCode.DIRACT_SUCCESS) {
                    doPaySuccess(mPackageName, "1", mPayType);
                } else if (responseCode == ErrorCode.NET_ERROR || responseCode == ErrorCode.REQUEST_TIME_OUT) {
                    doPayFail(responseCode + "", LDPayActivity.this.getString(R.string.update_erro_1));
                } else {
                    doPayFail(responseCode + "", LDPayActivity.this.getString(R.string.pay_failed_withcode, responseCode));
                }
                PayLog.d(TAG, "do yfb payAct responseCode : " + responseCode);
            }

        });
    }


    /**
     * 微信支付
     */
    private void doWXPay() {
        // Requires the WeChat app; if it is missing, a toast shows and the progress dialog closes.
        // Withhold mode calls WXPayUtil.withHoldPay, whose JSON string holds the prepay fields
        // under payResultVo. Otherwise PayAct.reqWX returns the prepay JSON directly. Both paths
        // end in wxPrePaySuccess.
        boolean wchatInstall = ((AppContext) this.getApplicationContext()).getWXApi().isWXAppInstalled();
        if (!wchatInstall) {
            XToast.showToast(this.getString(R.string.wx_app_uninstall), Toast.LENGTH_SHORT);
            cancelProgressDialog();
        } else {
            if (WXPayUtil.isWithHoldPay(mPayInfoMap)) {
                WXPayUtil.withHoldPay(mPayInfoMap, new CallbackListener<String>() {
                    @Override
                    public void callback(int responseCode, String s) {
                        JSONObject jo = JSONUtil.getJSONObject(s);
                        JSONObject js = JSONUtil.getJSONObject(jo, "payResultVo");
                        PayLog.i("wxPrePaySuccess的参数=" + js.toString());
                        // jsPrePay is set before wxPrePaySuccess, so a DIRACT_SUCCESS reply can
                        // already use it in doPaySuccess.
                        jsPrePay = JSONUtil.getJSONObject(s);
                        wxPrePaySuccess(responseCode, js, s);
                    }
                });
            } else {
                PayAct payAct = new PayAct(this.getApplicationContext());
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
     * 微信预支付成功,加载微信sdk
     *
     * @param responseCode 后台接口返回的状态码
     * @param object       后台返回的数据
     * @param errorMsg     错误信息
     */
    private void wxPrePaySuccess(int responseCode, JSONObject object, String errorMsg) {
        // errorMsg is appended to the failure text only on the generic branch. The withhold path
        // passes the raw response there, and the normal path passes an empty string.
        if (responseCode == 0) {//后台接口和支付平台都返回正确
            payWX(object);
        } else if (responseCode == ErrorCode.DIRACT_SUCCESS) {
            doPaySuccess(mPackageName, "1", mPayType);
        } else if (responseCode == ErrorCode.NET_ERROR || responseCode == ErrorCode.REQUEST_TIME_OUT) {
            doPayFail(responseCode + "", LDPayActivity.this.getString(R.string.update_erro_1));
        } else {
            doPayFail(responseCode + "", LDPayActivity.this.getString(R.string.pay_failed_withcode, responseCode) + errorMsg);
        }
        PayLog.d(TAG, "do WXPay payAct responseCode : " + responseCode);
        // The progress dialog closes last, after payWX has handed the request to WeChat or a
        // failure has been shown.
        cancelProgressDialog();
    }


    /**
     * QQ钱包支付
     */
    private void doQWalletPay() {
        // Requires mobile QQ to be installed and to support the "pay" API. The credential is then
        // fetched with reqWX under the QqWalletPay tag, with the same code mapping as the other
        // channels.
        AppContext appContext = (AppContext) this.getApplicationContext();
        if (!appContext.getQQApi().isMobileQQInstalled()) {
            XToast.showToast(this.getString(R.string.qq_app_uninstall), Toast.LENGTH_SHORT);
            cancelProgressDialog();
        } else if (!appContext.getQQApi().isMobileQQSupportApi("pay")) {//支持QQ支付
            XToast.showToast(this.getString(R.string.qq_app_not_support_pay), Toast.LENGTH_SHORT);
            cancelProgressDialog();
        } else {
            PayLog.d(TAG, "do QWalletPay payAct mPayInfoMap : " + mPayInfoMap.toString());
            PayAct payAct = new PayAct(this.getApplicationContext());
            payAct.reqWX(mPayInfoMap, "QqWalletPay", mSessionId, new CallbackListener<JSONObject>() {
                private static final long serialVersionUID = 1L;

                @Override
                public void callback(int responseCode, JSONObject object) {
                    if (responseCode == 0) {
                        payQQWallet(object);
                    } else if (responseCode == ErrorCode.DIRACT_SUCCESS) {
                        doPaySuccess(mPackageName, "1", mPayType);
                    } else if (responseCode == ErrorCode.NET_ERROR || responseCode == ErrorCode.REQUEST_TIME_OUT) {
                        doPayFail(responseCode + "", LDPayActivity.this.getString(R.string.update_erro_1));
                    } else {
                        doPayFail(responseCode + "", LDPayActivity.this.getString(R.string.pay_failed_withcode, responseCode));
                    }
                    PayLog.d(TAG, "do QWalletPay payAct responseCode : " + responseCode);
                    cancelProgressDialog();
                }
            });
        }
    }

    /**
     * Fills PayReq from the prepay JSON using the app's fixed WeChat app id. Any missing key
     * throws a JSONException, which ends as a -1 failure.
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

            // Set before launching, so that only a later pay_result_component broadcast can arm
            // the order check in onResume.
            isWXQQPayNotCallback = true;

            // The prepay id is queued before sending. The receiver clears this queue on a result,
            // or resends the WeChat request on a cancel while it is not empty, and onResume pops
            // it.
            WeiXinPayQueque.getInstance().push(req.prepayId);
            ((AppContext) this.getApplicationContext()).getWXApi().sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
            doPayFail("-1", getString(R.string.pay_failed));
        }
    }

    /**
     * Builds a PayApi request from the JSON using the Constant keys; timeStamp is read as a long.
     * A missing key or a failed checkParams ends as a -1 failure before QQ is opened.
     */
    private void payQQWallet(JSONObject jsonObject) {
        try {
            IOpenApi qqReqApi = ((AppContext) this.getApplicationContext()).getQQApi();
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
            if (!req.checkParams()) {
                PayLog.e(TAG, "QQ Payapi checkParams error. " + req.toString());
                doPayFail("-1", getString(R.string.pay_failed));
            } else {
                isWXQQPayNotCallback = true;
                qqReqApi.execApi(req);//调起平台支付
            }
        } catch (Exception e) {
            e.printStackTrace();
            doPayFail("-1", getString(R.string.pay_failed));
        }
    }

    /**
     * Asks the server for the order's state by app id, uid, order id and session. A result of "1"
     * is a success. Any other result fails, and the screen closes only if a broadcast had cleared
     * the flag. Network, timeout and other codes fail and always close the screen.
     */
    public void verifyOrder() {
        PayLog.d(TAG, "start verifyOrder()");
        VerifyOrderAct verifyOrderAct = new VerifyOrderAct(this.getApplicationContext());
        verifyOrderAct.req(mPayInfoMap.get("app_id") + "", mPayInfoMap.get("uid") + "", mPayInfoMap.get("cp_order_id") + "", mSessionId, new CallbackListener<String>() {
            private static final long serialVersionUID = 1L;

            @Override
            public void callback(int responseCode, String s) {
                // Closes the progress that the broadcast receiver opened with showProgress.
                cancelProgress();
                PayLog.d(TAG, "verifyOrder(): responseCode = " + responseCode);
                if (responseCode == 0) {
                    if (s.equals("1")) {//支付成功
                        doPaySuccess(mPackageName, s, mPayType);
                    } else {//支付失败
                        doPayFail(responseCode + "", LDPayActivity.this.getString(R.string.pay_result_confirm_failed));
                        if (!isWXQQPayNotCallback)
                            finish();
                    }
                } else if (responseCode == ErrorCode.NET_ERROR || responseCode == ErrorCode.REQUEST_TIME_OUT) {
                    doPayFail(responseCode + "", LDPayActivity.this.getString(R.string.update_erro_1));
                    finish();//返回商户APP
                } else {
                    doPayFail(responseCode + "", LDPayActivity.this.getString(R.string.pay_result_confirm_failed));
                    finish();//返回商户APP
                }
                // Resetting the flag keeps a later onResume from repeating the query.
                isWXQQPayNotCallback = true;
            }
        });
    }

    /**
     * 银联支付
     */
    private void doUnionPay() {
        // Used for every tag that doPay does not match. Its generic failure text also appends the
        // response string s.
        PayAct payAct = new PayAct(this.getApplicationContext());

        payAct.req(mPayInfoMap, "UnionPay", mSessionId, new CallbackListener<String>() {
            private static final long serialVersionUID = 1L;

            @Override
            public void callback(int responseCode, String s) {
                cancelProgressDialog();
                if (responseCode == 0) {
                    if (!TextUtils.isEmpty(s)) {
                        payUnion(s);
                    } else {
                        doPayFail(responseCode + "", LDPayActivity.this.getString(R.string.pay_order_empty));
                        PayLog.e(TAG, "服务端返回的银联支付凭证为空");
                    }
                } else if (responseCode == ErrorCode.DIRACT_SUCCESS) {
                    doPaySuccess(mPackageName, "1", mPayType);
                } else if (responseCode == ErrorCode.NET_ERROR || responseCode == ErrorCode.REQUEST_TIME_OUT) {
                    doPayFail(responseCode + "",
                            LDPayActivity.this.getString(R.string.update_erro_1));
                } else {
                    doPayFail(
                            responseCode
                                    + "",
                            LDPayActivity.this.getString(
                                    R.string.pay_failed_withcode,
                                    responseCode) + " " + s);
                }
                PayLog.e(TAG, "do union payAct responseCode : " + responseCode);
            }
        });
    }

    private void payUnion(String payInfo) {
        // Starts the UnionPay plugin with the credential and the mode "00" as given. The outcome
        // returns through onActivityResult as a pay_result extra.
        UPPayAssistEx.startPayByJAR(this, com.unionpay.uppay.PayActivity.class, null, null, payInfo, "00");
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKLogUtils.d(TAG, "LDPayActivity is onResume");
        // Runs the order check after returning from the payment app, but only once a broadcast has
        // cleared the flag and no timed check is pending. The queue is popped first, and any
        // exception is only logged.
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
     * Handles the relayed payment result; type 1 is the case that also manages WeiXinPayQueque.
     * "0" shows the confirming progress and leaves the order check to the timer. "-1" fails with
     * the relayed message. "-2" counts as a cancel, unless type 1 still has queued prepay ids.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("pay_result_component".equals(intent.getAction())) {
                // Clearing the flag lets onResume, and the failure branch of verifyOrder, treat
                // this payment as answered.
                isWXQQPayNotCallback = false;
                String resultCode = intent.getStringExtra("ResultCode");
                if (TextUtils.equals(resultCode, "0")) {
                    showProgress(LDPayActivity.this
                            .getString(R.string.pay_result_confirming));
                    int type = intent.getIntExtra("type", -1);
                    if (1 == type)
                        WeiXinPayQueque.getInstance().clear();
                    // Marks the timed check as pending so onResume skips its own check;
                    // timerFinish clears the mark.
                    isTimerVerifyPending = true;
                    mTimer = new Timer(2000L, 1000L);
                    mTimer.start();

                } else if (TextUtils.equals(resultCode, "-1")) {
                    int type = intent.getIntExtra("type", -1);
                    if (1 == type)
                        WeiXinPayQueque.getInstance().clear();
                    String resultMsg = intent.getStringExtra("ResultMsg");
                    doPayFail("-1", LDPayActivity.this.getString(R.string.pay_failed) + ":"
                            + resultMsg);

                } else if (TextUtils.equals(resultCode, "-2")) {
                    int type = intent.getIntExtra("type", -1);
                    if (1 == type) {
                        // An empty queue means the cancel stands. Otherwise the queue is cleared
                        // and the WeChat prepay request is sent again instead of reporting a
                        // cancel.
                        if (WeiXinPayQueque.getInstance().isEmtpy())
                            doUserCancel();
                        else {
                            WeiXinPayQueque.getInstance().clear();
                            doWXPay();
                        }
                    } else
                        doUserCancel();
                }
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Maps the pay_result extra from WebActivity or the UnionPay plugin. The values success,
        // fail, cancel, wap_failed, wap_cancel and neterror are handled, and any other text fails
        // with the result code. The request code is not checked, and a null data does nothing.
        PayLog.d(TAG, "Pay return requestCode=" + requestCode + ":resultCode=" + resultCode);
        if (data != null) {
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
                doPayFail("-1", this.getString(R.string.update_erro_1));
            } else {
                doPayFail("-1", this.getString(R.string.pay_failed_withcode, resultCode));
            }
        }

    }

    @Override
    protected void onDestroy() {
        PayLog.d(TAG, "onDestroy");
        // Removes the receiver registered in onCreate and clears sInstance, so later Handler
        // messages are dropped.
        this.unregisterReceiver(mReceiver);
        sInstance = null;
        super.onDestroy();
    }

    @Override
    public void timerFinish() {
        // Clears the pending mark and runs the order check that the receiver deferred, before the
        // base class's own handling.
        isTimerVerifyPending = false;
        verifyOrder();
        super.timerFinish();
    }
}
