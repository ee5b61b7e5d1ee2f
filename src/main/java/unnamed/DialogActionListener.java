/*
 * Callback for the positive and negative buttons of a dialog.
 */
package unnamed;

public interface DialogActionListener {
  public void onPositiveClick();
  public void onNegativeClick();
}
