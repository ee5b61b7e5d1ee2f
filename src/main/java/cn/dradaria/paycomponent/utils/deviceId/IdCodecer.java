/*
 * Helpers for the device ids: SHA-256 hashing to lowercase hex, a check for strings made only of
 * '0', and a '|'-delimited list format that serialize writes and unserialize reads back.
 */
package cn.dradaria.paycomponent.utils.deviceId;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.ArrayList;

public class IdCodecer {
    private static final String TAG = "IdCodecer";
    static final String FAKE_ID = "00000000";

    /**
     * Hashes the UTF-8 bytes of scope followed by data, so either may be empty but not both.
     * Returns 64 hex chars, or null when both are empty or the digest fails.
     */
    static String sha256(String scope, byte[] data) {
        String ret = null;
        if(TextUtils.isEmpty(scope) && (data==null || data.length<=0)) {
            return ret;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            if (!TextUtils.isEmpty(scope)) {
                md.update(scope.getBytes("UTF-8"));
            }
            if(data!=null && data.length>0) {
                md.update(data);
            }
            ret = toHexString(md.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    static String toHexString(byte[] bs) {
        String s = "";
        if (bs != null) {
            StringBuilder sb = new StringBuilder(bs.length * 2);
            for (int i = 0; i < bs.length; i++) {
                // The mask after shifting drops sign extension: byte 0xF5 (-11) shifts to -1 and
                // masks to 15, giving "f5".
                sb.append(mDigits[(bs[i] >> 4) & 0xf]);
                sb.append(mDigits[(bs[i] & 0xf)]);
            }
            s = sb.toString();
        }
        return s;
    }

    /**
     * Null or empty counts as false, so only a non-empty run of '0' returns true.
     */
    static boolean allZeros(String s) {
        if(!TextUtils.isEmpty(s)) {
            for (int i = 0; i < s.length(); i++) {
                if ('0' != s.charAt(i)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    static String serialize(ArrayList<String> ss) {
        StringBuilder sb = new StringBuilder();
        if (ss != null && ss.size() > 0) {
            for (String s : ss) {
                if (s != null) {
                    // Every item gets a leading '|' and one more closes the string: ["ab", null,
                    // "cd"] gives "|ab|cd|", and a list with no non-null items gives "".
                    sb.append("|").append(s);
                }
            }
            if (sb.length() > 0) {
                sb.append("|");
            }
        }
        return sb.toString();
    }

    static void unserialize(String ds, ArrayList<String> out, boolean checkAllZeros) {
        if (!TextUtils.isEmpty(ds) && out != null) {
            // "|ab|cd|" splits to "", "ab", "cd"; split drops trailing empties, and the leading
            // empty piece is skipped below.
            String[] arr = ds.split("\\|");
            if (arr != null) {
                for (String s : arr) {
                    // Appends to out without clearing it and skips entries already present, so
                    // repeated calls merge lists without duplicates.
                    if (!TextUtils.isEmpty(s) && !out.contains(s) && !(checkAllZeros && allZeros(s))) {
                        out.add(s);
                    }
                } // end of for
            }
        }
    }


    private static final char[] mDigits = {
        '0', '1', '2', '3', '4', '5', '6', '7',
        '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

}
