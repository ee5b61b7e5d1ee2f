/*
 * A PagerAdapter base that can also give each page an optional icon, which NubiaPagerTab shows
 * beside the page title.
 */
package cn.dradaria.commonui.widget.tab;

import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;

/**
 * 继承自PagerAdapter用法，
 * 可以提供Icon用法pageTitle
 */

public abstract class PagerAdapterTab extends PagerAdapter {

    /**
     * 可以提供drawable作为pageTitle的前置图标。
     */
    public Drawable getIcon(int position) {
        // No icon by default, so the tab item's image view is given a null drawable.
        return null;
    }
}
