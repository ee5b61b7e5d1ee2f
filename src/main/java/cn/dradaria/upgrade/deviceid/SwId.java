package cn.dradaria.upgrade.deviceid;

import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import java.security.SecureRandom;

/**
 * Helper class to generate Software-Side Id.
 */
public class SwId {
    private static final String TAG = "SwId";
    
    private static class Holder {
        /**
         * Created on first use of Holder rather than when SwId loads.
         */
        static final SecureRandom sNG = new SecureRandom();
    }
    
    // If the scope specified, we will used it to generate the id, otherwise we use serial
    // number of your device if possible, or fake some thing ...
    static String generateRandomId(String scope) {
        if (null == scope) {
            // the serial may be unavailable, fall back to build info and uptime
            scope = HwId.getSerial();
            if (TextUtils.isEmpty(scope)) {
                scope = Build.MANUFACTURER + Build.MODEL + Build.ID + SystemClock.uptimeMillis();
            }
        }
        
        // The 32 random bytes make every call return a new id, even for the same scope; scope only
        // adds input to the hash. An empty non-null scope is kept, so only the bytes are hashed.
        byte[] buf = new byte[32];
        Holder.sNG.nextBytes(buf);
        
        String id = IdCodecer.sha256(scope, buf);
        if (TextUtils.isEmpty(id)) {
            // Used when hashing fails: the 64 hex chars of the raw bytes.
            id = IdCodecer.toHexString(buf);
        }

        if (TextUtils.isEmpty(id)) {
            id = IdCodecer.FAKE_ID;
        }
        
        return id;
    }
}
