/*
 * Builds a full-screen, focusable PopupWindow whose content block slides in from above or below
 * while an int running from 0 to 153 is fed to an update listener, then slides back out with the
 * reversed values. The window's own animation is off, so two AnimatorSets alone drive the motion;
 * each set is rebuilt on every run and guarded by isStarted, so a request during a running set is
 * ignored. Listener objects built around this instance reach its private state through the static
 * accessors. The slide distance is the laid-out content height or, before layout, a manual
 * measurement.
 */
package cn.dradaria.commonui.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.dradaria.commonui.R;

import unnamed.HideAnimatorListener;
import unnamed.HideAnimatorUpdateListener;
import unnamed.ItemClickListener2;
import unnamed.PopupRunnable;
import unnamed.ReflectHelper;
import unnamed.ShowAnimatorUpdateListener;

/**
 * 用于实现点击显示多个操作弹框的类。该弹框基于PopupWindow实现。
 * 该类内部使用了AnimatorSet做动画。
 */

public class NubiaMorePopup {

    private Context context;

    private long lastShowTime;

    private PopupWindow popupWindow;

    private MorePopupRelativeLayout rootLayout;

    private LinearLayout contentLayout;

    private ListView listView;

    private CharSequence[] menuItems;

    /**
     * Sets the slide direction for both animations: true moves in from below and out downward,
     * false in from above and out upward.
     */
    private boolean isAnchoredBottom = false;

    private int[] anchorLocation = new int[2];

    /**
     * Starts as an empty set so the isStarted checks work before the first run; the same holds for
     * dismissAnimator.
     */
    private AnimatorSet showAnimator = new AnimatorSet();

    private AnimatorSet dismissAnimator = new AnimatorSet();

    private PathInterpolator showInterpolator;

    private PathInterpolator dismissInterpolator;

    private Object windowManagerService;

    private ImageView arrowTop;

    private ImageView arrowBottom;

    /**
     * new Handler() binds to the looper of the constructing thread, so the popup must be built on
     * a looper thread such as the main thread.
     */
    final Handler handler = new Handler();

    private Runnable dismissTask = new PopupRunnable(this);

    private View.OnClickListener itemClickListener = new ItemClickListener2(this);

    // 供外部监听类调用的访问方法
    public static void showWithAnimation(NubiaMorePopup popup) {
        popup.startShowAnimation();
    }

    public static PopupWindow getPopupWindow(NubiaMorePopup popup) {
        return popup.popupWindow;
    }

    public static MorePopupRelativeLayout getRootLayout(NubiaMorePopup popup) {
        return popup.rootLayout;
    }

    private void startShowAnimation() {
        // A request that arrives while showing is ignored rather than restarting the slide.
        if (showAnimator.isStarted()) {
            return;
        }

        int height;
        // Before the first layout the height reads 0, so it is measured instead; otherwise the
        // slide would cover no distance.
        if (contentLayout.getHeight() == 0) {
            height = measureContentHeight();
        } else {
            height = contentLayout.getHeight();
        }

        Animator contentAnimator;
        if (isAnchoredBottom) {
            // Example: with height 300 the block starts at translationY 300 when bottom-anchored,
            // or at -300 otherwise, and ends at 0.
            contentAnimator = ObjectAnimator.ofFloat(contentLayout, "translationY", height, 0);
        } else {
            contentAnimator = ObjectAnimator.ofFloat(contentLayout, "translationY", -height, 0);
        }
        contentAnimator.setDuration(200);
        contentAnimator.setInterpolator(showInterpolator);

        ValueAnimator backgroundAnimator = ValueAnimator.ofInt(0, 153);
        backgroundAnimator.setDuration(200);
        backgroundAnimator.addUpdateListener(new ShowAnimatorUpdateListener(this));

        // The animators above are new on every call, so they get a fresh set.
        showAnimator = new AnimatorSet();
        showAnimator.playTogether(contentAnimator, backgroundAnimator);
        showAnimator.start();
    }

