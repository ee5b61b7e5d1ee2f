/*
 * Rebuilds DialogPreference.SavedState objects from a Parcel when saved view state is restored.
 * The untyped Parcelable.Creator methods forward to the typed createState and newStateArray.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import cn.dradaria.commonui.preference.DialogPreference;

public final class DialogPreferenceStateCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel parcel) {
        return createState(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return newStateArray(size);
    }

    public DialogPreference.SavedState createState(Parcel parcel) {
        return new DialogPreference.SavedState(parcel);
    }

    public DialogPreference.SavedState[] newStateArray(int size) {
        // Returns an array of the requested size whose elements all start as null.
        return new DialogPreference.SavedState[size];
    }
}
