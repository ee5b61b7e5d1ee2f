/*
 * One-shot pre-draw listener that sets up the button's elevation just before its next draw.
 */
package unnamed;

import android.view.ViewTreeObserver;

import cn.dradaria.commonui.widget.FloatingActionButton;

public class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
  public PreDrawListener(FloatingActionButton button) {
    this.button = button;
  }

  final FloatingActionButton button;

  @Override public boolean onPreDraw() {
    // Removing itself first makes the setup run only once. Returning true lets that draw go ahead.
    button.getViewTreeObserver().removeOnPreDrawListener(this);
    FloatingActionButton.setupElevation(button);
    return true;
  }
}
