/*
 * Asks a system content provider to request permissions for a given package and returns the
 * provider's reply Bundle. Arguments are checked first. The provider is reached through an
 * unstable client, called once with the package name and optional permission list, and released
 * afterwards.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

public class PermissionRequestUtil {
    public static Bundle requestPermissions(Context context, String pkgName, String[] permissions) {
        checkArgs(context, pkgName);
        return PermissionRequestUtil.callPermissionProvider(context, pkgName, permissions);
    }

    /**
     * Fails fast with IllegalArgumentException on a null context or empty package name, before any
     * provider lookup.
     */
    private static void checkArgs(Context context, String pkgName) {
        if((context == null) || TextUtils.isEmpty(pkgName)) {
            throw new IllegalArgumentException("Bad args, please check context : " + context + ", packagename : " + pkgName);
        }
    }

    /**
     * API level 24 is where ContentProviderClient.close(), used in the finally block, became
     * available.
     */
    @TargetApi(24)
    private static Bundle callPermissionProvider(Context context, String pkgName, String[] permissions) {
        Bundle resultBundle = null;
        ContentProviderClient client = context.getContentResolver().acquireUnstableContentProviderClient(Uri.parse("content://cn.dradaria.security.permission.requester"));
        // Null means nothing answers this provider authority on the device, so the caller gets
        // null.
        if(client == null) {
            Log.e("PermissionRequestUtil", "Current system not support this operation.");
            return null;
        }
        Bundle extras = new Bundle();
        extras.putString("packagename", pkgName);
        // The permissions key is left out for a null or empty array.
        if((permissions != null) && (permissions.length != 0)) {
            extras.putStringArray("permissions", permissions);
        }
        // Any failure in the call is printed and yields null. The finally block releases the
        // client on both paths.
        try {
            resultBundle=client.call("requestPermission", null, extras);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            client.close();
        }
        return resultBundle;
    }

}
