/*
 * Rebuilds MultiSelectListPreference.SavedState objects from a Parcel. The untyped
 * Parcelable.Creator methods forward to the typed createState and newStateArray.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import cn.dradaria.commonui.preference.MultiSelectListPreference;

public final class MultiSelectStateCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel parcel) {
        return createState(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return newStateArray(size);
    }

    public MultiSelectListPreference.SavedState createState(Parcel parcel) {
        return new MultiSelectListPreference.SavedState(parcel);
    }

    public MultiSelectListPreference.SavedState[] newStateArray(int size) {
        // Returns an array of the requested size whose elements all start as null.
        return new MultiSelectListPreference.SavedState[size];
    }
}
