/*
 * Touch listener for a NubiaCharacterListView that reacts only to touches outside its window.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import cn.dradaria.commonui.widget.NubiaCharacterListView;

public class HideOnTouchListener implements View.OnTouchListener {
  public HideOnTouchListener(NubiaCharacterListView listView) {
    this.listView = listView;
  }

  final NubiaCharacterListView listView;

  @Override public boolean onTouch(View v, MotionEvent event) {
    int action = event.getAction();
    if(action == MotionEvent.ACTION_OUTSIDE) {
      boolean isShow = NubiaCharacterListView.isShowing(listView);
      // The overlay is hidden only when the list view reports that it is not showing.
      if(!isShow)
        NubiaCharacterListView.getOverlayView(listView).setVisibility(View.GONE);
      // Outside touches are consumed whether or not the overlay was hidden. Other events return
      // false, so they pass on.
      return true;
    }
    return false;
  }
}
