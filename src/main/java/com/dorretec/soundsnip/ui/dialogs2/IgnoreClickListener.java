package com.dorretec.soundsnip.ui.dialogs2;

import android.content.DialogInterface;

/**
 * An {@link DialogInterface.OnClickListener} that calls the singular method
 * {@link UsageAccessDialog#onCancelClick(DialogInterface, int)}.
 */
final class IgnoreClickListener implements DialogInterface.OnClickListener {

    /**
     * Stateless, so one shared instance serves every dialog.
     */
    private static final IgnoreClickListener INSTANCE = new IgnoreClickListener();

    private IgnoreClickListener() {
        // Singleton holder.
    }

    public static DialogInterface.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The target is static, so this listener holds no fragment reference.
        UsageAccessDialog.onCancelClick(dialog, which);
    }
}
