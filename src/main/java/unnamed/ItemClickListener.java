/*
 * Item click listener for a NubiaCharacterListView. It passes the string at the clicked position
 * of the character list to the character listener, if one is set.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import cn.dradaria.commonui.widget.NubiaCharacterListView;

public class ItemClickListener implements AdapterView.OnItemClickListener {
  public ItemClickListener(NubiaCharacterListView listView) {
    this.listView = listView;
  }

  final NubiaCharacterListView listView;

  @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    if (listView.characterListener != null)
      listView.characterListener.onCharacterSelected((String) NubiaCharacterListView.getCharacters(listView).get(position));
  }
}
