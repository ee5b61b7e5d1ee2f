/*
 * The Builder collects settings in AlertParams. create() makes a CenterDialog, copies the content
 * fields into its Controller, and sets the cancel behaviour and listeners. onCreate then has the
 * Controller build the whole view tree in code, so content must reach the Controller before the
 * dialog is first shown. Buttons and list rows call back with the dialog itself as the
 * DialogInterface, and a button press dismisses the dialog once its listener has run.
 */
package cn.dradaria.paycomponent.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.paycomponent.R;

import unnamed.OutsideTapDismissDialog;

/**
 * The centred dialog of the pay component: a title, a message whose links can be tapped, an
 * optional view or choice list, and the negative and positive buttons. It closes on an outside
 * tap only when it is cancelable.
 */
public class CenterDialog extends OutsideTapDismissDialog {
    /**
     * Filled by AlertParams.apply inside create(); it is read only when onCreate builds the
     * content view.
     */
    final Controller controller = new Controller();

    /**
     * create() always passes false for the third argument and sets the cancel behaviour afterwards
     * through setCancelable.
     */
    CenterDialog(Context context, int theme, boolean cancelable) {
        super(context, theme, cancelable);
    }

    /**
     * Zero means no theme was given and falls back to R.style.Dialog; any other id is used
     * unchanged.
     */
    static int resolveTheme(Context context, int themeResId) {
        return themeResId != 0 ? themeResId : R.style.Dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are built here, not in the constructor, so the Controller fields set by
        // create() are in place by then.
        setContentView(controller.build(this));
    }

    /** What the dialog shows, as the Builder set it. */
    static class Controller {
        CharSequence title;
        CharSequence message;
        Drawable icon;
        View view;
        CharSequence[] items;
        boolean[] checkedItems;
        int checkedItem = -1;
        boolean isMultiChoice;
        boolean isSingleChoice;
        DialogInterface.OnClickListener itemClickListener;
        DialogInterface.OnMultiChoiceClickListener multiChoiceListener;
        CharSequence positiveButtonText;
        DialogInterface.OnClickListener positiveButtonListener;
        CharSequence negativeButtonText;
        DialogInterface.OnClickListener negativeButtonListener;

        View build(final CenterDialog dialog) {
            Context context = dialog.getContext();
            // 16 dp converted to pixels, e.g. 32 px at density 2.0. The message uses half of it as
            // its top and bottom padding.
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(pad, pad, pad, pad);
            // Children are added top to bottom in a fixed order: icon, title, message, custom
            // view, choice list, then the button row. The button row is added even when it holds
            // no buttons.
            if (icon != null) {
                ImageView iconView = new ImageView(context);
                iconView.setImageDrawable(icon);
                root.addView(iconView);
            }
            if (title != null) {
                TextView titleView = new TextView(context);
                titleView.setText(title);
                titleView.setTextSize(18);
                titleView.setGravity(Gravity.CENTER);
                root.addView(titleView);
            }
            if (message != null) {
                TextView messageView = new TextView(context);
                messageView.setText(message);
                // Without this movement method, links in a spanned message would be drawn but
                // would not respond to taps.
                messageView.setMovementMethod(LinkMovementMethod.getInstance());
                messageView.setPadding(0, pad / 2, 0, pad / 2);
                root.addView(messageView);
            }
            if (view != null) {
                root.addView(view);
            }
            if (items != null) {
                root.addView(choiceList(dialog));
            }
            LinearLayout buttons = new LinearLayout(context);
            // The negative button is added first, so it sits at the start of the row and the
            // positive button at the end.
            addButton(dialog, buttons, negativeButtonText, negativeButtonListener, DialogInterface.BUTTON_NEGATIVE);
            addButton(dialog, buttons, positiveButtonText, positiveButtonListener, DialogInterface.BUTTON_POSITIVE);
            root.addView(buttons);
            return root;
        }

