package testutil;

import static org.junit.Assert.fail;

import android.os.Looper;

import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Test helpers: the library singletons outlive one test's Application under Robolectric, so each
 * test sets them back; and a wait that lets the main looper run while background threads work.
 */
public final class Statics {
    private Statics() {
    }

    public static void set(Class<?> owner, String field, Object value) throws Exception {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    public static Object get(Object owner, String field) throws Exception {
        Field f = owner.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Resets the analytics singletons (tracking SDK, its database, traffic-control client). */
    public static void resetAnalytics() throws Exception {
        set(com.dradaria.reyun.sdk.ReYunSDKManager.class, "mInstance", null);
        set(com.dradaria.reyun.sdk.ReYunSDKManager.class, "sPolicy", 0);
        set(com.dradaria.reyun.sdk.ReYunSDKManager.class, "sSwitch", 0);
        set(com.dradaria.reyun.sdk.ReYunSDK.class, "mInstance", null);
        set(com.dradaria.reyun.utils.ReYunDatabaseUtil.class, "mInstance", null);
        set(cn.dradaria.analytic.util.AppUtil.class, "sSendBy", 0);
        set(cn.dradaria.analytic.sdk.NubiaAnalytic.class, "sInitialized", false);
        set(cn.dradaria.analytic.sdk.ClientSdk.class, "mClientSdk", null);
        set(cn.dradaria.trafficcontrol.service.DisconnectTask.class, "sInstance", null);
        java.lang.reflect.Constructor<cn.dradaria.analytic.sdk.ComponentAgent> c =
                cn.dradaria.analytic.sdk.ComponentAgent.class.getDeclaredConstructor();
        c.setAccessible(true);
        set(cn.dradaria.analytic.sdk.ComponentAgent.class, "mInstance", c.newInstance());
    }

    /**
     * Makes the current test's Application the process's AppContext, as a fresh process would,
     * with its WeChat and QQ handles.
     */
    public static void resetPay() throws Exception {
        set(cn.dradaria.paycomponent.AppContext.class, "instance", null);
        set(cn.dradaria.paycomponent.utils.CommonUtils.class, "sLastClickTime", 0L);
        ((cn.dradaria.paycomponent.AppContext) org.robolectric.RuntimeEnvironment.getApplication()).onCreate();
    }

    /** Does the system's part: runs the one job that UpgradeScheduler scheduled, in UpgradeJobService. */
    public static void runScheduledJob() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        android.app.job.JobScheduler scheduler = (android.app.job.JobScheduler)
                app.getSystemService(android.content.Context.JOB_SCHEDULER_SERVICE);
        java.util.List<android.app.job.JobInfo> jobs = scheduler.getAllPendingJobs();
        org.junit.Assert.assertEquals(1, jobs.size());
        android.app.job.JobInfo job = jobs.get(0);
        org.junit.Assert.assertEquals(cn.dradaria.upgrade.service.UpgradeJobService.class.getName(),
                job.getService().getClassName());
        scheduler.cancelAll();
        cn.dradaria.upgrade.service.UpgradeJobService service = org.robolectric.Robolectric
                .buildService(cn.dradaria.upgrade.service.UpgradeJobService.class).create().bind().get();
        service.onStartJob(new android.app.job.JobParameters(null, null, job.getId(), job.getExtras(),
                job.getTransientExtras(), null, 0, false, false, false, null, null, null));
    }

    /** Waits up to 20 s for the condition, running the main looper meanwhile. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }
}
