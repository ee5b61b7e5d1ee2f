/*
 * TextView that scrolls its single line as a marquee without end.
 */
package cn.dradaria.paycomponent.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {
    public MarqueeTextView(Context context,AttributeSet attrs) {
        super(context,attrs);
        this.setFocusable(true);
        this.setSingleLine(true);
        this.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        this.setHorizontallyScrolling(true);
        this.setMarqueeRepeatLimit(-1);

    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
