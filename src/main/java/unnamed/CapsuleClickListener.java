/*
 * Click listener shared by the buttons of a NubiaCapsuleButton, which it reaches through that
 * class's static accessors. Each click first clears the selection. It then marks the clicked
 * button selected and passes that button's 1-based index to its listener.
 */
package unnamed;

import android.view.View;

import cn.dradaria.commonui.widget.NubiaCapsuleButton;

public class CapsuleClickListener implements View.OnClickListener {
  public CapsuleClickListener(NubiaCapsuleButton button) {
    this.button = button;
  }

  final NubiaCapsuleButton button;

  @Override public void onClick(View v) {
    // The selection is cleared even when no branch matches, so clicking a button that has no
    // listener leaves no button selected.
    NubiaCapsuleButton.clearSelection(button);

    // A branch runs only when the view matches and its listener is set. For example, a click on
    // the second button marks it selected and calls onButtonClick(2).
    if (v == NubiaCapsuleButton.getFirstButton(button) && NubiaCapsuleButton.getFirstListener(button) != null) {
      NubiaCapsuleButton.getFirstButton(button).setSelected(true);
      NubiaCapsuleButton.getFirstListener(button).onButtonClick(1);
    } else if (v == NubiaCapsuleButton.getSecondButton(button) && NubiaCapsuleButton.getSecondListener(button) != null) {
      NubiaCapsuleButton.getSecondButton(button).setSelected(true);
      NubiaCapsuleButton.getSecondListener(button).onButtonClick(2);
    } else if (v == NubiaCapsuleButton.getThirdButton(button) && NubiaCapsuleButton.getThirdListener(button) != null) {
      NubiaCapsuleButton.getThirdButton(button).setSelected(true);
      NubiaCapsuleButton.getThirdListener(button).onButtonClick(3);
    } else if (v == NubiaCapsuleButton.getFourthButton(button) && NubiaCapsuleButton.getFourthListener(button) != null) {
      NubiaCapsuleButton.getFourthButton(button).setSelected(true);
      NubiaCapsuleButton.getFourthListener(button).onButtonClick(4);
    }
  }
}
