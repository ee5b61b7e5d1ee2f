package cn.dradaria.analytic.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import cn.dradaria.analytic.util.CommonInfoFactory;
import cn.dradaria.analytic.util.Consts;
import cn.dradaria.trafficcontrol.bean.ReportInfoBean;

import com.dradaria.reyun.sdk.ReYunSDK;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.TrafficControlService;
import testutil.Statics;

@RunWith(RobolectricTestRunner.class)
public class NubiaAnalyticTest {
    private static final String TRAFFIC = "cn.dradaria.trafficcontrol";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Without this reset, a later test would find the library already initialized and holding
        // singletons made for an earlier test's Application.
        Statics.resetAnalytics();
    }

    /** Installs the traffic-control app at the given version, serving the stand-in when bound. */
    private TrafficControlService installTrafficControl(String versionName, List<String> whiteSheet) {
        PackageInfo info = new PackageInfo();
        info.packageName = TRAFFIC;
        info.versionName = versionName;
        info.versionCode = 30;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = TRAFFIC;
        shadowOf(app.getPackageManager()).installPackage(info);
        TrafficControlService service = new TrafficControlService(whiteSheet, "uuid-1");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(Consts.NUBIA_TRAFFIC_CONTROL_SERVICE_NAME).setPackage(TRAFFIC),
                new ComponentName(TRAFFIC, Consts.NUBIA_TRAFFIC_CONTROL_SERVICE_NAME), service);
        return service;
    }

    private static String repeat(char c, int n) {
        char[] chars = new char[n];
        Arrays.fill(chars, c);
        return new String(chars);
    }

    @Test
    public void whiteSheetIsAskedAndBatchesAreHandedOver() throws Exception {
        TrafficControlService service = installTrafficControl("1.2.0", Collections.singletonList("some.other.app"));
        AtomicReference<String> answer = new AtomicReference<String>();
        NubiaAnalytic.initialize(app, "key1", "appKey", "nubia",
                (isSendByNubia, uuid) -> answer.set(isSendByNubia + ":" + uuid), false);
        // The answer comes only after the service connects, so await keeps idling the main looper
        // until the callback has run.
        Statics.await("the white sheet answer", () -> answer.get() != null);
        assertEquals("true:uuid-1", answer.get());
        // Exactly one transfer request proves the white sheet was asked once and nothing else was
        // asked before sendData.
        assertEquals(Collections.singletonList("fetchWhiteSheet"), service.requests);

        NubiaAnalytic.sendData(app, Arrays.asList("{\"what\":\"a\"}", "{\"what\":\"b\"}"));
        Statics.await("the batch", () -> service.received.size() == 2);
        assertEquals("{\"what\":\"a\"}", service.received.get(0).getValue());
        assertEquals("key1", service.received.get(1).getAppId());
    }

    @Test
    public void listedPackageKeepsItsOwnRoute() throws Exception {
        // Here the white sheet lists the test app's own package, which turns the first half of the
        // answer from true into false.
        installTrafficControl("1.2.0", Collections.singletonList(app.getPackageName()));
        AtomicReference<String> answer = new AtomicReference<String>();
        NubiaAnalytic.initialize(app, "key1", "appKey", "nubia",
                (isSendByNubia, uuid) -> answer.set(isSendByNubia + ":" + uuid), false);
        Statics.await("the white sheet answer", () -> answer.get() != null);
        assertEquals("false:uuid-1", answer.get());
    }

    @Test
    public void olderTrafficControlOrNoneAnswersAtOnce() throws Exception {
        installTrafficControl("0.9", Collections.<String>emptyList());
        AtomicReference<String> answer = new AtomicReference<String>();
        NubiaAnalytic.initialize(app, "key1", "appKey", "nubia",
                (isSendByNubia, uuid) -> answer.set(isSendByNubia + ":" + uuid), false);
        // No await: the answer is already set when initialize returns, with false and an empty
        // uuid.
        assertEquals("false:", answer.get());
    }

    @Test
    public void trackedEventsGoThroughTheTrafficControlApp() throws Exception {
        TrafficControlService service = installTrafficControl("1.2.0", Collections.<String>emptyList());
        ReYunSDK sdk = ReYunSDK.getInstance();
        // Events are left unencrypted so that each received value is plain JSON, which the wait
        // below can parse for its "what" field.
        sdk.setSdkIsEncrypt(false);
        sdk.init(app, "key1", "app1", "nubia", "uid1");
        sdk.trackCustomEvent("pay_cancel_pop_show", "count", "1", null);
        Statics.await("the event at the traffic-control app", () -> {
            for (ReportInfoBean bean : service.received) {
                if ("pay_cancel_pop_show".equals(new JSONObject(bean.getValue()).optString("what"))) {
                    return true;
                }
            }
            return false;
        });
        assertTrue(service.requests.contains("fetchWhiteSheet"));
    }

    @Test
    public void longRecordsAreSlicedAndShortOnesBeforeThemKept() {
        // No initialize runs in this test, so the app id static is set by hand before splitting.
        NubiaConfig.sAppId = "key1";
        String longRecord = repeat('x', 5000);
        ArrayList<ArrayList<ReportInfoBean>> groups = CommonInfoFactory.splitContexts(app,
                Arrays.asList("short-1", repeat('y', 1500), longRecord, repeat('z', 1500), repeat('w', 600)));
        // [short-1, y*1500] | three slices of x | [z*1500] | [w*600] (the budget closes z's group)
        assertEquals(6, groups.size());
        // The first group keeps the short record together with the 1500-character one that follows
        // it.
        assertEquals("short-1", groups.get(0).get(0).getValue());
        assertEquals(2, groups.get(0).size());
        StringBuilder joined = new StringBuilder();
        // Groups 1 to 3 each hold one slice, numbered from 1. Joined in order, the slices must
        // equal the 5000-character record, so no characters are dropped or repeated.
        for (int i = 1; i <= 3; i++) {
            ReportInfoBean slice = groups.get(i).get(0);
            assertEquals(i, slice.getSeqNumber());
            assertEquals(Consts.SLICE, slice.getSlice());
            joined.append(slice.getValue());
        }
        assertEquals(Consts.FIRST_SLICE, groups.get(1).get(0).getSlicePos());
        assertEquals(Consts.LAST_SLICE, groups.get(3).get(0).getSlicePos());
        assertEquals(longRecord, joined.toString());
        // The record after the sliced one is an ordinary record again, not a slice.
        assertEquals(Consts.NO_SLICE, groups.get(4).get(0).getSlice());
        assertFalse(groups.get(5).isEmpty());
    }
}
