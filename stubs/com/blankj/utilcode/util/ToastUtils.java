/*
 * Stand-in for blankj's utilcode ToastUtils (served only as an AAR): a short toast of a string
 * resource, through the Application that Utils.init was given.
 */
package com.blankj.utilcode.util;

import android.widget.Toast;

public final class ToastUtils {

    public static void showShort(int resId) {
        Toast.makeText(Utils.getApp(), resId, Toast.LENGTH_SHORT).show();
    }
}
