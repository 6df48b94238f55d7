/*
 * Forwards the cancel button of UseCasesDialog to its onCancelClicked, which reports null use
 * cases and null text to the flow's callback if one is set.
 */
package com.dorretec.soundsnip.ui.dialogs;

import android.content.DialogInterface;

/**
 * OnClickListener for the cancel button of {@link UseCasesDialog}.
 */
final class UseCasesCancelListener implements DialogInterface.OnClickListener {
    private final UseCasesDialog dialog;

    private UseCasesCancelListener(UseCasesDialog dialog) {
        this.dialog = dialog;
    }

    public static DialogInterface.OnClickListener create(UseCasesDialog dialog) {
        return new UseCasesCancelListener(dialog);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Passes the dialog and button id through unchanged.
        this.dialog.onCancelClicked(dialog, which);
    }
}