        private ListView choiceList(final CenterDialog dialog) {
            ListView list = new ListView(dialog.getContext());
            // Multi-choice wins if both flags are set, and plain rows are used when neither is
            // set.
            int row = isMultiChoice ? android.R.layout.simple_list_item_multiple_choice
                    : isSingleChoice ? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_1;
            list.setAdapter(new ArrayAdapter<CharSequence>(dialog.getContext(), row, items));
            list.setChoiceMode(isMultiChoice ? ListView.CHOICE_MODE_MULTIPLE
                    : isSingleChoice ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
            // Applies the caller's initial multi-choice states; a null array leaves every row
            // unchecked.
            for (int i = 0; checkedItems != null && i < checkedItems.length; i++) {
                list.setItemChecked(i, checkedItems[i]);
            }
            // The default of -1 means no row is preselected.
            if (checkedItem >= 0) {
                list.setItemChecked(checkedItem, true);
            }
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    if (isMultiChoice) {
                        // In multiple mode, ListView has already toggled the row before this
                        // listener runs, so isItemChecked gives the new state. That state is
                        // written back into the caller's array, which the dialog shares by
                        // reference.
                        boolean checked = ((ListView) parent).isItemChecked(position);
                        if (checkedItems != null) {
                            checkedItems[position] = checked;
                        }
                        if (multiChoiceListener != null) {
                            multiChoiceListener.onClick(dialog, position, checked);
                        }
                    } else if (itemClickListener != null) {
                        itemClickListener.onClick(dialog, position);
                    }
                }
            });
            return list;
        }

        private static void addButton(final CenterDialog dialog, LinearLayout row, CharSequence text,
                final DialogInterface.OnClickListener listener, final int which) {
            // A null label means no button. A null listener still gives a button, which then just
            // dismisses the dialog.
            if (text == null) {
                return;
            }
            Button button = new Button(dialog.getContext());
            // Gives the buttons the framework's button1 and button2 ids, so they can be looked up
            // by those ids.
            button.setId(which == DialogInterface.BUTTON_POSITIVE ? android.R.id.button1 : android.R.id.button2);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                    // Runs after the listener, so the listener still sees the dialog showing.
                    dialog.dismiss();
                }
            });
            // Zero width with weight 1 makes the buttons share the row's width equally.
            row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /** The Builder's settings, copied onto each dialog it creates. */
    static class AlertParams {
        /**
         * The themed context from the Builder; create() builds the dialog with it.
         */
        final Context context;
        CharSequence title;
        CharSequence message;
        Drawable icon;
        CharSequence positiveButtonText;
        DialogInterface.OnClickListener positiveButtonListener;
        CharSequence negativeButtonText;
        DialogInterface.OnClickListener negativeButtonListener;
        CharSequence[] items;
        boolean[] checkedItems;
        int checkedItem = -1;
        boolean isMultiChoice;
        boolean isSingleChoice;
        DialogInterface.OnClickListener itemClickListener;
        DialogInterface.OnMultiChoiceClickListener multiChoiceListener;
        View view;
        int viewLayoutResId;
        boolean viewSpacingSpecified;
        /**
         * Defaults to true. create() reads this field and the three listeners directly, while
         * apply copies only the content fields.
         */
        boolean cancelable = true;
        DialogInterface.OnCancelListener onCancelListener;
        DialogInterface.OnDismissListener onDismissListener;
        DialogInterface.OnKeyListener onKeyListener;

        AlertParams(Context context) {
            this.context = context;
        }

        /**
         * Copies references, not contents, so the item arrays, the checked array and the view are
         * shared with the caller and with every dialog made from these params.
         */
        void apply(Controller controller) {
            controller.title = title;
            controller.message = message;
            controller.icon = icon;
            controller.view = view;
            controller.items = items;
            controller.checkedItems = checkedItems;
            controller.checkedItem = checkedItem;
            controller.isMultiChoice = isMultiChoice;
            controller.isSingleChoice = isSingleChoice;
            controller.itemClickListener = itemClickListener;
            controller.multiChoiceListener = multiChoiceListener;
            controller.positiveButtonText = positiveButtonText;
            controller.positiveButtonListener = positiveButtonListener;
            controller.negativeButtonText = negativeButtonText;
            controller.negativeButtonListener = negativeButtonListener;
        }
    }

    /**
     * Fluent builder that collects dialog settings in one AlertParams and copies them onto a new
     * ThemedAlertDialog each time create() is called.
     */
    public static class Builder {

        /**
         * One AlertParams per Builder, so calling create() twice yields two dialogs that share the
         * same view and arrays.
         */
        private final AlertParams params;
        private int themeResId;

        public Builder(Context context) {
            // resolveTheme with 0 gives R.style.Dialog, so this constructor stores that id rather
            // than 0.
            this(context, resolveTheme(context, 0));
        }

        /**
         * The params context wraps the caller's context in the resolved theme. The unresolved
         * themeResId is what gets stored and passed to the dialog.
         */
        public Builder(Context context, int themeResId) {
            this.params
                    = new AlertParams(new ContextThemeWrapper(context, resolveTheme(context, themeResId)));
            this.themeResId = themeResId;
        }

        public Context getContext() {
            return this.params.context;
        }

        public Builder setTitle(CharSequence title) {
            this.params.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.params.message = message;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            this.params.icon = icon;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, final DialogInterface.OnClickListener listener) {
            this.params.positiveButtonText = text;
            this.params.positiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, final DialogInterface.OnClickListener listener) {
            this.params.negativeButtonText = text;
            this.params.negativeButtonListener = listener;
            return this;
        }

        /**
         * The checked array is stored by reference, so the caller's array is the one the dialog reads.
         */
        public Builder setMultiChoiceItems(CharSequence[] items, boolean[] checked,
                                                      DialogInterface.OnMultiChoiceClickListener listener) {
            this.params.items = items;
            this.params.multiChoiceListener = listener;
            this.params.checkedItems = checked;
            this.params.isMultiChoice = true;
            return this;
        }

        public Builder setSingleChoiceItems(CharSequence[] items, int checked,
                                                       DialogInterface.OnClickListener listener) {
            // isMultiChoice and checkedItems are left as they are, so an earlier
            // setMultiChoiceItems call still decides the list mode.
            this.params.items = items;
            this.params.itemClickListener = listener;
            this.params.checkedItem = checked;
            this.params.isSingleChoice = true;
            return this;
        }

        /**
         * Clears any layout resource and spacing so the given view is used as it is.
         */
        public Builder setView(View view) {
            this.params.view = view;
            this.params.viewLayoutResId = 0;
            this.params.viewSpacingSpecified = false;
            return this;
        }

        /**
         * Outside-touch cancel is switched on only for cancelable dialogs and is never set to false
         * here. The key listener is set only when one exists.
         */
        public CenterDialog create() {
            CenterDialog dialog = new CenterDialog(this.params.context, this.themeResId, false);
            // This must happen before show, because onCreate builds the views from the Controller.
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

        public Builder setCancelable(boolean cancelable) {
            this.params.cancelable = cancelable;
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener listener) {
            this.params.onKeyListener = listener;
            return this;
        }

        /**
         * Each call builds and shows a new dialog from the same params.
         */
        public CenterDialog show() {
            CenterDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
