/*
 * Builds an indeterminate progress dialog that shows the loading string. onCreateDialog builds it
 * again whenever the fragment rebuilds its dialog.
 */
package cn.dradaria.paycomponent.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

import cn.dradaria.paycomponent.R;

/**
 * The waiting spinner shown while a pay request runs.
 */
public class BasicDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(R.string.loading));
        dialog.setIndeterminate(true);
        return dialog;
    }
}
