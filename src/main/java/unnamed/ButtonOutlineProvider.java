package unnamed;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import cn.dradaria.commonui.widget.FloatingActionButton;

/**
 * The round outline that casts the floating button's shadow.
 */
public class ButtonOutlineProvider extends ViewOutlineProvider {
    final FloatingActionButton button;

    public ButtonOutlineProvider(FloatingActionButton button) {
        this.button = button;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setOval(0, 0, view.getWidth(), view.getHeight());
    }
}
