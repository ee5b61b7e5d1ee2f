/*
 * Robolectric tests that run the ReYun tracking SDK against a local TrackingServer. Each test
 * clears the SDK singletons, then start builds the server from a JSON array of policy answers,
 * points the SDK at it through the "reyun.domain" property and initialises an unencrypted release
 * SDK. Uploads happen on background threads, so every check polls with Statics.await, using what
 * the server recorded (received) and what is still queued in the SDK's database (storedRows).
 * tearDown clears the property and stops the server.
 */
package com.dradaria.reyun.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.dradaria.reyun.utils.ReYunDatabaseUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import standin.TrackingServer;
import testutil.Statics;

@RunWith(RobolectricTestRunner.class)
public class ReYunSDKTest {
    private Application app;
    private TrackingServer server;
    private ReYunSDK sdk;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Statics.resetAnalytics();
    }

    @After
    public void tearDown() {
        System.clearProperty("reyun.domain");
        if (server != null) {
            server.stop();
        }
    }

    /**
     * The domain and unencrypted mode are set before init so they are in place for the SDK's first
     * requests; "[]" gives the server no policy entries.
     */
    private void start(String policies) throws Exception {
        server = new TrackingServer(new JSONArray(policies));
        System.setProperty("reyun.domain", server.url());
        ReYunSDK.setEnvironment(ReYunSDK.Environment.Release);
        sdk = ReYunSDK.getInstance();
        sdk.setSdkIsEncrypt(false);
        sdk.init(app, "key1", "app1", "nubia", "uid1");
    }

    /**
     * Returns the first recorded upload whose "what" names the event, or null while none has
     * arrived, so it can serve as an await condition.
     */
    private JSONObject received(String what) throws Exception {
        for (String record : server.records) {
            JSONObject json = new JSONObject(record);
            if (what.equals(json.optString("what"))) {
                return json;
            }
        }
        return null;
    }

    private static Map<String, Object> payEvent() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("cp_order", "order-1");
        return map;
    }

    private int storedRows() {
        ReYunDatabaseUtil rdu = ReYunDatabaseUtil.getInstance(app);
        rdu.open();
        int count = rdu.queryDbCount();
        rdu.close();
        return count;
    }

    @Test
    public void customEventsAndProfileAreStoredThenUploaded() throws Exception {
        start("[]");
        sdk.trackCustomEvent("pay_main_cancel", "count", "1", payEvent());
        sdk.trackCustomEvent("pay_result_ok_app", "count", "1", payEvent());
        sdk.trackProfile("uid1", null);
        // All three are sent in the background, so the test waits for every record before reading
        // fields from one of them.
        Statics.await("both events and the profile", () -> received("pay_main_cancel") != null
                && received("pay_result_ok_app") != null && received("profile") != null);
        JSONObject event = received("pay_main_cancel");
        assertEquals("key1", event.getString("appkey"));
        assertEquals("uid1", event.getString("who"));
        JSONObject context = event.getJSONObject("context");
        assertEquals("order-1", context.getString("cp_order"));
        assertEquals("count", context.getString("type"));
        assertEquals("nubia", context.getString("channelid"));
        Statics.await("the uploaded rows deleted", () -> storedRows() == 0);
    }

    @Test
    public void sessionCarriesTheStoredStartEndAndDuration() throws Exception {
        long now = System.currentTimeMillis();
        // Stores a session start 60 s ago and a pause 40 s ago; the session record reports both,
        // and end minus start gives the duration 20000 ms.
        app.getSharedPreferences("ry", Context.MODE_PRIVATE).edit()
                .putLong("sst", now - 60000).putLong("pt", now - 40000).commit();
        start("[]");
        sdk.trackSessionStart("PayActivity");
        Statics.await("startup and session", () -> received("startup") != null && received("session") != null);
        assertEquals("PayActivity", received("startup").getJSONObject("context").getString("activityname"));
        JSONObject session = received("session").getJSONObject("context");
        assertEquals(now - 60000, session.getLong("start_time"));
        assertEquals(now - 40000, session.getLong("end_time"));
        assertEquals("20000", session.getString("duration"));

        // Zeroing the pause time means the wait below passes only once trackSessionEnd has written
        // a new one.
        app.getSharedPreferences("ry", Context.MODE_PRIVATE).edit().putLong("pt", 0).commit();
        sdk.trackSessionEnd("PayActivity");
        // The server time has whole seconds, so the stored time may lie up to 1 s before now.
        Statics.await("the pause time stored", () -> app.getSharedPreferences("ry", Context.MODE_PRIVATE)
                .getLong("pt", 0) >= now - 1000);
    }

    @Test
    public void policyAndServerTimeAnswersAreApplied() throws Exception {
        // Only the second entry has app_key key1; the first, with its wifi policy, belongs to
        // another app.
        start("[{\"app_key\":\"other\",\"policys\":[{\"key\":\"wifi\"}]},"
                + "{\"app_key\":\"key1\",\"cache\":2,\"policys\":[{\"key\":\"batch\",\"count\":3}],"
                + "\"disable_events\":[{\"name\":\"blocked\"}]}]");
        sdk.trackSessionStart("PayActivity");
        Statics.await("policy and time asked", () -> server.requests.contains("/stat/fetch_report_policy.do")
                && server.requests.contains("/stat/fetch_sys_time.do"));
        ReYunSDKManager manager = ReYunSDKManager.getInstance();
        Statics.await("the policy applied", () -> manager.getPostBatchCount() == 3);
        // From key1's entry: batch count 3 sets the post batch count, the policy is held as 8 and
        // stored under "p", cache 2 gives 2 × 24 × 3600 = 172800, and "blocked" becomes a disabled
        // event.
        assertTrue(ReYunSDKManager.hasPolicy(8));
        assertFalse("the other app's policy is not taken", ReYunSDKManager.hasPolicy(1));
        assertFalse("batch replaces realtime", ReYunSDKManager.hasPolicy(2));
        assertEquals(2 * 24 * 3600, manager.getExpiredTime());
        assertTrue(manager.checkDisableEvent("blocked"));
        assertEquals(8, app.getSharedPreferences("ry", Context.MODE_PRIVATE).getInt("p", 0));
        // A server time that is a multiple of 1000 shows the time answer was applied; it must
        // still lie within 5 s of the local clock.
        Statics.await("the server time applied", () -> manager.getServerTime() % 1000 == 0);
        assertTrue(Math.abs(manager.getServerTime() - System.currentTimeMillis()) < 5000);
    }

    @Test
    public void refusedUploadKeepsTheRowsUntilTheServerTakesThem() throws Exception {
        start("[]");
        server.setRefuseUploads(true);
        sdk.trackCustomEvent("pay_channel_cancel", "count", "1", payEvent());
        Statics.await("the refused upload", () -> server.requests.contains("/stat/upload_data.do"));
        // The sleep gives the SDK time to handle the refusal before checking that nothing was
        // recorded and the row is still queued.
        Thread.sleep(300);
        assertTrue(server.records.isEmpty());
        assertEquals(1, storedRows());

        server.setRefuseUploads(false);
        // The next upload carries the kept row along with the new one, after which both rows are
        // gone.
        sdk.trackCustomEvent("pay_channel_commit_app", "count", "1", payEvent());
        Statics.await("both records", () -> received("pay_channel_cancel") != null
                && received("pay_channel_commit_app") != null);
        Statics.await("the rows deleted", () -> storedRows() == 0);
    }
}
