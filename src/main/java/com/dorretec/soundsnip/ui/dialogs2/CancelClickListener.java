package com.dorretec.soundsnip.ui.dialogs2;

import android.content.DialogInterface;

/**
 * An {@link DialogInterface.OnClickListener} that calls the singular method
 * {@link RenameDialog#onCancelClick(DialogInterface, int)}.
 */
final class CancelClickListener implements DialogInterface.OnClickListener {

    /**
     * Stateless, so one shared instance serves every rename dialog.
     */
    private static final CancelClickListener INSTANCE = new CancelClickListener();

    private CancelClickListener() {
        // Singleton holder.
    }

    public static DialogInterface.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The target is static, so no RenameDialog reference is held.
        RenameDialog.onCancelClick(dialog, which);
    }
}
