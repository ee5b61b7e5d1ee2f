package cn.dradaria.paycomponent.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.StrictMode;

import java.io.File;

/**
 * Provides application storage paths
 */
public final class StorageUtils{

    public interface IGetOwnCacheDirectoryCallback {
        void onCallback(final String cacheDir);
    }

    /**
     * Returns the app's external files directory for the given name.
     *
     * @param context     Application context
     * @param cacheDir    name of the cache directory
     * @return Cache directory, or null if external storage is unavailable.
     */
    public static File getOwnCacheDirectory(Context context, final String cacheDir) {
        // Disk access is allowed only around getExternalFilesDir, which may touch the disk on this
        // thread. The old policy is restored afterwards so StrictMode checks stay active.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.getThreadPolicy();
        File appCacheDir = null;

        StrictMode.allowThreadDiskReads();
        StrictMode.allowThreadDiskWrites();
        // May return null; nothing here checks storage state or permissions first.
        appCacheDir = context.getExternalFilesDir(cacheDir);

        StrictMode.setThreadPolicy(oldPolicy);
        return appCacheDir;
    }

    private static boolean hasExternalStoragePermission(Context context) {
        int perm = context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");

        return perm == PackageManager.PERMISSION_GRANTED;
    }

}
