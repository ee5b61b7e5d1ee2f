package cn.dradaria.commonui.widget.tab;

/**
 * 继承自PagerAdapterTab，
 * PagerAdapter的一个替代（用法和PagerAdapter完全一致）
 */
public abstract class NubiaPagerAdapter extends PagerAdapterTab {

}
