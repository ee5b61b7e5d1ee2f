/*
 * A LinearLayout that bounds its own measured size by the screen. Height is capped at a fraction
 * of the display height but never below a minimum dimension, and width is pulled in when the
 * parent offers more than the screen width. The fraction comes from a styled attribute that
 * defaults to 0.8. Screen width is read through a window manager service object fetched
 * reflectively in the constructor, with the display's real size as a fallback.
 */
package cn.dradaria.commonui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.dradaria.commonui.R;

import unnamed.ReflectHelper;

public class DialogLinearLayout extends LinearLayout
{
    private float maxHeightRatio = 0.8f;
    private Object windowManagerService;
    private float minHeight;
    private float dialogHeight;

    public DialogLinearLayout(Context context)
    {
        this(context, null);
    }

    public DialogLinearLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public DialogLinearLayout(Context context, AttributeSet attrs,
            int defStyle)
    {
        super(context, attrs, defStyle);
        // Fetched once here and kept for each later width lookup in getAbsScreenWidth.
        windowManagerService = ReflectHelper.invokeStatic("android.view.WindowManagerGlobal",
                "getWindowManagerService", true, true);
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.nubiaDialogLinearLayout);
        if (ta != null)
        {
            maxHeightRatio = ta.getFloat(
                    R.styleable.nubiaDialogLinearLayout_maxHeightRatio,
                    maxHeightRatio);
            ta.recycle();
        }
        minHeight = context.getResources().getDimensionPixelSize(R.dimen.nubia_center_dialog_min_height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int screenHeight = getScreenHeight(getContext());
        int screenWidth = getAbsScreenWidth();

        // E.g. screen height 2000 with ratio 0.8 gives 1600; if that were below minHeight,
        // minHeight would be used instead.
        dialogHeight = screenHeight * maxHeightRatio;
        dialogHeight = (dialogHeight < minHeight) ? minHeight : dialogHeight;

        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);

        // Only the sizes change and the parent's modes are kept; an oversized width spec becomes
        // the screen width less 20 density units, e.g. 60 px at 480 dpi.
        if (sizeWidth > screenWidth) {
            sizeWidth = screenWidth - 20 * getDensity();
        }

        // A height spec of 1800 against a 1600 cap is measured as 1600; smaller specs pass through
        // unchanged.
        sizeHeight = (sizeHeight > dialogHeight) ? (int) dialogHeight : sizeHeight;
        int measureWidth = MeasureSpec.makeMeasureSpec(sizeWidth, modeWidth);
        int measureHeight = MeasureSpec.makeMeasureSpec(sizeHeight, modeHeight);
        super.onMeasure(measureWidth, measureHeight);

    }

    /**
     * 获取屏幕高度。
     *
     * @param context Context上下文
     * @return 屏幕高度
     */
    private int getScreenHeight(Context context)
    {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getHeight();
    }

    private int getAbsScreenWidth() {
        Point point = new Point();
        // Asks the reflected service for the initial size of the default display, written into
        // point.
        ReflectHelper.invoke(windowManagerService, "getInitialDisplaySize", false, false,
                new Object[]{Display.DEFAULT_DISPLAY, point},
                int.class, Point.class);
        // x holds the width that the reflected call writes into point. When the hidden call is
        // refused, the display's real size stands in for the initial one.
        if (point.x == 0) {
            ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(point);
        }
        return point.x;
    }

    private int getDensity() {
        // Integer division by the 160 dpi baseline, so 480 dpi gives 3.
        return this.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }
}
