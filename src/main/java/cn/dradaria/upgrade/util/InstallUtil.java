/*
 * Installs an APK file without user interaction. From API 28 it creates a PackageInstaller
 * session, streams the file into it, commits it, then blocks until InstallResultReceiver hands
 * back the result broadcast. On older releases it runs chmod and pm install through
 * CommonUtils.doExec and looks for "Success" in the output. The static SynchronousQueue is the
 * only link between the committing thread and the receiver. So the receiver must be registered for
 * ACTION_INSTALL_COMMAND_RESULT, and the install must not block the thread that runs onReceive, or
 * the wait ends in a timeout.
 */
package cn.dradaria.upgrade.util;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

public class InstallUtil {

    public static final int INSTALL_RESULT_SUCCESS = 1;
    public static final int INSTALL_RESULT_FAILURE = 2;
    public static final String ACTION_INSTALL_COMMAND_RESULT = "cn.dradaria.upgrade.action.InstallResultReceiver";
    private static String TAG = "InstallUtil";
    /**
     * Has no capacity. offer in the receiver succeeds only while execInstallCommand is waiting in
     * poll, and a result arriving with no waiter is dropped.
     */
    private static SynchronousQueue<Intent> mInstallResults = new SynchronousQueue<Intent>();

    /**
     * Returns INSTALL_RESULT_SUCCESS only if a session was created, the copy finished and the
     * system reported STATUS_SUCCESS. If a step fails after the session exists, the session is
     * abandoned so it doesn't linger. A missing or empty file has length 0 and fails before any
     * session is made.
     */
    @TargetApi(Build.VERSION_CODES.P)
    public static int installAPI28(Context context, String absPath) {
        NuLog.d(TAG, "installAPI28 " + absPath);
        int result = INSTALL_RESULT_FAILURE;
        try {
            File apkFile = new File(absPath);
            PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();
            PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(
                    PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            long apkSize = apkFile.length();
            if (apkSize <= 0) {
                NuLog.w(TAG, "silent installation failed, because apk file size <= 0.");
            } else {
                // Declaring the total size up front lets the installer reserve space before the
                // bytes are written.
                params.setSize(apkSize);
                int sessionID = createInstallSession(packageInstaller, params);
                if (sessionID != -1) {
                    boolean isSuccess = copyInstallFile(packageInstaller, sessionID, absPath);
                    if (isSuccess) {
                        isSuccess = execInstallCommand(context, packageInstaller, sessionID);
                        if (isSuccess) {
                            NuLog.i(TAG, "silent installation succeeded.");
                            result = INSTALL_RESULT_SUCCESS;
                        }
                    }
                    if (!isSuccess) {
                        try {
                            packageInstaller.abandonSession(sessionID);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.P)
    private static int createInstallSession(PackageInstaller packageInstaller,
            PackageInstaller.SessionParams params) {
        // -1 marks failure; installAPI28 checks for it before opening the session.
        int sessionID = -1;
        try {
            sessionID = packageInstaller.createSession(params);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sessionID;
    }

    /**
     * Writes the whole file into the session as one entry named base.apk, in 64 KiB chunks. fsync
     * runs before the streams close so the bytes reach disk before commit. Streams and session are
     * closed in finally on every path, and the result is true only if the loop and fsync
     * completed.
     */
    @TargetApi(Build.VERSION_CODES.P)
    private static boolean copyInstallFile(PackageInstaller packageInstaller, int sessionId,
            String filePath) {
        InputStream in = null;
        OutputStream out = null;
        PackageInstaller.Session session = null;
        boolean success = false;
        try {
            session = packageInstaller.openSession(sessionId);

            final File file = new File(filePath);
            final long sizeBytes = file.length();
            out = session.openWrite("base.apk", 0, sizeBytes);

            in = new FileInputStream(file);
            int total = 0;
            byte[] buffer = new byte[65536];
            int c;
            while ((c = in.read(buffer)) != -1) {
                total += c;
                out.write(buffer, 0, c);
            }
            session.fsync(out);
            NuLog.d(TAG, "copyInstallFile streamed " + total + " bytes");
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            if (session != null) {
                session.close();
            }
        }
        return success;
    }

    /**
     * Commits the session with a PendingIntent whose broadcast carries the outcome. It then blocks
     * the calling thread up to 3 * 60 = 180 seconds for InstallResultReceiver to pass that Intent
     * through mInstallResults. Returns true only for STATUS_SUCCESS; a timeout, any other status
     * or an exception gives false.
     */
    @TargetApi(Build.VERSION_CODES.P)
    private static boolean execInstallCommand(Context context, PackageInstaller packageInstaller,
            int sessionId) {
        boolean success = false;
        PackageInstaller.Session session = null;
        try {
            session = packageInstaller.openSession(sessionId);
            final Intent intent = new Intent();
            intent.setAction(ACTION_INSTALL_COMMAND_RESULT);
            // Request code 1 with FLAG_UPDATE_CURRENT means each install reuses the same
            // PendingIntent instead of creating a new one.
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            session.commit(pendingIntent.getIntentSender());

            NuLog.d(TAG, "execInstallCommand... blocked until received result");
            final Intent installResult = mInstallResults.poll(3 * 60, TimeUnit.SECONDS);
            if (installResult != null) {
                // A missing status defaults to 1, which is STATUS_FAILURE, so it counts as a
                // failed install.
                final int status = installResult.getIntExtra(PackageInstaller.EXTRA_STATUS, 1);
                NuLog.i(TAG, "status of silent install: " + status);
                // Means the system wants the user to confirm; it is only logged here, and the
                // install is treated as failed.
                if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                    NuLog.w(TAG,
                            "silent install fail, may be app not having enough permissions.");
                }

                if (status == PackageInstaller.STATUS_SUCCESS) {
                    NuLog.d(TAG, "execInstallCommand success");
                    success = true;
                } else {
                    final String msg = installResult
                            .getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
                    NuLog.d(TAG, "execInstallCommand Failure [" + msg + "]");
                }
            } else {
                NuLog.d(TAG, "execInstallCommand wait timeout.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (session != null) {
                session.close();
            }
        }

        return success;
    }

    /**
     * Close errors are swallowed because they occur during cleanup, after the outcome is already
     * decided.
     */
    private static void closeQuietly(InputStream in) {
        try {
            if (null != in) {
                in.close();
            }
        } catch (IOException expected) {
        }
    }

    private static void closeQuietly(OutputStream out) {
        try {
            if (null != out) {
                out.close();
            }
        } catch (IOException expected) {
        }
    }

    /**
     * Returns true only when the install path chosen for this API level reports success.
     */
    public static boolean silentInstall(Context context, String absPath) {
        boolean success = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            int retCode = installAPI28(context, absPath);
            success = (INSTALL_RESULT_SUCCESS == retCode);
        } else {
            // 增加权限
            CommonUtils.doExec(new String[] {
                    "chmod", "644", absPath
            });
            // The chmod 644 just before makes the file readable by the pm process; its output is
            // ignored. -r replaces an existing install, --user 0 targets the primary user, and -i
            // records this app's package as the installer.
            String ret = CommonUtils.doExec(new String[] {
                    "pm", "install", "--user", "0", "-r",
                    "-i", context.getApplicationContext().getPackageName(), absPath
            });

            // Success is recognised only by the text "Success" in the output; a null or empty
            // result counts as failure.
            if (!TextUtils.isEmpty(ret) && ret.contains("Success")) {
                NuLog.i(TAG, "(silent install SUCCESS)" + ret);
                success = true;
            } else {
                NuLog.w(TAG, "(silent install FAIL)" + ret);
            }
        }
        return success;
    }

    /**
     * Only handles ACTION_INSTALL_COMMAND_RESULT and ignores other actions; without it being
     * registered, API 28 installs always end in the 180-second timeout.
     */
    public static class InstallResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            NuLog.d(TAG, "InstallResultReceiver.onReceive " + intent.toString());
            if (ACTION_INSTALL_COMMAND_RESULT.equals(intent.getAction())) {
                try {
                    // Waits up to 5 seconds for a blocked execInstallCommand to take the Intent;
                    // if none does, offer returns false and the result is lost.
                    mInstallResults.offer(intent, 5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
