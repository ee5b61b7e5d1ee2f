/*
 * Shows the bar for a contextual action mode: a close button, a title and subtitle block or a
 * custom view, and the mode's menu items. setActionMenu attaches a presenter to the mode's menu
 * and puts its menu view either in this view or, in split mode, in a RelativeLayout inside
 * splitView, between an optional bottom close view and an optional select zone. onMeasure and
 * onLayout place the children from the start edge, and the first layout after setActionMenu starts
 * the enter animation. animateClose runs a short exit animation whose end callback calls
 * clearViews, which detaches everything so the next setActionMenu starts fresh; animationState
 * links these steps.
 */
package cn.dradaria.commonui.actionbar.internal.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.commonui.R;
import cn.dradaria.commonui.actionbar.internal.view.menu.MenuBuilder;
import cn.dradaria.commonui.actionbar.widget.ActionMenuPresenter;
import cn.dradaria.commonui.actionbar.widget.ActionMenuView;

import unnamed.CompatAnimatorSet;
import unnamed.ContextActionMode;
import unnamed.LayoutDirections;
import unnamed.StyledAttributes;

/**
 * Uses the base class's contentHeight, splitView, isSplitActionBar, menuContext,
 * actionMenuPresenter and actionMenuView, and listens for the end of its own exit animations.
 */
public class ActionBarContextView extends AbsActionBarView implements ViewPropertyAnimatorListener {
	/** Bottom close item, effective in split action bar. **/
	private View bottomCloseItem;
	/** bottomSelectItem, effective in split action bar. **/
	private View selectZoneView;
	/** Bottom container for close item, select zone and menu items. **/
	private RelativeLayout bottomLayout;
	/** Id of bottom close item layout**/
	private int bottomCloseItemId;
	/** Id of bottom select item layout**/
	private int bottomSelectItemId;

	/** Hide the close item in non-split mode, default false.**/
	private boolean hideCloseItem;

	/**
	 * Kept so updateTitle can refill the views, and title also serves as the accessibility content
	 * description.
	 */
	private CharSequence title;
	private CharSequence subtitle;

	/**
	 * Inflated once in setActionMenu and nulled by clearViews; whether it is null decides if
	 * animateClose animates or clears at once.
	 */
	private View closeItemView;
	private View customView;
	private LinearLayout titleLayout;
	private TextView titleView;
	private TextView subtitleView;

	/**
	 * Text appearance resource ids; 0 keeps the style from the title layout.
	 */
	private int titleTextStyle;
	private int subtitleTextStyle;
	/**
	 * Only drawn behind the menu view in split mode.
	 */
	private Drawable splitBackground;

	/**
	 * When true, onMeasure hides the title block if it does not fit the width left after the close
	 * item and menu.
	 */
	private boolean titleOptional;
	private int closeItemLayoutId;

	/**
	 * Set by setActionMenu and used up by the first onLayout that places a visible close item, so
	 * the enter animation runs once per setup.
	 */
	private boolean animatePending;
	/**
	 * 0 is idle, 1 is set when the enter animation starts, and 2 is set while the exit animation
	 * runs.
	 */
	private int animationState;
	/**
	 * Held so cancelAnimation can stop the running set before another starts or the views are
	 * cleared.
	 */
	private CompatAnimatorSet animatorSet;

	public ActionBarContextView(Context context) {
		this(context, null);
	}

