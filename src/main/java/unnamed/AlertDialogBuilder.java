package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.View;

/**
 * Fluent builder that collects dialog settings in one AlertParams and copies them onto a new
 * ThemedAlertDialog each time create() is called.
 */
public class AlertDialogBuilder {

    private final AlertParams params;
    private int themeResId;

    public AlertDialogBuilder(Context context) {
        this(context, ThemedAlertDialog.resolveTheme(context, 0));
    }

    /**
     * The params context wraps the caller's context in the resolved theme. The unresolved
     * themeResId is what gets stored and passed to the dialog.
     */
    public AlertDialogBuilder(Context context, int themeResId) {
        this.params
                = new AlertParams(new ContextThemeWrapper(context, ThemedAlertDialog.resolveTheme(context, themeResId)));
        this.themeResId = themeResId;
    }

    public Context getContext() {
        return this.params.context;
    }

    public AlertDialogBuilder setTitle(CharSequence title) {
        this.params.title = title;
        return this;
    }

    public AlertDialogBuilder setMessage(CharSequence message) {
        this.params.message = message;
        return this;
    }

    public AlertDialogBuilder setIcon(Drawable icon) {
        this.params.icon = icon;
        return this;
    }

    public AlertDialogBuilder setPositiveButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        this.params.positiveButtonText = text;
        this.params.positiveButtonListener = listener;
        return this;
    }

    public AlertDialogBuilder setNegativeButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        this.params.negativeButtonText = text;
        this.params.negativeButtonListener = listener;
        return this;
    }

    /**
     * The checked array is stored by reference, so the caller's array is the one the dialog reads.
     */
    public AlertDialogBuilder setMultiChoiceItems(CharSequence[] items, boolean[] checked,
                                                  DialogInterface.OnMultiChoiceClickListener listener) {
        this.params.items = items;
        this.params.multiChoiceListener = listener;
        this.params.checkedItems = checked;
        this.params.isMultiChoice = true;
        return this;
    }

    public AlertDialogBuilder setSingleChoiceItems(CharSequence[] items, int checked,
                                                   DialogInterface.OnClickListener listener) {
        this.params.items = items;
        this.params.itemClickListener = listener;
        this.params.checkedItem = checked;
        this.params.isSingleChoice = true;
        return this;
    }

    /**
     * Clears any layout resource and spacing so the given view is used as it is.
     */
    public AlertDialogBuilder setView(View view) {
        this.params.view = view;
        this.params.viewLayoutResId = 0;
        this.params.viewSpacingSpecified = false;
        return this;
    }

    /**
     * Outside-touch cancel is switched on only for cancelable dialogs and is never set to false
     * here. The key listener is set only when one exists.
     */
    public ThemedAlertDialog create() {
        ThemedAlertDialog dialog = new ThemedAlertDialog(this.params.context, this.themeResId, false);
        this.params.apply(dialog.controller);
        dialog.setCancelable(this.params.cancelable);
        if (this.params.cancelable) {
            dialog.setCanceledOnTouchOutside(true);
        }
        dialog.setOnCancelListener(this.params.onCancelListener);
        dialog.setOnDismissListener(this.params.onDismissListener);
        if (this.params.onKeyListener != null) {
            dialog.setOnKeyListener(this.params.onKeyListener);
        }
        return dialog;
    }

}
