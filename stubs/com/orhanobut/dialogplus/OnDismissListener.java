/*
 * Stand-in for DialogPlus (served only as an AAR): the dialog was closed.
 */
package com.orhanobut.dialogplus;

public interface OnDismissListener {
    void onDismiss(DialogPlus dialog);
}
