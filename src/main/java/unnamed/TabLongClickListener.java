package unnamed;

import android.view.View;

import cn.dradaria.commonui.widget.tab.NubiaPagerTab;

/**
 * A long press on a tab; the tab strip does nothing with it, so it is not consumed.
 */
public class TabLongClickListener implements View.OnLongClickListener {
    final NubiaPagerTab tab;
    final int index;

    public TabLongClickListener(NubiaPagerTab tab, int index) {
        this.tab = tab;
        this.index = index;
    }

    @Override
    public boolean onLongClick(View view) {
        return false;
    }
}
