package unnamed;

import android.os.Parcel;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

import cn.dradaria.commonui.recyclerview.widget.RecyclerView$SavedState;

/**
 * Restores a RecyclerView$SavedState with the class loader it is given.
 */
public class SavedStateCreatorCallbacks implements ParcelableCompatCreatorCallbacks<RecyclerView$SavedState> {

    @Override
    public RecyclerView$SavedState createFromParcel(Parcel in, ClassLoader loader) {
        return new RecyclerView$SavedState(in, loader);
    }

    @Override
    public RecyclerView$SavedState[] newArray(int size) {
        return new RecyclerView$SavedState[size];
    }
}
