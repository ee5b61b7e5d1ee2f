/*
 * Returns a directory for the app's files, preferring a named folder on external storage and
 * falling back to the app cache directory. Disk access is allowed for the calling thread while the
 * folder is checked or created. The previous StrictMode policy is put back before returning.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StrictMode;

import java.io.File;

public final class StorageUtil {

    public static File getAppDirectory(Context context, String name) {

        // The saved policy is restored below, so the relaxed disk rules cover only this check.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.getThreadPolicy();
        StrictMode.allowThreadDiskReads();
        StrictMode.allowThreadDiskWrites();

        File applicationDirectory = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && hasStoragePermission(context)) {
            applicationDirectory = new File(Environment.getExternalStorageDirectory(), name);
        }

        // Falls back to the cache directory when external storage was not usable, or when the
        // folder is missing and mkdirs fails; && binds tighter than || here.
        if (applicationDirectory == null || !applicationDirectory.exists() &&
                !applicationDirectory.mkdirs()) {
            applicationDirectory = context.getCacheDir();
        }

        StrictMode.setThreadPolicy(oldPolicy);

        return applicationDirectory;
    }

    /**
     * Passes if either the calling process or this one holds WRITE_EXTERNAL_STORAGE.
     */
    private static boolean hasStoragePermission(Context context) {
        return context.checkCallingOrSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

}
