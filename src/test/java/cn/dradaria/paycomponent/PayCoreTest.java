/*
 * Drives the core request, order and result layer against a local PayServer seeded from DATA. The
 * tests cover limit checks, coupon listing and fee calculation, order creation per channel, order
 * verification, the app-id record and the result broadcast. setUp points the code at the server
 * through the "pay.server" system property and installs the server's public key as
 * Constant.RSA_MODEL_HEX, and tearDown clears the property and stops the server. Callbacks that
 * arrive asynchronously are captured in an AtomicReference and polled with Statics.await until
 * set.
 */
package cn.dradaria.paycomponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cn.dradaria.paycomponent.act.PayAct;
import cn.dradaria.paycomponent.act.VerifyOrderAct;
import cn.dradaria.paycomponent.constant.Constant;
import cn.dradaria.paycomponent.db.AppidDb;
import cn.dradaria.paycomponent.model.CouponBean;
import cn.dradaria.paycomponent.model.PayCal;
import cn.dradaria.paycomponent.netv2.GetCouponsRequest;
import cn.dradaria.paycomponent.netv2.ReqCallback;
import cn.dradaria.paycomponent.netv2.Request;
import cn.dradaria.paycomponent.network.Urls;
import cn.dradaria.paycomponent.utils.CallbackListener;
import cn.dradaria.paycomponent.utils.SendPayResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.PayServer;
import testutil.Statics;

