/*
 * Wheel listener that stores the year wheel's value on a DatePickerView and rebuilds the dependent
 * lists. Lunar mode refreshes months and days and then reports the change. Solar mode refreshes
 * days, reports the change, and then updates the solar display.
 */
package unnamed;

import cn.dradaria.commonui.widget.DatePickerView;
import cn.dradaria.commonui.widget.WheelView;

public class YearWheelListener implements OnWheelChangedListener {
  public YearWheelListener(DatePickerView picker) {
    this.picker = picker;
  }

  final DatePickerView picker;

  @Override public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
    // The year value is stored unchanged in both modes, unlike the solar month offset.
    if (picker.lunarMode) {
      DatePickerView.setYear(picker,newValue);
      picker.updateLunarMonths();
      picker.updateLunarDays();
      picker.notifyDateChanged();
    } else {
      DatePickerView.setYear(picker,newValue);
      picker.updateSolarDays();
      picker.notifyDateChanged();
      picker.updateSolarDisplay();
    }
  }
}
