/*
 * Shows an indeterminate progress dialog whose text is the fragment's "MSG" argument, read each
 * time the dialog is created.
 */
package cn.dradaria.paycomponent.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * A spinner with the message given as the argument "MSG".
 */
public class ProgressDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        // Without arguments, or without a "MSG" entry, the message is null.
        dialog.setMessage(getArguments() == null ? null : getArguments().getString("MSG"));
        dialog.setIndeterminate(true);
        return dialog;
    }
}