@RunWith(RobolectricTestRunner.class)
public class PayCoreTest {
    /**
     * The seed holds a limit of 100, two channels and three coupons. c1 takes 5 off with a minimum
     * of 10. c2 is payType 1 with value 0.8, capped at 3. c3 is marked canUse false and ended in
     * the past.
     */
    public static final String DATA = "{\"limit\":\"100\",\"verticalScreenStatus\":1,\"horizontalScreenStatus\":1,"
            + "\"channels\":[{\"payChannelTag\":\"AliPhonePay\",\"payChannelName\":\"支付宝\",\"payChannelId\":1,\"sort\":1},"
            + "{\"payChannelTag\":\"WeiXinAppPay\",\"payChannelName\":\"微信\",\"payChannelId\":2,\"sort\":2}],"
            + "\"coupons\":[{\"userCouponSn\":\"c1\",\"payType\":0,\"payCouponValue\":\"5\",\"payMinAmount\":\"10\","
            + "\"payName\":\"满10减5\",\"beginTime\":\"2020-01-01 00:00:00\",\"endTime\":\"2099-01-01 00:00:00\"},"
            + "{\"userCouponSn\":\"c2\",\"payType\":1,\"payCouponValue\":\"0.8\",\"payMaxDiscount\":\"3\",\"payMinAmount\":\"0\","
            + "\"payName\":\"八折\",\"beginTime\":\"2020-01-01 00:00:00\",\"endTime\":\"2099-01-01 00:00:00\"},"
            + "{\"userCouponSn\":\"c3\",\"payType\":0,\"payCouponValue\":\"9\",\"canUse\":false,"
            + "\"payName\":\"过期券\",\"beginTime\":\"2000-01-01 00:00:00\",\"endTime\":\"2000-02-01 00:00:00\"}]}";
    private Application app;
    private PayServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Runs before each test so each one starts from the static state Statics.resetPay sets.
        Statics.resetPay();
        server = new PayServer(new JSONObject(DATA));
        System.setProperty("pay.server", server.url());
        // Replaces the static key with the server's own, so anything encrypted with it can be read
        // by that server.
        Constant.RSA_MODEL_HEX = server.publicKey();
    }

    @After
    public void tearDown() {
        System.clearProperty("pay.server");
        server.stop();
    }

    /**
     * Takes its arguments in pairs, key then value, and stores every value as a String.
     */
    private static HashMap<String, Object> params(String... keyValues) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** Runs a netv2 request and returns "ok <data>" or "error <code> <message>". */
    private String netRequest(HashMap<String, Object> params, String url) throws Exception {
        // The callback can fire on another thread; the AtomicReference makes its write visible to
        // the polling test thread, and await returns once either branch has set an answer.
        AtomicReference<String> answer = new AtomicReference<String>();
        Request.doReq(params, url, new ReqCallback() {
            public void onComplete(int errCode, JSONObject data) {
                answer.set("ok " + data);
            }

            public void onError(int errCode, String msg) {
                answer.set("error " + errCode + " " + msg);
            }
        });
        Statics.await("the answer", () -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void limitCheckPassesAndRefusesAboveTheLimit() throws Exception {
        // An amount of 60 is under the limit of 100 and yields empty data. An amount of 600 is
        // over it and yields code 2052 with the server's message.
        assertEquals("ok {}", netRequest(params("amount", "60", "app_id", "1", "uid", "7"), Urls.getWhetherPayLimitUrl()));
        assertEquals("error 2052 超出用户限额", netRequest(params("amount", "600", "app_id", "1", "uid", "7"),
                Urls.getWhetherPayLimitUrl()));
        // channel_id was never put in params, so it shows the request layer adds it; uid confirms
        // the caller's params also pass through.
        JSONObject sent = server.requestsTo("whetherPayLimit").get(0).getJSONObject("params");
        assertEquals("nubia", sent.getString("channel_id"));
        assertEquals("7", sent.getString("uid"));
    }

    @Test
    public void unreachableServerIsAnError() throws Exception {
        // With nothing listening, the failure surfaces through onError with code -1 rather than as
        // a thrown exception.
        server.stop();
        assertTrue(netRequest(params("amount", "60"), Urls.getWhetherPayLimitUrl()).startsWith("error -1"));
    }

    @Test
    public void couponsListTheUsableOnesAndTheFeeFollowsTheCoupon() throws Exception {
        AtomicReference<CouponBean> coupons = new AtomicReference<CouponBean>();
        GetCouponsRequest.doReq(params("app_id", "1", "uid", "7", "amount", "8"), Urls.getFindCouponNewUrl(),
                new GetCouponsRequest.CallBack<CouponBean>() {
                    public void onComplete(int errCode, CouponBean data) {
                        coupons.set(data);
                    }

                    public void onError(int errCode, String msg) {
                    }
                });
        Statics.await("the coupons", () -> coupons.get() != null);
        // For an amount of 8, only c2 meets its minimum (c1 needs 10, and c3 is marked unusable).
        // So one coupon counts as usable, while the list still carries all three.
        assertEquals(1, coupons.get().getCanUseNum());
        assertEquals(3, coupons.get().getCoupons().size());

        String answer = netRequest(params("app_id", "1", "uid", "7", "amount", "20", "user_coupon_sn", "c2"),
                Urls.getCalculateActualFeeUrl());
        PayCal payCal = new PayCal();
        // substring(3) strips the "ok " prefix that netRequest puts before the data.
        payCal.parse(new JSONObject(answer.substring(3)));
        // On 20, a factor of 0.8 would save 4, but c2 caps the saving at 3, so the fee is 20 − 3 =
        // 17.
        assertEquals(17.0, payCal.getActualFee(), 0.001);
        assertEquals(3.0, payCal.getDiscount().doubleValue(), 0.001);
    }

    @Test
    public void orderIsCreatedPerChannelAndVerifiesPaidOnlyWhenMarked() throws Exception {
        HashMap<String, String> payInfo = new HashMap<String, String>();
        payInfo.put("app_id", "1");
        payInfo.put("uid", "7");
        payInfo.put("cp_order_id", "cp-1");
        payInfo.put("amount", "6");
        AtomicReference<String> voucher = new AtomicReference<String>();
        // req creates an order for the named channel. The callback gets code 0 and a voucher that
        // begins with "order-".
        new PayAct(app).req(payInfo, "AliPhonePay", "session-9", new CallbackListener<String>() {
            public void callback(int code, String value) {
                voucher.set(code + " " + value);
            }
        });
        Statics.await("the voucher", () -> voucher.get() != null);
        assertTrue(voucher.get(), voucher.get().startsWith("0 order-"));
        // Reads the parameters the server logged for the first order request to check that the
        // channel tag, session and game order id were all sent.
        JSONObject sent = server.requestsTo("act2").get(0).getJSONObject("params");
        assertEquals("AliPhonePay", sent.getString("pay_channel_tag"));
        assertEquals("session-9", sent.getString("session_id"));
        assertEquals("cp-1", sent.getString("cp_order_id"));

        AtomicReference<JSONObject> wx = new AtomicReference<JSONObject>();
        // reqWX hands back a JSON object whose prepayid carries the created order id.
        new PayAct(app).reqWX(payInfo, "WeiXinAppPay", "session-9", new CallbackListener<JSONObject>() {
            public void callback(int code, JSONObject value) {
                wx.set(value);
            }
        });
        Statics.await("the WeChat parameters", () -> wx.get() != null);
        assertTrue(wx.get().getString("prepayid").startsWith("order-"));

        // verify reports "code value": 0 0 while the order is unpaid and 0 1 once the server marks
        // it paid.
        assertEquals("0 0", verify("cp-1"));
        server.markPaid("cp-1");
        assertEquals("0 1", verify("cp-1"));
    }

    /**
     * Asks VerifyOrderAct about one game order with fixed app, user and session values and returns
     * "code value" once the callback fires.
     */
    private String verify(String cpOrderId) throws Exception {
        AtomicReference<String> paid = new AtomicReference<String>();
        new VerifyOrderAct(app).req("1", "7", cpOrderId, "session-9", new CallbackListener<String>() {
            public void callback(int code, String value) {
                paid.set(code + " " + value);
            }
        });
        Statics.await("the verification", () -> paid.get() != null);
        return paid.get();
    }

    @Test
    public void unreachableOrRefusingOrderServerAnswers120() throws Exception {
        // Both a silent server and one that answers every request with HTTP 400 must give code 120
        // with a null value.
        server.stop();
        assertEquals("120 null", verify("cp-1"));

        // Port 0 lets the system pick a free port, and a length of -1 sends the 400 status with no
        // body.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
        });
        refusing.start();
        // Overrides the property set in setUp; tearDown still clears it afterwards.
        System.setProperty("pay.server", "http://127.0.0.1:" + refusing.getAddress().getPort());
        try {
            assertEquals("120 null", verify("cp-1"));
        } finally {
            // Stops with no delay in finally, so a failed assertion does not leave the port open.
            refusing.stop(0);
        }
    }

    @Test
    public void appIdIsRecordedOnce() {
        // Appending the same id twice must not break the lookup, and an id never appended stays
        // unseen.
        assertFalse(AppidDb.isAppRan(app, "1001"));
        AppidDb.appendAppID(app, "1001");
        AppidDb.appendAppID(app, "1001");
        assertTrue(AppidDb.isAppRan(app, "1001"));
        assertFalse(AppidDb.isAppRan(app, "1002"));
    }

    @Test
    public void resultReachesTheGameAsItsBroadcast() {
        // The last broadcast is read because earlier ones may already be recorded on the
        // application.
        SendPayResult.sendPayResultBroadcast("com.example.game", 104, "用户取消支付");
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent intent = sent.get(sent.size() - 1);
        assertEquals("nubia.pay.broadcast.action", intent.getAction());
        assertEquals("com.example.game", intent.getPackage());
        assertEquals(104, intent.getIntExtra("response_code", 0));
        assertEquals("用户取消支付", intent.getStringExtra("result"));
    }
}
