/*
 * Forwards the submit button of UseCasesDialog to its onSubmitClicked, which collects the checked
 * use cases and opens ArbitraryFeedbackDialog with them.
 */
package com.dorretec.soundsnip.ui.dialogs;

import android.content.DialogInterface;

/**
 * OnClickListener for the submit button of {@link UseCasesDialog}.
 */
final class UseCasesSubmitListener implements DialogInterface.OnClickListener {
    private final UseCasesDialog dialog;

    private UseCasesSubmitListener(UseCasesDialog dialog) {
        this.dialog = dialog;
    }

    public static DialogInterface.OnClickListener create(UseCasesDialog dialog) {
        return new UseCasesSubmitListener(dialog);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Passes the dialog and button id through unchanged.
        this.dialog.onSubmitClicked(dialog, which);
    }
}
