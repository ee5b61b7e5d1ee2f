/*
 * Covers the smaller screens and the withhold (contract) payment flow. The web pay page is loaded
 * with a url on the local server, and its JavaScript bridge is called directly by reflection. The
 * page's reported success is checked against the server before it is passed on. The message screen
 * shows the name and rules it is given. WXPayUtil sends a withhold order, queries the contract
 * twice around markPaid and cancels it, and each step adds one game result.
 */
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
        // With cp-1 paid, a page's "success" is confirmed; "cancel" is passed through as it is.
        server.markPaid("cp-1");
        assertEquals("success", bridgeAnswer("success"));
        assertEquals("cancel", bridgeAnswer("cancel"));
    }

    @Test
    public void successReportedByAPageIsConfirmedWithTheServer() throws Exception {
        // cp-1 is never marked paid here, so the page's "success" comes back as "failed".
        assertEquals("failed", bridgeAnswer("success"));
    }

    /** The result that the pay page hands back after its page calls the bridge with the code. */
    private String bridgeAnswer(String code) throws Exception {
        Intent intent = new Intent(app, WebActivity.class);
        // The url goes in "pay_info", while the order map travels separately as "pay_map".
        intent.putExtra("pay_info", server.url() + "/static/pay_page.html?order=o1");
        intent.putExtra("pay_map", payInfo("20"));
        intent.putExtra("pay_session", "session-1");
        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView web = (WebView) page.findViewById(R.id.webview);
        assertEquals(server.url() + "/static/pay_page.html?order=o1", shadowOf(web).getLastLoadedUrl());
        // The bridge's class is not visible to the test, so onPayCallback is looked up and invoked
        // by reflection.
        Object bridge = shadowOf(web).getJavascriptInterface("nubiaShop");
        bridge.getClass().getMethod("onPayCallback", String.class).invoke(bridge, code);
        Statics.await("the page's result", () -> page.isFinishing());
        // The screen finishes with a result intent whose "pay_result" extra carries the outcome.
        return shadowOf(page).getResultIntent().getStringExtra("pay_result");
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
        // request_type_contract together with a planId is what makes isWithHoldPay answer true for
        // this order.
        order.put("request_type", "request_type_contract");
        order.put("planId", "p1");
        assertTrue(WXPayUtil.isWithHoldPay(order));
        AtomicReference<Integer> code = new AtomicReference<Integer>();
        AtomicReference<String> answer = new AtomicReference<String>();
        WXPayUtil.withHoldPay(order, new CallbackListener<String>() {
            public void callback(int c, String value) {
                answer.set(value);
                code.set(c);
            }
        });
        Statics.await("the contract answer", () -> code.get() != null);
        JSONObject sent = server.requestsTo("contract").get(0).getJSONObject("params");
        // A 256-character sign, and data that does not contain the plain "cp-1", show the order
        // was sent signed and encrypted.
        assertEquals(256, sent.getString("sign").length());
        assertTrue(sent.getString("data").length() > 0 && !sent.getString("data").contains("cp-1"));
        assertEquals(0, (int) code.get());
        // The answer comes back in the session key: the prepay fields and the contract to query.
        JSONObject prePay = new JSONObject(answer.get());
        assertEquals("Sign=WXPay", prePay.getJSONObject("payResultVo").getString("package"));
        assertEquals("p1", prePay.getString("planId"));

        // The first query, made before the contract is marked paid, adds one game result; the
        // second, after markPaid on contractCode, adds another.
        WXPayUtil.queryContractAfterPaySuccess(prePay, GAME, new CallbackListener<String>() {
            public void callback(int c, String value) {
            }
        });
        Statics.await("the unsigned answer", () -> gameResults().size() == 1);
        server.markPaid(prePay.getString("contractCode"));
        WXPayUtil.queryContractAfterPaySuccess(prePay, GAME, new CallbackListener<String>() {
            public void callback(int c, String value) {
            }
        });
        Statics.await("the signed answer", () -> gameResults().size() == 2);

        // A bare activity stands in as the caller, so the test can see that cancelling the
        // contract finishes it.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, Object> contract = new HashMap<String, Object>();
        contract.put("contractCode", prePay.getString("contractCode"));
        WXPayUtil.withHoldUnContractSendResult(contract, caller, GAME);
        Statics.await("the cancel answer", () -> gameResults().size() == 3);
        // The three results come in the order unsigned query, signed query, cancel: 128, 0, 0.
        assertEquals(Arrays.asList(128, 0, 0), gameResults());
        assertTrue(caller.isFinishing());
    }
}
