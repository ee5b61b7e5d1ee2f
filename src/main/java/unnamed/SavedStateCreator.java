/*
 * Parcelable creator that rebuilds DatePickerView.SavedState from a parcel and makes typed arrays
 * of it. The two interface methods hand the work to the public methods below.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import cn.dradaria.commonui.widget.DatePickerView;

public final class SavedStateCreator implements Parcelable.Creator<DatePickerView.SavedState> {
  @Override public DatePickerView.SavedState createFromParcel(Parcel parcel) {
    return createSavedState(parcel);
  }

  @Override public DatePickerView.SavedState[] newArray(int size) {
    return newSavedStateArray(size);
  }

  public DatePickerView.SavedState createSavedState(Parcel parcel) {
    return new DatePickerView.SavedState(parcel);
  }

  public DatePickerView.SavedState[] newSavedStateArray(int size) {
    return new DatePickerView.SavedState[size];
  }
}
