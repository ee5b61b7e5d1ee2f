/*
 * Exercises LDPayActivity, the full pay screen, against the local server. The screen shows the
 * product, price, channel and coupon panels, prices the chosen coupon, checks the limit, pays
 * through Alipay or WeChat, and handles back-key exits. The Alipay and WeChat SDK outcomes are set
 * per test and reset after each one to 4000 and -1. The screen loads coupons in the background, so
 * open waits until the coupon request is logged, and price assertions poll the confirm button's
 * text.
 */
package cn.dradaria.paycomponent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import cn.dradaria.paycomponent.R;
import cn.dradaria.paycomponent.wxapi.WXPayEntryActivity;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import testutil.Statics;

@RunWith(RobolectricTestRunner.class)
public class LDPayActivityTest extends ScreenTestBase {

    @After
    public void unpaid() {
        PayTask.setResultStatusForTest("4000");
        WXAPIFactory.setPayResultForTest(-1);
    }

    /**
     * Builds the screen from the given amount and channel tags and returns once a findCouponNew
     * request has reached the server, so coupon loading has started.
     */
    private LDPayActivity open(String amount, String... channels) throws Exception {
        LDPayActivity screen = Robolectric.buildActivity(LDPayActivity.class,
                intent(LDPayActivity.class, payInfo(amount), channels(channels))).setup().get();
        Statics.await("the coupons", () -> !server.requestsTo("findCouponNew").isEmpty());
        return screen;
    }

    @Test
    public void opensWithProductPriceChannelAndTheBestCouponPriced() throws Exception {
        LDPayActivity screen = open("20", "AliPhonePay", "WeiXinAppPay");
        // On 20, c1 gives 20 − 5 = 15 and c2 gives 17, so the screen picks c1 first and shows ¥15
        // with a saving of 5.
        assertEquals("100 金币", text(screen, R.id.tv_coupen_amount));
        assertEquals("¥20", text(screen, R.id.tv_total_num));
        assertEquals("AliPhonePay", text(screen, R.id.paychannel_name));
        Statics.await("the coupon priced", () -> text(screen, R.id.btn_comfirm).equals("¥15"));
        assertEquals("已优惠 ¥5", text(screen, R.id.tv_coupon_tip));
    }

    @Test
    public void channelPanelChoosesAnotherChannel() throws Exception {
        LDPayActivity screen = open("20", "AliPhonePay", "WeiXinAppPay");
        // Tapping the channel row shows the channel panel; picking item 1 switches the shown
        // channel to WeChat.
        tap(screen, R.id.rl_see_more_paychannel);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.il_channel).getVisibility());
        tapItem((ListView) screen.findViewById(R.id.lv_channel), 1);
        assertEquals("WeiXinAppPay", text(screen, R.id.paychannel_name));
    }

    @Test
    public void couponPanelChoosesACouponOrNoneAndThePriceFollows() throws Exception {
        LDPayActivity screen = open("20", "AliPhonePay");
        Statics.await("the coupon priced", () -> text(screen, R.id.btn_comfirm).equals("¥15"));
        tap(screen, R.id.rl_coupon);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.il_coupons).getVisibility());
        // Item 1 of the coupon list is expected to price at ¥17 (c2's capped 3 off 20), and
        // choosing no coupon restores ¥20.
        tapItem((ListView) screen.findViewById(R.id.lv_coupons), 1);
        Statics.await("the other coupon priced", () -> text(screen, R.id.btn_comfirm).equals("¥17"));
        tap(screen, R.id.rl_coupon);
        tap(screen, R.id.rl_no_use_coupon);
        Statics.await("the full price", () -> text(screen, R.id.btn_comfirm).equals("¥20"));
    }

    @Test
    public void refusedLimitShowsTheDialogWhoseLinkOpensTheAgreement() throws Exception {
        // 600 is over the limit of 100, so confirming shows the limit dialog instead of creating
        // an order, as the empty act2 log shows.
        LDPayActivity screen = open("600", "AliPhonePay");
        tap(screen, R.id.btn_comfirm);
        Statics.await("the limit dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_agreement) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.tv_agreement));
        // The agreement link starts UserCertificationAgreementActivity with an https url extra.
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserCertificationAgreementActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("url").startsWith("https://"));
        assertTrue(server.requestsTo("act2").isEmpty());
    }

    @Test
    public void alipayUnpaidStaysAndPaidReachesTheGame() throws Exception {
        LDPayActivity screen = open("20", "AliPhonePay");
        // With the 4000 status the screen shows a failure toast, stays open and sends nothing to
        // the game; with 9000 the same tap ends with 0.
        tap(screen, R.id.btn_comfirm);
        Statics.await("the failure toast", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertTrue(gameResults().isEmpty());

        PayTask.setResultStatusForTest("9000");
        tap(screen, R.id.btn_comfirm);
        Statics.await("the success broadcast", () -> gameResults().equals(Collections.singletonList(0)));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void weChatAnswerIsVerifiedBehindShowActivity() throws Exception {
        LDPayActivity screen = open("20", "WeiXinAppPay");
        // WeChat is set to answer 0, which arrives through a started WXPayEntryActivity; that
        // activity is built by hand so the answer reaches the pay screen.
        WXAPIFactory.setPayResultForTest(0);
        tap(screen, R.id.btn_comfirm);
        Statics.await("WeChat's answer", () -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().endsWith("WXPayEntryActivity");
        });
        Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // After the answer, the pay screen covers itself with ShowActivity while it verifies the
        // order.
        Intent cover = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShowActivity.class.getName(), cover.getComponent().getClassName());
        screen.onResume(); // back from WeChat while the verification waits
        server.markPaid("cp-1");
        // Marking the order paid and advancing the main looper 3 seconds lets the pending
        // verification see the paid state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Statics.await("the verified success", () -> gameResults().equals(Collections.singletonList(0)));
        // The extra wait and idle check that a resume during verification does not send a second
        // result or a second act3 request.
        Thread.sleep(500); // time for a second verification to reach the server
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(0), gameResults());
        assertEquals(1, server.requestsTo("act3").size());
    }

    @Test
    public void backTwiceLeavesWith104AndReleasesTheCoupon() throws Exception {
        LDPayActivity screen = open("20", "AliPhonePay");
        Statics.await("the coupon priced", () -> text(screen, R.id.btn_comfirm).equals("¥15"));
        // The first back press only shows a toast, the second reports 104 and finishes, and the
        // coupon chosen earlier, c1, is then released through unbindCoupon.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("再按一次退出支付", ShadowToast.getTextOfLatestToast());
        assertTrue(gameResults().isEmpty());
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(Arrays.asList(104), gameResults());
        assertTrue(screen.isFinishing());
        Statics.await("the coupon released", () -> !server.requestsTo("unbindCoupon").isEmpty());
        assertEquals("c1", server.requestsTo("unbindCoupon").get(0).getJSONObject("params").getString("user_coupon_sn"));
    }
}
