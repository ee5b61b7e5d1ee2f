/*
 * Stand-in for DialogPlus (served only as an AAR): a click on a view of the dialog's footer.
 */
package com.orhanobut.dialogplus;

import android.view.View;

public interface OnClickListener {
    void onClick(DialogPlus dialog, View view);
}
