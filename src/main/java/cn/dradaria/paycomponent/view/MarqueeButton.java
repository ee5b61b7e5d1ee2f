/*
 * A single-line button whose text scrolls as an endless marquee. It claims focus at all times and
 * ignores focus-loss callbacks, so the scrolling keeps running even when another view holds real
 * focus.
 */
package cn.dradaria.paycomponent.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

public class MarqueeButton extends Button {

    public MarqueeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setHorizontallyScrolling(true);
        // A repeat limit of -1 means the marquee repeats forever.
        setMarqueeRepeatLimit(-1);
    }

    /**
     * 控件右侧布局之后就要滚动, 你强制把getFocus设置为true, 全局不是所有控件都会产生焦点
     */
    @Override
    public boolean isFocused() {
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Only focus gains are passed to the superclass. Dropping the loss callback keeps the
        // marquee from being stopped.
        if (focused) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);

        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // For the same reason, losing window focus is not forwarded.
        if (hasWindowFocus) {
            super.onWindowFocusChanged(hasWindowFocus);
        }
    }
}
