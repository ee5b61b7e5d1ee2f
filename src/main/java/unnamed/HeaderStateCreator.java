/*
 * Rebuilds PreferenceActivity.Header objects from a Parcel. The untyped Parcelable.Creator methods
 * forward to the typed createState and newStateArray.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import cn.dradaria.commonui.preference.PreferenceActivity;

public final class HeaderStateCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel parcel) {
        return createState(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return newStateArray(size);
    }

    public PreferenceActivity.Header createState(Parcel parcel) {
        return new PreferenceActivity.Header(parcel);
    }

    public PreferenceActivity.Header[] newStateArray(int size) {
        // Returns an array of the requested size whose elements all start as null.
        return new PreferenceActivity.Header[size];
    }
}
