/*
 * Rebuilds EditTextPreference.SavedState objects from a Parcel when saved view state is restored.
 * The untyped Parcelable.Creator methods forward to the typed createState and newStateArray.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import cn.dradaria.commonui.preference.EditTextPreference;

public final class EditTextPreferenceStateCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel parcel) {
        return createState(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return newStateArray(size);
    }

    public EditTextPreference.SavedState createState(Parcel parcel) {
        return new EditTextPreference.SavedState(parcel);
    }

    public EditTextPreference.SavedState[] newStateArray(int size) {
        // Returns an array of the requested size whose elements all start as null.
        return new EditTextPreference.SavedState[size];
    }
}
