/*
 * Provides static helpers for ids. It computes SHA-256 over an optional namespace string followed
 * by optional raw bytes and renders the result as lowercase hex. It also builds and parses
 * '|'-delimited id lists and wraps a map as a one-row Cursor. sha256 relies on toHexString and the
 * mDigits table, and unserialize relies on allZeros to drop ids made only of '0' characters.
 */
package cn.dradaria.upgrade.deviceid;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * Util helper class for id codec, current version:
 *     A hex string version of SHA-256 in most cases.
 */
public class IdCodecer {
    private static final String TAG = "IdCodecer";

    public static final String INVALID_ID = "oooooooo";
    public static final String FAKE_ID = "00000000";

    /**
     * Hashes the UTF-8 bytes of ns followed by buf, skipping whichever part is empty. It returns
     * null when both parts are empty or the digest fails, and otherwise 64 hex characters. Because
     * the parts are just concatenated, ns "ab" with buf {'c'} hashes the same as ns "abc" with no
     * buf.
     */
    static String sha256(String ns, byte[] buf) {
        String sha256 = null;
        
        if (!TextUtils.isEmpty(ns) || (null != buf && buf.length > 0)) {
            try {
                final MessageDigest sha = MessageDigest.getInstance("SHA-256");
                if (!TextUtils.isEmpty(ns)) {
                    sha.update(ns.getBytes("UTF-8"));
                }
                if (null != buf && buf.length > 0) {
                    sha.update(buf);
                }
                sha256 = toHexString(sha.digest());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return sha256;
    }

    /**
     * Emits the high nibble and then the low nibble of each byte, and the mask after the shift
     * removes sign extension. Byte 0xA5 (-91) gives indexes 10 and 5, which is "a5". Null input
     * yields an empty string.
     */
    static String toHexString(byte[] buf) {
        String s = "";

        if (null != buf) {
            StringBuilder sb = new StringBuilder(buf.length * 2);
            for (int i = 0; i < buf.length; i++) {
                sb.append(mDigits[(buf[i] >> 4) & 0x0F]);
                sb.append(mDigits[buf[i] & 0x0F]);
            }
            s = sb.toString();
        }

        return s;
    }

    /**
     * Returns false for null or empty input, so only a non-empty run of '0' characters counts.
     */
    static boolean allZeros(String s) {
        boolean zeros = false;
        
        if (!TextUtils.isEmpty(s)) {
            zeros = true;
            for (int i = 0; i < s.length(); i++) {
                if ('0' != s.charAt(i)) {
                    zeros = false;
                    break;
                }
            }
        }
        
        return zeros;
    }
    
    // Serialize/Unserialize SumKey string from/into a list, to delimit them we use the char '|', all
    // the valid SumKey must not contain it definitely.
    static String serialize(ArrayList<String> ss) {
        // Example: ["ab", null, "cd"] becomes "|ab|cd|". An empty list, or one holding only nulls,
        // becomes "".
        StringBuilder buffer = new StringBuilder();
        
        // each item will be preceded by a '|' sign
        if (null != ss && ss.size() > 0) {
            for (String s : ss) {
                // '|' inside an item is not escaped
                if (null != s) {
                    buffer.append("|").append(s);
                }
            }
            if (buffer.length() > 0) {
                buffer.append("|");
            }
        }
        
        return buffer.toString();
    }

    /**
     * Appends to ss rather than replacing it, and skips items already present, so earlier entries
     * keep their position.
     */
    static void unserialize(String serialized, ArrayList<String> ss, boolean noZeros) {
        if (!TextUtils.isEmpty(serialized) && null != ss) {
            // The leading '|' produces an empty first item, and split with limit 0 drops trailing
            // empties. The emptiness check below skips whatever empty items remain.
            String[] items = serialized.split("\\|", 0);
            if (null != items) {
                for (String item : items) {
                    // If you want black-list some ids, you can filter them here.
                    if (!TextUtils.isEmpty(item)
                            && !ss.contains(item)
                            && !(noZeros && allZeros(item))) {
                        ss.add(item);
                    }
                }
            }
        }
    }
    
    /**
     * Builds a one-row cursor whose columns are the map's keys in its iteration order and whose
     * row holds the matching values. It returns null for a null or empty map.
     */
    static Cursor mapToCursor(Map<String, Object> m) {
        Cursor c = null;

        if (null != m) {
            Set<String> ks = m.keySet();
            if (null != ks && ks.size() > 0) {
                String[] cnames = ks.toArray(new String[0]);
                if (null != cnames && cnames.length > 0) {
                    Object[] cvalues = new Object[cnames.length];
                    for (int i = 0; i < cnames.length; i++) {
                        // A null key is renamed to COL plus its index, and the lookup then uses
                        // that new name. That column's value is therefore whatever the map holds
                        // under the new name, usually null.
                        if (null == cnames[i]) {
                            cnames[i] = "COL" + i;
                        }
                        cvalues[i] = m.get(cnames[i]);
                    }
                    MatrixCursor mc = new MatrixCursor(cnames, 1);
                    mc.addRow(cvalues);
                    c = mc;
                }
            }
        }

        return c;
    }
    
    /**
     * toHexString indexes this table by nibble value, from 0 to 15.
     */
    private static final char[] mDigits = {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9','a', 'b', 'c', 'd', 'e', 'f'
    };

}
