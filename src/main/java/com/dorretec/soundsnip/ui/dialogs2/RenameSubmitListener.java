/*
 * Sends a click on the rename dialog's positive button to RenameDialog.onSubmitClick.
 */
package com.dorretec.soundsnip.ui.dialogs2;

import android.view.View;

/**
 * An {@link View.OnClickListener} that calls the singular method
 * {@link RenameDialog#onSubmitClick(View)}.
 */
final class RenameSubmitListener implements View.OnClickListener {

    private final RenameDialog dialog;

    private RenameSubmitListener(final RenameDialog dialog) {
        this.dialog = dialog;
    }

    public static View.OnClickListener create(final RenameDialog dialog) {
        return new RenameSubmitListener(dialog);
    }

    /**
     * As a View listener it replaces the button's own handler, so a click does not dismiss the
     * dialog by itself.
     */
    @Override
    public void onClick(final View view) {
        this.dialog.onSubmitClick(view);
    }
}
