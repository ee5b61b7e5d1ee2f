/*
 * Robolectric tests of NubiaUpgradeManager against a local UpdateServer serving a 300 KiB APK:
 * version checks, full, resumed and patched downloads, checksum failure, install reports and the
 * hand-off to the installer. start() sets up the server and the manager and must run first;
 * checkVersion or versionAnswer then fetches the VersionData that startDownload and install take.
 * The download listener records each callback as a string in events, and awaitOutcome waits for
 * the first complete, error or pause entry. The manager singleton is cleared before each test so
 * getInstance builds it with the credentials the test gives.
 */
package cn.dradaria.upgrade.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import cn.dradaria.upgrade.http.IDownLoadListener;
import cn.dradaria.upgrade.http.IGetVersionListener;
import cn.dradaria.upgrade.model.VersionData;
import cn.dradaria.upgrade.util.InstallUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import standin.UpdateServer;
import testutil.Statics;

@RunWith(RobolectricTestRunner.class)
public class NubiaUpgradeManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;
    private UpdateServer server;
    private NubiaUpgradeManager manager;
    private File downloads;
    /**
     * A copy-on-write list, so outcome() can iterate while download callbacks are still appending.
     */
    private final List<String> events = new CopyOnWriteArrayList<String>();

    private final IDownLoadListener downloadListener = new IDownLoadListener() {
        public void onStartDownload() { events.add("start"); }
        public void onResumeDownload() { events.add("resume"); }
        public void onDownloadError(int errorCode) { events.add("error " + errorCode); }
        public void onDownloadPause() { events.add("pause"); }
        public void onDownloadComplete(String path) { events.add("complete " + path); }
        // On the first progress callback after pauseOnProgress is set, the download is paused from
        // inside the callback, and the flag is cleared so it happens once.
        public void onDownloadProgress(int progress) {
            events.add("progress " + progress);
            if (pauseOnProgress) {
                pauseOnProgress = false;
                manager.pauseDownload();
                try {
                    // The pause cancels the download task, which interrupts this wait.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    };
    /**
     * Volatile because the test thread sets it and the download's callback reads and clears it.
     */
    private volatile boolean pauseOnProgress;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Statics.set(NubiaUpgradeManager.class, "sUpgradeManager", null);
        downloads = folder.newFolder("downloads");
    }

    @After
    public void tearDown() {
        System.clearProperty("upgrade.domain");
        if (server != null) {
            server.stop();
        }
    }

    private static byte[] bytes(int size, long seed) {
        byte[] b = new byte[size];
        new Random(seed).nextBytes(b);
        return b;
    }

    /** Starts the server with one newer version (61) of this app, and the manager pointed at it. */
    private byte[] start(int serverVersion, String oldApk) throws Exception {
        // The APK served as the newer version: 300 KiB seeded with 61, so tests that rebuild it
        // with bytes(300 * 1024, 61) get the same content.
        byte[] apk = bytes(300 * 1024, 61);
        Files.write(new File(folder.getRoot(), "new.apk").toPath(), apk);
        JSONObject entry = new JSONObject().put("unique_key", "10001").put("package_name", app.getPackageName())
                .put("version_code", serverVersion).put("version_name", "1.6.1").put("apk", "new.apk");
        // An old_apk entry lets the server offer a patch against that file as well as the whole
        // APK.
        if (oldApk != null) {
            entry.put("old_apk", oldApk);
        }
        // The app key id1 and secret1 are the only pair the server accepts; getInstance below uses
        // them.
        server = new UpdateServer(new JSONObject().put("secrets", new JSONObject().put("id1", "secret1"))
                .put("apps", new org.json.JSONArray().put(entry)), folder.getRoot());
        System.setProperty("upgrade.domain", server.url());
        manager = NubiaUpgradeManager.getInstance(app, "id1", "secret1");
        manager.setConfiguration(new NubiaUpdateConfiguration.Builder().setAppName("update")
                .setDownloadPath(downloads.getAbsolutePath()).build());
        manager.addDownLoadListener(downloadListener);
        return apk;
    }

    private VersionData checkVersion() throws Exception {
        Object result = versionAnswer();
        // Anything other than VersionData, whether "none" or an error code, gives null.
        return result instanceof VersionData ? (VersionData) result : null;
    }

    /** The version data, "none" or the error code that the check answers. */
    private Object versionAnswer() throws Exception {
        AtomicReference<Object> answer = new AtomicReference<Object>();
        manager.getVersion(app, new IGetVersionListener() {
            public void onGetNewVersion(VersionData versionData) { answer.set(versionData); }
            public void onGetNoVersion() { answer.set("none"); }
            public void onError(int errorCode) { answer.set(errorCode); }
        });
        Statics.await("the version answer", () -> answer.get() != null);
        return answer.get();
    }

    private String awaitOutcome() throws Exception {
        Statics.await("the download outcome", () -> outcome() != null);
        return outcome();
    }

    /**
     * Returns the first terminal event in the order recorded, or null while none has arrived.
     */
    private String outcome() {
        for (String e : events) {
            if (e.startsWith("complete") || e.startsWith("error") || e.equals("pause")) {
                return e;
            }
        }
        return null;
    }

    @Test
    public void newerVersionIsDownloadedWithProgressAndChecked() throws Exception {
        byte[] apk = start(61, null);
        VersionData data = checkVersion();
        assertEquals("61", data.getToVersionCode());
        manager.startDownload(app, data);
        // The download starts only once the scheduled job runs.
        Statics.runScheduledJob();
        String outcome = awaitOutcome();
        // The finished file is named by the new APK's checksum in the configured folder.
        File file = new File(downloads, data.getCheckSumNew());
        assertEquals("complete " + file.getAbsolutePath(), outcome);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertTrue(events.contains("start"));
        assertTrue(events.contains("progress 100"));
        Statics.await("the download report", () -> server.reports.size() > 0);
        // The first report the server receives carries upgrade_status 2.
        assertEquals(2, server.reports.get(0).getInt("upgrade_status"));
    }

    @Test
    public void installHandsTheFileToTheInstallerThroughTheProvider() throws Exception {
        byte[] apk = start(61, null);
        VersionData data = checkVersion();
        // Puts the APK where a finished download would be, so install finds it without
        // downloading.
        Files.write(new File(downloads, data.getCheckSumNew()).toPath(), apk);
        manager.setConfiguration(new NubiaUpdateConfiguration.Builder().setSilentInstall(true)
                .setDownloadPath(downloads.getAbsolutePath()).build());
        manager.install(app, data);
        Statics.runScheduledJob();
        AtomicReference<Intent> started = new AtomicReference<Intent>();
        Statics.await("the installer", () -> {
            started.set(shadowOf(app).getNextStartedActivity());
            return started.get() != null;
        });
        Intent intent = started.get();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals("cn.dradaria.paycomponent.FileProvider", intent.getData().getAuthority());
        // Reading through the content resolver proves the provider URI serves the same bytes as
        // the file.
        try (InputStream in = app.getContentResolver().openInputStream(intent.getData())) {
            byte[] read = new byte[apk.length];
            int n = 0;
            // read may return fewer bytes than asked, so it loops until the whole APK length has
            // been read.
            while (n < read.length) {
                n += in.read(read, n, read.length - n);
            }
            assertArrayEquals(apk, read);
        }
    }

    @Test
    public void currentVersionHasNoUpdateAndAnInstalledUpgradeIsReported() throws Exception {
        start(60, null);
        // Saves 59 as the previous version while the server offers only 60, the installed one.
        app.getSharedPreferences("public", Context.MODE_PRIVATE).edit().putInt("version_code", 59).commit();
        assertEquals("none", versionAnswer());
        Statics.await("the install report", () -> server.reports.size() > 0);
        // The check answers no update but reports upgrade_status 8 with 59 as the version upgraded
        // from.
        assertEquals(8, server.reports.get(0).getInt("upgrade_status"));
        assertEquals(59, server.reports.get(0).getInt("from_version_code"));
    }

    @Test
    public void unknownAppIsAnError() throws Exception {
        start(61, null);
        // Clears the singleton again so getInstance takes the unknown app id instead of returning
        // the manager built in start.
        Statics.set(NubiaUpgradeManager.class, "sUpgradeManager", null);
        manager = NubiaUpgradeManager.getInstance(app, "unknown", "secret1");
        // An app id the server has no secret for makes the check answer error 1001.
        assertEquals(1001, versionAnswer());
    }

    @Test
    public void pauseKeepsThePartAndTheNextDownloadResumesWithRange() throws Exception {
        byte[] apk = start(61, null);
        VersionData data = checkVersion();
        pauseOnProgress = true;
        manager.startDownload(app, data);
        Statics.runScheduledJob();
        assertEquals("pause", awaitOutcome());
        // Only this app may pause the download or report an install.
        int notExported = 0;
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.intentFilter.hasAction("command_pause")
                    || receiver.intentFilter.hasAction(InstallUtil.ACTION_INSTALL_COMMAND_RESULT)) {
                assertEquals(Context.RECEIVER_NOT_EXPORTED, receiver.flags);
                notExported++;
            }
        }
        assertEquals(2, notExported);
        File part = new File(downloads, data.getCheckSumNew() + ".temp");
        long kept = part.length();
        // The pause leaves a .temp part that is neither empty nor complete.
        assertTrue(part.exists() && kept > 0 && kept < apk.length);

        events.clear();
        manager.startDownload(app, data);
        Statics.runScheduledJob();
        assertEquals("complete " + new File(downloads, data.getCheckSumNew()).getAbsolutePath(), awaitOutcome());
        // The second download asks only for the rest: if 65536 bytes were kept, the request is
        // "/download/<checksum>.apk bytes=65536-".
        assertTrue(server.requests.contains("/download/" + data.getCheckSumNew() + ".apk bytes=" + kept + "-"));
        assertArrayEquals(apk, Files.readAllBytes(new File(downloads, data.getCheckSumNew()).toPath()));
    }

    @Test
    public void fileNotMatchingItsChecksumIsDeletedAndAnError() throws Exception {
        start(61, null);
        VersionData data = checkVersion();
        // A part left from another file: the resumed whole has the wrong MD5.
        Files.write(new File(downloads, data.getCheckSumNew() + ".temp").toPath(), bytes(1024, 7));
        manager.startDownload(app, data);
        Statics.runScheduledJob();
        // The mismatch is reported as error 1005 and the final file is not left behind.
        assertEquals("error 1005", awaitOutcome());
        assertTrue(!new File(downloads, data.getCheckSumNew()).exists());
    }

    @Test
    public void patchIsAppliedToTheInstalledApk() throws Exception {
        byte[] apk = bytes(300 * 1024, 61);
        byte[] old = apk.clone();
        // Flipping one byte every 4096 gives 75 changed bytes in 300 KiB, an old APK close enough
        // to patch.
        for (int i = 0; i < old.length; i += 4096) {
            old[i] ^= 0x5a;
        }
        File oldApk = new File(folder.getRoot(), "old.apk");
        Files.write(oldApk.toPath(), old);
        // Points the installed app's sourceDir at the old file, so the patch is applied to it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.sourceDir = oldApk.getAbsolutePath();
        start(61, "old.apk");
        VersionData data = checkVersion();
        assertTrue(data.getCheckSumPatch() != null && !data.getCheckSumPatch().isEmpty());
        manager.startDownload(app, data);
        Statics.runScheduledJob();
        File file = new File(downloads, data.getCheckSumNew());
        assertEquals("complete " + file.getAbsolutePath(), awaitOutcome());
        // The download fetched the patch, not the whole APK, and the patched result must equal the
        // new APK byte for byte.
        assertTrue(server.requests.contains("/download/" + data.getCheckSumNew() + ".patch"));
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }
}
