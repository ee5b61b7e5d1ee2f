package cn.dradaria.paycomponent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import cn.dradaria.paycomponent.R;
import cn.dradaria.paycomponent.utils.CallbackListener;
import cn.dradaria.paycomponent.utils.WXPayUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import testutil.Statics;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest extends ScreenTestBase {

    @Test
    public void payPageLoadsTheVoucherAndItsBridgeReturnsTheResult() throws Exception {
        Intent intent = new Intent(app, WebActivity.class);
        intent.putExtra("pay_info", server.url() + "/static/pay_page.html?order=o1");
        intent.putExtra("pay_map", payInfo("20"));
        intent.putExtra("pay_session", "session-1");
        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView web = (WebView) page.findViewById(R.id.webview);
        assertEquals(server.url() + "/static/pay_page.html?order=o1", shadowOf(web).getLastLoadedUrl());
        Object bridge = shadowOf(web).getJavascriptInterface("nubiaShop");
        bridge.getClass().getMethod("onPayCallback", String.class).invoke(bridge, "success");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        assertEquals("success", shadowOf(page).getResultIntent().getStringExtra("pay_result"));
    }

    @Test
    public void messageScreenShowsTheRulesItIsGiven() {
        Intent intent = new Intent(app, MessageActivity.class);
        intent.putExtra("name", "活动规则");
        intent.putExtra("rules", "满10减5");
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        assertEquals("活动规则", text(screen, R.id.rules_name));
        assertEquals("满10减5", text(screen, R.id.rules));
        tap(screen, R.id.cancel);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withholdOrderIsSentEncryptedAndTheContractIsQueriedAndCancelled() throws Exception {
        HashMap<String, String> order = payInfo("20");
        order.put("request_type", "request_type_contract");
        assertTrue(WXPayUtil.isWithHoldPay(order));
        AtomicReference<Integer> code = new AtomicReference<Integer>();
        WXPayUtil.withHoldPay(order, new CallbackListener<String>() {
            public void callback(int c, String value) {
                code.set(c);
            }
        });
        Statics.await("the contract answer", () -> code.get() != null);
        JSONObject sent = server.requestsTo("contract").get(0).getJSONObject("params");
        assertEquals(256, sent.getString("sign").length());
        assertTrue(sent.getString("data").length() > 0 && !sent.getString("data").contains("cp-1"));

        JSONObject prePay = new JSONObject().put("contractCode", "k1").put("planId", "p1");
        WXPayUtil.queryContractAfterPaySuccess(prePay, GAME, new CallbackListener<String>() {
            public void callback(int c, String value) {
            }
        });
        Statics.await("the unsigned answer", () -> gameResults().size() == 1);
        server.markPaid("k1");
        WXPayUtil.queryContractAfterPaySuccess(prePay, GAME, new CallbackListener<String>() {
            public void callback(int c, String value) {
            }
        });
        Statics.await("the signed answer", () -> gameResults().size() == 2);

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, Object> contract = new HashMap<String, Object>();
        contract.put("contractCode", "k1");
        WXPayUtil.withHoldUnContractSendResult(contract, caller, GAME);
        Statics.await("the cancel answer", () -> gameResults().size() == 3);
        assertEquals(Arrays.asList(128, 0, 0), gameResults());
        assertTrue(caller.isFinishing());
    }
}
