/*
 * Asks the user to grant usage access; the grant button opens the system usage access settings,
 * and the other button does nothing beyond closing the alert.
 */
package com.dorretec.soundsnip.ui.dialogs2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.dorretec.soundsnip.R;

public class UsageAccessDialog extends DialogFragment {
    public UsageAccessDialog() {
    }

    private void openUsageSettings() {
        // The settings action exists from Lollipop on; on older versions the grant button only
        // closes the dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            // Started from the fragment, so a result for request code 11 returns to this fragment.
            startActivityForResult(intent, 11);
            return;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.dialog_usagestats_title));
        builder.setMessage(getString(R.string.dialog_usagestats_message));
        builder.setPositiveButton(R.string.dialog_usagestats_ok, GrantClickListener.create(this));
        builder.setNegativeButton(R.string.dialog_usagestats_cancel, IgnoreClickListener.getInstance());

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    static void onCancelClick(DialogInterface dialog, int which) {

    }

    final void onGrantClick(DialogInterface dialog, int which) {
        openUsageSettings();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart, after onCreateDialog has built the dialog; a tap outside no longer
        // cancels it, though the back key still does.
        getDialog().setCanceledOnTouchOutside(false);
    }
}
