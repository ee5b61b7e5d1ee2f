/*
 * A Dialog that cancels itself on a tap outside its window, counting the touch as a tap only if it
 * stays within a movement threshold. Touch events reaching the dialog go through handleTouch,
 * which records the down position and counts pointers lifted. On the final ACTION_UP it checks
 * movement, the mCancelable field, whether the dialog is showing, the outside-touch setting and
 * the window bounds before calling cancel.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import cn.dradaria.commonui.R;

public class OutsideTapDismissDialog extends Dialog {

    private boolean canceledOnTouchOutside;
    private int tapCount = 0;
    private double downX = 0, downY = 0;
    private int touchSlop;

    public OutsideTapDismissDialog(Context context, int theme) {
        super(context, theme);
        // touchSlop, in pixels, bounds how far the finger may move on each axis between down and
        // up for the touch to still count as a tap.
        this.touchSlop = context.getResources().getDimensionPixelSize(R.dimen.nubia_more_popup_distance);
    }

    protected OutsideTapDismissDialog(Context context, int theme, boolean cancelable) {
        // The cancelable argument is ignored. Cancelability is read from the mCancelable field
        // each time a gesture ends.
        this(context, theme);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return handleTouch(event);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        // The flag is kept in this class because shouldDismissOnTap reads it.
        canceledOnTouchOutside = cancel;
    }

    // Cancels only on a single-finger tap outside the window; multi-finger gestures are ignored
    private boolean handleTouch(MotionEvent event) {
        boolean shouldClose = false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Each extra finger lifted raises tapCount. For example, a two-finger gesture
                // reaches ACTION_UP with a count of 2, fails the count check, and does not cancel.
                tapCount++;
                break;
            case MotionEvent.ACTION_UP:
                // Uses raw screen coordinates. With a touchSlop of 20 px, a move of 19 px on each
                // axis still counts as a tap, while a move of 20 px does not.
                boolean isTap = Math.abs(event.getRawX() - downX) < touchSlop
                        && Math.abs(event.getRawY() - downY) < touchSlop;

                tapCount++;
                if (tapCount <= 1) {
                    Object val = ReflectHelper.getFieldValue(this, "mCancelable");
                    // A null result from the field lookup is treated as cancelable.
                    boolean cancelable = val == null ? true : (Boolean) val;
                    shouldClose = isTap && cancelable && isShowing() && shouldDismissOnTap(getContext(), event);
                    if (shouldClose) {
                        tapCount = 0;
                        cancel();
                        return true;
                    }
                }
                // The count is reset after every finished gesture, so the next gesture starts from
                // zero.
                tapCount = 0;
                break;
        }

        return false;
    }

    private boolean shouldDismissOnTap(Context context, MotionEvent event) {
        return canceledOnTouchOutside
                && event.getAction() == MotionEvent.ACTION_UP
                && getWindow().getDecorView() != null
                && isTouchOutsideWindow(context, event);
    }

    /**
     * Uses coordinates relative to the window and allows the system window touch slop beyond each
     * edge. For example, with a slop of 8 and a decor 600 px wide, x must be below -8 or above
     * 608.
     */
    private boolean isTouchOutsideWindow(Context context, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        View decorView = getWindow().getDecorView();
        return (x < -slop)
                || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

}
