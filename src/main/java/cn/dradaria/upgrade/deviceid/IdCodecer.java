/*
 * Helpers for device-id values. They hash a string plus a byte array into lowercase hex with
 * SHA-256, test whether a string is made only of '0' characters, join a list of ids into one
 * bar-delimited string and split it back, and wrap a map as a one-row cursor. The methods share no
 * state. sha256 formats its digest with toHexString, and unserialize uses allZeros for its
 * skipzero filter. Null input gives a null, empty or false result.
 */
package cn.dradaria.upgrade.deviceid;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class IdCodecer
{
    private static final String TAG         = "IdCodecer";
    public static final String FAKE_ID      = "00000000";
    public static final String INVALID_ID  = "oooooooo";
    /**
     * Lowercase hex alphabet indexed by a 4-bit value, so index 10 yields 'a'.
     */
    private static final char[] mDigits = new char[] {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Feeds the UTF-8 bytes of indicat and then the mac bytes into one digest, so the order of the
     * two parts affects the result. Either part may be missing, but not both. Returns null when
     * both are empty or when hashing throws; otherwise returns a 64-character hex string.
     */
    static String sha256(final String indicat, final byte []mac)
    {
        String sha = null;

        if (!TextUtils.isEmpty(indicat) || (mac != null && mac.length > 0)) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-256");

                if (!TextUtils.isEmpty(indicat)) {
                    md.update(indicat.getBytes("UTF-8"));
                }
                if (mac != null && mac.length > 0) {
                    md.update(mac);
                }

                sha = toHexString(md.digest());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return sha;
    }

    static String toHexString(byte []digest)
    {
        String hex = "";

        if (digest != null) {
            StringBuilder out = new StringBuilder(digest.length * 2);
            for (int i = 0; i < digest.length; i++) {
                // The mask is needed because the shift keeps the sign: byte 0xAB is -85, -85 >> 4
                // is -6, and -6 & 0xF is 10, giving 'a'. The low nibble, 11, gives 'b'.
                out.append(mDigits[(digest[i] >> 4) & 0xF]);
                out.append(mDigits[(digest[i] & 0xF)]);
            }
            hex = out.toString();
        }

        return hex;
    }

    /**
     * True only when s is non-empty and every character is '0': "000" gives true, while "0a0" and
     * "" give false.
     */
    static boolean allZeros(String s)
    {
        boolean zeros = false;

        if (!TextUtils.isEmpty(s)) {
            for (int i = 0; i < s.length(); i++) {
                if ('0' != s.charAt(i)) {
                    zeros = false;
                    break;
                }

                // Reaching the last index without a break means every character matched.
                if (i + 1 == s.length()) {
                    zeros = true;
                }
            }
        }

        return zeros;
    }

    /* id->"|id1|id2..." */
    static String serialize(ArrayList<String> ids)
    {
        // Each non-null id is preceded by a bar, and one closing bar is added at the end, so ["a",
        // null, "b"] becomes "|a|b|". An empty list, or one holding only nulls, gives "".
        StringBuilder sb = new StringBuilder();

        if (ids != null && ids.size() > 0) {
            for (String s : ids) {
                if (s != null) {
                    sb.append("|").append(s);
                }
            }

            if (sb.length() > 0) {
                sb.append("|");
            }
        }

        return sb.toString();
    }

    /* "|id1|id2..." -> id */
    static void unserialize(String encoded, ArrayList<String> ids, boolean skipzero)
    {
        if (!TextUtils.isEmpty(encoded) && ids != null) {
            // The bar is escaped because split takes a regex. The leading bar yields an empty
            // first token, which the loop skips, so "|a|b|a|" adds a and b once each.
            String[] splits = encoded.split("\\|", 0);

            if (splits != null) {
                for (String s : splits) {
                    // Ids already in the list, including ones present before the call, are not
                    // added again. Results are appended to the list, not written in place of it.
                    if (TextUtils.isEmpty(s) || ids.contains(s)) {
                        continue;
                    }
                    if (skipzero && allZeros(s)) {
                        continue;
                    }
                    ids.add(s);
                }
            }
        }
    }

    //========== Map to Cursor
    static Cursor mapToCursor(Map<String, Object> map)
    {
        Cursor cursor = null;

        if (map != null) {
            Set<String> names = map.keySet();

            if (names != null && names.size() > 0) {
                // Column order follows the key set's iteration order, and values are read in that
                // same order, so each column gets its own key's value.
                String[] colnames = names.toArray(new String[0]);

                if (colnames != null && colnames.length > 0) {
                    int size = colnames.length;
                    Object[] values = new Object[size];

                    for (int i = 0; i < size; i++) {
                        if (colnames[i] == null) {
                            colnames[i] = "COL" + i;
                        }
                        values[i] = map.get(colnames[i]);
                    }
                    // Builds a cursor with exactly one row holding every value; the caller owns
                    // the cursor and closes it.
                    MatrixCursor mc = new MatrixCursor(colnames, 1);

                    mc.addRow(values);
                    cursor = mc;
                }
            }
        }

        return cursor;
    }
}
