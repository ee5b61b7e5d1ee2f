package cn.dradaria.commonui.widget.tab;

/**
 * 继承自FragmentPagerAdapterTab。
 */
public abstract class NubiaFragmentPagerAdapter extends FragmentPagerAdapterTab {

}
