/*
 * Robolectric tests of PadPayActivity: the manifest alias that games call, the prices and channels
 * it shows, the QQ wallet answer that goes through QQPayEntryActivity and a server check, and
 * leaving through the back dialog. Screens are built through open(), which waits for the coupon
 * request as in the other screen tests. After each test the QQ pay result is set back to -2, and a
 * test that pays sets 0 just before tapping confirm.
 */
package cn.dradaria.paycomponent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import cn.dradaria.paycomponent.R;
import cn.dradaria.paycomponent.qqapi.QQPayEntryActivity;

import com.tencent.mobileqq.openpay.api.OpenApiFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Collections;

import testutil.Statics;

@RunWith(RobolectricTestRunner.class)
public class PadPayActivityTest extends ScreenTestBase {

    @After
    public void unpaid() {
        // Keeps a paying result from one test out of the next.
        OpenApiFactory.setPayResultForTest(-2);
    }

    private PadPayActivity open(String amount, String... channels) throws Exception {
        PadPayActivity screen = Robolectric.buildActivity(PadPayActivity.class,
                intent(PadPayActivity.class, payInfo(amount), channels(channels))).setup().get();
        Statics.await("the coupons", () -> !server.requestsTo("findCouponNew").isEmpty());
        return screen;
    }

    @Test
    public void theDefaultScreenNameOpensPadPayActivityWithTheOrder() throws Exception {
        // The component games start by name is an alias whose targetActivity must be
        // PadPayActivity; the same name is what StartFlowTest expects for the default screen.
        ComponentName asCalled = new ComponentName(app, "cn.dradaria.paycomponent.activity.PayActivity");
        assertEquals(PadPayActivity.class.getName(), app.getPackageManager().getActivityInfo(asCalled, 0).targetActivity);
        PadPayActivity screen = open("20", "AliPhonePay", "WeiXinAppPay", "QqWalletPay");
        assertEquals("支付中心", text(screen, R.id.title));
        assertEquals("100 金币", text(screen, R.id.coupen_amount));
        // The price is filled in after the coupons arrive, so the test waits for it; with an
        // amount of 20 the chosen coupon brings it to ¥15.
        Statics.await("the coupon priced", () -> text(screen, R.id.tv_pay_price).equals("¥15"));
        assertEquals(3, ((ListView) screen.findViewById(R.id.pay_channel)).getAdapter().getCount());
    }

    @Test
    public void qqWalletChosenInTheListAnswersThroughTheEntryActivityAndIsVerified() throws Exception {
        PadPayActivity screen = open("20", "AliPhonePay", "QqWalletPay");
        // Row 1 is QqWalletPay, the second tag passed to open.
        tapItem((ListView) screen.findViewById(R.id.pay_channel), 1);
        OpenApiFactory.setPayResultForTest(0);
        tap(screen, R.id.btn_comfirm);
        // The QQ answer is started as an ACTION_VIEW intent at the application level, not from the
        // screen, so the test watches the application's started activities.
        Statics.await("QQ's answer", () -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
        Intent answer = shadowOf(app).getNextStartedActivity();
        // The answer's scheme must resolve through the manifest to QQPayEntryActivity, or the pay
        // screen would never hear it.
        assertEquals("qwalletYOUR_QQ_APPID", answer.getData().getScheme());
        assertEquals(QQPayEntryActivity.class.getName(),
                app.getPackageManager().resolveActivity(answer, 0).activityInfo.name);
        // Building the entry activity with the answer delivers it, and the idle lets the pay
        // screen react, which it does by starting ShowActivity.
        Robolectric.buildActivity(QQPayEntryActivity.class, answer).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShowActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The order is marked paid under cp-1, the cp_order_id in payInfo; the three seconds of
        // idling let the delayed check against the PayServer run before success is sent to the
        // game.
        server.markPaid("cp-1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Statics.await("the verified success", () -> gameResults().equals(Collections.singletonList(0)));
        // The check request act2 must name the channel picked in the list, not the first one sent.
        assertEquals("QqWalletPay", server.requestsTo("act2").get(0).getJSONObject("params").getString("pay_channel_tag"));
    }

    @Test
    public void leavingThroughTheDialogSends104AndReleasesTheCoupon() throws Exception {
        PadPayActivity screen = open("20", "AliPhonePay");
        // Back is pressed only after the coupon is priced, so that there is a bound coupon to
        // release.
        Statics.await("the coupon priced", () -> text(screen, R.id.tv_pay_price).equals("¥15"));
        screen.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The positive button keeps the user on the screen: nothing is sent to the game and the
        // screen stays open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gameResults().isEmpty());
        screen.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(104), gameResults());
        Statics.await("the coupon released", () -> !server.requestsTo("unbindCoupon").isEmpty());
        assertTrue(screen.isFinishing());
    }
}
