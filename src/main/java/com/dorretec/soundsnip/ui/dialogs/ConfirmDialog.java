/*
 * Builds an alert with a title, a message and one OK button, whose clicks go to
 * ConfirmDismissListener.
 */
package com.dorretec.soundsnip.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dorretec.soundsnip.R;

/**
 * Thanks the user at the end of the feedback process.
 */
public class ConfirmDialog extends DialogFragment {

    /**
     * Dismisses on any call; the button index is not read.
     */
    static void onPositiveClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built on the hosting activity, so getActivity must be non-null when the dialog is
        // created.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.dialog_confirm_title));
        builder.setMessage(getString(R.string.dialog_confirm_message));
        builder.setPositiveButton(R.string.dialog_confirm_button_ok, ConfirmDismissListener.getInstance());
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // No-op; no state is saved for this dialog.
    }
}
