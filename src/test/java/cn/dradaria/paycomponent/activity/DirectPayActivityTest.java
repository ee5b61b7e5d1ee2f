/*
 * Runs DirectPayActivity, which pays through the channel named in the pay info, and checks the
 * result codes the game receives. The Alipay PayTask outcome is set with setResultStatusForTest,
 * and after each test it is put back to "4000" so a later test that sets no status gets that
 * outcome. The application, server, GAME package, payInfo helper and gameResults come from
 * ScreenTestBase.
 */
package cn.dradaria.paycomponent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alipay.sdk.app.PayTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import testutil.Statics;

@RunWith(RobolectricTestRunner.class)
public class DirectPayActivityTest extends ScreenTestBase {

    @After
    public void unpaid() {
        PayTask.setResultStatusForTest("4000");
    }

    /**
     * Passes the order as "pay_info", the game as "package_name" and the session as "sessionId";
     * setup() runs the activity through its creation and resume.
     */
    private DirectPayActivity pay(HashMap<String, String> info, String sessionId) {
        Intent intent = new Intent(app, DirectPayActivity.class);
        intent.putExtra("pay_info", info);
        intent.putExtra("package_name", GAME);
        intent.putExtra("sessionId", sessionId);
        return Robolectric.buildActivity(DirectPayActivity.class, intent).setup().get();
    }

    private static HashMap<String, String> alipayOrder() {
        HashMap<String, String> info = payInfo("20");
        info.put("pay_channel_tag_new", "AliPhonePay");
        return info;
    }

    @Test
    public void paidThroughTheGivenChannelEndsWith0() throws Exception {
        // Status 9000 gives result 0 and finishes the screen, and the order request carries the
        // tag given in pay_channel_tag_new.
        PayTask.setResultStatusForTest("9000");
        DirectPayActivity screen = pay(alipayOrder(), "session-1");
        Statics.await("the result", () -> !gameResults().isEmpty());
        assertEquals(Collections.singletonList(0), gameResults());
        assertTrue(screen.isFinishing());
        assertEquals("AliPhonePay", server.requestsTo("act2").get(0).getJSONObject("params").getString("pay_channel_tag"));
    }

    @Test
    public void unpaidEndsWith2001AndCancelledWith104() throws Exception {
        // With no status set, the 4000 from the last reset applies and yields 2001; a second run
        // with 6001 adds 104.
        pay(alipayOrder(), "session-1");
        Statics.await("the failure", () -> !gameResults().isEmpty());
        assertEquals(Collections.singletonList(2001), gameResults());

        PayTask.setResultStatusForTest("6001");
        pay(alipayOrder(), "session-1");
        Statics.await("the cancel", () -> gameResults().size() == 2);
        assertEquals(104, (int) gameResults().get(1));
    }

    @Test
    public void missingOrderDataEndsWith2001AtOnce() {
        // A null session or null pay info ends with 2001 during setup itself, so no await is
        // needed, and no request reaches the server.
        DirectPayActivity screen = pay(alipayOrder(), null);
        assertEquals(Collections.singletonList(2001), gameResults());
        assertTrue(screen.isFinishing());
        assertTrue(pay(null, "session-1").isFinishing());
        assertEquals(Arrays.asList(2001, 2001), gameResults());
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void failedLimitCheckEndsWith2001() throws Exception {
        // With the server stopped, the limit check cannot complete, which also ends with 2001 and
        // finishes the screen.
        server.stop();
        DirectPayActivity screen = pay(alipayOrder(), "session-1");
        Statics.await("the failure", () -> !gameResults().isEmpty());
        assertEquals(Collections.singletonList(2001), gameResults());
        assertTrue(screen.isFinishing());
    }
}
