/*
 * Runnable that dismisses the list view's popup window if there is one, and does nothing
 * otherwise.
 */
package unnamed;

import cn.dradaria.commonui.widget.NubiaCharacterListView;

public class DismissRunnable implements Runnable {
  public DismissRunnable(NubiaCharacterListView listView) {
    this.listView = listView;
  }

  final NubiaCharacterListView listView;

  @Override public void run() {
    if (NubiaCharacterListView.getPopupWindow(listView) != null){
      NubiaCharacterListView.getPopupWindow(listView).dismiss();
    }
  }
}
