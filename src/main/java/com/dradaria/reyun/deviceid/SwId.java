/*
 * Produces a random hex id by hashing a device-derived tag together with 32 fresh secure random
 * bytes.
 */
package com.dradaria.reyun.deviceid;

import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import java.security.SecureRandom;

public class SwId {
    private static final String TAG = "SwId";

    /**
     * The SecureRandom is created on first use, and class initialization makes that thread-safe.
     */
    private static class Holder {
        static final SecureRandom sNG = new SecureRandom();
    }

    static String generateRandomId(String tag) {
        if (tag == null) {
            tag = HwId.getSerial();
            if (TextUtils.isEmpty(tag)) {
                tag = new StringBuilder(String.valueOf(Build.MANUFACTURER))
                        .append(Build.MODEL)
                        .append(Build.ID)
                        .append(SystemClock.uptimeMillis())
                        .toString();
            }
        }
        String id = null;
        byte rb[] = new byte[32];

        Holder.sNG.nextBytes(rb);
        // Normally 64 hex characters; if hashing fails, the 32 random bytes are hex-encoded
        // instead, giving the same length.
        id = IdCodecer.sha256(tag, rb);
        if (TextUtils.isEmpty(id)) {
            id = IdCodecer.toHexString(rb);
        }

        if (TextUtils.isEmpty(id)) {
            id = IdCodecer.FAKE_ID;
        }
        return id;
    }
}
