/*
 * Stands in for a game and the Android system around the pay component, without a device. run
 * points the component at three local servers read from JSON files, opens UpgradeActivity with the
 * pay order and game package, then alternates taps from -Dstart.taps with settle. Each settle
 * round gives the looper time, then startRequested builds the screens the app asked for,
 * finishClosed removes finished ones and delivers their results, runJobs executes scheduled jobs,
 * and describe and report print what changed; it ends after fifteen rounds with nothing new. The
 * stack, callers map and printed-so-far counters are shared by these steps for the whole run.
 */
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
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import cn.dradaria.paycomponent.activity.UpgradeActivity;
import cn.dradaria.paycomponent.constant.Constant;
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
    /**
     * Screens in the order they were built; the last one is the top screen for taps, key presses
     * and result callers.
     */
    private final List<Activity> stack = new ArrayList<Activity>();
    /**
     * Maps each screen to the screen that started it for a result; the first screen and plain
     * starts map to null, so no result is delivered for them.
     */
    private final HashMap<Activity, Activity> callers = new HashMap<Activity, Activity>();
    private String game;
    /**
     * How many toasts and broadcasts report has already looked at, so each is printed once.
     */
    private int toastsShown;
    private int broadcastsSeen;
    /**
     * Last printed description; the screen is printed again only when its text changes.
     */
    private String lastScreen = "";

    /**
     * Reads -Dstart.NAME, so setting("taps", "") reads start.taps and gives "" when it is not set.
     */
    private static String setting(String name, String defaultValue) {
        return System.getProperty("start." + name, defaultValue);
    }

    @Test
    public void run() throws Exception {
        PayServer pay = PayServer.fromFile(setting("payServer", "samples/pay-server.json"));
        UpdateServer update = UpdateServer.fromFile(setting("updateServer", "samples/update-server.json"));
        TrackingServer tracking = TrackingServer.fromFile(setting("tracking", "samples/tracking-policy.json"));
        // The addresses and the pay server's public key are in place before the first activity is
        // built.
        System.setProperty("pay.server", pay.url());
        Constant.RSA_MODEL_HEX = pay.publicKey();
        System.setProperty("upgrade.domain", update.url());
        System.setProperty("reyun.domain", tracking.url());
        // Qualifiers change before any activity is built, so the first screen already inflates
        // landscape resources.
        if ("land".equals(setting("orientation", "port"))) {
            RuntimeEnvironment.setQualifiers("+land");
        }
        if (Boolean.parseBoolean(setting("consented", "false"))) {
            // a later launch: the consent that the dialog's 确定 stores is already there
            app.getSharedPreferences("isLoadSp", Context.MODE_PRIVATE).edit().putBoolean("isLoad", true).commit();
        }
        game = setting("package", "com.example.game");
        // Each value of the JSON object goes into the map as a string; this map is the pay_info
        // extra.
        JSONObject info = new JSONObject(new String(Files.readAllBytes(Paths.get(setting("payInfo", "samples/pay_info.json"))), "UTF-8"));
        HashMap<String, Object> payInfo = new HashMap<String, Object>();
        for (Iterator<String> keys = info.keys(); keys.hasNext(); ) {
            String key = keys.next();
            payInfo.put(key, info.getString(key));
        }
        Intent intent = new Intent(app, UpgradeActivity.class).putExtra("pay_info", payInfo).putExtra("package_name", game);
        // The first screen has no caller, so a result it sets goes nowhere.
        show(Robolectric.buildActivity(UpgradeActivity.class, intent).setup().get(), null);
        settle();
        // An unset start.taps splits into one empty entry, which the loop skips, so the run
        // settles once and ends.
        String[] taps = setting("taps", "").split(",");
        for (int i = 0; i < taps.length; i++) {
            if (taps[i].trim().isEmpty()) {
                continue;
            }
            tap(taps[i].trim());
            // After a back that another back follows, only the looper is idled and the output
            // checked; a full settle would let at least 15 × 200 ms of looper time pass before the
            // second press.
            if (taps[i].trim().equals("back") && i + 1 < taps.length && taps[i + 1].trim().equals("back")) {
                // back twice: the second press follows at once, as a user leaves a screen
                shadowOf(Looper.getMainLooper()).idle();
                report();
            } else {
                settle();
            }
        }
        System.out.println("== tracking server received " + tracking.records.size() + " records");
        pay.stop();
        update.stop();
        tracking.stop();
    }

    private void show(Activity activity, Activity caller) {
        stack.add(activity);
        callers.put(activity, caller);
    }

    /** Lets the app and its background work run until nothing changes for a while. */
    private void settle() throws Exception {
        int quiet = 0;
        while (quiet < 15) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // Plain | rather than || so all three steps run every round, even when an earlier one
            // reported a change.
            boolean changed = startRequested() | finishClosed() | runJobs();
            String screen = describe();
            if (!screen.equals(lastScreen)) {
                System.out.print(screen);
                lastScreen = screen;
                changed = true;
            }
            changed |= report();
            // Any change resets the count, so settle ends only after fifteen consecutive rounds
            // without one.
            quiet = changed ? 0 : quiet + 1;
            // Real time for background threads, which idling the looper does not give them.
            Thread.sleep(100);
        }
    }

    /**
     * Starts each screen asked for once: the for-result list holds every start (plain ones with
     * request code -1), the other list the same starts. A start for a result belongs to the
     * screen on top when it was asked for.
     */
    private boolean startRequested() throws Exception {
        List<ShadowActivity.IntentForResult> asked = new ArrayList<ShadowActivity.IntentForResult>();
        ShadowActivity.IntentForResult forResult;
        while ((forResult = shadowOf(app).getNextStartedActivityForResult()) != null) {
            asked.add(forResult);
        }
        // The plain list holds the same starts as the drained one, so it is cleared to keep the
        // two in step.
        shadowOf(app).clearNextStartedActivities();
        // The top is taken before any start of this round, so every screen asked for in one round
        // gets the screen that was on top when it was asked for, not a sibling started alongside.
        Activity top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        boolean started = false;
        for (ShadowActivity.IntentForResult next : asked) {
            // A request code of -1 marks a plain start, whose screen gets no caller.
            started |= start(next.intent, next.requestCode >= 0 ? top : null);
        }
        return started;
    }

    @SuppressWarnings("unchecked")
    private boolean start(Intent intent, Activity caller) throws Exception {
        // Resolves against the app's declared activities; an intent nothing in the app handles is
        // only printed and returns false, so it does not count as a change.
        ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
        if (resolved == null) {
            System.out.println("-- outside the app: " + intent.getAction() + " " + intent.getData() + " " + intent.getType());
            return false;
        }
        ActivityInfo target = resolved.activityInfo;
        // For an activity alias the class built is the one the alias points to.
        String name = target.targetActivity != null ? target.targetActivity : target.name;
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(name);
        show(Robolectric.buildActivity(screen, intent).setup().get(), caller);
        return true;
    }

    /** Removes finished screens and hands their results to the screens that asked for them. */
    private boolean finishClosed() {
        boolean closed = false;
        // Iterates a copy because finished screens are removed from the stack inside the loop.
        for (Activity activity : new ArrayList<Activity>(stack)) {
            if (activity.isFinishing()) {
                stack.remove(activity);
                Activity caller = callers.get(activity);
                // A result goes back only to a caller that is not finishing itself, together with
                // the intent that started the finished screen.
                if (caller != null && !caller.isFinishing()) {
                    ShadowActivity shadow = shadowOf(activity);
                    shadowOf(caller).receiveResult(activity.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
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
            // Cancelled first so the same job is not found and run again in the next round.
            scheduler.cancel(job.getId());
            System.out.println("-- job " + job.getService().getShortClassName());
            // Each job runs in a fresh UpgradeJobService whichever service it names; the
            // parameters carry its id and both extras bundles.
            UpgradeJobService service = Robolectric.buildService(UpgradeJobService.class).create().bind().get();
            service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), job.getTransientExtras(),
                    null, 0, false, false, false, null, null, null));
        }
        return !jobs.isEmpty();
    }

    /** Prints the toasts and the broadcasts to the game that are new. */
    private boolean report() {
        boolean any = false;
        // When several toasts appear between checks only the latest one's text is printed, but the
        // counter moves past all of them.
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
            any = true;
        }
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // broadcastsSeen advances over every broadcast, but only those addressed to the game's
        // package are printed; a missing response_code prints as 0.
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

    /**
     * The top screen's text comes first, then that of each dialog still showing, so opening or
     * closing a dialog changes the description.
     */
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
        // An invisible view hides its whole subtree, children included.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // getId() is -1 when no id is set, so only views with a resource id get its entry
            // name; buttons are shown in brackets.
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

    /**
     * Taps an entry of -Dstart.taps: "back" presses the back key on the top screen; "text:TEXT"
     * the first visible view showing exactly TEXT, else a view id. Either is looked for in the top
     * dialog, else in the top screen.
     */
    private void tap(String entry) {
        // A down and an up event make a complete back press on the top screen.
        if (entry.equals("back")) {
            System.out.println(">> back");
            if (!stack.isEmpty()) {
                Activity top = stack.get(stack.size() - 1);
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
            return;
        }
        List<View> roots = new ArrayList<View>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                // Each showing dialog goes to the front, so dialogs are searched in reverse of the
                // order ShadowDialog lists them, all before the top screen.
                roots.add(0, dialog.getWindow().getDecorView());
            }
        }
        if (!stack.isEmpty()) {
            roots.add(stack.get(stack.size() - 1).getWindow().getDecorView());
        }
        View found = null;
        // The search stops at the first root that has a match.
        for (int i = 0; i < roots.size() && found == null; i++) {
            // substring(5) drops the "text:" prefix; any other entry is taken as an id name.
            found = entry.startsWith("text:") ? withText(roots.get(i), entry.substring(5)) : withId(roots.get(i), entry);
        }
        System.out.println(">> tap " + entry + (found == null ? " (not shown)" : ""));
        // A view found by id is clicked directly; a text match goes to the walk below, which does
        // nothing when found is null.
        if (found != null && !entry.startsWith("text:")) {
            found.performClick();
            return;
        }
        // A row of a list is clicked as the list's item, else the nearest clickable view holding it.
        for (View view = found; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            // The list check comes before clickability, so a row goes through the list's item
            // click even when the row is clickable itself.
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
            if (view.isClickable()) {
                view.performClick();
                return;
            }
        }
    }

    private View withId(View root, String idName) {
        // getIdentifier gives 0 for an unknown name, so the lookup falls back to the framework's
        // ids, such as an AlertDialog's buttons.
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(idName, "id", "android");
        }
        return root.findViewById(id);
    }

    private View withText(View view, String text) {
        // Depth first, skipping invisible subtrees; the text must match exactly and the first
        // match in child order wins.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
