/*
 * Click listener that passes a click to the dialog activity's action listener as onPositiveClick.
 * It does nothing when no listener is set.
 */
package unnamed;

import android.view.View;

import cn.dradaria.commonui.widget.NubiaDialogActivity;

public class PositiveClickListener implements View.OnClickListener {
  public PositiveClickListener(NubiaDialogActivity activity) {
    this.activity = activity;
  }

  final NubiaDialogActivity activity;

  @Override public void onClick(View v) {
    if(NubiaDialogActivity.getActionListener(activity) != null){
      NubiaDialogActivity.getActionListener(activity).onPositiveClick();
    }
  }
}