    public void startDismissAnimation(final PopupWindow popupWindow) {
        if (dismissAnimator.isStarted()) {
            return;
        }

        Animator contentAnimator;
        if (isAnchoredBottom) {
            // Uses only the current on-screen height, with no measuring fallback.
            contentAnimator = ObjectAnimator.ofFloat(contentLayout, "translationY", 0, contentLayout.getHeight());
        } else {
            contentAnimator = ObjectAnimator.ofFloat(contentLayout, "translationY", 0, -contentLayout.getHeight());
        }
        // 150 ms, shorter than the 200 ms show, with its own interpolator.
        contentAnimator.setDuration(150);
        contentAnimator.setInterpolator(dismissInterpolator);

        ValueAnimator backgroundAnimator = ValueAnimator.ofInt( 153, 0);
        backgroundAnimator.setDuration(150);
        backgroundAnimator.addUpdateListener(new HideAnimatorUpdateListener(this));

        dismissAnimator = new AnimatorSet();
        dismissAnimator.playTogether(contentAnimator, backgroundAnimator);
        // Only the dismiss set has an end listener, and it receives the popupWindow argument
        // rather than the field.
        dismissAnimator.addListener(new HideAnimatorListener(this, popupWindow));
        dismissAnimator.start();
    }

    public NubiaMorePopup(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }

    public NubiaMorePopup(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public NubiaMorePopup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this.context = context;
        this.lastShowTime = 0;
        popupWindow = new PopupWindow(context, attrs, defStyleAttr, defStyleRes);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setFocusable(true);
        // Style 0 turns off the window's enter and exit animation, leaving the motion to the
        // AnimatorSets.
        popupWindow.setAnimationStyle(0);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // Cubic-bezier control points (x1, y1, x2, y2) for a curve running from (0,0) to (1,1).
        showInterpolator = new PathInterpolator(0.37f, 0.28f, 0.10f, 1.00f);
        dismissInterpolator = new PathInterpolator(0.37f, 0.21f, 0.58f, 1.00f);
        arrowTop = createArrowView(context);
        arrowBottom = createArrowView(context);

        // Calls the popup's setLayoutInScreenEnabled with true through ReflectHelper.
        ReflectHelper.invokeMethod(popupWindow, "setLayoutInScreenEnabled", false, false,
                new Object[]{true}, boolean.class);
        popupWindow.setWindowLayoutMode(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Stores the result of WindowManagerGlobal.getWindowManagerService, looked up by class
        // name through ReflectHelper.
        windowManagerService = ReflectHelper.invokeStaticMethod("android.view.WindowManagerGlobal",
                "getWindowManagerService", true, true);
    }

    private ImageView createArrowView(Context context) {
        ImageView view = new ImageView(context);
        view.setBackgroundResource(R.drawable.nubia_more_popup_operation_background);
        return view;
    }

    private void measureView(View view) {
        int widthMeasureSpec = 0, heightMeasureSpec = 0;
        ViewGroup.LayoutParams p = view.getLayoutParams();
        // Without layout params the view is measured as MATCH_PARENT wide and WRAP_CONTENT high.
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The parent spec 0 is UNSPECIFIED with size 0, so the child width spec comes from the
        // layout-param width alone.
        widthMeasureSpec = ViewGroup.getChildMeasureSpec(widthMeasureSpec, 0, p.width);
        // A positive fixed height is imposed exactly; MATCH_PARENT or WRAP_CONTENT, both negative,
        // measure unconstrained, so the view reports its natural height.
        if (p.height > 0) {
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(p.height, View.MeasureSpec.EXACTLY);
        } else {
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        view.measure(widthMeasureSpec, heightMeasureSpec);
    }

    private int measureContentHeight() {
        int height = 0;
        if (listView != null) {
            measureView(contentLayout);
            measureView(listView);
            if (menuItems != null) {
                // Example: content 120 and list 48 with 4 items gives 120 + 48 × 3 = 264. With no
                // list or no items the height stays 0, and an empty array subtracts one list
                // height.
                height = contentLayout.getMeasuredHeight() + listView.getMeasuredHeight() * (menuItems.length - 1);
            }
        }
        return height;
    }
}
