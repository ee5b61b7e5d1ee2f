/*
 * Rebuilds ListPreference.SavedState objects from a Parcel. The untyped Parcelable.Creator methods
 * forward to the typed createState and newStateArray.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import cn.dradaria.commonui.preference.ListPreference;

public final class ListPreferenceStateCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel parcel) {
        return createState(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return newStateArray(size);
    }

    public ListPreference.SavedState createState(Parcel parcel) {
        return new ListPreference.SavedState(parcel);
    }

    public ListPreference.SavedState[] newStateArray(int size) {
        // Returns an array of the requested size whose elements all start as null.
        return new ListPreference.SavedState[size];
    }
}
