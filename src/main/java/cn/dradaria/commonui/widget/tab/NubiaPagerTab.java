/*
 * A horizontally scrolling tab strip that follows a ViewPager. setViewPager registers the strip as
 * the pager's page listener and builds one inflated item per adapter page, each showing the
 * adapter's icon and title at a fixed 90dp width. Pager scroll callbacks store the current
 * position and fraction and invalidate the view, and onDraw then recomputes the indicator bounds
 * through updateIndicator and draws the styled drawable near the bottom edge. Page selection moves
 * the selected state between items, which changes each title's colour through a selected/normal
 * ColorStateList, and scrolls the strip so the chosen tab is centred. In right-to-left layouts,
 * pager positions are mirrored before use.
 */
package cn.dradaria.commonui.widget.tab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.commonui.R;

import java.util.ArrayList;

import unnamed.TabClickListener;
import unnamed.TabLongClickListener;

/**
 * 继承自HorizontalScrollView,
 * 支持Drawable作为指示器，
 * 支持选中与未选中状态下的颜色设置。
 */

public class NubiaPagerTab extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private Context context;
    private ViewPager viewPager;

    private Drawable indicatorDrawable;
    private Rect indicatorBounds = new Rect();
    /**
     * Label TextView of each added tab, appended in order by addTab.
     */
    private ArrayList<TextView> tabViews;
    private ColorStateList textColors;
    private int activatedColor;
    private int normalColor;

    private LinearLayout tabContainer;

    /**
     * Index of the item currently marked selected, or -1 before any page has been reported; the
     * first scroll callback uses -1 to select the initial tab.
     */
    private int selectedPosition = -1;
    private int tabCount = 0;
    /**
     * Latest scrolled page (already mirrored for RTL) and the fraction from 0 to 1 toward the next
     * page, both set by onPageScrolled and read by updateIndicator while drawing.
     */
    private int currentPosition = 0;
    private float positionOffset = 0.0f;

    /**
     * Pixel sizes derived from dp in the constructor: bar height 3dp, tab width 90dp and a 1dp gap
     * between the bar and the bottom edge; tabLabelWidth is the bar's fixed width, taken from the
     * style attribute.
     */
    private int indicatorHeight = 0;
    private float tabLabelWidth = 0;
    private int tabWidth = 0;
    private int indicatorThickness = 0;

    public NubiaPagerTab(final Context context) {
        this(context, null);
        this.context = context;
        tabViews = new ArrayList<>();
    }

    public NubiaPagerTab(final Context context, final AttributeSet attrs) {
        this(context, attrs, R.attr.nubiaPagerTabStyle);
        this.context = context;
        tabViews = new ArrayList<>();
    }

    public NubiaPagerTab(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.NubiaPagerTab, defStyle, 0);
        int defaultWidth = getResources().getDimensionPixelSize(R.dimen.nubia_tab_label_width);
        tabLabelWidth = a.getDimensionPixelSize(R.styleable.NubiaPagerTab_tabLabelWidth, defaultWidth);
        activatedColor = a.getColor(R.styleable.NubiaPagerTab_tabActivatedColor,
                getResources().getColor(R.color.nubia_activated_red));
        normalColor = a.getColor(R.styleable.NubiaPagerTab_tabNormalColor,
                getResources().getColor(R.color.nubia_secondary_text_default_material_light));
        // The selected state comes first so selected titles get activatedColor; the second entry
        // is the fallback for every other state, because the first matching entry wins.
        textColors = new ColorStateList(new int[][]{new int[]{android.R.attr.state_selected}, new int[]{0}}, new int[]{activatedColor, normalColor});
        indicatorDrawable = a.getDrawable(R.styleable.NubiaPagerTab_tabIndicator);
        a.recycle();

        // Makes the tab container at least as wide as the viewport when the tabs take up less
        // room.
        setFillViewport(true);
        indicatorHeight = dpToPx(3);
        tabWidth = dpToPx(90);
        indicatorThickness = dpToPx(1);

        tabContainer = new LinearLayout(context);
        LayoutParams tabContainerParam = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        tabContainerParam.gravity = Gravity.CENTER;
        addView(tabContainer, tabContainerParam);
    }

    /**
     * The pager's adapter must extend PagerAdapterTab or the cast throws. Tabs are built only
     * here, and this view registers itself as the pager's page listener, so the indicator and the
     * selection follow the pager.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.setOnPageChangeListener(this);
        populateTabs((PagerAdapterTab) this.viewPager.getAdapter());
    }

    /**
     * Clears existing items and adds one per adapter page, so a later setViewPager call rebuilds
     * the strip; tabCount is what onDraw and updateIndicator bound their work by.
     */
    private void populateTabs(PagerAdapterTab adapter) {
        tabContainer.removeAllViews();

        tabCount = adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            Drawable icon = adapter.getIcon(i);
            CharSequence pageTitle = adapter.getPageTitle(i);
            addTab(icon, pageTitle, i);
        }
    }

    private void addTab(Drawable icon, CharSequence pageTitle, int i) {
        // Each item layout supplies an image view, a title view and a label view; the title gets
        // the selection-aware colour list, so its colour follows the item's selected state.
        View tabItem = LayoutInflater.from(context).inflate(R.layout.nubia_tab_item, null);
        ImageView imageView = (ImageView) tabItem.findViewById(R.id.nubia_tab_image);
        TextView titleView = (TextView) tabItem.findViewById(R.id.nubia_tab_title);
        final TextView labelView = (TextView) tabItem.findViewById(R.id.nubia_tab_label);
        tabViews.add(labelView);

        imageView.setImageDrawable(icon);
        titleView.setText(pageTitle);
        if (textColors != null) {
            titleView.setTextColor(textColors);
        }

        labelView.setText(tabViews.get(i).getText());
        labelView.setVisibility(tabViews.get(i).getVisibility());

        // Click handling lives in outside listener classes that are given this strip and the child
        // index i.
        tabItem.setOnClickListener(new TabClickListener(this, i));
        tabItem.setOnLongClickListener(new TabLongClickListener(this, i));

        // Each item gets the same fixed width and the full height of the strip.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                tabWidth,
                ViewGroup.LayoutParams.MATCH_PARENT);
        tabContainer.addView(tabItem, layoutParams);
    }

    /**
     * Computes only the horizontal bounds of the indicator: a bar tabLabelWidth wide, centred
     * under the current tab and slid toward the neighbouring tab by positionOffset times the
     * distance between their centres. For example, a tab at left 0 with width 270 and a 90px bar
     * gives left 90; if the next tab's centre is 270px further on and the offset is 0.5, left
     * becomes 225 and right 315.
     */
    private void updateIndicator() {
        View currentView = tabContainer.getChildAt(currentPosition);
        float startX = currentView.getLeft();
        float endX = currentView.getRight();

        float left = currentView.getLeft() + (currentView.getWidth() - tabLabelWidth) / 2;
        // The last page has no neighbour, so the bar stays centred under its tab.
        int nextPosition = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL
                ? currentPosition - 1 : currentPosition + 1;
        // Because currentPosition is already mirrored in RTL, the neighbour being scrolled toward
        // is the previous child index; when that index is out of range, the offset is ignored.
        if (nextPosition >= 0 && nextPosition < tabCount) {
            View nextTitle = tabContainer.getChildAt(nextPosition);
            float nextStartX = nextTitle.getLeft();
            float nextEndX = nextTitle.getRight();

            // interpolated edges of the tab span; the indicator keeps its fixed width
            float interpolatedStartX = startX + (nextStartX - startX) * positionOffset;
            float interpolatedEndX = positionOffset * (nextEndX - endX) + endX;
            // Centre-to-centre distance, computed with integer halves of the widths.
            int tabDistance = (nextTitle.getLeft() + nextTitle.getWidth() / 2)
                    - (currentView.getLeft() + currentView.getWidth() / 2);

            left += tabDistance * positionOffset;
        }

        // Left is truncated to int and right is derived from that truncated value, so the bar
        // width stays tabLabelWidth apart from truncation.
        indicatorBounds.left = (int) left;
        indicatorBounds.right = (int) (indicatorBounds.left + tabLabelWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn in layout previews or before any tabs exist, since updateIndicator
        // needs a child at currentPosition.
        if (isInEditMode() || tabCount <= 0) {
            return;
        }
        final int height = getHeight();
        final int paddingLeft = getPaddingLeft();
        updateIndicator();
        // The horizontal bounds are shifted by the left padding; vertically the bar is
        // indicatorHeight tall and sits indicatorThickness above the bottom, so a height of 150
        // with an 8px bar and a 3px gap gives top 139 and bottom 147.
        indicatorDrawable.setBounds(
                indicatorBounds.left + paddingLeft,
                height - indicatorHeight - indicatorThickness,
                paddingLeft + indicatorBounds.right,
                height - indicatorThickness);
        indicatorDrawable.draw(canvas);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        position = mirrorPosition(position);
        currentPosition = position;
        this.positionOffset = positionOffset;

        // Before any selection is recorded, the first scroll callback marks that tab selected, so
        // the initial page is highlighted without waiting for onPageSelected.
        if (selectedPosition == -1 && position >= 0) {
            selectedPosition = position;
            tabContainer.getChildAt(position).setSelected(true);
        }

        // Redraws so onDraw recomputes the indicator from the new position and offset.
        invalidate();

        tabContainer.getChildCount();
    }

    @Override
    public void onPageSelected(int position) {
        position = mirrorPosition(position);
        final int tabCount = tabContainer.getChildCount();
        // Clears the previous selection only if that index still exists in the container.
        if (selectedPosition >= 0 && tabCount > selectedPosition) {
            final View previousTab = tabContainer.getChildAt(selectedPosition);
            previousTab.setSelected(false);
        }

        final View currentTab = tabContainer.getChildAt(position);
        if (currentTab != null) {
            currentTab.setSelected(true);
            // Scrolls so the tab is centred in the strip: a tab at left 540 with width 270 in a
            // strip 1080 wide gives scroll x 540 - 405 = 135, and the scroll view clamps targets
            // that fall outside its range.
            smoothScrollTo(currentTab.getLeft() - (getWidth() - currentTab.getWidth()) / 2, 0);
            selectedPosition = position;
        }
    }

    /**
     * In RTL, maps index p to childCount - 1 - p, so with 4 tabs page 0 becomes 3 and page 3
     * becomes 0; in LTR, p is returned unchanged. The mapping is its own inverse.
     */
    private int mirrorPosition(int position) {
        if (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            return tabContainer.getChildCount() - 1 - position;
        } else {
            return position;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Static accessors that give outside code the bound pager and the RTL index mapping of a given
     * strip.
     */
    public static ViewPager getViewPager(NubiaPagerTab tab) {
        return tab.viewPager;
    }

    public static int mirrorPositionFor(NubiaPagerTab tab, int position) {
        return tab.mirrorPosition(position);
    }

    /**
     * Rounds to the nearest pixel: 3dp at density 2.75 is 8.25 + 0.5 = 8.75, truncated to 8.
     */
    public int dpToPx(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
