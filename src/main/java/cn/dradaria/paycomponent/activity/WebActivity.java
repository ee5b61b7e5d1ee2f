/*
 * Hosts a payment web page in a WebView and turns its outcome into a result string for the calling
 * activity. onCreate reads the page URL, an order map and a session id from the launching intent.
 * initViews then configures and loads the page under a progress dialog, which onPageFinished
 * dismisses. The page reports back through a JavaScript bridge: a non-success code is returned at
 * once, while success goes to verifyOrder, whose server answer is posted to mHandler and ends the
 * activity in payCallBack. Back and the title-bar back view ask for confirmation; confirming shows
 * the progress dialog and starts a timer, and timerFinish also calls verifyOrder.
 */
package cn.dradaria.paycomponent.activity;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.paycomponent.R;
import cn.dradaria.paycomponent.act.VerifyOrderAct;
import cn.dradaria.paycomponent.utils.CallbackListener;
import cn.dradaria.paycomponent.utils.PayLog;
import cn.dradaria.paycomponent.view.BasicDialogFragment;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.HashMap;

public class WebActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = "nubia_pay";
    /**
     * The what value of Handler messages that carry a verification result string in obj.
     */
    private static final int SUNING_PAY_CALLBACK = 1;
    private WebView mWebView;
    private String mUrl;
    private String mSessionId;
    /**
     * Order fields from the "pay_map" extra; verifyOrder reads app_id, uid and cp_order_id from
     * it.
     */
    private HashMap<String, String> mPayInfoMap;
    /**
     * The most recently shown progress dialog; each showProgressDialog call replaces it, so
     * cancelProgressDialog dismisses only the latest one.
     */
    private DialogFragment mNewFragment = null;

    private TextView mTitleTv;
    private RelativeLayout mReBack;

    public static void launch() {
    }

    /**
     * commitAllowingStateLoss lets the transaction commit even after the activity state has been
     * saved, at the cost of the dialog not being restored with that state.
     */
    private void showProgressDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        mNewFragment = new BasicDialogFragment();
        mNewFragment.setCancelable(false);
        ft.add(mNewFragment, this.getClass().getSimpleName());
        ft.commitAllowingStateLoss();
    }

    /**
     * Does nothing when no dialog has been shown yet; dismissAllowingStateLoss still works after
     * onSaveInstanceState.
     */
    private void cancelProgressDialog() {
        if (mNewFragment != null) {
            mNewFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Built with the no-argument constructor, so it handles messages on the thread that created
     * the activity, the main thread; verifyOrder's callback posts here so payCallBack and finish
     * run there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SUNING_PAY_CALLBACK:
                // obj is "success", "failed" or "neterror", as built in verifyOrder.
                String code = (String) msg.obj;
                payCallBack(code);
                break;
            default:
                break;
            }
        }
    };

    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            PayLog.i(TAG, "onPageFinished:" + url);
            super.onPageFinished(view, url);
            // Closes the loading dialog that initViews shows once a page finishes loading.
            cancelProgressDialog();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            PayLog.i(TAG, "onPageStarted:" + url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String link) {
            PayLog.i(TAG, "shouldOverrideUrlLoading:" + link);
            // Returning false lets the WebView itself load every link, so navigation stays inside
            // this view.
            return false;
        }
    };

    /**
     * Stores the code as the "pay_result" extra on the launching intent and returns it with result
     * code 0 for every outcome, so callers must read the extra, not the result code, to tell
     * success from failure.
     */
    private void payCallBack(String code) {
        PayLog.i(TAG, "onPayCallback:" + code);
        getIntent().putExtra("pay_result", code);
        setResult(0, getIntent());
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "pay_info" extra holds the page URL that initViews loads.
        mUrl = getIntent().getStringExtra("pay_info");
        mPayInfoMap = (HashMap<String, String>) getIntent().getSerializableExtra("pay_map");
        mSessionId = getIntent().getStringExtra("pay_session");
        PayLog.i(TAG, "mUrl = " + mUrl);
        setContentView(R.layout.web_layout);
        // Must follow setContentView, since initViews looks up views from that layout.
        initViews();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        mTitleTv = (TextView) findViewById(R.id.title);
        mReBack = (RelativeLayout) findViewById(R.id.re_back);
        mReBack.setOnClickListener(this);
        mTitleTv.setText(getResources().getString(R.string.pay_center));
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().supportZoom();
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDefaultFontSize(15);
        mWebView.getSettings().setSavePassword(false);
        // Below KitKat the default zoom is picked from screen density; from KitKat on, the wide
        // viewport and overview mode are used instead.
        WebSettings.ZoomDensity zoom = getZoomDensity();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mWebView.getSettings().setDefaultZoom(zoom);
        } else {
            mWebView.getSettings().setUseWideViewPort(true);
            mWebView.getSettings().setLoadWithOverviewMode(true);
        }
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);

        // lollipop 起混合内容按兼容模式处理：放行图片等被动内容，拦截 http 脚本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWebView.setWebViewClient(mWebViewClient);
        // Exposes PayJsInterface to page scripts under the same name that onDestroy removes.
        mWebView.addJavascriptInterface(new PayJsInterface(), "nubiaShop");
        mWebView.loadUrl(mUrl);
        // Shown right after the load is started; onPageFinished dismisses it.
        showProgressDialog();
    }

    /**
     * Maps densityDpi to a zoom density: 120 dpi (low) gives CLOSE, 160 (medium) gives MEDIUM and
     * 240 (high) gives FAR; any other density, such as 320, keeps the MEDIUM default.
     */
    private WebSettings.ZoomDensity getZoomDensity() {
        int srceenDensity = getResources().getDisplayMetrics().densityDpi;
        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        switch (srceenDensity) {
        case DisplayMetrics.DENSITY_LOW:
            zoomDensity = WebSettings.ZoomDensity.CLOSE;
            break;
        case DisplayMetrics.DENSITY_MEDIUM:
            zoomDensity = WebSettings.ZoomDensity.MEDIUM;
            break;
        case DisplayMetrics.DENSITY_HIGH:
            zoomDensity = WebSettings.ZoomDensity.FAR;
            break;
        }
        return zoomDensity;
    }

    @Override
    public void onBackPressed() {
        // Back does not close the page directly; it asks the user to confirm cancelling the
        // payment.
        PayLog.i(TAG, "onBackPressed");
        showComfirmCancelPayDialog();
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Detaches the JavaScript bridge before teardown so page scripts can no longer call
            // into this activity.
            mWebView.removeJavascriptInterface("nubiaShop");
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        showComfirmCancelPayDialog();
    }

    /**
     * The close button only dismisses the dialog; the confirm button shows the progress dialog and
     * starts mTimer with the arguments 1000 and 500.
     */
    private void showComfirmCancelPayDialog() {
        View view = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.content_dialog, null);
        String str = this.getString(R.string.sure_cancel_pay);
        ((TextView) view.findViewById(R.id.content)).setText(str);
        DialogPlus dialog = new DialogPlus.Builder(this).setContentHolder(new ViewHolder(view)).setCancelable(true)
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        switch (view.getId()) {
                        case R.id.footer_close_button:
                            dialog.dismiss();
                            break;
                        case R.id.footer_confirm_button:
                            showProgressDialog();
                            mTimer = new Timer(1000, 500);
                            mTimer.start();
                            break;
                        }
                    }
                }).setFooter(R.layout.footer).create();
        dialog.show();
    }

    /**
     * Starts server verification, runs the base class's handling, then hides the progress dialog;
     * the verification result arrives later through the callback and mHandler.
     */
    @Override
    public void timerFinish() {
        verifyOrder();
        super.timerFinish();
        cancelProgressDialog();
    }

    /**
     * Asks the server, through VerifyOrderAct, whether the order was paid; each map value is
     * concatenated onto "", so a missing key is sent as the string "null".
     */
    public void verifyOrder() {
        PayLog.d(TAG, "start verifyOrder()");
        VerifyOrderAct verifyOrderAct = new VerifyOrderAct(this.getApplicationContext());
        verifyOrderAct.req("" + mPayInfoMap.get("app_id"), "" + mPayInfoMap.get("uid"), "" + mPayInfoMap.get("cp_order_id"), mSessionId, new CallbackListener<String>() {
            private static final long serialVersionUID = 1L;

            @Override
            public void callback(int responseCode, String s) {
                PayLog.d(TAG, "verifyOrder(): responseCode = " + responseCode + ", s = " + s);
                // A responseCode of 0 with body "1" gives "success", 0 with any other body gives
                // "failed", and any nonzero code gives "neterror".
                String codeString = "failed";
                if (responseCode == 0) {
                    if (s.equals("1")) {
                        codeString = "success";
                    } else {
                        codeString = "failed";
                    }
                } else {
                    codeString = "neterror";
                }
                Message msg = new Message();
                msg.what = SUNING_PAY_CALLBACK;
                msg.obj = codeString;
                // Hands the result to mHandler so that payCallBack, setResult and finish run on
                // the handler's thread rather than inside the request callback.
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 支付页面支付结果JS接口.
     */
    private class PayJsInterface {

        /**
         * Called by page script. The comparison ignores case, so "SUCCESS" is also verified, while
         * any other code, such as "cancel", goes back to the caller unchanged as pay_result.
         */
        @JavascriptInterface
        public void onPayCallback(String code) {
            // 页面报告的成功须经服务器确认
            if ("success".equalsIgnoreCase(code)) {
                verifyOrder();
            } else {
                payCallBack(code);
            }
        }
    }
}
