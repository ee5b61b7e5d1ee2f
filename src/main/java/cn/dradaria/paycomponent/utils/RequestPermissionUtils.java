package cn.dradaria.paycomponent.utils;

import android.annotation.TargetApi;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

/**
 * Asks a system content provider to grant permissions. If the provider is missing or the call
 * fails, the methods return -1 or null instead of throwing.
 */
public class RequestPermissionUtils {

    public static final int REQUEST_RESULT_FAILED = -1;
    public static final int REQUEST_RESULT_SUCESS = 1;

    public static final String KEY_GRANT_COUNT = "grant_count";

    private static final String TAG = "PermissionRequestUtil";

    private static final String PROVIDER_URI = "content://cn.dradaria.security.permission.requester";
    private static final String PROVIDER_ARG_PACKAGE_NAME = "packagename";
    private static final String PROVIDER_ARG_PERMISSIONS = "permissions";
    private static final String PROVIDER_METHOD_NAME = "requestPermission";

    public static interface PermissionRequestCallback {
        void onRequestResult(Bundle result);
    }

    /**
     * <h1>request dangerous permission</h1>
     *
     * @param context
     * @param packagename
     *            Package name for which permission is requested. If null, then
     *            packagename of the context will be requested permission.
     * @param permissions
     * @param permissionRequestCallback
     *            callback to listen for results
     * @return 1 on success, -1 on failure
     * @see RequestPermissionUtils#requestPackagePermissionWithResult(Context,
     *      String, String[]) with a {@link Bundle} to get result
     * @see PermissionRequestCallback#onRequestResult(Bundle) with a
     *      {@link Bundle} to get result
     */

    public static int requestPackagePermission(Context context, String packagename, String[] permissions,
            PermissionRequestCallback permissionRequestCallback) {
        // Starts as failure. Only a non-null result with a grant_count of 0 or more turns it into
        // success.
        int ret = -1;

        // Only null falls back to the caller's own package. An empty string is kept and rejected
        // by enforceArguments.
        if (packagename == null) {
            packagename = context.getPackageName();
        }

        enforceArguments(context, packagename);

        Bundle result = realRequestPackagePermission(context, packagename, permissions);

        if (result != null) {
            // The callback sees every non-null result, including one that is then judged a
            // failure.
            if (permissionRequestCallback != null) {
                permissionRequestCallback.onRequestResult(result);
            }
            // A missing key reads as -1 and counts as failure. A count of 0 still counts as
            // success.
            int grantCount = result.getInt(KEY_GRANT_COUNT, -1);

            if (grantCount >= 0) {
                ret = REQUEST_RESULT_SUCESS;
            }
        }
        return ret;
    }

    /**
     *
     * <h1>Request dangerous permission</h1>
     *
     * @param context
     * @param packagename
     *            Package name for which permission is requested. If null, then
     *            packagename of the context will be requested permission.
     * @param permissions
     * @return 1 on success, -1 on failure
     * @see RequestPermissionUtils#requestPackagePermissionWithResult(Context, String, String[]) with
     *      a {@link Bundle} to get result
     */
    public static int requestPackagePermission(Context context, String packagename, String[] permissions) {
        return requestPackagePermission(context, packagename, permissions, null);
    }

    /**
     * <h1>Request dangerous permission</h1>
     *
     * @param context
     * @return 1 on success, -1 on failure
     * @see RequestPermissionUtils#requestPackagePermissionWithResult(Context, String,
     *      String[]) with a {@link Bundle} to get result
     */
    public static int requestPackagePermission(Context context) {
        // With null permissions the provider receives only the package name.
        return requestPackagePermission(context, context.getPackageName(), null);
    }

    /**
     * <h1>Request dangerous permission</h1>
     *
     * @param context
     * @param packagename
     *            Package name for which permission is requested
     * @param permissions
     * @return {@link Bundle}, if no exception occured Bundle will be <br>
     *         1. null, if the system call failed. <br>
     *         2. not null, if the call is successful. <br>
     * @see RequestPermissionUtils#requestPackagePermission(Context, String, String[]) with a
     *      {@link PermissionRequestCallback} to get result
     */
    public static Bundle requestPackagePermissionWithResult(Context context, String packagename, String[] permissions) {
        // Unlike requestPackagePermission, a null package name is not replaced here. It throws
        // IllegalArgumentException.
        enforceArguments(context, packagename);
        return realRequestPackagePermission(context, packagename, permissions);
    }

    /**
     * <h1>Request dangerous permission</h1>
     *
     * @param context
     * @return {@link Bundle}, if no exception occured Bundle will be <br>
     *         1. null, if the system call failed. <br>
     *         2. not null, if the call is successful. <br>
     * @see RequestPermissionUtils#requestPackagePermission(Context, String, String[]) with a
     *      {@link PermissionRequestCallback} to get result
     */
    public static Bundle requestPackagePermissionWithResult(Context context) {
        return requestPackagePermissionWithResult(context, context.getPackageName(), null);
    }

    /**
     * Throws IllegalArgumentException for a null context or a null or empty package name.
     */
    private static void enforceArguments(Context context, String packagename) {
        if (context == null || TextUtils.isEmpty(packagename)) {
            throw new IllegalArgumentException(
                    "Bad args, please check context : " + context + ", packagename : " + packagename);
        }
    }

    /**
     * Returns null when the provider is absent, when the call fails, or on any other exception.
     * Callers cannot tell these cases apart.
     */
    @TargetApi(24)
    private static Bundle realRequestPackagePermission(Context context, String packagename, String[] permissions) {
        Bundle ret = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = Uri.parse(PROVIDER_URI);
            // An unstable client keeps this process alive if the provider's process dies during
            // the call.
            ContentProviderClient client = contentResolver.acquireUnstableContentProviderClient(uri);
            if (client == null) {
                Log.e(TAG, "Current system not support this operation.");
                return ret;
            }
            Bundle bundle = new Bundle();
            bundle.putString(PROVIDER_ARG_PACKAGE_NAME, packagename);
            // With null or empty permissions the key is left out, so the bundle carries only the
            // package name.
            if (permissions != null && permissions.length != 0) {
                bundle.putStringArray(PROVIDER_ARG_PERMISSIONS, permissions);
            }
            try {
                ret = client.call(PROVIDER_METHOD_NAME, null, bundle);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing in finally releases the client even when call throws.
                if (null != client) {
                    client.close();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "realRequestPackagePermission: has error");
            e.printStackTrace();
        }
        return ret;
    }
}
