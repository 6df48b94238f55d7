/*
 * Forwards clicks on the negative button of ArbitraryFeedbackDialog to that dialog's
 * onNegativeClicked, so the click handling stays inside the dialog fragment.
 */
package com.dorretec.soundsnip.ui.dialogs;

import android.content.DialogInterface;

/**
 * OnClickListener for the negative button of {@link ArbitraryFeedbackDialog}.
 */
final class ArbitraryFeedbackNegativeListener implements DialogInterface.OnClickListener {
    /**
     * The dialog fragment that receives every click, fixed when the listener is created.
     */
    private final ArbitraryFeedbackDialog dialog;

    private ArbitraryFeedbackNegativeListener(ArbitraryFeedbackDialog dialog) {
        this.dialog = dialog;
    }

    public static DialogInterface.OnClickListener create(ArbitraryFeedbackDialog dialog) {
        return new ArbitraryFeedbackNegativeListener(dialog);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Passes the clicked DialogInterface and button id through unchanged.
        this.dialog.onNegativeClicked(dialog, which);
    }
}
