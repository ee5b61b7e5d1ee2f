/*
 * Rebuilds YesNoPreference.SavedState objects from a Parcel. The untyped Parcelable.Creator
 * methods forward to the typed createState and newStateArray.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import cn.dradaria.commonui.preference.YesNoPreference;

public final class YesNoPreferenceStateCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel parcel) {
        return createState(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return newStateArray(size);
    }

    public YesNoPreference.SavedState createState(Parcel parcel) {
        return new YesNoPreference.SavedState(parcel);
    }

    public YesNoPreference.SavedState[] newStateArray(int size) {
        // Returns an array of the requested size whose elements all start as null.
        return new YesNoPreference.SavedState[size];
    }
}
