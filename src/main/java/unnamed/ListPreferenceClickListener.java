/*
 * Handles a tap on one item of a list preference's dialog by recording the tapped index, then
 * confirming and closing the dialog.
 */
package unnamed;

import android.content.DialogInterface;

import cn.dradaria.commonui.preference.ListPreference;

public class ListPreferenceClickListener implements DialogInterface.OnClickListener {

    final ListPreference preference;

    public ListPreferenceClickListener(ListPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ListPreference.setClickedIndex(this.preference, which);
        // -1 is DialogInterface.BUTTON_POSITIVE, so an item tap is handled like pressing the
        // positive button.
        this.preference.onClick(dialog, -1);
        dialog.dismiss();
    }
}
