/*
 * Makes new ids by hashing 32 SecureRandom bytes together with a scope string.
 */
package cn.dradaria.paycomponent.utils.deviceId;

import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import java.security.SecureRandom;

public class SwId {
    private static final String TAG = "SwId";

    private static class Holder {
        static final SecureRandom sNG = new SecureRandom();
    }

    static String generateRandomId(String scope) {
        // Only a null scope is replaced; an empty scope is kept, so only the random bytes get
        // hashed.
        if (scope == null) {
            scope = HwId.getSerial(); //使用硬件序列号
            if (TextUtils.isEmpty(scope)) {
                scope = Build.MANUFACTURER +Build.MODEL+ Build.ID + SystemClock.uptimeMillis(); //临时标识
            }
        }
        byte[] bs = new byte[32];
        Holder.sNG.nextBytes(bs);
        String id = IdCodecer.sha256(scope, bs);
        // If hashing fails, the random bytes in hex become the id.
        if (TextUtils.isEmpty(id)) {
            id = IdCodecer.toHexString(bs);
        }
        return TextUtils.isEmpty(id) ? IdCodecer.FAKE_ID : id;
    }

}
