/*
 * Hex-encodes bytes, hashes a key together with extra bytes by SHA-256, detects strings made only
 * of '0', and packs a list of ids into one pipe-delimited string and back.
 */
package com.dradaria.reyun.deviceid;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;

public class IdCodecer {
    private static final String TAG = "IdCodecer";

    private static final char[] mDigits = {
        '0', '1', '2', '3', '4', '5', '6', '7',
        '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    static final String FAKE_ID = "00000000";

    /**
     * Feeds the key's UTF-8 bytes, then the extra bytes, into one SHA-256 digest and returns 64
     * lowercase hex characters; returns null when both inputs are empty or hashing throws.
     */
    static String sha256(String key, byte[] randomBytes) {
        String s = null;

        if (!TextUtils.isEmpty(key) || (randomBytes != null && randomBytes.length > 0)) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-256");

                if (!TextUtils.isEmpty(key)) {
                    md.update(key.getBytes("UTF-8"));
                }
                if (randomBytes != null && randomBytes.length > 0) {
                    md.update(randomBytes);
                }

                s = toHexString(md.digest());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return s;
    }

    static String toHexString(byte[] bytes) {
        if (bytes != null) {
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (int i = 0; i < bytes.length; i++) {
                // Masking after the shift drops sign extension, so byte -85 (0xAB) gives index 10
                // then 11, i.e. "ab".
                sb.append(mDigits[(bytes[i] >> 4) & 0x0f]);
                sb.append(mDigits[bytes[i] & 0x0f]);
            }
            return sb.toString();
        }
        return "";
    }

    static boolean allZeros(String id) {
        // A null or empty string is not all zeros; "000" is.
        if (!TextUtils.isEmpty(id)) {
            for (int i = 0; i < id.length(); i++) {
                if ('0' != id.charAt(i)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    static String serialize(ArrayList<String> ids) {

        StringBuilder sb = new StringBuilder();
        if (ids != null && ids.size() > 0) {
            Iterator<String> it = ids.iterator();
            while (it.hasNext()) {
                String id = it.next();
                if (id != null) {
                    // Each non-null id gets a leading pipe and one closing pipe is added at the
                    // end, so [a, null, b] becomes "|a|b|" and an empty or all-null list gives "".
                    sb.append("|").append(id);
                }
            }

            if (sb.length() > 0) {
                sb.append("|");
            }
        }
        return sb.toString();
    }

    static void unserialize(String sresult, ArrayList<String> ids, boolean ignoreAllZeros) {
        if (!TextUtils.isEmpty(sresult) && ids != null) {
            // Splitting "|a|b|a|" yields an empty first piece, skipped below, and drops trailing
            // empties; ids already in the list, including earlier pieces, are skipped, so only a
            // and b are appended.
            String[] array = sresult.split("\\|", 0);
            if (array != null) {
                for (String tmp : array) {
                    if (!TextUtils.isEmpty(tmp) && !ids.contains(tmp)) {
                        //Filter all zeros
                        if (ignoreAllZeros) {
                            if (!allZeros(tmp)) {
                                ids.add(tmp);
                            }
                        } else {
                            ids.add(tmp);
                        }
                    }
                }
            }
        }
    }
}
