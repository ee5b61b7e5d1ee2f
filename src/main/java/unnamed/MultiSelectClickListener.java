/*
 * Keeps a multi-select list preference's selected values in step with its dialog's checkboxes.
 * Checking an item adds the entry value at that position, and unchecking removes it.
 */
package unnamed;

import android.content.DialogInterface;

import cn.dradaria.commonui.preference.MultiSelectListPreference;

public class MultiSelectClickListener implements DialogInterface.OnMultiChoiceClickListener {

    final MultiSelectListPreference preference;

    public MultiSelectClickListener(MultiSelectListPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        if (isChecked) {
            // The changed flag is OR-ed with the boolean that add or remove returns. Once any call
            // reports a change, the flag stays true for the rest of the dialog. A call that
            // returns false leaves the flag as it was.
            MultiSelectListPreference.setPreferenceChanged(this.preference, MultiSelectListPreference.isPreferenceChanged(this.preference)
                    | MultiSelectListPreference.getSelectedValues(this.preference).add(MultiSelectListPreference.getEntryValuesOf(this.preference)[which].toString()));
        } else {
            MultiSelectListPreference.setPreferenceChanged(this.preference, MultiSelectListPreference.isPreferenceChanged(this.preference)
                    | MultiSelectListPreference.getSelectedValues(this.preference).remove(MultiSelectListPreference.getEntryValuesOf(this.preference)[which].toString()));
        }
    }
}
