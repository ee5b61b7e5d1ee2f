/*
 * Encrypts and decrypts strings with AES in CBC mode and PKCS5 padding; formatAuthInfo first
 * forces both the key and the IV strings to exactly 16 characters.
 */
package com.dradaria.reyun.utils;

import com.dradaria.reyun.utils.aes.Aes;
import com.dradaria.reyun.utils.aes.PaddingMode;

public class NetWorkUtil {
    private static final int AUTH_INFO_LENGTH = 16;
    private static final int AUTH_SUFFIX_CODE = 0;

    public static String toAes(String key, String iv, String content) throws Exception {
        Aes aes = new Aes(PaddingMode.PKCS5Padding);
        return aes.cbc_encrypt(formatAuthInfo(key), formatAuthInfo(iv), content);
    }

    public static String toDeAes(String key, String iv, String content) throws Exception {
        Aes aes = new Aes(PaddingMode.PKCS5Padding);
        return aes.cbc_decrypt(formatAuthInfo(key), formatAuthInfo(iv), content);
    }

    /**
     * Longer input is cut to 16 characters and shorter input is padded on the right with zeros:
     * "abc" uses the format "%013d" on 0 and becomes "abc0000000000000".
     */
    private static String formatAuthInfo(String authInfo) {
        int authInfoLen = authInfo.length();

        if (authInfoLen > AUTH_INFO_LENGTH) {
            authInfo = authInfo.substring(0, AUTH_INFO_LENGTH);
        } else if (authInfoLen < AUTH_INFO_LENGTH) {
            authInfo = authInfo + String.format("%0" + (AUTH_INFO_LENGTH - authInfoLen) + "d", AUTH_SUFFIX_CODE);
        }

        return authInfo;
    }
}
