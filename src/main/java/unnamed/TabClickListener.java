package unnamed;

import android.view.View;

import cn.dradaria.commonui.widget.tab.NubiaPagerTab;

/**
 * A tap on tab i shows that page of the tab strip's pager.
 */
public class TabClickListener implements View.OnClickListener {
    final NubiaPagerTab tab;
    final int index;

    public TabClickListener(NubiaPagerTab tab, int index) {
        this.tab = tab;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        NubiaPagerTab.getViewPager(tab).setCurrentItem(NubiaPagerTab.mirrorPositionFor(tab, index));
    }
}
