/*
 * Robolectric tests of PDPayActivity against the local PayServer, covering the channel row it
 * opens with, choosing another channel or a coupon through screens it starts for a result, and the
 * UnionPay answer. Each test builds the screen through open(), which waits until the coupons have
 * been requested. runForResult plays the started screen and feeds its result back to the pay
 * screen. After every test the UnionPay result is set back to "fail", so a test that wants success
 * has to set it first.
 */
package cn.dradaria.paycomponent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import cn.dradaria.paycomponent.R;
import cn.dradaria.paycomponent.model.CouponBean;
import cn.dradaria.paycomponent.model.PayChannel;

import com.unionpay.uppay.PayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

import testutil.Statics;

@RunWith(RobolectricTestRunner.class)
public class PDPayActivityTest extends ScreenTestBase {

    @After
    public void unpaid() {
        // Runs after each test so that a "success" set by one test does not leak into the next,
        // which would otherwise pay without setting it.
        PayActivity.setPayResultForTest("fail");
    }

    private PDPayActivity open(String amount, String... channels) throws Exception {
        // The intent carries the payInfo map, one PayChannel per tag and the game's package name,
        // as ScreenTestBase.intent builds it.
        PDPayActivity screen = Robolectric.buildActivity(PDPayActivity.class,
                intent(PDPayActivity.class, payInfo(amount), channels(channels))).setup().get();
        // The screen asks for coupons as it opens, so assertions on prices or the coupon list are
        // only meaningful once the PayServer has seen a findCouponNew request.
        Statics.await("the coupons", () -> !server.requestsTo("findCouponNew").isEmpty());
        return screen;
    }

    /** Runs the screen that the pay screen opened for a result, and hands that result back. */
    private <T extends android.app.Activity> T runForResult(PDPayActivity screen, Class<T> expected,
            java.util.function.Consumer<T> use) throws Exception {
        // Takes the started intent off the queue, so a later call sees only screens started after
        // this one.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(expected.getName(), started.intent.getComponent().getClassName());
        T opened = Robolectric.buildActivity(expected, started.intent).setup().get();
        use.accept(opened);
        // The started screen answers by finishing, so its result code and intent are read only
        // after isFinishing turns true.
        Statics.await("the result", () -> opened.isFinishing());
        ShadowActivity shadow = shadowOf(opened);
        // Hands the captured result to the pay screen as if the system returned it, and the idle
        // then runs any work that onActivityResult posted before the caller asserts.
        shadowOf(screen).receiveResult(started.intent, shadow.getResultCode(), shadow.getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return opened;
    }

    @Test
    public void opensWithTheOneChannelTheServerSent() throws Exception {
        PDPayActivity screen = open("20", "AliPhonePay");
        // The text is the product_name that payInfo puts in the order.
        assertEquals("100 金币", text(screen, R.id.tv_coupen_amount));
        assertEquals("¥20", text(screen, R.id.tv_total_num));
        ListView list = (ListView) screen.findViewById(R.id.lv_pay_channel);
        // With one channel sent, the list shows exactly that one row.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("AliPhonePay", ((PayChannel) list.getAdapter().getItem(0)).getPayChannelTag());
    }

    @Test
    public void channelListChoosesAnotherChannel() throws Exception {
        PDPayActivity screen = open("20", "AliPhonePay", "WeiXinAppPay", "QqWalletPay");
        // Opens PayChannelListActivity; all three channels are offered there, and the screen
        // itself shows only the chosen one.
        tap(screen, R.id.rl_see_more_paychannel);
        runForResult(screen, PayChannelListActivity.class,
                list -> tapItem((ListView) list.findViewById(R.id.lv_coupons), 2));
        ListView rows = (ListView) screen.findViewById(R.id.lv_pay_channel);
        // After the choice, the picked channel is what the screen's single row shows.
        assertEquals("QqWalletPay", ((PayChannel) rows.getAdapter().getItem(0)).getPayChannelTag());
    }

    @Test
    public void couponListSortsByValidityAndChoosesACouponOrNone() throws Exception {
        // An amount of 8 is used so that coupon c1, which needs 10, is listed but not usable.
        PDPayActivity screen = open("8", "AliPhonePay");
        tap(screen, R.id.rl_coupon);
        Intent toList = shadowOf(screen).peekNextStartedActivityForResult().intent;
        ArrayList<CouponBean.Coupons> listed = toList.getParcelableArrayListExtra("couponsNoExipreList");
        // c1 is still valid but needs 10 (status 2), c2 can be used (1), c3 has expired and is left out.
        assertEquals(2, listed.size());
        assertEquals("c1", listed.get(0).getUserCouponSn());
        assertEquals(2, listed.get(0).getCouponStatus());
        assertEquals("c2", listed.get(1).getUserCouponSn());
        assertEquals(1, listed.get(1).getCouponStatus());
        runForResult(screen, CouponsActivity.class,
                coupons -> tapItem((ListView) coupons.findViewById(R.id.lv_coupons), 1));
        assertEquals("¥6.4", text(screen, R.id.btn_comfirm));

        tap(screen, R.id.rl_coupon);
        // Choosing no coupon answers with no paycal extra, and the button goes back to the full
        // ¥8.
        CouponsActivity none = runForResult(screen, CouponsActivity.class, coupons -> tap(coupons, R.id.rl_no_use_coupon));
        assertNull(shadowOf(none).getResultIntent().getParcelableExtra("paycal"));
        assertEquals("¥8", text(screen, R.id.btn_comfirm));
    }

    @Test
    public void unionPayAnswerComesBackAsTheActivityResult() throws Exception {
        PDPayActivity screen = open("20", "UnionPay");
        tap(screen, R.id.btn_comfirm);
        // The UnionPay screen is started after the tap rather than during it, so the test waits
        // for it before taking it off the queue.
        Statics.await("the UnionPay screen", () -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        runForResult(screen, PayActivity.class, pay -> { });
        // With the default "fail" answer the screen shows a toast and broadcasts nothing to the
        // game.
        assertEquals("支付失败（-1）", ShadowToast.getTextOfLatestToast());
        assertTrue(gameResults().isEmpty());

        PayActivity.setPayResultForTest("success");
        tap(screen, R.id.btn_comfirm);
        Statics.await("the UnionPay screen", () -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        runForResult(screen, PayActivity.class, pay -> { });
        // The same screen can be confirmed again; a "success" answer sends result code 0 to the
        // game once.
        assertEquals(Collections.singletonList(0), gameResults());
    }
}
