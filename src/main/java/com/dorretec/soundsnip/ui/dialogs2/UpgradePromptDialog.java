/*
 * Prompts the user to buy premium, with a buy button that starts PurchasePremiumActivity and a
 * cancel button that dismisses the fragment; each button reaches its method through a listener
 * bound to this instance.
 */
package com.dorretec.soundsnip.ui.dialogs2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.dorretec.soundsnip.R;
import com.dorretec.soundsnip.ui.activities.PurchasePremiumActivity;

public class UpgradePromptDialog extends DialogFragment {
    public UpgradePromptDialog() {

    }

    /**
     * Empty and without a super call, so no state is written for this fragment.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(getString(R.string.dialog_sniplimit_message));

        builder.setPositiveButton(R.string.dialog_sniplimit_buy, PurchaseClickListener.create(this));
        builder.setNegativeButton(R.string.dialog_sniplimit_cancel, DismissClickListener.create(this));
        return builder.create();
    }

    /**
     * Starts the purchase screen from the fragment's activity; the alert closes itself after the
     * click.
     */
    final void openPurchase(final DialogInterface dialog, final int which) {
        Intent intent = new Intent(getActivity(), PurchasePremiumActivity.class);
        startActivity(intent);
    }

    final void dismissOnClick(final DialogInterface dialog, final int which) {
        dismiss();
    }
}
