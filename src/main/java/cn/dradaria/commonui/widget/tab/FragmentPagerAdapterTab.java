/*
 * An abstract subtype of PagerAdapterTab that adds no members of its own.
 */
package cn.dradaria.commonui.widget.tab;

public abstract class FragmentPagerAdapterTab extends PagerAdapterTab {

    /**
     * 支持PagerAdapter的用法。
     */
}
