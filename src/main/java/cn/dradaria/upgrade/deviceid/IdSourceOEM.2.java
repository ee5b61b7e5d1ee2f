package cn.dradaria.upgrade.deviceid;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

/**
 * Build-in OEM device id source class, reading device ids from an OEM ContentProvider.
 */
public class IdSourceOEM implements DeviceId.IdSource {
    private static final String TAG = "IdSourceOEM";

    public IdSourceOEM() {
    }

    @Override
    public boolean isReady(Context c, Uri cpUri) {
        boolean ready = false;

        if (null != c && null != cpUri) {
            // when Service installed, it may not ready immediately, consider that case if needed.
            if (null != c.getPackageManager().resolveContentProvider(cpUri.getAuthority(), 0)) {
                ready = true;
            }
        }
        
        return ready;
    }

    @Override
    public Cursor obtainIds(final Context c, final Uri cpUri) {
        Cursor devid = null;

        if (null != c && null != cpUri) {
            // The provider runs in another process and may fail, so retry a few times.
            for (int n = 0; n < 3; n++) {
                try {
                    if (Build.VERSION.SDK_INT < 17) {
                        devid = c.getContentResolver().query(cpUri, null, null, null, null);
                    } else {
                        ContentProviderClient cpc = null;
                        // acquire an unstable client so a dying provider does not take us down
                        cpc = c.getContentResolver().acquireUnstableContentProviderClient(cpUri);
                        if (null != cpc) {
                            try {
                                devid = cpc.query(cpUri, null, null, null, null);
                            } catch (Exception exQ) {
                                Log.e(TAG, "Failed to query for remote ids " + exQ);
                            }
                            // close() exists from API 24 on; older releases only have release().
                            if (Build.VERSION.SDK_INT >= 24 && cpc instanceof AutoCloseable) {
                                cpc.close();
                            } else {
                                cpc.release();
                            }
                        }
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "Failed to get remote ids " + ex);
                }

                // A null cursor counts as a failed attempt, just like an exception.
                if (null != devid) {
                    break;
                }

                // No sleep after the last attempt.
                if (n < 2) {
                    try {
                        Thread.sleep(10);
                    } catch (Exception exSleep) {}
                }
            }
        }

        return devid;
    }
}
