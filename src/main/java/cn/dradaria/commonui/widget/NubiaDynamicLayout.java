/*
 * Wraps a ProgressBar and a Button, inflated from one layout into this RelativeLayout, and passes
 * its progress, max, tint and background calls on to them. Every constructor chains to the
 * four-argument one, which inflates the children after super returns. A background set during
 * View's constructor is parked until then, and the layout takes every touch itself.
 */
package cn.dradaria.commonui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.dradaria.commonui.R;

/**
 * 对原有布局进行了封装，使得ProgressBar和Button可以组合在一起
 * 对于ProgressBar的暴露出setProgress，getProgress，setProgressTintList，
 * 进度style在布局文件里面
 */
public class NubiaDynamicLayout extends RelativeLayout {

    private ProgressBar progressBar;

    private Button downloadButton;

    /**
     * Applied by setText once progress reaches the maximum; only setColor changes it.
     */
    private int textColor = -1;

    public NubiaDynamicLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Must follow super: the children do not exist before inflation, and pendingBackground may
        // already hold a drawable set during super.
        initViews(context);
    }

    public NubiaDynamicLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public NubiaDynamicLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NubiaDynamicLayout(Context context) {
        this(context, null);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.nubia_dynamic_layout, this);
        downloadButton = findViewById(R.id.download_button);
        progressBar = findViewById(R.id.nubia_progressBar);
        // pendingBackground has no initializer, so a value stored during super survives field
        // initialization; adding one would clear it before this check.
        if (pendingBackground != null) {
            downloadButton.setBackground(pendingBackground);
        }
    }

    /**
     * A background given in XML arrives from View's constructor, before the button exists; it is
     * kept here and handed to the button once it is inflated.
     */
    private Drawable pendingBackground;

    public int getProgress() {
        return progressBar.getProgress();
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    /**
     * 设置按钮文字，进度已满时使用textColor作为文字颜色
     * @param text  文字内容
     */
    public void setText(String text) {
        downloadButton.setText(text);
        // Example: progress 100 with max 100 recolours the text, while 99 leaves whatever colour
        // the button already had.
        if (getProgress() >= getMax()) {
            downloadButton.setTextColor(textColor);
        }
    }

    /**
     * 设置进度已满时按钮文字的颜色
     * @param color  颜色
     */
    private void setColor(int color) {
        textColor = color;
    }

    public int getMax() {
        return progressBar.getMax();
    }

    public void setMax(int max) {
        progressBar.setMax(max);
    }

    /**
     * One colour int becomes a ColorStateList, so the same tint applies in every state.
     */
    public void setProgressTintList(int color) {
        progressBar.setProgressTintList(ColorStateList.valueOf(color));
    }

    @Override
    public void setBackground(Drawable drawable) {
        if (downloadButton == null) {
            pendingBackground = drawable;
            return;
        }
        downloadButton.setBackground(drawable);
    }

    @Override
    public void setBackgroundResource(int resid) {
        downloadButton.setBackgroundResource(resid);
    }

    /**
     * 拦截所有触摸事件，子View不会收到事件。
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Clicks and presses must therefore be handled by listeners on this layout, not on the
        // button.
        return true;
    }
}
