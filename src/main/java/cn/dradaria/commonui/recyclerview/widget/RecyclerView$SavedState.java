package cn.dradaria.commonui.recyclerview.widget;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompat;
import android.view.AbsSavedState;

import unnamed.SavedStateCreatorCallbacks;

public class RecyclerView$SavedState extends AbsSavedState
{
    public static final Parcelable.Creator<RecyclerView$SavedState> CREATOR = ParcelableCompat
            .newCreator(new SavedStateCreatorCallbacks());
    Parcelable layoutState;

    public RecyclerView$SavedState(Parcel parcel, ClassLoader loader)
    {
        super(parcel, loader);
        // With no loader given, fall back to the one that loaded this class so the class of the
        // saved layout state can still be found.
        ClassLoader cl = loader;
        if (cl == null)
        {
            cl = RecyclerView$SavedState.class.getClassLoader();
        }
        layoutState = parcel.readParcelable(cl);
    }

    RecyclerView$SavedState(Parcelable superState)
    {
        super(superState);
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        super.writeToParcel(out, flags);
        // Written after the superclass state, matching the read order in the parcel constructor.
        out.writeParcelable(layoutState, 0);
    }

    void copyFrom(RecyclerView$SavedState other)
    {
        layoutState = other.layoutState;
    }
}
