/*
 * Wheel listener that stores the day wheel's new value on a DatePickerView and then calls
 * notifyDateChanged.
 */
package unnamed;

import cn.dradaria.commonui.widget.DatePickerView;
import cn.dradaria.commonui.widget.WheelView;

public class DayWheelListener implements OnWheelChangedListener {
  public DayWheelListener(DatePickerView picker) {
    this.picker = picker;
  }

  final DatePickerView picker;

  @Override public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
    DatePickerView.setDay(picker,newValue);
    picker.notifyDateChanged();
  }
}
