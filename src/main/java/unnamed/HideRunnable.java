/*
 * Runnable that hides the overlay view of a NubiaCharacterListView by setting it to GONE, so it
 * takes no layout space.
 */
package unnamed;

import android.view.View;

import cn.dradaria.commonui.widget.NubiaCharacterListView;

public class HideRunnable implements Runnable {
  public HideRunnable(NubiaCharacterListView listView) {
    this.listView = listView;
  }

  final NubiaCharacterListView listView;

  @Override public void run() {
    NubiaCharacterListView.getOverlayView(listView).setVisibility(View.GONE);
  }
}
