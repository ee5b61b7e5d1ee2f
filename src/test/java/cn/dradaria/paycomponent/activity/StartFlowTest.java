/*
 * Robolectric tests of the start a game makes through UpgradeActivity: the consent dialog, the
 * update check against a local UpdateServer, the choice of portrait, landscape or default pay
 * screen, updates downloaded while paying or forced before it, and the contract request types.
 * Each test clears the AppUpdateManager and NubiaUpgradeManager singletons first, so every start
 * builds them against the servers of that test. offer() must run before start(), since the update
 * domain property it sets is what the start checks against. Pay screens are started for a result
 * and read with awaitScreen, and answers to the game through the inherited gameResults.
 */
package cn.dradaria.paycomponent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import cn.dradaria.paycomponent.PayCoreTest;
import cn.dradaria.paycomponent.R;
import cn.dradaria.paycomponent.constant.Constant;
import cn.dradaria.paycomponent.db.AppidDb;
import cn.dradaria.paycomponent.utils.StorageUtils;
import cn.dradaria.upgrade.api.NubiaUpgradeManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;

import standin.PayServer;
import standin.UpdateServer;
import testutil.Statics;

/**
 * The start as a game makes it: UpgradeActivity with pay_info and package_name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest extends ScreenTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private UpdateServer updates;

    @Before
    public void resetStart() throws Exception {
        // Without clearing these, a manager from an earlier test would still point at that test's
        // stopped servers.
        Statics.set(unnamed.AppUpdateManager.class, "instance", null);
        Statics.set(NubiaUpgradeManager.class, "sUpgradeManager", null);
    }

    @After
    public void stopUpdates() {
        System.clearProperty("upgrade.domain");
        if (updates != null) {
            updates.stop();
        }
    }

    /** The update server offers the given version of this app (installed: 60). */
    private byte[] offer(int versionCode, boolean force) throws Exception {
        // 64 KiB of bytes seeded with the version code, so the same version always gives the same
        // file.
        byte[] apk = new byte[64 * 1024];
        new Random(versionCode).nextBytes(apk);
        Files.write(new File(folder.getRoot(), "new.apk").toPath(), apk);
        // The server knows one app, this test package at the given version; since 60 is installed,
        // offering 60 means no update and 61 an update.
        updates = new UpdateServer(new JSONObject().put("secrets", new JSONObject().put("YOUR_APP_ID", "YOUR_APP_KEY"))
                .put("apps", new JSONArray().put(new JSONObject().put("unique_key", "10001").put("version_code", versionCode)
                        .put("version_name", "1.6.1").put("apk", "new.apk").put("is_force", force)
                        .put("package_name", app.getPackageName()))), folder.getRoot());
        System.setProperty("upgrade.domain", updates.url());
        return apk;
    }

    private UpgradeActivity start(HashMap<String, Object> payInfo) {
        Intent intent = new Intent(app, UpgradeActivity.class);
        intent.putExtra("pay_info", payInfo);
        intent.putExtra("package_name", GAME);
        return Robolectric.buildActivity(UpgradeActivity.class, intent).setup().get();
    }

    private static HashMap<String, Object> order() {
        return new HashMap<String, Object>(payInfo("20"));
    }

    /**
     * Stores the flag that the consent button sets, so later tests skip the consent dialog.
     */
    private static void consent() {
        RuntimeEnvironment.getApplication().getSharedPreferences("isLoadSp", Context.MODE_PRIVATE)
                .edit().putBoolean("isLoad", true).commit();
    }

    private String awaitScreen(Activity from) throws Exception {
        // The pay screen is started only after the update check answers, hence the wait before
        // taking the intent off the queue.
        Statics.await("a pay screen", () -> shadowOf(from).peekNextStartedActivityForResult() != null);
        return shadowOf(from).getNextStartedActivityForResult().intent.getComponent().getClassName();
    }

    /** The confirm button of the update dialog that is showing. */
    private static android.view.View updateConfirm() throws Exception {
        Statics.await("the update dialog", () -> updateDialog() != null);
        return updateDialog().findViewById(R.id.update_confirm);
    }

    /**
     * Returns the first showing dialog that holds the update confirm button, or null while none is
     * shown.
     */
    private static Dialog updateDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.update_confirm) != null) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void consentThenNoUpdateThenChannelsOpenThePortraitScreen() throws Exception {
        offer(60, false);
        UpgradeActivity start = start(order());
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        // button1 is the dialog's positive button; pressing it stores the consent flag and lets
        // the start go on to the update check and the pay screen.
        consent.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PDPayActivity.class.getName(), awaitScreen(start));
        assertTrue(app.getSharedPreferences("isLoadSp", Context.MODE_PRIVATE).getBoolean("isLoad", false));
        // Exactly one act1 request shows that the order reached the PayServer once.
        assertEquals(1, server.requestsTo("act1").size());
    }

    @Test
    public void landscapeOpensTheLandscapeScreenAndNoFlagTheDefaultOne() throws Exception {
        consent();
        offer(60, false);
        // With the landscape qualifier and the default PayCoreTest.DATA the start opens
        // LDPayActivity.
        RuntimeEnvironment.setQualifiers("+land");
        assertEquals(LDPayActivity.class.getName(), awaitScreen(start(order())));

        server.stop();
        // The same landscape start with horizontalScreenStatus set to 0 opens the default screen
        // name, which the manifest maps to PadPayActivity.
        server = new PayServer(new JSONObject(PayCoreTest.DATA).put("horizontalScreenStatus", 0));
        System.setProperty("pay.server", server.url());
        Constant.RSA_MODEL_HEX = server.publicKey();
        assertEquals("cn.dradaria.paycomponent.activity.PayActivity", awaitScreen(start(order())));
    }

    @Test
    public void newerVersionIsDownloadedWhilePayingAndHandedToTheInstallerNextTime() throws Exception {
        consent();
        offer(61, false);
        UpgradeActivity first = start(order());
        // An optional update does not hold up payment: the portrait screen opens first and the
        // download runs after.
        assertEquals(PDPayActivity.class.getName(), awaitScreen(first));
        Statics.runScheduledJob();
        File dir = StorageUtils.getOwnCacheDirectory(app, "nubiaPayComponent/update");
        File[] files = dir.listFiles();
        // Done means one file in the update folder whose name no longer ends in .temp, the suffix
        // a download in progress carries.
        Statics.await("the download", () -> dir.listFiles() != null && dir.listFiles().length == 1
                && !dir.listFiles()[0].getName().endsWith(".temp"));

        // The system parses the downloaded package; the app was used before.
        PackageInfo parsed = new PackageInfo();
        parsed.versionCode = 61;
        // Tells the package manager the downloaded file is version 61, so the next start sees a
        // newer version already on disk.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(dir.listFiles()[0].getAbsolutePath(), parsed);
        // App id 1 is the app_id in payInfo.
        AppidDb.appendAppID(app, "1");
        UpgradeActivity second = start(order());
        tap(updateConfirm());
        // Confirming the update dialog sends 41 to the game before the installer is started.
        assertEquals(Collections.singletonList(41), gameResults());
        Statics.runScheduledJob();
        Statics.await("the installer", () -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && "application/vnd.android.package-archive".equals(next.getType());
        });
        // The APK is handed to the installer through the FileProvider authority, not as a plain
        // file path.
        assertEquals("cn.dradaria.paycomponent.FileProvider", shadowOf(app).getNextStartedActivity().getData().getAuthority());
    }

    @Test
    public void forcedUpdateIsDownloadedAndInstalledBeforePaying() throws Exception {
        consent();
        // A forced offer shows the update dialog before any pay screen.
        offer(61, true);
        start(order());
        tap(updateConfirm());
        Statics.runScheduledJob();
        // The first scheduled job runs the download; the second, after 41 reaches the game, leads
        // to the installer.
        Statics.await("the update result", () -> gameResults().equals(Collections.singletonList(41)));
        Statics.runScheduledJob();
        Statics.await("the installer", () -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && "application/vnd.android.package-archive".equals(next.getType());
        });
        // No order request ever reaches the PayServer, because paying never starts.
        assertTrue(server.requestsTo("act1").isEmpty());
    }

    @Test
    public void contractCancelRequestTypesAnswerTheGame() throws Exception {
        consent();
        offer(60, false);
        HashMap<String, Object> cancel = order();
        // With this request type the start answers the game once and finishes instead of opening a
        // pay screen.
        cancel.put("request_type", "request_type_unContract");
        UpgradeActivity first = start(cancel);
        Statics.await("the cancel answer", () -> gameResults().size() == 1);
        assertTrue(first.isFinishing());
        HashMap<String, Object> query = order();
        query.put("request_type", "request_type_query_unContract");
        start(query);
        Statics.await("the query answer", () -> gameResults().size() == 2);
        // One uncontract and one queryContract request, one for each start, and no order request
        // for either.
        assertEquals(1, server.requestsTo("uncontract").size());
        assertEquals(1, server.requestsTo("queryContract").size());
        assertTrue(server.requestsTo("act1").isEmpty());
    }
}
