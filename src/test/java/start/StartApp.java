package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.dradaria.paycomponent.activity.UpgradeActivity;
import cn.dradaria.upgrade.service.UpgradeJobService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import standin.PayServer;
import standin.TrackingServer;
import standin.UpdateServer;

/**
 * Runs the app as a game starts it, and does the host's part: it starts the activities the app
 * asks for, hands results back, runs scheduled jobs, taps the views named in -Dstart.taps and
 * prints what shows and what the game receives. Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Activity> stack = new ArrayList<Activity>();
    private final HashMap<Activity, Activity> callers = new HashMap<Activity, Activity>();
    private final HashMap<Activity, Integer> requestCodes = new HashMap<Activity, Integer>();
    private String game;
    private int toastsShown;
    private int broadcastsSeen;
    private String lastScreen = "";

    private static String setting(String name, String defaultValue) {
        return System.getProperty("start." + name, defaultValue);
    }

    @Test
    public void run() throws Exception {
        PayServer pay = PayServer.fromFile(setting("payServer", "samples/pay-server.json"));
        UpdateServer update = UpdateServer.fromFile(setting("updateServer", "samples/update-server.json"));
        TrackingServer tracking = TrackingServer.fromFile(setting("tracking", "samples/tracking-policy.json"));
        System.setProperty("pay.server", pay.url());
        System.setProperty("upgrade.domain", update.url());
        System.setProperty("reyun.domain", tracking.url());
        if ("land".equals(setting("orientation", "port"))) {
            RuntimeEnvironment.setQualifiers("+land");
        }
        game = setting("package", "com.example.game");
        JSONObject info = new JSONObject(new String(Files.readAllBytes(Paths.get(setting("payInfo", "samples/pay_info.json"))), "UTF-8"));
        HashMap<String, Object> payInfo = new HashMap<String, Object>();
        for (Iterator<String> keys = info.keys(); keys.hasNext(); ) {
            String key = keys.next();
            payInfo.put(key, info.getString(key));
        }
        Intent intent = new Intent(app, UpgradeActivity.class).putExtra("pay_info", payInfo).putExtra("package_name", game);
        show(Robolectric.buildActivity(UpgradeActivity.class, intent).setup().get(), null, -1);
        settle();
        for (String id : setting("taps", "").split(",")) {
            if (!id.trim().isEmpty()) {
                tap(id.trim());
                settle();
            }
        }
        System.out.println("== tracking server received " + tracking.records.size() + " records");
        pay.stop();
        update.stop();
        tracking.stop();
    }

    private void show(Activity activity, Activity caller, int requestCode) {
        stack.add(activity);
        callers.put(activity, caller);
        requestCodes.put(activity, requestCode);
    }

    /** Lets the app and its background work run until nothing changes for a while. */
    private void settle() throws Exception {
        int quiet = 0;
        while (quiet < 15) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            boolean changed = startRequested() | finishClosed() | runJobs();
            String screen = describe();
            if (!screen.equals(lastScreen)) {
                System.out.print(screen);
                lastScreen = screen;
                changed = true;
            }
            changed |= report();
            quiet = changed ? 0 : quiet + 1;
            Thread.sleep(100);
        }
    }

    private boolean startRequested() throws Exception {
        boolean started = false;
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            started |= start(next, null, -1);
        }
        for (Activity activity : new ArrayList<Activity>(stack)) {
            ShadowActivity.IntentForResult forResult;
            while ((forResult = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                started |= start(forResult.intent, activity, forResult.requestCode);
            }
            while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                started |= start(next, null, -1);
            }
        }
        return started;
    }

    @SuppressWarnings("unchecked")
    private boolean start(Intent intent, Activity caller, int requestCode) throws Exception {
        ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
        if (resolved == null) {
            System.out.println("-- outside the app: " + intent.getAction() + " " + intent.getData() + " " + intent.getType());
            return false;
        }
        ActivityInfo target = resolved.activityInfo;
        String name = target.targetActivity != null ? target.targetActivity : target.name;
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(name);
        show(Robolectric.buildActivity(screen, intent).setup().get(), caller, requestCode);
        return true;
    }

    /** Removes finished screens and hands their results to the screens that asked for them. */
    private boolean finishClosed() {
        boolean closed = false;
        for (Activity activity : new ArrayList<Activity>(stack)) {
            if (activity.isFinishing()) {
                stack.remove(activity);
                Activity caller = callers.get(activity);
                if (caller != null && !caller.isFinishing()) {
                    ShadowActivity shadow = shadowOf(activity);
                    shadowOf(caller).receiveResult(new Intent(app, activity.getClass()), shadow.getResultCode(), shadow.getResultIntent());
                }
                System.out.println("-- closed " + activity.getClass().getSimpleName());
                closed = true;
            }
        }
        return closed;
    }

    private boolean runJobs() {
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        for (JobInfo job : jobs) {
            scheduler.cancel(job.getId());
            System.out.println("-- job " + job.getService().getShortClassName());
            UpgradeJobService service = Robolectric.buildService(UpgradeJobService.class).create().bind().get();
            service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), job.getTransientExtras(),
                    null, 0, false, false, false, null, null, null));
        }
        return !jobs.isEmpty();
    }

    /** Prints the toasts and the broadcasts to the game that are new. */
    private boolean report() {
        boolean any = false;
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
            any = true;
        }
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (; broadcastsSeen < sent.size(); broadcastsSeen++) {
            Intent broadcast = sent.get(broadcastsSeen);
            if (game.equals(broadcast.getPackage())) {
                System.out.println("== game receives " + broadcast.getAction() + " response_code="
                        + broadcast.getIntExtra("response_code", 0) + " result=" + broadcast.getStringExtra("result"));
                any = true;
            }
        }
        return any;
    }

    private String describe() {
        StringBuilder out = new StringBuilder();
        if (!stack.isEmpty()) {
            Activity top = stack.get(stack.size() - 1);
            out.append("== screen ").append(top.getClass().getSimpleName()).append('\n');
            texts(top.getWindow().getDecorView(), out);
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                out.append("== dialog ").append(dialog.getClass().getSimpleName()).append('\n');
                texts(dialog.getWindow().getDecorView(), out);
            }
        }
        return out.toString();
    }

    private void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
            out.append(view instanceof Button ? "   [" : "   ").append(((TextView) view).getText())
                    .append(view instanceof Button ? "]" : "").append(id.isEmpty() ? "" : "  (" + id + ")").append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Taps the view with this id in the top dialog, or else in the top screen. */
    private void tap(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(idName, "id", "android");
        }
        View found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                found = dialog.findViewById(id);
            }
        }
        if (found == null && !stack.isEmpty()) {
            found = stack.get(stack.size() - 1).findViewById(id);
        }
        System.out.println(">> tap " + idName + (found == null ? " (not shown)" : ""));
        if (found != null) {
            found.performClick();
        }
    }
}
