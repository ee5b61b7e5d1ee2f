/*
 * List adapter for a NubiaCharacterListView. It shows each string of its list in the name text
 * view of an inflated item layout. setItems swaps the list and notifies observers so the list
 * redraws.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dradaria.commonui.R;
import cn.dradaria.commonui.widget.NubiaCharacterListView;

import java.util.ArrayList;

public class CharacterAdapter extends BaseAdapter {
  final NubiaCharacterListView listView;
  private Context context;
  private ArrayList<String> items;

  /**
   * The list is taken as a raw type and kept by reference, without copying.
   */
  public CharacterAdapter(NubiaCharacterListView listView, Context context, ArrayList items) {
    this.listView = listView;
    this.context = context;
    this.items = items;
  }

  @Override public int getCount() {
    // A null list counts as empty.
    return items == null ? 0 : items.size();
  }

  @Override public Object getItem(int position) {
    // Throws on a null list or on a position outside the list.
    return items.get(position);
  }

  @Override public long getItemId(int position) {
    // The position doubles as the item id.
    return position;
  }

  @Override public View getView(int position, View converView, ViewGroup parent) {
    // A recycled row is reused; a new row is inflated only when none is given.
    if (converView == null) {
      converView = View.inflate(context, R.layout.nubia_char_list_view_item, null);
    }
    TextView name = (TextView) converView.findViewById(R.id.name);
    name.setText((String) getItem(position));
    return converView;
  }

  public void setItems(ArrayList<String> items) {
    this.items = items;
    notifyDataSetChanged();
  }
}
