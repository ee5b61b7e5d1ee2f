/*
 * Stand-in for blankj's utilcode StringUtils (served only as an AAR).
 */
package com.blankj.utilcode.util;

public final class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
