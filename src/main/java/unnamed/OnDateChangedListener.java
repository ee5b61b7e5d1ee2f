package unnamed;

import cn.dradaria.commonui.widget.DatePickerView;

/**
 * Has a single abstract method, so it can be implemented with a lambda.
 */
public interface OnDateChangedListener {
  /**
   * The callback used to indicate the user changed the date.
   *
   * @param view the view associated with this listener
   * @param year the year that was set
   * @param monthOfYear the month that was set
   * @param dayOfMonth the day of the month that was set
   */
  void onDateChanged(DatePickerView view, int year, int monthOfYear, int dayOfMonth);
}
