/*
 * Forwards the OK button of FeedbackDialog to its showUseCases, which opens UseCasesDialog with
 * the same callback as the next step of the feedback flow.
 */
package com.dorretec.soundsnip.ui.dialogs;

import android.content.DialogInterface;

/**
 * OnClickListener for the OK button of {@link FeedbackDialog}.
 */
final class FeedbackOkListener implements DialogInterface.OnClickListener {
    private final FeedbackDialog dialog;

    private FeedbackOkListener(FeedbackDialog dialog) {
        this.dialog = dialog;
    }

    public static DialogInterface.OnClickListener create(FeedbackDialog dialog) {
        return new FeedbackOkListener(dialog);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Passes the dialog and button id on unchanged.
        this.dialog.showUseCases(dialog, which);
    }
}
