/*
 * Stand-in for DialogPlus (served only as an AAR): holds the dialog's content view.
 */
package com.orhanobut.dialogplus;

import android.view.View;

public class ViewHolder {
    private final View mView;

    public ViewHolder(View view) {
        mView = view;
    }

    View getView() {
        return mView;
    }
}
