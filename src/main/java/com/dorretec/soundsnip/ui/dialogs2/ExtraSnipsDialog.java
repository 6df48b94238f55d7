/*
 * Shows an informational alert about the daily snip limit, with a single OK button that does
 * nothing beyond closing the dialog.
 */
package com.dorretec.soundsnip.ui.dialogs2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dorretec.soundsnip.R;

public class ExtraSnipsDialog extends DialogFragment {
    public ExtraSnipsDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.dialog_extrasnips_title));
        // The daily_sniplimit integer is passed twice, filling two format arguments of the message
        // string, and a fixed character is appended after the formatted text.
        builder.setMessage(getString(R.string.dialog_extrasnips_message, getResources().getInteger(R.integer.daily_sniplimit), getResources().getInteger(R.integer.daily_sniplimit)) + "\ud83d\ude3a");
        builder.setPositiveButton(R.string.dialog_extrasnips_ok, ExtraSnipsOkListener.getInstance());

        return builder.create();
    }

    /**
     * Left empty without a super call, so this fragment adds nothing to the saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    static void onOkClick(DialogInterface dialog, int which) {
        // Nothing to do; the dialog closes on its own.
    }
}