	public ActionBarContextView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.actionModeStyle);
	}

	public ActionBarContextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		StyledAttributes a = StyledAttributes.obtainStyledAttributes(context, attrs, R.styleable.ActionMode, defStyle, 0);

		setBackgroundDrawable(a.getDrawable(R.styleable.ActionMode_background));
		titleTextStyle = a.getResourceId(R.styleable.ActionMode_titleTextStyle, 0);
		subtitleTextStyle = a.getResourceId(R.styleable.ActionMode_subtitleTextStyle, 0);
		// A height of 0 makes onMeasure size this view from its tallest child.
		contentHeight = a.getLayoutDimension(R.styleable.ActionMode_height, 0);
		splitBackground = a.getDrawable(R.styleable.ActionMode_backgroundSplit);
		closeItemLayoutId = a.getResourceId(
				R.styleable.ActionMode_closeItemLayout,
				R.layout.abc_action_mode_close_item_material);
		// -1 means no such attribute was given, and setActionMenu then never inflates the bottom
		// view.
		bottomCloseItemId = a.getResourceId(R.styleable.ActionMode_nubiaBottomCloseItem, -1);
		bottomSelectItemId = a.getResourceId(R.styleable.ActionMode_nubiaBottomSelectItem, -1);
		// Created up front, so clearViews can empty it even when setActionMenu never ran in split
		// mode.
		bottomLayout = new RelativeLayout(getContext());
		hideCloseItem = a.getBoolean(R.styleable.ActionMode_hideCloseItem, false);
		a.recycle();
	}

	/**
	 * Closes overflow and submenu popups so they do not stay open after the bar leaves the window.
	 */
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (actionMenuPresenter != null) {
			actionMenuPresenter.hideOverflowMenu();
			actionMenuPresenter.hideSubMenus();
		}
	}

	/**
	 * Moves the menu view between this view and splitView only when the split mode really changes;
	 * super runs last, so isSplitActionBar still holds the old mode during the move.
	 */
	@Override
	public void setSplitToolbar(boolean split) {
		if (isSplitActionBar != split) {
			if (actionMenuPresenter != null) {
				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				if (!split) {
					actionMenuView = (ActionMenuView) actionMenuPresenter.getMenuView(this);
					actionMenuView.setBackgroundDrawable(null);
					// The view must be detached from its current parent first, because addView
					// throws if the child already has a parent.
					ViewGroup oldParent = (ViewGroup) actionMenuView.getParent();
					if (oldParent != null) {
						oldParent.removeView(actionMenuView);
					}
					addView(actionMenuView, layoutParams);
				} else {
					// Allow full screen width in split mode.
					actionMenuPresenter.setWidthLimit(getContext().getResources()
							.getDisplayMetrics().widthPixels, true);
					// No limits for the item count.
					actionMenuPresenter.setItemLimit(Integer.MAX_VALUE);
					layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
					layoutParams.height = contentHeight;
					actionMenuView = (ActionMenuView) actionMenuPresenter.getMenuView(this);
					actionMenuView.setBackgroundDrawable(splitBackground);
					ViewGroup oldParent = (ViewGroup) actionMenuView.getParent();
					if (oldParent != null) {
						oldParent.removeView(actionMenuView);
					}
					splitView.addView(actionMenuView, layoutParams);
				}
			}
			super.setSplitToolbar(split);
		}
	}

	/**
	 * Only stores the value, without calling super or requesting layout; it takes effect on the
	 * next measure.
	 */
	@Override
	public void setContentHeight(int height) {
		contentHeight = height;
	}

	/**
	 * A custom view replaces the title block, which is removed and dropped, so a later setTitle
	 * inflates a new one; passing null only removes the old custom view.
	 */
	public void setCustomView(View view) {
		if (customView != null) {
			removeView(customView);
		}
		customView = view;
		if (titleLayout != null) {
			removeView(titleLayout);
			titleLayout = null;
		}
		if (view != null) {
			addView(view);
		}
		requestLayout();
	}

	public void setTitle(CharSequence t) {
		title = t;
		updateTitle();
	}

	public void setSubtitle(CharSequence s) {
		subtitle = s;
		updateTitle();
	}

	public CharSequence getTitle() {
		return title;
	}

	public CharSequence getSubtitle() {
		return subtitle;
	}

	/**
	 * Inflates the title layout once into this view and takes it as the last child. With title "3
	 * selected" and no subtitle, the layout stays visible and the subtitle is GONE; with both
	 * empty the whole block is GONE.
	 */
	private void updateTitle() {
		if (titleLayout == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			inflater.inflate(R.layout.abc_action_bar_title_item, this);
			titleLayout = (LinearLayout) getChildAt(getChildCount() - 1);
			titleView = (TextView) titleLayout.findViewById(R.id.action_bar_title);
			subtitleView = (TextView) titleLayout.findViewById(R.id.action_bar_subtitle);
			if (titleTextStyle != 0) {
				titleView.setTextAppearance(getContext(), titleTextStyle);
			}
			if (subtitleTextStyle != 0) {
				subtitleView.setTextAppearance(getContext(), subtitleTextStyle);
			}
		}

		titleView.setText(title);
		subtitleView.setText(subtitle);
		final boolean hasTitle = !TextUtils.isEmpty(title);
		final boolean hasSubtitle = !TextUtils.isEmpty(subtitle);
		subtitleView.setVisibility(hasSubtitle ? VISIBLE : GONE);
		titleLayout.setVisibility(hasTitle || hasSubtitle ? VISIBLE : GONE);
		// clearViews removes all children but keeps titleLayout, so it is re-added here when
		// detached.
		if (titleLayout.getParent() == null) {
			addView(titleLayout);
		}
	}

	/**
	 * Returns the internal checked button.
	 * If select zone is not present, returns null.
	 */
	public CheckedTextView getSelectCheckedTextView() {
		return selectZoneView != null ?
				(CheckedTextView) selectZoneView.findViewById(R.id.nubia_bottom_action_mode_select_button) :
				null;
	}

	/**
	 * Returns the bottom select zone, if select zone is not present, returns null.
	 */
	public View getSelectZoneView() {
		return selectZoneView;
	}

	/**
	 * The close item is reused across calls, but its click listener is set again each time so it
	 * finishes the current mode.
	 */
	public void setActionMenu(final ContextActionMode actionMode) {
		if (closeItemView == null) {
			closeItemView = LayoutInflater.from(getContext())
					.inflate(closeItemLayoutId, this, false);
		}
		closeItemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionMode.finish();
			}
		});
		final MenuBuilder menu = (MenuBuilder) actionMode.getMenu();
		// The previous presenter's popups are dismissed before a new presenter replaces it.
		if (actionMenuPresenter != null) {
			actionMenuPresenter.dismissPopupMenus();
		}
		actionMenuPresenter = new ActionMenuPresenter(getContext());
		actionMenuPresenter.setReserveOverflow(true);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		if (!isSplitActionBar) {
			menu.addMenuPresenter(actionMenuPresenter, menuContext);
			actionMenuView = (ActionMenuView) actionMenuPresenter.getMenuView(this);
			actionMenuView.setBackgroundDrawable(null);
			// With hideCloseItem the close item is still inflated but never attached, so onMeasure
			// gives it no width.
			if (!hideCloseItem) {
				addView(closeItemView);
			}
			addView(actionMenuView, layoutParams);
		} else {
			// Allow full screen width in split mode.
			actionMenuPresenter.setWidthLimit(getContext().getResources()
					.getDisplayMetrics().widthPixels, true);
			// No limits for the item count.
			actionMenuPresenter.setItemLimit(Integer.MAX_VALUE);
			layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			menu.addMenuPresenter(actionMenuPresenter, menuContext);
			actionMenuView = (ActionMenuView) actionMenuPresenter.getMenuView(this);
			actionMenuView.setBackground(splitBackground);
			// The bottom views are inflated once per clearViews cycle, only when their layout
			// attributes were given.
			if (isSplitActionBar && bottomCloseItem == null && bottomCloseItemId != -1) {
				bottomCloseItem = LayoutInflater.from(getContext())
						.inflate(bottomCloseItemId, this, false);
				bottomCloseItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						actionMode.finish();
					}
				});
			}
			if (isSplitActionBar && selectZoneView == null && bottomSelectItemId != -1) {
				selectZoneView = LayoutInflater.from(getContext())
						.inflate(bottomSelectItemId, this, false);
			}
			// The same width sizes both side views and the menu's side margins; with a 48px width
			// the menu gets 48px margins left and right, plus RIGHT_OF and LEFT_OF rules for
			// whichever side views exist.
			int width = getResources()
					.getDimensionPixelSize(R.dimen.nubia_action_mode_close_button_default_width);
			RelativeLayout.LayoutParams closeButtonParams =
					new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);
			closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			if (bottomCloseItem != null) {
				bottomLayout.addView(bottomCloseItem, closeButtonParams);
			}
			RelativeLayout.LayoutParams selectButtonParams = new RelativeLayout.LayoutParams(width,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			selectButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			if (selectZoneView != null) {
				bottomLayout.addView(selectZoneView, selectButtonParams);
			}
			RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			if (bottomCloseItem != null) {
				buttonParams.addRule(RelativeLayout.RIGHT_OF, bottomCloseItem.getId());
			}
			if (selectZoneView != null) {
				buttonParams.addRule(RelativeLayout.LEFT_OF, selectZoneView.getId());
			}
			buttonParams.setMargins(width, 0, width, 0);
			bottomLayout.addView(actionMenuView, buttonParams);
			bottomLayout.setBackgroundDrawable(null);
			// bottomLayout and the bottom views must be detached before this runs, as clearViews
			// leaves them, since addView throws for a child that has a parent.
			splitView.addView(bottomLayout, layoutParams);
		}
		// Lets the next onLayout start the enter animation once the close item has a position.
		animatePending = true;
	}

	/**
	 * Ignored while an exit animation runs. With no close item there is nothing to animate and the
	 * views are cleared at once; otherwise clearViews runs from onAnimationEnd.
	 */
	public void animateClose() {
		if (animationState != 2) {
			if (closeItemView == null) {
				clearViews();
			} else {
				cancelAnimation();
				animationState = 2;
				animatorSet = createExitAnimation();
				animatorSet.start();
			}
		}
	}

	/**
	 * The field is cleared before cancel, so any code reached during cancel sees no running set.
	 */
	private void cancelAnimation() {
		if (animatorSet != null) {
			CompatAnimatorSet tmp = animatorSet;
			animatorSet = null;
			tmp.cancel();
		}
	}

	/**
	 * Detaches every view and resets animatePending so no enter animation starts on a later
	 * layout; the presenter is kept, so the overflow methods still delegate to it.
	 */
	public void clearViews() {
		cancelAnimation();
		removeAllViews();
		if (splitView != null) {
			bottomLayout.removeAllViews();
			splitView.removeView(bottomLayout);
		}
		closeItemView = null;
		bottomCloseItem = null;
		selectZoneView = null;
		customView = null;
		actionMenuView = null;
		animatePending = false;
	}

	/**
	 * Each overflow method returns false until setActionMenu has created a presenter.
	 */
	@Override
	public boolean showOverflowMenu() {
		return actionMenuPresenter != null ? actionMenuPresenter.showOverflowMenu() : false;
	}

	@Override
	public boolean hideOverflowMenu() {
		return actionMenuPresenter != null ? actionMenuPresenter.hideOverflowMenu() : false;
	}

	@Override
	public boolean isOverflowMenuShowing() {
		return actionMenuPresenter != null ? actionMenuPresenter.isOverflowMenuShowing() : false;
	}

	/**
	 * Margin params are needed because onMeasure and onLayout cast the close item's layout params
	 * to MarginLayoutParams.
	 */
	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	/**
	 * The width spec must be EXACTLY and the height spec must not be UNSPECIFIED, or measuring
	 * throws.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
			throw new IllegalStateException(getClass().getSimpleName()
					+ " can only be used with android:layout_width=\"match_parent\""
					+ " (or fill_parent)");
		}

		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			throw new IllegalStateException(getClass().getSimpleName()
					+ " can only be used with android:layout_height=\"wrap_content\"");
		}

		final int contentWidth = MeasureSpec.getSize(widthMeasureSpec);

		// With contentHeight 0, an AT_MOST 200 height spec and 8px top and bottom padding,
		// children are measured with AT_MOST 184.
		int maxHeight = contentHeight > 0 ?
				contentHeight : MeasureSpec.getSize(heightMeasureSpec);

		final int verticalPadding = getPaddingTop() + getPaddingBottom();
		int availableWidth = contentWidth - getPaddingLeft() - getPaddingRight();
		final int height = maxHeight - verticalPadding;
		final int childSpecHeight = MeasureSpec.makeMeasureSpec(height,
				MeasureSpec.AT_MOST);

		// Only children attached to this view take width here; in split mode the menu view lives
		// in splitView and takes none.
		if (closeItemView != null && closeItemView.getParent() == this) {
			availableWidth = measureChildView(closeItemView,
					availableWidth, childSpecHeight, 0);
			ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) closeItemView.getLayoutParams();
			availableWidth -= lp.leftMargin + lp.rightMargin;
		}

		if (actionMenuView != null && actionMenuView.getParent() == this) {
			availableWidth = measureChildView(actionMenuView,
					availableWidth, childSpecHeight, 0);
		}

		// An optional title is measured at its natural width and kept only if it fits: a 300px
		// title with 250px left becomes GONE and the 250px stays for the custom view.
		if (titleLayout != null && customView == null) {
			if (titleOptional) {
				final int titleWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
				titleLayout.measure(titleWidthSpec, childSpecHeight);
				final int titleWidth = titleLayout.getMeasuredWidth();
				final boolean titleFits = titleWidth <= availableWidth;
				if (titleFits) {
					availableWidth -= titleWidth;
				}
				titleLayout.setVisibility(titleFits ? VISIBLE : GONE);
			} else {
				availableWidth = measureChildView(titleLayout,
						availableWidth, childSpecHeight, 0);
			}
		}

		// An explicit width is capped by the width left, MATCH_PARENT takes exactly the width
		// left, and WRAP_CONTENT gets it as an upper bound; for example lp.width 500 with 320 left
		// is measured EXACTLY 320. Height follows the same rules against the padded height.
		if (customView != null) {
			ViewGroup.LayoutParams lp = customView.getLayoutParams();
			final int customWidthMode = lp.width != ViewGroup.LayoutParams.WRAP_CONTENT ?
					MeasureSpec.EXACTLY : MeasureSpec.AT_MOST;
			final int customWidth = lp.width >= 0 ?
					Math.min(lp.width, availableWidth) : availableWidth;
			final int customHeightMode = lp.height != ViewGroup.LayoutParams.WRAP_CONTENT ?
					MeasureSpec.EXACTLY : MeasureSpec.AT_MOST;
			final int customHeight = lp.height >= 0 ?
					Math.min(lp.height, height) : height;
			customView.measure(MeasureSpec.makeMeasureSpec(customWidth, customWidthMode),
					MeasureSpec.makeMeasureSpec(customHeight, customHeightMode));
		}

		// Without a fixed height, the result is the tallest child's measured height plus vertical
		// padding.
		if (contentHeight <= 0) {
			int measuredHeight = 0;
			final int count = getChildCount();
			for (int i = 0; i < count; i++) {
				View v = getChildAt(i);
				int paddedViewHeight = v.getMeasuredHeight() + verticalPadding;
				if (paddedViewHeight > measuredHeight) {
					measuredHeight = paddedViewHeight;
				}
			}
			setMeasuredDimension(contentWidth, measuredHeight);
		} else {
			setMeasuredDimension(contentWidth, maxHeight);
		}
	}

	/**
	 * The close item grows from zero height in 1 ms and each menu child, last to first, grows over
	 * 300 ms. No listener is attached, so onAnimationEnd only acts on exit animations.
	 */
	private CompatAnimatorSet createEnterAnimation() {
		CompatAnimatorSet set = new CompatAnimatorSet();

		if (closeItemView != null) {
			final float originalX = -closeItemView.getWidth() -
					((MarginLayoutParams) closeItemView.getLayoutParams()).leftMargin;
			ViewCompat.setTranslationX(closeItemView, 0);
			ViewCompat.setScaleY(closeItemView, 0);

			ViewPropertyAnimatorCompat a = ViewCompat.animate(closeItemView).scaleY(1);
			a.setDuration(1);
			set.play(a);
		}

		if (actionMenuView != null) {
			final int count = actionMenuView.getChildCount();
			for (int i = count - 1, j = 0; i >= 0; i--, j++) {
				View child = actionMenuView.getChildAt(i);
				ViewCompat.setScaleY(child, 0);
				ViewPropertyAnimatorCompat a = ViewCompat.animate(child).scaleY(1);
				a.setDuration(300);
				set.play(a);
			}
		}

		return set;
	}

	/**
	 * The close item, bottom close view and select zone each shrink to zero height in 1 ms; each
	 * reports its end to this listener, and the first end seen while animationState is 2 clears
	 * the views.
	 */
	private CompatAnimatorSet createExitAnimation() {
		CompatAnimatorSet set = new CompatAnimatorSet();

		if (closeItemView != null) {
			ViewCompat.setScaleY(closeItemView, 1);
			ViewPropertyAnimatorCompat a = ViewCompat.animate(closeItemView).scaleY(0);
			a.setListener(this);
			a.setDuration(1);
			set.play(a);
		}
		if (bottomCloseItem != null) {
			ViewCompat.setScaleY(bottomCloseItem, 1);
			ViewPropertyAnimatorCompat a = ViewCompat.animate(bottomCloseItem).scaleY(0);
			a.setListener(this);
			a.setDuration(1);
			set.play(a);
		}
		if (selectZoneView != null) {
			ViewCompat.setScaleY(selectZoneView, 1);
			ViewPropertyAnimatorCompat a = ViewCompat.animate(selectZoneView).scaleY(0);
			a.setListener(this);
			a.setDuration(1);
			set.play(a);
		}

		if (actionMenuView != null && actionMenuView.getChildCount() > 0) {
		}

		return set;
	}

	/**
	 * x starts at the start edge inside the padding and moves toward the end as the close item,
	 * then the title or custom view, are placed; the local contentHeight is the height inside
	 * padding, not the field.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final boolean isLayoutRtl = LayoutDirections.isLayoutRtl(this);
		int x = isLayoutRtl ? r - l - getPaddingRight() : getPaddingLeft();
		final int y = getPaddingTop();
		final int contentHeight = b - t - getPaddingTop() - getPaddingBottom();

		if (closeItemView != null && closeItemView.getVisibility() != GONE) {
			MarginLayoutParams lp =
					(MarginLayoutParams) closeItemView.getLayoutParams();
			final int startMargin = isLayoutRtl ? lp.rightMargin : lp.leftMargin;
			final int endMargin = isLayoutRtl ? lp.leftMargin : lp.rightMargin;
			x = next(x, startMargin, isLayoutRtl);
			x += positionChild(closeItemView, x, y, contentHeight, isLayoutRtl);
			x = next(x, endMargin, isLayoutRtl);

			// The enter animation waits for this point so the close item has its size and position
			// when it starts.
			if (animatePending) {
				animationState = 1;
				animatorSet = createEnterAnimation();
				animatorSet.start();
				animatePending = false;
			}
		}

		if (titleLayout != null && customView == null && titleLayout.getVisibility() != GONE) {
			x += positionChild(titleLayout, x, y, contentHeight, isLayoutRtl);
		}

		if (customView != null) {
			x += positionChild(customView, x, y, contentHeight, isLayoutRtl);
		}

		// A second pass starts from the end edge and runs in the opposite direction for the bottom
		// close view, the menu view and the select zone, each given the height from
		// getActionMenuHight.
		x = isLayoutRtl ? getPaddingLeft() : r - l - getPaddingRight();

		if (bottomCloseItem != null) {
			x += positionChild(bottomCloseItem, x, y, getActionMenuHight(), !isLayoutRtl);
		}
		if (actionMenuView != null) {
			x += positionChild(actionMenuView, x, y, getActionMenuHight(), !isLayoutRtl);
		}
		if (selectZoneView != null) {
			x += positionChild(selectZoneView, x, y, getActionMenuHight(), !isLayoutRtl);
		}
	}

	@Override
	public void onAnimationStart(View view) {
	}

	/**
	 * Only an exit (state 2) clears views; any end then resets the state to idle.
	 */
	@Override
	public void onAnimationEnd(View view) {
		if (animationState == 2) {
			clearViews();
		}
		animationState = 0;
	}

	@Override
	public void onAnimationCancel(View view) {
	}

	/**
	 * Returning false makes children show their pressed state at once rather than after a delay.
	 */
	@Override
	public boolean shouldDelayChildPressedState() {
		return false;
	}

	/**
	 * Window state events report this view with the title as description; below API 14 the method
	 * does nothing, not even the superclass handling.
	 */
	@Override
	public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
		if (Build.VERSION.SDK_INT >= 14) {
			if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
				event.setSource(this);
				event.setClassName(getClass().getName());
				event.setPackageName(getContext().getPackageName());
				event.setContentDescription(title);
			} else {
				super.onInitializeAccessibilityEvent(event);
			}
		}
	}

	/**
	 * Requests layout only when the flag changes; the new value is stored before the layout pass
	 * runs.
	 */
	public void setTitleOptional(boolean titleOptional) {
		if (titleOptional != this.titleOptional) {
			requestLayout();
		}
		this.titleOptional = titleOptional;
	}

	public boolean isTitleOptional() {
		return titleOptional;
	}

	/**
	 * Read from a dimension resource on each call, so every layout pass reads it again.
	 */
	public int getActionMenuHight() {
		return getContext().getResources()
				.getDimensionPixelSize(R.dimen.nubia_action_bar_menu_default_height);
	}
}
