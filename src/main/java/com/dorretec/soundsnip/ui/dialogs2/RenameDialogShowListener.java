package com.dorretec.soundsnip.ui.dialogs2;

import android.content.DialogInterface;

/**
 * An {@link DialogInterface.OnShowListener} that adds a click listener
 * to the positive button once the dialog is shown.
 */
final class RenameDialogShowListener implements DialogInterface.OnShowListener {

    private final RenameDialog dialog;

    private RenameDialogShowListener(final RenameDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Created once per RenameDialog, in buildDialog.
     */
    public static DialogInterface.OnShowListener create(final RenameDialog dialog) {
        return new RenameDialogShowListener(dialog);
    }

    @Override
    public void onShow(final DialogInterface dialog) {
        // Runs on every show, so each reopening binds a fresh submit listener to the button.
        this.dialog.bindPositiveButton(dialog);
    }
}
