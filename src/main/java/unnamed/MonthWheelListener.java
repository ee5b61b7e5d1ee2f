/*
 * Wheel listener that stores the month wheel's value on a DatePickerView. It then refreshes the
 * day list for the active calendar and reports the change.
 */
package unnamed;

import cn.dradaria.commonui.widget.DatePickerView;
import cn.dradaria.commonui.widget.WheelView;

public class MonthWheelListener implements OnWheelChangedListener {
  public MonthWheelListener(DatePickerView picker) {
    this.picker = picker;
  }

  final DatePickerView picker;

  @Override public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
    if (picker.lunarMode) {
      DatePickerView.setMonth(picker,newValue);
      picker.updateLunarDays();
      picker.notifyDateChanged();
    } else {
      // In solar mode, wheel values are one higher than the stored month, so wheel value 3 stores
      // 2. Lunar values are stored as they come.
      DatePickerView.setMonth(picker,newValue-1);
      picker.updateSolarDays();
      picker.notifyDateChanged();
      picker.updateSolarDisplay();
    }
  }
}
