/*
 * Reads device ids from the content provider that a Uri names, as one IdSource. isReady checks
 * that a provider for the Uri's authority is installed. obtainIds queries that provider for all
 * columns, with up to three attempts. obtainIds does not check readiness itself; when no provider
 * answers, it returns null after its attempts.
 */
package cn.dradaria.upgrade.deviceid;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

public class IdSourceOEM implements DeviceId.IdSource
{
    private static final String TAG = "IdSourceOEM";

    @Override
    public boolean isReady(Context ctx, Uri uri)
    {
        return (ctx != null && uri != null
                && ctx.getPackageManager().resolveContentProvider(uri.getAuthority(), 0) != null);
    }

    @Override
    public Cursor obtainIds(Context ctx, Uri uri)
    {
        Cursor data = null;

        if (ctx != null && uri != null) {
            // Up to three attempts, stopping at the first non-null cursor. The 10 ms waits come
            // only between attempts, so the worst case adds about 20 ms.
            for (int n = 0; n < 3; n++) {
                try {
                    if (Build.VERSION.SDK_INT < 17) {
                        data = ctx.getContentResolver().query(uri, null, null, null, null);
                    } else {
                        ContentProviderClient cpc = null;

                        // If the provider's process dies, an unstable client makes the query fail
                        // with an exception rather than taking this process down. The client is
                        // closed or released after the query, but the returned cursor stays with
                        // the caller.
                        cpc = ctx.getContentResolver().acquireUnstableContentProviderClient(uri);
                        if (cpc != null) {
                            try {
                                data = cpc.query(uri, null, null, null, null);
                            } catch (Exception e) {
                                Log.e(TAG, "Failed to query for remote ids " + e);
                            }
                            // close() exists only from API 24, so older versions must use
                            // release().
                            if (Build.VERSION.SDK_INT >= 24
                                    && cpc instanceof AutoCloseable) {
                                cpc.close();
                            } else {
                                cpc.release();
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Failed to get remote ids " + e);
                }

                if (data != null) {
                    break;
                }

                if (n < 2) {
                    try {
                        Thread.sleep(10);
                    } catch (Exception e) { }
                }
            }
        }

        return data;
    }
}
