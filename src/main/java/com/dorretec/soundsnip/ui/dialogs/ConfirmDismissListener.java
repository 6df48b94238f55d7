/*
 * Routes clicks on ConfirmDialog to its static onPositiveClicked through one shared instance,
 * which needs no per-dialog state because the handler is static.
 */
package com.dorretec.soundsnip.ui.dialogs;

import android.content.DialogInterface;

/**
 * OnClickListener for {@link ConfirmDialog}.
 * Singleton.
 */
final class ConfirmDismissListener implements DialogInterface.OnClickListener {
    /**
     * Created once when the class loads and returned by every getInstance call.
     */
    private static final ConfirmDismissListener INSTANCE = new ConfirmDismissListener();

    private ConfirmDismissListener() {
    }

    public static DialogInterface.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ConfirmDialog.onPositiveClicked(dialog, which);
    }
}
