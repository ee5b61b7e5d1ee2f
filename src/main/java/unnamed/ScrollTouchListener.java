/*
 * Touch listener that cancels the list view's pending hide runnable while a finger is down or
 * moving, and schedules hiding again when the finger lifts.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import cn.dradaria.commonui.widget.NubiaCharacterListView;

public class ScrollTouchListener implements View.OnTouchListener {
  public ScrollTouchListener(NubiaCharacterListView listView) {
    this.listView = listView;
  }

  final NubiaCharacterListView listView;

  @Override public boolean onTouch(View v, MotionEvent event) {
    switch(event.getAction()){
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_MOVE:
        NubiaCharacterListView.getCallbackHandler(listView).removeCallbacks(NubiaCharacterListView.getHideRunnable(listView));
        break;
      case MotionEvent.ACTION_UP:
        NubiaCharacterListView.scheduleHide(listView);
        break;
      default:
        break;
    }
    // Always returns false, so the event still reaches the view's own touch handling.
    return false;
  }
}
